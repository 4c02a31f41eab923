/*
 * Abstract base for comment nodes that keeps the comment's lines in source order. addLine links
 * each new line to the previous one in both directions and also points the previous line's
 * trailing newline node at it, so traversal can step line to line. The comment kind is read from
 * the node type code, and subclasses supply the comment text that getOutputString flattens.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.java.IXComment;
import com.ellelia.jtest.parser.api.java.IXCommentLine;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Comment;

/**
 * Class that represents a comment in Java code.
 */
public abstract class XComment extends XASTNode implements ILeaf, ITokenOnLine,
    IXComment {
  /**
   * The first element is the start line and the last is the end line; both getters return null
   * when the list is empty.
   */
  private List<IXCommentLine> _cLines;
  private String _displayString;
  private boolean _isSpecialPurposeComment = false;
  
  XComment(IXAST ast, XASTNode parent, ASTNode node) {
    super(ast, parent, node);
    _cLines = new ArrayList<IXCommentLine>();
  }
  
  XComment(IXAST xast, XASTNode parent, XNodeLocation location, boolean is_set_init_valid) {
    super(xast, parent, location, is_set_init_valid);
    _cLines = new ArrayList<IXCommentLine>();
  }

  void addLine(XCommentLine line) {
    if (line != null) {
    	if (_cLines.size() > 0) {
    		XCommentLine prev_line = (XCommentLine)_cLines.get(_cLines.size()-1);
    		prev_line.setNextNode(line);
        line.setPreviousNode(prev_line);
        XNewLine nl = prev_line.getNewLine();
        if(nl != null) {
          nl.setNextNode(line);
        }
    	}
    	_cLines.add(line);
	}
  }

  public abstract String getComment();

  public List<IXCommentLine> getCommentLines() {
    return _cLines;
  }

  public Comment getCommentNode() {
	  return (Comment)this.getASTNode();
  }
  
  public IXCommentLine getEndCommentLine() {
    return _cLines.size() > 0 ? _cLines.get(_cLines.size()-1) : null;
  }
  
  @Override
  public String getOutputString() {
    // Computed once and cached, with each CR or LF turned into a space, so "a\r\nb" becomes "a
    // b".
    if (_displayString == null) {
      _displayString = getComment().replace('\r',' ');
      _displayString = _displayString.replace('\n',' ');
    }

    return _displayString;
  }
  
  public IXCommentLine getStartCommentline() {
    if (_cLines.size() > 0) {
      return _cLines.get(0);
    }
    return null;
  }
  
  /**
   * @return true if this comment is c-style comment.
   */
  public final boolean isCStyleComment() {
    if(getNodeType() == -119) {
      return true;
    }
    return false;
  }
  
  /**
   * @return true if this comment is javadoc comment.
   */
  public final boolean isJavadocComment() {
    if(getNodeType() == JAVADOC) {
      return true;
    }
    return false;
  }
  
  /**
   * @return true if this comment is the single line comment.
   */
  public final boolean isSingleLineComment() {
    if(getNodeType() == -120) {
      return true;
    }
    return false;
  }
  
  public boolean isSpecialPurposeComment() {
    return _isSpecialPurposeComment;
  }
  
  void setIsSpecialPurposeComment(boolean is_special) {
    _isSpecialPurposeComment = is_special;
  }
}
