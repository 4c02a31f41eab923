/*
 * Reports classes that implement a configured interface but whose qualified name does not fully
 * match the pattern set with it. The base rule supplies the configured HierarchyBean entries, and
 * ImplsChecker sends each type declaration head node to checkInterfaceHierarchy.
 */
package com.ellelia.jtest.standards.rules.builtin.NAMING;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

public class IMPLS extends AbstractCheckHierarchy {
	public static String CHECK_HIERARCHY = "CHECK_HIERARCHY";
	public static String EXPECTED_NAMES = "EXPECTED_NAMES";
	public static String IMPLEMENTS_INTERFACES = "IMPLEMENTS_INTERFACES";
	public static final String SET_CLASS_NAME = "SET_CLASS_NAME";

	public static int CHECK_HIERARCHY_INDEX = 0;
	public static int EXPECTED_NAMES_INDEX = 1;
	public static int EXPECTED_SUPERTYPE_INDEX = 2;

	private final class ImplsChecker extends HierarchyChecker {
		public List<HierarchyBean> checkHierarchy(IXTypeDeclaration typeDeclaration) {
			return checkInterfaceHierarchy(typeDeclaration);
		}
	}
	
	public IMPLS(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	/**
	 * The interface itself is skipped. With interface p.Service and pattern .*ServiceImpl, p.Store
	 * implementing p.Service fails while p.StoreServiceImpl passes, since matches() must cover the
	 * whole name. The hierarchy flag passed to isSuperInterfaceContain decides how deep the
	 * supertypes are searched.
	 */
	public List<HierarchyBean> checkInterfaceHierarchy(IXTypeDeclaration typeDeclaration) {
		IXTypeBinding typeBind = typeDeclaration.resolveBinding();
		List<HierarchyBean> failedHierarchyBeans = new ArrayList<HierarchyBean>();

		String sQualifiedName = typeBind.getQualifiedName2();
		for (HierarchyBean hierarchyBean : getHierarchyBeans()) {
			if (!sQualifiedName.equals(hierarchyBean.getExpectedSuperType())) {
				if (typeBind.isSuperInterfaceContain(hierarchyBean.getExpectedSuperType(), hierarchyBean.isCheckHierarchy())
						&& !hierarchyBean.getExpectedNames().matcher(sQualifiedName).matches()) {
					failedHierarchyBeans.add(hierarchyBean);
				}
			}
		}

		return failedHierarchyBeans;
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
	public String getTableKey() {
		return SET_CLASS_NAME; 
	}

	@Override
	protected void build(Node headNode) {
		super.build(headNode);
		// ImplsChecker is installed after super.build has done the base setup.
		headNode.setNodeChecker(new ImplsChecker());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return new int[] { IXASTNode.TYPE_DECLARATION };
	}

}
