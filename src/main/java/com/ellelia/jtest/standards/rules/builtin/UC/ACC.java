package com.ellelia.jtest.standards.rules.builtin.UC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCStyleComment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXNonJavadocComment;
import com.ellelia.jtest.parser.api.java.IXSingleLineComment;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

public class ACC extends AbstractParameterizedRule
{  
  ////////////////////////////////////////////////////////////////////
  // inner Class: CommentError
  private final class CommentError implements IJavaErrorDisplay
  {
  	/**
  	 * Limit on characters kept in the quoted text, counted after whitespace runs are collapsed.
  	 */
  	private static final int MAX_CHARS = 30;
    	  
    public List<IJtestError> getErrors( List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node ) throws Exception
    {
      final IXNonJavadocComment comment = (IXNonJavadocComment) node.getCurrentJavaNode();
      if ( comment.getNodeType() == -120 ) { // single line comment
        IXSingleLineComment slc = (IXSingleLineComment)comment;
        // Only the first comment of a consecutive run goes on, so a run of three single-line
        // comments yields one error instead of three.
        if ( slc.isNonNLSComment() || slc.isSpecialPurposeComment() 
        		|| (slc.isConsecutiveComment() && !slc.isBeginConsecutiveComment()) ) {
          return null;
        }
      } // skip NLS, special purpose and non-leading consecutive comments
      else if ( comment.getNodeType() == -119 ) { // C-style comment
        IXCStyleComment cc = (IXCStyleComment)comment;
        if ( cc.isJavadocLikeComment() ) {
          return null;
        }
      } // skip Javadoc-like comments

      // Every skipped case returns null, which means no error for this node.
      if( comment.containsJavaCode() ) {
    	  // 是否忽略TODO注释 
    	  if ( _bIgnoreTodoObj ) {
    		  String sBody = comment.getBody();
    		  String body = sBody.trim().toUpperCase();
    		  if ( body.startsWith( TODO ) ) {
    			  return null;
    		  }
    	  }

    	  int startLine = comment.getStartLine();
    	  int sp = comment.getStartPosition();    //starting offset of the comment
    	  int startLineOffset = comment.getStartColumn();
    	  int endLine = comment.getEndLine();
    	  int endLineOffset = comment.getEndColumn();
    	  int len = comment.getLength();

    	  // Non-leading members of a run returned earlier, so here sp is the start of the whole
    	  // run. The end is taken from the run's last comment, and len treats that end position as
    	  // inclusive: sp 100 and end 149 give 50 characters.
    	  if ( comment.getNodeType() == -120 ) {
    		  IXSingleLineComment slc = (IXSingleLineComment)comment;
    		  startLine = slc.getConsecutiveCommentStartLine();
    		  startLineOffset = slc.getConsecutiveCommentStartColumn();
    		  endLineOffset = slc.getConsecutiveCommentEndColumn();
    		  endLine = slc.getConsecutiveCommentEndLine();

    		  final int ep = slc.getConsecutiveCommentEndPosition();
    		  len = ep - sp + 1;
    	  }

    	  final String content = comment.getFileContent();
    	  // The text is cut from the file content using the widened offsets, then trimmed and
    	  // shortened for the message.
    	  final String comment_str = getErrorStr( content.substring( sp, sp + len ).trim() );
    	  return toJtestErrorArray(new JtestError(startLine,
    			  startLineOffset,
    			  endLine,
    			  endLineOffset,
    			  getErrorMessage(1, comment_str)));
      }
      else {
    	  return null;
      }

    }
    
    /**
     * Maps every whitespace character to a space and drops any that directly follow another, so
     * "int  x =" plus a newline and " 1;" becomes "int x = 1;"; it stops after MAX_CHARS kept
     * characters.
     */
    private String getErrorStr( String comment_str )
    {
    	final int comment_str_len = comment_str.length();
    	final StringBuffer buf = new StringBuffer();
    	boolean skip = false;
    	int count = 0;
    	for ( int i = 0; i < comment_str_len && count < MAX_CHARS; i++ ) {
    		char c = comment_str.charAt( i );
    		if ( Character.isWhitespace( c ) ) {
    			c = ' ';
    			if ( skip ) {
    				continue;
    			}
    			skip = true;
    		}
    		else {
    			skip = false;
    		}
    		buf.append( c );
    		count++;
    	}
    	// Count reaches MAX_CHARS whenever the collapsed text is at least 30 characters long, so
    	// text of exactly 30 characters also gets "...".
    	if ( count == MAX_CHARS ) {
    		buf.append( "..." ); //$NON-NLS-1$
    	}
    	return buf.toString();
    }
  } 
  // end of inner Class: CommentError
  ////////////////////////////////////////////////////////////////////

  public ACC( JtestRuleTemplate ruleTemplate )
  {
    super(ruleTemplate);
  }    

  protected void build( Node head_node )
  {
    head_node.setErrorDisplay( new CommentError() );
    // Read on each build; CommentError reads the flag when errors are collected.
    _bIgnoreTodoObj = getBooleanStoreValue( IGNORE_TODO );
  }
  
  protected int[] getHeadNodeTypes()
  {
    return COMMENT_TYPES;
  }

  public static final String IGNORE_TODO       = "IGNORE_TODO";	 //$NON-NLS-1$
  public static final boolean DEFAULT_IGNORE_TODO    = true;
  private boolean _bIgnoreTodoObj              = false;
  private static final String TODO             = "TODO";  //$NON-NLS-1$
  
  // single line and C-style comments
  private static final int[] COMMENT_TYPES = {-120, -119};
}
