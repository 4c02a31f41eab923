package com.ellelia.jtest.standards.rules.builtin.UC;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAngleBracketBlock;
import com.ellelia.jtest.parser.api.java.IXAnnotation;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeMemberDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXImportDeclaration;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXJavadocTagValue;
import com.ellelia.jtest.parser.api.java.IXMethodAccess;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXPackageDeclaration;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXPackageBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType.CType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Do not use unneeded imports.
 * <p/>
 * This class tries to figure out when import statements aren't
 * necessary. The following cases are checked:
 *    <p/>
 *     <ul>
 *     	    <li>Imports for packages, classes, or methods that aren't used</li>
 *     	    <li> Single class imports from same package </li>
 *     	    <li>Redundant imports, meaning it has been imported twice </li>
 *          <li>Single class imports of static fields/methods from same class</li>
 *     	 </ul>
 *
 */
public class UIMPORT extends AbstractParameterizedRule implements IJtestLogger {

	private static final int[] HEAD_NODES = { IXASTNode.COMPILATION_UNIT };
	public static final String COUNT_JAVADOC = "COUNT_JAVADOC";
	public static final boolean DEFAULT_EXCLUDE_QUALIFIED_NAME = false;
	public static final boolean DEFAULT_COUNT_JAVADOC = true;

	private boolean _countJavadoc = false;
	private boolean _excludeQualifiedName = DEFAULT_EXCLUDE_QUALIFIED_NAME;
	public static final String UIMPORT2 = "UIMPORT2";
	
	public UIMPORT(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
		// The options are re-read on every build, so a changed configuration takes effect on the
		// next run.
		_countJavadoc = getBooleanStoreValue(COUNT_JAVADOC);
		_excludeQualifiedName = getBooleanStoreValue(UIMPORT2);
		headNode.setNodeChecker(this::check);
		headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
	}

	/**
	 * Entry point of rule check. It will list all import statements and
	 * search all simple names in the code. Then check if there are related
	 * import statements that are unsued.
	 */
	public CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) {

		// Both tables are created per compilation unit, so marks from one file never leak into the
		// next check.
		final Map<String, PackageImportInfo> _importTable = new HashMap<>();
		final Set<String> _seeClasses = new HashSet<>();
		//
		// List all the import statements.
		List<IXImportDeclaration> imports = javanode.findNodes(new int[] { IXASTNode.IMPORT_DECLARATION });
		// Imports must be recorded before the simple names are walked, because a usage only marks
		// an entry that already exists in the table.
		ImporDeclarationChecker imporDeclarationChecker = new ImporDeclarationChecker(_importTable);
		imports.forEach(imporDeclarationChecker::check);

		//
		// List all the usages of imports in Javadoc
		List<IXJavadoc> javaDoc = javanode.findNodes(new int[] { IXASTNode.JAVADOC });
		// @see targets are gathered separately and only consulted when reporting, so an import
		// named in a @see tag is never reported even if no code uses it.
		JavadocChecker javadocChecker = new JavadocChecker(_seeClasses);
		javaDoc.forEach(javadocChecker::checkJavadoc);

		//
		// List all the simple names and mark the imports they use.
		List<IXSimpleName> simpleName = javanode.findNodes(new int[] { IXASTNode.SIMPLE_NAME });
		ImportUsageChecker importUsageChecker = new ImportUsageChecker(_importTable);
		simpleName.forEach(importUsageChecker::check);
		
		// Check which import statements were not used.
		return new ImportError(_importTable, _seeClasses).getErrors(node);
	}

	/**
	 * Check QualifiedName option
	 * @return a Boolean value
	 */
	protected boolean checkQualifiedName() {
		return !_excludeQualifiedName;
	}

	/**
	 * @see com.ellelia.jtest.standards.rules.AbstractParameterizedRule#getHeadNodeTypes()
	 */
	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}

	// add importDeclaration to import Table
	private static final class ImporDeclarationChecker {
		private final Map<String, PackageImportInfo> _importTable;

		public ImporDeclarationChecker(Map<String, PackageImportInfo> importTable) {
			_importTable = importTable;
		}

		public CType check(IXASTNode javanode) {
			IXImportDeclaration import_decl = (IXImportDeclaration) javanode;

			IXBinding binding = import_decl.resolveBinding();
			if (isNullBinding(binding)) {
				//
				// There are cases where import declarations cannot be resolved, these are caused by errors
				// in the code being reviewed.
				return ICheckerType.TRUE;
			}

			String pkg = null;
			IXPackageBinding pkgBinding = null;
			if (binding.getKind() == IXBinding.PACKAGE) {
				// import packageA.*;
				pkgBinding = (IXPackageBinding) binding;
			}
			else if (binding.getKind() == IXBinding.TYPE) {
				// import packageA.ClassB;
				IXTypeBinding typeBinding = (IXTypeBinding) binding;
				pkgBinding = typeBinding.getPackage();
			}
			else if (binding.getKind() == IXBinding.VARIABLE) {
				// import static packageA.ClassB.VALUE
				IXVariableBinding varBinding = (IXVariableBinding) binding;
				IXTypeBinding typeBinding = varBinding.getDeclaringClass();
				// A static field import whose declaring class cannot be resolved is not recorded
				// at all, so it can never be reported.
				if (isNullBinding(typeBinding)) {
					return ICheckerType.FALSE;
				}
				pkgBinding = typeBinding.getPackage();
			}
			else if (binding.getKind() == IXBinding.METHOD){
				// import static packageA.ClassB.method();
				IXMethodBinding methodBinding = (IXMethodBinding) binding;
				IXTypeBinding typeBinding = methodBinding.getDeclaringClass();
				if (isNullBinding(typeBinding)) {
					return ICheckerType.FALSE;
				}
				pkgBinding = typeBinding.getPackage();
			}
			else {
				return ICheckerType.TRUE;
			}

			if (pkgBinding != null && !pkgBinding.isUnnamed()) {
				pkg = pkgBinding.getName();
			}
			else {
				pkg = "";
			}

			// The table is keyed by the package of the imported element, with "" for the unnamed
			// package. For "import static a.b.C.X" the key is "a.b". put stores the new info the
			// first time a package is seen.
			PackageImportInfo pinfo = _importTable.getOrDefault(pkg, new PackageImportInfo(pkg));
			pinfo.addImport(import_decl);
			_importTable.put(pkg, pinfo);

			return ICheckerType.TRUE;
		}
	}

	private final class ImportError {

		final Map<String, PackageImportInfo> _importTable;
		final Set<String> _seeClasses;

		public ImportError(Map<String, PackageImportInfo> _importTable, Set<String> _seeClasses) {
			this._importTable = _importTable;
			this._seeClasses = _seeClasses;
		}

		public CType getErrors(Node<IXASTNode, IXCompilationUnit> node) {
			List<JtestError> errors = new ArrayList<>();

			Collection<PackageImportInfo> values = _importTable.values();
			for (PackageImportInfo pinfo: values) {
				if (pinfo == null) {
					continue;
				}
				for (IXImportDeclaration importDeclaration : pinfo.getUnusedImports()) {
					String import_str = importDeclaration.getOutputString();
					// Derives the last segment for the @see match: "a.b.C" gives "C", and "a.b.*"
					// gives "*".
					String simpleName = import_str.substring(import_str.lastIndexOf('.') + 1);

					if (!_seeClasses.contains(simpleName) && !_seeClasses.contains(import_str)) {
						JtestError error = new JtestError(getPosition(importDeclaration), getErrorMessage(1, import_str));
						errors.add(error);
					}
				}
				// Check for unused current node package import
				findCurrentNodePackageImport(node, pinfo).ifPresent(errors::add);
			}
			// FALSE means no violation. Otherwise the errors are handed to the display through the
			// "ERRORS" attribute.
			if (errors.isEmpty()) {
				return ICheckerType.FALSE;
			}
			node.setAttribute("ERRORS", errors);
			return ICheckerType.TRUE;
		}

		private Optional<JtestError> findCurrentNodePackageImport(Node<IXASTNode, IXCompilationUnit> node, PackageImportInfo pinfo) {
			final Set<PackageImportInfo.Pair> classes = pinfo.getClasses();
			for (PackageImportInfo.Pair aClass : classes) {
				IXImportDeclaration classImportDeclaration = aClass.getImportDeclaration();
				boolean notClassImport = classImportDeclaration.getImportClassName().isEmpty();
				String importDeclarationString = classImportDeclaration.getName().toString();
				String currentNodePackageName = getCurrentNodePackageName(node);
				// Unused imports are already reported by the unused-import loop.
				if (notClassImport && aClass.isUsed() && importDeclarationString.equals(currentNodePackageName)) {
					String packageName = currentNodePackageName + classImportDeclaration.getOptionalDot() + classImportDeclaration.getOptionalWildCard();
					return Optional.of(new JtestError(getPosition(classImportDeclaration), getErrorMessage(1, packageName)));
				}
			}
			return Optional.empty();
		}

		private String getCurrentNodePackageName(Node<IXASTNode, IXCompilationUnit> node) {
			IXPackageDeclaration nodePackage = ((IXCompilationUnit) node.getCurrentJavaNode()).getPackage();
			if (nodePackage == null) {
				return null;
			}
			IXName nodePackageName = nodePackage.getName();
			return nodePackageName.toString();
		}
	}

	// check Simple Name
	private final class ImportUsageChecker implements IJtestLogger {

		private static final String DOT_STR = ".";

		final Map<String, PackageImportInfo> _importTable;

		private ImportUsageChecker(Map<String, PackageImportInfo> _importTable) {
			this._importTable = _importTable;
		}

		public CType check(IXASTNode javanode) {
			String varName = null;
			String methName = null;
			IXSimpleName name = (IXSimpleName) javanode;

			IXASTNode enclNode = name.getEnclosingNode(IXASTNode.JAVADOC);
			// Names inside Javadoc only count as usages when the COUNT_JAVADOC option is on.
			if (enclNode != null && !_countJavadoc) {
				return ICheckerType.DONT_CARE;
			}

			IXBinding binding = name.resolveBinding();
			if (isNullBinding(binding)) {
				return ICheckerType.DONT_CARE;
			}

			//
			// Simple name binding kinds that are valid for this rule are type, variable and method bindings,
			// as we are looking for simple name binding from packages or classes. Return for other kinds.
			int bindKind = binding.getKind();
			// Only type, field and method bindings can come from an import. Package and other
			// bindings cannot mark one.
			if ((bindKind != IXBinding.TYPE) && (bindKind != IXBinding.VARIABLE) && (bindKind != IXBinding.METHOD)) {
				return ICheckerType.DONT_CARE;
			}

			int[] enclosingNodeTypes = new int[] { IXASTNode.ANNOTATION_TYPE_DECLARATION,
					IXASTNode.ANNOTATION_TYPE_MEMBER_DECLARATION, IXASTNode.TYPE_DECLARATION, IXASTNode.ENUM_DECLARATION,
					IXASTNode.NORMAL_ANNOTATION, IXASTNode.MARKER_ANNOTATION, IXASTNode.SINGLE_MEMBER_ANNOTATION };
			IXASTNode enclosingNode = javanode.getEnclosingNode(enclosingNodeTypes);

			IXAbstractTypeDeclaration tdecl = null;
			if (enclosingNode instanceof IXAbstractTypeDeclaration) {
				tdecl = (IXAbstractTypeDeclaration) enclosingNode;
			}
			else if (enclosingNode instanceof IXAnnotationTypeMemberDeclaration) {
				tdecl = ((IXAnnotationTypeMemberDeclaration) enclosingNode).getEnclosingType2();
			}
			else if (enclosingNode instanceof IXAnnotation) {
				IXAnnotation annotation = (IXAnnotation) enclosingNode;
				tdecl = annotation.getEnclosingType2();
			}
			// Test for a missing enclosing type declaration
			if (tdecl == null) {
				debug("No type declaration has been found for node: " + name.getIdentifier());
				return ICheckerType.DONT_CARE;
			}

			IXTypeBinding type_tb = tdecl.resolveBinding();
			// Climbs to the top-level type so that pkg is the package of this file, even for names
			// inside nested types.
			while (type_tb != null && (!type_tb.isTopLevel())) {
				type_tb = type_tb.getDeclaringClass();
			}
			if (type_tb == null) {
				return ICheckerType.DONT_CARE;
			}
			IXPackageBinding type_pkg = type_tb.getPackage();
			if (isNullBinding(type_pkg)) {
				return ICheckerType.DONT_CARE;
			}
	
			String pkg = "";
			if (!type_pkg.isUnnamed()) {
				pkg = type_pkg.getName();
			}

			IXTypeBinding typeBinding;
			if (binding.getKind() == IXBinding.TYPE) {
				// TYPE_DEC
				typeBinding = (IXTypeBinding) binding;

			}
			else if (binding.getKind() == IXBinding.VARIABLE) {
				// VARIABLE_NAME
				IXVariableBinding varBinding = (IXVariableBinding) binding;
				IXTypeBinding declClass = varBinding.getDeclaringClass();
				// Instance members and members declared in this same compilation unit never need
				// an import. Fields still mark any matching import under this file's package
				// before returning.
				if (!(XModifierUtil.isStatic(varBinding.getModifiers()))
						|| isInSameCUnit(name, declClass)) {
					if (declClass != null) {
						PackageImportInfo packageImportInfo = _importTable.get(pkg);
						if (packageImportInfo != null) {
							checkIsUsedImport(packageImportInfo, varBinding, declClass, varBinding.getName(), null);
						}
					}
					return ICheckerType.DONT_CARE;
				}

				varName = varBinding.getName();
				typeBinding = varBinding.getDeclaringClass();

			}
			else {
				// METHOD_NAME
				IXMethodBinding methodBinding = (IXMethodBinding) binding;
				IXTypeBinding declClass = methodBinding.getDeclaringClass();
				// Instance methods and methods declared in this compilation unit never need an
				// import.
				if (!(XModifierUtil.isStatic(methodBinding.getModifiers()))
						|| isInSameCUnit(name, declClass)) {
					return ICheckerType.DONT_CARE;
				}

				methName = methodBinding.getName();
				typeBinding = methodBinding.getDeclaringClass();
			}
			if (isNullBinding(typeBinding)) {
				return ICheckerType.DONT_CARE;
			}

			typeBinding = typeBinding.getTypeDeclarationBinding();
			if (isNullBinding(typeBinding)) {
				return ICheckerType.DONT_CARE;
			}

			IXPackageBinding pkgBinding = typeBinding.getPackage();
			if (isNullBinding(pkgBinding)) {
				return ICheckerType.DONT_CARE;
			}
	
			String simple_name_pkg = "";
			if (!pkgBinding.isUnnamed()) {
				simple_name_pkg = pkgBinding.getName();
			}

			//
			// Report that type is a locally declared class or enum then the import statements are ignored.
			if (typeBinding.isLocal()) {
				return ICheckerType.DONT_CARE;
			}
	
			//
			// Check if the type is nested.
			if (typeBinding.isNested()) {
				IXTypeBinding top_level_tb = typeBinding.getDeclaringClass();

				//
				// We have found two alternative references, the first one is reference
				// of the list of import declarations for the current package and the
				// second one is that there is a simple name for the type that we have
				// found, it belongs to a nested class from the current type.
				boolean bNestedFromSameClass = top_level_tb.getName().equals(type_tb.getName());
				boolean bSuperClassParameter = false;
				IXTypeDeclaration enclosingDeclaration = name.getEnclosingNode(IXASTNode.TYPE_DECLARATION);
				if (enclosingDeclaration != null) {
					IXType extendedType = enclosingDeclaration.getSuperclassType();
					if (extendedType != null) {
						bSuperClassParameter = extendedType.contain(name, true);
					}
				}
				if (bNestedFromSameClass && !bSuperClassParameter) {
					PackageImportInfo pinfo = _importTable.get(simple_name_pkg);
					if (pinfo != null) {
						checkIsUsedImport(pinfo, binding, typeBinding, varName, methName);
					}
					return ICheckerType.DONT_CARE;
				}
			}
			else {
				// A top-level type from the same package needs no import.
				if (binding.getKind() == IXBinding.TYPE && simple_name_pkg.equals(pkg)){
					return ICheckerType.DONT_CARE;
				}
			}
	
			//
			// After all these tests we check the parent of the simple name.
			IXASTNode parent = name.getParent();
			// The parent checks can veto the usage. For example, a name inside a qualified name
			// does not use the import.
			CType retval = processParent(parent, binding, name);
			if (retval == ICheckerType.DONT_CARE) {
				return retval;
			}

			//
			// Report no error for java.lang references, there is no need to add imports
			// for the java.lang package.
			if (!isNullBinding(pkgBinding) && ("java.lang".equals(pkgBinding.getName()))
					&& (binding.getKind() != IXBinding.VARIABLE) && (binding.getKind() != IXBinding.METHOD)
					&& (!typeBinding.isEnum())) {
				return ICheckerType.DONT_CARE;
			}
			//
			// Mark the matching import as used
			PackageImportInfo pinfo = _importTable.get(simple_name_pkg);
			if (pinfo == null) {
				return ICheckerType.DONT_CARE;
			}
	
			checkIsUsedImport(pinfo, binding, typeBinding, varName, methName);
	
			return ICheckerType.TRUE;
		}

		private void checkIsUsedImport(PackageImportInfo pinfo, IXBinding binding, IXTypeBinding typeBinding,
				String varName, String methName) {
			// The usage key matches the Pair import strings: a type gives "a.b.C", a field gives
			// "a.b.C.X" and a method gives "a.b.C.m".
			if (binding.getKind() == IXBinding.TYPE) {
				pinfo.checkIsUsedImport(typeBinding.getQualifiedName());
			}
			else if (binding.getKind() == IXBinding.VARIABLE) {
				pinfo.checkIsUsedImport(typeBinding.getQualifiedName() + DOT_STR + varName);
			}
			else {
				pinfo.checkIsUsedImport(typeBinding.getQualifiedName() + DOT_STR + methName);
			}
		}

		/**
		 * Returns the type declaration if it is defined in the current file, null otherwise.
		 */
		private IXAbstractTypeDeclaration getAbstractTypeDeclarationInCurrentFile(IXTypeBinding typeBinding) {
			try {
				IXAbstractTypeDeclaration abstractTypeDeclaration = typeBinding.getAbstractTypeDeclaration();
				if (abstractTypeDeclaration == null) {
					return null;
				}
				// A declaration counts as in this file only when its absolute path equals that of
				// the file under check.
				boolean bPathIsEqual = abstractTypeDeclaration.getResource().getFileLocation().getAbsolutePath().equals(_file.getFileLocation().getAbsolutePath());
				if (!bPathIsEqual) {
					return null;
				}
				return abstractTypeDeclaration;
			} catch (ParseException | BigFileException e) {
				// A parse failure of the declaring file is logged and treated as the declaration
				// being elsewhere.
				warn(e);
			}
			return null;
		}

		/**
		 * Checks whether the simple name and the declaration of the given type share a compilation unit.
		 */
		private boolean isInSameCUnit(IXSimpleName sn, IXTypeBinding typeBinding) {
			IXCompilationUnit simpleNameCompilationUnit = sn.getXCompilationUnit();
			IXAbstractTypeDeclaration xTypeDeclaration = getAbstractTypeDeclarationInCurrentFile(typeBinding);
			// A declaration found in another file, or not found at all, means the member is not in
			// this compilation unit.
			if (xTypeDeclaration == null) {
				return false;
			}
			IXCompilationUnit typeCompilationUnit = xTypeDeclaration.getXCompilationUnit();
			return Objects.equals(simpleNameCompilationUnit, typeCompilationUnit);
		}

		private CType processParent(IXASTNode parent, IXBinding binding, IXSimpleName name) {

			if (parent == null) {
				return ICheckerType.DONT_CARE;
			}

			// If the simple name is part of a Type we need to check the parent of the type.
			if (parent instanceof IXType) {
				parent = parent.getParent();
			}

			// Checking Angle Bracket Block
			if (parent instanceof IXMethodInvocation){

				@SuppressWarnings("nls")
				List<IXAngleBracketBlock> blocks = XASTNodeUtil.findNodes(parent.getXCompilationUnit(), parent.getStartPosition(), parent.getLength(), new int[] { -141 });

				if(blocks.size() > 0 ){
					for (IXAngleBracketBlock block : blocks) {
						
						List<IXType> types = block.getParameterizedTypes();
						if (types.size() > 0) {
							for (IXType parametrizedType : types) {
								if (name.getParent().equals(parametrizedType)) {
									return null;
								}
							}
						}
					}
				}					
			}

			// Check to see if this is a MethodAccess.
			if (parent instanceof IXMethodInvocation) {
				IXMethodAccess acc = ((IXMethodInvocation) parent).getMethodAccess();
				if (acc != null) {
					// If this is part of a static method invocation, a class declaration by the same name will cause the binding
					// to resolve to the binding of the class instead of the method, which would produce a false warning.
					return ICheckerType.DONT_CARE;
				}
			}


			// Returning null means no objection, and the caller goes on to mark the import.
			if (parent != null && parent.getNodeType() == IXASTNode.QUALIFIED_NAME) {
				CType retval = processQualifiedName((IXQualifiedName) parent, binding, name);
				if (retval == ICheckerType.DONT_CARE) {
					return retval;
				}
			}
			return null;
		}

		private CType processQualifiedName(IXQualifiedName qn, IXBinding binding, IXSimpleName name) {
			// These checks run only while the UIMPORT2 option is off.
			if (checkQualifiedName()) {
				// If the binding is a variable and the qualifier is qualified, then this (simple name) is not the first part of
				// the qualified name, so it should not be considered.
				if (binding.getKind() == IXBinding.VARIABLE && qn.getQualifier().isQualifiedName()) {
					return ICheckerType.DONT_CARE;

				}

				// In case the qualified name ends with the same name, we should report no problem.
				if (name.getIdentifier().equals(qn.getName().getIdentifier())) {
					return ICheckerType.DONT_CARE;
				}
			}
			return null;
		}
	}

	private final class JavadocChecker {
		final Set<String> _seeClasses;

		public JavadocChecker(Set<String> _seeClasses) {
			this._seeClasses = _seeClasses;
		}

		public CType checkJavadoc(IXASTNode javanode) {
			IXJavadoc javadoc = (IXJavadoc)javanode;
			List<IXJavadocTag> seeTags = javadoc.getTags("@see"); //$NON-NLS-1$
		    for (IXJavadocTag tag : seeTags) {
		        IXJavadocTagValue tagVal = tag.getValue();
		        if(tagVal == null){
		        	continue;
		        }
		        String seeString = tagVal.toString();
	            if (seeString == null) {
	                continue;
	            }
	            //
	            // Find the fist # in the see string, if found then only use the
	            // portion of the value that is before the #.
	            int poundPosition = seeString.indexOf('#');
	            if (poundPosition == -1) {
	                _seeClasses.add(seeString.trim());
	            } else {
	                _seeClasses.add(seeString.substring(0, poundPosition).trim());
	            }
		    }

			return ICheckerType.TRUE;
		}
	}

	private static class PackageImportInfo {
		private final Set<Pair> _classes;
		private final String _packageName;

		PackageImportInfo(String package_name) {
			_packageName = package_name;
			_classes = new HashSet<>();
		}

		/**
		 * Add a new import declaration to imports list
		 *
		 * @param import_decl
		 *            import declaration
		 */
		final void addImport(IXImportDeclaration import_decl) {
			if (import_decl != null) {
				Pair pair = new Pair(import_decl);
				_classes.add(pair);
			}
		}

		final Set<Pair> getClasses() {
			return _classes;
		}


		/**
		 * Marks the import matching the given name, or a wildcard import of one of its
		 * enclosing packages or classes, as used.
		 *
		 * @param sFullyQualifiedName
		 *            fully qualified class name
		 * @return boolean indicating if the parameter is used in the import statements.
		 */
		@SuppressWarnings("nls")
		final boolean checkIsUsedImport(String sFullyQualifiedName) {
			if (sFullyQualifiedName == null) {
				return false;
			}
			//
			// If the import package name is not mutual prefix between the
			// fully qualified name
			// and the objects package name, then return false.
			if (!(sFullyQualifiedName.startsWith(_packageName))) {
				return false;
			}

			//
			// Determine if the class could be Imported, package, fully qualified,
			// method
			String matching_name = sFullyQualifiedName;
			// Tries the full name first, then each enclosing wildcard, dropping one segment per
			// pass. For "a.b.C.X" in package "a.b" it tries "a.b.C.X", "a.b.C.*" and "a.b.*", then
			// stops once the name "a" is shorter than the package. The first match is marked and
			// the rest are left untouched.
			while (true) {
				//
				// If the packageName is longer than the qualified name, then it
				// means
				// that the import is for a package that is longer than the name
				// of
				// the qualified name, break out of the loop.
				if (sFullyQualifiedName.length() < _packageName.length()) {
					break;
				}

				//
				// Try to find the matching name in the list, if found then mark
				// it
				// as used.
				for (Pair pair : _classes) {
					if (pair.getImportString().equals(matching_name)) {
						pair.setUsed();
						return true;
					}
				}

				//
				// Try to find the last '.'
				int sp = sFullyQualifiedName.lastIndexOf(".");
				if (sp > 0) {
					sFullyQualifiedName = sFullyQualifiedName.substring(0, sp);
					matching_name = sFullyQualifiedName + ".*";
				}
				else {
					break;
				}
			}

			return false;
		}

		/**
		 * Get collection containing the strings for unused import statements for this package.
		 *
		 * @return unused imports
		 */
		final Collection<IXImportDeclaration> getUnusedImports() {
			// An entry is reported when no usage, including a wildcard fallback, marked it during
			// the walk.
			return _classes.stream()
					.filter(Predicate.not(Pair::isUsed))
					.map(Pair::getImportDeclaration)
					.collect(Collectors.toList());
		}

		private static class Pair {
			private boolean _isPackage;
			private final boolean _isWildCard;
			private boolean _isUsed;
			private final IXImportDeclaration _importDecl;
			private String _importString;
			private static final String DOT_CHAR = "."; //$NON-NLS-1$

			Pair(IXImportDeclaration import_decl) {
				_importDecl = import_decl;
				_isWildCard = import_decl.isOnDemand();
				IXBinding binding = import_decl.resolveBinding();

				// The import string is the key that checkIsUsedImport compares against, so it must
				// use the same shape as the usage side: "pkg.*", "pkg.Class", "pkg.Class.member"
				// or "pkg.Class.*".
				if (binding.getKind() == IXBinding.PACKAGE) {
					// import packageA.*;
					_isPackage = true;
					IXPackageBinding pkgBinding = (IXPackageBinding) binding;
					if (pkgBinding.isUnnamed()) {
						_importString = "";
					}
					else {
						_importString = pkgBinding.getName() + ".*";
					}
				}
				else if (binding.getKind() == IXBinding.VARIABLE) {
					// import static packageA.ClassB.VALUE
					IXVariableBinding varBinding = (IXVariableBinding) binding;
					IXTypeBinding typeBinding = varBinding.getDeclaringClass();
					// check typeBinding for nullness
					if (isNullBinding(typeBinding)) {
						_importString = null;
					}
					else {
						_importString = typeBinding.getQualifiedName() + DOT_CHAR + varBinding.getName();
					}

				}
				else if (binding.getKind() == IXBinding.METHOD) {
					// import static packageA.ClassB.method();
					IXMethodBinding methodBinding = (IXMethodBinding) binding;
					IXTypeBinding typeBinding = methodBinding.getDeclaringClass();
					_importString = typeBinding.getQualifiedName() + DOT_CHAR + methodBinding.getName();
				}
				else {
					// import packageA.ClassB;
					IXTypeBinding typeBinding = (IXTypeBinding) binding;
					_importString = typeBinding.getQualifiedName();
					// An on-demand import that resolves to a type imports its nested members, so
					// it is stored as "a.b.C.*" and is matched once a usage is trimmed back to
					// "a.b.C".
					if (_isWildCard) {
						// import packageC.*;
						_importString += ".*";
					}
				}

				_isUsed = false;
			}

			@Override
			public boolean equals(Object obj) {
				// Compares the import string with the given object.
				return _importString.equals(obj);
			}

			@Override
			public int hashCode() {
				return _importString.hashCode();
			}

			private String getImportString() {
				return _importString;
			}

			@Override
			public String toString() {
				return "[" + _importDecl + "](" + _importString + "),isUsed=" + _isUsed + ",isWildCard=" + _isWildCard + ",isPackage=" + _isPackage;
			}

			final IXImportDeclaration getImportDeclaration() {
				return _importDecl;
			}

			final boolean isUsed() {
				return _isUsed;
			}

			final void setUsed() {
				_isUsed = true;
			}

		}
	}

}
