/*
 * Reports a variable declaration of type javax.naming.directory.SearchControls when the object
 * ends up with its returning-object flag set to true. The checker filters fragments by resolved
 * type name and then combines two sources. One is the retobj argument of a six-argument
 * constructor initializer; the other is the setReturningObjFlag(boolean) calls found by following
 * the variable's uses. A recognized setter call overrides the constructor value; without one, the
 * constructor value decides. Only boolean literals and names with Boolean constant values are
 * understood. One error is stored under the "ERROR" attribute for the single-error display.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.IBA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBooleanLiteral;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.utils.StandardsUtil;
import com.ellelia.jtest.standards.utils.follower.AbstractFollowerVariable;

import java.util.List;

/**
 * The problem with using default class of SearchControls is that it, is not safe deserialization of SearchControls object with Object Flag enabled
 * 
 */
public class SC extends LicensedJavaParameterizedRule {
  /**
   * Also used by RetObjMethodChecker to build the method key it compares against.
   */
  public static final String SEARCH_CONTROLS = "javax.naming.directory.SearchControls";

  public SC(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
    head_node.setNodeChecker(new SCJavaChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    // Only declaration fragments reach SCJavaChecker, so its cast needs no type test.
    return new int[] { IXASTNode.VARIABLE_DECLARATION_FRAGMENT };
  }

  private final class SCJavaChecker implements IJavaNodeChecker {
    public CheckType.CType check(Node node, IXASTNode xJavaNode) {
      final IXVariableDeclarationFragment xVariableDeclarationFragment = (IXVariableDeclarationFragment) xJavaNode;
      final IXVariableBinding xVariableBinding = xVariableDeclarationFragment.resolveBinding();
      // Unresolved variable or type bindings end the check with no finding.
      if (isNullBinding(xVariableBinding)) {
        return FALSE;
      }
      final IXTypeBinding xTypeBinding = xVariableBinding.getType();
      if (isNullBinding(xTypeBinding)) {
        return FALSE;
      }
      if (!SEARCH_CONTROLS.equals(xTypeBinding.getQualifiedName())) {
        return FALSE;
      }

      boolean isAllowDeserializationConstructor = false;

      isAllowDeserializationConstructor = isConstructorAllowDeserialization(xVariableDeclarationFragment);

      final ReturningObjFlag isAllowDeserializationBySetMethod = followFindCallReturningObjFlag(xVariableDeclarationFragment);
      // There are three outcomes. NOT_CHANGED lets the constructor decide; FALSE suppresses the
      // error even if the constructor passed true; TRUE reports regardless of the constructor. For
      // example, new SearchControls(s, c, t, a, true, d) followed by sc.setReturningObjFlag(false)
      // reports nothing.
      if (isAllowDeserializationBySetMethod == ReturningObjFlag.NOT_CHANGED) {
        if (!isAllowDeserializationConstructor) {
          return FALSE;
        }
      }
      else if (isAllowDeserializationBySetMethod == ReturningObjFlag.FALSE) {
        return FALSE;
      }

      // The error is placed on the whole declaration fragment, using message 1.
      node.setAttribute("ERROR", new JtestError(getPosition(xVariableDeclarationFragment), getErrorMessage(1)));
      return TRUE;
    }

    /**
     * A new follower is made for each fragment so flags from another declaration cannot carry
     * over. Its two booleans are mapped to the three-valued result.
     */
    private ReturningObjFlag followFindCallReturningObjFlag(IXVariableDeclarationFragment xVariableDeclarationFragment) {
      final RetObjMethodChecker usageChecker = new RetObjMethodChecker();
      StandardsUtil.followWithVariable(xVariableDeclarationFragment, usageChecker);
      // isChanged is tested first because getLastValue is also false when no call was recognized.
      if (usageChecker.isChanged()) {
        if (usageChecker.getLastValue()) {
          return ReturningObjFlag.TRUE;
        }
        return ReturningObjFlag.FALSE;
      }
      return ReturningObjFlag.NOT_CHANGED;
    }

    /**
     * Only a direct new expression as initializer is inspected. Declarations without an
     * initializer, or initialized from a call or another variable, count as false. Index 4 is the
     * retobj parameter of SearchControls(int, long, int, String[], boolean, boolean).
     */
    private boolean isConstructorAllowDeserialization(IXVariableDeclarationFragment xVariableDeclarationFragment) {
      final IXExpression xInitializer = xVariableDeclarationFragment.getInitializer();
      if (xInitializer != null && xInitializer.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION) {
        final IXClassInstanceCreation xClassInstanceCreation = (IXClassInstanceCreation) xInitializer;
        final List<IXExpression> xArguments = xClassInstanceCreation.arguments();
        // The no-argument constructor and any other argument count also give false.
        if (xArguments.size() == 6) {
          IXExpression xRetobjArgument = xArguments.get(4);
          if (xRetobjArgument.getNodeType() == IXASTNode.BOOLEAN_LITERAL) {
            return ((IXBooleanLiteral) xRetobjArgument).booleanValue();
          }
          if (xRetobjArgument.getNodeType() == IXASTNode.SIMPLE_NAME) {
            // Boolean.TRUE.equals also absorbs the null returned for a non-constant name, turning
            // it into false.
            return Boolean.TRUE.equals(getConstantValue(xRetobjArgument));
          }
        }
      }
      return false;
    }
  }

  /**
   * Represent result of checking according to calling setReturningObjFlag(boolean) method add construction
   */
  enum ReturningObjFlag {
    /**
     * NOT_CHANGED means no setter call with a readable argument was seen.
     */
    NOT_CHANGED,
    FALSE,
    TRUE
  }

  /**
   * Checks if method setReturningObjFlag.
   */
  private static class RetObjMethodChecker extends AbstractFollowerVariable {
    /**
     * Holds the argument of the most recently recognized call; it is meaningful only when
     * bIsChanged is true.
     */
    private boolean bLastValue = false;
    /**
     * Set once a call gives a readable value and never reset afterwards.
     */
    private boolean bIsChanged = false;
    /**
     * The key has the form type$method(params) and is matched exactly against the qualified name
     * the follower passes in.
     */
    private static final String RETURNING_OBJ_FLAG_BOOLEAN = SEARCH_CONTROLS + "$setReturningObjFlag(boolean)";

    @Override
    public void methodInvocation(String sQualifiedNameMethod, IXMethodInvocation xMethodInvocation) {
      // Any other method reached while following the variable is ignored.
      if (!RETURNING_OBJ_FLAG_BOOLEAN.equals(sQualifiedNameMethod)) {
        return;
      }
      final List<IXExpression> xArguments = xMethodInvocation.arguments();
      // Prevents exceptions.
      if (xArguments.size() != 1) {
        return;
      }
      final IXExpression xArgument = xArguments.get(0);
      if (xArgument.getNodeType() == IXASTNode.BOOLEAN_LITERAL) {
        bLastValue = ((IXBooleanLiteral) xArgument).booleanValue();
        bIsChanged = true;
      }
      // A name without a Boolean constant leaves earlier state untouched. So
      // setReturningObjFlag(true) followed by setReturningObjFlag(flag), where flag is
      // non-constant, still leaves the value true.
      if (xArgument.getNodeType() == IXASTNode.SIMPLE_NAME) {
        final Boolean xConstantValue = getConstantValue(xArgument);
        if (xConstantValue != null) {
          bLastValue = xConstantValue;
          bIsChanged = true;
        }
      }
    }

    public boolean getLastValue() {
      return this.bLastValue;
    }

    public boolean isChanged() {
      return this.bIsChanged;
    }
  }

  /**
   * Returns the Boolean constant bound to the name. A non-variable binding, a non-constant
   * variable or a non-Boolean constant all yield null.
   */
  private static final Boolean getConstantValue(IXExpression xVariableExpression) {
    // Both callers test for SIMPLE_NAME before calling, so this cast holds at each call site.
    final IXSimpleName xSimpleName = (IXSimpleName) xVariableExpression;
    final IXBinding xBinding = xSimpleName.resolveBinding();
    if (xBinding instanceof IXVariableBinding) {
      final Object xConstantValue = ((IXVariableBinding) xBinding).getConstantValue();
      if (xConstantValue != null) {
        if (xConstantValue instanceof Boolean) {
          return (Boolean) xConstantValue;
        }
      }
    }
    return null;
  }
}
