/*
 * Reports class instance creations that repeat the type arguments of the variable they initialize
 * or are assigned to, where the diamond form could be used. The checker runs once per local
 * variable declaration statement and returns early when the Java 7 compatibility check fails.
 * Otherwise it builds one DiamondFollowerVariable from the declared parameterized type and follows
 * every fragment with it. Both follower callbacks pass the right-hand expression to check, and the
 * collected errors are stored under ERRORS for DefaultJavaErrorDisplay.
 */
package com.ellelia.jtest.standards.rules.builtin.INIT;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXParameterizedType;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationStatement;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.exceptions.NotExistNodeException;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.CompatibilityChecker;
import com.ellelia.jtest.standards.utils.StandardsUtil;
import com.ellelia.jtest.standards.utils.follower.AbstractFollowerVariable;

import java.util.ArrayList;
import java.util.List;

/**
 * Use empty angle brackets "<>" when assigning an instance of a class to a variable if such arguments can be inferred.
 */
public class DIA extends JavaRule implements IJtestLogger {

	/**
	 * Use empty angle brackets "<>" when assigning an instance of a class to a variable if such arguments can be inferred.
	 * 
	 * @param ruleTemplate
	 */
	public DIA(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	/* (non-Javadoc)
	 * @see com.ellelia.jtest.standards.rules.framework.java.JavaRule#build(com.ellelia.jtest.standards.rules.framework.java.Node)
	 */
	protected void build(Node headNode) {
		headNode.setNodeChecker(new DIAChecker());
		headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
	}

	/* (non-Javadoc)
	 * @see com.ellelia.jtest.standards.rules.framework.java.JavaRule#getHeadNodeTypes()
	 */
	protected int[] getHeadNodeTypes() {
		return new int[] {IXASTNode.VARIABLE_DECLARATION_STATEMENT};
	}

	private final class DIAChecker implements IJavaNodeChecker, IJtestLogger {
	    
		/* (non-Javadoc)
		 * @see com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker#check(com.ellelia.jtest.standards.rules.framework.java.Node, com.ellelia.jtest.parser.api.IXASTNode)
		 */
		public CheckType.CType check(Node root, IXASTNode javanode) {
			IXVariableDeclarationStatement xVariableDeclaration = ((IXVariableDeclarationStatement)javanode);
			
			// When compatibility is not confirmed, TRUE is returned at once, with no ERRORS
			// attribute set and no follower built.
			if (!CompatibilityChecker.isJava7Compatible(root, javanode, "INIT.DIA")) {
				return ICheckerType.TRUE;
			}
			
			List<JtestError> errors = new ArrayList<JtestError>();
			
			// Follow using DiamondFollowerVariable
			try {
				// One follower serves all fragments, so in List<String> a = new
				// ArrayList<String>(), b = new ArrayList<String>(); both creations end up in its
				// error list.
				DiamondFollowerVariable diamondFollower = new DiamondFollowerVariable(xVariableDeclaration);
				List<IXVariableDeclarationFragment> xFragments = xVariableDeclaration.fragments();
				for (IXVariableDeclarationFragment xFragment : xFragments) {
					StandardsUtil.followWithVariable(xFragment, diamondFollower);
				}
				errors.addAll(diamondFollower.getErrors());
			} catch (NotExistNodeException e) {
			    // The follower constructor throws this when the declared type is absent or not
			    // parameterized, e.g. String s = "x"; such statements produce no error.
			    info("Declaration statement does not have a parameterized type");
			    return ICheckerType.FALSE;
			}
			
			if (!errors.isEmpty()) {
				root.setAttribute("ERRORS", errors);
				return ICheckerType.TRUE;
				
			} else {
				return ICheckerType.FALSE;
			}
		}
	}
	
	/**
	 * Holds the declaration's type-argument text, captured once at construction with spaces
	 * removed, and the errors found across all followed expressions.
	 */
	private class DiamondFollowerVariable extends AbstractFollowerVariable {
		private IXVariableDeclarationStatement _xVariabledecDeclaration = null;
		private IXParameterizedType _xDeclarationType = null;
		private String _sDeclarationType = "";
		private final List<JtestError> _errors = new ArrayList<JtestError>();
		
		DiamondFollowerVariable(IXVariableDeclarationStatement xVariabledecDeclaration) throws NotExistNodeException {
			_xVariabledecDeclaration = xVariabledecDeclaration;
			
		    IXType xDeclarationType = _xVariabledecDeclaration.getType();
		    // Only a parameterized declared type has an angle-bracket block to compare against, so
		    // anything else aborts the follow.
		    if (xDeclarationType == null || !xDeclarationType.isParameterizedType()) throw new NotExistNodeException("This declaration statement has not parameterized type");
		    
		    _xDeclarationType = (IXParameterizedType)xDeclarationType;
			// Spaces are stripped on both sides of the comparison, so Map<String, Integer> and
			// Map<String,Integer> compare equal in check.
			_sDeclarationType = _xDeclarationType.getAngleBracketBlock().getNodeContent().replace(" ", "");
		}

		/**
		 * Both callbacks reduce to check on the value expression; the left-hand side and the
		 * qualified init type name are not used.
		 */
		public void assignment(IXExpression xLeftHandSide, IXExpression xRightHandSide) {
			check(xRightHandSide);
		}

		public void initializedExpression(String sQualifiedNameInitType, IXExpression xInitializer) {
			check(xInitializer);
		}
		
		List<JtestError> getErrors() {
			return _errors;
		}
		
		/**
		 * Only a non-anonymous creation with a parameterized type is compared, and only its
		 * angle-bracket text, not its type name. So List<String> x = new ArrayList<String>() is
		 * flagged because both blocks hold String, while new ArrayList<Object>() is not.
		 */
		private void check(IXExpression xExpression) {
			if (xExpression instanceof IXClassInstanceCreation) {
				IXClassInstanceCreation xClassInstanceCreation = (IXClassInstanceCreation)xExpression;
				
				// Anonymous classes are skipped.
				if (xClassInstanceCreation.getAnonymousClassDeclaration() != null) return;
				
				IXType xInstanceType = xClassInstanceCreation.getType();
				
				if (xInstanceType instanceof IXParameterizedType) {
					String sInstanceType = ((IXParameterizedType)xInstanceType).getAngleBracketBlock().getNodeContent();

					if (_sDeclarationType.equals(sInstanceType.replace(" ", ""))) {
						_errors.add(new JtestError(DIA.this.getPosition(xExpression), getMessage(xClassInstanceCreation)));					
					}
				}
			}
		}
		
		private String getMessage(IXClassInstanceCreation xClassInstanceCreation) {
			String sNow = xClassInstanceCreation.getNodeContent();
			// The pattern runs from the first '<' to the last '>' before the first '(', plus
			// anything up to that '('. The lookahead keeps the parenthesis and arguments, so new
			// HashMap<String, List<Integer>>(16) becomes new HashMap<>(16).
			String sProposal = sNow.replaceFirst("<[^(]*>[^(]*(?=\\()", "<>");
			// Message slot 1 receives both the creation as written and the suggested diamond form.
			return DIA.this.getErrorMessage(1, sNow, sProposal);
		}
	}	
}
