/*
 * Flags a class that is shaped like a singleton but whose name does not match the configured
 * regular expression. The rule asks only for type declarations as head nodes. build attaches the
 * TypeError display and reads the REGULAR_EXPRESSION setting into a field, which getErrors later
 * uses both for matching and in the message text. A type counts as a singleton when SingletonUtil
 * reports that it has only private constructors and a static getInstance method whose returned
 * variable has a non-null binding.
 */
package com.ellelia.jtest.standards.rules.builtin.NAMING;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.SingletonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SINGLETON extends AbstractParameterizedRule {

	public SINGLETON(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	//only this node will be called for checking (type declaration).
	private static final int[] HEAD_TYPE = new int[]{IXASTNode.TYPE_DECLARATION};
	public static final String DEFAULT_REG_EXP = "^.+Singleton$";
	
	/**
	 * Set only in build, so the expression is still null until build has run; getErrors and
	 * isMatchNamingConvention both depend on that order.
	 */
	private String _sRegularExpressionObject = null;

	protected void build(Node head_node) {
		
		//visual error
		head_node.setErrorDisplay(new TypeError());

		_sRegularExpressionObject = getStringStoreValue("REGULAR_EXPRESSION");
	}
	
	protected int[] getHeadNodeTypes() {
		return HEAD_TYPE;
	}	
	
	private final class TypeError implements IJavaErrorDisplay {

		public List<IJtestError> getErrors(List<IXASTNode> javanodes,
				Node<IXASTNode, IXCompilationUnit> node) throws Exception {
			
			//skip empty (virtual) type nodes the parser may add for broken source code
			IXTypeDeclaration tdecl = (IXTypeDeclaration)node.getCurrentJavaNode();
			if (tdecl.isVirtualNode())
				return Collections.emptyList();

			// check the naming convention of class name
			boolean match_naming = isMatchNamingConvention(tdecl);

			// step 1. check if there is only private constructors
			boolean only_have_constructor = SingletonUtil.isOnlyPrivateConstructor(tdecl);

			// step 2. if there is a getInstance() static method
			// if getInstance() method is existed, retrieve the returned member variable type
			Object[] getInstanceMethodInfo = SingletonUtil.getStaticGetInstanceMethodRetval(tdecl);
			// The first element of the returned array is taken as the binding of the variable that
			// getInstance returns. A null array or a null binding both leave has_getinstance
			// false, and then no error can be raised.
			boolean has_getinstance = false;
			if (getInstanceMethodInfo != null) {
				IXVariableBinding vbind = (IXVariableBinding) getInstanceMethodInfo[0];
				has_getinstance = !isNullBinding(vbind);
			}

			IXSimpleName sn = tdecl.getName();
			List<JtestError> errors = new ArrayList<JtestError>();
			// All three conditions must hold. For example, with the pattern ^.+Singleton$, a class
			// Config that has only a private constructor and a qualifying static getInstance is
			// reported at its name. ConfigSingleton is not reported, and neither is a Config that
			// has a public constructor.
			if (only_have_constructor && has_getinstance && (!match_naming)) 
			{
				JtestError err = new JtestError( sn.getStartLine(),
				                                 sn.getStartColumn(),
				                                 sn.getEndLine(),
				                                 sn.getEndColumn(),
				                                 getErrorMessage(1, sn.getIdentifier(),_sRegularExpressionObject));
				err.addExtraMarkerAttribute("QUICKFIX_NUM", "1");
				errors.add(err);		
			} 
			return toJtestErrorArray(errors);
		}
		
		//check naming convention
		private boolean isMatchNamingConvention(IXTypeDeclaration tdecl) {
			String name = tdecl.getName().getIdentifier();
			// The third argument is true here; THAC fills the same argument from its IGNORE_CASE
			// setting.
			return isValidRegExp(_sRegularExpressionObject,name,true);
		}
	}
}
