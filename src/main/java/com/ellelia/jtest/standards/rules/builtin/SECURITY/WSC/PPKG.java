/*
 * Reports a class whose package does not match a configured pattern if it subclasses
 * java.security.Permission or java.security.PrivilegedActionException, or implements
 * PrivilegedAction or PrivilegedExceptionAction. build fills the three on/off flags and the three
 * package patterns, either from a three-row table setting or from three separate settings. It also
 * installs TypeError as the error display for type declaration head nodes. TypeError reads those
 * fields for each type, so build has to run before any errors are requested.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.common.model.BooleanStringModel;
import com.ellelia.jtest.common.model.TableColumnCheckBoxModel;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXPackageBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

public class PPKG extends LicensedJavaParameterizedRule {
	public static final String PERMISSION_PKG = "PERMISSION_PKG";
	public static final String PERMISSION_TABLE = "PERMISSION_TABLE";
	public static final String ACTION_PKG = "ACTION_PKG";
	public static final String EXCEPTION_PKG = "EXCEPTION_PKG";
	public static final String EMPTY_STRING_ERROR = "EMPTY_STRING_ERROR";
	public static final boolean PERMISSION_PKG_DEFAULT 	= true;
	public static final boolean ACTION_PKG_DEFAULT 		= true;
	public static final boolean EXCEPTION_PKG_DEFAULT 	= true;

	/**
	 * Each kind of type has a pattern and an enable flag; build writes them and
	 * TypeError.getErrors reads them.
	 */
	private String _permissionPkg	= null;
	private boolean	_bPermissionPkg	= false;
	private String _actionPkg		= null;
	private boolean	_bActionPkg 	= false;
	private String _exceptionPkg	= null;
	private boolean	_bExceptionPkg 	= false;

	public PPKG(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node head_node) {
		head_node.setErrorDisplay(new TypeError());
		TableModel permissionTable = new TableModel(
			new TableColumnModel[] {new TableColumnCheckBoxModel(),
					new TableColumnTextModel(), new TableColumnTextModel()})
			.load(getStringStoreValue(PERMISSION_TABLE));
		// The table is used only when it has at least three rows and its first row has exactly
		// three cells. Because && binds tighter than ||, two rows, or three rows whose first row
		// has two cells, both take the else branch.
		if (!(permissionTable.getTableRows().size() < 3 || permissionTable.getTableRows().size() > 0 
			&& permissionTable.getTableRow(0).getCells().length != 3)) {
			// Row order is fixed: row 0 is the Permission setting, row 1 the action setting and
			// row 2 the exception setting. Cell 0 holds the enable flag and cell 2 the package
			// pattern; cell 1 is not read here.
			_permissionPkg = permissionTable.getTableRow(0).getCell(2).getStringValue();
			_bPermissionPkg = permissionTable.getTableRow(0).getCell(0).getBooleanValue();
			_actionPkg = permissionTable.getTableRow(1).getCell(2).getStringValue();
			_bActionPkg = permissionTable.getTableRow(1).getCell(0).getBooleanValue();
			_exceptionPkg = permissionTable.getTableRow(2).getCell(2).getStringValue();
			_bExceptionPkg = permissionTable.getTableRow(2).getCell(0).getBooleanValue();
		} else {
			// fall back to the separate per-kind settings
			BooleanStringModel permissionPkg = new BooleanStringModel(getStringStoreValue(PERMISSION_PKG));
			_permissionPkg = permissionPkg.getStringValue();
			_bPermissionPkg = permissionPkg.getBooleanValue();
			BooleanStringModel actionPkg = new BooleanStringModel(getStringStoreValue(ACTION_PKG));
			_actionPkg = actionPkg.getStringValue();
			_bActionPkg = actionPkg.getBooleanValue();
			BooleanStringModel exceptionPkg = new BooleanStringModel(getStringStoreValue(EXCEPTION_PKG));
			_exceptionPkg = exceptionPkg.getStringValue();
			_bExceptionPkg = exceptionPkg.getBooleanValue();
		}
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return new int[] { IXASTNode.TYPE_DECLARATION, };
	}

	private final class TypeError implements IJavaErrorDisplay {
		@Override
		public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
			// The cast relies on getHeadNodeTypes returning only TYPE_DECLARATION.
			IXTypeDeclaration tdecl = (IXTypeDeclaration) node.getCurrentJavaNode();
			IXTypeBinding tb = tdecl.resolveBinding();
			if (!isNullBinding(tb)) {
				IXPackageBinding pkg = tb.getPackage();
				// A type with no package binding is matched as the empty package name.
				String pkgName = "";
				if (pkg != null) {
					pkgName = pkg.getName();
				}
				// The kinds are tried in the order Permission, exception, action, and only the
				// first enabled kind the type belongs to is checked. A disabled kind falls through
				// to the next test.
				if (_bPermissionPkg && tb.isSuperClassContain("java.security.Permission", true)) {
					if (!isValidGlobExp(_permissionPkg, pkgName, false)) { 
						// The error sits at the type's name, and the message gets the simple type
						// name and the pattern it failed to match.
						return toJtestErrorArray(new JtestError(getPosition(tdecl.getName()), getErrorMessage(1, tb.getName(), _permissionPkg))); 
					}
				} 
				else if (_bExceptionPkg && tb.isSuperClassContain("java.security.PrivilegedActionException", true)) {
					if (!isValidGlobExp(_exceptionPkg, pkgName, false)) { 
						return toJtestErrorArray(new JtestError(getPosition(tdecl.getName()), getErrorMessage(1, tb.getName(), _exceptionPkg))); 
					}
				} 
				else {
					// The set of the two action interfaces, compared with COMPARE_EQUAL, is built
					// on each call and tested against the type's super interfaces.
					IXTypeBinding.TypeSet typeSet = new IXTypeBinding.TypeSet(IXTypeBinding.COMPARE_EQUAL);
					typeSet.addClass("java.security", "PrivilegedAction");
					typeSet.addClass("java.security", "PrivilegedExceptionAction");
					if (_bActionPkg && tb.isSuperInterfaceContain(typeSet, true)) {
						if (!isValidGlobExp(_actionPkg, pkgName, false)) {
							return toJtestErrorArray(new JtestError(getPosition(tdecl.getName()), getErrorMessage(1, tb.getName(), _actionPkg)));
						}
					}
				}				
			}
			// null means this type produces no error; that covers an unresolved binding, a
			// matching package and a type of none of the three kinds.
			return null;
		}
	}
}
