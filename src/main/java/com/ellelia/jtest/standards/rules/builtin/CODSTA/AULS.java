/*
 * Reports every labeled statement as a violation. The rule declares LABELED_STATEMENT as its only
 * head node type, and build gives that head node a checker plus a single-error display. The
 * checker stores a JtestError under the node's ERROR attribute and answers TRUE when a real
 * statement carries a label.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXLabeledStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

/**
 * <p>Rule implementation class.</p>
 *
 */
public class AULS extends JavaRule {
	
	public AULS(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	protected int[] getHeadNodeTypes() {
		return NODE_TYPES;
	}

	protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
		
		// Report every labeled statement.
		headNode.setNodeChecker(new NodeChecker() );
		
		headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
	}
	
	private class NodeChecker implements IJavaNodeChecker {
		public CheckType.CType check( Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode ) {
			// Nodes flagged as virtual are never reported, and this test runs before the cast to
			// IXLabeledStatement.
			if (javaNode.isVirtualNode())
				return ICheckerType.FALSE;
			
			IXLabeledStatement labeledStatement = (IXLabeledStatement)javaNode;
			IXSimpleName label = labeledStatement.getLabel();
			// A statement with no label node yields FALSE and no error.
			if (label != null) {
				// The error is positioned on the whole labeled statement, not just the label, and
				// the label node itself is passed as message argument 1.
				node.setAttribute("ERROR", new JtestError(getPosition(labeledStatement), getErrorMessage(1, label) ));
				return ICheckerType.TRUE;
			}
				
			return ICheckerType.FALSE;
		}
	}
	
	private static final int[] NODE_TYPES = { IXASTNode.LABELED_STATEMENT };
}
