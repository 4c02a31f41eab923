/*
 * Reports runs of field constants in a type declaration that `EnumUtil` counts as consecutive,
 * when a run is at least as long as the configured minimum. Types at source level 4 or lower are
 * skipped. Fragments from all field declarations are flattened in order, and each run is measured
 * from its first fragment. The checker stores its errors under "ERRORS", and `EnumError` returns
 * that list.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.EnumUtil;
import com.ellelia.jtest.standards.utils.StandardsUtil;
import com.ellelia.xtest.common.math.UInteger;

import java.util.ArrayList;
import java.util.List;

public class UET extends AbstractParameterizedRule {

	public UET(final JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	public static final String CONSECUTIVE_CONSTS = "CONSECUTIVE_CONSTS";
	public static final String MIN_CONSECUTIVE = "4";

	/**
	 * Stays 0 until `build` parses the stored CONSECUTIVE_CONSTS string.
	 */
	private int _minConsecutive = 0;

	@Override
	protected void build(final Node<IXASTNode, IXCompilationUnit> head_node) {
		head_node.setNodeChecker(new EnumChecker());
		head_node.setErrorDisplay(new EnumError());
		_minConsecutive = UInteger.parseInt(getStringStoreValue(CONSECUTIVE_CONSTS));
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return new int[] {IXASTNode.TYPE_DECLARATION};
	}

	private final class EnumChecker implements IJavaNodeChecker {

		private static final double JDK_15 = 1.5;

		@Override
		public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javanode) {
			IXTypeDeclaration tdecl = (IXTypeDeclaration)javanode;

			// At source level 4 or lower the check stops before any field is scanned.
			if (StandardsUtil.isJavaSourceLevelLowerOrEqualThan(javanode, 4)) {
				return FALSE;
			}

			IXFieldDeclaration[] fields = tdecl.getFields();
			List<IXVariableDeclarationFragment> frags = new ArrayList<IXVariableDeclarationFragment>();

			// A declaration such as `int A, B;` contributes two fragments, kept in source order.
			for (int i = 0; i < fields.length; i++) {
				frags.addAll(fields[i].fragments());
			}

			List<JtestError> errors = new ArrayList<JtestError>();

			for (int i = 0, size = frags.size(); i < size;) {
				IXVariableDeclarationFragment vdf = frags.get(i);
				int count = EnumUtil.getConsecutiveEnumConstants(vdf);

				// For example, with a minimum of 4 and a count of 5, the error is placed on the
				// first constant's name and the message gets "4", which is `count - 1`.
				if (count >= _minConsecutive) {
					JtestError err =
						new JtestError(getPosition(vdf.getName()), getErrorMessage(1,
							vdf.getName().getIdentifier(),
							Integer.toString(count - 1)));
					errors.add(err);
				}

				// Skipping the whole run reports it once rather than again from each later member;
				// counts of 0 or 1 still advance by one, so the loop always ends.
				if (count > 1) // processed sequence of constants
				{
					i += count;
				}
				else {
					i++;
				}
			}

			if (errors.size() != 0) {
				node.setAttribute("ERRORS", errors);
				return TRUE;
			}
			return FALSE;
		}
	}

	private static final class EnumError implements IJavaErrorDisplay {
		@Override
		public List<IJtestError> getErrors(final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node) {
			// This attribute is set only when `check` found errors and returned TRUE.
			List<JtestError> errors = (List<JtestError>)node.getAttribute("ERRORS");
			return toJtestErrorArray(errors);
		}
	}
}
