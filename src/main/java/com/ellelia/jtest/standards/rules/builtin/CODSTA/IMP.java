package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.common.model.TableColumnCheckBoxModel;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.common.model.TableRowModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXImportDeclaration;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

public class IMP extends AbstractParameterizedRule {

	/**
	 * Three fields are included in this table:
	 * Allow: true or false, which determines whether the import group should be allowed or disallowed.
	 * Package name: package name which the import packages are expected to be in
	 * Import name: import packages and classes expected to be allowed or disallowed , it can be regular
	 * expressions as well.
	 */
	public static final String TABLE_HEADER = "TABLE_HEADER";

	public static final int ALLOW_HEADER_INDEX = 0;

	public static final Boolean ALLOW_HEADER_INDEX_DEFAULT = Boolean.TRUE;
	public static final int PACKAGE_NAME_INDEX = 1;
	public static final int IMPORT_NAME_INDEX = 2;

	public IMP(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected int[] getHeadNodeTypes() {
		// import declarations
		return new int[] { IXASTNode.IMPORT_DECLARATION };
	}

	@Override
	protected void build(Node headNode) {
		initImportControlBean();
		headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
		headNode.setNodeChecker(new IMPChecker());
	}

	private Set<ImportControlBean> _importControlBeans = Collections.synchronizedSet(new TreeSet<ImportControlBean>());

	private synchronized void initImportControlBean() {
		TableModel configTable = new TableModel(new TableColumnModel[] { new TableColumnCheckBoxModel(), new TableColumnTextModel(), new TableColumnTextModel()}).load(getStringStoreValue(TABLE_HEADER));
		Set<ImportControlBean> importControlBeans = new TreeSet<ImportControlBean>();
		for (TableRowModel row : configTable.getTableRows()) {
			boolean bAllowImport = row.getCell(ALLOW_HEADER_INDEX).getBooleanValue();
			String sPackageNameValue = row.getCell(PACKAGE_NAME_INDEX).getStringValue();
			String sImportNameValue = row.getCell(IMPORT_NAME_INDEX).getStringValue();
			// package and import name are required in configuration of this rule
			if (sPackageNameValue.length() > 0 && sImportNameValue.length() > 0) {
				importControlBeans.add(ImportControlBean.newInstance(bAllowImport, sPackageNameValue, sImportNameValue, importControlBeans.size()));
			}
		}
		// The new set is complete before this single assignment. Readers therefore see either the
		// old set or the new one.
		_importControlBeans = Collections.synchronizedSet(importControlBeans);
	}

	private synchronized Set<ImportControlBean> getImportControlBeans() {
		return _importControlBeans;
	}

	private final class IMPChecker implements IJavaNodeChecker {

		@Override
		public CheckType.CType check(Node node, IXASTNode javaNode) {
			IXImportDeclaration importDecl = (IXImportDeclaration) javaNode;
			IXCompilationUnit compilationUnit = importDecl.getXCompilationUnit();
			List<JtestError> errors = new ArrayList<JtestError>();
			// A compilation unit without a package declaration is never reported.
			if (compilationUnit.getPackage() != null) {
				// Step 1: determine the package name of importing
				String packageName = compilationUnit.getPackage().getName().getFullyQualifiedName();

				// Step 2: validate the import with the configuration rule
				if (!checkImport(packageName, importDecl.getImportPackageName(), importDecl.getImportClassName()))
					errors.add(new JtestError(getPosition(importDecl), getErrorMessage(1, importDecl.getName().getFullyQualifiedName())));
			}
			if (errors.size() > 0) {
				node.setAttribute("ERRORS", errors);
				return ICheckerType.TRUE;
			}
			return ICheckerType.FALSE;
		}

		// Check import pattern according to the package name with the each entry of configure table.
		private boolean checkImport(String sPackageName, String sImportPackageName, String sImportClassName) {
			boolean bAllow = false;
			String sFullyQualifiedName = sImportPackageName;
			// With a class name, the pattern sees package plus class, so java.util and List give
			// java.util.List. With null, it sees the package name alone.
			if (sImportClassName != null)
				sFullyQualifiedName += "." + sImportClassName;
			boolean bExistInConfiguration = false;
			// Beans come in compareTo order, which places a package after its parent and keeps the
			// table's order for one package. A matching deeper or later entry therefore overrides
			// the verdict before it. Example: allow .* for com, deny com\.x\..* for com.acme.web.
			// In com.acme.web, com.x.Y is denied.
			for (Iterator iterator = getImportControlBeans().iterator(); iterator.hasNext();) {
				ImportControlBean impBean = (ImportControlBean) iterator.next();
				// Compare package name
				if (sPackageName.equals(impBean.getPackage()) || sPackageName.startsWith(impBean.getPackage() + ".")) {
					if (impBean.isAllow()) {
						// matches() needs the whole name to match. The pattern java.util does not
						// cover java.util.List, but java\.util\..* does.
						if (impBean.getImportPattern().matcher(sFullyQualifiedName).matches())
							bAllow = true;
					} else {
						if (impBean.getImportPattern().matcher(sFullyQualifiedName).matches())
							bAllow = false;
					}
					bExistInConfiguration = true;
				}
			}
			// Not found in configuration table of the rule, allow the import.
			if (!bExistInConfiguration)
				return true;
			// Once any entry applies to the package, an import that no pattern matches stays
			// disallowed, because bAllow starts false.
			return bAllow;
		}
	}

	/**
	 * class used to store rule configuration
	 */
	private final static class ImportControlBean implements Comparable<ImportControlBean> , Serializable {
		private static final long serialVersionUID = -3777715917314308616L;
		private boolean _bAllow = true;
		private String _sPackage = ""; //$NON-NLS-1$
		private LinkedList<String> _packageTree = new LinkedList<String>();
		private Pattern _importPattern;
		private int _iRow;

		public boolean isAllow() {
			return _bAllow;
		}

		public void setAllow(boolean bAllow) {
			_bAllow = bAllow;
		}

		public String getPackage() {
			return _sPackage;
		}

		/**
		 * @return a list contains each folder of the package path,e.g. 'com.acme.foo' results
		 *         in ['com','acme','foo'].
		 */
		public List<String> getPackageTree() {
			return _packageTree;
		}

		public void setPackage(String _package) {
			this._sPackage = _package;
			// the tree order of the package path, split the package by '.' and generate the package tree
			this._packageTree = new LinkedList<String>(Arrays.asList(_package.trim().split("\\."))); //$NON-NLS-1$
		}

		public Pattern getImportPattern() {
			return _importPattern;
		}

		public void setImportPattern(Pattern importPattern) {
			this._importPattern = importPattern;
		}

		public static ImportControlBean newInstance(boolean bAllowImport, String sPackageNameValue, String sImportNameValue, int iRow) {
			ImportControlBean bean = new ImportControlBean();
			bean._iRow = iRow;
			bean.setAllow(bAllowImport);
			bean.setPackage(sPackageNameValue);
			// the pattern is compiled once here instead of in each check
			bean.setImportPattern(Pattern.compile(sImportNameValue));
			return bean;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// These are the values Boolean.hashCode uses for true and false.
			result = prime * result + (_bAllow ? 1231 : 1237);
			result = prime * result + ((_importPattern == null) ? 0 : _importPattern.hashCode());
			result = prime * result + ((_sPackage == null) ? 0 : _sPackage.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (obj == null) return false;
			if (getClass() != obj.getClass()) return false;
			ImportControlBean other = (ImportControlBean) obj;
			if (_bAllow != other._bAllow) return false;
			if (_importPattern == null) {
				if (other._importPattern != null) return false;
			} else if (!_importPattern.equals(other._importPattern)) return false;
			if (_sPackage == null) {
				if (other._sPackage != null) return false;
			} else if (!_sPackage.equals(other._sPackage)) return false;
			return true;
		}

		@Override
		public int compareTo(ImportControlBean compareBean) {
			List<String> comparePackageTree = compareBean.getPackageTree();
			int iDifferenceLength = _packageTree.size() - compareBean.getPackageTree().size();
			if (iDifferenceLength > 0) {
				return check(_packageTree, comparePackageTree);
			} else if (iDifferenceLength < 0 || !_packageTree.equals(comparePackageTree)) {
				return -check(comparePackageTree, _packageTree);
			}
			// the same package: the rows keep the table's order
			return Integer.compare(_iRow, compareBean._iRow);
		}

		/**
		 * Returns 1 when the shared prefix is equal, which places longer after shorter.
		 */
		private static int check(List<String> longer, List<String> shorter) {
			int size = shorter.size();
			for (int i = 0; i < size; i++) {
				if (!longer.get(i).equals(shorter.get(i))) {
					return longer.get(i).compareTo(shorter.get(i));
				}
			}
			return 1;

		}

		@Override
		public String toString() {
			return "ImportControlBean [_allow=" + _bAllow + ", _package=" + _sPackage + ", _packageTree=" + _packageTree + ", _importPattern=" + _importPattern + ']'; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

	}

}
