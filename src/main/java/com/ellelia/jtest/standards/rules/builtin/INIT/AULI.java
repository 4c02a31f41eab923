/*
 * Reports if statements that LazyInitUtil identifies as incorrect lazy initialization of a
 * variable, with the error placed at the operator it returns. The report is dropped when the else
 * branch assigns that same variable a value that does not evaluate to a NullObject. The checker
 * stores the finished error on the node under "ERROR", and LazyInitError reads it back from there,
 * so the display depends on the checker having run first for that node.
 */
package com.ellelia.jtest.standards.rules.builtin.INIT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXElseStatement;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXOperator;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.parser.api.utils.NullObject;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.LazyInitUtil;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.List;

public class AULI extends JavaRule {
	
	
	private final class LazyInitChecker implements IJavaNodeChecker {
		public LazyInitChecker(){}

		public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javanode) {
			IXIfStatement ifStmt = (IXIfStatement) javanode;		
			// Element 0 holds the variable's binding and element 1 the operator used for the error
			// position; null means the if is not an incorrect lazy initialization.
			Object[] lazyInitArray = LazyInitUtil.getIncorrectLazyInitializedVariable(ifStmt);
			if (lazyInitArray == null) {
				return ICheckerType.FALSE;
			} 
			IXBinding bind = (IXBinding) lazyInitArray[0];
			if (isNullBinding(bind)) {
				return ICheckerType.FALSE;
			}
			
			IXElseStatement elseStmt = ifStmt.getOptionalElseStatement();
			if (elseStmt != null) {
				// Every assignment anywhere inside the else branch is checked, including ones
				// nested in inner blocks.
				List<IXAssignment> assigns = elseStmt.findNodes(new int[]{IXASTNode.ASSIGNMENT});	//ASSIGNMENT
				for (IXAssignment assign : assigns) {
					Object[] assignInfo = RulesUtil.getAssignment(assign);
					if (assignInfo == null) { continue; }
					IXBinding vbind = (IXBinding) assignInfo[0];
					if (!isNullBinding(vbind) && vbind.equals(bind)) {
						IXExpression expr = (IXExpression) assignInfo[1];
						Object value = null;
						try {
							value = ExprEvaluateUtil.evaluateComplex(expr);
						}
						catch(Exception ex) {}
						// value stays null when evaluation throws, and null is not a NullObject,
						// so a failed evaluation also drops the report; it stands only when every
						// matching assignment evaluates to a NullObject or there is none.
						if (!(value instanceof NullObject)) {
							return ICheckerType.FALSE;
						}
					}
				}
			}
			IXOperator oper = (IXOperator) lazyInitArray[1];
			JtestError err = new JtestError(getPosition(oper), getErrorMessage(1, bind.getName()));
			node.setAttribute("ERROR", err);
			return ICheckerType.TRUE;
		}
		
	}
	
	public AULI(final JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}
	
	@Override
	protected void build(final Node<IXASTNode, IXCompilationUnit> head_node) {
		head_node.setNodeChecker(new LazyInitChecker());
		head_node.setErrorDisplay(new LazyInitError());
	}
	
	@Override
	protected int[] getHeadNodeTypes() {
		return new int[]{IXASTNode.IF_STATEMENT};		// IF_STATEMENT
	}
	
	
	private static final class LazyInitError implements IJavaErrorDisplay {
		public LazyInitError(){}

		public List<IJtestError> getErrors(final List<IXASTNode> nodes, final Node<IXASTNode, IXCompilationUnit> node) {
			// Returns the error the checker stored for this node; the nodes list is not used.
			JtestError err = (JtestError) node.getAttribute("ERROR");
			return toJtestErrorArray(err);
		}
	}	

}
