package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssertStatement;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

/**
 * <p>Rule implementation class.</p>
 */
public final class ASSERT extends AbstractParameterizedRule {
  /**
   * Constructor.
   * 
   * @param template
   */
	public ASSERT(JtestRuleTemplate template) {
		super(template);
	}
	
	protected void build(Node headNode) {
		// Assert Statement
		headNode.setNodeChecker(new AssertChecker());

		// Set a single error display	
		headNode.setErrorDisplay( new DefaultJavaSingleErrorDisplay() );
	  
		// The option is read only when the rule is built; before that the flag keeps its default
		// of false, so every assert is reported.
		_bCheckPublicMethodOnly = getBooleanStoreValue( PUBLIC_METHOD_ONLY );
	}


	protected int[] getHeadNodeTypes() {
		return _HEAD_NODES;
	}

	/**
	 * Check the method that contains the assert statement.
	 * It will only check the method specified by the rule attribute.
	 * 
	 * @param method A given method.
	 * @return true if the method should be checked.
	 */
	protected boolean isValidMethod(IXMethodDeclaration method) {
		// With the option off, this returns true even for a null method, so asserts outside any
		// method are reported too.
		if ( !_bCheckPublicMethodOnly ) {
			// Check all methods regardless of method visibilityType.
			return true;
		}
		
		// Only reached with the option on; an assert with no enclosing method is then not
		// reported.
		if (method == null) {
			// If assertion is outside of a method body, needn't check.
			return false;
		}
		
		// Check methods with modifier 'public' only.
		return XModifierUtil.isPublic(method.getModifiers());
	}

	/**
	 * Code-specific node checker.
	 */
	private final class AssertChecker implements IJavaNodeChecker {

		public CheckType.CType check(Node node, IXASTNode javaNode) {
			IXAssertStatement xas = (IXAssertStatement) javaNode;
			// May be null when the assert is not inside a method; isValidMethod handles that case.
			IXMethodDeclaration declaringMethod = xas.getEnclosingMethod();
			if ( !isValidMethod(declaringMethod) ){
			  return ICheckerType.FALSE;
			}
			
			// Every assert that passes the method filter is reported, with no further condition.
			JtestError error = new JtestError(getPosition(xas), getErrorMessage(1));
			node.setAttribute("ERROR", error);
			return ICheckerType.TRUE;
		}
	}
	
	/** Documented node types. */
	private static final int[] _HEAD_NODES = { IXASTNode.ASSERT_STATEMENT };
	
	/** Only check for public methods */
	public static final String PUBLIC_METHOD_ONLY = "PUBLIC_METHOD_ONLY";
	
	/** Only check for public methods. Default is false. */
	private boolean _bCheckPublicMethodOnly = false;

}
