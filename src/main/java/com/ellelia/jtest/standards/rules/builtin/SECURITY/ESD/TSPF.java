/*
 * Flags entries of a `serialPersistentFields` array that refer to transient fields of the same
 * `Serializable` type. `build` attaches a checker to every type-declaration head node. The checker
 * first maps each declared field name to its fragment. It then finds a private static final
 * `serialPersistentFields` and walks the elements of its array initializer. Each element is
 * resolved, either inline or through a static final field, to a class instance creation of an
 * object-stream-field type. The constant first argument of that creation names a field, and the
 * element is reported if that field is transient.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.ESD;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.NullBindingException;
import com.ellelia.jtest.parser.api.java.IXArrayCreation;
import com.ellelia.jtest.parser.api.java.IXArrayInitializer;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.SerialUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * No transient fields in serialPersistentFields field array -- ESD.TSPF
 */
public class TSPF extends LicensedJavaRule implements IJtestLogger {
	// type declaration nodes
	private static final int[] HEAD_NODES = new int[] {IXASTNode.TYPE_DECLARATION};

	/**
	 * All helpers share the field map built in `check` and read no other state, so one instance
	 * can serve every type declaration.
	 */
	private final class SerialPersistentFieldsChecker implements IJavaNodeChecker, IJtestLogger {
		@Override
		public CheckType.CType check(final Node node, final IXASTNode javanode) {
			// The cast holds because `HEAD_NODES` registers only `TYPE_DECLARATION` nodes for this
			// checker.
			IXTypeDeclaration xtd = (IXTypeDeclaration) javanode;
			IXTypeBinding ixtb = xtd.resolveBinding();
			// An unresolved binding or a type that `SerialUtil` does not treat as serializable
			// ends the check without errors.
			if (isNullBinding(ixtb) || !SerialUtil.isImplementsSerializable(ixtb, true)) {
				return FALSE;
			}

			// Only fields declared directly in this type are mapped, so all later name lookups
			// ignore inherited fields.
			Map<String, IXVariableDeclarationFragment> fieldsMap = getFieldsMap(xtd);
			IXVariableDeclarationFragment serialPersistentFields =
				getSerialPersistentFields(fieldsMap);
			if (serialPersistentFields == null)
				return FALSE;

			List<JtestError> errors = new ArrayList<JtestError>();
			checkTransient(fieldsMap, serialPersistentFields, errors);
			// The node is marked `TRUE` only when at least one element was reported, and the
			// collected errors travel with it under the "ERRORS" attribute.
			if (errors.size() > 0) {
				node.setAttribute("ERRORS", errors);
				return TRUE;
			} else {
				return FALSE;
			}
		}

		/**
		 * Appends one error per offending element to `errors`; its boolean result is not used by
		 * `check`.
		 */
		private boolean checkTransient(Map<String, IXVariableDeclarationFragment> fieldsMap,
				IXVariableDeclarationFragment serialPersistentFields, List<JtestError> errors) {
			IXExpression xe = serialPersistentFields.getInitializer();
			if (xe == null)
				return false;

			// Both `new ObjectStreamField[] {...}` and a bare `{...}` initializer are accepted;
			// any other initializer, such as a method call, yields no errors.
			IXArrayInitializer xai = null;
			int nodeType = xe.getNodeType();
			if (nodeType == IXASTNode.ARRAY_CREATION) {
				xai = ((IXArrayCreation) xe).getInitializer();
			} else if (nodeType == IXASTNode.ARRAY_INITIALIZER) {
				xai = (IXArrayInitializer) xe;
			}

			if (xai == null)
				return false;

			// Each element is judged on its own, e.g. `{ new ObjectStreamField("a", int.class), B
			// }` with transient field `a` reports the first element with the name "a".
			List<IXExpression> xes = xai.expressions();
			for (Iterator<IXExpression> iter = xes.iterator(); iter.hasNext();) {
				IXExpression xe0 = iter.next();
				String name = getTransientName(fieldsMap, xe0);
				if (name != null) {
					errors.add(new JtestError(getPosition(xe0),
						getErrorMessage(1, name)));
				}
			}

			return false;
		}

		/**
		 * Keys are identifiers, so if two fragments share a name, the later one in declaration
		 * order replaces the earlier one.
		 */
		private Map<String, IXVariableDeclarationFragment> getFieldsMap(IXTypeDeclaration xtd) {
			Map<String, IXVariableDeclarationFragment> fieldsMap =
				new HashMap<String, IXVariableDeclarationFragment>();
			IXFieldDeclaration[] xfds = xtd.getFields();
			for (int i = 0; i < xfds.length; i++) {
				IXFieldDeclaration xfd = xfds[i];
				List<IXVariableDeclarationFragment> xvdfs = xfd.fragments();
				for (Iterator<IXVariableDeclarationFragment> iter = xvdfs.iterator(); iter
					.hasNext();) {
					IXVariableDeclarationFragment xvdf = iter.next();
					String name = xvdf.getName().getIdentifier();
					fieldsMap.put(name, xvdf);
				}
			}
			return fieldsMap;
		}

		/**
		 * Follows a named reference to a field of this type that is static final and initialized
		 * directly with `new ...`; any other reference yields null.
		 */
		private IXClassInstanceCreation getMatchingCreation(
				Map<String, IXVariableDeclarationFragment> fieldsMap, IXExpression xe) {
			IXClassInstanceCreation xcic = null;
			IXVariableDeclarationFragment xvdf = getMatchingField(fieldsMap, xe);
			if (xvdf != null) {
				IXVariableBinding ixvb = xvdf.resolveBinding();
				if (!isNullBinding(ixvb)) {
					int mods = ixvb.getModifiers();
					if (XModifierUtil.isStatic(mods) && XModifierUtil.isFinal(mods)) {
						IXExpression xe0 = xvdf.getInitializer();
						if (xe0 != null
							&& xe0.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION) {
							xcic = (IXClassInstanceCreation) xe0;
						}
					}
				}
			}
			return xcic;
		}

		private IXVariableDeclarationFragment getMatchingField(
				Map<String, IXVariableDeclarationFragment> fieldsMap, IXExpression xe) {
			IXSimpleName xsn = null;
			int nodeType = xe.getNodeType();
			// For `this.x`, `Foo.x` and `x` alike only the final simple name is looked up, so
			// `isMatch` must confirm the reference really resolves to this type's field.
			if (nodeType == IXASTNode.FIELD_ACCESS) {
				xsn = ((IXFieldAccess) xe).getName();
			} else if (nodeType == IXASTNode.QUALIFIED_NAME) {
				xsn = ((IXQualifiedName) xe).getName();
			} else if (nodeType == IXASTNode.SIMPLE_NAME) {
				xsn = (IXSimpleName) xe;
			}

			if (xsn != null) {
				String name = xsn.getIdentifier();
				IXVariableDeclarationFragment xvdf = fieldsMap.get(name);
				if (xvdf != null && isMatch(xvdf, xsn))
					return xvdf;
			}

			return null;
		}

		/**
		 * The first constructor argument must evaluate to a constant string, e.g. "count" or a
		 * concatenation of constants; a non-constant argument, no arguments, or a name absent from
		 * the map yields null.
		 */
		private IXVariableDeclarationFragment getObjectStreamFieldReference(
				Map<String, IXVariableDeclarationFragment> fieldsMap, IXClassInstanceCreation xcic) {
			List<IXExpression> xes = xcic.arguments();
			if (xes.size() > 0) {
				IXExpression xe0 = xes.get(0);
				Object o = ExprEvaluateUtil.evaluateString(xe0);
				if (o instanceof String) {
					String name = (String) o;
					IXVariableDeclarationFragment xvdf = fieldsMap.get(name);
					if (xvdf != null)
						return xvdf;
				}
			}
			return null;
		}

		/**
		 * The field must carry the exact name, pass the `SerialUtil` check and be private, static
		 * and final; otherwise null is returned and `check` reports nothing.
		 */
		private IXVariableDeclarationFragment getSerialPersistentFields(
				Map<String, IXVariableDeclarationFragment> fieldsMap) {
			IXVariableDeclarationFragment xvdf = fieldsMap.get("serialPersistentFields");
			if (xvdf != null) {
				IXVariableBinding ixvb = xvdf.resolveBinding();
				try {
					if (SerialUtil.isSerialPersistentFields(ixvb)) {
						int mods = ixvb.getModifiers();
						if (XModifierUtil.isPrivate(mods) && XModifierUtil.isStatic(mods)
							&& XModifierUtil.isFinal(mods)) {
							return xvdf;
						}
					}
				} catch (NullBindingException ex) {
					error(ex);
				}
			}

			return null;
		}

		/**
		 * Returns the name of the transient field that an element points at, or null when the
		 * element is not a recognised creation or reference, or when the named field is not
		 * transient.
		 */
		private String getTransientName(Map<String, IXVariableDeclarationFragment> fieldsMap,
				IXExpression xe) {
			IXClassInstanceCreation xcic = null;
			int nodeType = xe.getNodeType();
			if (nodeType == IXASTNode.CLASS_INSTANCE_CREATION) {
				xcic = (IXClassInstanceCreation) xe;
			} else if (nodeType == IXASTNode.FIELD_ACCESS || nodeType == IXASTNode.QUALIFIED_NAME
				|| nodeType == IXASTNode.SIMPLE_NAME) {
				xcic = getMatchingCreation(fieldsMap, xe);
			}

			if (xcic != null) {
				if (isObjectStreamField(xcic)) {
					IXVariableDeclarationFragment xvdf =
						getObjectStreamFieldReference(fieldsMap, xcic);
					if (xvdf == null)
						return null;

					IXVariableBinding ixvb = xvdf.resolveBinding();
					if (!isNullBinding(ixvb) && SerialUtil.isTransient(ixvb))
						return xvdf.getName().getIdentifier();
				}
			}

			return null;
		}

		/**
		 * Both sides are reduced to their declaration bindings before comparing, so a same-named
		 * field of another class, as in `Other.x`, does not match this type's `x`.
		 */
		private boolean isMatch(IXVariableDeclarationFragment xvdf, IXSimpleName xsn) {
			IXVariableBinding ixvb = xvdf.resolveBinding();
			if (!isNullBinding(ixvb)) {
				ixvb = ixvb.getVariableDeclarationBinding();
				IXBinding ixb = xsn.resolveBinding();
				if (!isNullBinding(ixb) && ixb.getKind() == IXBinding.VARIABLE) {
					IXVariableBinding ixvb0 = (IXVariableBinding) ixb;
					ixvb0 = ixvb0.getVariableDeclarationBinding();
					if (ixvb0.equals(ixvb))
						return true;
				}
			}
			return false;
		}

		private boolean isObjectStreamField(IXClassInstanceCreation xcic) {
			// An unresolved creation type counts as not matching rather than raising an error.
			IXTypeBinding ixtb = xcic.resolveTypeBinding();
			if (!isNullBinding(ixtb))
				return SerialUtil.isObjectStreamField(ixtb);
			return false;
		}
	}

	public TSPF(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node head_node) {
		// Every head node gets a fresh checker paired with the default error display.
		head_node.setNodeChecker(new SerialPersistentFieldsChecker());
		head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}
}
