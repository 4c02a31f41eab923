/*
 * Flags a no-argument close of a local stream, socket-package or SQL Connection variable when a
 * loop finishes between the variable's last earlier reference and that close. CloseChecker runs on
 * each method invocation. It takes the variable from the call's receiver or, failing that, from a
 * stream-typed argument. It then scans the names in the enclosing method up to the call, following
 * references to the variable and to objects built from it. CloseError reports one message per
 * flagged call. getValidSuperType and isValidType are called directly by the checker; the other
 * overrides supply settings to the inherited base.
 */
package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.share.AbstractCloseConnection;
import com.ellelia.jtest.standards.rules.builtin.share.ConnectionUtil;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class CRWD extends AbstractCloseConnection {
	private static final String JAVA_IO = "java.io";
	// method invocations
	private static final int[] NODE_TYPE = { IXASTNode.METHOD_INVOCATION };
	/**
	 * Packages that make a variable a tracked resource when any type in its hierarchy belongs to
	 * them; SQL_PKG and SQL_CLASS narrow java.sql down to Connection alone.
	 */
	static final String[] PKGS = {JAVA_IO, "java.net" }; //$NON-NLS-1$//$NON-NLS-2$
	static final String[] SQL_PKG = { "java.sql" }; //$NON-NLS-1$
	static final String[] SQL_CLASS = { "Connection" }; //$NON-NLS-1$

	
	private static final String DEFAULT_ADDITIONAL_METHODS = ""; //$NON-NLS-1$

	public CRWD(final JtestRuleTemplate template) {
		super(template);
	}

	@Override
	protected void build(final Node head_node) {

		head_node.setNodeChecker(new CloseChecker());
		head_node.setErrorDisplay(new CloseError());
	}

	@Override
	protected String getDefaultAdditionalCloseMethod() {
		return DEFAULT_ADDITIONAL_METHODS;
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return NODE_TYPE;
	}

	@Override
	protected IXTypeBinding.TypeSet getValidSuperType() {
		// The checker requires an argument's type to have one of these base types as a supertype
		// before taking that argument as the resource being closed.
		final IXTypeBinding.TypeSet valid_supertype_set = new IXTypeBinding.TypeSet(IXTypeBinding.COMPARE_EQUAL);
		valid_supertype_set.addClass(JAVA_IO, "InputStream"); //$NON-NLS-1$
		valid_supertype_set.addClass(JAVA_IO, "OutputStream"); //$NON-NLS-1$
		valid_supertype_set.addClass(JAVA_IO, "Reader"); //$NON-NLS-1$
		valid_supertype_set.addClass(JAVA_IO, "Writer"); //$NON-NLS-1$
		valid_supertype_set.addClass("java.nio.channels", "FileChannel");
		return valid_supertype_set;
	}

	@Override
	protected boolean ignoreMethodInvocation() {
		return false;
	}

	@Override
	protected boolean isValidConnectionMethod(final IXMethodInvocation mv) {
		return ConnectionUtil.isValidConnectionMethod(mv);
	}

	@Override
	protected boolean isValidMethod(final IXMethodBinding mb) {
		// shortcut - no bindings
		if (mb == null) {
			return false;
		}
		
		final String name = mb.getName();
		// check for 'close' method
		if (!"close".equals(name)) {
			return false;
		}
		
		// no arg close
		if(mb.getParameterTypes().length == 0){
			// Only the no-argument overload counts, so close methods that take parameters return
			// false.
			return true;		
		}
		return false;
	}

    @Override
    protected boolean isValidType(IXTypeBinding tb) {
        if (tb == null) {
            return false;
        }
        // See if the type hierarchy contains a known stream,
        // network or SQL Connection type
        IXTypeBinding[] tbs = RulesUtil.getTypeHierarchy(tb, true, true);
        // A type qualifies through its hierarchy; for example, a FileInputStream variable
        // qualifies through java.io.InputStream, and a java.sql type other than Connection does
        // not.
        if (!RulesUtil.containEquals(tbs, PKGS, null) && !RulesUtil.containEquals(tbs, SQL_PKG, SQL_CLASS)) {
            return false;// not a known subclass
        }
        return true;
    }
	
	/**
	 * Used to check for close() method calls
	 */
	
	private final class CloseChecker implements IJavaNodeChecker {

		@Override
		public CheckType.CType check(final Node node, final IXASTNode javanode) {

			// prevPos and currPos bound the source window that is searched for loops; bind is
			// reused later for each scanned name.
			IXSimpleName simpName = null;
			IXBinding bind = null;
			int prevPos = 0;
			
			final IXMethodInvocation methInv = (IXMethodInvocation) javanode;
			String simpNameStr = null;

			final IXExpression expr = RulesUtil.findExpression(methInv
					.getExpression());
			
			
			// A call with no receiver expression gives no variable to track.
			if (expr == null) {
				return ICheckerType.FALSE;
			}
			
			// check supertypes
			if (expr.getNodeType() == IXASTNode.SIMPLE_NAME) {
				simpName = (IXSimpleName) expr;
				simpNameStr = simpName.getIdentifier();
				// When the receiver does not pass isCloseMethod, the resource may be passed as an
				// argument to a helper call instead. The first simple-name argument whose type
				// passes isValidType and has a supertype in getValidSuperType is taken.
				if (!isCloseMethod(simpNameStr, (IXMethodInvocation)javanode)) {
					final IXMethodInvocation mv = (IXMethodInvocation) javanode;
					final IXTypeBinding.TypeSet validTypeSet = getValidSuperType();
					final List<IXExpression> args = mv.arguments();
					final Iterator<IXExpression> iter = args.iterator();
					simpName = null;
					simpNameStr = null;
					while(iter.hasNext()){
						IXExpression exp = RulesUtil.findExpression(iter.next());
						if(exp.getNodeType() != IXASTNode.SIMPLE_NAME){
							continue;
						}
						final IXSimpleName n = (IXSimpleName) exp;
						final IXTypeBinding tb = n.resolveTypeBinding();
						if(isNullBinding(tb)){
							continue;
						}
						if(CRWD.this.isValidType(n.resolveTypeBinding()) && tb.isSuperTypeContained(validTypeSet)){
							simpName = n;
							simpNameStr = n.getIdentifier();
							break;
						}
					}
					// No qualifying argument means there is nothing to check.
					if(simpName == null)
						return ICheckerType.FALSE;
				}
			} else {
				// Receivers that are field accesses, method calls or other compound expressions
				// are not followed.
				return ICheckerType.FALSE;
			}
			
			// The chosen name's start offset marks the close site; the reference scan below stops
			// once it reaches this offset.
			final int closePos = simpName.getStartPosition();

			bind = simpName.resolveBinding();
			// bind will be null if the binding cannot be resolved
			if (isNullBinding(bind)) {
				return ICheckerType.FALSE;
			}
			

			// Only variables are tracked; a simple-name receiver that resolves to a type, as in a
			// static call, has another binding kind.
			if (bind.getKind() != IXBinding.VARIABLE) {
				return ICheckerType.FALSE;
			}

			final IXTypeBinding typeBind = ((IXVariableBinding) bind).getType();
			// Get the supertypes of the class of the binding
			IXTypeBinding[] tbs = RulesUtil.getTypeHierarchy(typeBind, true, true);

			if (!RulesUtil.containEquals(tbs, PKGS, null)
					&& !RulesUtil.containEquals(tbs, SQL_PKG, SQL_CLASS)) {
				return ICheckerType.FALSE; // not a known subclass
			}
			final IXVariableBinding varBind = (IXVariableBinding) bind;
			// Only locals and parameters go on, because the scan below covers a single method
			// body.
			if (varBind.isField()) {
				return ICheckerType.FALSE; // ignore this type member variable
			}

			// Get the parent method declaration and search all
			// the code within it
			final IXMethodDeclaration methDecl = (IXMethodDeclaration) methInv
					.getEnclosingNode(IXASTNode.METHOD_DECLARATION);
			if (methDecl == null) {
				return ICheckerType.FALSE;
			}
			// ensure the call is not within an anonymous class
			final IXASTNode anonClass = methInv.getEnclosingNode(-126);
			if (anonClass != null) {
			    return ICheckerType.FALSE;
			}
			
			// Check to see if there are any loops within the scope of the
			// binding after the close invocation.
			final Set dependVars = getDependentVariables(varBind, methInv);
			// currPos starts at the method start, so when the close is the first reference found,
			// the window runs from the method start to the close.
			int currPos = methDecl.getStartPosition();
			// Names are collected from the method start through the end of this invocation, so
			// uses after the close never move the window.
			final List simpNames = XASTNodeUtil.findSubNodes(methInv
					.getXCompilationUnit(), methDecl.getStartPosition(),
					methInv.getEndPosition() - methDecl.getStartPosition() + 1,
					new int[] { IXASTNode.SIMPLE_NAME });

			for (final Iterator iter = simpNames.iterator(); iter.hasNext();) {
				final IXSimpleName currName = (IXSimpleName) iter.next();
				bind = currName.resolveBinding();
				if (isNullBinding(bind)) {
				    continue;
				}
				// Each reference to the variable, or to a variable built from it, slides the
				// window forward, with prevPos taking the old currPos. Example: `in` declared at
				// 100 and closed at 320 gives the window 100 to 320. An extra read of `in` at 200
				// makes it 200 to 320 instead.
				if (bind.equals(varBind) || dependVars.contains(bind)) {
					prevPos = currPos;
					currPos = currName.getStartPosition();
					if (currPos == closePos) {
						break;
					}
				}
			}
			// Get any for, while and do loops from the most recent
			// reference to the close position
			final List interveneLoops = XASTNodeUtil.findNodes(methInv
					.getXCompilationUnit(), prevPos, currPos - prevPos,
					new int[] { IXASTNode.FOR_STATEMENT, IXASTNode.WHILE_STATEMENT,
							IXASTNode.DO_STATEMENT });
			// No loop in the window means nothing ran between the last use and the close.
			if (interveneLoops.size() == 0) {
				return ICheckerType.FALSE;
			}

			for (final Iterator iter = interveneLoops.iterator(); iter.hasNext();) {
				final IXASTNode loop = (IXASTNode) iter.next();
				// A loop ending before the close offset has completed while the resource stayed
				// open. With the window 100 to 320, a loop spanning 150 to 300 fires the rule. A
				// loop that contains the close ends after closePos and does not fire it.
				if (loop.getEndPosition() < closePos) {
					return ICheckerType.TRUE;
				}
			}
			return ICheckerType.FALSE;
		}

		/**
		 * Obtain a set of the variables in the given scope of the given binding
		 * variable that can be associated the given binding variable.
		 * 
		 * @param varBind
		 *            Binding variable to consider.
		 * @param methInv
		 *            Node inside of a method.
		 * @return A set of the variable bindings associated with the given
		 *         variable binding.
		 */
		private Set getDependentVariables(final IXVariableBinding varBind,
				final IXMethodInvocation methInv) {
			final Set dependVars = new HashSet();
			// Only declarations and assignments inside the close call's enclosing scope are
			// examined.
			final IXASTNode enclScope = RulesUtil.getEnclosingScope(methInv);
			// find all variable declaration fragments and assignments
			final List assigns = enclScope.findNodes(new int[] {
					IXASTNode.VARIABLE_DECLARATION_FRAGMENT,
					IXASTNode.ASSIGNMENT });
			for (int i = 0; i < assigns.size(); i++) {
				final IXASTNode currNode = (IXASTNode) assigns.get(i);
				IXExpression value = null;
				IXVariableBinding assignedVar = null;
				if (currNode.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {
					value = ((IXVariableDeclarationFragment) currNode)
							.getInitializer();
					assignedVar = ((IXVariableDeclarationFragment) currNode)
							.resolveBinding();
				} else // assignment
				{
					value = ((IXAssignment) currNode).getRightHandSide();
					final IXExpression lhs = RulesUtil
							.findExpression(((IXAssignment) currNode)
									.getLeftHandSide());
					if (lhs instanceof IXName) {
						final IXBinding assignedBind = ((IXName) lhs)
								.resolveBinding();
						// only variable bindings are tracked
						if (!isNullBinding(assignedBind) &&
								assignedBind.getKind() == IXBinding.VARIABLE) {
							assignedVar = (IXVariableBinding) assignedBind;
						}
					}
				}
				value = RulesUtil.findExpression(value);
				// Only object creations link variables. For `BufferedReader br = new
				// BufferedReader(fr)`, br becomes dependent on fr, so later uses of br keep moving
				// the window for fr.
				if (value != null
						&& value.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION) {
					final List names = value
							.findNodes(new int[] { IXASTNode.SIMPLE_NAME });
					// if the variable is used in the assignment then the
					// assigned variable is a subsequent reference
					for (int j = 0; j < names.size(); j++) {
						final IXSimpleName sn = (IXSimpleName) names.get(j);
						final IXBinding bind = sn.resolveBinding();
						if (!isNullBinding(bind)) {
							if (bind.equals(varBind)) {
								// A mention of the variable anywhere in the creation expression
								// counts, including nested arguments such as `new
								// BufferedReader(new InputStreamReader(in))`.
								dependVars.add(assignedVar);
							}
						}
					}
				}
			}
			return dependVars;
		}
	}

	private final class CloseError implements IJavaErrorDisplay {

		@Override
		public List<IJtestError> getErrors(final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node) {

			// Reports message number 1 at the position of the first node in javanodes; the head
			// nodes of this rule are method invocations.
			final JtestError err = new JtestError(
					getPosition(javanodes.get(0)), getErrorMessage(1));
			return toJtestErrorArray(err);
		}
	}
}
