/*
 * Reports methods whose return type is checked and that return null: arrays when CHECK_ARRAY is
 * set, and, when CHECK_TYPE is set, types whose hierarchy holds a listed type. build reads the
 * rule parameters into fields and installs NullReturnError as the display for every
 * method-declaration head node. For each method, NullReturnError finds null returns and reports
 * their return keywords. For arrays, it also records constant empty arrays, and it reports nothing
 * if any return yields an empty array. A Javadoc @return matching the configured pattern, on the
 * method or on a method linked by @see, can clear a method's errors.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.model.BooleanStringModel;
import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXArrayAccess;
import com.ellelia.jtest.parser.api.java.IXArrayCreation;
import com.ellelia.jtest.parser.api.java.IXArrayInitializer;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXConditionalExpression;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXJavadocTagValue;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodRef;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSyntaxKeyword;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ARN extends AbstractParameterizedRule implements IJtestLogger {

	/**
	 * Computes the violations of one method at a time, sharing the rule's parameter fields through
	 * ARN.this.
	 */
	private final class NullReturnError implements IJavaErrorDisplay, IJtestLogger {
		
		/**
		 * checkArray resets this flag before each method, and checkEmptyArray sets it during the
		 * return scan; when set, none of that method's null returns are reported.
		 */
		private boolean _isEmptyArray = false;

		// javadoc may state that null is returned
		private boolean allowsNullReturn(IXMethodDeclaration mdecl) {
			IXJavadoc javadoc = mdecl.getJavadoc();
			// Without Javadoc nothing can allow null, so any errors found stand.
			if (javadoc == null) {
				return false;
			}

			if (containsReturnNull(javadoc)) {
				return true;
			}

			// maybe by see?
			List<IXJavadocTag> seeTags = javadoc.getTags("@see");  //$NON-NLS-1$
			for (int i = 0; i < seeTags.size(); i++) {
				IXJavadocTag currTag = seeTags.get(i);
				IXJavadocTagValue tagValue = currTag.getValue();
				if (tagValue == null) {
					continue;
				}

				IXMethodRef methodRef = tagValue.getMethodRef();
				// A @see tag is used only if it resolves to a method binding, and then only that
				// method's own @return tags are tested; anything else is skipped.
				IXBinding bind = methodRef.resolveBinding();
				if (isNullBinding(bind) || (bind.getKind() != IXBinding.METHOD)) {
					continue;
				}

				IXMethodBinding mbind = (IXMethodBinding) bind;

				// An exception while reaching the linked declaration or its Javadoc skips only
				// that tag.
				try {
					IXMethodDeclaration seeDecl = mbind.getMethodDeclaration();
					if (seeDecl == null) {
						continue;
					}
					javadoc = seeDecl.getJavadoc();
					if (javadoc != null && containsReturnNull(javadoc)) {
						return true;
					}
				} catch (Exception e) {
					// ignored
				}
			}

			return false;
		}

		/**
		 * Constant empty arrays are gathered before the return scan so checkReturn can recognise
		 * returns of them. If any return yields an empty array, the method already returns empty
		 * arrays and its null returns pass; otherwise each null return gets message 1.
		 */
		private List<JtestError> checkArray(IXMethodDeclaration mdecl) {
			_isEmptyArray = false;
			Set<String> constArrays = getConstArrays(mdecl);
			List<IXSyntaxKeyword> nullRets = getNullReturns(mdecl, constArrays);
			if (!_isEmptyArray) {
				return getErrors(nullRets, 1, null);
			}
			return Collections.emptyList();
		}

		/**
		 * Passing null as the set turns off empty-value detection, so every null return is
		 * reported with message 2 naming the return type.
		 */
		private List<JtestError> checkType(IXMethodDeclaration mdecl, IXTypeBinding retBind) {
			List<IXSyntaxKeyword> nullRets = getNullReturns(mdecl, null);
			return getErrors(nullRets, 2, new String[] { retBind.getName2() });
		}

		/**
		 * Names of array variables that start empty and stay unwritten, from the enclosing type's
		 * fields and from variable fragments inside the method.
		 */
		private Set<String> getConstArrays(IXMethodDeclaration mdecl) {
			Set<String> constArrays = new HashSet<String>();
			IXAbstractTypeDeclaration xatd = mdecl.getEnclosingType2();
			if (xatd != null) {
				IXFieldDeclaration[] fields = xatd.getFields();
				for (int i = 0; i < fields.length; i++) {
					IXFieldDeclaration xfd = fields[i];
					checkVarDecls(xfd.fragments(), constArrays);
				}
			}
			checkVarDecls(mdecl.findNodes(new int[] { IXASTNode.VARIABLE_DECLARATION_FRAGMENT }),constArrays);

			return constArrays;
		}

		/**
		 * The message is formatted once and shared by every error; errorMsg supplies its arguments
		 * when not null.
		 */
		private List<JtestError> getErrors(List<IXSyntaxKeyword> nodes, int errorInt, String[] errorMsg) {
			List<JtestError> errors = new ArrayList<JtestError>();
			String errorMessage = null;
			if (errorMsg != null) {
				errorMessage = ARN.this.getErrorMessage(errorInt, errorMsg);
			} else {
				errorMessage = ARN.this.getErrorMessage(errorInt);
			}
			Iterator<IXSyntaxKeyword> iter = nodes.iterator();
			while (iter.hasNext()) {
				IXASTNode node = iter.next();
				errors.add(new JtestError(ARN.this.getPosition(node), errorMessage));
			}
			return errors;
		}

		/**
		 * Collects the return keyword of each return yielding null, directly or through a
		 * conditional branch.
		 */
		private List<IXSyntaxKeyword> getNullReturns(IXMethodDeclaration mdecl, Set<String> constArrays) {
			List<IXReturnStatement> retStmts = mdecl.findNodes(new int[] { IXASTNode.RETURN_STATEMENT });
			List<IXSyntaxKeyword> nullRets = new ArrayList<IXSyntaxKeyword>();
			for (IXReturnStatement retStmt : retStmts) {
				checkReturn(retStmt, nullRets, constArrays);
			}
			return nullRets;
		}

		/**
		 * Null when the method binding does not resolve, and the caller then skips the method.
		 */
		private IXTypeBinding getReturnTypeBinding(IXMethodDeclaration xmd) {
			IXTypeBinding ixtb = null;
			{
				IXMethodBinding ixmb = xmd.resolveBinding();
				if (!isNullBinding(ixmb)) {
					ixtb = ixmb.getReturnType();
				}
			}
			return ixtb;
		}

		/**
		 * Non-array types qualify when any entry of the binding's type hierarchy list has a
		 * qualified name in the configured list. For example, a return type whose hierarchy holds
		 * java.util.Map qualifies under the default list.
		 */
		private boolean isCheckedType(IXTypeBinding ixtb) {
			if (ARN.this._checkArray && ixtb.isArray()) {
				return true;
			}

			if (ARN.this._checkType) {
				List<IXTypeBinding> hierarchy = ixtb.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
				Iterator iterator = hierarchy.iterator();
				while (iterator.hasNext()) {
					IXTypeBinding ixtb0 = (IXTypeBinding) iterator.next();
					String qn = ixtb0.getQualifiedName2();
					if (ARN.this._checkTypeList.contains(qn)) {
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * For example, a field EMPTY in class Foo adds both EMPTY and Foo.EMPTY, so simple and
		 * qualified references both match in isConstantArray.
		 */
		private void addName(IXVariableDeclarationFragment xvdf,Set<String> constArrays){
			String name = xvdf.getName().getIdentifier();
			constArrays.add(name);// fields are also added qualified by their type's name
			if(xvdf.isFieldDeclaration()){
				IXAbstractTypeDeclaration xatd = xvdf.getEnclosingType2();
				constArrays.add(xatd.getName().getIdentifier() + '.' + name);
			}
		}

		/**
		 * Fields count only when static and final. Locals count when final or when no later use
		 * writes them. An unresolved binding gives false, so the variable is not registered.
		 */
		private boolean isUnwritten(IXVariableDeclarationFragment xvdf) {
			boolean isUnwritten = false;
			IXVariableBinding ixvb = xvdf.resolveBinding();
			int mods = 0;
			boolean isStatic = false;
			boolean isFinal = false;
			if (!isNullBinding(ixvb)) {
				mods = ixvb.getModifiers();
				isStatic = XModifierUtil.isStatic(mods);
				isFinal = XModifierUtil.isFinal(mods);

				if (ixvb.isField()) {
					if (isStatic && isFinal){
						isUnwritten = true;
					}
				} else {
					if(isFinal || isUnwrittenLocal(xvdf)){
						isUnwritten = true;
					}
				}
			}
			return isUnwritten;
		}

		/**
		 * Looks at every simple name with the same identifier in the enclosing method, outside the
		 * declaration itself. Any one that is a write or method call, or lies inside a method
		 * invocation, makes the local written. Without an enclosing method the local counts as
		 * unwritten.
		 */
		private boolean isUnwrittenLocal(IXVariableDeclaration xvdf) {
			IXMethodDeclaration xmd = xvdf.getEnclosingMethod();
			if (xmd != null) {
				String name = xvdf.getName().getIdentifier();
				List<IXSimpleName> names = xmd.findNodes(new int[] { IXASTNode.SIMPLE_NAME });
				Iterator iterator = names.iterator();
				while (iterator.hasNext()) {
					IXSimpleName xsn = (IXSimpleName) iterator.next();
					if (xsn.getIdentifier().equals(name)) {
						if (!RulesUtil.isWithinNode(xsn, xvdf)) {
							if (isArrayWrite(xsn)) {
								return false;
							}
						}
					}
				}
				return true;
			}
			return true;
		}

		// nested initializers count as empty when they hold no elements
		private boolean isEmptyInit(List<IXExpression> expressions) {
			// For {} the loop never runs and the result is true. {{}, {}} recurses into each
			// nested initializer and is true. {{1}} meets the literal 1 and is false.
			Iterator iterator = expressions.iterator();
			while (iterator.hasNext()) {
				IXExpression xe = (IXExpression) iterator.next();
				if (xe.getNodeType() != IXASTNode.ARRAY_INITIALIZER) {
					return false;
				}
				IXArrayInitializer xai = (IXArrayInitializer) xe;
				if (!isEmptyInit(xai.expressions())) {
					return false;
				}
			}
			// if no elements in init, then is an empty array:
			return true;
		}

		/**
		 * Passing the array to any method invocation, as in Arrays.fill(arr, 0), counts as a write
		 * because the callee may change its contents.
		 */
		private boolean isArrayWrite(IXSimpleName xsn) {
			boolean isArrayWrite = false;
			if (XDomUtil.isVariableWriteAccessOrMethodCall(xsn)) {
				isArrayWrite = true;
			} else {
				// check if used inside a method call:
				if (!xsn.getEnclosingNodes(RulesUtil.METH_INV_TYPES).isEmpty()) {
					isArrayWrite = true;
				}
			}
			return isArrayWrite;
		}

		// the @return tag may state that null is returned
		private boolean containsReturnNull(IXJavadoc javadoc) {
			// The first @return tag whose text matches the configured pattern allows null; tags
			// without a value are skipped.
			List<IXJavadocTag> returnTags = javadoc.getTags("@return"); //$NON-NLS-1$
			for (IXJavadocTag currTag : returnTags) {
				IXJavadocTagValue tagValue = currTag.getValue();
				if (tagValue != null) {
					String tagValStr = tagValue.getValue();
					if (isValidRegExp(ARN.this._sRegExpString, tagValStr, true)) {
						return true;
					}
				}
			}
			return false;
		}

		@Override
		public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
			// Head nodes are method declarations, so the first node is the method under check.
			IXMethodDeclaration mdecl = (IXMethodDeclaration) javanodes.get(0);
			IXTypeBinding retBind = getReturnTypeBinding(mdecl);
			if (isNullBinding(retBind) || !isCheckedType(retBind)) {
				return Collections.emptyList();
			}

			List<JtestError> errors = new ArrayList<JtestError>();

			if (retBind.isArray()) {
				errors = checkArray(mdecl);
			} else {
				errors = checkType(mdecl, retBind);
			}
			// Javadoc is consulted only after violations exist and only when the REG_EXP switch is
			// on. A match, direct or through @see, clears all of the method's errors.
			if ((errors.size() == 0) || (ARN.this._regExp && allowsNullReturn(mdecl))) {
				return Collections.emptyList();
			}
			return toJtestErrorArray(errors);
		}

		private void checkReturn(IXReturnStatement retStmt, List<IXSyntaxKeyword> nullRets, Set<String> constArrays) {
			// If the returned expression cannot be resolved, a warning is logged and the return is
			// skipped.
			IXExpression expr = RulesUtil.findExpression(retStmt.getExpression());
			if (expr == null) {
				warn(MessageFormat.format("Expression: {0} was not found", retStmt.getExpression())); //$NON-NLS-1$
				return;
			}
			
			int nodeType = expr.getNodeType();
			if (nodeType == IXASTNode.NULL_LITERAL) {
				nullRets.add(retStmt.getReturnKeyword());
			} else if(nodeType == IXASTNode.CONDITIONAL_EXPRESSION){
				// Each branch value is examined separately, and each null branch adds the return
				// keyword again. Non-null branches are checked for empty arrays only during an
				// array scan.
				List<IXExpression> condExprValues = RulesUtil.getConditionalExpressionValues((IXConditionalExpression) expr);
				Iterator<IXExpression> iter = condExprValues.iterator();
				while (iter.hasNext()) {
					IXExpression xe = iter.next();
					IXExpression value =  RulesUtil.findExpression(xe);
					if (value != null) {
						if (value.getNodeType() == IXASTNode.NULL_LITERAL) {
							nullRets.add(retStmt.getReturnKeyword());
						} else {
							if(constArrays != null){
								checkEmptyArray(value, constArrays);
							}
						}
					}
				}
			} else {
				if (constArrays != null) {
					checkEmptyArray(expr, constArrays);
				}
			}
		}

		private void checkVarDecls(List<IXVariableDeclarationFragment> varDecls, Set<String> constArrays) {
			for (IXVariableDeclarationFragment xvdf : varDecls) {
				checkConstArray(xvdf, constArrays);
			}
		}


		/**
		 * For example, static final int[] NONE = {} or a final local new String[0] is registered,
		 * while int[] a = {1} is not.
		 */
		private void checkConstArray(IXVariableDeclarationFragment xvdf, Set<String> constArrays) {
			IXExpression init = getArrayInit(xvdf);
			if (init == null) {
				return;
			}
			int nodeType = init.getNodeType();
			if (nodeType == IXASTNode.ARRAY_CREATION) {
				IXArrayCreation xac = (IXArrayCreation) init;
				IXArrayInitializer xai = xac.getInitializer();
				if (isUnwritten(xvdf) && (xai == null || isEmptyInit(xai.expressions()))) {
					addName(xvdf,constArrays);
				}
			} else if (nodeType == IXASTNode.ARRAY_INITIALIZER) {
				IXArrayInitializer xai = (IXArrayInitializer) init;
				List<IXExpression> expressions = xai.expressions();
				if (isUnwritten(xvdf) && isEmptyInit(expressions)) {
					addName(xvdf,constArrays);
				}
			}
		}

		/**
		 * A new array with no initializer or an empty one, or a reference to a registered
		 * constant, marks the method as returning an empty array.
		 */
		private void checkEmptyArray(IXExpression expr, Set<String> constArrays) {
			int nodeType = expr.getNodeType();
			if (nodeType != IXASTNode.ARRAY_CREATION) {
				// unwrap array accesses down to the accessed array
				while (expr.getNodeType() == IXASTNode.ARRAY_ACCESS) {
					IXArrayAccess xaa = (IXArrayAccess) expr;
					expr = xaa.getArray();
				}
				if (isConstantArray(expr, constArrays)) {
					_isEmptyArray = true;
				}
			} else {
				IXArrayCreation xac = (IXArrayCreation) expr;
				IXArrayInitializer xai = xac.getInitializer();
				if (xai == null || isEmptyInit(xai.expressions())) {
					_isEmptyArray = true;
				}
			}
		}

		/**
		 * Only array-typed variables with an initializer and a resolved binding are considered;
		 * null tells the caller to skip the variable.
		 */
		private IXExpression getArrayInit(IXVariableDeclarationFragment xvdf) {
			IXExpression xe = xvdf.getInitializer();
			if (xe != null) {
				IXVariableBinding ixvb = xvdf.resolveBinding();
				if (!isNullBinding(ixvb)) {
					IXTypeBinding ixtb = ixvb.getType();
					if (ixtb.isArray()) {
						return xe;
					}
				}
			}
			return null;
		}

		/**
		 * Simple names match by identifier and qualified names by full name, such as Foo.EMPTY,
		 * against the entries addName stored.
		 */
		private boolean isConstantArray(IXExpression expr, Set<String> constArrays) {
			String name = "";
			int nodeType = expr.getNodeType();
			if (nodeType == IXASTNode.SIMPLE_NAME) {
				IXSimpleName xsn = (IXSimpleName) expr;
				name = xsn.getIdentifier();
			} else if (nodeType == IXASTNode.QUALIFIED_NAME) {
				IXQualifiedName xqn = (IXQualifiedName) expr;
				name = xqn.getFullyQualifiedName();
			}
			return constArrays.contains(name);
		}
	}

	public static final String NULL_RE = "<code>null</code>"; //$NON-NLS-1$
	// parameter key: @return tag pattern that allows returning null
	public static final String REG_EXP = "REG_EXP";
	// parameter key: check array return values
	public static final String CHECK_ARRAY = "CHECK_ARRAY";
	// parameter key: check return values of the listed types
	public static final String CHECK_TYPE = "CHECK_TYPE";
	// parameter key: types checked when CHECK_TYPE is set
	public static final String CHECK_TYPE_LIST = "CHECK_TYPE_LIST";

	public final static String SEPARATOR = ";";
	/**
	 * Semicolon-separated to match SEPARATOR, giving four type names once split.
	 */
	public static final String DEFAULT_TYPE_LIST = "java.util.Collection;java.util.Enumeration;java.util.Iterator;java.util.Map";
	
	public static final boolean REG_EXP_DEFAULT = true;
	public static final boolean CHECK_ARRAY_DEFAULT = true;
	public static final boolean CHECK_TYPE_DEFAULT = false;
	
	/**
	 * Filled from the rule parameters in build before any method is checked.
	 */
	private boolean _regExp = false;
	private String _sRegExpString = ""; //$NON-NLS-1$
	private boolean _checkArray = false;
	private boolean _checkType = false;
	private List<String> _checkTypeList = null;

	public ARN(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}
	
	public void cleanup(){
		if(_checkTypeList != null)
			_checkTypeList.clear();
	}

	protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
		head_node.setErrorDisplay(new NullReturnError());
		
		// The REG_EXP value carries both a switch and a pattern: the boolean enables Javadoc
		// suppression, and the string is matched against @return text.
		BooleanStringModel booleanStringModel = new BooleanStringModel(getStringStoreValue(REG_EXP));
		_sRegExpString = booleanStringModel.getStringValue();
		_regExp = booleanStringModel.getBooleanValue();
		_checkArray = getBooleanStoreValue(CHECK_ARRAY);
		_checkType = getBooleanStoreValue(CHECK_TYPE);
		ListModel listModel = new ListModel(SEPARATOR);
		// The CHECK_TYPE_LIST value is split on SEPARATOR into the qualified names isCheckedType
		// compares against.
		_checkTypeList = listModel.load(getStringStoreValue(CHECK_TYPE_LIST)).getList();
	}

	protected int[] getHeadNodeTypes() {
		// Every method declaration is a head node, so getErrors receives one method at a time.
		return new int[] { IXASTNode.METHOD_DECLARATION };
	}

}
