/*
 * One line of a comment, linked to its neighbours through the previous and next node pointers that
 * XComment.addLine sets. When content is set, a trailing line terminator is split off into a
 * separate XNewLine node with its own location. This line's text and end position are then trimmed
 * to exclude the terminator. The comment's first and last lines are found by walking the chain and
 * are cached. Visiting descends into the newline node only for XAST visits.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXCommentLine;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;

/**
 * Class that represents a comment line in a comment.
 */
public class XCommentLine extends XASTNode implements IExtendedTokenLeaf, ITokenOnLine, IXCommentLine  {
  /**
   * Ends of the line chain, found on the first isOpenComment or isCloseComment call and not
   * recomputed afterwards.
   */
  private IXCommentLine _firstCommentLine = null;
  private IXCommentLine _lastCommentLine = null;
  private String _line = null;
  private XNewLine _newLine =  null;
  
  /**
   * Create comment line at location.
   */
  XCommentLine(IXAST xast, XASTNode parent, XNodeLocation location) { 
    super(xast, parent, location, true);
  }

  @Override
  public int getNodeType() {
    return -135;
  }

  final void setLineContent(String line) {
    // A null line is ignored. For "abc\r\n" ending at position 20, the terminator has length 2, so
    // the newline node covers positions 19 to 20 and the stored text becomes "abc". If this line
    // spans more than one position, its end position moves to 18.
    if (line != null) {
      _line = line;
      NewLineCalculator calculator = NewLineCalculator.calculateNewLine(line);
      // A style of -1 or a length of 0 means no terminator was found, so the content is stored
      // unchanged.
      if(calculator.getStyle() != -1 && calculator.getLength() > 0) {
        int endPosition = getEndPosition();
        int startPosition = endPosition - calculator.getLength() + 1;
        
        int endColumn = getEndColumn();
        int startColumn = endColumn - calculator.getLength() + 1;

        int endRealColumn = getEndRealColumn();
        int startRealColumn = endRealColumn - calculator.getLength() + 1;
        
        // The terminator lies on this line's start line, which is used for both its start and end
        // line.
        int startLine = getStartLine();
 
        XNodeLocation newLineLocation = new XNodeLocation(
          startPosition, true,
          endPosition, true,
          calculator.getLength(), true,
          startLine, true,
          startLine, true,
          startColumn, true,
          endColumn, true,
          startRealColumn, true,
          endRealColumn, true
        );
        // The newline node has no parent and is linked back to this line only through its previous
        // pointer.
        _newLine = new XNewLine(getXAST(), null, newLineLocation, true, calculator.getNewLine(), calculator.getStyle());
        _newLine.setPreviousNode(this);

        _line = _line.substring(0, line.length() - calculator.getLength());
        
        //
        // Cut a new line symbol(s) from enclosing node end position.
        //
        XNodeLocation location = getLocation();
        // Only a span longer than one position is trimmed, and calculateEnclosingNodeEndPosition
        // keeps the end from falling below the start.
        if (location.getStartPosition() < location.getEndPosition()) {
          int fixedEndPosition = NewLineCalculator.calculateEnclosingNodeEndPosition(
            location.getStartPosition(),
            location.getEndPosition(),
            calculator.getLength()
          );
          location.setEndPosition(fixedEndPosition, true);
          // Line numbers are recomputed because the end position changed.
          location.forceUpdateLines(getXAST().getResolver());
        }
      }
    }
  }
  
  /**
   * Returns content of the line.
   *
   * @return content of the line or null if the comment line is set only by
   *         location.
   */
  @Override
  public final String getLineContent() {
    return _line;
  }
   
  @Override
  public final XNewLine getNewLine() {
    return _newLine;
  }
  
  /**
   * @return true if this comment line is the first line of the java file.
   */
  public final boolean isFirstLineInFile() {
    if(getStartLine() == 1) {
      return true;
    }
    
    return false;
  }
  
  public final boolean isLastLineInFile() {
    IXCompilationUnit cunit = getXCompilationUnit();
    if(cunit != null) {
      // The last line is the one whose end line equals the compilation unit's total line count;
      // without a compilation unit the answer is false.
      if(cunit.getTotalLines() == getEndLine()) {
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }
  
  /**
   * @return true if line content is not set, or is empty or only '*' after
   *         trimming white space.
   */
  public final boolean isBlankLine() {
    String content = getLineContent();
    if(content != null) {
      content = content.trim();
      // For " * " the trimmed content is "*", so the line counts as blank.
      if(content.length() == 0 || "*".equals(content)) {
        return true;
      } 
    } else {
      return true;
    }
        
    return false;
  }
  
  @Override
  public final IXCommentLine getNextLine() {
    return (IXCommentLine)getNextNode();
  }
  
  @Override
  public final IXCommentLine getPreviousLine() {
    return (IXCommentLine)getPreviousNode();
  }
  
  private void setFirstAndLastCommentLine() {
    // Walks previous links back to the first line and next links forward to the last line.
    if (_firstCommentLine == null) {
      IXCommentLine first = this;
      IXCommentLine temp = first.getPreviousLine();
      while (temp != null) {
          first = temp;
          temp = first.getPreviousLine();
      }
      _firstCommentLine = first;
    }
    
    if (_lastCommentLine == null) {
      IXCommentLine last = this;
      IXCommentLine temp = last.getNextLine();
      while (temp != null) {
        last = temp;
        temp = last.getNextLine();
      }
      _lastCommentLine = last;
    }
  }
  
  /**
   * Check if the current CommentLine is the start of the Comment.
   */
  public final boolean isOpenComment() {
    setFirstAndLastCommentLine();
    return this.equals(_firstCommentLine);
  }

 /**
   * Check if the current CommentLine is the end of the Comment.
   */
  public final boolean isCloseComment() {
    setFirstAndLastCommentLine();
    return this.equals(_lastCommentLine);
  }
  
  @Override
  protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
    boolean visitChildren = visitor.visit(this);
    // The newline child is visited only when the visit type is an XAST visit.
    if (visitChildren && visit_type.isXASTVisit()) {
      acceptChild(visitor, getNewLine(), visit_type);
    }
    visitor.endVisit(this);
  }
  
  @Override
  protected RecordPosition parse0(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
    traceAccessToRemovedMethod();
    return current_position;
  }

  @Override
  public String toString() {
    return getLineContent();
  }
  
  @Override
  public final String getOutputString() {
    return getLineContent();
  }
  
  /**
   * Detects the line terminator at the end of a string and reports its text, its style code and
   * its length.
   */
  static class NewLineCalculator {
    private final String _sNewLine;
    private final int _style;
    
    private NewLineCalculator(String sNewLine, int style) {
      _sNewLine = sNewLine;
      _style = style;
    }
    
    /**
     * Requires a non-empty string, because it reads the last character unconditionally. "\r\n"
     * gives style 1, "\n" gives style 2 and "\r" gives style 3. Any other ending gives style -1
     * with an empty terminator.
     */
    static NewLineCalculator calculateNewLine(String sLine) {
      StringBuilder newLine = new StringBuilder();

      int lineLength = sLine.length();
      char c = sLine.charAt(lineLength - 1);
      
      int style = -1;
      if(c == '\n') {
        style = 2;
        newLine.append('\n');
        if((lineLength - 2) >= 0) {
          int prev = sLine.charAt(lineLength - 2);
          if(prev == '\r') {
            style = 1;
            newLine.insert(0,'\r');
          }
        }
      } else if(c == '\r') {
        newLine.append('\r');
        style = 3;
      }
      
      return new NewLineCalculator(newLine.toString(), style);
    }
    
    static int calculateEnclosingNodeEndPosition(
      int startPosition, 
      int endPosition, 
      int length
    ) {
      // Clamps the end at the start. For start 10, end 11 and length 2 the result is 9, which is
      // below 10, so 10 is returned.
      int calculatedEndPosition = endPosition - length;
      if(startPosition > calculatedEndPosition) {
        return startPosition;
      } else {
        return calculatedEndPosition;
      }
    }
    
    String getNewLine() {
      return _sNewLine;
    }
    
    int getStyle() {
      return _style;
    }
    
    int getLength() {
      return _sNewLine.length();
    }
  }
}
