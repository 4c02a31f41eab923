/*
 * Lexes one Java snippet with JavaLexer and checks two things: the tokens cover every character of
 * the input with no gaps or overlaps, and selected token texts carry the expected token types. lex
 * buffers the whole token list, including tokens on hidden channels. count tallies the tokens that
 * match both a text and a type.
 */
package com.ellelia.jtest.parser.java.lexer.autogen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.Token;
import org.junit.jupiter.api.Test;

/**
 * The lexer gives XASTExpander one token for every character run of the file, with the token
 * types its switch expects.
 */
public class JavaLexerTest {

  @Test
  void coversEveryCharacterWithTheExpandersTokenTypes() {
    // The snippet packs in a guarded switch case, a shift, nested generics closing with ">>", a
    // line comment, a CRLF, a tab, "when" used as a variable name, ">>=", and non-sealed and
    // permits.
    String source = "int f(Object o) { return switch (o) { case R r when r.x() >> 1 > 0 -> 1; default -> 0; }; }"
        + " // c\r\n\tString when = \"w\"; List<List<String>> l; x >>= 1; non-sealed interface I permits A {}";
    List<Token> tokens = lex( source );

    StringBuilder text = new StringBuilder();
    int next = 0;
    for( Token token : tokens ) {
      // EOF has no source text, so it is skipped rather than checked against the running offset.
      if( token.getType() == Token.EOF ) {
        continue;
      }
      // Each token must start exactly one past the previous token's stop index; the token text is
      // the failure message.
      assertEquals( next, token.getStartIndex(), token.getText() );
      next = token.getStopIndex() + 1;
      text.append( token.getText() );
    }
    // Appending every token's text must rebuild the source, so no whitespace or comment is
    // dropped.
    assertEquals( source, text.toString() );

    // "when" is a keyword in the guard only; shifts come as single angle brackets
    assertEquals( 1, count( tokens, "when", JavaLexer.WHEN ) );
    assertEquals( 1, count( tokens, "when", JavaLexer.IDENTIFIER ) );
    // Five single ">" tokens: two from "r.x() >> 1", one from "> 0", two from
    // "List<List<String>>".
    assertEquals( 5, count( tokens, ">", JavaLexer.GT ) );
    assertEquals( 1, count( tokens, ">>=", JavaLexer.RSHIFT_ASSIGN ) );
    assertEquals( 1, count( tokens, "permits", JavaLexer.PERMITS ) );
    assertEquals( 1, count( tokens, "non-sealed", JavaLexer.MODIFIER ) );
    assertEquals( 1, count( tokens, "// c", JavaLexer.LINE_COMMENT ) );
    assertEquals( 1, count( tokens, "\r\n", JavaLexer.CRLF ) );
    assertEquals( 1, count( tokens, "\t", JavaLexer.TAB ) );
  }

  private static List<Token> lex( String source ) {
    CommonTokenStream stream = new CommonTokenStream( new JavaLexer( CharStreams.fromString( source ) ) );
    // fill pulls tokens up to EOF, so getTokens returns every token on every channel.
    stream.fill();
    return stream.getTokens();
  }

  private static int count( List<Token> tokens, String text, int type ) {
    int count = 0;
    for( Token token : tokens ) {
      if( token.getText().equals( text ) && token.getType() == type ) {
        count++;
      }
    }
    return count;
  }
}
