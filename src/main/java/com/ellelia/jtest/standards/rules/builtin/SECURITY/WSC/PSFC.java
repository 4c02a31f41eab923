/*
 * Reports each public static final field whose type has java.util.Collection or java.util.Map in
 * its hierarchy. Unless CHECK_UNMODIFIABLE is set, fields whose tracked value is a
 * java.util.Collections unmodifiable call are dropped first. CollectionFieldChecker collects the
 * candidate fields. getInitMap then maps each field's declaration binding to the expression last
 * assigned to it, first from declaration initializers and then from the type's own static
 * initializers, with updateMap resolving chained and variable-to-variable assignments.
 * isUnmodifiable tests the mapped expression, and the errors go into the node's ERRORS attribute
 * for DefaultJavaErrorDisplay.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PSFC extends LicensedJavaParameterizedRule {
	private static final int[] HEAD_NODES = new int[] { 
		IXASTNode.TYPE_DECLARATION,
	};
	public static final String CHECK_UNMODIFIABLE = "CHECK_UNMODIFIABLE";
	public static final boolean CHECK_UNMODIFIABLE_DEFAULT = false;

	private boolean _checkUnmodifiable = false;

	public PSFC(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node head_node) {
		// The option is read before the checker is installed, and the checker reads this field on
		// every call.
		_checkUnmodifiable = getBooleanStoreValue(CHECK_UNMODIFIABLE);
		head_node.setNodeChecker(new CollectionFieldChecker());
		head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}

	private final class CollectionFieldChecker implements IJavaNodeChecker {
		@Override
		public CheckType.CType check(Node node, IXASTNode javanode) {
			IXTypeDeclaration xtd = (IXTypeDeclaration) javanode;
			List<IXVariableDeclarationFragment> checkedFields = getCheckedFields(xtd);
			// null means the type declares no matching field at all.
			if (checkedFields == null) {
				return FALSE;
			}
			// With the option off, fields holding an unmodifiable wrapper are removed before
			// reporting, so turning the option on is the only way to have them reported.
			if (!_checkUnmodifiable) {
				filterUnmodifiable(xtd, checkedFields);
			}
			if (checkedFields.size() == 0) {
				return FALSE;
			}
			List<JtestError> errors = new ArrayList<JtestError>();
			for (Iterator<IXVariableDeclarationFragment> iter = checkedFields.iterator(); iter.hasNext();) {
				IXVariableDeclarationFragment xvdf = iter.next();
				IXVariableBinding ixvb = xvdf.resolveBinding();
				// A field whose binding cannot be resolved stays in the list but produces no
				// error. The message carries the field name and the type name from getName2.
				if (!isNullBinding(ixvb)) {
					IXTypeBinding ixtb = ixvb.getType();
					IXSimpleName xsn = xvdf.getName();
					String name = xsn.getIdentifier();
					String type = ixtb.getName2();
					JtestError error = new JtestError(getPosition(xsn), getErrorMessage(1, name, type));
					errors.add(error);
				}
			}
			node.setAttribute("ERRORS", errors);
			return TRUE;
		}

		private void filterUnmodifiable(IXTypeDeclaration xtd, List<IXVariableDeclarationFragment> checkedFields) {
			Map<IXVariableBinding, IXExpression> initMap = getInitMap(xtd, checkedFields);
			for (Iterator<IXVariableDeclarationFragment> iter = checkedFields.iterator(); iter.hasNext();) {
				IXVariableDeclarationFragment xvdf = iter.next();
				IXVariableBinding ixvb = xvdf.resolveBinding();
				if (!isNullBinding(ixvb)) {
					// initMap keys are declaration bindings, so the lookup has to use the same
					// form that getInitMap and updateMap store.
					ixvb = ixvb.getVariableDeclarationBinding();
					IXExpression xe = initMap.get(ixvb);
					// A field with no tracked value is kept, and so it is reported.
					if (xe != null) {
						if (isUnmodifiable(xe)) {
							iter.remove();
						}
					}
				}
			}
		}

		private List<IXVariableDeclarationFragment> getCheckedFields(IXTypeDeclaration xtd) {
			// The list stays null until the first match, so a type with no such field returns null
			// rather than an empty list.
			List<IXVariableDeclarationFragment> checkedFields = null;
			IXFieldDeclaration[] xfds = xtd.getFields();
			for (int i = 0; i < xfds.length; i++) {
				IXFieldDeclaration xfd = xfds[i];
				int modifiers = xfd.getModifiers();
				// All three modifiers are required; a public static field that is not final, or a
				// private static final field, is skipped.
				if (XModifierUtil.isPublic(modifiers) 
						&& XModifierUtil.isStatic(modifiers)
						&& XModifierUtil.isFinal(modifiers)) {
					List<IXVariableDeclarationFragment> xvdfs = xfd.fragments();
					for (Iterator<IXVariableDeclarationFragment> iter = xvdfs.iterator(); iter.hasNext();) {
						IXVariableDeclarationFragment xvdf = iter.next();
						// Each fragment is tested on its own, because one declaration such as
						// public static final List A, B; yields two fragments.
						if (isCollectionOrMap(xvdf)) {
							if (checkedFields == null) {
								checkedFields = new ArrayList<IXVariableDeclarationFragment>();
							}
							checkedFields.add(xvdf);
						}
					}
				}
			}
			return checkedFields;
		}

		private Map<IXVariableBinding, IXExpression> getInitMap(IXTypeDeclaration xtd, List<IXVariableDeclarationFragment> checkedFields) {
			Map<IXVariableBinding, IXExpression> initMap = new HashMap<IXVariableBinding, IXExpression>();
			for (Iterator<IXVariableDeclarationFragment> iter = checkedFields.iterator(); iter.hasNext();) {
				IXVariableDeclarationFragment xvdf = iter.next();
				IXExpression xe = xvdf.getInitializer();
				if (xe != null) {
					IXVariableBinding ixvb = xvdf.resolveBinding();
					if (!isNullBinding(ixvb)) {
						ixvb = ixvb.getVariableDeclarationBinding();
						// An initializer that is itself an assignment, as in A = B = new
						// ArrayList(), is unwound by updateMap, which records B and returns the
						// value to store for A. A null result means the value was a variable with
						// no tracked value, and A is left out.
						if (xe.getNodeType() == IXASTNode.ASSIGNMENT) {
							xe = updateMap(initMap, (IXAssignment) xe);
							if (xe == null) {
								continue;
							}
						}
						initMap.put(ixvb, xe);
					}
				}
			}
			// Static initializers are scanned after the declarations, so a later assignment there
			// replaces the declaration value for the same field.
			List<IXInitializer> xis = xtd.findNodes(IXASTNode.INITIALIZER);
			for (Iterator<IXInitializer> initIter = xis.iterator(); initIter.hasNext();) {
				IXInitializer xi = initIter.next();
				if (!xi.isStaticInitializer()) {
					continue;
				}
				IXAbstractTypeDeclaration xatd = xi.getEnclosingType2();
				// Only static initializers whose enclosing type is this declaration count; those
				// belonging to other type declarations found inside it are skipped.
				if (xatd == null || !xatd.equals(xtd)) {
					continue;
				}
				List<IXAssignment> xas = xi.findNodes(IXASTNode.ASSIGNMENT);
				for (Iterator<IXAssignment> assignIter = xas.iterator(); assignIter.hasNext();) {
					IXAssignment xa = assignIter.next();
					// Inner parts of a chained assignment are skipped because updateMap handles
					// the whole chain from its outermost assignment.
					if (xa.getEnclosingNode(IXASTNode.ASSIGNMENT) != null) {
						continue;
					}
					updateMap(initMap, xa);
				}
			}
			return initMap;
		}

		private IXVariableBinding getVariableBinding(IXExpression xe) {
			if (xe instanceof IXName) {
				IXBinding ixb = ((IXName) xe).resolveBinding();
				// Only an IXName that resolves to a variable gives a binding, and it is normalised
				// to the declaration binding; any other expression gives null.
				if (!isNullBinding(ixb) && ixb.getKind() == IXBinding.VARIABLE) {
					IXVariableBinding ixvb = (IXVariableBinding) ixb;
					ixvb = ixvb.getVariableDeclarationBinding();
					return ixvb;
				}
			}
			return null;
		}

		private boolean isCollectionOrMap(IXVariableDeclarationFragment xvdf) {
			IXVariableBinding ixvb = xvdf.resolveBinding();
			if (!isNullBinding(ixvb)) {
				IXTypeBinding ixtb = ixvb.getType();
				// The hierarchy list is built once and searched for both types, so a field
				// declared as a List, Set or HashMap matches.
				List<IXTypeBinding> hierarchy = ixtb.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
				if (ixtb.isHierarchyContain(hierarchy, IJavaCommonTypeNames.JAVA_UTIL_COLLECTION) 
						|| ixtb.isHierarchyContain(hierarchy, "java.util.Map")) {
					return true;
				}
			}
			return false;
		}

		private boolean isUnmodifiable(IXExpression xe) {
			if (xe.getNodeType() != IXASTNode.METHOD_INVOCATION) {
				return false;
			}
			IXMethodInvocation xmi = (IXMethodInvocation) xe;
			String name = xmi.getName().getIdentifier();
			// The name test is only a quick filter: the declaring class must still be
			// java.util.Collections. So Collections.unmodifiableList(x) returns true, while an
			// unmodifiableList method on another class returns false.
			if (!name.startsWith("unmodifiable")) {
				return false;
			}
			IXMethodBinding ixmb = xmi.resolveMethodBinding();
			if (isNullBinding(ixmb)) {
				return false;
			}
			IXTypeBinding ixtb = ixmb.getDeclaringClass();
			String qn = ixtb.getQualifiedName2();
			if ("java.util.Collections".equals(qn)) {
				return true;
			}
			return false;
		}

		// Records the final right-hand side of a (possibly chained) assignment for every assigned variable.
		private IXExpression updateMap(Map<IXVariableBinding, IXExpression> initMap, IXAssignment xa) {
			IXExpression lhs = xa.getLeftHandSide();
			IXExpression rhs = xa.getRightHandSide();

			// These are the variables assigned inside the chain, collected from the inner
			// left-hand sides. For X = Y = Z = new ArrayList(), the loop collects Y and Z and
			// leaves rhs at new ArrayList().
			List<IXVariableBinding> chainedVars = null;
			for (; rhs.getNodeType() == IXASTNode.ASSIGNMENT; 
				rhs = ((IXAssignment) rhs).getRightHandSide()) {
				IXAssignment chainedAssignment = (IXAssignment) rhs;
				IXExpression chainedLhs = chainedAssignment.getLeftHandSide();
				IXVariableBinding ixvb = getVariableBinding(chainedLhs);
				if (!isNullBinding(ixvb)) {
					if (chainedVars == null) {
						chainedVars = new ArrayList<IXVariableBinding>();
					}
					chainedVars.add(ixvb);
				}
			}

			// A final value that is itself a variable is replaced by that variable's tracked
			// value, so for X = W the entry for W must already exist. If it does not, null is
			// returned and neither X nor the chained variables are recorded.
			IXVariableBinding rhsIXVB = getVariableBinding(rhs);
			if (!isNullBinding(rhsIXVB)) {
				rhs = initMap.get(rhsIXVB);
				if (rhs == null) {
					return null;
				}
			}
			// A left-hand side that is not a variable name is not recorded, but the chained
			// variables and the returned value still are.
			IXVariableBinding ixvb = getVariableBinding(lhs);
			if (!isNullBinding(ixvb)) {
				initMap.put(ixvb, rhs);
			}

			// Each chained variable gets the same resolved value, which is also returned so that
			// getInitMap can store it for the field being declared.
			if (chainedVars != null) {
				for (Iterator<IXVariableBinding> chainedIter = chainedVars.iterator(); chainedIter.hasNext();) {
					IXVariableBinding chainedVar = chainedIter.next();
					initMap.put(chainedVar, rhs);
				}
				return rhs;
			} else {
				return rhs;
			}
		}
	}
}
