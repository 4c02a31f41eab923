/*
 * Flags a parameterless method named suite in a test-case class unless that method is both public
 * and static. SuiteChecker tests each method declaration. MethodError turns each flagged
 * declaration into an error at its name using message 1.
 */
package com.ellelia.jtest.standards.rules.builtin.JUNIT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.JUnitUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Make sure that suite() methods are public. 
 */
public final class SUITE extends JavaRule
{
  //////////////////
  // CONSTRUCTORS //
  //////////////////

  public SUITE( JtestRuleTemplate ruleTemplate )
  {
    super( ruleTemplate );
  }

  //////////
  // PROT //
  //////////

  @Override
  protected void build( Node head_node )
  {
    head_node.setNodeChecker( new SuiteChecker() );
    head_node.setErrorDisplay( new MethodError() );
  }

  @Override
  protected int[] getHeadNodeTypes()
  {
    return HEAD_NODES;
  }

  ///////////
  // PRIVS //
  ///////////

  private static final int[] HEAD_NODES = new int[]
  { IXASTNode.METHOD_DECLARATION };

  private static final class SuiteChecker implements IJavaNodeChecker
  {
    public CheckType.CType check( Node node, IXASTNode javanode )
    {
      // Head nodes are method declarations only, so this guard only protects the cast that
      // follows.
      if( javanode.getNodeType() != IXASTNode.METHOD_DECLARATION )
        return ICheckerType.FALSE;

      IXMethodDeclaration mdecl = (IXMethodDeclaration) javanode;

      IXMethodBinding mbind = mdecl.resolveBinding();
      // An unresolved method gives no error.
      if( isNullBinding( mbind ) )
        return ICheckerType.FALSE;

      IXTypeBinding declClass = mbind.getDeclaringClass();

      // If resolving the declaring class's declaration throws, the exception is swallowed. The
      // test-case check is then skipped and the name, parameter and modifier checks still run.
      try
      {
        IXTypeDeclaration tdecl = declClass.getTypeDeclaration();

        // A declaring type with no source declaration is not reported.
        if( tdecl == null )
          return ICheckerType.FALSE;
        if( !JUnitUtil.isTestCaseClass( tdecl ) )
          return ICheckerType.FALSE;
      }
      catch( Exception e )
      {
      }

      if( !"suite".equals( mdecl.getName().getIdentifier() ) )
        return ICheckerType.FALSE;

      // Overloads of suite that take parameters are ignored.
      if( mdecl.parameters().size() != 0 )
        return ICheckerType.FALSE;

      int modifier = mdecl.getModifiers();
      // Lacking either modifier leads to a report, so a public instance suite() is flagged as well
      // as a static non-public one.
      if( XModifierUtil.isStatic( modifier ) && XModifierUtil.isPublic( modifier ) )
        return ICheckerType.FALSE;

      return ICheckerType.TRUE;
    }
  }

  private final class MethodError implements IJavaErrorDisplay
  {
    public List<IJtestError> getErrors( List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node )
    {
      List<IJtestError> errors = new ArrayList<IJtestError>();

      // One error per flagged declaration, each placed at the method's name.
      for( int i = 0; i < javanodes.size(); i++ )
      {
        IXMethodDeclaration mdecl = (IXMethodDeclaration) javanodes.get( i );
        IXSimpleName name = mdecl.getName();

        errors.add( new JtestError( getPosition( name ), getErrorMessage( 1, name ) ) );
      }

      return errors;
    }
  }
}
