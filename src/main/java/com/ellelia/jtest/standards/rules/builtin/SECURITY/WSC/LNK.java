/*
 * Reports each use of mslinks.ShellLink.resolveTarget that is not covered by a user-configured
 * validation method. build loads a four-column table (type pattern, method pattern and two
 * checkboxes) from the VALIDATE_METHODS store value and splits its rows into two lists. LNKChecker
 * then examines every simple name that resolves to resolveTarget. The call is exempt if the
 * nearest enclosing method invocation matches a row with the third column ticked, or if the
 * enclosing method declaration matches a row with the fourth column ticked. Otherwise one error is
 * recorded at the name.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.common.model.TableColumnCheckBoxModel;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.common.model.TableRowModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports calls to mslinks.ShellLink.resolveTarget that are not validated.
 */ 
public class LNK extends LicensedJavaParameterizedRule {

	/**
	 * Key of the stored table text that build loads into _tableModel.
	 */
	private static final String VALIDATE_METHODS = "VALIDATE_METHODS";

	/*
	 * Contains specified information about validation methods
	 */
	private static final class ValidateMethod {

		public final String _sTypeName;

		public final String _sMethodName;

		public ValidateMethod(String sTypeName, String sMethodName) {
			_sTypeName = sTypeName;
			_sMethodName = sMethodName;
		}
	}

	private TableModel _tableModel = null;

	/**
	 * Rows with the fourth column ticked; a resolveTarget call written inside a method whose
	 * declaring class and name match one of them is exempt.
	 */
	private List<ValidateMethod> _validateMethodsDeclaration = new ArrayList<ValidateMethod>();

	/**
	 * Rows with the third column ticked; a resolveTarget call whose nearest enclosing invocation
	 * resolves to a matching method is exempt.
	 */
	private List<ValidateMethod> _validateMethodsChecked = new ArrayList<ValidateMethod>();

	private static String MSLINK_CLASS = "mslinks.ShellLink";

	private static String MSLINK_METHOD = "resolveTarget";

	private final class LNKChecker implements IJavaNodeChecker {

		@Override
		@SuppressWarnings("rawtypes")
		public CheckType.CType check(Node node, IXASTNode xASTNode) {
			// Safe cast because getHeadNodeTypes registers only SIMPLE_NAME nodes.
			IXSimpleName xSimpleName = (IXSimpleName) xASTNode;

			List<JtestError> errors = new ArrayList<JtestError>();

			IXBinding xBinding = xSimpleName.resolveBinding();
			// Names that do not resolve, or that resolve to anything other than a method, are
			// skipped.
			if (xBinding == null) {
				return ICheckerType.FALSE;
			}

			if (!(xBinding instanceof IXMethodBinding)) {
				return ICheckerType.FALSE;
			}

			IXMethodBinding xMethodBinding = (IXMethodBinding) xBinding;

			if (xMethodBinding == null) {
				return ICheckerType.FALSE;
			}

			String sDeclaringClass = xMethodBinding.getDeclaringClass().getQualifiedName();
			String sMethodName = xMethodBinding.getName();

			// Only the declaring class's qualified name and the method name are compared, so every
			// overload of resolveTarget counts.
			if (MSLINK_CLASS.equals(sDeclaringClass) && MSLINK_METHOD.equals(sMethodName)) {

				if (checkAgainstNoValidation(xSimpleName)) {
					errors.add(new JtestError(getPosition(xSimpleName), getErrorMessage(1)));
				}

			} else {
				return ICheckerType.FALSE;
			}

			// At most one error is added per name, so the list holds zero or one entry.
			if (errors.size() > 0) {
				node.setAttribute("ERRORS", errors);
				return ICheckerType.TRUE;
			} else {
				return ICheckerType.FALSE;
			}
		}

		private boolean checkAgainstNoValidation(IXSimpleName xSimpleName) {
			// Not reported when wrapped in a validation call or placed in a validation method
			if (checkSimpleValidation(xSimpleName) || checkExecutionPlacedInValidateMethod(xSimpleName)) {
				return false;
			}

			return true;
		}

		/**
		 * When there is no enclosing method declaration, or its binding or declaring class does
		 * not resolve, no exemption is granted and the call is reported.
		 */
		private boolean checkExecutionPlacedInValidateMethod(IXSimpleName xSimpleName) {

			IXMethodDeclaration xEnclosedMethod = xSimpleName.getEnclosingMethod();
			if (xEnclosedMethod == null) {
				return false;
			}

			IXMethodBinding xEnclosedMethodBinding = xEnclosedMethod.resolveBinding();
			if (xEnclosedMethodBinding == null) {
				return false;
			}

			IXTypeBinding xEnclosedDeclaredClass = xEnclosedMethodBinding.getDeclaringClass();
			if (xEnclosedDeclaredClass == null) {
				return false;
			}

			String sEnclosedMethodName = xEnclosedMethod.getName().getIdentifier();
			String sType = xEnclosedDeclaredClass.getQualifiedName();

			if (checkValidationDeclaration(sType, sEnclosedMethodName)) {
				return true;
			}

			return false;
		}

		private boolean checkSimpleValidation(IXSimpleName xSimpleName) {
			IXASTNode xParent = xSimpleName.getParent();
			if (xParent == null) {
				return false;
			}

			// Looks up the nearest method invocation via getEnclosingNode, starting from the
			// name's parent, and tests its declaring class and name against the checked list.
			xParent = xParent.getEnclosingNode(IXASTNode.METHOD_INVOCATION);
			if (xParent != null) {
				IXMethodInvocation xMethodInv = (IXMethodInvocation) xParent;
				IXMethodBinding xEnclosedMethodBinding = xMethodInv.resolveMethodBinding();
				IXTypeBinding xEnclosedMethodClass = xEnclosedMethodBinding != null ? xEnclosedMethodBinding.getDeclaringClass() : null;

				if (xEnclosedMethodBinding != null && xEnclosedMethodClass != null) {
					if (checkValidationMethods(xEnclosedMethodClass.getQualifiedName(), xEnclosedMethodBinding.getName())) {
						return true;
					}
				}
			}
			return false;
		}

		private boolean checkValidationMethods(String sQualifiedName, String sValidationMethodName) {
			return checkPatterns(_validateMethodsChecked, sQualifiedName, sValidationMethodName);
		}

		private boolean checkValidationDeclaration(String sQualifiedName, String sValidationMethodName) {
			return checkPatterns(_validateMethodsDeclaration, sQualifiedName, sValidationMethodName);
		}

		/**
		 * Returns on the first row whose type pattern and method pattern both pass isValidRegExp;
		 * an empty list means nothing is exempt.
		 */
		private boolean checkPatterns(List<ValidateMethod> validateMethodsDeclaration, String sQualifiedName,
				String sValidationMethodName) {
			for (ValidateMethod validateMethodDeclaration : validateMethodsDeclaration) {

				if (isValidRegExp(validateMethodDeclaration._sTypeName, sQualifiedName, false)
						&& isValidRegExp(validateMethodDeclaration._sMethodName, sValidationMethodName, false)) {
					return true;
				}
			}

			return false;
		}
	}

	public LNK(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
		headNode.setNodeChecker(new LNKChecker());
		headNode.setErrorDisplay(new DefaultJavaErrorDisplay());

		// Collect information from table
		_tableModel = new TableModel(new TableColumnModel[] { new TableColumnTextModel(), new TableColumnTextModel(),
				new TableColumnCheckBoxModel(), new TableColumnCheckBoxModel() });

		// The lists below are rebuilt from this table on each build, so checks made before build
		// see only the initial empty lists and exempt nothing.
		_tableModel.load(getStringStoreValue(VALIDATE_METHODS));

		_validateMethodsDeclaration = prepareMethods(_tableModel, true);
		_validateMethodsChecked = prepareMethods(_tableModel, false);
	}

	/**
	 * Example: a row ("com.x.V", "check", true, false) is kept only when bType is false, landing
	 * in _validateMethodsChecked. A row with both boxes ticked lands in both lists, and a row with
	 * neither ticked is dropped.
	 */
	private List<ValidateMethod> prepareMethods(TableModel tableModel, boolean bType) {
		List<ValidateMethod> validateMethods = new ArrayList<ValidateMethod>();

		List<TableRowModel> rows = tableModel.getTableRows();
		for (TableRowModel row : rows) {

			if (bType ? row.getCell(3).getBooleanValue() : row.getCell(2).getBooleanValue()) {
				validateMethods.add(new ValidateMethod(row.getCell(0).getStringValue(), row.getCell(1).getStringValue()));
			}
		}

		return validateMethods;
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return new int[] { IXASTNode.SIMPLE_NAME };
	}

}
