/*
 * Reports fields of a class that share a name with an accessible field declared in one of its
 * inherited types. build reads the rule options into flags and fills the parent and child
 * accessibility sets and the exclusion set, which must be filled before FieldChecker.check runs on
 * any type declaration. check keeps only the class's own qualifying fields. It maps each inherited
 * field name to the first inherited type that declares it, and stores the matches as ErrorInfo
 * entries under the node attribute "ERRORS". FieldError reads that attribute back and turns each
 * entry into an error placed on the field's name, while cleanup empties the three sets.
 */
package com.ellelia.jtest.standards.rules.builtin.OOP;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXPackageBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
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
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Avoid Hiding Fields
 * <p>
 * Hiding parent field is a possible source of confusion.
 * </p>
 */
public final class AHF extends AbstractParameterizedRule {
	/**
	 * Node checker for each head type declaration; it keeps _currentPackage per call so
	 * getHidingFieldList can compare packages without it being passed along.
	 */
	private final class FieldChecker implements IJavaNodeChecker {

		/**
		 * Returns TRUE only when at least one hiding field is found; interfaces and classes with
		 * no qualifying fields give FALSE and leave no error attribute on the node.
		 */
		public CheckType.CType check(final Node node, IXASTNode javanode) {
			IXTypeDeclaration typeDeclaration = (IXTypeDeclaration)javanode;
			if (typeDeclaration.isInterface()) {
				return ICheckerType.FALSE;
			}
			// findNodes gathers every variable declaration fragment beneath the type, so locals
			// and fields of nested types are included; filterVarDeclarations then narrows this
			// list in place.
			List<IXVariableDeclarationFragment> varDeclarations = typeDeclaration.findNodes(new int[] { IXASTNode.VARIABLE_DECLARATION_FRAGMENT });
			filterVarDeclarations(varDeclarations, typeDeclaration.resolveBinding());
			if (varDeclarations.isEmpty()) {
				return ICheckerType.FALSE;
			}
			// Recomputed for each type so package-private parent checks use this compilation
			// unit's package; a unit without a package declaration leaves it null, which later
			// counts as a different package.
			_currentPackage = getCompilationUnit().getPackage() == null ? null : getCompilationUnit().getPackage().resolveBinding();
			List<ErrorInfo> hidingFieldList = getHidingFieldList(varDeclarations, typeDeclaration);
			if (hidingFieldList.isEmpty()) {
				return ICheckerType.FALSE;
			}
			// FieldError reads this list back under the same key.
			node.setAttribute("ERRORS", hidingFieldList);
			return ICheckerType.TRUE;
		}

		/**
		 * Removes, in place through the iterator, each fragment that is not a field declared by
		 * currentType, whose name is in the exclusion set, or whose accessibility is not among the
		 * enabled child levels. It then drops non-static or static fields when checking of that
		 * kind is switched off; with the defaults, static fields are removed.
		 */
		private void filterVarDeclarations(List<IXVariableDeclarationFragment> varDeclarations, IXTypeBinding currentType) {
			for (Iterator<IXVariableDeclarationFragment> iter = varDeclarations.iterator(); iter.hasNext();) {
				IXVariableDeclarationFragment fragment = iter.next();
				IXVariableBinding binding = fragment.resolveBinding();
				String varName = fragment.getName().getIdentifier();

				// The declaring-class test drops fields of nested or local types that findNodes
				// also returned; a field whose declaring class is null is not dropped by that
				// test.
				if (isNullBinding(binding) || !binding.isField() 
						|| (binding.getDeclaringClass() != null && !binding.getDeclaringClass().equals(currentType))
						|| _excludeFieldNameSet.contains(varName)
						|| !_childModifierSet.contains(getAccessibility(binding.getModifiers()))) {
					iter.remove();
				} else if (!_bCheckNonStaticField && !XModifierUtil.isStatic(binding.getModifiers())) {
					iter.remove();
				} else if (!_bCheckStaticField && XModifierUtil.isStatic(binding.getModifiers())) {
					iter.remove();
				}
			}
		}

		/**
		 * Builds a map from inherited field name to the name of the inherited type that declares
		 * it, then matches this class's remaining fields against it. Example: Parent declares
		 * protected int count and Child declares private int count; with the defaults, protected
		 * is in the parent set and private in the child set, so one ErrorInfo for count naming
		 * Parent is returned.
		 */
		private List<ErrorInfo> getHidingFieldList(List<IXVariableDeclarationFragment> varDeclarations, IXTypeDeclaration currentType) {
			List<IXTypeBinding> allInheritedTypes = currentType.resolveBinding().getTypeHierarchyList(IXTypeBinding.ALL_TYPES, false, true);
			Map<String, String> allInheritedFieldInfo = new Hashtable<String, String>();
			List<ErrorInfo> hidingFieldList = new ArrayList<ErrorInfo>();

			for (Iterator<IXTypeBinding> iter = allInheritedTypes.iterator(); iter.hasNext();) {
				IXTypeBinding inheritedType = iter.next();
				IXPackageBinding compareToPackage = inheritedType.getPackage();
				IXVariableBinding[] inheritedFields = inheritedType.getDeclaredFields();

				for (int j = 0; j < inheritedFields.length; j++) {
					// Only inherited fields whose accessibility label is enabled in
					// _parentModifierSet are recorded.
					if (_parentModifierSet.contains(getAccessibility(inheritedFields[j].getModifiers()))) {
						if ("package".equals(getAccessibility(inheritedFields[j].getModifiers()))) {
							// Package-private parent fields also depend on whether the inherited
							// type is in the current package; with the defaults, same-package ones
							// are kept and different-package ones are skipped.
							boolean isFromSamePackage = _currentPackage != null && _currentPackage.equals(compareToPackage);
	
							if ((isFromSamePackage && !_bCheckParentSamePackage) || (!isFromSamePackage && !_bCheckPackageParentDifferentPackage))
								continue;
						}

						// Keeps the first type in hierarchy order that declares a name, so a later
						// type declaring the same name does not replace it in the message.
						if (!allInheritedFieldInfo.containsKey(inheritedFields[j].getName())) {
							allInheritedFieldInfo.put(inheritedFields[j].getName(), inheritedType.getName());
						}
					}
				}
			}

			// Fields are matched by simple identifier only; the type and static-ness of the
			// inherited field are not compared.
			for (Iterator<IXVariableDeclarationFragment> iter = varDeclarations.iterator(); iter.hasNext();) {
				IXVariableDeclarationFragment varDeclaration = iter.next();
				if (allInheritedFieldInfo.containsKey(varDeclaration.getName().getIdentifier())) {
					hidingFieldList.add(new ErrorInfo(varDeclaration, (String)allInheritedFieldInfo.get(varDeclaration.getName().getIdentifier())));
				}			
			}

			return hidingFieldList;
		}

		/**
		 * Set at the start of each check call and read by getHidingFieldList.
		 */
		private IXPackageBinding _currentPackage = null;		
	}
	
	/**
	 * Pairs the hiding field's name node, used for the error position and message, with the simple
	 * name of the inherited type that declares the hidden field.
	 */
	private static class ErrorInfo{
		ErrorInfo(IXVariableDeclarationFragment var, String inheritedClass){
			_varName = var.getName();
			_inheritedClass = inheritedClass;		
		}
		IXSimpleName _varName;
		String _inheritedClass;
	}
	/**
	 * Error display for nodes marked by FieldChecker; returns null when no "ERRORS" attribute was
	 * stored.
	 */
	private final class FieldError implements IJavaErrorDisplay {
		public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
			List<ErrorInfo> errorNodes = (List<ErrorInfo>)node.getAttribute("ERRORS");
			if (errorNodes == null) {
				return null;
			}

			List<JtestError> errors = new ArrayList<JtestError>();
			for (Iterator<ErrorInfo> iter = errorNodes.iterator(); iter.hasNext();) {
				ErrorInfo errorInfo = iter.next();
				// Message index 1 is filled with the child field's accessibility, recomputed from
				// its resolved binding, then its identifier and the inherited type name.
				JtestError error = new JtestError(getPosition(errorInfo._varName), 
						getErrorMessage(1, getAccessibility(errorInfo._varName.resolveBinding().getModifiers()), errorInfo._varName.getIdentifier(), errorInfo._inheritedClass));
				errors.add(error);
			}

			return toJtestErrorArray(errors);
		}		
	}

	/**
	 * Accessibility labels (public, protected, package, private) of fields in the checked class
	 * that may be reported; filled by fillLists.
	 */
	private final Set<String> _childModifierSet = new HashSet<String>();
	private final Set<String> _excludeFieldNameSet = new HashSet<String>();
	/**
	 * Accessibility labels of inherited fields that count as hidden when a child field reuses
	 * their name.
	 */
	private final Set<String> _parentModifierSet = new HashSet<String>();

	private boolean _bCheckPublicParent = false;
	private boolean _bCheckProtectedParent = false;
	private boolean _bCheckPackageParent = false;
	private boolean _bCheckPrivateParent = false;
	private boolean _bCheckPublicChild = false;
	private boolean _bCheckProtectedChild = false;
	private boolean _bCheckPackageChild = false;
	private boolean _bCheckPrivateChild = false;
	/**
	 * Field names to skip, read from the FIELD_SKIP_LIST option; copied into _excludeFieldNameSet
	 * by fillLists.
	 */
	private List<String> _optionalExcludeFiledName = null;
	private boolean _bCheckStaticField = false;
	private boolean _bCheckNonStaticField = false;
	private boolean _bCheckParentSamePackage = false;
	private boolean _bCheckPackageParentDifferentPackage = false;

	private static final int[] NODE_TYPES = new int[] { IXASTNode.TYPE_DECLARATION };

	/**
	 * Option keys read in build through getBooleanStoreValue and getStringStoreValue.
	 */
	public static final String OPTIONAL_EXCLUDE_FIELD_NAME = "FIELD_SKIP_LIST";
	/**
	 * Separator given to ListModel when the FIELD_SKIP_LIST value is loaded into a list of names.
	 */
	public static final String SP = ";";
	public static final String CHECK_PUBLIC_PARENT = "CHECK_PUBLIC_PARENT";
	public static final boolean CHECK_PUBLIC_PARENT_DEFAULT = true;
	public static final String CHECK_PROTECTED_PARENT = "CHECK_PROTECTED_PARENT";
	public static final boolean CHECK_PROTECTED_PARENT_DEFAULT = true;
	public static final String CHECK_PACKAGE_PARENT = "CHECK_PACKAGE_PARENT";
	public static final boolean CHECK_PACKAGE_PARENT_DEFAULT = true;
	public static final String CHECK_PRIVATE_PARENT = "CHECK_PRIVATE_PARENT";
	public static final boolean CHECK_PRIVATE_PARENT_DEFAULT = false;

	public static final String CHECK_PUBLIC_CHILD = "CHECK_PUBLIC_CHILD";
	public static final boolean CHECK_PUBLIC_CHILD_DEFAULT = true;
	public static final String CHECK_PROTECTED_CHILD = "CHECK_PROTECTED_CHILD";
	public static final boolean CHECK_PROTECTED_CHILD_DEFAULT = true;
	public static final String CHECK_PACKAGE_CHILD = "CHECK_PACKAGE_CHILD";
	public static final boolean CHECK_PACKAGE_CHILD_DEFAULT = true;
	public static final String CHECK_PRIVATE_CHILD = "CHECK_PRIVATE_CHILD";
	public static final boolean CHECK_PRIVATE_CHILD_DEFAULT = true;
	public static final String CHECK_STATIC_FIELD = "CHECK_STATIC_FIELD";
	public static final boolean CHECK_STATIC_FIELD_DEFAULT = false;
	public static final String CHECK_NON_STATIC_FIELD = "CHECK_NON_STATIC_FIELD";
	public static final boolean CHECK_NON_STATIC_FIELD_DEFAULT = true;
	public static final String CHECK_PACKAGE_PARENT_SAME_PACKAGE = "CHECK_PACKAGE_PARENT_SAME_PACKAGE";
	public static final boolean CHECK_PACKAGE_PARENT_SAME_PACKAGE_DEFAULT = true;
	public static final String CHECK_PACKAGE_PARENT_DIFFERENT_PACKAGE = "CHECK_PACKAGE_PARENT_DIFFERENT_PACKAGE";
	public static final boolean CHECK_PACKAGE_PARENT_DIFFERENT_PACKAGE_DEFAULT = false;


	public static final String DEFAULT_IGNORE_FIELD_LIST = "serialVersionUID";

	private static final String PUBLIC = "public";
	private static final String PROTECTED = "protected";
	private static final String PACKAGE = "package";
	private static final String PRIVATE = "private";

	public AHF(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	/**
	 * Rebuilds the three sets from the current flags. Each label is explicitly added or removed so
	 * that options changed between builds leave no stale entries, and the exclusion set is cleared
	 * before it is refilled.
	 */
	private void fillLists() {
		if (_bCheckPublicParent) {
			_parentModifierSet.add(PUBLIC);
		} else {
			_parentModifierSet.remove(PUBLIC);
		}
		if (_bCheckProtectedParent) {
			_parentModifierSet.add(PROTECTED);
		} else {
			_parentModifierSet.remove(PROTECTED);
		}

		if (_bCheckPackageParent) {
			_parentModifierSet.add(PACKAGE);
		} else {
			_parentModifierSet.remove(PACKAGE);
		}

		if (_bCheckPrivateParent) {
			_parentModifierSet.add(PRIVATE);
		} else {
			_parentModifierSet.remove(PRIVATE);
		}

		if (_bCheckPublicChild) {
			_childModifierSet.add(PUBLIC);
		} else {
			_childModifierSet.remove(PUBLIC);
		}

		if (_bCheckProtectedChild) {
			_childModifierSet.add(PROTECTED);
		} else {
			_childModifierSet.remove(PROTECTED);
		}

		if (_bCheckPackageChild) {
			_childModifierSet.add(PACKAGE);
		} else {
			_childModifierSet.remove(PACKAGE);
		}

		if (_bCheckPrivateChild) {
			_childModifierSet.add(PRIVATE);
		} else {
			_childModifierSet.remove(PRIVATE);
		}
		_excludeFieldNameSet.clear();
		_excludeFieldNameSet.addAll(_optionalExcludeFiledName);
	}

	@Override
	protected void build(Node head_node) {
		// The options are read and the sets filled here, before any check runs, because
		// FieldChecker reads the flags and sets directly.
		head_node.setNodeChecker(new FieldChecker());
		head_node.setErrorDisplay(new FieldError());
		_bCheckPublicParent = getBooleanStoreValue(AHF.CHECK_PUBLIC_PARENT);
		_bCheckProtectedParent = getBooleanStoreValue(AHF.CHECK_PROTECTED_PARENT);
		_bCheckPackageParent = getBooleanStoreValue(AHF.CHECK_PACKAGE_PARENT);
		_bCheckPrivateParent = getBooleanStoreValue(AHF.CHECK_PRIVATE_PARENT);
		_bCheckPublicChild = getBooleanStoreValue(AHF.CHECK_PUBLIC_CHILD);
		_bCheckProtectedChild = getBooleanStoreValue(AHF.CHECK_PROTECTED_CHILD);
		_bCheckPackageChild = getBooleanStoreValue(AHF.CHECK_PACKAGE_CHILD);
		_bCheckPrivateChild = getBooleanStoreValue(AHF.CHECK_PRIVATE_CHILD);
		_bCheckStaticField = getBooleanStoreValue(AHF.CHECK_STATIC_FIELD);
		_bCheckNonStaticField = getBooleanStoreValue(AHF.CHECK_NON_STATIC_FIELD);
		_bCheckParentSamePackage = getBooleanStoreValue(AHF.CHECK_PACKAGE_PARENT_SAME_PACKAGE);
		_bCheckPackageParentDifferentPackage = getBooleanStoreValue(AHF.CHECK_PACKAGE_PARENT_DIFFERENT_PACKAGE);
		_optionalExcludeFiledName = new ListModel(SP).load(getStringStoreValue(AHF.OPTIONAL_EXCLUDE_FIELD_NAME)).getList();	
		fillLists();
	}

	/**
	 * Empties the sets filled by fillLists; build fills them again, so build must run before
	 * further checks.
	 */
	@Override
	protected void cleanup() {
		if (_childModifierSet != null) {
			_childModifierSet.clear();
		}
		if (_excludeFieldNameSet != null) {
			_excludeFieldNameSet.clear();
		}
		if (_parentModifierSet != null) {
			_parentModifierSet.clear();
		}
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return NODE_TYPES;
	}

	/**
	 * Maps a modifier bit set to the label used in the option sets; anything not public, protected
	 * or private becomes package, so a field marked only static gives package.
	 */
	private static String getAccessibility(int modifier) {
		if (XModifierUtil.isPublic(modifier)) {
			return PUBLIC;
		} else if (XModifierUtil.isProtected(modifier)) {
			return PROTECTED;
		} else if (XModifierUtil.isPrivate(modifier)) {
			return PRIVATE;
		} else {
			return PACKAGE;
		}
	}

}
