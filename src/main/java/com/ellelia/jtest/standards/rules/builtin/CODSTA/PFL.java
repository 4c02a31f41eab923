package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.List;

/**
 * <p>Checks that loops use the preferred statement kind.</p>
 * <p>This rule checks for and while statements. Depending on the
 * CHECK_FOR_WHILE setting it flags either while statements (for is enforced)
 * or for statements (while is enforced). While loops driven by an
 * iterator's hasNext() and for loops with updaters can be exempted.
 * </p>
 *
 */
public class PFL extends AbstractParameterizedRule {

	private static final int[] HEAD_NODES = new int[] {
		IXASTNode.FOR_STATEMENT,
		IXASTNode.WHILE_STATEMENT
	};

	public static final String CHECK_FOR_WHILE = "CHECK_FOR_WHILE";
	public static final String ENFORCE_FOR = "ENFORCE_FOR";
	public static final String ENFORCE_WHILE = "ENFORCE_WHILE";

	public static final String IGNORE_ITERATOR = "IGNORE_ITERATOR";
	public static final String IGNORE_UPDATER = "IGNORE_UPDATER";
	
	public static final String JAVA_UTIL_ITERATOR = IJavaCommonTypeNames.JAVA_UTIL_ITERATOR;
	public static final String HAS_NEXT = "hasNext";
	
	/**
	 * 0 means for loops are enforced; any other stored value enforces while loops.
	 */
	public static final int    CHECK_FOR_WHILE_DEFAULT = 0;
	public static final boolean IGNORE_ITERATOR_DEFAULT = false;
	public static final boolean IGNORE_UPDATER_DEFAULT = false;

	/** true when for loops are enforced (CHECK_FOR_WHILE is 0), false for while loops */
	private boolean _enforceFor = false;
	/** if we're enforcing for loops, don't flag while loops whose condition is Iterator.hasNext() */
	private boolean _ignoreIterator  = IGNORE_ITERATOR_DEFAULT;
	/** if we're enforcing while loops, don't flag for loops with updaters */
	private boolean _ignoreUpdater  = IGNORE_UPDATER_DEFAULT;
	
	/** 
	 * Constructor 
	 * @param ruleTemplate a rule template
	 */
	public PFL(
		JtestRuleTemplate ruleTemplate)
	{
		super( ruleTemplate );
	}

	/** @see JavaRule#build(Node) */
	protected void build(Node head_node) {
		head_node.setNodeChecker(new LoopChecker());
		head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
		
		// Only the exact value 0 selects for loops, so every other value flags for statements
		// instead.
		_enforceFor = getIntStoreValue(CHECK_FOR_WHILE)==CHECK_FOR_WHILE_DEFAULT;
		_ignoreIterator = getBooleanStoreValue(IGNORE_ITERATOR);
		_ignoreUpdater = getBooleanStoreValue(IGNORE_UPDATER);
	}

	/** @see JavaRule#getHeadNodeTypes() */
	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}

	private final class LoopChecker implements IJavaNodeChecker {
		/** @see com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker#check(com.ellelia.jtest.standards.rules.framework.java.Node, com.ellelia.jtest.parser.api.IXASTNode) */
		public CheckType.CType check(Node node, IXASTNode javanode) {
			JtestError error = null;
			int nodeType = javanode.getNodeType();
			// Only the discouraged statement kind is checked; the other kind always passes.
			if (_enforceFor && nodeType == IXASTNode.WHILE_STATEMENT) {
				IXWhileStatement whileStmt = (IXWhileStatement)javanode;
				error = checkWhile(whileStmt);
			} else if (!_enforceFor && nodeType == IXASTNode.FOR_STATEMENT) {
				IXForStatement forStmt = (IXForStatement)javanode;
				error = checkFor(forStmt);
			}
			if (error != null) {
				// The error is stored under the ERROR key for the error display set in build.
				node.setAttribute("ERROR", error);
				return TRUE;
			}
			return FALSE;
		}

		private JtestError checkFor(IXForStatement forStmt) {
			// Virtual nodes are skipped and never reported.
			if (forStmt.isVirtualNode()) {
				return null;
			}
			// With the updater exemption on, only for loops with no updater clause are reported,
			// such as `for (; i < n;)`.
			if (_ignoreUpdater && !forStmt.updaters().isEmpty()) {
				return null;
			}
			// Message index 2 reports a for loop and index 1 a while loop. Both errors sit at the
			// loop keyword.
			return new JtestError(getPosition(forStmt.getForKeyword()), getErrorMessage(2));
		}

		private JtestError checkWhile(IXWhileStatement whileStmt) {
			if (whileStmt.isVirtualNode()) {
				return null;
			}
			if (_ignoreIterator && isIteratorHasNext(whileStmt.getExpression())) {
				return null;
			}
			return new JtestError(getPosition(whileStmt.getWhileKeyword()), getErrorMessage(1));
		}

		private boolean isIteratorHasNext(IXExpression xe) {
			// Parentheses are not stripped here and super invocations are not matched, so only a
			// bare call such as `it.hasNext()` qualifies.
			if (xe.isVirtualNode()) {
				return false;
			}
			if (xe.getNodeType() != IXASTNode.METHOD_INVOCATION) {
				return false;
			}
			
			IXMethodInvocation xmi = (IXMethodInvocation)xe;
			IXMethodBinding ixmb = xmi.resolveMethodBinding();
			// This needs a resolved binding named hasNext with no parameters whose declaring type
			// has java.util.Iterator in its hierarchy. A method of the same name on an unrelated
			// class does not exempt the loop.
			if (!isNullBinding(ixmb)
					&& HAS_NEXT.equals(ixmb.getName())
					&& ixmb.getParameterTypes().length == 0) {
				IXTypeBinding ixtb = ixmb.getDeclaringClass();
				List<IXTypeBinding> hier = ixtb.getTypeHierarchyList(
					IXTypeBinding.ALL_TYPES, true, true);
				if (!ixtb.isHierarchyContain(hier, JAVA_UTIL_ITERATOR)) {
					return false;
				}
				return true;
			}
			return false;
		}
	}
}
