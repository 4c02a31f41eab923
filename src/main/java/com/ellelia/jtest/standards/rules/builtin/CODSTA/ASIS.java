/*
 * Reports static imports in a compilation unit, skipping sources at JDK 1.4 level or earlier.
 * build reads the parameters and installs ImportChecker. The checker keeps only static imports
 * whose kind, explicit or wildcard, is switched on and whose class name matches no allowed
 * pattern. When per-class counting is on, explicit imports are grouped by class and flagged only
 * when a class exceeds the limit. Every import left after that gets a plain error, and the errors
 * go on the node's ERRORS attribute.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.common.model.BooleanStringModel;
import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXImportDeclaration;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.utils.StandardsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ASIS extends AbstractParameterizedRule {

	private static final int[] HEAD_NODES = { IXASTNode.COMPILATION_UNIT };

	// parameter key: allowed class patterns
	public static final String ALLOWED_CLASSES = "ALLOWED_CLASSES";
	/**
	 * Separates the allowed-class patterns when ALLOWED_CLASSES is split in build.
	 */
	public final static String NEWLINE2 = ";";
	// parameter key: check explicit static imports
	public final static String CHECK_EXPLICIT = "CHECK_EXPLICIT";
	// parameter key: allowed number of explicit static imports per class
	public static final String CHECK_EXPLICIT_NUM = "CHECK_EXPLICIT_NUM";
	public final static String DEFAULT_CHECK_EXPLICIT_NUM = "3";
	// parameter key: check wildcard static imports
	public final static String CHECK_WILDCARD = "CHECK_WILDCARD";

	public final static boolean CHECK_EXPLICIT_DEFAULT = true;
	public final static boolean CHECK_WILDCARD_DEFAULT = true;
	public final static boolean CHECK_EXPLICIT_BOOL_DEFAULT = false;

	private List<String> _regExps = null;
	private boolean _checkWildcard = false;
	private boolean _checkExplicit = false;
	private boolean _checkExplicitNumBool = false;
	private int _checkExplicitNumInt = 0;

	public ASIS(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	protected void build(Node head_node) {
		ListModel listModel = new ListModel(NEWLINE2);
		_regExps = listModel.load(getStringStoreValue(ALLOWED_CLASSES)).getList();
		_checkWildcard = getBooleanStoreValue(CHECK_WILDCARD);
		_checkExplicit = getBooleanStoreValue(CHECK_EXPLICIT);
		// The CHECK_EXPLICIT_NUM value holds both a switch and a limit; counting runs only when
		// this switch and CHECK_EXPLICIT are both set.
		BooleanStringModel booleanInt = new BooleanStringModel().load(getStringStoreValue(CHECK_EXPLICIT_NUM));
		_checkExplicitNumBool = booleanInt.getBooleanValue();
		_checkExplicitNumInt = booleanInt.getIntegerValue();
		head_node.setNodeChecker(new ImportChecker());
		head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
	}

	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}

	private final class ImportChecker implements IJavaNodeChecker {
		@Override
		@SuppressWarnings("unchecked")
		public CheckType.CType check(Node node, IXASTNode javanode) {
			IXCompilationUnit xcu = (IXCompilationUnit) javanode;
			List<IXImportDeclaration> imports = getStaticImports(xcu);
			// No checked static imports remain, so there is nothing to report.
			if (imports.size() == 0) {
				return ICheckerType.FALSE;
			}

			List<JtestError> errors = new ArrayList<JtestError>();
			
			// check explicit
			if (_checkExplicit && _checkExplicitNumBool) {
				Map<String, List<IXImportDeclaration>> importMap = new HashMap<String, List<IXImportDeclaration>>(); //key: imported class, value: list of IXImportDeclaration
				Iterator<IXImportDeclaration> iter = imports.iterator();
				while (iter.hasNext()) {
					IXImportDeclaration xid = iter.next();
					if (xid.getOptionalWildCard() == null) {
						String name = getImportClassName(xid);
						List<IXImportDeclaration> importList = importMap.get(name);
						if (importList == null) {
							importList = new ArrayList<IXImportDeclaration>();
						}
						importList.add(xid);
						importMap.put(name, importList);
						iter.remove();
					}
				}
				Set<Map.Entry<String, List<IXImportDeclaration>>> entrySet = importMap.entrySet();
				Iterator<Map.Entry<String, List<IXImportDeclaration>>> iter1 = entrySet.iterator();
				while (iter1.hasNext()) {
					Map.Entry<String, List<IXImportDeclaration>> me = iter1.next();
					String name = me.getKey();						
					List<IXImportDeclaration> importList = me.getValue();			
					if (importList.size() > _checkExplicitNumInt) {
						IXImportDeclaration xid = importList.get(0);
						String errorMsg = getErrorMessage(2, name);
						errors.add(new JtestError(getPosition(xid), errorMsg));
					}
				}
			}

			// Each import left gets message 1: all checked imports when counting is off, otherwise
			// only the wildcard ones.
			Iterator<IXImportDeclaration> iter = imports.iterator();
			while (iter.hasNext()) {
				IXImportDeclaration xid = iter.next();
				errors.add(new JtestError(getPosition(xid), getErrorMessage(1)));
			}

			if (errors.size() > 0) {
				// The errors are stored on the node under ERRORS before TRUE is returned.
				node.setAttribute("ERRORS", errors);
				return ICheckerType.TRUE;
			}
			return ICheckerType.FALSE;
		}

		/**
		 * Drops the last segment, so org.junit.Assert.assertEquals gives org.junit.Assert, the key
		 * that groups imports of one class.
		 */
		private String getImportClassName(IXImportDeclaration xid) {
			String name = xid.getName().getFullyQualifiedName();
			int index = name.lastIndexOf('.');
			if (index != -1) {
				name = name.substring(0, index);
			}
			return name;
		}

		@SuppressWarnings("unchecked")
		private List<IXImportDeclaration> getStaticImports(IXCompilationUnit xcu) {
			if (StandardsUtil.isJdk14OrPrevious(xcu)) {
				return Collections.emptyList();
			}

			List<IXImportDeclaration> imports = xcu.imports();

			Iterator<IXImportDeclaration> iter = imports.iterator();
			while (iter.hasNext()) {
				IXImportDeclaration xid = iter.next();
				// Drops each import that isCheckedImport rejects.
				if (!isCheckedImport(xid)) {
					iter.remove();
				}
			}
			return imports;
		}

		/**
		 * Rejects non-static imports, kinds whose switch is off, and imports whose class name
		 * fully matches any allowed pattern, since String.matches needs a whole-string match. For
		 * a wildcard the name is already the class, for example org.junit.Assert for
		 * org.junit.Assert.*.
		 */
		private boolean isCheckedImport(IXImportDeclaration importDecl) {
			if (!importDecl.isStatic()) {
				return false;
			}

			IXName name = importDecl.getName();
			String pack = name.getFullyQualifiedName();
			
			if (importDecl.getOptionalWildCard() == null) {
				if (!_checkExplicit) {
					return false;
				}
				//strip the member name: e.g. org.junit.Assert.assertEquals -> org.junit.Assert
				int index = pack.lastIndexOf('.');
				pack = pack.substring(0,index);				
			} else if (!_checkWildcard) {
				return false;
			}
			
			Iterator iterator = _regExps.iterator();
			while (iterator.hasNext()) {
				String sRegExp = (String) iterator.next();
				if (pack.matches(sRegExp)) {
					return false;
				}
			}
			return true;
		}
	}
}
