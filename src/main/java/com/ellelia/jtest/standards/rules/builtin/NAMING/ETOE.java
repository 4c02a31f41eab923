/*
 * Checks whether a compilation unit whose package name passes the ECLIPSE test uses, directly or
 * through referenced source types, a type whose qualified name matches ORG_ECLIPSE_PKG. build
 * links the compilation-unit head to type declarations, and those to names checked by
 * NamesChecker. EclipseUsageChecker screens the unit and stores its package name as PACK_NAME,
 * which EclipseUsageError reads to place the report. NamesChecker follows type references up to
 * _maxDepth levels, using a visited set per instance and a static verdict cache that
 * initializeCache must create before checks run.
 */
package com.ellelia.jtest.standards.rules.builtin.NAMING;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXPackageDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Deprecated
public class ETOE extends AbstractParameterizedRule implements IJtestLogger {

	public ETOE (JtestRuleTemplate ruleTemplate) {
		super (ruleTemplate);
	}

	/**
	 * Both child nodes take the head's file path; the depth limit and the ignored types are read
	 * from the store on every build.
	 */
	protected void build(Node head_node) {
		Node typeDecls = new Node(
				new int[]{ 
						IXASTNode.TYPE_DECLARATION,
						IXASTNode.ANNOTATION_TYPE_DECLARATION,
						IXASTNode.ENUM_DECLARATION},
						this, head_node.getFilePath());

		Node names = new Node(
				new int[]{ 
						IXASTNode.SIMPLE_NAME,
						IXASTNode.QUALIFIED_NAME},
						this, head_node.getFilePath());
		names.setNodeChecker(new NamesChecker());
		typeDecls.next(names);
		head_node.next(typeDecls);

		head_node.setNodeChecker(new EclipseUsageChecker());
		head_node.setErrorDisplay(new EclipseUsageError());
		
		_maxDepth = getIntStoreValue (MAX_DEPTH);
		// IGNORED_TYPES is held as one string and is loaded through ListModel with SP as the
		// separator.
		ignoredClasses = (List<String>)new ListModel(SP).load(getStringStoreValue(IGNORED_TYPES)).getList();
	}

	protected int[] getHeadNodeTypes() {
		return COMP_UNITS;
	}

	private final class EclipseUsageChecker implements IJavaNodeChecker, IJtestLogger {

		/**
		 * Returns TRUE only when the unit has a package, its name passes isValidRegExp against
		 * ECLIPSE, no type declaration lies in an ignored hierarchy, and at least one declaration
		 * is not an interface; a unit with only interfaces gives FALSE.
		 */
		public CheckType.CType check(Node node, IXASTNode javanode) {
			IXCompilationUnit cunit = (IXCompilationUnit)javanode;

			debug("In 'check()' method for cunit: " + cunit.getFileName());

			IXPackageDeclaration packDecl = cunit.getPackage();

			if (packDecl == null) {
				return ICheckerType.FALSE;
			}

			IXName name = packDecl.getName();
			// Stored before the name is tested; EclipseUsageError reads this attribute to position
			// its error.
			node.setAttribute(PACK_NAME, name);

			String nameStr = name.toString();

			if (!isValidRegExp(ECLIPSE, nameStr, true)) {
				return ICheckerType.FALSE;
			}

			List typeDecls = cunit.findNodes(new int[] { IXASTNode.TYPE_DECLARATION });
			IXTypeDeclaration tdecl;
			boolean hasClass = false;
			for (int i = 0, size = typeDecls.size(); i < size; i++) {
				tdecl = (IXTypeDeclaration)typeDecls.get(i);
				if (!tdecl.isInterface()) {
					hasClass = true;
				}
				// A single ignored type skips the whole unit, even if a class was already seen.
				if (isIgnoredClass (tdecl)) {
					return ICheckerType.FALSE;
				}
			}

			if (!hasClass) {
				return ICheckerType.FALSE;
			}

			return ICheckerType.TRUE;
		}

		/**
		 * A type without a binding is never ignored; an empty ignoredClasses list ignores nothing.
		 */
		private boolean isIgnoredClass (IXTypeDeclaration tdecl) {
			IXTypeBinding tbind = tdecl.resolveBinding();
			if (isNullBinding(tbind)) {
				return false;
			}
			List<IXTypeBinding> hier = (List<IXTypeBinding>)tbind.getTypeHierarchyList (IXTypeBinding.ALL_TYPES, true, true);
			for (int i = 0, size = ignoredClasses.size(); i < size; i++) {
				if (tbind.isHierarchyContain (hier, ignoredClasses.get (i))) {
					return true;
				}
			}
			return false;
		}
	}

	private class NamesChecker implements IJavaNodeChecker, IJtestLogger {

		/**
		 * Qualified names already reached, shared by check and the recursive walk, so each type is
		 * analysed at most once per checker and reference cycles stop.
		 */
		private final Set _visitedTypes = new HashSet();

		NamesChecker () {
		}

		/**
		 * A name resolving to a type not yet visited gives FALSE when a dependency is found and
		 * TRUE when not, taken from _cachedTypes or computed from level 0 and cached; other names
		 * give DONT_CARE.
		 */
		public CheckType.CType check(Node node, IXASTNode javanode) {
			IXName name = (IXName)javanode;

			debug("In 'check()' method for name: " + name);

			IXBinding bind = name.resolveBinding();
			if (isNullBinding(bind)) {
				return ICheckerType.DONT_CARE;
			}
			// Only bindings of kind TYPE are treated as type bindings; every other name is
			// DONT_CARE.
			if (bind.getKind() == IXBinding.TYPE) {
				IXTypeBinding tbind = (IXTypeBinding)bind;
				String qualName = tbind.getQualifiedName();
				if (_visitedTypes.contains(qualName)) {
					return ICheckerType.DONT_CARE;
				}
				_visitedTypes.add(qualName);
				debug ("Cached types: "+_cachedTypes);
				if (_cachedTypes.containsKey(qualName)) {
					Boolean hasEclipseDependBool = (Boolean)_cachedTypes.get (qualName);
					if (hasEclipseDependBool.booleanValue()) {
						return ICheckerType.FALSE;
					}
					return ICheckerType.TRUE;
				}
				boolean hasEclipseDependency = hasEclipseDependency (tbind, 0);
				_cachedTypes.put (qualName, hasEclipseDependency);
				if (hasEclipseDependency) {
					return ICheckerType.FALSE;
				}
				return ICheckerType.TRUE;
			}
			return ICheckerType.DONT_CARE;
		}

		/**
		 * A cached true returns at once, but a cached false does not stop the walk. With _maxDepth
		 * 2: class A at level 0 names source type B; B at level 1 is scanned (1 < 2) and names a
		 * matching type, which at level 2 passes the depth test and matches, so true climbs back.
		 * With _maxDepth 1, B is not scanned.
		 */
		private boolean hasEclipseDependency (IXTypeBinding tbind, int level) {
			debug("Calling 'removeDependencies()' on type: " + tbind.getQualifiedName());
			String qualName = tbind.getQualifiedName();
			if (_cachedTypes.containsKey (qualName)) {
				Boolean hasEclipseDependBool = (Boolean)_cachedTypes.get (qualName);
				if (hasEclipseDependBool.booleanValue()) {
					return true;
				}
			}
			if (level > _maxDepth) {
				debug ("Exceeded the max depth, returning");
				return false;
			}
			if (isValidRegExp (ORG_ECLIPSE_PKG, qualName, true)) {
				return true;
			}
			if (level < _maxDepth && tbind.isFromSource()) {
				try {
					IXTypeDeclaration tdecl = tbind.getTypeDeclaration();
					if (tdecl == null) {
						// Caught below, so a missing declaration makes the result false instead of
						// failing the check.
						throw new IllegalStateException("Could not get type declaration from binding: "+tbind.getBinaryName ());
					}
					List sns = tdecl.findNodes(new int[]{IXASTNode.SIMPLE_NAME});
					IXBinding bind;
					IXTypeBinding type;
					IXSimpleName sn;
					for (int i = 0, size = sns.size(); i < size; i++) {
						sn = (IXSimpleName)sns.get(i);
						// Names enclosed by a node of type IMPORT_DECLARATION are not followed.
						if (sn.getEnclosingNode(IXASTNode.IMPORT_DECLARATION) != null) {
							continue;
						}
						bind = sn.resolveBinding();
						if (isNullBinding(bind)) {
							continue;
						}
						if (bind.getKind() == IXBinding.TYPE) {
							type = (IXTypeBinding)bind;
							qualName = type.getQualifiedName ();
							if (_visitedTypes.contains (qualName)) {
								debug ("Type: "+qualName+" was already analyzed");
								continue;
							}
							// Marked before recursing, so a type that refers back along the
							// current path is skipped.
							_visitedTypes.add (qualName);
							boolean hasEclipseDependency = hasEclipseDependency (type, level+1);
							if (hasEclipseDependency) {
								return true;
							}
						}
					}
					return false;
				}
				catch (Exception e) {
					return false;
				}
			}
			return false;
		}
	}


	private final class EclipseUsageError implements IJavaErrorDisplay {

		public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
			IXName packName = (IXName)node.getAttribute(PACK_NAME);
			// One error is built at the stored package name, with message 1 filled from the file
			// name.
			JtestError err = new JtestError(getPosition(packName),
					getErrorMessage(1, packName.getFileName()));
			return toJtestErrorArray(err);
		}
	}

	private static final int[] COMP_UNITS = {IXASTNode.COMPILATION_UNIT};
	private static final String ECLIPSE = "eclipse";
	private static final String ORG_ECLIPSE_PKG = "^org\\.eclipse";
	public static final String MAX_DEPTH = "MAX_DEPTH";
	public static final String DEFAULT_DEPTH = "5";

	static final String PACK_NAME = "PACK_NAME";
	/**
	 * Levels above this are not analysed; a type at exactly this level is matched against the
	 * pattern but not scanned.
	 */
	int _maxDepth;

	private List<String> ignoredClasses;
	/**
	 * A synchronized map from qualified name to Boolean, shared by all instances; it is null until
	 * initializeCache runs and again after clearCache.
	 */
	static Map _cachedTypes;

	public static final String SP = ";";
	public static final String IGNORED_TYPES = "IGNORED_TYPES";
	public static final String IGNORED_TYPES_DEFAULT = "";

	public static void clearCache() {
		_cachedTypes = null;
	}

	public static void initializeCache(){
		_cachedTypes = Collections.synchronizedMap(new HashMap());
	}
}
