/*
 * Flags numeric literals written directly in code instead of through a constant. build reads the
 * rule settings into instance fields and installs LiteralChecker and FieldError on the head node,
 * which is fed NUMBER_LITERAL nodes. For each literal, LiteralChecker first drops enum constants
 * and every configured exclusion: allowed values, switch cases, annotations, ignored enclosing
 * methods and ignored called methods. It then decides by the enclosing field, if any. FieldError
 * reports each flagged literal once, with its text as the message argument. build must run before
 * any check, because the checker reads only the fields that build assigns.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAnnotation;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Find numeric literals that are not declared as constants.
 */
public final class USN extends AbstractParameterizedRule {

	//~ Methods ..............................................................................................

	/** {@inheritDoc} */
	@Override
	protected void cleanup() {
		// The null checks let cleanup run whether or not build has assigned these lists yet.
		if (_ignoreMethodList != null) {
			_ignoreMethodList.clear();
		}
		if (_types != null) {
			_types.clear();
		}
		if (_methods != null) {
			_methods.clear();
		}
	}

	/** {@inheritDoc} */
	@Override
	protected int[] getHeadNodeTypes() {
		return NODE_TYPES;
	}

	/** {@inheritDoc} */
	@Override
	protected void build(Node head_node) {
		head_node.setNodeChecker(new LiteralChecker());
		head_node.setErrorDisplay(new FieldError());

		//regular expression property loading
		_regularExpressions = new ListModel(";").load(getStringStoreValue("REGULAR_EXPRESSION")).getList(); //$NON-NLS-1$
		// Spaces are stripped from each entry so that containsMatch can compare signatures
		// whatever the spacing in the setting, e.g. "Foo # bar(int, int)" becomes
		// "Foo#bar(int,int)"; only the space character is removed, not tabs.
		_ignoreMethodList = removeSpaces(new ListModel(";").load(getStringStoreValue(IGNORE_METHODS)).getList()); //$NON-NLS-1$
		_bIgnoreCaseObject = getBooleanStoreValue(IGNORE_CASE);
		_bIgnoreAnnotationObject = getBooleanStoreValue(IGNORE_ANNOTATION);
		_bIgnoreFinal = getBooleanStoreValue(IGNORE_FINAL);

		// A two-column table: column 0 holds a type pattern and column 1 a method pattern. _types
		// and _methods are read by index as pairs in containsMatchPassedTo, so row i of each list
		// belongs together.
		TableModel table = (new TableModel(new TableColumnModel[] { new TableColumnTextModel(), new TableColumnTextModel() }))
				.load(getStringStoreValue(PASSED_TO_METHODS));
		_types = table.getColumnAsList(0, true);
		_methods = table.getColumnAsList(1, true);
	}

	/**
	 * Returns a new list and leaves the input unchanged.
	 */
	private static List<String> removeSpaces(List<String> l) {
		List<String> newList = new ArrayList<String>();
		for (String string : l) {
			newList.add(string.replaceAll(" ", ""));
		}
		return newList;
	}

	//~ Inner Classes ........................................................................................

	/**
	 * Used to check that a node has the correct context to produce an error.
	 */
	private class LiteralChecker implements IJavaNodeChecker {
		//~ Methods ..............................................................................................

		/** {@inheritDoc} */
		public final CheckType.CType check(Node node, IXASTNode javanode) {
			// The cast holds because NODE_TYPES lists only NUMBER_LITERAL. TRUE is returned only
			// when isInvalidLiteral keeps the literal and checkThatIsField accepts its context.
			IXNumberLiteral number = (IXNumberLiteral) javanode;

			//skip literals inside enum constant declarations
			if (number.getEnclosingNode(IXASTNode.ENUM_CONSTANT_DECLARATION) != null) {
				return ICheckerType.FALSE;
			}

			//get the expression
			return isInvalidLiteral(number) ? checkThatIsField(number) : ICheckerType.FALSE;
		}

		/**
		 * Decides by the nearest enclosing field. With no field, e.g. a literal in a method body,
		 * it is reported. In a static final field it is never reported. In a final field it is
		 * skipped when the ignore-final flag is set. For example, "private int max = 10;" in a
		 * class is reported, and "static final int MAX = 10;" is not. Fields of interfaces are not
		 * reported either. A field whose parent is not a TYPE_DECLARATION, such as one in an enum
		 * or an anonymous class body, is reported.
		 */
		private CheckType.CType checkThatIsField(IXNumberLiteral number) {
			IXFieldDeclaration xFieldDeclaration = number.getEnclosingNode(IXASTNode.FIELD_DECLARATION);
			if (xFieldDeclaration == null) {
				return ICheckerType.TRUE;
			}
			int modifier = xFieldDeclaration.getModifiers();
			if (XModifierUtil.isStatic(modifier) && XModifierUtil.isFinal(modifier)) {
				return ICheckerType.FALSE;
			}

			if (XModifierUtil.isFinal(modifier) && _bIgnoreFinal) {
				return ICheckerType.FALSE;
			}
			IXASTNode parent = xFieldDeclaration.getParent();

			// only fields declared directly in a type declaration are checked further
			if (parent.getNodeType() != IXASTNode.TYPE_DECLARATION) {
				return ICheckerType.TRUE;
			}
			IXTypeDeclaration tdecl = (IXTypeDeclaration) parent;

			if (tdecl.isInterface()) {
				return ICheckerType.FALSE;
			}
			return ICheckerType.TRUE;
		}

		/**
		 * Only the nearest enclosing method declaration is examined, and literals outside any
		 * method return false. Its full definition is checked against IGNORE_METHODS, and its
		 * simple name against the PASSED_TO_METHODS table, each together with the declaring type's
		 * qualified name.
		 */
		private boolean isInExcludedMethod(IXNumberLiteral number) {
			IXMethodDeclaration mdecl = number.getEnclosingNode(IXASTNode.METHOD_DECLARATION);
			if (mdecl == null) {
				return false;
			}
			String name = mdecl.getName().getIdentifier();

			//every time you have a enclosing method, resolve the binding
			IXMethodBinding mbind = mdecl.resolveBinding();
			String method_def = mbind.getMethodDefinition(true);

			//get the type
			IXTypeBinding tbind = mbind.getDeclaringClass();
			String typeName = tbind.getQualifiedName();

			if (containsMatch(method_def, typeName) || containsMatchPassedTo(name, typeName)) {
				return true;
			}
			return false;
		}

		/**
		 * Walks up the ancestors to the first call-like node: a method call, an instance creation,
		 * a super method call or a this/super constructor call. Only that innermost call decides;
		 * in foo(bar(5)) only bar is tested and foo never is. The walk does not stop at
		 * statements, so the nearest such ancestor counts wherever it lies. An unresolved method
		 * or type binding gives false.
		 */
		private boolean isInExcludedMethCall(IXNumberLiteral number) {
			IXASTNode parent = number.getParent();
			IXMethodBinding mbind = null;
			while (parent != null) {
				boolean found = false;
				if (parent.getNodeType() == IXASTNode.METHOD_INVOCATION) {
					IXMethodInvocation minv = (IXMethodInvocation) parent;
					mbind = minv.resolveMethodBinding();
					found = true;
				}
				else if (parent.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION) {
					IXClassInstanceCreation cic = (IXClassInstanceCreation) parent;
					mbind = cic.resolveConstructorBinding();
					found = true;
				}
				else if (parent.getNodeType() == IXASTNode.SUPER_METHOD_INVOCATION) {
					IXSuperMethodInvocation sminv = (IXSuperMethodInvocation) parent;
					mbind = sminv.resolveMethodBinding();
					found = true;
				}
				else if (parent.getNodeType() == IXASTNode.CONSTRUCTOR_INVOCATION) {
					IXConstructorInvocation cinv = (IXConstructorInvocation) parent;
					mbind = cinv.resolveConstructorBinding();
					found = true;
				}

				if (found) {
					if (isNullBinding(mbind)) {
						return false;
					}
					String method_name = mbind.getName();
					//get the type
					IXTypeBinding tbind = mbind.getDeclaringClass();
					if (isNullBinding(tbind)) {
						return false;
					}
					String typeName = tbind.getQualifiedName();
					if (containsMatchPassedTo(method_name, typeName)) {
						return true;
					}
					return false;
				}
				parent = parent.getParent();
			}
			return false;
		}

		/**
		 * Row i matches when isValidRegExp accepts both the type pattern against typeName and the
		 * method pattern against method_name. With an empty table, nothing matches.
		 */
		private boolean containsMatchPassedTo(String method_name, String typeName) {
			int size = _types.size();
			for (int i = 0; i < size; i++) {
				String currType = _types.get(i);
				String currMeth = _methods.get(i);
				if (isValidRegExp(currType, typeName, false) && isValidRegExp(currMeth, method_name, false)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Entries take three forms. With neither '#' nor '(', the entry is a type pattern, so
		 * every method of a matching type is excluded. With '(' but no '#', the entry must equal
		 * method_def exactly. With "Type#sig", the text is split at the first '#': "Foo#bar(int)"
		 * gives the type pattern "Foo" and the exact signature "bar(int)".
		 */
		private boolean containsMatch(String method_def, String typeName) {
			for (Iterator iter = _ignoreMethodList.iterator(); iter.hasNext();) {
				String exp = (String) iter.next();
				int dividerPos = exp.indexOf('#');
				if (dividerPos == -1) {
					int parenPos = exp.indexOf('(');
					if (parenPos == -1) {
						if (isValidRegExp(exp, typeName, false)) {
							//does the type name match
							return true;
						}
						continue;
					}
					if (exp.equals(method_def)) {
						return true;
					}
					continue;
				}

				String regExpType = exp.substring(0, dividerPos);
				String regExpMeth = exp.substring(dividerPos + 1);
				if (isValidRegExp(regExpType, typeName, false) && regExpMeth.equals(method_def)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Returns true when the literal remains a candidate. The checks run in order: missing
		 * text, switch case, annotation, allowed-value patterns, excluded method or call. The
		 * value includes any prefix operator, and String.matches must match the whole string. So a
		 * pattern "-?[01]" accepts "-1" and "0" but not "10".
		 */
		private boolean isInvalidLiteral(IXNumberLiteral number) {
			String value = number.getNumberLiteralIncludePrefixOperator();
			if (null == value) {
				return false;
			}
			IXASTNode parent = number.getParent();
			// Only a literal that is the direct child of the case label is skipped. In "case 1 +
			// 2:" the parent is the addition, so both literals are still checked.
			if (parent != null && parent.getNodeType() == IXASTNode.SWITCH_CASE && _bIgnoreCaseObject) {
				return false;
			}

			if (_bIgnoreAnnotationObject) {
				// Only normal and single-member annotations are searched, since marker annotations
				// carry no values.
				IXAnnotation annotation = number.getEnclosingNode(new int[] { IXASTNode.NORMAL_ANNOTATION,
						IXASTNode.SINGLE_MEMBER_ANNOTATION,
				});
				if (null != annotation) {
					return false;
				}
			}

			for (Iterator iterator = _regularExpressions.iterator(); iterator.hasNext();) {
				String sExpression = (String) iterator.next();
				if (value.matches(sExpression)) {
					return false;
				}
			}

			if (isInExcludedMethod(number) || isInExcludedMethCall(number)) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Used to display the proper errors.
	 */
	private class FieldError implements IJavaErrorDisplay {
		//~ Methods ..............................................................................................

		public final List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
			List<JtestError> errors = new ArrayList<JtestError>();

			// The node returned by getRealNumberLiteralNode supplies both the reported position
			// and the text shown as message argument 1.
			IXNumberLiteral nl = (IXNumberLiteral) node.getCurrentJavaNode();
			IXExpression number = nl.getRealNumberLiteralNode();
			String value = number.toString();
			errors.add(new JtestError(getPosition(number), getErrorMessage(1, value)));
			return toJtestErrorArray(errors);
		}
	}

	/**
	 * The only node type the head node receives, which is what makes the cast in
	 * LiteralChecker.check hold.
	 */
	private static final int[] NODE_TYPES = { IXASTNode.NUMBER_LITERAL, };

	public static final String IGNORE_FINAL = "IGNORE_FINAL";

	public static final String DEFAULT_METHODS = "hashCode()";
	public static final String IGNORED_PARAMS = "IGNORED_PARAMS";
	public static final String IGNORE_METHODS = "IGNORE_METHODS";
	public static final String PASSED_TO_METHODS = "PASSED_TO_METHODS";
	public static final String IGNORE_CASE = "IGNORE_CASE";

	public static final String IGNORE_ANNOTATION = "IGNORE_ANNOTATION";

	public static final boolean IGNORE_ANNOTATION_DEFAULT = true;

	public static final boolean IGNORE_CASE_DEFAULT = false;

	public static final String SEPARATOR = ";";

	public static boolean IGNORE_FINAL_DEFAULT = false;

	/**
	 * Holds the regular expressions of literal values that are allowed.
	 */
	private List<String> _regularExpressions = null;

	/**
	 * Ignore entries in one of the three forms read by containsMatch, with spaces already removed.
	 */
	private List<String> _ignoreMethodList;

	/**
	 * Type patterns, paired by index with _methods.
	 */
	private List<String> _types;

	private List<String> _methods;

	private boolean _bIgnoreCaseObject;

	private boolean _bIgnoreAnnotationObject;

	private boolean _bIgnoreFinal;

	//~ Constructors .........................................................................................

	/**
	 * Creates a new USN object.
	 *
	 * @param ruleTemplate
	 */
	public USN(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}
}
