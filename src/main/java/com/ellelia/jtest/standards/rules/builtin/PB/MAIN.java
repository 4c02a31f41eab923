/*
 * Reports each method named main whose binding RulesUtil.isMain does not accept. The framework
 * visits every method-declaration node, and NodeChecker makes the decision for each one. When it
 * finds a problem it stores the finding under the ERRORS attribute and returns TRUE, and
 * DefaultJavaErrorDisplay turns that finding into the reported error.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements rule MAIN:
 *
 * MAIN: Verify that the methods named <i>main</i> have standard signature.
 * <p>
 * The <i>main</i> method should have the standard signature so that
 * the application can be executed from the <b>java</b> launcher.
 */
public class MAIN extends JavaRule {
  // method declaration nodes
  private static final int[] _NODE_TYPES = {IXASTNode.METHOD_DECLARATION};

  private static final String _MAIN_METHOD = "main";

  public MAIN( JtestRuleTemplate ruleTemplate ) {
    super( ruleTemplate );
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return _NODE_TYPES;
  }


  @Override
  protected void build( Node<IXASTNode, IXCompilationUnit> headNode ) {
    // The checker and the display are attached to the head node built for the method-declaration
    // type that getHeadNodeTypes returns.
    headNode.setNodeChecker( new NodeChecker() );
    headNode.setErrorDisplay( new DefaultJavaErrorDisplay() );
  }


  private class NodeChecker implements IJavaNodeChecker {
    @Override
    public CheckType.CType check( Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode ) {
      // Virtual nodes are rejected before the cast, so only real method declarations reach the
      // binding lookup.
      if( javaNode.isVirtualNode() ) {
        return ICheckerType.FALSE;
      }
      List<JtestError> errors = new ArrayList<JtestError>();

      IXMethodDeclaration methodDeclaration = (IXMethodDeclaration)javaNode;
      IXMethodBinding methodBinding = methodDeclaration.resolveBinding();
      // An unresolved binding is skipped, so a main method in code that fails to resolve is never
      // reported. The name test runs before isMain, so methods with any other name never reach
      // that call.
      if( !isNullBinding(methodBinding) && _MAIN_METHOD.equals( methodBinding.getName() )
          && !RulesUtil.isMain( methodBinding ) ) {
        // The error is placed on the method name rather than the whole declaration, and uses
        // message index 1.
        errors.add( new JtestError(
            getPosition( methodDeclaration.getName() ),
            getErrorMessage( 0x01 ) ) );
      }

      // The list holds at most one error here, and TRUE tells the framework this node has a
      // violation.
      if( !errors.isEmpty() ) {
        node.setAttribute( "ERRORS", errors );
        return ICheckerType.TRUE;
      }
      else {
        return ICheckerType.FALSE;
      }
    }
  }

}
