/*
 * Reports imports that name the compilation unit's own package or a type directly in it.
 * ImportStatementChecker runs on each compilation unit that has a package declaration, compares
 * each import against the package binding, and stores the offending declarations in the node
 * attribute ERROR. SameImportError reads that list and emits message 2 for package imports, or
 * message 1 naming the imported simple name for type imports. Units without a package declaration
 * are never flagged.
 */
package com.ellelia.jtest.standards.rules.builtin.UC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXImportDeclaration;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXPackageBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

public final class PIMPORT extends JavaRule {
	private static final int[] COMP_UNITS = {IXASTNode.COMPILATION_UNIT}; // compilation units
	
	public PIMPORT(final JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(final Node head_node) {		
		
		head_node.setNodeChecker(new ImportStatementChecker());
		head_node.setErrorDisplay(new SameImportError());
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return COMP_UNITS;
	}
	
	private static final class ImportStatementChecker implements IJavaNodeChecker {

		/**
		 * Filled by check before checkSameImport reads them; _errors is created once with the
		 * checker and each call adds to it.
		 */
		private List<IXImportDeclaration> _importList = new ArrayList<IXImportDeclaration>();
		private IXPackageBinding _classPackageBinding = null;
		private final List<IXImportDeclaration> _errors = new ArrayList<IXImportDeclaration>();

		@SuppressWarnings("unchecked")
		@Override
		public CheckType.CType check(final Node node, final IXASTNode javanode) {
			final IXCompilationUnit cUnit = (IXCompilationUnit) javanode;
			if (cUnit.getPackage() == null) {
				return ICheckerType.FALSE;
			}
			// The package binding is used both for equality with package imports and, through its
			// name, for single-type imports.
			_classPackageBinding = cUnit.getPackage().resolveBinding();
			_importList = cUnit.imports();
			checkSameImport();
			if (!_errors.isEmpty()) {
				node.setAttribute("ERROR", _errors);
				return ICheckerType.TRUE;
			}
			return ICheckerType.FALSE;
		}
		
		/**
		 * Compare every import statement with the package of the file 
		 *
		 */
		private void checkSameImport() {			
			for (final IXImportDeclaration currentImport : _importList) {
				final IXBinding currentImportBinding = currentImport.resolveBinding();
				if (isNullBinding(currentImportBinding)) {
					continue;
				}
				// An on-demand import such as import a.b.*; resolves to a package and is flagged
				// when that is the unit's own package.
				if (currentImportBinding.getKind() == IXBinding.PACKAGE) { // package binding
					if (_classPackageBinding.equals(currentImportBinding)) {
						_errors.add(currentImport);
					}
				} else if (currentImport.getOptionalWildCard() == null && currentImportBinding.getKind() == IXBinding.TYPE) { // type binding
					final String importType = ((IXTypeBinding) currentImportBinding).getQualifiedName();
					// Example: in package a.b, import a.b.C gives qualified name a.b.C, lastDot 3
					// and prefix a.b, which matches and is flagged.
					final int lastDot = importType.lastIndexOf('.');
					if (lastDot != -1) {
						if (_classPackageBinding.getName().equals(importType.substring(0, lastDot))) {
							_errors.add(currentImport);
						}
					} else {
						// A type name with no dot ends the scan, so later imports in the list are
						// not checked.
						return;
					}					
				}
			}			
		}

	}

	private final class SameImportError implements IJavaErrorDisplay {
		@SuppressWarnings("unchecked")
		@Override
		public List<IJtestError> getErrors(final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node) {
			final List<JtestError> errorList = new ArrayList<JtestError>();
			JtestError error = null;
			final List<IXImportDeclaration> sameImportList = (List<IXImportDeclaration>) node.getAttribute("ERROR");
			if (sameImportList != null) {
				for (final IXImportDeclaration xid : sameImportList) {
					final IXSimpleName xsn = getImportName(xid);
					// The last name segment decides the message: for import a.b.* it is b, which
					// resolves to a package and gives message 2.
					if (isPackageImport(xsn)) {
						error = new JtestError(getPosition(xid), getErrorMessage(2));
					} else {			
						error = new JtestError(getPosition(xid), getErrorMessage(1, xsn.getIdentifier()));
					}
					errorList.add(error);
				}
			}
			return toJtestErrorArray(errorList);
		}
		
		/**
		 * Returns the name itself when simple, otherwise the rightmost segment of the qualified
		 * name.
		 */
		private IXSimpleName getImportName(final IXImportDeclaration xid) {
			final IXName xn = xid.getName();
			IXSimpleName xsn;
			if (xn.getNodeType() == IXASTNode.SIMPLE_NAME) { // simple name
				xsn = (IXSimpleName) xn;
			} else {
				xsn = ((IXQualifiedName) xn).getName();
			}
			return xsn;
		}
		
		private boolean isPackageImport(final IXSimpleName xsn) {
			final IXBinding ixb = xsn.resolveBinding();
			if (!isNullBinding(ixb) && ixb.getKind() == IXBinding.PACKAGE) {
				return true;
			} else {
				return false;
			}
		}

	}
}
