/*
 * Reports calls that add, remove or change elements of a List or Set variable whose recorded value
 * comes from a source that forbids such changes. For each type declaration the checker gathers
 * private collection fields and, per method, collection locals. For each variable,
 * getRestrictedCollection picks a value and getModificationType turns it into a bit mask of
 * forbidden operations. checkModified then scans matching invocations, honoring order,
 * reassignment and scope within methods. Findings accumulate in _errors and are copied into the
 * ERRORS attribute.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.share.AbstractCollectionRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * AMFSL - Avoid modifying forever sized lists
 */
public class AMFSL extends AbstractCollectionRule {

	public AMFSL(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(final Node<IXASTNode, IXCompilationUnit> nodeHead) {
		nodeHead.setNodeChecker(new CollectionChecker());
		nodeHead.setErrorDisplay(new DefaultJavaErrorDisplay());
	}

	private class CollectionChecker implements IJavaNodeChecker {

		/**
		 * Errors for the type being checked collect in this list, and a copy of it is set as the
		 * ERRORS attribute.
		 */
		private final List<JtestError> _errors = new ArrayList<JtestError>();

		CollectionChecker() {
		}

		@Override
		public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node,
				final IXASTNode javanode) throws Exception {
			IXAbstractTypeDeclaration xatd = (IXAbstractTypeDeclaration) javanode;
			// _errors lives on the checker and persists between calls, so it is cleared before
			// each declaration is checked.
			_errors.clear();
			List<IXVariableDeclarationFragment> fieldsList = getCollectionFields(xatd);
			// Fields are checked against assignments and invocations from the whole declaration,
			// while locals are checked only within their own method.
			checkFields(xatd, fieldsList);
			IXMethodDeclaration[] xmds = xatd.getMethods();
			checkMethods(xmds);
			if (_errors.size() == 0) {
				return FALSE;
			}
			// A copy is stored so the clear at the start of the next check does not empty the list
			// already handed to the node.
			node.setAttribute("ERRORS", new ArrayList<JtestError>(_errors)); //$NON-NLS-1$
			return TRUE;
		}

		private void addCollections(
				final List<IXVariableDeclarationFragment> collections,
				final List<IXVariableDeclarationFragment> xvdfs) {
			for (IXVariableDeclarationFragment xvdf : xvdfs) {
				IXVariableBinding ixvb = xvdf.resolveBinding();
				// For fields this admits only private ones, while locals always pass the modifier
				// test; every variable must also satisfy isCheckedCollection.
				if (!isNullBinding(ixvb) && isCheckedCollection(ixvb)
						&& (!ixvb.isField() || XModifierUtil.isPrivate(ixvb.getModifiers()))) {// only locals and private fields
					collections.add(xvdf);
				}
			}
		}

		private void checkFields(final IXAbstractTypeDeclaration xatd,
				final List<IXVariableDeclarationFragment> fields) {
			List<IXAssignment> assigns = xatd.findNodes(new int[] { IXASTNode.ASSIGNMENT });
			List<IXMethodInvocation> invocs = xatd.findNodes(new int[] { IXASTNode.METHOD_INVOCATION });
			for (IXVariableDeclarationFragment xvdf : fields) {
				// Null means no initializer and no matching assignment, so nothing restricts the
				// variable.
				IXExpression xe = getRestrictedCollection(assigns, xvdf);
				if (xe != null) {
					int type = getModificationType(xe);
					// MODIFIABLE (0) forbids nothing, so the invocation scan is skipped.
					if (type != MODIFIABLE) {
						checkModified(xvdf, invocs, type, xe);
					}
				}
			}
		}

		private void checkMethods(final IXMethodDeclaration[] xmds) {
			for (int i = 0; i < xmds.length; i++) {
				IXMethodDeclaration xmd = xmds[i];
				List<IXVariableDeclarationFragment> locals = getCollectionLocals(xmd);
				List<IXAssignment> assigns = xmd.findNodes(new int[] { IXASTNode.ASSIGNMENT });
				List<IXMethodInvocation> invocs = xmd.findNodes(new int[] { IXASTNode.METHOD_INVOCATION });
				Iterator<IXVariableDeclarationFragment> iter = locals.iterator();
				while (iter.hasNext()) {
					IXVariableDeclarationFragment xvdf = iter.next();
					IXExpression xe = getRestrictedCollection(assigns, xvdf);
					if (xe != null) {
						int type = getModificationType(xe);
						if (type != MODIFIABLE) {
							checkModified(xvdf, invocs, type, xe);
						}
					}
				}
			}
		}

		private void checkModified(
				final IXVariableDeclarationFragment xvdf,
				final List<IXMethodInvocation> invocations, final int type,
				final IXExpression xe) {
			// xmd is null for a field initializer; then the order, reassignment and visibility
			// tests are skipped and every matching call is tested.
			int sp = xe.getStartPosition();
			IXMethodDeclaration xmd = xe.getEnclosingMethod();
			IXVariableBinding ixvb = xvdf.resolveBinding();
			if (!isNullBinding(ixvb)) {
				ixvb = ixvb.getVariableDeclarationBinding();
				List<IXMethodInvocation> matching = getMatchingInvocations(
						invocations, ixvb);
				Iterator<IXMethodInvocation> iter = matching.iterator();
				while (iter.hasNext()) {
					IXMethodInvocation xmi = iter.next();
					if (xmd != null) {
						// A call before the restricting expression is skipped; each return below
						// stops checking this variable entirely, not just the current call.
						if (xmd.equals(xmi.getEnclosingMethod())
								&& xmi.getStartPosition() < sp) {
							continue;
						}
						int ep = xmi.getStartPosition();
						IXMethodDeclaration encl = xmi.getEnclosingMethod();
						// Reassignment is sought only in the call's enclosing method, between the
						// end of the restricting expression and the call's start.
						if (isReassigned(ixvb, xe.getEndPosition(), ep, encl)) {
							return;
						}
						if (!isVisible(xe, xmi)) {
							return;
						}
					}
					if (isModifyingCall(xmi, type)) {
						_errors.add(new JtestError(getPosition(xmi.getName()),
								getErrorMessage(1, ixvb.getName())));
					}
				}
			}
		}

		private List<IXVariableDeclarationFragment> getCollectionFields(
				final IXAbstractTypeDeclaration xatd) {
			List<IXVariableDeclarationFragment> fields = new ArrayList<IXVariableDeclarationFragment>();
			IXFieldDeclaration[] xfds = xatd.getFields();
			for (int i = 0; i < xfds.length; i++) {
				IXFieldDeclaration xfd = xfds[i];
				List<IXVariableDeclarationFragment> fragments = xfd.fragments();
				addCollections(fields, fragments);
			}
			return fields;
		}

		private List<IXVariableDeclarationFragment> getCollectionLocals(
				final IXMethodDeclaration xmd) {
			List<IXVariableDeclarationFragment> locals = new ArrayList<IXVariableDeclarationFragment>();
			List<IXVariableDeclarationFragment> xvdfs = xmd
					.findNodes(new int[] { IXASTNode.VARIABLE_DECLARATION_FRAGMENT });
			addCollections(locals, xvdfs);
			return locals;
		}

		/**
		 * Builds the mask from the restricting expression. A call accepted by isAsList gives
		 * CANT_REMOVE|CANT_ADD = 3, by isImmutableCollections 1|2|4 = 7, and by isRemoveOnlySet
		 * CANT_ADD = 1. A qualified name accepted by isEmptyCollections gives 7. Any other
		 * expression, such as a constructor call, stays MODIFIABLE.
		 */
		private int getModificationType(final IXExpression xe) {
			int type = MODIFIABLE;
			int nodeType = xe.getNodeType();
			if (nodeType == IXASTNode.METHOD_INVOCATION) {
				IXMethodInvocation xmi = (IXMethodInvocation) xe;
				if (isAsList(xmi)) {
					type = CANT_REMOVE | CANT_ADD;
				} else if (isImmutableCollections(xmi)) {
					type = CANT_REMOVE | CANT_ADD | CANT_CHANGE;
				} else if (isRemoveOnlySet(xmi)) {
					type = CANT_ADD;
				}
			}
			if (nodeType == IXASTNode.QUALIFIED_NAME) {
				IXQualifiedName xqn = (IXQualifiedName) xe;
				if (isEmptyCollections(xqn)) {
					type = CANT_REMOVE | CANT_ADD | CANT_CHANGE;
				}
			}
			return type;
		}

		/**
		 * Appends the initializer after getMatchingAssignments' results and returns only the first
		 * element, so a matching assignment takes precedence over the initializer and later values
		 * are never examined.
		 */
		private IXExpression getRestrictedCollection(
				final List<IXAssignment> assignments,
				final IXVariableDeclarationFragment xvdf) {
			IXVariableBinding ixvb = xvdf.resolveBinding();
			if (!isNullBinding(ixvb)) {
				ixvb = ixvb.getVariableDeclarationBinding();
				List<IXExpression> matching = getMatchingAssignments(ixvb,
						assignments);
				IXExpression initializer = xvdf.getInitializer();
				if (initializer != null) {
					matching.add(initializer);
				}
				Iterator<IXExpression> iter = matching.iterator();
				if (iter.hasNext()) {
					IXExpression xe = iter.next();
					return xe;
				}
			}
			return null;
		}

		/**
		 * Only types that RulesUtil.isSunAPI accepts are considered; the ALL_TYPES hierarchy is
		 * passed to the inherited isList and isSet tests.
		 */
		private boolean isCheckedCollection(final IXVariableBinding ixvb) {
			IXTypeBinding ixtb = ixvb.getType();
			if (RulesUtil.isSunAPI(ixtb)) {
				List<IXTypeBinding> hierarchy = ixtb
						.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true,
								true);
				return isList(ixtb, hierarchy) || isSet(ixtb, hierarchy);
			}
			return false;
		}

		/**
		 * Tests the mask bit by bit. With mask 3, a name accepted by isAddMethod matches through
		 * CANT_ADD and one accepted by isRemoveMethod through CANT_REMOVE. A name accepted only by
		 * isChangeMethod is not reported, because bit 4 is clear. Calls accepted by
		 * isCollectionsReference are matched only against the Collections add and change names.
		 */
		private boolean isModifyingCall(final IXMethodInvocation xmi,
				final int type) {
			IXMethodBinding ixmb = xmi.resolveMethodBinding();
			if (!isNullBinding(ixmb)) {
				String name = ixmb.getName();
				if (isCollectionsReference(xmi)) {
					if ((type & CANT_ADD) > 0 && isCollectionsAddMethod(name)) {
						return true;
					} else if ((type & CANT_CHANGE) > 0
							&& isCollectionsChangeMethod(name)) {
						return true;
					}
				} else {
					if ((type & CANT_ADD) > 0 && isAddMethod(name)) {
						return true;
					} else if ((type & CANT_REMOVE) > 0 && isRemoveMethod(name)) {
						return true;
					} else if ((type & CANT_CHANGE) > 0
							&& isChangeMethod(name)) {
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * Looks in xmd for an assignment lying strictly between sp and ep whose left side is a
		 * name bound to ixvb; a null method yields false.
		 */
		private boolean isReassigned(final IXVariableBinding ixvb,
				final int sp, final int ep, final IXMethodDeclaration xmd) {
			if (xmd == null) {
				return false;
			}
			List<IXAssignment> assigns = xmd.findNodes(new int[] { IXASTNode.ASSIGNMENT });
			Iterator<IXAssignment> iter = assigns.iterator();
			while (iter.hasNext()) {
				IXAssignment xa = iter.next();
				if (xa.getStartPosition() > sp && xa.getEndPosition() < ep) {
					IXExpression lhs = xa.getLeftHandSide();
					// Left sides that aren't an IXName, such as field accesses, are not counted as
					// reassignment.
					if (lhs instanceof IXName) {
						IXName xn = (IXName) lhs;
						if (xn.resolveBinding().equals(ixvb)) {
							return true;
						}
					}
				}
			}
			return false;
		}

		/**
		 * Both nodes must be inside methods, and a node outside any method gives false. Nodes in
		 * different methods count as visible. In the same method, the result comes from
		 * RulesUtil.isWithinNode applied to the second node's scope and the first node's scope.
		 */
		private boolean isVisible(final IXASTNode first, final IXASTNode second) {
			IXASTNode firstScope = RulesUtil.getEnclosingScope(first);
			IXASTNode secondScope = RulesUtil.getEnclosingScope(second);
			IXMethodDeclaration firstMethod = first.getEnclosingMethod();
			IXMethodDeclaration secondMethod = second.getEnclosingMethod();
			if (firstMethod != null && secondMethod != null) {
				if (!firstMethod.equals(secondMethod)) {
					return true;
				}
				if (RulesUtil.isWithinNode(secondScope, firstScope)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Bit flags combined with | into the mask from getModificationType; MODIFIABLE is the empty
	 * mask.
	 */
	static final int MODIFIABLE = 0;
	static final int CANT_ADD = 1;
	static final int CANT_REMOVE = 2;
	static final int CANT_CHANGE = 4;
}
