/*
 * Reports calls of format, print, println or write made directly on System.out or System.err
 * inside methods of configured classes. build first loads two settings into instance sets: the
 * names of enclosing methods to skip, and a table of class name patterns, each optionally marked
 * as a base class. The checker runs on every method invocation. It filters by call shape and
 * enclosing method, resolves the class declaring the enclosing method, and matches it against the
 * table before attaching one error. For base-class rows it also matches the class's supertypes.
 * cleanup empties both sets so the next build starts without stale entries.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.ESD;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.common.model.TableColumnCheckBoxModel;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.common.model.TableRowModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodAccess;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.INodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

/**
 * Implementation of Jtest rule SIO: flags writes to System.out and System.err
 * in the configured classes.
 */
public final class SIO extends LicensedJavaParameterizedRule {
	/**
	 * One row of the scanned-class table: a class name pattern and whether it should also match
	 * supertypes. equals and hashCode use both fields, but compareTo uses only the name. The
	 * TreeSet holding descriptors relies on compareTo, so of two rows with the same name and
	 * different flags only the first one added is kept.
	 */
	private static class ClassDescriptor implements Comparable<ClassDescriptor> {
		
		private final String _sClassName;
		private final boolean _isBaseClass;
		
		public ClassDescriptor(String sClassName, boolean isBaseClass) {
			_sClassName = sClassName;
			_isBaseClass = isBaseClass;
		}

		private String getClassName() {
			return _sClassName;
		}

		private boolean isBaseClass() {
			return _isBaseClass;
		}
		
		@Override
		public boolean equals(final Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			ClassDescriptor that = (ClassDescriptor) o;
			if (_isBaseClass != that._isBaseClass) return false;
			return Objects.equals(_sClassName, that._sClassName);
		}

		@Override
		public int hashCode() {
			return Objects.hash(_sClassName, _isBaseClass);
		}

		@Override
		public int compareTo(ClassDescriptor o) {
			return _sClassName.compareTo(o.getClassName());
		}
	}

	/**
	 * The checker is attached to method invocation nodes only, so every node it receives can be
	 * cast to IXMethodInvocation.
	 */
	private static final int[] HEAD_NODES = new int[] {
		IXASTNode.METHOD_INVOCATION // method invocation
	};

	/**
	 * Separator handed to ListModel when parsing the METHOD_SKIP_LIST value into individual
	 * enclosing-method names.
	 */
	public static final String DEFAULT_METHOD_SIG_SEPARATOR = ";";

	/**
	 * Name of the rule parameter used for defining the skipping of the method report
	 */
	public static final String METHOD_SKIP_LIST = "METHOD_SKIP_LIST";

	/**
	 * Configuration parameter name for the scanned class configuration table.
	 */
	private static final String RULE_CONFIGURATION_TABLE = "SCANNED_CLASS_TABLE";
	
	/**
	 * Compared by exact name, so printf, append or any other PrintStream method is not flagged.
	 */
	private static final String[] FLAGGED_METHODS = new String[] {
		"format",
		"print",
		"println",
		"write"
	};

	/**
	 * Accepted last segments of the receiver, so System.in or any other System field does not
	 * qualify.
	 */
	private static final String[] FLAGGED_SYSTEM_METHODS  = new String[] {
		"out",
		"err"
	};
	
	private static final String SYSTEM = "System";
		
	/**
	 * Identifiers of enclosing methods whose calls are never reported; filled by initRuleParams
	 * and emptied by cleanup.
	 */
	private Set<String> _excludedMethods = new TreeSet<>();
	
	private Set<ClassDescriptor> _classesToInclude = new TreeSet<>();
	
	/**
	 * Column positions in the table model built in initRuleParams: the checkbox column comes
	 * first, the class name text column second.
	 */
	private static final int IS_BASE_CLASS_INDEX = 0;
	
	private static final int CLASS_NAME_INDEX = 1;

    public SIO(JtestRuleTemplate ruleTemplate){
        super(ruleTemplate);
    }
    
    @Override
	protected void build(Node head_node) {
    	// Parameters must be loaded before any node is checked, since the checker reads both sets.
    	initRuleParams();
		head_node.setNodeChecker(getNodeChecker());
		head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
	}
    
    private synchronized void initRuleParams() {
		// addAll accumulates into the existing set, so names from an earlier build would remain if
		// cleanup had not cleared it.
		_excludedMethods.addAll(new ListModel(DEFAULT_METHOD_SIG_SEPARATOR).load(getStringStoreValue(METHOD_SKIP_LIST)).getList());
		
		String stringStoreValue = getStringStoreValue(RULE_CONFIGURATION_TABLE);
		TableModel configTable = new TableModel(new TableColumnModel[]{
			new TableColumnCheckBoxModel(),
			new TableColumnTextModel()
		}).load(stringStoreValue);
		List<TableRowModel> tableRows = configTable.getTableRows();
		for (TableRowModel row: tableRows) {
			boolean bIsBaseClass = row.getCell(IS_BASE_CLASS_INDEX).getBooleanValue();
			String sClassName = row.getCell(CLASS_NAME_INDEX).getStringValue();
			// Rows with an empty class name are ignored rather than added as a pattern.
			if (sClassName.length() > 0) {
				_classesToInclude.add(new ClassDescriptor(sClassName, bIsBaseClass));
			}
		}
	}
    
	/**
	 * Returns FALSE at the first failing filter. A call gets one error only if it passes the shape
	 * check and the class match and has a method access; the message parameter is that method
	 * access text.
	 */
	private INodeChecker<IXASTNode, IXCompilationUnit> getNodeChecker() {
		return (node, astNode) -> {
			IXMethodInvocation methodInvocation = (IXMethodInvocation) astNode; 
			if (!isValidMethod(methodInvocation)) {
				return ICheckerType.FALSE;
			} 
			
			// A call outside any method, or one whose enclosing method or its declaring class
			// cannot be resolved, yields an empty Optional and is treated as not matching.
			boolean isValidClassName = getEnclosingClassBinding(methodInvocation).map(this::isValidClassName).orElse(false);
			
			if (!isValidClassName) {
				return ICheckerType.FALSE;
			}
			
			IXMethodAccess methodAccess = methodInvocation.getMethodAccess();
			if (methodAccess == null) {
				return ICheckerType.FALSE;
			}
			String sMethodName = methodAccess.toString();
			
			String sErrorMessage = getErrorMessage(1, sMethodName);
			JtestError error = new JtestError(getPosition(astNode),  sErrorMessage);
			// Exactly one error per invocation is stored under the ERRORS attribute.
			node.setAttribute("ERRORS", Arrays.asList(error));
			return ICheckerType.TRUE;
		};
	}

	/**
	 * Example: System.out.println(x) passes: println is flagged, the receiver is the qualified
	 * name System.out, out is flagged, and its qualifier is the simple name System.
	 * java.lang.System.out.println(x) fails because that qualifier is itself a qualified name. A
	 * call through a local PrintStream variable fails because its receiver is a simple name.
	 */
	private boolean isValidMethod(IXMethodInvocation methodInvocation) {
		IXMethodDeclaration enclosingMethodDeclaration = methodInvocation.getEnclosingMethod();
		// Calls in initializers have no enclosing method and skip the exclusion check here, but
		// are rejected later when no enclosing class binding is found.
		if (enclosingMethodDeclaration != null) {
			String sEnclosingMethodName = enclosingMethodDeclaration.getName().getIdentifier();
			if (_excludedMethods.contains(sEnclosingMethodName)) {
				return false;
			}
		}
		
		String sMethodName = methodInvocation.getName().getIdentifier();
		
		if (!isFlaggedMethod(sMethodName, FLAGGED_METHODS)) {
			return false;
		}
		
		IXExpression exp = methodInvocation.getExpression();
		// qualified name, e.g. System.out
		if (exp != null && exp.getNodeType() == IXASTNode.QUALIFIED_NAME) {
			IXQualifiedName methodQualifiedName = (IXQualifiedName) exp;
			sMethodName = methodQualifiedName.getName().getIdentifier();
			if (!isFlaggedMethod(sMethodName, FLAGGED_SYSTEM_METHODS)) {
				return false;
			}
			IXName methodQualifier = methodQualifiedName.getQualifier();
			// simple name qualifier
			if (methodQualifier != null && methodQualifier.getNodeType() == IXASTNode.SIMPLE_NAME) {
				IXSimpleName methodQualifierName = (IXSimpleName) methodQualifier;
				sMethodName = methodQualifierName.getIdentifier();
				return SYSTEM.equals(sMethodName);
			}
			return false;
		}
		return false;
	}

	/**
	 * Linear exact-match search; a null name returns false because equals is called on the array
	 * element.
	 */
	private boolean isFlaggedMethod(String name, String[] flaggedMethods) {
		for (String element: flaggedMethods) {
			if (element.equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses the class declaring the enclosing method, not the invoked method, so matching is about
	 * where the call is written.
	 */
	private Optional<IXTypeBinding> getEnclosingClassBinding(IXMethodInvocation methodInvocation) {
		return Optional.ofNullable(methodInvocation.getEnclosingMethod()).map(IXMethodDeclaration::resolveBinding)
				.map(IXMethodBinding::getDeclaringClass);
	}

	/**
	 * Compares each configured pattern with the class's qualified name through isValidRegExp, and
	 * for base-class rows also with every name in the hierarchy. The hierarchy is computed at most
	 * once per call, and only when a base-class row is reached without a direct match.
	 */
	private boolean isValidClassName(IXTypeBinding enclosingClass) {
		if (isNullBinding(enclosingClass)) {
			return false;
		}
		
		boolean isClassHierarchyInitialized = false;
		Set<String> classHierarchy = null; //avoid unnecessary hierarchy computing

		String sClassName = enclosingClass.getQualifiedName();
		for (ClassDescriptor classDescriptor : _classesToInclude) {
			if (isValidRegExp(classDescriptor.getClassName(), sClassName, false)) {
				return true;
			}
			if (classDescriptor.isBaseClass()) {
				if (!isClassHierarchyInitialized) {
					classHierarchy = getClassHierarchy(enclosingClass);
					isClassHierarchyInitialized = true;
				}
				for (String className : classHierarchy) {
					if (isValidRegExp(classDescriptor.getClassName(), className, false)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private Set<String> getClassHierarchy(IXTypeBinding enclosingClass) {
		Set<String> classHierarchy = new HashSet<>();
		collectClassHierarchy(classHierarchy, enclosingClass);
		return classHierarchy;
	}
	
	/**
	 * Collects the class itself, each superclass up the chain, and all interfaces reachable from
	 * any of them; recursion stops at a null binding.
	 */
	private void collectClassHierarchy(Set<String> classHierarchy, IXTypeBinding classBinding) {
		if (isNullBinding(classBinding)) {
			return;
		}
		for (IXTypeBinding itb : classBinding.getInterfaces()) {
			collectInterfacesHierarchy(classHierarchy, itb);
		}
		String sSuperClassName = classBinding.getQualifiedName();
		classHierarchy.add(sSuperClassName);
		collectClassHierarchy(classHierarchy, classBinding.getSuperclass());
	}
	
	/**
	 * The contains check avoids walking the same interface again when it is reached through
	 * several classes or superinterfaces.
	 */
	private void collectInterfacesHierarchy(Set<String> interfaceHierarchy, IXTypeBinding interfaceBinding) {
		if (isNullBinding(interfaceBinding)) {
			return;
		}
		String sInterfaceName = interfaceBinding.getQualifiedName();
		if (interfaceHierarchy.contains(sInterfaceName)) {
			return;
		}
		interfaceHierarchy.add(sInterfaceName);
		for (IXTypeBinding itb : interfaceBinding.getInterfaces()) {
			collectInterfacesHierarchy(interfaceHierarchy, itb);
		}
	}
	
    /**
     * Empties both sets so that parameters loaded by the next build do not mix with these.
     */
    @Override
    protected void cleanup() {
		if (_excludedMethods != null) {
			_excludedMethods.clear();
		}
		if (_classesToInclude != null) {
			_classesToInclude.clear();
		}
    }

    @Override
    protected int[] getHeadNodeTypes() {
        return HEAD_NODES;
    }
}
