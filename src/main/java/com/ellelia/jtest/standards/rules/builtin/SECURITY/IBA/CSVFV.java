/*
 * Reports a method named validate, in a class whose superclasses include
 * org.apache.struts.action.ActionForm, when its body contains no super.validate call. Each method
 * declaration is a head node. NodeChecker filters it by name, override status and superclass, then
 * searches the declaration's super method invocations. When none of them is named validate, it
 * stores a single JtestError under the "ERROR" attribute.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.IBA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * Checks that all overrides of "validate" in classes that extend "org.apache.struts.action.ActionForm" call to the
 * overridden validate method in their body.
 */
public class CSVFV extends JavaRule {

  // method declarations
  private static final int[] HEAD_NODE_TYPES = new int[] { IXASTNode.METHOD_DECLARATION };
  private static final String VALIDATE_NAME = "validate";
  private static final String ORG_APACHE_STRUTS_ACTION_ACTION_FORM = "org.apache.struts.action.ActionForm";

  public CSVFV( JtestRuleTemplate t ) {
    super( t );
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODE_TYPES;
  }

  @Override
  protected void build( Node<IXASTNode, IXCompilationUnit> headNode ) {
    headNode.setNodeChecker( new NodeChecker() );
    headNode.setErrorDisplay( new DefaultJavaSingleErrorDisplay() );
  }

  /**
   * Reports overriding validate methods of ActionForm subclasses that never call super.validate.
   */
  private class NodeChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check( Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode ) throws Exception {
      // Virtual nodes are never reported.
      if ( javaNode.isVirtualNode() ) {
        return ICheckerType.FALSE;
      }

      IXMethodDeclaration xMethodDeclaration = (IXMethodDeclaration)javaNode;
      IXSimpleName xSimpleName = xMethodDeclaration.getName();
      // Exact, case-sensitive name match; parameters are not compared, so any overload named
      // validate goes on to the next tests.
      if ( !xSimpleName.getIdentifier().equals( VALIDATE_NAME ) ) {
        return ICheckerType.FALSE;
      }

      IXMethodBinding xMethodBinding = xMethodDeclaration.resolveBinding();
      // Declarations whose binding is not marked overridden are skipped.
      if ( !xMethodBinding.isOverridden() ) {
        return ICheckerType.FALSE;
      }

      IXAbstractTypeDeclaration xAbstractTypeDeclaration = javaNode.getEnclosingType2();
      IXTypeBinding xTypeBinding = xAbstractTypeDeclaration.resolveBinding();

      // When the enclosing type cannot be resolved, the method is not reported.
      if ( !isNullBinding( xTypeBinding ) ) {
        if ( !xTypeBinding.isSuperClassContain( ORG_APACHE_STRUTS_ACTION_ACTION_FORM, true ) ) {
          return ICheckerType.FALSE;
        }

        // super method invocations
        List<IXSuperMethodInvocation> xSuperMethodInvocationList = xMethodDeclaration
            .findNodes( new int[] { IXASTNode.SUPER_METHOD_INVOCATION } );

        // Only the invoked name is compared, so a super.validate call with any arguments satisfies
        // the rule, while a call to another super method does not.
        boolean bSuperValidateCallExists = xSuperMethodInvocationList.stream().anyMatch( xSuperMethodInvocation -> {
          IXSimpleName superName = xSuperMethodInvocation.getName();
          return superName.getIdentifier().equals( VALIDATE_NAME );
        } );

        if ( !bSuperValidateCallExists ) {
          // The error is placed on the method's name and uses message 1.
          node.setAttribute( "ERROR", new JtestError( getPosition( xSimpleName ), getErrorMessage( 1 ) ) );
          return ICheckerType.TRUE;
        }
      }
      return ICheckerType.FALSE;
    }
  }

}
