/*
 * Reports a C-style comment that begins its line but has no blank line directly above it, unless
 * it sits on the first line of the file. build attaches CommentChecker to the head node, and the
 * checker runs on each node of the type listed in C_STYLE_COMMS. A TRUE result from the checker
 * marks a violation, and CommentError then turns that comment into a single error marker.
 */
package com.ellelia.jtest.standards.rules.builtin.FORMAT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCStyleComment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.parser.api.utils.PositionUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

public final class BLBC extends JavaRule
{
  private static final int[] C_STYLE_COMMS = {
    -119
  };

  
  public BLBC( JtestRuleTemplate ruleTemplate )
  {
    super( ruleTemplate );
  }
  
  @Override
  protected void build( Node<IXASTNode,IXCompilationUnit> head_node )
  {
    head_node.setNodeChecker ( new CommentChecker() );
    head_node.setErrorDisplay( new CommentError() );
  }
  
  @Override
  protected int[] getHeadNodeTypes()
  {
    return C_STYLE_COMMS;
  }
  
  private final class CommentChecker implements IJavaNodeChecker
  {
    @Override
    public CheckType.CType check( Node<IXASTNode,IXCompilationUnit> node, IXASTNode javanode ) 
    {
      IXCStyleComment comment = (IXCStyleComment)javanode;
      // findBlankLine returns true when the comment passes, so its result is inverted here: false
      // means a violation.
      if ( !findBlankLine( comment ) )
      {
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }
    
    private boolean findBlankLine( IXCStyleComment comment )
    {
      String fileContent = getCompilationUnit().getFileContent();
    	int startLine = comment.getStartLine();
      
      IXLine line                 = comment.getStartLineNode();
      IXASTNode firstNonSpace = line.getFirstNonWhitespaceToken();
      // If the start line has no non-whitespace token, the method returns false, and the comment
      // is reported as a violation.
      if ( firstNonSpace == null )
      {
        return false;
      }
      else if ( !firstNonSpace.equals( comment ) )
      {
        return true;
    	}
      
      if ( startLine <= 1 )
      {
        return true;
    	}
      // blank before comment
      if ( PositionUtil.isBlankLine( fileContent, startLine-1 ) )
      {
        return true;
      }
      
      return false;
    }
  }
  
  private final class CommentError implements IJavaErrorDisplay
  {
    @Override
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode,IXCompilationUnit> node)
    {
      List<JtestError> errorList = new ArrayList<JtestError>();
      
      IXCStyleComment comment = (IXCStyleComment)javanodes.get(0);
      // The marker spans one column at the comment's start, on its start line, and uses message 1.
      errorList.add( new JtestError( comment.getStartLine(  ), comment.getStartColumn(),
                                     comment.getStartLine(), comment.getStartColumn(  ) + 1,
                                     getErrorMessage( 1 ) ) );
      
      return toJtestErrorArray( errorList );
    }
  }
}
