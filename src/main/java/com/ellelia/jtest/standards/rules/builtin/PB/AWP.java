/*
 * Flags constructor parameters that share a name with a field of the same class or enum and are
 * then assigned to by that bare name. The checker collects every field name, then follows each
 * matching constructor parameter through its constructor with an AWPFollower. The follower
 * receives assignments from that walk and records an error for each plain-name assignment to the
 * parameter. It skips assignments inside an if statement or conditional expression whose condition
 * mentions the name. Collected errors are stored on the node under "ERRORS" and the check returns
 * TRUE.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXConditionalExpression;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.utils.StandardsUtil;
import com.ellelia.jtest.standards.utils.follower.AbstractFollowerVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * When an argument is assigned to a member variable of the same type/name,
 * inconsistent results can occur, and also confusion between argument and
 * member variables within the program.  To prevent this, use this. for 
 * assignment of member variables 
 */
public class AWP extends JavaRule {
	
	public AWP(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	protected void build(Node headNode) {
		headNode.setNodeChecker(new AWPChecker());
		headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
	}

	protected int[] getHeadNodeTypes() {
		return new int[] { IXASTNode.TYPE_DECLARATION, IXASTNode.ENUM_DECLARATION };
	}
	
	private final class AWPChecker implements IJavaNodeChecker {

		public CheckType.CType check(Node node, IXASTNode javanode) {
			IXAbstractTypeDeclaration xTypeDecl = (IXAbstractTypeDeclaration)javanode;
			IXFieldDeclaration[] xFieldDecls = xTypeDecl.getFields();
			// Without fields no parameter can clash with one, so the type is skipped before any
			// method is examined.
			if (xFieldDecls.length < 1) {
				return ICheckerType.FALSE;
			}

			IXMethodDeclaration[] xMethodDecls = xTypeDecl.getMethods();
			if (xMethodDecls.length < 1) {
				return ICheckerType.FALSE;
			}

			List<JtestError> errors = new ArrayList<JtestError>();

			// Only names are gathered, not types, so a parameter clashes whenever its name matches
			// any field. Each fragment counts, so "int a, b;" adds both a and b, and the set drops
			// duplicates.
			Set<String> confusingNames = new HashSet<String>();
			for (IXFieldDeclaration xFieldDeclaration : xFieldDecls) {
				List<IXVariableDeclarationFragment> xFragments = xFieldDeclaration.fragments();
				for (IXVariableDeclarationFragment xFragment : xFragments) {
					confusingNames.add( xFragment.getName().getFullyQualifiedName() );
				}
			}

			for (IXMethodDeclaration xMethodDecl : xMethodDecls) {
				// Only constructor parameters are inspected; ordinary methods with clashing
				// parameter names are never reported.
				if (xMethodDecl.isConstructor()) {
					List<IXSingleVariableDeclaration> xParameters = xMethodDecl.parameters();
					for (IXSingleVariableDeclaration xParameter : xParameters) {
						String sParameterName = xParameter.getName().getFullyQualifiedName();
						// This parameter's name is not one of the confusing names
						if (confusingNames.contains(sParameterName) == false) {
							continue;
						}
						// Follow this parameter within the constructor only
						AWPFollower awpFollower = new AWPFollower(sParameterName);
						Map<String,Object> options = new HashMap<String,Object>(1);
						options.put("isParameter", Boolean.TRUE); //$NON-NLS-1$
						options.put("followToOtherMethods", Boolean.FALSE); //$NON-NLS-1$
						// The options mark the start node as a parameter and keep the follow
						// inside this constructor. The follower's errors are read right after, so
						// one follower serves exactly one parameter.
						StandardsUtil.followWithVariable(xParameter, awpFollower, options);
						errors.addAll( awpFollower.getErrors() );
					}
				}
			}

			if (errors.size() > 0) {
				node.setAttribute( "ERRORS", errors ); //$NON-NLS-1$
				return ICheckerType.TRUE;
			}

			return ICheckerType.FALSE;
		}
	}

	private class AWPFollower extends AbstractFollowerVariable {

		private String _sParameterName = null;
		private final List<JtestError> _errors = new ArrayList<JtestError>();

		public AWPFollower(String sParameterName) {
			_sParameterName = sParameterName;
		}

		public void assignment(IXExpression xLeftHandSide, IXExpression xRightHandSide) {
			// Only bare names on the left count, so "this.x = x" is not reported, because its left
			// side is not a simple name.
			if (xLeftHandSide.getNodeType() != IXASTNode.SIMPLE_NAME) {
				return;
			}
			IXSimpleName xSimpleName = (IXSimpleName)xLeftHandSide;
			String sVariableName = xSimpleName.getFullyQualifiedName();
			if (_sParameterName.equals(sVariableName)) {
				// The nearest of these three node kinds decides the case. An assignment directly
				// in the constructor body finds the method declaration and falls to the default
				// branch.
				IXASTNode xEnclosingNode = xSimpleName.getEnclosingNode(new int[] { IXASTNode.CONDITIONAL_EXPRESSION,
						IXASTNode.IF_STATEMENT, IXASTNode.METHOD_DECLARATION });
				// No enclosing node of those kinds is found, so nothing is reported.
				if (xEnclosingNode == null) {
					return;
				}
				switch (xEnclosingNode.getNodeType()) {
				case IXASTNode.CONDITIONAL_EXPRESSION:
					// For "x = (x == null) ? d : x", the condition holds the variable x, so
					// findName returns true and no error is added. For "x = flag ? a : b", the
					// condition lacks x, so the assignment is reported.
					if (findName(sVariableName, ((IXConditionalExpression)xEnclosingNode).getExpression()) == false) {
						_errors.add(new JtestError(AWP.this.getPosition(xSimpleName), AWP.this.getErrorMessage(1, "this." + sVariableName))); //$NON-NLS-1$
					}
					break;
				case IXASTNode.IF_STATEMENT:
					if (findName(sVariableName, ((IXIfStatement)xEnclosingNode).getExpression()) == false) {
						_errors.add(new JtestError(AWP.this.getPosition(xSimpleName), AWP.this.getErrorMessage(1, "this." + sVariableName))); //$NON-NLS-1$
					}
					break;
				default:
					// A plain assignment such as "x = 5;" in the constructor body is always
					// reported, with "this.x" placed in the message.
					_errors.add(new JtestError(AWP.this.getPosition(xSimpleName), AWP.this.getErrorMessage(1, "this." + sVariableName))); //$NON-NLS-1$
					break;
				}

			}
		}

		@SuppressWarnings("unchecked")
		private boolean findName(String sVariableName, IXExpression xEnclosingExpression) {
			// Every simple name in the condition is scanned, but only names the parser marks as
			// variables match. A method or type named x does not count.
			List<IXSimpleName> xSimpleNames = xEnclosingExpression.findNodes(new int[] { IXASTNode.SIMPLE_NAME });
			for (IXSimpleName xSimpleName : xSimpleNames) {
				if (xSimpleName.isVariable() && xSimpleName.getFullyQualifiedName().equals(sVariableName)) {
					return true;
				}
			}
			return false;
		}

		public List<JtestError> getErrors() {
			return _errors;
		}
	}
}
