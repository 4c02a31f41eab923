/*
 * Flags bean classes that are declared final. Each type declaration reaches the checker set by
 * build. The checker skips virtual nodes and unresolved bindings, then keeps only non-interface
 * types that EJBRulesUtils.isJavaBeanClass matches against the bean interface names in
 * _BEAN_TYPES. If such a class carries the final modifier, one error on its name is stored under
 * ERROR and TRUE is returned; otherwise the result is FALSE.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.EJB.util.EJBRulesUtils;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * Given class is not defined with the final modifier.
 */
public class CNDF extends JavaRule
{
  private class NodeChecker
    implements IJavaNodeChecker
  {
    public CheckType.CType check( Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode )
    {
      if ( javaNode.isVirtualNode() )
      {
        return ICheckerType.FALSE;
      }
      // The cast relies on getHeadNodeTypes registering only TYPE_DECLARATION nodes.
      final IXTypeDeclaration typeDeclaration = (IXTypeDeclaration)javaNode;
      final IXTypeBinding typeBinding = typeDeclaration.resolveBinding();
      if ( XASTNodeUtil.isNullBinding( typeBinding ) )
      {
        return ICheckerType.FALSE;
      }

      // Interfaces are skipped even when they match a bean type, so only classes are tested for
      // the final modifier.
      if ( EJBRulesUtils.isJavaBeanClass( typeBinding, _BEAN_TYPES ) && !typeDeclaration.isInterface() )
      {
        if ( XModifierUtil.isFinal( typeBinding.getModifiers() ) )
        {
          // Message 1 receives the type name, so final class CartBean produces a single error
          // naming CartBean at its name node.
          node.setAttribute( "ERROR", new JtestError( getPosition( typeDeclaration.getName() ),
                                                      getErrorMessage( 1,
                                                                       typeBinding.getName() ) ) );
          return ICheckerType.TRUE;
        }
      }
      return ICheckerType.FALSE;
    }
  }

  // type declaration nodes
  private static final int[] _NODE_TYPES = { IXASTNode.TYPE_DECLARATION };

  /**
   * Bean interface names handed to isJavaBeanClass; a type matching none of them is never
   * reported.
   */
  private static final List<String> _BEAN_TYPES = List.of( "EntityBean", "SessionBean", "MessageDrivenBean" );

  public CNDF( JtestRuleTemplate ruleTemplate )
  {
    super( ruleTemplate );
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
    headNode.setErrorDisplay( new DefaultJavaSingleErrorDisplay() );
  }
}
