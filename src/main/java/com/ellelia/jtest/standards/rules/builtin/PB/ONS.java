/*
 * Flags method invocations whose resolved method matches a configured type-and-name list,
 * reporting each argument whose static type is not judged serializable. build reads the
 * parameters, fills _methods and installs MVChecker and MVError on the head node only when at
 * least one method is configured. MVChecker.check stores offending argument expressions under the
 * node attribute "ERROR", and MVError reads that attribute back to build one error per expression.
 * The serializability test recurses through arrays, collection and map type arguments, the ignore
 * patterns and the type hierarchy, and can also consult global type data for interface
 * implementors. Each result is cached by erased qualified name.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.common.model.TableCellModel;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.common.model.TableRowModel;
import com.ellelia.jtest.globals.collector.ETypeKind;
import com.ellelia.jtest.globals.data.SDType;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.parser.api.utils.NullObject;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.IGlobalRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * ONS:Objects of non-serializable classes should not be stored in HTTP Session<br>
 * Initialization parameters:<br>
 * CHECK_INTERFACES - Check Interfaces - Determines whether interfaces are to be checked. If interfaces are checked, any known class
 * implementing interface is expected to implement java.io.Serializable.<br>
 * IGNORE_PARAM_COLLECTION - Ignore Parameterized Collection - If it evaluates true the rule validate only collections type and ignore collections parameter type.<br>
 * SERIAL_LIST - List of methods to check - List of method invocations in form of Type.method to check. For example:<br>
 * javax.servlet.http.HttpSession.setAttribute() Method that get the listed object types as an argument is expected to set HTTPsession attribute.
 * Objects that are assigned to the passed variable are expected to implement java.io.Serializable<br>
 * IGNORE_TYPE_LIST - list of types to ignore<br>
 */
public class ONS extends AbstractParameterizedRule implements IGlobalRule, IJtestLogger {
	/**
	 * Store keys for the rule parameters, read in build and initializeMethods.
	 */
	private static final String CHECK_INTERFACES = "CHECK_INTERFACES"; //$NON-NLS-1$
	/**
	 * Splits the IGNORE_TYPE_LIST value into separate patterns.
	 */
	private static final String SEPARATOR = ";"; //$NON-NLS-1$
	private static final String SERIAL_LIST = "SERIAL_LIST"; //$NON-NLS-1$
	private static final String IGNORE_TYPE_LIST = "IGNORE_TYPE_LIST";//$NON-NLS-1$
	private static final String IGNORE_PARAM_COLLECTION = "IGNORE_PARAM_COLLECTION";//$NON-NLS-1$

	// method invocation nodes
	private static final int[] HEAD_NODES = { IXASTNode.METHOD_INVOCATION };
	/**
	 * Column positions in the two-column SERIAL_LIST table: the type name first, then the method
	 * name.
	 */
	private static final int CLASS_NAME_INDEX = 0;
	private static final int METHOD_NAME_INDEX = 1;

	// whether interfaces are checked against all known implementing classes
	private boolean _bCheckInterfacesParameter;
	/**
	 * When set, a parameterized Collection or Map is accepted as soon as all its type arguments
	 * are serializable, and the container class itself is not checked; when unset, both are
	 * checked.
	 */
	private boolean _bIgnoreCollectionParameter;
	/**
	 * Patterns matched with isValidRegExp against qualified names; set to null by cleanup, so
	 * build must run again before any check.
	 */
	private List<String> _ignoreTypes;

	public ONS(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
		// Parameters are read before initializeMethods so that every field the checker uses is set
		// before the checker is installed.
		_bCheckInterfacesParameter = getBooleanStoreValue(CHECK_INTERFACES);
		_bIgnoreCollectionParameter = getBooleanStoreValue(IGNORE_PARAM_COLLECTION);
		_ignoreTypes = new ListModel(SEPARATOR).load(getStringStoreValue(IGNORE_TYPE_LIST)).getList();//$NON-NLS-1$

		initializeMethods();

		// With an empty method list no checker is attached, so no invocation can be reported.
		if (_methods.size() > 0) {
			headNode.setNodeChecker(new MVChecker());
			headNode.setErrorDisplay(new MVError());
		}
	}

	@Override
	protected void cleanup() {
		// Clearing matters because initializeMethods appends to the list rather than replacing it.
		if (_methods != null) {
			_methods.clear();
		}
		_ignoreTypes = null;
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}

	/** internal checker class */
	class MVChecker implements IJavaNodeChecker, IJtestLogger {

		/**
		 * Keyed by the qualified name of the erased type and holds both positive and negative
		 * results; a new checker, and so a new cache, is created on each build.
		 */
		private final Map<String, Boolean> _isSerializableCache = new HashMap<String, Boolean>();

		@Override
		public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode typeNode) throws Exception {
			// Only invocations accepted by isConsiderMethod are examined; every argument is then
			// tested, and the node is marked only if at least one fails.
			IXMethodInvocation mv = (IXMethodInvocation) typeNode;
			IXMethodBinding mb = mv.resolveMethodBinding();
			if (!isConsiderMethod(mb)) {
				return FALSE; // method invocation is not considered
			}
			List<IXExpression> args = mv.arguments();
			Iterator<IXExpression> iter = args.iterator();
			List<IXASTNode> errors = new ArrayList<IXASTNode>();
			while (iter.hasNext()) {
				IXExpression arg = iter.next();
				try {
					// If any argument evaluates to a null value, the whole invocation is skipped,
					// even when earlier arguments already failed. An evaluation exception is
					// ignored, and the argument falls through to the type check.
					Object value = ExprEvaluateUtil.evaluateComplex(arg);
					if (value instanceof NullObject) {
						return FALSE; // in case of null, we don't know the real object
					}
				} catch (Exception ex) {
				}
				IXTypeBinding tb = arg.resolveTypeBinding();
				if (!isSerializable(tb)) {
					errors.add(arg);
				}
			}

			if (errors.size() > 0) {
				// MVError.getErrors reads this list back under the same key.
				node.setAttribute("ERROR", errors); //$NON-NLS-1$
				return TRUE;
			}

			return FALSE; // everything ok.
		}

		/**
		 * Returns true whenever information is missing: a null binding, no declaration, no SDType,
		 * or any Throwable. Otherwise it gathers the interface and its non-serializable
		 * sub-interfaces, then every known implementing class. It returns false if any of those
		 * classes lacks java.io.Serializable in its implements set. For example, if Shape is
		 * implemented by Circle, which implements Serializable, and by Square, which does not, the
		 * result is false.
		 */
		private boolean allKnownClassesImplementsSerializable(IXTypeBinding typeBinding) {
			if (isNullBinding(typeBinding)) {
				return true;
			}

			try {
				IXTypeDeclaration xTypeDeclaration = typeBinding.getTypeDeclaration();
				if (xTypeDeclaration == null) {
					return true;
				}

				Optional<SDType> opSDType = getGlobalAPI().getSDType(xTypeDeclaration);
				if (opSDType.isEmpty()) {
					return true;
				}
				SDType sdType = opSDType.get();
				List<SDType> cNonSerializableInterface = collectAllNonSerializableInterfacesWhichExtendsBy(sdType);
				cNonSerializableInterface.add(sdType);
				List<SDType> cClassToCheck = collectAllClassesWhichImplementsBy(cNonSerializableInterface);
				for (SDType sdTypeToCheck : cClassToCheck) {
					if (!sdTypeToCheck.getImplements().contains(IJavaCommonTypeNames.JAVA_IO_SERIALIZABLE)) {
						return false;
					}
				}
				return true;
			} catch (Throwable e) {
				debug("Couldn't get SDType for TypeBinding: " + typeBinding.getQualifiedName(), e); //$NON-NLS-1$
				return true;
			}
		}

		/**
		 * Recurses down getExtendsBy. Only sub-interfaces that do not list java.io.Serializable
		 * are collected and followed, so a serializable sub-interface and everything below it are
		 * skipped. Names with no SDType are dropped.
		 */
		private List<SDType> collectAllNonSerializableInterfacesWhichExtendsBy(SDType sdType) {
			ArrayList<SDType> cNonSerializableInterfaces = new ArrayList<>();
			sdType.getExtendsBy().forEach(sType -> {
				Optional<SDType> opSDType = getGlobalAPI().getSDType(sType);
				if (opSDType.isEmpty()) {
					return;
				}
				SDType sdTypeToCheck = opSDType.get();
				if (sdTypeToCheck.getTypeKind() == ETypeKind.INTERFACE &&
						!sdTypeToCheck.getImplements().contains(IJavaCommonTypeNames.JAVA_IO_SERIALIZABLE)) {
					cNonSerializableInterfaces.add(sdTypeToCheck);
					cNonSerializableInterfaces.addAll(collectAllNonSerializableInterfacesWhichExtendsBy(sdTypeToCheck));
				}
			});
			return cNonSerializableInterfaces;
		}

		/**
		 * Implementing classes are resolved by name, and unknown names are skipped. A class that
		 * implements several of the listed interfaces is added once for each.
		 */
		private List<SDType> collectAllClassesWhichImplementsBy(List<SDType> cNonSerializableInterface) {
			ArrayList<SDType> cClassToCheck = new ArrayList<>();
			for (SDType sdType : cNonSerializableInterface) {
				Set<String> hsImplementingFQType = sdType.getImplementsBy();
				for (String sImplementingFQType : hsImplementingFQType) {
					Optional<SDType> opImplementingSDType = getGlobalAPI().getSDType(sImplementingFQType);
					if (opImplementingSDType.isEmpty()) {
						continue;
					}
					SDType implementingSDType = opImplementingSDType.get();
					cClassToCheck.add(implementingSDType);
				}
			}
			return cClassToCheck;
		}

		/**
		 * Checks the direct interfaces transitively, then recurses into the superclass through
		 * isImplementingSerializable. The walk climbs the class chain until the superclass binding
		 * is null.
		 */
		private boolean isClassImplementingSerializable(@Nonnull IXTypeBinding tb) {
			IXTypeBinding[] directInterfaces = tb.getInterfaces();
			for (IXTypeBinding iface : directInterfaces) {
				if (isInterfaceImplementingSerializable(iface)) {
					return true;
				}
			}
			IXTypeBinding superClassBinding = tb.getSuperclass();
			if (!isNullBinding(superClassBinding) && isImplementingSerializable(superClassBinding)) {
				return true;
			}
			return false;
		}

		private boolean isCollectionOrMap(IXTypeBinding tb) {
			// True when java.util.Collection or java.util.Map appears in the interface hierarchy
			// list returned for the type.
			List<IXTypeBinding> hier = tb.getTypeHierarchyList(IXTypeBinding.INTERFACE, true, true);
			if (!tb.isHierarchyContain(hier, "java.util.Collection") && !tb.isHierarchyContain(hier, "java.util.Map")) {
				return false;
			}
			return true;
		}

		/**
		 * Matches only the declaring class's qualified name and the simple method name, so every
		 * overload matches. A listed subtype that merely inherits the method does not match,
		 * because the declaring class is the supertype.
		 */
		private boolean isConsiderMethod(IXMethodBinding mb) {
			if (isNullBinding(mb)) {
				return false;
			}

			IXTypeBinding tb = mb.getDeclaringClass();
			if (isNullBinding(tb)) {
				return false;
			}
			String sQualifiedName = tb.getQualifiedName();
			String sName = mb.getName();
			for (MethodDescription methodDescription : _methods) {
				if (methodDescription.getTypeName().equals(sQualifiedName) && methodDescription.getMethodName().equals(sName)) {
					return true;
				}
			}

			return false;
		}

		/**
		 * Classes check their interfaces and superclasses, while interfaces check only their
		 * super-interfaces.
		 */
		private boolean isImplementingSerializable(@Nonnull IXTypeBinding tb) {
			if (!tb.isInterface()) {
				return isClassImplementingSerializable(tb);
			}
			return isInterfaceImplementingSerializable(tb);
		}

		/**
		 * Matches by qualified name, recursing through the super-interfaces; null bindings are
		 * skipped.
		 */
		private boolean isInterfaceImplementingSerializable(@Nonnull IXTypeBinding tb) {
			if (IJavaCommonTypeNames.JAVA_IO_SERIALIZABLE.equals(tb.getQualifiedName())) {
				return true;
			}
			IXTypeBinding[] superInterfaces = tb.getInterfaces();
			for (IXTypeBinding superIFace : superInterfaces) {
				if (!isNullBinding(superIFace) && isInterfaceImplementingSerializable(superIFace)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * A null binding or a primitive counts as serializable. The ignore list and the cache are
		 * consulted only after any type arguments have been checked and the type has been erased.
		 */
		private boolean isSerializable(IXTypeBinding tb) {
			if (isNullBinding(tb)) {
				return true;
			}
			if (tb.isPrimitive()) {
				return true;
			}
			if (IJavaCommonTypeNames.JAVA_IO_SERIALIZABLE.equals(tb.getQualifiedName())) {
				return true;
			}
			if (tb.isArray()) {
				// Arrays are judged by their element type, so int[][] becomes int[], then int, and
				// is accepted.
				tb = tb.getElementType();
				return isSerializable(tb);
			}
			if (_bIgnoreCollectionParameter && tb.isParameterizedType() && isCollectionOrMap(tb)) {
				for (IXTypeBinding typeBinding : tb.getTypeArguments()) {
					if (!isSerializable(typeBinding)) {
						return false;
					}
				}
				return true;
			}
			// Here the type arguments must pass, and execution then continues to check the erased
			// container type too.
			if (tb.isParameterizedType() && isCollectionOrMap(tb)) {
				for (IXTypeBinding typeBinding : tb.getTypeArguments()) {
					if (!isSerializable(typeBinding)) {
						return false;
					}
				}
			}

			// Erasure makes List<String> and List<Integer> share one cache entry and one hierarchy
			// check.
			tb = tb.getErasure();
			if (matchesIgnoreTypes(tb)) {
				return true;
			}

			if (_isSerializableCache.get(tb.getQualifiedName()) != null) {
				return _isSerializableCache.get(tb.getQualifiedName());
			}

			if (isImplementingSerializable(tb)) {
				_isSerializableCache.put(tb.getQualifiedName(), true);
				return true;
			}
			// An interface with no serializable super-interface is rejected unless
			// CHECK_INTERFACES is set. When it is set, the interface is accepted if every known
			// implementor passes.
			if (tb.isInterface()) {
				// we cannot be sure that all interfaces are serializable. (interface may have implementors available at different classpath)
				// Therefore, this is disabled as a *user option*
				if (!_bCheckInterfacesParameter) {
					_isSerializableCache.put(tb.getQualifiedName(), false);
					return false;
				}
				// if all known implementing classes are serializable, we consider interface as a serializable
				boolean bKnownClassesImplementsSerializable = allKnownClassesImplementsSerializable(tb);
				if (bKnownClassesImplementsSerializable) {
					_isSerializableCache.put(tb.getQualifiedName(), true);
					return true;
				}
			}
			// Classes and interfaces that fail the checks above are cached as non-serializable.
			_isSerializableCache.put(tb.getQualifiedName(), false);
			return false;
		}

		/**
		 * Each pattern is tried against the type's own qualified name. For interfaces, it is also
		 * tried against every erased interface in the hierarchy list; classes are matched only by
		 * their own name.
		 */
		private boolean matchesIgnoreTypes(IXTypeBinding typeBinding) {
			if (isNullBinding(typeBinding)) {
				return false;
			}

			for (String sIgnoreType : _ignoreTypes) {
				String qn = typeBinding.getQualifiedName2();

				if (isValidRegExp(sIgnoreType, qn, false)) {
					return true;
				}

				if (typeBinding.isInterface()) {
					List<IXTypeBinding> hier = typeBinding.getTypeHierarchyList(IXTypeBinding.INTERFACE, false, true);
					for (IXTypeBinding ixtb : hier) {
						ixtb = ixtb.getErasure();
						qn = ixtb.getQualifiedName2();
						if (isValidRegExp(sIgnoreType, qn, false)) {
							return true;
						}
					}
				}
			}

			return false;
		}
	}

	/** internal error display class */
	class MVError implements IJavaErrorDisplay {

		@SuppressWarnings("unchecked")
		@Override
		public List<IJtestError> getErrors(List<IXASTNode> aNodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
			// Reads the expression list stored by MVChecker.check, and returns no errors when the
			// node was never marked.
			List<IXExpression> list = (List<IXExpression>) node.getAttribute("ERROR"); //$NON-NLS-1$
			if (list == null) {
				return Collections.emptyList();
			}
			List<JtestError> errors = new ArrayList<JtestError>();
			for (IXExpression exp : list) {
				IXTypeBinding tb = exp.resolveTypeBinding();
				// An expression whose type no longer resolves produces no error, even though it
				// was recorded.
				if (!isNullBinding(tb)) {
					errors.add(new JtestError(getPosition(exp), getErrorMessage(1, tb.getQualifiedName2())));
				}
			}
			return toJtestErrorArray(errors);
		}
	}

	/**
	 * Holds method description of the form Type.method; signature (parameter types) is ignored. Instance of this method description is
	 * comparable with IXMethodBinding.
	 */
	private static final class MethodDescription {
		/**
		 * Holds one configured row; the parameter signature is not stored, so matching uses only
		 * the type name and the method name.
		 */
		private final String _sMethod;
		private final String _sType;

		private MethodDescription(String sType, String sMethod) {
			_sType = sType;
			_sMethod = sMethod;
		}

		@Override
		public String toString() {
			// Renders the entry as Type.method(), with the text "null" if the type is absent.
			return new StringBuilder(String.valueOf(_sType)).append('.').append(_sMethod).append("()").toString(); //$NON-NLS-1$
		}

		private final String getMethodName() {
			return _sMethod;
		}

		private final String getTypeName() {
			return _sType;
		}
	}

	/** Collection of methods to consider * */
	private List<MethodDescription> _methods = new LinkedList<MethodDescription>();

	/**
	 * Loads SERIAL_LIST as a two-text-column table and skips rows where either cell value is null.
	 * Rows are appended to _methods, which cleanup empties between runs.
	 */
	private final void initializeMethods() {
		TableModel tableModel = new TableModel(new TableColumnModel[] { new TableColumnTextModel(), new TableColumnTextModel() });
		tableModel.load(getStringStoreValue(SERIAL_LIST));

		for (TableRowModel row : tableModel.getTableRows()) {
			TableCellModel rowExpectedClass = row.getCell(CLASS_NAME_INDEX);
			TableCellModel rowExpectedMethod = row.getCell(METHOD_NAME_INDEX);
			final String sClassNameValue = rowExpectedClass.getStringValue();
			final String sMethodNameValue = rowExpectedMethod.getStringValue();
			if ((sClassNameValue != null) && (sMethodNameValue != null)) {
				_methods.add(new MethodDescription(sClassNameValue, sMethodNameValue));
			}
		}
	}
}
