/*
 * Checks type declarations against a singleton pattern: only private constructors, plus a static
 * getInstance-style method found through SingletonUtil. A type that already has both is reported
 * only when synchronization checking is on and that method is not synchronized. Any other type is
 * reported only if its name matches the configured regular expression, with one error for each
 * missing part. build must run before any check, since it loads the two settings that TypeError
 * reads.
 */
package com.ellelia.jtest.standards.rules.builtin.OOP;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.SingletonUtil;

import java.util.ArrayList;
import java.util.List;

public class SNGL extends AbstractParameterizedRule {

	private final class TypeError implements IJavaErrorDisplay {

		public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node)
			throws Exception {

			IXTypeDeclaration tdecl = (IXTypeDeclaration)node.getCurrentJavaNode();
			boolean match_naming = isMatchNamingConvention(tdecl);
			boolean only_have_constructor = SingletonUtil.isOnlyPrivateConstructor(tdecl);
			// Element 0 is taken as a variable binding and element 1 as the method declaration; a
			// null array leaves has_getinstance false and mdecl null.
			Object[] getInstanceMethodInfo = SingletonUtil.getStaticGetInstanceMethodRetval(tdecl);
			boolean has_getinstance = false;
			boolean is_synchronized = false;
			IXMethodDeclaration mdecl = null;
			if(getInstanceMethodInfo != null){
				IXVariableBinding vbind = (IXVariableBinding)getInstanceMethodInfo[0];
				has_getinstance = !isNullBinding(vbind);
				mdecl = (IXMethodDeclaration)getInstanceMethodInfo[1];
				is_synchronized = isSynchronized(mdecl);
			} 
			IXSimpleName sn = tdecl.getName();
			List<JtestError> errors = new ArrayList<JtestError>();
			// mdecl is dereferenced only inside this branch, where has_getinstance being true
			// means the array was non-null and mdecl was assigned from it.
			if(only_have_constructor && has_getinstance){
				if(_bCheckSynchronizedObj && !is_synchronized){
					IXSimpleName name = mdecl.getName();
					JtestError err = new JtestError(getPosition( name),
																getErrorMessage(3, sn.getIdentifier(),
																								name.getIdentifier()));
					err.addExtraMarkerAttribute("QUICKFIX_NUM", "1");
					errors.add(err);
				}
			} else if(match_naming){
				if(!only_have_constructor){
					errors.add(new JtestError(sn.getStartLine(), sn.getStartColumn(), 
                                     sn.getEndLine(), sn.getEndColumn(), 
                                     getErrorMessage(1, sn.getIdentifier())));	
				}				
				if(!has_getinstance){
					errors.add(new JtestError(sn.getStartLine(), sn.getStartColumn(), 
                                     sn.getEndLine(), sn.getEndColumn(), 
                                     getErrorMessage(2, sn.getIdentifier())));	
				}
			}
			return toJtestErrorArray(errors);
		}

		private boolean isMatchNamingConvention(IXTypeDeclaration tdecl) {
			String name = tdecl.getName().getIdentifier();
			return isValidRegExp(_sRegularExpression, name, true);
		}

		/**
		 * Returns true for a synchronized modifier, or for a body holding exactly one statement
		 * that is a synchronized block. A body of an if statement followed by a synchronized block
		 * has two statements and yields false, as does a method with no body.
		 */
		private boolean isSynchronized(IXMethodDeclaration mdecl) {
			if(XModifierUtil.isSynchronized(mdecl.getModifiers())){
				return true;
			}
			//will check for synchronized(..){...}
			IXBlock body = mdecl.getBody();
			if(body != null){
				List<IXStatement> stmts = body.statements();
				if(stmts.size() != 1){
					return false;
				}
				IXStatement stmt = stmts.get(0);
				if(stmt.getNodeType() == IXASTNode.SYNCHRONIZED_STATEMENT){
					return true;
				}
			}
			return false;
		}

	}

	public SNGL(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	protected void build(Node head_node) {
		head_node.setErrorDisplay(new TypeError());
		_bCheckSynchronizedObj = getBooleanStoreValue(CHECK_SYNCHRONIZED);
		_sRegularExpression =  getStringStoreValue("REGULAR_EXPRESSION");
	}

	protected int[] getHeadNodeTypes() {
		return HEAD_TYPE;
	}

	// *** Private Data Members ***
	private static final int[] HEAD_TYPE = {IXASTNode.TYPE_DECLARATION};
	/**
	 * Configured pattern, set in build from the REGULAR_EXPRESSION store value and matched against
	 * the type's simple name.
	 */
	private String _sRegularExpression = null;
	

	//
	// Parameters
	//
	public static final String CHECK_SYNCHRONIZED = "CHECK_SYNCHRONIZED";
	public static final boolean CHECK_SYNCHRONIZED_DEFAULT = true;
	/**
	 * Matches identifiers ending in Singleton with at least one character before it, such as
	 * ConfigSingleton, but not Singleton alone.
	 */
	public static final String DEFAULT_REG_EXP = "^.+Singleton$";
	private boolean _bCheckSynchronizedObj = false;

}
