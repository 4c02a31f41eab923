/*
 * Reports private fields that are never used, judged across the whole compilation unit.
 * UnitChecker runs on the unit node and scans every simple name bound to a private field. It
 * publishes two sets of field definitions as global node attributes: usage for later non-null
 * assignments, and referenced for other later occurrences. FieldChecker then selects private field
 * fragments under each field declaration, and FieldError reads the shared sets back to decide
 * which fragments to report. The options read in build switch off final fields and enable a second
 * message for fields that are referenced but never given a non-null value.
 */
package com.ellelia.jtest.standards.rules.builtin.UC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.ICollectorScope;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class PF extends AbstractParameterizedRule {

	private static final int[] HEAD_NODES = {IXASTNode.COMPILATION_UNIT}; // compilation units
	private static final String USAGE = "USAGE";
	private static final String REFERENCED = "REFERENCED";

	public final static String CHECK_INIT_NULL = "CHECK_INIT_NULL";
	public final static String IGNORE_FINAL    = "IGNORE_FINAL";

	public final static boolean DEFAULT_IGNORE_FINAL    = true;
	public final static boolean CHECK_INIT_NULL_DEFAULT = false;

	private boolean _ignoreNullAssign   = false;
	private boolean _bIgnoreFinalObject = false;

	public PF(final JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void build(final Node head_node) {

		head_node.setNodeChecker(new UnitChecker());

		// field declaration
		final Node field_decl = new Node(IXASTNode.FIELD_DECLARATION, this, head_node.getFilePath());

		// variable declaration fragment
		final Node field = new Node(IXASTNode.VARIABLE_DECLARATION_FRAGMENT, this, head_node.getFilePath());
		field.setNodeChecker(new FieldChecker());
		field.setErrorDisplay(new FieldError());
		field.setCollector("DUMP", ICollectorScope.LOCAL_SCOPE);

		// Chains unit, then field declaration, then declaration fragment, so FieldChecker sees
		// fragments only inside field declarations.
		head_node.next(field_decl);
		field_decl.next(field);

		// Options are read on every build and stored in instance fields that the inner FieldError
		// reads; CHECK_INIT_NULL drives _ignoreNullAssign and IGNORE_FINAL drives
		// _bIgnoreFinalObject.
		_ignoreNullAssign   = getBooleanStoreValue(CHECK_INIT_NULL);
		_bIgnoreFinalObject = getBooleanStoreValue(IGNORE_FINAL);
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}

	private static final class FieldChecker implements IJavaNodeChecker {

		@Override
		public CheckType.CType check(final Node node, final IXASTNode javanode) {

			final IXVariableDeclarationFragment frag = (IXVariableDeclarationFragment) javanode;

			final String name = frag.getName().getIdentifier();

			// TRUE only for a private field not named serialVersionUID; DONT_CARE otherwise,
			// including unresolved bindings.
			if (!isNullBinding(frag.resolveBinding())) {
				if (XModifierUtil.isPrivate(frag.resolveBinding().getModifiers()) &&
						!serialVersionUID.equals(name)) {

					if (frag.resolveBinding().isField()) {

						return ICheckerType.TRUE;
					}
				}
			}

			return ICheckerType.DONT_CARE;
		}

		private static final String serialVersionUID = "serialVersionUID";
	}

	private final class UnitChecker implements IJavaNodeChecker {

		@Override
		public CheckType.CType check(final Node node, final IXASTNode javanode) {

			// Missing sets are replaced by empty ones before publishing.
			final UsageInfo info = getFieldReferences();
			Set<String> usage = info.usage;
			Set<String> referenced = info.referenced;
			if (usage == null) {
				usage = new HashSet<String>();
			}
			if (referenced == null) {
				referenced = new HashSet<String>();
			}
			// Global attributes are the channel to FieldError, which runs on the fragment nodes
			// and reads the sets back by the same keys.
			Node.setGlobalAttribute(USAGE, usage);
			Node.setGlobalAttribute(REFERENCED, referenced);
			return ICheckerType.TRUE;
		}

		private UsageInfo getFieldReferences() {

			final IXCompilationUnit unit = getCompilationUnit();

			// all simple names in the unit
			final Collection<IXASTNode> nodes = getNodes(new int[]{IXASTNode.SIMPLE_NAME}, null, unit.getStartPosition(), unit.getLength());

			// total records every definition seen, and a name counts toward usage or referenced
			// only when its definition is already in total. Example: private int x = 5; followed
			// by x = 3; and foo(x). If the declaration comes first it only fills total, x = 3 adds
			// to usage and foo(x) adds to referenced.
			final Set<String> referenced = new HashSet<String>();
			final Set<String> usage = new HashSet<String>();
			final Set<String> total = new HashSet<String>();

			for (final IXASTNode node : nodes) {
				final IXSimpleName simpleName = (IXSimpleName) node;

				final IXBinding binding = simpleName.resolveBinding();
				// Skips unresolved names, non-variables, locals and parameters, and non-private
				// fields.
				if (isNullBinding(binding)) {
					continue;
				}

				final int kind = binding.getKind();

				if (kind != IXBinding.VARIABLE) { // variable binding
					continue;
				}
				final IXVariableBinding vb = (IXVariableBinding) binding;
				if (!vb.isField()) {
					continue;
				}

				final int modifier = vb.getModifiers();
				if (!XModifierUtil.isPrivate(modifier)) {
					continue;
				}

				// Fields are keyed by RulesUtil.getDefinition, so the sets hold definition
				// strings, not plain names.
				final String def = RulesUtil.getDefinition(vb);

				if (isInit(simpleName)) {
					if (total.contains(def)) {
						usage.add(def);
					}
				} else {
					if (total.contains(def)) {
						referenced.add(def);
					}
				}

				// Added after the classification, so the occurrence that first adds a definition
				// is never classified itself.
				total.add(def);
			}

			return new UsageInfo(usage, referenced);
		}

		/**
		 * True when the name is the left side of an assignment whose right side is not the null
		 * literal. Also true when the name is the declared name of a declaration fragment with a
		 * non-null-literal initializer. Parentheses are stripped, so `(a) = (null)` is not an init.
		 */
		private boolean isInit(final IXSimpleName sn) {

			// Walks every ancestor, but each test requires sn itself to be the left side or the
			// declared name, so enclosing assignments that contain sn elsewhere do not count.
			IXASTNode parent = sn.getParent();

			while (parent != null) {

				if (parent.getNodeType() == IXASTNode.ASSIGNMENT) { // assignment
					final IXAssignment assign = (IXAssignment) parent;
					if (assign.getLeftHandSide().getRidOfParenthesizedExpression().equals(sn)) {
						// 33 is the null literal
						if (assign.getRightHandSide().getRidOfParenthesizedExpression().getNodeType() != IXASTNode.NULL_LITERAL) {
							return true;
						}
					}
				} else
				if (parent.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT) { // variable declaration fragment
					final IXVariableDeclarationFragment frag = (IXVariableDeclarationFragment) parent;
					IXExpression init = frag.getInitializer();
					if (init != null && frag.getName().equals(sn)) {
						init = init.getRidOfParenthesizedExpression();
						if (init.getNodeType() != IXASTNode.NULL_LITERAL) {
							return true;
						}
					}
				}

				parent = parent.getParent();
			}

			return false;
		}

		/**
		 * Plain pair of the two sets returned by getFieldReferences.
		 */
		private class UsageInfo {
			UsageInfo(final Set<String> u, final Set<String> r) {
				this.usage = u;
				this.referenced = r;
			}
			final Set<String> usage;
			final Set<String> referenced;
		}
	}

	private final class FieldError implements IJavaErrorDisplay {
		@SuppressWarnings("unchecked")
		@Override
		public List<IJtestError> getErrors(final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node) {

			// Reads the sets UnitChecker published; usage is defaulted to empty here.
			Set<String> usage = (Set<String>) Node.getGlobalAttribute(USAGE);
			Set<String> referenced = (Set<String>) Node.getGlobalAttribute(REFERENCED);
			if (usage == null) {
				usage = new HashSet<String>();
			}
			final List<JtestError> errors = new ArrayList<JtestError>();

			for (final IXASTNode javanode : javanodes) {

				final IXVariableDeclarationFragment frag = (IXVariableDeclarationFragment) javanode;
				// With IGNORE_FINAL set, final fields are never reported.
				if (_bIgnoreFinalObject && XModifierUtil.isFinal(frag.resolveBinding().getModifiers())){
					continue;
				}

				final IXSimpleName name = frag.getName();

				final IXVariableBinding vb = frag.resolveBinding();
				final String def = RulesUtil.getDefinition(vb);

				// Without CHECK_INIT_NULL, a field is reported with message 1 only when it neither
				// receives a later non-null assignment nor is referenced.
				if (!_ignoreNullAssign) {
					if (!usage.contains(def) && !referenced.contains(def)) {
						final JtestError error = new JtestError(getPosition(name),
								getErrorMessage(1, name.getIdentifier()));
						errors.add(error);
					}
				} else {

					// With CHECK_INIT_NULL, a field with a later non-null assignment is never
					// reported. One that is not even referenced gets message 1, and one that is
					// referenced but has a null-literal initializer or none gets message 2.
					// Example: private Object a = null; read once in a method gives message 2.
					if (!usage.contains(def)) {
						if (!referenced.contains(def)) {
							final JtestError error = new JtestError(getPosition(name),
									getErrorMessage(1, name.getIdentifier()));
							errors.add(error);
						} else {
							final IXExpression init = frag.getInitializer();
							if (init != null) {
								if (init.getRidOfParenthesizedExpression().getNodeType() == IXASTNode.NULL_LITERAL) { // null literal
									final JtestError error = new JtestError(getPosition(name),
											getErrorMessage(2, name.getIdentifier()));
									errors.add(error);
								}
							} else {
								final JtestError error = new JtestError(getPosition(name),
										getErrorMessage(2, name.getIdentifier()));
								errors.add(error);
							}
						}
					}
				}
			}

			return toJtestErrorArray(errors);
		}
	}
}
