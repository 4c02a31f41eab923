package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXNodeType;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports repeated getXxx calls on one java.sql.ResultSet variable within a single method
 * declaration when the calls use the same name and identical constant arguments.
 */
public class CRSG extends JavaRule {

	String JAVA_SQL_RESULTSET = "java.sql.ResultSet";

	private static final String GET = "get";

	public CRSG(final JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(final Node head_node) {

		head_node.setNodeChecker(new ResultSetChecker());
		head_node.setErrorDisplay(new ResultSetError());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		// method declarations
		return new int[] {IXASTNode.METHOD_DECLARATION};
	}

	private static final class ResultSetError implements IJavaErrorDisplay {

		@Override
		public List<IJtestError> getErrors(final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node) throws Exception {
			// The checker stores its errors on the node under "ERRORS", and this display reads
			// them back.
			final List errors = (List) node.getAttribute("ERRORS");
			return toJtestErrorArray(errors);
		}
	}

	private final class ResultSetChecker implements IJavaNodeChecker {

		/**
		 * Calls are visited in the order findNodes returns them. Each call is compared with every
		 * recorded earlier call on the same variable, so a third identical call yields two errors,
		 * one per earlier match.
		 */
		@Override
		public CheckType.CType check(final Node node, final IXASTNode javanode) {

			final IXMethodDeclaration mdecl = (IXMethodDeclaration) javanode;
			// method invocations
			final List methInvs = mdecl.findNodes(new int[] {IXASTNode.METHOD_INVOCATION});
			final List errors = new ArrayList();
			// Map of ResultSet bindings to list of Object arrays containing the
			// following elements: 0: (String) method invocation name,
			// 1: (String[]) argument constants, 2: (IXASTNode) enclosing loop
			// Possibly null, and 3: (IXASTNode) enclosing scope
			final Map resultSetCalls = new HashMap();
			for (int i = 0, size = methInvs.size(); i < size; i++) {
				final IXMethodInvocation methInv = (IXMethodInvocation) methInvs
						.get(i);
				final String name = methInv.getName().getIdentifier();
				// The name filter is cheap, so it runs before resolving the binding. The check
				// below then keeps only methods whose declaring class is ResultSet.
				if (!name.startsWith(GET)) {
					continue;
				}

				final IXMethodBinding mbind = methInv.resolveMethodBinding();
				if (isNullBinding(mbind)) {
					continue;
				}
				final IXTypeBinding declClass = mbind.getDeclaringClass();
				if (JAVA_SQL_RESULTSET.equals(declClass.getQualifiedName())){
					final IXExpression expr = RulesUtil.findExpression(methInv.getExpression());
					// must involve a ResultSet object name and 'get' method
					if (!(expr instanceof IXName)) {
						continue;
					}
					IXBinding bind = ((IXName) expr).resolveBinding();
					if (isNullBinding(bind)) {
						continue;
					}
					List prevCalls = (List) resultSetCalls.get(bind);
					if (prevCalls == null) {
						prevCalls = new ArrayList();
						resultSetCalls.put(bind, prevCalls);
					}
					// If the variable is assigned inside the innermost enclosing loop, each pass
					// may read a different result set. Such a call is neither reported nor
					// recorded.
					if (isReassignedInLoop(bind, methInv)) {
						continue;
					}
					final IXASTNode enclLoop = methInv.getEnclosingNode(IXNodeType.LOOPS);
					for (int j = 0; j < prevCalls.size(); j++) {
						final Object[] methInfo = (Object[]) prevCalls.get(j);
						if (!isMatch(methInv, enclLoop, methInfo)) {
							continue;
						}
						final List<IXExpression> args = methInv.arguments();
						// Matching calls with no arguments give errNum 0 and are not reported. One
						// argument selects message 1, and two or more select message 2.
						int errNum = 0;
						if (args.size() == 1) {
							errNum = 1;
						} else if (args.size() > 1) {
							errNum = 2;
						}
						if (errNum != 0) {
							final JtestError err = new JtestError(
									getPosition(methInv.getName()),
									getErrorMessage(errNum, name,
											bind.getName()));
							errors.add(err);
						}
					}
					// collect info on this call
					final Object[] methInfo = new Object[4];
					methInfo[0] = name;
					// Only calls whose arguments are all constants are recorded, so a call with
					// any non-constant argument can never be matched later.
					final String[] stringArgs = getConstantArgs(methInv);
					if (stringArgs != null){
						methInfo[1] = stringArgs;
						prevCalls.add(methInfo);
						methInfo[2] = enclLoop;
						methInfo[3] = RulesUtil.getEnclosingScope(methInv);
					}
				}
			}
			// Returns TRUE only when at least one duplicate was found. ResultSetError later reads
			// the stored list.
			if (errors.size() != 0) {
				node.setAttribute("ERRORS", errors);
				return TRUE;
			}
			return FALSE;
		}

		/**
		 * Obtain the constant-valued arguments to the given method invocation.
		 * 
		 * @param methInv
		 *            The method invocation.
		 * @return An array of the constant-valued arguments, or null if any of
		 *         the arguments are not constant values.
		 */
		private String[] getConstantArgs(final IXMethodInvocation methInv) {
			final List<IXExpression> args = methInv.arguments();
			final String[] stringArgs = new String[args.size()];
			for (int j = 0; j < args.size(); j++) {
				final IXExpression arg = RulesUtil.findExpression(args.get(j));
				if (!RulesUtil.isConstant(arg)) {
					return null;
				}
				stringArgs[j] = arg.toString();
			}
			return stringArgs;
		}

		/**
		 * Is the given method invocation a match for a previous call?
		 * A 'match' means it duplicates the previous method call.
		 * @param methInv
		 *            A method invocation to consider.
		 * @param enclLoop
		 *            The enclosing loop of this method invocation.
		 * @param methInfo
		 *            The previous method call information (same format as for
		 *            {@link #check(Node, IXASTNode)}.
		 * @return Whether the given method invocation matches this previous
		 *         call.
		 */
		private boolean isMatch(final IXMethodInvocation methInv,
				final IXASTNode enclLoop, final Object[] methInfo) {
			// Both calls must be outside any loop, or inside the same innermost loop node.
			if (enclLoop == null) {
				if (methInfo[2] != null) {
					return false;
				} // ensure two both outside of loops
			} else if (!enclLoop.equals(methInfo[2])) {
				return false; // two different loops
			}
			IXASTNode scope = RulesUtil.getEnclosingScope(methInv);
			final IXASTNode scope2 = (IXASTNode) methInfo[3];
			// calls in outer and inner blocks can be duplicates
			if (!RulesUtil.isWithinNode(scope, scope2)
					&& !RulesUtil.isWithinNode(scope2, scope)) {
				return false;
			}
			final String name1 = methInv.getName().getIdentifier();
			final String name2 = (String) methInfo[0];
			// check for same method names
			if (!name1.equals(name2)) {
				return false;
			}
			// Arguments are compared position by position as their toString text. For example,
			// getString(1) twice matches, but getString(1) and getString(2) do not.
			final String[] constArgs = getConstantArgs(methInv);
			if (constArgs == null) {
				return false;
			}

			final String[] constArgs2 = (String[]) methInfo[1];
			// check for same parameters
			if (constArgs.length != constArgs2.length) {
				return false;
			}
			for (int i = 0; i < constArgs.length; i++) {
				if (!constArgs[i].equals(constArgs2[i])) {
					return false;
				}
			}
			return true;
		}

		/**
		 * Check if the given previously analyzed binding were assigned a value
		 * in the same loop as the given method invocation.
		 * 
		 * @param bind
		 *            Binding to consider
		 * @param methInv
		 *            Method invocation to consider
		 * @return Whether this binding was assigned a value in the same loop as
		 *         the given method invocation.
		 */
		private boolean isReassignedInLoop(final IXBinding bind,
				final IXMethodInvocation methInv) {
			// Only the innermost enclosing loop is searched, so an assignment made only in an
			// outer loop does not count.
			final IXASTNode enclLoop = methInv
					.getEnclosingNode(IXNodeType.LOOPS);
			if (enclLoop == null) {
				return false; // not in a loop, no reassignments
			}
			// look for any variable declaration fragments and assignments
			// to the given binding within the loop
			final List assigns = enclLoop.findNodes(new int[] {
					IXASTNode.VARIABLE_DECLARATION_FRAGMENT,
					IXASTNode.ASSIGNMENT });
			for (int i = 0; i < assigns.size(); i++) {
				final IXASTNode assign = (IXASTNode) assigns.get(i);
				final Object[] assignInfo = RulesUtil.getAssignment(assign);
				if (assignInfo == null) {
					continue;
				}
				final IXVariableBinding vbind = (IXVariableBinding) assignInfo[0];
				if (vbind.equals(bind)) {
					return true;
				}
			}
			return false;
		}

	}

}
