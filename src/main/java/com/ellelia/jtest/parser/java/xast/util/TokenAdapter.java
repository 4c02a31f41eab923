package com.ellelia.jtest.parser.java.xast.util;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.TokenSource;

/**
 * Wraps a {@link Token} and shifts its start and stop index by fixed amounts.
 * All other properties are taken unchanged from the wrapped token.
 */
public class TokenAdapter implements Token {
  /**
   * Line, column, token index and text always come from the wrapped token. Only the two character
   * indices are shifted, so they can disagree with the line and column.
   */
  private final Token _token;
  private final int _shiftStartIndex;
  private final int _shiftStopIndex;
  /**
   * @param token the wrapped token
   * @param shiftStartIndex value added to the start index of the wrapped token
   * @param shiftStopIndex value added to the stop index of the wrapped token
   */
  public TokenAdapter(final Token token, int shiftStartIndex, int shiftStopIndex) {
    _token = token;
    _shiftStartIndex = shiftStartIndex;
    _shiftStopIndex = shiftStopIndex;
    }
  
  public String getText() {
    return _token.getText();
    }

  public int getType() {
    return _token.getType();
    }

  public int getLine() {
    return _token.getLine();
    }

  public int getCharPositionInLine() {
    return _token.getCharPositionInLine();
    }

  public int getChannel() {
    return _token.getChannel();
    }

  public int getTokenIndex() {
    return _token.getTokenIndex();
    }

  /**
   * Start and stop are shifted separately, so the span length can change. For example, start 10
   * and stop 14 with shifts 2 and 0 give 12 to 14.
   */
  public int getStartIndex() {
    return _token.getStartIndex() + _shiftStartIndex;
    }

  public int getStopIndex() {
    return _token.getStopIndex() + _shiftStopIndex;
    }

  public TokenSource getTokenSource() {
    return _token.getTokenSource();
    }

  public CharStream getInputStream() {
    return _token.getInputStream();
    }


}
