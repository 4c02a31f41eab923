/*
 * Non-Javadoc comment node whose contents are parsed once, on the first visit, through the
 * resolver. XAST visits then also walk its comment lines. getPossibleCommentBody removes leading
 * stars from each line, and isJavadocLikeComment reports whether the comment sits before a method
 * that has no Javadoc and contains a method tag.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXCStyleComment;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.xtest.common.text.UString;

public class XCStyleComment
  extends XNonJavadocComment
  implements IXCStyleComment, IJtestLogger
{

  /** <code>true</code> if content of this comment were already initialized */
  private boolean _bContentInitialized = false;

  public XCStyleComment( IXAST xast, XASTNode parent, XNodeLocation location, boolean is_set_init_valid )
  {
    super( xast, parent, location, is_set_init_valid );
  }
  
  public int getNodeType()
  {
    return -119;
  }
  
  String getPossibleCommentBody()
  {
    // Each trimmed line loses its leading stars and gets a newline, the last line included. For
    // example " * @param x" becomes "@param x" followed by a newline.
    String[] lines = UString.toLines( getBody() );
    StringBuffer content = new StringBuffer("");
    for(int i=0; i<lines.length; i++) {
      String l = lines[i];
      l = l.trim();
      int j = 0;
      int len = l.length();
      // trim all leading '*'
      for(;j<len && l.charAt(j) == '*'; j++) {
      }
      // Text after the stars keeps its spacing, so "* foo" becomes " foo".
      l = l.substring( j );
      content.append( l ).append( '\n' );
    }
    return content.toString();
  }

  protected void accept0( XASTVisitor visitor, IXNode.VisitType visit_type )
  {
    initContent();
    boolean visitChildren = visitor.visit(this);
    // Comment lines are visited only for XAST visits.
    if (visitChildren && visit_type.isXASTVisit()) {
      acceptChildren( visitor, getCommentLines(), visit_type );
    }
    visitor.endVisit(this);
  }
  
  /**
   * Initialize content of node
   */
  private synchronized void initContent()
  {
    // Synchronized with a flag so the comment is parsed once. A syntax error is logged and the
    // flag is still set, so parsing is not retried.
    if( !_bContentInitialized) {
      try {
        getXAST().getResolver().parseComment( this, getLocation().getStartPosition(), getEndPosition(), false );
      }
      catch( InvalidSyntaxException e ) {
        warn( e );
      }
      _bContentInitialized = true;
    }
  }
  
  protected RecordPosition parse0( XJavaResolver resolver, RecordPosition current_position )
  {
    traceAccessToRemovedMethod();
    return current_position;
  }

  /**
   * Check if this comment contains pattern known from javadoc's comment style.
   * @return <code>true</code> if comment looks like javadoc, <code>false</code> otherwise
   */
  public final boolean isJavadocLikeComment()
  {
    // Check next IXMethodDeclaration, it may contain @param, @return tags without javadoc
    IXASTNode next = getNextNonWhitespaceNode();
    // Only a method declaration that directly follows the comment and has no Javadoc of its own
    // can make the result true.
    if( next != null && next.getNodeType() == METHOD_DECLARATION ) {
      IXMethodDeclaration mdecl = (IXMethodDeclaration)next;
      if( mdecl.getJavadoc() == null ) {
        String comment = getComment().trim();
        String[] method_tags = {"@see", "@param", "@return", "@throws"};
        for( int i = 0; i < method_tags.length; i++ ) {
          // A plain substring search, so "@returns" also matches "@return".
          if( comment.indexOf( method_tags[i] ) >= 0 ) {
            return true;
          }
        }
        return false;
      }
    }
    return false;
  }

}// end class XCStyleComment
