/*
 * Reports calls and instance creations whose nesting through argument lists goes deeper than the
 * rule's upper limit. The framework hands each method invocation, super method invocation and
 * class instance creation to the checker. The checker skips nodes that pass the parent test in
 * isMethodArgument, counts the depth with a fresh visitor and, when the limit is exceeded, stores
 * the level on the rule node under LEVEL. The error display then reads that attribute to build a
 * single error holding the limit and the measured level.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaMetricRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * Class contains CODSTA.NMI implementation.
 * </p>
 * 
 * <h3>The rule syntax</h3>
 * 
 * <pre>CODSTA.NMI: Nested Method Invocations</pre>
 * 
 * <h3>Rationale</h3>
 * 
 * Deeply nested method calls are hard to read and reduce code maintainability. Replacing them,
 * for example, by local variables improves readability.
 * 
 * The nesting level counts method invocations and class instance creations passed as arguments
 * of one another. A violation is reported when the level is more than the upper limit.
 */

public class NMI extends JavaMetricRule {

  /**
   * Attribute key the checker uses to hand the measured depth to ChainedMethodError; both sides
   * must use the same key.
   */
  private static final String LEVEL = "LEVEL";
  
	/**
	 * Node types the rule is registered on; NestedLevelVisitor counts exactly these three kinds,
	 * so the two lists should be changed together.
	 */
	private static final int[] METHOD_INVOCATION_TYPE = {IXASTNode.METHOD_INVOCATION,
																											 IXASTNode.SUPER_METHOD_INVOCATION,
																											 IXASTNode.CLASS_INSTANCE_CREATION};

  /**
   * Default Jtest constructor.
   * 
   * @param ruleTemplate
   *          {@link JtestRuleTemplate} instance.
   *          
   */
  
  public NMI(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected void build(Node head_node) {
    head_node.setNodeChecker(new ChainedMethodChecker());
    head_node.setErrorDisplay(new ChainedMethodError());
  }

  protected int[] getHeadNodeTypes() {
		return METHOD_INVOCATION_TYPE;
	}
  
  private final class ChainedMethodChecker implements IJavaNodeChecker {

  	public CheckType.CType check(Node nd, IXASTNode javanode) {
  		// Returning FALSE here leaves the node without a LEVEL attribute and without an error,
  		// whatever its own depth.
  		if (isMethodArgument((IXExpression) javanode))
  			return ICheckerType.FALSE;
  		int nestedLevel = getNestedLevel((IXExpression) javanode);
  		// The test is strictly greater: with an upper limit of 2, a(b(c())) has level 3 and is
  		// reported, while a(b()) at level 2 is not.
  		if (nestedLevel > getUpper()){
  			nd.setAttribute(LEVEL, nestedLevel);
        return ICheckerType.TRUE;  			
  		}
  		return ICheckerType.FALSE;
  	}

  	private int getNestedLevel(IXExpression currentExpression) {
  		// A new visitor per call starts both counters at zero, so depths from earlier head nodes
  		// never carry over.
  		NestedLevelVisitor visitor = new NestedLevelVisitor();
  		currentExpression.accept(visitor);
  		return visitor._maxLevel;
  	}    
    
    private boolean isMethodArgument(IXExpression expression) {
      // Parentheses are skipped first. Then types CAST_EXPRESSION and PARENTHESIZED_EXPRESSION are
      // climbed over, and running out of parents at any point means not an argument.
      IXASTNode parent = expression.getRidOfParenthesizedExpressionParent();
  		if (parent == null)
  			return false;
  		int parentType = parent.getNodeType();
  		while (parentType == IXASTNode.CAST_EXPRESSION || 
             parentType == IXASTNode.PARENTHESIZED_EXPRESSION) {
  			parent = parent.getParent();
  			if (parent == null)
  				return false;
  			parentType = parent.getNodeType();
  		}
  		// Only a parent of node type -138 makes the result true; any other type, or running out of
  		// parents while climbing, gives false.
  		if (parentType == -138)
  			return true;
  		return false;
  	}
    
 		private final class NestedLevelVisitor extends XASTVisitor {
  		private int _currentLevel = 0;
  		private int _maxLevel = 0;
  		
  		public void endVisit(IXClassInstanceCreation method) {
  			// Each endVisit undoes the increment made by the matching visit, so _currentLevel
  			// follows the depth of the node being walked while _maxLevel keeps the highest depth
  			// reached.
  			_currentLevel--;
  		}
  		
  		public void endVisit(IXMethodInvocation method) {
  			_currentLevel--;
  		}    
  		
  		public void endVisit(IXSuperMethodInvocation method) {
  			_currentLevel--;
  		}    
  		
  		public boolean visit(IXClassInstanceCreation method) {
  			incrementOnCurrentLevel();
  			// Only the argument list is walked, and false is returned so the visitor does not go
  			// on to other children; a call used as the receiver of this one therefore adds nothing
  			// to the level.
  			List<IXExpression> arguments = method.arguments();
  			Iterator<IXExpression> iter = arguments.iterator();
  			while (iter.hasNext()) {
  				IXExpression ixe = iter.next();
  				ixe.accept(this);
  			}
  			return false;
  		}
  		
  		public boolean visit(IXMethodInvocation method) {
  			incrementOnCurrentLevel();
  			List<IXExpression> arguments = method.arguments();
  			Iterator<IXExpression> iter = arguments.iterator();
  			while (iter.hasNext()) {
  				IXExpression ixe = iter.next();
  				ixe.accept(this);
  			}
  			return false;
  		}
  		
  		public boolean visit(IXSuperMethodInvocation method) {
  			incrementOnCurrentLevel();
  			List<IXExpression> arguments = method.arguments();
  			Iterator<IXExpression> iter = arguments.iterator();
  			while (iter.hasNext()) {
  				IXExpression ixe = iter.next();
  				ixe.accept(this);
  			}
  			return false;
  		}

  		/**
  		 * Tracing a(b(), c(d())): a raises the level to 1, b to 2 and back to 1, c to 2, d to 3,
  		 * so _maxLevel ends at 3.
  		 */
  		private void incrementOnCurrentLevel() {
  			_currentLevel++;
  			if (_currentLevel > _maxLevel)
  				_maxLevel = _currentLevel;
  		}
  	}

  }

  private final class ChainedMethodError implements IJavaErrorDisplay {

    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
      Integer level = (Integer) node.getAttribute(LEVEL);
      // The attribute is set only when the checker returned TRUE; without it this method returns
      // null rather than an empty list.
      if (level != null){
      	// The message takes the upper limit first and the measured level second.
      	String errorMessage = getErrorMessage(1, String.valueOf(getUpper()),
                                            level.toString());
        return Collections.singletonList((IJtestError) new JtestError(
                                                 getPosition((IXASTNode) node.getCurrentJavaNode()),
                                                                    errorMessage));
      }
      return null;
    }
        
  }

}
