/*
 * Reports bean methods named ejbCreate that are not public, or that are static or final. The
 * checker hands the work to the inherited doCheck, passing a lambda that receives a method binding
 * and its declaration and returns either one error or empty. getBeanTypes gives the base rule the
 * three bean interface names. Errors are shown through DefaultJavaErrorDisplay.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;
import java.util.Optional;

/**
 * The ejbCreate method of an enterprise bean must be public and must not be
 * static or final.
 */
public class CRTE
  extends EJBBaseRule
{
  private class NodeChecker
    implements IJavaNodeChecker
  {
    public CheckType.CType check( Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode )
    {
      return doCheck( node, javaNode, ( methodBinding, methodDeclaration ) -> {

        if ( "ejbCreate".equals( methodBinding.getName() ) ) // does not check ejbCreate<METHOD> methods
        {
          final int modifiers = methodBinding.getModifiers();
          // Any one failing modifier triggers a single error: public static ejbCreate fails on
          // static, and a package-private ejbCreate fails on public.
          if ( !XModifierUtil.isPublic( modifiers ) || XModifierUtil.isStatic( modifiers ) ||
               XModifierUtil.isFinal( modifiers ) )
          {
            // The error sits on the method's name node, and message 1 is filled with the method
            // name.
            return Optional.of( new JtestError( getPosition( methodDeclaration.getName() ),
                                                getErrorMessage( 1,
                                                                 methodBinding.getName() ) ) );
          }
        }
        return Optional.empty();
      } );
    }
  }

  // type declaration nodes
  private static final int[] _NODE_TYPES = { IXASTNode.TYPE_DECLARATION };

  private static final List<String> _BEAN_TYPES = List.of( "EntityBean", "SessionBean", "MessageDrivenBean" );

  public CRTE( JtestRuleTemplate ruleTemplate )
  {
    super( ruleTemplate );
  }

  /**
   * Overrides the base rule's hook with the three bean interface names.
   */
  @Override
  protected List<String> getBeanTypes()
  {
    return _BEAN_TYPES;
  }

  @Override
  protected int[] getHeadNodeTypes()
  {
    return _NODE_TYPES;
  }

  @Override
  protected void build( Node<IXASTNode, IXCompilationUnit> headNode )
  {
    headNode.setNodeChecker( new NodeChecker() );
    headNode.setErrorDisplay( new DefaultJavaErrorDisplay() );
  }
}
