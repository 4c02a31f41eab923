/*
 * Enforces minimum and maximum identifier lengths for type, method, field, parameter and local
 * variable names. Each category has its own bounds, enable flag and ignore list. build must run
 * first: it installs LengthError as the error display and loads every option from the rule's store
 * into instance fields. LengthError.getErrors takes the first node it is given and picks the
 * category from the node type. It returns null when that category is disabled or exempt. Otherwise
 * it compares the identifier's length with the chosen bounds and produces message 1 when the name
 * is too short and message 2 when it is too long.
 */
package com.ellelia.jtest.standards.rules.builtin.NAMING;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

public class LLI extends AbstractParameterizedRule {

	/**
	 * getErrors dispatches on these same six node types, and any other type returns null.
	 */
	private static final int[] HEAD_NODES = { IXASTNode.TYPE_DECLARATION, // classes and interfaces
			IXASTNode.ANNOTATION_TYPE_DECLARATION, // annotation types
			IXASTNode.ENUM_DECLARATION, // enums
			IXASTNode.VARIABLE_DECLARATION_FRAGMENT, // variable declaration fragments (fields and local variables)
			IXASTNode.SINGLE_VARIABLE_DECLARATION, // single variable declarations (parameters)
			IXASTNode.METHOD_DECLARATION // methods and constructors
	};

	// Property keys for this rule
	public static final String TYPE_MIN_LENGTH = "TYPE_MIN_LENGTH";
	public static final String TYPE_MAX_LENGTH = "TYPE_MAX_LENGTH";
	public static final String METHOD_MIN_LENGTH = "METHOD_MIN_LENGTH";
	public static final String METHOD_MAX_LENGTH = "METHOD_MAX_LENGTH";
	public static final String FIELD_MIN_LENGTH = "FIELD_MIN_LENGTH";
	public static final String FIELD_MAX_LENGTH = "FIELD_MAX_LENGTH";
	public static final String PARAM_MIN_LENGTH = "PARAM_MIN_LENGTH";
	public static final String PARAM_MAX_LENGTH = "PARAM_MAX_LENGTH";
	public static final String VAR_MIN_LENGTH = "VAR_MIN_LENGTH";
	public static final String VAR_MAX_LENGTH = "VAR_MAX_LENGTH";
	public static final String LOOP_INDEX_MIN_LENGTH = "LOOP_INDEX_MIN_LENGTH";
	/**
	 * The CHECK_ keys are read as booleans in build and turn whole categories on or off.
	 */
	public static final String CHECK_TYPE = "CHECK_TYPE";
	public static final String CHECK_METHOD = "CHECK_METHOD";
	public static final String CHECK_FIELD = "CHECK_FIELD";
	public static final String CHECK_PARAM = "CHECK_PARAM";
	public static final String CHECK_VARIABLE = "CHECK_VARIABLE";
	public static final String CHECK_LOOP_INDEX = "CHECK_LOOP_INDEX";
	public static final String TYPE = "TYPE";
	public static final String METHOD = "METHOD";
	public static final String FIELD = "FIELD";
	public static final String PARAMETER = "PARAMETER";
	public static final String VARIABLE = "VARIABLE";
	/**
	 * The IGNORE_ keys hold name lists that build parses with a ListModel using ";" as its
	 * separator.
	 */
	public static final String IGNORE_TYPE = "IGNORE_TYPE";
	public static final String IGNORE_METHOD = "IGNORE_METHOD";
	public static final String IGNORE_FIELD = "IGNORE_FIELD";
	public static final String IGNORE_PARAM = "IGNORE_PARAM";
	public static final String IGNORE_VARIABLE = "IGNORE_VARIABLE";

	// Default values for all options in this rule
	public static final String DEFAULT_MAX = "30";
	/**
	 * The numeric defaults are strings and the enable defaults are booleans; build reads only
	 * stored values and never these constants directly.
	 */
	public static final String DEFAULT_MIN = "3";
	public static final String DEFAULT_VAR_MIN = "2";
	public static final String DEFAULT_VARIABLE_MIN = "1";
	public static final String DEFAULT_MIN_LOOP_INDEX = "1";
	public static final boolean DEFAULT_CHECK_TYPE = true;
	public static final boolean DEFAULT_CHECK_METHOD = true;
	public static final boolean DEFAULT_CHECK_FIELD = true;
	public static final boolean DEFAULT_CHECK_PARAM = true;
	public static final boolean DEFAULT_CHECK_VARIABLE = true;
	/**
	 * With loop index checking off, for-loop index variables are skipped even when other local
	 * variables are checked.
	 */
	public static final boolean DEFAULT_CHECK_LOOP_INDEX = false;

	// Parameters of the rule
	private boolean _checkType = false;
	private boolean _checkMethod = false;
	private boolean _checkField = false;
	private boolean _checkParam = false;
	private boolean _checkVariable = false;
	private boolean _checkLoopIndex = false;

	private int _typeMinLength = 0;
	private int _typeMaxLength = 0;
	private List<String> _ignoreTypesList = null;

	private int _methodMinLength = 0;
	private int _methodMaxLength = 0;
	private List<String> _ignoreMethodsList = null;

	private int _fieldMinLength = 0;
	private int _fieldMaxLength = 0;
	private List<String> _ignoreFieldList = null;

	/**
	 * Loop indexes have only a minimum; their maximum and ignore list are the local variable ones.
	 */
	private int _loopIndexMinLength = 0;

	private int _varMinlength = 0;
	private int _varMaxlength = 0;
	private List<String> _ignoreVariableList = null;

	private int _paramMinLength = 0;
	private int _paramMaxLength = 0;
	private List<String> _ignoreParamList = null;

	public LLI(JtestRuleTemplate rule_template) {
		super(rule_template);
	}

	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
		// The display is installed in the same call that loads the options it reads, so a rebuild
		// refreshes both together.
		head_node.setErrorDisplay(new LengthError());

		_checkType = getBooleanStoreValue(CHECK_TYPE);
		_checkMethod = getBooleanStoreValue(CHECK_METHOD);
		_checkField = getBooleanStoreValue(CHECK_FIELD);
		_checkParam = getBooleanStoreValue(CHECK_PARAM);
		_checkVariable = getBooleanStoreValue(CHECK_VARIABLE);
		_checkLoopIndex = getBooleanStoreValue(CHECK_LOOP_INDEX);

		_typeMinLength = getIntStoreValue(TYPE_MIN_LENGTH);
		_typeMaxLength = getIntStoreValue(TYPE_MAX_LENGTH);
		_ignoreTypesList = new ListModel(";").load(getStringStoreValue(IGNORE_TYPE)).getList();

		_methodMinLength = getIntStoreValue(METHOD_MIN_LENGTH);
		_methodMaxLength = getIntStoreValue(METHOD_MAX_LENGTH);
		_ignoreMethodsList = new ListModel(";").load(getStringStoreValue(IGNORE_METHOD)).getList();

		_fieldMinLength = getIntStoreValue(FIELD_MIN_LENGTH);
		_fieldMaxLength = getIntStoreValue(FIELD_MAX_LENGTH);
		_ignoreFieldList = new ListModel(";").load(getStringStoreValue(IGNORE_FIELD)).getList();

		_loopIndexMinLength = getIntStoreValue(LOOP_INDEX_MIN_LENGTH);

		_varMinlength = getIntStoreValue(VAR_MIN_LENGTH);
		_varMaxlength = getIntStoreValue(VAR_MAX_LENGTH);
		_ignoreVariableList = new ListModel(";").load(getStringStoreValue(IGNORE_VARIABLE)).getList();

		_paramMinLength = getIntStoreValue(PARAM_MIN_LENGTH);
		_paramMaxLength = getIntStoreValue(PARAM_MAX_LENGTH);
		_ignoreParamList = new ListModel(";").load(getStringStoreValue(IGNORE_PARAM)).getList();
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}

	private final class LengthError implements IJavaErrorDisplay {

		public List<IJtestError> getErrors(List<IXASTNode> javanodes,
				Node<IXASTNode, IXCompilationUnit> node) {
			// Only the first node is used, so the list must not be empty.
			IXASTNode xastnode = javanodes.get(0);

			final int nodeType = xastnode.getNodeType();
			IXSimpleName name = null;
			int minLengthObj;
			int maxLengthObj;
			List<String> ignoreNamesObj;

			// Virtual nodes never produce a length error.
			if (xastnode.isVirtualNode()) {
				return null;
			}

			// Node types TYPE_DECLARATION, ANNOTATION_TYPE_DECLARATION and ENUM_DECLARATION are
			// all cast to IXAbstractTypeDeclaration, so they share the type options.
			if (nodeType == IXASTNode.TYPE_DECLARATION || nodeType == IXASTNode.ANNOTATION_TYPE_DECLARATION || nodeType == IXASTNode.ENUM_DECLARATION) {
				// Classes, interfaces, annotation types and enums
				if (_checkType) {
					name = ((IXAbstractTypeDeclaration) xastnode).getName();
					minLengthObj = _typeMinLength;
					maxLengthObj = _typeMaxLength;
					ignoreNamesObj = _ignoreTypesList;
				}
				else {
					return null;
				}
			}
			else if (nodeType == IXASTNode.METHOD_DECLARATION) {
				if (_checkMethod) {
					IXMethodDeclaration mdecl = (IXMethodDeclaration) xastnode;
					// Skip constructors, unresolved methods and methods overriding another one
					if (mdecl.isConstructor()) {
						return null;
					}
					IXMethodBinding mbind = mdecl.resolveBinding();
					if (isNullBinding(mbind)) {
						return null;
					}
					IXMethodBinding overridden = mbind.getOverriddenMethodBinding(true, true);
					if (!isNullBinding(overridden)) {
						return null;
					}

					name = mdecl.getName();
					minLengthObj = _methodMinLength;
					maxLengthObj = _methodMaxLength;
					ignoreNamesObj = _ignoreMethodsList;
				}
				else {
					return null;
				}
			}
			else if (nodeType == IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {
				// This exits early when both field and variable checks are off, before any binding
				// is resolved.
				if (!_checkField && !_checkVariable) {
					return null;
				}
				else {
					IXVariableDeclarationFragment vdf = (IXVariableDeclarationFragment) xastnode;

					// Are we in a "for" loop variable?
					boolean isLoopIndex = isLoopIndexVariable(vdf);

					// Are we a field?
					boolean isField = isField(vdf);

					// Whether we should check this variable or not
					if (!_checkLoopIndex && isLoopIndex) {
						return null;
					}
					if (!_checkField && isField) {
						return null;
					}
					if (!_checkVariable && !isField) {
						return null;
					}

					// A fragment whose binding does not resolve counts as a non-field, so it is
					// measured with the local variable options.
					name = vdf.getName();

					// Choose the appropriate options depending on the type of variable
					if (isField) {
						// Field
						minLengthObj = _fieldMinLength;
						maxLengthObj = _fieldMaxLength;
						ignoreNamesObj = _ignoreFieldList;
					}
					else {
						// Variable, may be "loop index"
						if (isLoopIndex) {
							// A loop index uses its own minimum but still shares the variable
							// maximum and ignore list.
							minLengthObj = _loopIndexMinLength;
						}
						else {
							minLengthObj = _varMinlength;
						}
						maxLengthObj = _varMaxlength;
						ignoreNamesObj = _ignoreVariableList;
					}
				}
			}
			else if (nodeType == IXASTNode.SINGLE_VARIABLE_DECLARATION) {
				if (!_checkParam) {
					return null;
				}
				else {
					IXSingleVariableDeclaration svd = (IXSingleVariableDeclaration) xastnode;

					// Are we in a catch clause?
					if (isCatchBlockParameter(svd)) {
						// Catch parameters such as "e" in "catch (Exception e)" are exempt from
						// the parameter bounds.
						return null;
					}

					name = svd.getName();
					minLengthObj = _paramMinLength;
					maxLengthObj = _paramMaxLength;
					ignoreNamesObj = _ignoreParamList;
				}
			}
			else {
				// Unknown node type
				return null;
			}

			String id = name.getIdentifier();

			// The list is copied so that the two hard-coded names are not added to the shared
			// field list, which would otherwise gain duplicates on every call.
			List<String> ignoreNamesList = new ArrayList<String>(ignoreNamesObj);

			// Always add hard-coded exceptions
			ignoreNamesList.add("serialVersionUID");
			ignoreNamesList.add("serialPersistentFields");

			// If we want to ignore this name
			if (ignoreNamesList.contains(id)) {
				return null;
			}
			// Both comparisons are strict, so a length equal to a bound passes. For example, with
			// bounds 3 and 30, "go" (2) gives message 1 with "3", "run" (3) passes, and a
			// 31-character name gives message 2 with "30".
			if (id.length() < minLengthObj) {
				final JtestError err =
						new JtestError(getPosition(name), getErrorMessage(1, id, String.valueOf(minLengthObj)));
				return toJtestErrorArray(err);
			}
			else if (id.length() > maxLengthObj) {
				final JtestError err =
						new JtestError(getPosition(name), getErrorMessage(2, id, String.valueOf(maxLengthObj)));
				return toJtestErrorArray(err);
			}
			else {
				return null;
			}
		}

		/**
		 * Checks if the given SVD is a catch block parameter.
		 * 
		 * @param svd the svd to check
		 * @return true if the node is a catch block exception variable, false otherwise
		 */
		private boolean isCatchBlockParameter(IXSingleVariableDeclaration svd) {
			// Being inside a catch clause is not enough; only the clause's own exception
			// declaration counts, which the equals comparison checks.
			IXCatchClause catchBlock = svd.getEnclosingNode(IXASTNode.CATCH_CLAUSE);
			if (catchBlock == null) {
				return false;
			}
			return svd.equals(catchBlock.getException());
		}

		/**
		 * Checks if the given VDF is a field.
		 * 
		 * @param vdf the vdf to check
		 * @return true if the node is a field, false otherwise
		 */
		private boolean isField(IXVariableDeclarationFragment vdf) {
			IXVariableBinding vb = vdf.resolveBinding();
			// An unresolved binding makes this return false, so the fragment is treated as a local
			// variable.
			if (!isNullBinding(vb) && vb.isField()) {
				return true;
			}
			return false;
		}

		/**
		 * Checks if the given VDF is a loop index ("for" loop) or not
		 * 
		 * @param vdf the vdf to check
		 * @return true if the given VDF is a "for" loop index
		 */
		private boolean isLoopIndexVariable(IXVariableDeclarationFragment vdf) {
			// Loop index will be a variable declaration (statement or expression) inside FOR
			IXASTNode loopIndex = vdf.getEnclosingNode(new int[] { IXASTNode.VARIABLE_DECLARATION_STATEMENT,
					IXASTNode.VARIABLE_DECLARATION_EXPRESSION });

			if (loopIndex == null) {
				return false;
			}
			// The fragment counts as a loop index only when its nearest enclosing declaration sits
			// directly under a FOR_STATEMENT. For example, "for (int i = 0; ...)" is true, while a
			// declaration inside the loop's body block has a block as its parent and is false.
			if (loopIndex.getParent().getNodeType() == IXASTNode.FOR_STATEMENT) {
				return true;
			}
			return false;
		}
	}
}
