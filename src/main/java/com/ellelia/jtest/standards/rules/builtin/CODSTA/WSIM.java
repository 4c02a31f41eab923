package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * Find non static methods that write to static variables.
 */
public final class WSIM extends AbstractParameterizedRule {

	//~ Methods ..............................................................................................

	/** {@inheritDoc} */
	@Override
	protected void build(Node head_node) {
		head_node.setNodeChecker(new StaticChecker());
		head_node.setErrorDisplay(new StaticError());
		// Zero (SAME_CLASS_INDEX) limits the check to writes inside the declaring class. Any other
		// value skips that test.
		_checkIndex = getIntStoreValue(WHAT_TO_CHECK);
	}

	/** {@inheritDoc} */
	@Override
	protected int[] getHeadNodeTypes() {
		return SIMP_NAMES;
	}

	//~ Inner Classes ........................................................................................

	/**
	 * Check for non static methods that write to static variables.
	 */
	private final class StaticChecker implements IJavaNodeChecker {
		//~ Methods ..............................................................................................

		/** {@inheritDoc} */
		public CheckType.CType check(Node node, IXASTNode javanode) {
			// Reports a write to a static variable from a non-static method. Each test below
			// returns FALSE as soon as it fails, so a write is reported only after all of them
			// pass.
			IXSimpleName sn = (IXSimpleName) javanode;

			//check that it this is a write access
			if (!XDomUtil.isVariableWriteAccess(sn)) {
				return ICheckerType.FALSE;
			}

			//resolve binding
			IXBinding bind = sn.resolveBinding();
			if (isNullBinding(bind)) {
				return ICheckerType.FALSE;
			}
			// only variable bindings are checked
			if (bind.getKind() != IXBinding.VARIABLE) {
				return ICheckerType.FALSE;
			}

			IXVariableBinding varBind = (IXVariableBinding) bind;
			// The above insufficient because it may be method parameter

			//get the type of variable
			IXTypeBinding tbind = varBind.getType();
			if (isNullBinding(tbind)) {
				return ICheckerType.FALSE;
			}

			// Writes from a nested class count as inside the declaring class, because
			// isInDeclaringClass also searches the enclosing types.
			if (_checkIndex == SAME_CLASS_INDEX) {
				//get the declaring class
				IXTypeBinding declBind = varBind.getDeclaringClass();
				if (isNullBinding(declBind)) {
					return ICheckerType.FALSE;
				}
				String declClass = declBind.getQualifiedName();

				//check if we are in the same class as the declaring class
				if (!isInDeclaringClass(sn, declClass)) {
					return ICheckerType.FALSE;
				}
			}
			//get enclosing type declaration
			IXAbstractTypeDeclaration enclDecl = sn.getEnclosingType2();

			//resolve the binding for the enclosing type
			IXTypeBinding enclTBind = enclDecl.resolveBinding();

			//check if the two bindings are the same
			if (!isNullBinding(enclTBind) && enclTBind.equals(tbind)) {
				return ICheckerType.FALSE;
			}

			//check if the varBind is static
			int mods = varBind.getModifiers();
			if (!XModifierUtil.isStatic(mods)) {
				return ICheckerType.FALSE;
			}

			//get the enclosing method declaration
			IXMethodDeclaration mdecl = sn.getEnclosingNode(IXASTNode.METHOD_DECLARATION);
			// Writes with no enclosing method declaration are never reported.
			if (mdecl == null) {
				return ICheckerType.FALSE;
			}

			//check if the enclosing method is static
			mods = mdecl.getModifiers();
			if (!XModifierUtil.isStatic(mods)) {
				// The method name is kept on the node for StaticError, which puts it in the
				// message together with the variable name.
				node.setAttribute(METH_NAME, mdecl.getName().getIdentifier());
				return ICheckerType.TRUE;
			}
			return ICheckerType.FALSE;
		}

		/**
		 * Walks outward from the innermost enclosing type, comparing qualified names as strings. A
		 * type whose binding is unresolved is passed over, not treated as a mismatch.
		 */
		private boolean isInDeclaringClass(IXSimpleName name, String declClassName) {
			//start with the enclosing type
			IXAbstractTypeDeclaration enclDecl = name.getEnclosingType2();
			while (enclDecl != null) {
				IXTypeBinding bind = enclDecl.resolveBinding();
				if (isNullBinding(bind)) {
					//do nothing
				}
				else {
					if (declClassName.equals(bind.getQualifiedName())) {
						return true;
					}
				}
				enclDecl = enclDecl.getEnclosingType2();
			}
			return false;
		}
	}

	/**
	 * Display the specified errors.
	 */
	private final class StaticError implements IJavaErrorDisplay {
		//~ Methods ..............................................................................................

		public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
			// Reports at the written name. METH_NAME is always set by StaticChecker before it
			// returns TRUE.
			IXSimpleName sn = (IXSimpleName) javanodes.get(0);
			String methName = (String) node.getAttribute(METH_NAME);
			JtestError err = new JtestError(getPosition(sn), getErrorMessage(1, sn.getIdentifier(), methName));
			return toJtestErrorArray(err);
		}
	}

	//~ Instance fields ......................................................................................
	private final static int[] SIMP_NAMES = new  int[] {IXASTNode.SIMPLE_NAME};
	
	/** Index indicating that we want to check only fields found in the same class. */
	public static final int SAME_CLASS_INDEX = 0;

	private static final String METH_NAME = "METH_NAME";

	/** Key for text display. */
	public static final String SAME_CLASS = "SAME_CLASS";

	/** Key for text display. */
	public static final String ANY_WRITE = "ANY_WRITE";

	/** Key for rule parameter. */
	public static final String WHAT_TO_CHECK = "WHAT_TO_CHECK";

	private int _checkIndex = 0;

	//~ Constructors .........................................................................................

	/**
	 * Create a new WSIM object.
	 *
	 * @param ruleTemplate
	 */
	public WSIM(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}
}
