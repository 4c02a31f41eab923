/*
 * Requires each type declaration matched by HEAD_NODES to be preceded by exactly the configured
 * number of blank lines. build reads the BLANK_LINE setting into _numberOfBlankLines before it
 * installs the checker and the error display, and both of them read that field. When a declaration
 * fails, BlankLinesChecker stores an ErrorPosition in the node's "ERROR" attribute.
 * TwoBlankLinesError reads that same attribute to build the marker, so the two classes must use
 * the same key.
 */
package com.ellelia.jtest.standards.rules.builtin.FORMAT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.utils.PositionUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ErrorPosition;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

public final class BLCD extends AbstractParameterizedRule
{
  private final static int[] HEAD_NODES = {
    // type declaration nodes
    55,
    71,
    81
  };
  
  /** Marker attribute holding the required number of blank lines. */
  public static final String NUM_BLANK_LINES = "NUM_BLANK_LINES";
  /**
   * Store key that build reads for the user's blank-line count. BLANK_LINE_DEFAULT applies when
   * the value is missing or is not an integer.
   */
  public static final String BLANK_LINE = "BLANK_LINE";
  public static final int BLANK_LINE_DEFAULT = 2;
  
  /** Number of blank lines required before type declarations. */
  private int _numberOfBlankLines = 0;
  
  /** number of blanks, given by user, cast as string */
  private String _sBlankLines = null;
  
  public BLCD( JtestRuleTemplate ruleTemplate )
  {
    super( ruleTemplate );
  }
  
  /**
   * Trims the stored text before parsing, so " 3 " gives 3. Text such as "abc" or "2.5" throws,
   * and the default of 2 stays in place.
   */
  private void setBlankLines()
  {
    // start from the default, override with the user value if it parses
    _numberOfBlankLines = BLANK_LINE_DEFAULT;
    if ( _sBlankLines != null )
    {
      _sBlankLines = _sBlankLines.trim();
      try
      {
        _numberOfBlankLines = Integer.parseInt( _sBlankLines );
      }
      catch ( Exception e )
      {
        // Default blank lines already set, do nothing
      }
    }
  }
  
  @Override
  protected void build( Node<IXASTNode,IXCompilationUnit> head_node )
  {
    // This must run before the checker is used, because findTwoBlankLines and the error message
    // both read _numberOfBlankLines.
    _sBlankLines = getStringStoreValue( BLANK_LINE );
    setBlankLines();
    head_node.setNodeChecker ( new BlankLinesChecker() );
    head_node.setErrorDisplay( new TwoBlankLinesError() );
  }
  
  @Override
  protected int[] getHeadNodeTypes()
  {
    return HEAD_NODES;
  }
  
  private final class BlankLinesChecker implements IJavaNodeChecker
  {
    @Override
    public CheckType.CType check( Node<IXASTNode,IXCompilationUnit> node, IXASTNode javanode ) 
    {
      IXAbstractTypeDeclaration declaration = (IXAbstractTypeDeclaration)javanode;
      if ( !findTwoBlankLines( declaration ) )
      {
        // Marks one column at the declaration's start. TwoBlankLinesError adds nothing for a node
        // that lacks this attribute.
        node.setAttribute( "ERROR", makeErrorPosition( declaration.getStartLine(),
                                                       declaration.getStartColumn(),
                                                       declaration.getStartLine(),
                                                       declaration.getStartColumn() + 1 ) );
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }
    
    private boolean findTwoBlankLines( IXAbstractTypeDeclaration declaration )
    {
      if ( declaration == null )
      {
        // A null declaration is treated as passing, so no error is recorded for it.
        return true;
      }
      
      String fileContent = getCompilationUnit().getFileContent();
      int startLine = declaration.getStartLine();
      
      // definitions on the first lines cannot have enough blank lines above
      if ( startLine <= _numberOfBlankLines )
      {
        return false;
      }
      
      // count blank lines directly above the definition
      int num_bl = 0;
      for ( int i = startLine-1; i > 0 && PositionUtil.isBlankLine( fileContent, i ); i-- )
      {
        num_bl++;
      }
      // exactly the required number of blank lines
      if ( num_bl == _numberOfBlankLines )
      {
        // The count must match exactly: three blank lines where two are required fail just as one
        // blank line would.
        return true;
      }
      
      return false;
    }
  }
  
  private final class TwoBlankLinesError implements IJavaErrorDisplay
  {
    @Override
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode,IXCompilationUnit> node)
    {
      List<JtestError> errorList = new ArrayList<JtestError>();
      
      ErrorPosition errorInfo = (ErrorPosition)node.getAttribute( "ERROR" );
      if ( errorInfo != null )
      {
        JtestError error = null;
        // A count of 0 or 1 uses message 1, and a larger count uses message 2. Both messages
        // receive the count as an argument, and the count is also attached as the NUM_BLANK_LINES
        // marker attribute.
        if ( _numberOfBlankLines <= 1 )
        {
          error = new JtestError( errorInfo, getErrorMessage( 1, _numberOfBlankLines ) );
        }
        else
        {
          error = new JtestError( errorInfo, getErrorMessage( 2, _numberOfBlankLines ) );
        }
        error.addExtraMarkerAttribute( NUM_BLANK_LINES, String.valueOf( _numberOfBlankLines ) );
        
        errorList.add( error );
      }
      
      return toJtestErrorArray( errorList );
    }
  }
}
