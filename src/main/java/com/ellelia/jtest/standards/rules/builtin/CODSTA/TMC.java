/*
 * Flags method-call chains that are longer than the rule's upper metric bound. build gives each
 * head node, which is a method call, super call or object creation, a ChainedMethodChecker and a
 * ChainedMethodError. The checker skips expressions that sit inside another chain and counts the
 * depth of the rest recursively. When the depth exceeds getUpper(), it stores that depth under the
 * LEVEL attribute. The error display reports only nodes that carry that attribute, quoting both
 * the limit and the measured depth.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.standards.api.rules.IRuleParameters;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaMetricParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.Collections;
import java.util.List;

/**
 * Maximum number of allowable method invocations in a chained method.
 */
public class TMC extends JavaMetricParameterizedRule {
  private final class ChainedMethodError implements IJavaErrorDisplay {
    /**
     * Returns null when the checker recorded no LEVEL for this node, so nodes under the limit
     * yield no error.
     */
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode,IXCompilationUnit> node) {
      Integer iLevel = (Integer) node.getAttribute(LEVEL);
      if (iLevel != null) {
        // Message index 1 is filled with the allowed maximum and the measured depth, both
        // converted to strings.
        final String errorMessage = TMC.this.getErrorMessage(1, String.valueOf(TMC.this.getUpper()), iLevel.toString());
        return Collections.singletonList(new JtestError(getPosition( node.getCurrentJavaNode() ), errorMessage));
      }
      return null;
    }
  }
  
  private final class ChainedMethodChecker implements IJavaNodeChecker {
    
    /**
     * Depth is measured only for expressions that are not nested in another chain, so the
     * enclosing expression is the one judged.
     */
    public CheckType.CType check( Node node, IXASTNode javanode ) {

      // we have to check if current node is not child of other chain  
      if (isChildOfTheChain((IXExpression)javanode)) {
        return ICheckerType.FALSE;
      }
      
      // For x.a().b().c(), the receiver x returns -1, so a() is 0, b() is 1 and c() is 2.
      final int chainedLevel = getChainedLevel((IXExpression)javanode);
      final int numberOfAllowedMethodsInChain = getUpper();
      // The comparison is strict, so a chain exactly at the limit passes.
      if (chainedLevel > numberOfAllowedMethodsInChain) {
        if (isOnIgnoreList((IXExpression) javanode)) return ICheckerType.FALSE;
        // Stored so ChainedMethodError can show the measured depth rather than recomputing it.
        node.setAttribute(LEVEL, chainedLevel);
        return ICheckerType.TRUE;
      }
      else {
        return ICheckerType.FALSE;
      }
    }

    /**
     * Unqualified calls and super calls end the count at 0, casts add nothing, and any other
     * receiver returns -1. As a result, a chain rooted at a variable counts one fewer than its
     * number of calls.
     */
    private int getChainedLevel(final IXExpression currentExpressionParam) {
      IXExpression currentExpression = currentExpressionParam.getRidOfParenthesizedExpression();
      
      final int iNodeType = currentExpression.getNodeType();
      if (iNodeType == IXASTNode.METHOD_INVOCATION) { // method invocation
        final IXMethodInvocation methodInvocation = (IXMethodInvocation) currentExpression;
        if (methodInvocation.getExpression() == null) return 0;
        
        // Each qualified call adds one to the depth of its receiver.
        return getChainedLevel(methodInvocation.getExpression()) + 1;
      }
      else if (iNodeType == IXASTNode.SUPER_METHOD_INVOCATION) {
        return 0; // deep of chain ends on simpleName   
      }
      else if (iNodeType == IXASTNode.CLASS_INSTANCE_CREATION) { // class instance creation
        final IXClassInstanceCreation instanceCreation = (IXClassInstanceCreation) currentExpression;
        if (instanceCreation.getExpression() == null) return 0;

        // A qualified creation such as outer.new Inner() counts as a link, just like a qualified
        // call.
        return getChainedLevel(instanceCreation.getExpression()) + 1;
      }
      else if (iNodeType == IXASTNode.CAST_EXPRESSION) { // cast expression
        IXCastExpression castExpression = (IXCastExpression) currentExpression;
        // Casts are transparent, so ((T) x.a()).b() scores the same as x.a().b().
        return getChainedLevel(castExpression.getExpression());
      }
      else {
        // The -1 cancels the +1 added by the call above, so a plain receiver such as a field or
        // variable contributes nothing.
        return -1; // unsupported expression
      }
    }

    /**
     * Climbs past enclosing casts and parentheses and reports membership only when the first other
     * ancestor has node type -122.
     */
    private boolean isChildOfTheChain(IXExpression expression) {
      IXASTNode parent = expression.getRidOfParenthesizedExpressionParent();
      // Reaching the top of the tree means the expression belongs to no chain.
      if(parent == null) return false;
      int parentType = parent.getNodeType();
      // skip enclosing cast and parenthesized expressions
      while (parentType == IXASTNode.CAST_EXPRESSION
          || parentType == IXASTNode.PARENTHESIZED_EXPRESSION ) {
        parent = parent.getParent();
        if(parent == null) return false;
        parentType = parent.getNodeType();
      }
      if (parentType == -122) { return true; }
      return false;
    }

    private boolean isOnIgnoreList(final IXExpression currentExpressionParam) {
      IXExpression currentExpression = currentExpressionParam.getRidOfParenthesizedExpression();
      // An expression that unwraps to null is treated as ignored, so it never raises a violation.
      if(currentExpression == null) return true;
      // Non-invocation heads such as object creations are never on the ignore list.
      if (currentExpression.getNodeType() != IXASTNode.METHOD_INVOCATION) return false;
      //Implement check if method on ignore list
      throw new UnsupportedOperationException("Method NYI");
    }
    
  }
  
  // method invocation, simple name, class instance creation
  private static final int[] HEAD_NODES = {IXASTNode.METHOD_INVOCATION, IXASTNode.SUPER_METHOD_INVOCATION, IXASTNode.CLASS_INSTANCE_CREATION};
  /**
   * Attribute key shared by the checker, which writes it, and the error display, which reads it.
   */
  private static final String LEVEL = "LEVEL";

  public TMC( JtestRuleTemplate ruleTemplate ) {
    super( ruleTemplate );
  }

  /**
   * Adds no parameters; the limit comes from getUpper() of the base metric rule.
   */
  public void createJtestMetricRuleAdditiveParameters( IRuleParameters ruleParameters ) {
  }
  
  /**
   * The checker decides and records the depth, and the display turns that record into the error.
   */
  protected void build(final Node headNode) {
    headNode.setNodeChecker(new ChainedMethodChecker());
    headNode.setErrorDisplay(new ChainedMethodError());
  }

  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }
}
