package com.ellelia.jtest.standards.rules.builtin.FORMAT;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXSymbol;
import com.ellelia.jtest.parser.api.utils.PositionUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

/**
 * Base for rules that require configured whitespace around listed symbols. Subclasses supply the
 * symbols, the spacing specs and the error display.
 */
public abstract class AbstractSymbolSpace extends JavaRule implements IJtestLogger
{
  private final static int[] HEAD_NODES = {
    -110, -109, -108, -112, -111, -104, -106, -105, -107, -127
  };
  
  /**
   * These are node attribute keys. The checker stores the neighbouring whitespace or line node
   * under them for the error display that getError() supplies.
   */
  final static String ERROR_BEFORE = "BEFORE";
  final static String ERROR_AFTER  = "AFTER";
  
  protected AbstractSymbolSpace( JtestRuleTemplate ruleTemplate )
  {
    super( ruleTemplate );
  }
  
  /** Check if symbol is in the array of symbols to check. */
  final boolean isSymbol( String sSymbol )
  {
    String[] asSymbols = getSymbols();
    // With a null array no symbol is ever checked. Matching uses exact string equality.
    if ( asSymbols == null )
    {
      return false;
    }
    
    for ( int i = 0, iNumSymbols = asSymbols.length ; i < iNumSymbols; i++ )
    {
      if ( asSymbols[i].equals( sSymbol ) )
      {
        return true;
      }
    }
    return false;
  }
  
  /** 
   * Set the error node checker and error display.
   * @see com.ellelia.jtest.standards.rules.framework.java.JavaRule#build(com.ellelia.jtest.standards.rules.framework.java.Node)
   */
  @Override
  protected void build( Node head_node )
  {
    head_node.setNodeChecker( new SymbolChecker() );
    head_node.setErrorDisplay( getError() );
  }

  /** Returns true if operator char should be checked. */
  protected abstract boolean checkSymbol( IXSymbol operator );
  
  /** @return array of symbols to check */
  protected abstract String[] getSymbols();
  
  /** @return number of empty spaces after symbol */
  protected abstract String getNumberOfSpaceAfter();
  
  /** @return number of empty spaces before symbol */
  protected abstract String getNumberOfSpaceBefore();
  
  /** @return display error for failed node check */
  protected abstract IJavaErrorDisplay getError();
  
  @Override
  protected int[] getHeadNodeTypes()
  {
    return HEAD_NODES;
  }
  
  /**
   * Tab width is read from the current file once, when build creates this checker.
   */
  private final class SymbolChecker implements IJavaNodeChecker, IJtestLogger
  {
    /** how many char per tab */
    private final int _spacePerTab = 
      PositionUtil.getSpacesPerTab( getFile() );
    
    /** 
     * Report a checked symbol whose spacing before or after it is wrong.
     * @see com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker#check(Node, IXASTNode)
     */
    @Override
    public CheckType.CType check( Node node, IXASTNode javanode ) 
    {
      IXSymbol xSymbol = (IXSymbol)javanode;
      
      // only checking operators we care about
      if ( !isSymbol( xSymbol.getSymbol() ) || 
           !checkSymbol( xSymbol ) )
      {
        return ICheckerType.FALSE;
      }
      
      boolean bFound          = false;
      String sContent         = getCompilationUnit().getFileContent();
      String sNumberOfSpaceBefore = getNumberOfSpaceBefore();
      // A null spec turns the before-check off; a null after-spec does the same below.
      if ( sNumberOfSpaceBefore != null )
      {
        int iStartPosition = xSymbol.getStartPosition();
        int iLine          = xSymbol.getStartLine();
        
        // no preceding space needed if it is the first non-whitespace char on line
        if ( !RulesUtil.isFirstNonWhitespaceOnLine( getCompilationUnit(), 
                                                   iLine, iStartPosition, false ) )
        {
          // get whitespace char count
          int sp = getSpace( sContent, iStartPosition, true );
          // -1 means the position lies outside the file content, so this side is not judged.
          if ( sp != -1 )
          {
            // check to see if the correct space
            if ( !isCorrectSpace( sNumberOfSpaceBefore, sp ))
            {
              // store attribute for later error step
              IXASTNode before = getPreviousNode( new int[]{-99999}, WHITESPACES_AND_LINE, iStartPosition );
              node.setAttribute( ERROR_BEFORE, before );
              bFound = true;
            }
          }
        }
      }
      
      // count the number of spaces after the symbol.
      String safter = getNumberOfSpaceAfter();
      if ( safter != null )
      {
        int end_position = xSymbol.getEndPosition();
        int line         = xSymbol.getEndLine();
        
        // no space needed after if it is the last non-whitespace char on line
        if ( !RulesUtil.isLastNonWhitespaceOnLine( getCompilationUnit(), 
                                                   line, end_position, false ) )
        {
          int sp = getSpace( sContent, end_position, false );
          if ( sp != -1 )
          {
            // if char count is different then proper space add violation position
            if ( !isCorrectSpace( safter, sp ))
            {
              IXASTNode after = (IXASTNode)
                getNextNode( new int[]{-99999}, WHITESPACES_AND_LINE, end_position );
              node.setAttribute( ERROR_AFTER, after );
              bFound = true;
            }
          }
        }
      }
      
      // TRUE when either side failed; in that case both attributes may be set for the same symbol.
      return bFound ? ICheckerType.TRUE : ICheckerType.FALSE;
    }
    
    /** Count the whitespace before or after the given position, tabs as _spacePerTab spaces.
     *  @param content of source file
     *  @return the space count, or -1 if the position is invalid */
    private int getSpace( String content, int current, boolean before )
    {
      // Returns -1 for position -1 or one at or past the end of the content. The character at
      // current itself is skipped: counting starts one step away and stops at the first non-blank
      // character or the file edge. Example with 4 spaces per tab: two spaces and then a tab
      // before the symbol give 6.
      if ( current == -1 || current >= content.length() )
      {
        return -1;
      }
      
      // for reverse look
      if ( before )
      {
        current--;
      }
      else
      {
        current++;
      }
      int spaces        = 0;
      int content_length = content.length();
      
      // count whitespace char
      for ( int index = current; index >= 0 && index < content_length; index = (before)? index-1: index+1 )
      {
        char c = content.charAt( index );
        if ( c == ' ' )
        {
          spaces++;
        }
        else if ( c == '\t' )
        {
          spaces += _spacePerTab;
        }
        else
        {
          break;
        }
      }
      return spaces;
    }
    
    /** Given the space in content check with space given. */
    private boolean isCorrectSpace( String spaces, int sp )
    {
      // Spec syntax is "+N" for at least N, "-N" for at most N, and plain "N" for exactly N. With
      // sp = 3, "+2" passes, "-2" fails and "3" passes.
      try
      {
        String number = spaces; 
        int  sign    = 0;
        // 0-exactly, 1-at least, -1-at most the given number of spaces
        if ( spaces.startsWith( "+" ) )
        {
          sign = 1;
          number = spaces.substring( 1 );
        }
        else if ( spaces.startsWith( "-" ) )
        {
          sign = -1;
          number = spaces.substring( 1 );
        }
        int num = Integer.parseInt( number );
        if ( sign == 1 )
        {
            if ( sp >= num )
            {
              return true;
            }
        }
        else if ( sign == -1 )
        {
          if ( sp <= num )
          {
            return true;
          }
        }
        else if ( sp == num )
        {
          return true;
        }
        return false;
      }
      catch ( Exception e )
      {
        // A spec that does not parse is logged and counts as a spacing failure, so the symbol is
        // reported.
        error( e );
        return false;
      }
    }
  }
}
