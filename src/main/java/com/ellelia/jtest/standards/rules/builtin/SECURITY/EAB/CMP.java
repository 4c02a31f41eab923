/*
 * Flags code that compares two class-name strings obtained from java.lang.Class getName, whether
 * through String.equals or the == operator. The framework passes nodes of the kinds listed in
 * HEAD_NODE_TYPES to the NodeChecker that build installs. The checker branches on node type and
 * tests both operands with isGetNameMethodOnClassObject. On a match it stores a JtestError under
 * the "ERROR" attribute and returns TRUE. A null binding at any lookup makes the check return
 * false.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.EAB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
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
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

/**
 * Reports comparisons of two Class.getName() results made with String.equals or with ==. The head
 * nodes are infix expressions and method invocations.
 */
public class CMP extends JavaRule {

  /**
   * An inner, non-static class, so it can call CMP.this.getPosition and CMP.this.getErrorMessage
   * of the enclosing rule.
   */
  private class NodeChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) throws Exception {
      // Virtual nodes are never reported.
      if (javaNode.isVirtualNode()) {
        return ICheckerType.FALSE;
      }
      if (javaNode.getNodeType() == IXASTNode.METHOD_INVOCATION) {
        IXMethodInvocation xMethodInvocation = (IXMethodInvocation) javaNode;
        if (classNamesAreComparedWithEqualsMethod(xMethodInvocation)) {
          // The error is placed on the invoked name. In
          // a.getClass().getName().equals(b.getClass().getName()) it covers the outer equals
          // identifier, not the whole call.
          node.setAttribute(
              "ERROR",
              new JtestError(
                  CMP.this.getPosition(xMethodInvocation.getName()),
                  CMP.this.getErrorMessage(1)));
          return ICheckerType.TRUE;
        }
      }
      else{
        // Every head node that is not a method invocation is an infix expression, given
        // HEAD_NODE_TYPES. Adding a head node type requires changing this cast.
        IXInfixExpression xInfixExpression = (IXInfixExpression) javaNode;
        if (classNamesAreComparedWithOperator(xInfixExpression)) {
          // For == the whole infix expression is the position. Both branches use error message 1.
          node.setAttribute(
              "ERROR",
              new JtestError(
                  CMP.this.getPosition(xInfixExpression),
                  CMP.this.getErrorMessage(1)));
          return ICheckerType.TRUE;
        }
      }
      // Reached when the node matched neither pattern. It is not reported.
      return ICheckerType.FALSE;
    }


    /**
     * Both sides must be getName calls on Class. In x.getClass().getName().equals(name), with name
     * a local String, only the receiver matches, so nothing is reported.
     */
    boolean classNamesAreComparedWithEqualsMethod(IXMethodInvocation xMethodInvocation) {
      if (!isStringEqualsMethod(xMethodInvocation)) {
        return false;
      }

      // The receiver is null for an unqualified equals call, and isGetNameMethodOnClassObject
      // rejects null. arguments() holds exactly one element, as isStringEqualsMethod checked.
      IXExpression xLeftOperandExpression = xMethodInvocation.getExpression();
      @SuppressWarnings("rawtypes")
      IXExpression xRightOperandExpression = xMethodInvocation.arguments().get(0);

      if (isGetNameMethodOnClassObject(xLeftOperandExpression) &&
          isGetNameMethodOnClassObject(xRightOperandExpression)) {
        return true;
      }
      return false;
    }


    boolean classNamesAreComparedWithOperator(IXInfixExpression xInfixExpression) {
      // Only == is reported. A comparison with != is not.
      if (!"==".equals(xInfixExpression.getOperator().toString())) {
        return false;
      }

      // Operand order does not matter, since both sides get the same test.
      if (isGetNameMethodOnClassObject(xInfixExpression.getLeftOperand()) &&
          isGetNameMethodOnClassObject(xInfixExpression.getRightOperand())) {
        return true;
      }
      return false;
    }


    /**
     * Checks run in this order: method binding, simple name, argument count, declaring class. Any
     * failed or unresolved step returns false.
     */
    boolean isStringEqualsMethod(IXMethodInvocation xMethodInvocation) {
      IXMethodBinding xMethodBinding = xMethodInvocation.resolveMethodBinding();
      if (isNullBinding(xMethodBinding)) {
        return false;
      }

      if (!"equals".equals(xMethodInvocation.getName().getIdentifier())) {
        return false;
      }

      // Only the one-argument form is accepted, which the caller relies on when it reads
      // arguments().get(0).
      if (xMethodInvocation.arguments().size() != 1) {
        return false;
      }

      // The method must be declared in String itself. An equals resolved to another class is not
      // reported.
      IXTypeBinding xTypeBinding = xMethodBinding.getDeclaringClass();
      if (isNullBinding(xTypeBinding)) {
        return false;
      }

      return IJavaCommonTypeNames.JAVA_LANG_STRING.equals(xTypeBinding.getQualifiedName());
    }


    /**
     * True only for a String-typed call named getName declared by java.lang.Class, e.g.
     * `o.getClass().getName()`. A variable holding such a name is not matched.
     */
    boolean isGetNameMethodOnClassObject(IXExpression xExpression) {
      if (xExpression == null) {
        return false;
      }

      // The expression's static type must resolve to String before its shape is examined. A
      // getName from another class that also returns String is rejected later by the
      // declaring-class test.
      IXTypeBinding xTypeBinding = xExpression.resolveTypeBinding();
      if (!isNullBinding(xTypeBinding) &&
          IJavaCommonTypeNames.JAVA_LANG_STRING.equals(xTypeBinding.getQualifiedName())) {
        if (xExpression.getNodeType() != IXASTNode.METHOD_INVOCATION) {
          return false;
        }

        // The cast relies on the node-type check just above.
        IXMethodInvocation xMethodInvocation = (IXMethodInvocation) xExpression;
        // Matching is on the simple identifier, so a qualified or aliased name makes no difference
        // here.
        if (!GET_NAME_METHOD.equals(xMethodInvocation.getName().getIdentifier())) {
          return false;
        }

        IXMethodBinding xMethodBinding = xMethodInvocation.resolveMethodBinding();
        if (isNullBinding(xMethodBinding)) {
          return false;
        }

        IXTypeBinding xDeclaringClassTypeBinding = xMethodBinding.getDeclaringClass();
        if (isNullBinding(xDeclaringClassTypeBinding)) {
          return false;
        }

        return IJavaCommonTypeNames.JAVA_LANG_CLASS.equals(xDeclaringClassTypeBinding.getQualifiedName());
      }
      return false;
    }
  }

  /**
   * These are the node kinds the framework passes to NodeChecker.check. The else branch there
   * assumes only these two exist.
   */
  private static final int[] HEAD_NODE_TYPES = new int[] { IXASTNode.INFIX_EXPRESSION, IXASTNode.METHOD_INVOCATION };

  private static final String GET_NAME_METHOD = "getName";

  public CMP(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
    // Each head node gets its own checker instance and a single-error display.
    headNode.setNodeChecker(new NodeChecker());
    headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    // Returns the shared static array, not a copy, so callers must not modify it.
    return HEAD_NODE_TYPES;
  }
}
