/*
 * Reports classes that extend a configured supertype but whose qualified name does not fully match
 * the pattern set with that supertype. The base rule supplies the configured HierarchyBean
 * entries, and ExtendsChecker sends each type declaration head node to checkClassHierarchy.
 */
package com.ellelia.jtest.standards.rules.builtin.NAMING;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

public class EXTENDS extends AbstractCheckHierarchy {
	public static String CHECK_HIERARCHY = "CHECK_HIERARCHY";
	public static String EXPECTED_NAMES = "EXPECTED_NAMES";
	public static String EXTENDS_CLASSES = "EXTENDS_CLASSES";
	public static final String SET_CLASS_NAME = "SET_CLASS_NAME";

	public static int CHECK_HIERARCHY_INDEX = 0;
	public static int EXPECTED_NAMES_INDEX = 1;
	public static int EXPECTED_SUPERTYPE_INDEX = 2;

	private final class ExtendsChecker extends HierarchyChecker {
		public List<HierarchyBean> checkHierarchy(IXTypeDeclaration typeDeclaration) {
			return checkClassHierarchy(typeDeclaration);
		}
	}

	public EXTENDS (JtestRuleTemplate ruleTemplate) {
		super (ruleTemplate);
	}

	/**
	 * A type equal to the expected supertype is skipped. With supertype p.Base and pattern .*Impl,
	 * p.Widget extending p.Base fails while p.WidgetImpl passes, because matches() must cover the
	 * whole name. The hierarchy flag decides whether only the direct superclass or the whole chain
	 * is checked.
	 */
	public List<HierarchyBean> checkClassHierarchy(IXTypeDeclaration typeDeclaration) {
		IXTypeBinding typeBind = typeDeclaration.resolveBinding();
		List<HierarchyBean> failedHierarchyBeans = new ArrayList<HierarchyBean>();

		String sQualifiedName = typeBind.getQualifiedName2();
		for (HierarchyBean hierarchyBean : getHierarchyBeans()) {
			if (!sQualifiedName.equals(hierarchyBean.getExpectedSuperType())) {
				if (typeBind.isSuperClassContain(hierarchyBean.getExpectedSuperType(), hierarchyBean.isCheckHierarchy())
						&& !hierarchyBean.getExpectedNames().matcher(sQualifiedName).matches()) {
					failedHierarchyBeans.add(hierarchyBean);
				}
			}
		}

		return failedHierarchyBeans;
	}

	@Override
	protected String getTableKey() {
		return SET_CLASS_NAME;
	}

	@Override
	public int getCheckHierarchyIndex() {
		return CHECK_HIERARCHY_INDEX;
	}

	@Override
	public int getExpectedNameIndex() {
		return EXPECTED_NAMES_INDEX;
	}

	@Override
	public int getExpectedSuperTypeIndex() {
		return EXPECTED_SUPERTYPE_INDEX;
	}

	@Override
	protected void build(Node headNode) {
		super.build(headNode);
		// ExtendsChecker is installed after super.build has done the base setup.
		headNode.setNodeChecker(new ExtendsChecker());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return new int[] { IXASTNode.TYPE_DECLARATION };
	}
}
