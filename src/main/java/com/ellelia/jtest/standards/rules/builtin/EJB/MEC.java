/*
 * Reports, for each class whose type hierarchy includes javax.ejb EntityBean, any ejbCreate method
 * that has no ejbPostCreate with a matching definition, and optionally the reverse. The checker
 * keys each resolved ejbCreate and ejbPostCreate declaration by its method definition. It derives
 * each one's counterpart definition with getDefinition and stores the unmatched declarations on
 * the node under "ERROR". The error display reads that array and emits one error per declaration,
 * naming the missing counterpart. The option that build reads from the store is the one check
 * consults.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class MEC extends AbstractParameterizedRule {
	private static final String[] BEAN_ARRAY = new String[] { "EntityBean" };
	private static final String[] PKG_ARRAY = new String[] { "javax.ejb" };
	private static final int[] HEAD_NODES = new int[] { IXASTNode.TYPE_DECLARATION };

	public static final String UNMATCHED_POST = "UNMATCHED_POST";
	public static final boolean UNMATCHED_POST_DEFAULT = false;

	/**
	 * When false, ejbPostCreate methods are not reported and only ejbCreate methods lacking a
	 * counterpart are. build overwrites it with the stored UNMATCHED_POST value.
	 */
	private boolean _bUnmatchedPostObj = UNMATCHED_POST_DEFAULT;

	public MEC(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node head_node) {
		head_node.setNodeChecker(new EJBBeanChecker());
		head_node.setErrorDisplay(new EJBBeanError());
		_bUnmatchedPostObj = getBooleanStoreValue(UNMATCHED_POST);
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}

	private final class EJBBeanChecker implements IJavaNodeChecker {
		@Override
		public CheckType.CType check(Node node, IXASTNode javanode) {
			IXTypeDeclaration tdecl = (IXTypeDeclaration) javanode;
			IXTypeBinding tb = tdecl.resolveBinding();
			if (isNullBinding(tb))
				return ICheckerType.FALSE;
			IXTypeBinding[] hier = RulesUtil.getTypeHierarchy(tb, false, true);
			if (!RulesUtil.containEquals(hier, PKG_ARRAY, BEAN_ARRAY))
				return ICheckerType.FALSE;
			IXMethodDeclaration[] methods = tdecl.getMethods();
			// Keyed by the full method definition so overloads stay apart, and two declarations
			// with the same definition collapse to the later one. Declarations whose binding does
			// not resolve are left out, so they are neither reported nor counted as a counterpart.
			Map<String, IXMethodDeclaration> method_table = new HashMap<String, IXMethodDeclaration>();
			for (int i = 0; i < methods.length; i++) {
				String name = methods[i].getName().getIdentifier();
				if ("ejbCreate".equals(name) || "ejbPostCreate".equals(name)) {
					IXMethodBinding mb = methods[i].resolveBinding();
					if (isNullBinding(mb))
						continue;
					String mdef = mb.getMethodDefinition(true);
					method_table.put(mdef, methods[i]);
				}
			}
			List<IXMethodDeclaration> error = new ArrayList<IXMethodDeclaration>();
			Collection<IXMethodDeclaration> col = method_table.values();
			Iterator<IXMethodDeclaration> iter = col.iterator();
			while (iter.hasNext()) {
				IXMethodDeclaration mdecl = iter.next();
				// def is the counterpart's definition: for example, ejbCreate(int) yields
				// ejbPostCreate(int), which is then looked up among the collected keys.
				String def = getDefinition(mdecl, true);
				if (def == null)
					continue;
				// The ejbPostCreate-to-ejbCreate direction is checked only when the option is on.
				if (def.startsWith("ejbPostCreate") && !_bUnmatchedPostObj)
					continue;
				if (!method_table.containsKey(def))
					error.add(mdecl);
			}
			if (error.size() > 0) {
				node.setAttribute("ERROR", error.toArray(new IXMethodDeclaration[error.size()]));
				return ICheckerType.TRUE;
			}
			return ICheckerType.FALSE;
		}
	}

	/**
	 * Swaps the ejbCreate/ejbPostCreate prefix of the method's definition and relies on that
	 * definition starting with the method name. For ejbPostCreate(String), the text after the
	 * 13-character name, (String), is appended to ejbCreate. Returns null for a missing
	 * declaration, an unresolved binding or any other method name.
	 */
	private static String getDefinition(IXMethodDeclaration mdecl, boolean qn) {
		if (mdecl == null || isNullBinding(mdecl.resolveBinding()))
			return null;
		String def = mdecl.resolveBinding().getMethodDefinition(qn);
		String name = mdecl.getName().getIdentifier();
		if ("ejbCreate".equals(name)) {
			return new StringBuilder("ejbPostCreate").append(def.substring("ejbCreate".length())).toString();
		} else if ("ejbPostCreate".equals(name)) {
			return new StringBuilder("ejbCreate").append(def.substring("ejbPostCreate".length())).toString();
		}
		return null;
	}

	private final class EJBBeanError implements IJavaErrorDisplay {
		@Override
		public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node)
				throws Exception {
			// The array set by EJBBeanChecker. The definition is recomputed here so that the
			// message argument is the missing counterpart rather than the method that was found.
			IXMethodDeclaration[] methods = (IXMethodDeclaration[]) node.getAttribute("ERROR");
			List<JtestError> errors = new ArrayList<JtestError>();
			if (methods != null && methods.length > 0) {
				for (int i = 0; i < methods.length; i++) {
					String def = getDefinition(methods[i], true);
					if (def == null)
						continue;
					IXSimpleName name = methods[i].getName();
					JtestError error = new JtestError(getPosition(name), getErrorMessage(1, def));
					errors.add(error);
				}
			}
			return toJtestErrorArray(errors);
		}
	}
}
