/*
 * Reports utility classes whose names break the configured name pattern, or, when negation is on,
 * names that fit it. build reads three store values into fields shared by the checker and the
 * error display, so it must run before any check. The checker passes over virtual nodes,
 * non-utility classes and descendants of Struts actions, then tests the class name. For a reported
 * class, UtilityClassError builds one error at the type name, choosing the message by the negate
 * setting.
 */
package com.ellelia.jtest.standards.rules.builtin.NAMING;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.GLOBAL.AbstractUtilityClassRule;
import com.ellelia.jtest.standards.rules.builtin.STRUTS.StrutsUtil;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Names of utility classes must match the configured pattern, by default
 * ending in "Util", "Utility" or "Utilities".
 *
 */
public class UTIL extends AbstractUtilityClassRule
{


	private final class UtilityClassChecker implements IJavaNodeChecker
	{

		public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javanode) throws Exception {
			if(javanode.isVirtualNode()){
				return ICheckerType.FALSE; // virtual nodes are skipped
			}
			// A pattern that is empty after trimming turns the rule off instead of reporting every
			// class.
			String nameReg = _nameRegObject.trim();
			
			if(nameReg.length() == 0 ){
				return ICheckerType.FALSE;//if store value is not initialized, do not report
			}
			
			// The cast depends on getHeadNodeTypes limiting head nodes to TYPE_DECLARATION.
			IXTypeDeclaration typeDeclaration = (IXTypeDeclaration) javanode;
			// isUtilityClass comes from AbstractUtilityClassRule; only classes it accepts are
			// tested.
			if(!isUtilityClass(typeDeclaration)||StrutsUtil.isDescendantAction(typeDeclaration))
				return ICheckerType.FALSE;
			//only check utility class
			String className = typeDeclaration.getName().getIdentifier();
			// With negation off, a true result from isValidRegExp clears the class; with negation
			// on, a false result does. Any other outcome reaches TRUE below.
			if(!_negateObject){
				if(isValidRegExp(nameReg, className, _ignoreCaseObject)){
					return ICheckerType.FALSE;
				}
			}else{
				if(!isValidRegExp(nameReg, className, _ignoreCaseObject)){
					return ICheckerType.FALSE;
				}
			}
			return ICheckerType.TRUE;
		}
	}
	// type declaration nodes
	private static final int[] TYPE_DECLS = { IXASTNode.TYPE_DECLARATION };
	
	private static final String NEGATE = "NEGATE";
	private static final String IGNORE_CASE = "IGNORE_CASE";
	private static final String NAME_REG = "NAME_REG";
	
	/**
	 * Each alternative is anchored to the end of the name with $.
	 */
	private static final String DEFAULT_NAME_REG = "(Util$)|(Utility$)|(Utilities$)";
	private static final boolean DEFAULT_NEGATE = false;
	private static final boolean DEFAULT_IGNORE_CASE = false;
	
	/**
	 * These defaults hold only until build replaces them with store values.
	 */
	private String _nameRegObject = DEFAULT_NAME_REG;
	private boolean _negateObject = DEFAULT_NEGATE;
	private boolean _ignoreCaseObject = DEFAULT_IGNORE_CASE;

	public UTIL(final JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return TYPE_DECLS;
	}

	@SuppressWarnings("boxing")
	@Override
	protected void build(final Node<IXASTNode, IXCompilationUnit> head_node) {
		head_node.setNodeChecker(new UtilityClassChecker());
		head_node.setErrorDisplay(new UtilityClassError());
		// The checker and UtilityClassError read these three fields, so the values set here decide
		// both the test and the message.
		_negateObject = getBooleanStoreValue(NEGATE);
		_ignoreCaseObject = getBooleanStoreValue(IGNORE_CASE);
		_nameRegObject = getStringStoreValue(NAME_REG);
	}

	
	/**
	 * Ignores the javanodes list and reports only the node's current type declaration. Message 1
	 * is used in normal mode and message 2 in negated mode, each given the class name and the
	 * pattern.
	 */
	private final class UtilityClassError implements IJavaErrorDisplay{
		public List<IJtestError> getErrors(final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node) throws Exception {
			IXTypeDeclaration typeDeclaration = (IXTypeDeclaration) node.getCurrentJavaNode();
			String errorMessage ;
			if(!_negateObject){
			errorMessage = getErrorMessage(1, typeDeclaration.getName().getIdentifier(), _nameRegObject);}
			else{
			errorMessage = getErrorMessage(2, typeDeclaration.getName().getIdentifier(), _nameRegObject);
			}
			// Capacity 1 because exactly one error is produced per reported class.
			List<IJtestError> errors = new ArrayList<IJtestError>(1);
			errors.add(new JtestError(getPosition(typeDeclaration.getName()), errorMessage));
			return errors;
		}
		
	}

}
