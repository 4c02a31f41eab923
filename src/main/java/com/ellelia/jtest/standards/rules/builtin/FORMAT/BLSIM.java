package com.ellelia.jtest.standards.rules.builtin.FORMAT;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXImportDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXPackageBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.PositionUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Checks that imports from different packages are separated by blank lines.
 */
public class BLSIM extends AbstractParameterizedRule implements IJtestLogger
{
  /**
   * The whole compilation unit is checked once, walking its imports in source order.
   */
  private static final int[] HEAD_NODES = {
    // compilation unit node
    15
  };
  
  /** Marker attribute holding the required number of blank lines. */
  public static final String NUM_BLANK_LINES          = "NUM_BLANK_LINES";
  public static final String BLANK_LINE               = "BLANK_LINE";
  public static final String IGNORE_SUBPACKAGE        = "IGNORE_SUBPACKAGE";

  public static final int BLANK_LINE_DEFAULT          = 1;
  public static final boolean IGNORE_SUBPACKAGE_DEFAULT = false;
  
  /** Number of blank lines required in-between import groups. */
  private int _numberOfBlankLines     = 0;
  private boolean _bIgnoreSubpackage     = IGNORE_SUBPACKAGE_DEFAULT;

  public BLSIM( JtestRuleTemplate ruleTemplate )
  {
    super( ruleTemplate );
  }
  
  /** 
   * Set the error node checker and error display. 
   */
  @Override
  protected void build( Node head_node )
  {
    // Options are re-read on each build. A blank-line count that fails to parse keeps
    // BLANK_LINE_DEFAULT of 1.
    _bIgnoreSubpackage = getBooleanStoreValue( IGNORE_SUBPACKAGE );

    _numberOfBlankLines = BLANK_LINE_DEFAULT;
    String value = getStringStoreValue( BLANK_LINE );
    if ( value != null )
    {
      value = value.trim();
      try
      {
        _numberOfBlankLines = Integer.parseInt( value );
      }
      catch ( Exception e )
      {
        // Default blank lines already set, do nothing
      }
    }

    head_node.setNodeChecker ( new UnitChecker() );
    head_node.setErrorDisplay( new UnitError() );
  }
  
  @Override
  protected int[] getHeadNodeTypes() 
  {
    return HEAD_NODES;
  }

  private final class UnitChecker implements IJavaNodeChecker
  {

    /** Collect imports starting a new package group without the required blank lines. */
    @Override
    public CheckType.CType check( Node<IXASTNode,IXCompilationUnit> node, IXASTNode javanode ) throws Exception
    {
      // get the list of all import declarations in the file
      IXCompilationUnit unit = (IXCompilationUnit)javanode;
      List<IXImportDeclaration> list   = unit.imports();
      Iterator<IXImportDeclaration> iter = list.iterator(); 
      // List to store imports
      List<IXImportDeclaration> errors = new ArrayList<IXImportDeclaration>();
      // Each import is compared only with the one directly before it. The first import is never
      // checked, and an import that returns to an earlier package starts a new group.
      String prev_pkg = null;
      int line        = -1;
      while ( iter.hasNext() )
      {
        IXImportDeclaration importdecl = iter.next();
        String pkg              = RulesUtil.getImportPackageName(importdecl);
        line                           = importdecl.getStartLine();
        if ( prev_pkg != null )
        {
          // If this import's pkg is different from the last's, check blank lines
          if ( !prev_pkg.equals( pkg ))
          {
	          // subpackages do not have to have space inbetween imports
	          if ( !isSameSubpackage( prev_pkg, pkg ) )
	          {
              // if first import of new package not enough blank lines, error
              if ( !checkValidBlankLine( line ) )
              {
                // Only the first import of each new group is recorded. UnitError reads this list
                // back from the "ERROR" attribute.
                errors.add( importdecl );
              }
            }
          }
        }
        prev_pkg = pkg;
      }
            
      if (errors.size() > 0 )
      {
        node.setAttribute( "ERROR", errors );
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }
    
    /** Returns true if the number of blank lines above imports equals specified
     *  number of lines */
    private boolean checkValidBlankLine( int line )
    {
      // count the blank lines directly above the start of the import
      int blines      = 0;
      // Counts upward from the import's start line until a non-blank line or line 1. The count
      // must equal the setting exactly, so extra blank lines are reported too. Example with 1
      // required: an import on line 7 with line 6 blank and an import on line 5 passes.
      for ( int i=line-1; i>0 &&
            PositionUtil.isBlankLine( getCompilationUnit().getFileContent(), i ); i-- )
      {
        blines++;
      }
      // if the number of blank lines found is equal to _numberOfBlankLines return true
      if ( blines == _numberOfBlankLines )
      {
        return true;
      }
      return false;
    }

    /** Returns true if subpackages are ignored and the package names
     *  are the same up to their second '.'. */
    private boolean isSameSubpackage( String prev_pkg,
                                      String pkg )
    {
      // Example with the option on: "java.util" and "java.util.concurrent" both reduce to
      // "java.util" and match, while "java.io" and "java.util" do not. A name without a dot never
      // matches.
      if ( !_bIgnoreSubpackage )
      {
        return false;
      }
      
      int firstDotPos = prev_pkg.indexOf('.');
      if ( firstDotPos == -1 )
      {
        return false;
      }
      
      int secondDotPos = prev_pkg.indexOf('.', firstDotPos + 1);
      String firstPkg;
      // With only one dot the whole name is the prefix, so "org.junit" matches "org.junit.rules".
      if ( secondDotPos == -1 )
      {
        firstPkg = prev_pkg;
      }
      else
      {
        firstPkg = prev_pkg.substring(0, secondDotPos);
      }
      
      firstDotPos = pkg.indexOf('.');
      if ( firstDotPos == -1 )
      {
        return false;
      }
      secondDotPos = pkg.indexOf('.', firstDotPos + 1);
      String secondPkg;
      if ( secondDotPos == -1 )
      {
        secondPkg = pkg;
      }
      else
      {
        secondPkg = pkg.substring(0, secondDotPos);
      }
      
      if ( firstPkg.equals(secondPkg) )
      {
        return true;
      }
      return false;
    }
  }

  private final class UnitError implements IJavaErrorDisplay, IJtestLogger
  {
    @Override
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode,IXCompilationUnit> node) throws Exception
    {
      // Without the attribute no errors are produced.
      List<IXImportDeclaration> list   = (List<IXImportDeclaration>)node.getAttribute( "ERROR" );
      if ( list == null )
      {
        list = new ArrayList<IXImportDeclaration>();
      }
      List<JtestError> errors = new ArrayList<JtestError>();
      Iterator<IXImportDeclaration> iter = list.iterator();
      while ( iter.hasNext() )
      {
        IXImportDeclaration import_decl = iter.next();
        IXBinding binding           = import_decl.resolveBinding();
        
        
        // no binding not valid import
        if ( isNullBinding( binding ) )
        {
          continue;
        }
        
        // build the displayed import name: package imports as wildcard, otherwise the imported symbol
        Object[] importName = null;
        // Element 0 is the displayed name and element 1 the required blank-line count. Static
        // imports of a field or method show as the declaring type plus the member, e.g.
        // "java.lang.Math.max".
        if ( binding instanceof IXTypeBinding )
        {
          importName = new Object[] 
                         {
                          ((IXTypeBinding)binding).getQualifiedName(),
                          _numberOfBlankLines
                         };
        }
        else if ( binding instanceof IXPackageBinding )
        {
          importName = new Object[] 
                         {
                          ((IXPackageBinding)binding).getName()+".*",
                          _numberOfBlankLines
                         };
        }
        else if ( binding instanceof IXVariableBinding )
        {
          IXVariableBinding variableBinding = (IXVariableBinding) binding;
          String sTypeName = variableBinding.getDeclaringClass().getQualifiedName();
          String sFieldName = variableBinding.getName();
          importName = new Object[]
                          {
                           sTypeName   + "." + sFieldName,
                           _numberOfBlankLines
                          };
        }
        else if ( binding instanceof IXMethodBinding )
        {
          IXMethodBinding methodBinding = (IXMethodBinding) binding;
          String sTypeName = methodBinding.getDeclaringClass().getQualifiedName();
          String sMethodName = methodBinding.getName();
          importName = new Object[]
                          {
                           sTypeName   + "." + sMethodName,
                           _numberOfBlankLines
                          };
        }
        else
        {
          // Unknown binding kinds are logged and left out of the results.
          warnTrace( MessageFormat.format( "Got unknown binding class:{0}", binding.getClass() ));
          continue;
        }
        
        JtestError error = null;
        // Message 1 is used for a required count of 0 or 1 and message 2 otherwise.
        if ( _numberOfBlankLines <= 1 )
        {
          error = new JtestError( getPosition( import_decl ), getErrorMessage( 1, importName ) );
        }
        else
        {
          error = new JtestError( getPosition( import_decl ), getErrorMessage( 2, importName ) );
        }
        error.addExtraMarkerAttribute( NUM_BLANK_LINES, String.valueOf( _numberOfBlankLines ) );
        
        errors.add( error );
      }
                
      return toJtestErrorArray( errors );
    }
  }
}
