/*
 * Reports private type declarations whose qualified name is not referenced anywhere in the
 * compilation unit beyond the declaration itself. UnitChecker runs once on the compilation unit
 * head node. It scans every simple name in the file, builds the set of private type names that are
 * used, and publishes it as the NAME_SET global attribute. A chained type-declaration node keeps
 * only private declarations through ClassChecker. ClassError then looks each one up in that set
 * and reports the ones that are missing. If the attribute is absent, ClassError falls back to an
 * empty set, so every resolved private declaration is reported.
 */
package com.ellelia.jtest.standards.rules.builtin.UC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXEnumConstantDeclaration;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.ICollectorScope;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 *  This class procedurally implements UPC rule.
 * 
 *  This rule reports private nested types that are never referenced
 *  apart from their own declaration.
 */
public final class UPC extends JavaRule {

	/**
	 * Starting at the compilation unit lets the reference scan cover the whole file in one pass.
	 */
	private static final int[] HEAD_NODES = new int[] { IXASTNode.COMPILATION_UNIT };

	/**
	 * UnitChecker stores the used-name set under this key and ClassError reads it back, so both
	 * must use the same string.
	 */
	private static final String NAME_SET = "NAME_SET";

	private final class UnitChecker implements IJavaNodeChecker {

		@Override
		public CheckType.CType check( Node node, IXASTNode javanode ) {
			Set<String> name_set = getTypeReferences();
			if (name_set == null)
				name_set = new HashSet<String>();
			
			Node.setGlobalAttribute(NAME_SET, name_set);
			return ICheckerType.TRUE;
		}

		/**
		 * Collects the qualified names of private types that occur more than once as resolved
		 * simple names, plus types reached through enum constant arguments. For example, if
		 * private class Inner appears at its declaration and again as a field type, the first hit
		 * only adds it to total and the second adds it to usage. A type named only once never
		 * reaches usage.
		 */
		private Set<String> getTypeReferences() {
			IXCompilationUnit unit = getCompilationUnit();
			Collection<IXASTNode> nodes = getNodes( new int[] { IXASTNode.SIMPLE_NAME }, null,
			                                        unit.getStartPosition(),
			                                        unit.getLength() );
			// total remembers every private type name seen so far and detects the repeat; usage
			// holds the names counted as referenced.
			Set<String> usage = new HashSet<String>();
			Set<String> total = new HashSet<String>();
			IXBinding b;
			for (IXASTNode node : nodes) {
				IXSimpleName simple_name = (IXSimpleName) node;
				b = simple_name.resolveBinding();
				if (isNullBinding(b)) {
					// unresolved name inside an enum constant: record the types
					// referenced by qualified names in its argument list
					IXEnumConstantDeclaration enumConst = simple_name.getEnclosingNode(IXASTNode.ENUM_CONSTANT_DECLARATION);
					// Unresolved names that are not inside an enum constant are skipped without
					// recording anything.
					if (enumConst != null ) {
						List<IXExpression> exprs = enumConst.arguments();
						populateSet(usage, exprs);
					}					
					continue;
				}

				int kind = b.getKind();
				// Only bindings of kind TYPE are cast to IXTypeBinding below; all other names are
				// ignored.
				if (kind != IXBinding.TYPE)
					continue;

				// collect only reference to private nested classes

				IXTypeBinding tb = (IXTypeBinding) b;
				int modifier = tb.getModifiers();
				// Only private types can be reported by ClassChecker, so references to other types
				// are not tracked.
				if (!(XModifierUtil.isPrivate(modifier)))
					continue;

				// the first occurrence is the declaration itself
				String def = getDefinition(tb);
				if (total.contains(def))
					usage.add(def);

				total.add(def);
			}

			return usage;
		}

		/**
		 * For each qualified name in the arguments that resolves to a variable, adds the qualified
		 * name of the variable's declaring class. For an argument such as Holder.VALUE, Holder
		 * counts as used even though the surrounding name did not resolve.
		 */
		private void populateSet(Set<String> usage, List<IXExpression> exprs) {
			for (IXExpression expr : exprs) {
				@SuppressWarnings("unchecked")
				List<IXASTNode> accesses = expr.findNodes(new int[] { IXASTNode.QUALIFIED_NAME });
				for (IXASTNode currNode : accesses) {
					if (currNode.getNodeType() == IXASTNode.QUALIFIED_NAME) {
						IXQualifiedName qn = (IXQualifiedName) currNode;
						IXBinding bind = qn.resolveBinding();
						// Unresolved names and bindings of any other kind are ignored.
						if (!isNullBinding(bind) && bind.getKind() == IXBinding.VARIABLE) {
							IXTypeBinding tbind = ((IXVariableBinding) bind).getDeclaringClass();
							usage.add(getDefinition(tbind));
						}
					}
				}
			}
		}
	}

	/**
	 * Accepts a type declaration only if it carries the private modifier; every other declaration
	 * yields FALSE.
	 */
	private static final class ClassChecker implements IJavaNodeChecker {

		@Override
		public CheckType.CType check( Node node, IXASTNode astnode ) {
			IXAbstractTypeDeclaration decl = (IXAbstractTypeDeclaration) astnode;

			if (!XModifierUtil.isPrivate(decl.getModifiers()))
				return ICheckerType.FALSE;

			return ICheckerType.TRUE;
		}

	}

	public UPC(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build( Node head_node ) {
		head_node.setNodeChecker(new UnitChecker());

		// type declaration nodes
		Node type_decl = new Node(new int[] {
		                          IXASTNode.TYPE_DECLARATION,
		                          IXASTNode.ENUM_DECLARATION,
									IXASTNode.ANNOTATION_TYPE_DECLARATION}, this,
		                          head_node.getFilePath() );
		type_decl.setNodeChecker(new ClassChecker());
		type_decl.setErrorDisplay(new ClassError());
		type_decl.setCollector("DUMP", ICollectorScope.LOCAL_SCOPE);
		// Chains class, enum and annotation type declarations beneath the unit node, so that they
		// are checked against the set built by UnitChecker.
		head_node.next(type_decl);
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}

	/**
	 * Set entries are keyed by fully qualified name, so nested types with the same simple name
	 * inside different outer types stay distinct. An unresolved binding yields the empty string.
	 */
	private static String getDefinition( IXTypeBinding tb ) {
		if (isNullBinding(tb))
			return "";

		return tb.getQualifiedName();
	}

	private final class ClassError implements IJavaErrorDisplay {

		@Override
		@SuppressWarnings("unchecked")
		public List<IJtestError> getErrors( List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node ) {
			// A raw Set is used because the attribute comes back as Object. A missing attribute
			// becomes an empty set, which makes every resolved private declaration reportable.
			Set usage = (Set) Node.getGlobalAttribute(NAME_SET);
			if (usage == null)
				usage = new HashSet();

			List<JtestError> errors = new ArrayList<JtestError>();
			for (IXASTNode javanode : javanodes) {
				IXAbstractTypeDeclaration decl = (IXAbstractTypeDeclaration) javanode;
				
				IXSimpleName name = decl.getName();				
				String type = RulesUtil.getType(decl);
				IXTypeBinding tb = decl.resolveBinding();
				// A declaration without a resolvable binding has no qualified name to look up, so
				// it is skipped rather than reported.
				if (isNullBinding(tb))
					continue;
					
				String def = getDefinition(tb);
				if (usage.contains(def))
					continue;

				JtestError error;
				// The error is placed on the declaration's name. The message receives the type
				// kind from RulesUtil.getType and the simple identifier.
				error = new JtestError( getPosition(name),
				                        getErrorMessage(1, type, name.getIdentifier()) );

				errors.add(error);
			}

			return toJtestErrorArray(errors);
		}

	}

}
