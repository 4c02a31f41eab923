/*
 * Reports print-style calls inside a catch clause that refer to the caught exception variable.
 * build loads two settings: a ';'-separated list of method-name regexes, and a table of
 * type#method regex rows whose matching calls are exempt. For each catch clause, LogChecker finds
 * the invocations whose name matches a print regex, that mention the exception, and that match no
 * exempt row, and stores their names under "ERROR". LogError then turns each stored name into one
 * error. The settings are instance fields, so build must run before any check, and cleanup drops
 * them.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.ESD;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.common.model.ParameterTableUtil;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reports print method calls in catch blocks that are passed the caught exception.
 */
public class PEO extends LicensedJavaParameterizedRule {
	
	private final class LogChecker implements IJavaNodeChecker {
		@Override
		public CheckType.CType check( Node node, IXASTNode javanode ) {
			IXCatchClause catchCl = (IXCatchClause)javanode;
			IXSingleVariableDeclaration varDecl = catchCl.getException();
			// Without a resolved binding for the exception variable, there is nothing to compare
			// references against, so the clause is passed.
			IXVariableBinding vbind = varDecl.resolveBinding();
			if( isNullBinding(vbind) )
				return FALSE;
			
			List<IXSimpleName> printMethods = new ArrayList<IXSimpleName>();
			// Every invocation under the catch clause is searched, including calls nested in other
			// calls.
			List<IXMethodInvocation> methods = javanode.findNodes(METHOD_TYPE);
			if (hasPrintMethod(methods, printMethods, vbind)){
				node.setAttribute("ERROR", printMethods);
				return TRUE;	
			}
			return FALSE;
		}
		
		private boolean containsException(IXMethodInvocation methInv,
				IXVariableBinding vbind) {
			// Every simple name in the invocation is tested, receiver included, so
			// `e.printStackTrace()` counts as well as `System.out.println(e)`.
			List<IXSimpleName> sns = methInv.findNodes(new int[]{IXASTNode.SIMPLE_NAME});
			for (int i=0, size = sns.size(); i < size; i++) {
				IXSimpleName sn = sns.get(i);
				IXBinding bind = sn.resolveBinding();
				if (vbind.equals(bind)) {
					return true;
				}
			}
			return false;
		}

		private boolean hasPrintMethod(List<IXMethodInvocation> allMethods,
				List<IXSimpleName> printMethods,
				IXVariableBinding vbind) {
			Iterator<IXMethodInvocation> iter = allMethods.iterator();
			while (iter.hasNext()) {
				IXMethodInvocation methInv = iter.next();
				IXSimpleName methodSimpleName = methInv.getName();
				if (methodSimpleName != null) {
					// There is no break after a match, so a name matching two configured
					// expressions is added twice and yields two errors.
					for (int i=0; i < _printMethodExpressions.length; i++) {			
						if ( isValidRegExp(_printMethodExpressions[i], methodSimpleName.toString(), false) ) {
							if ( containsException( methInv, vbind ) && !isException(methInv) ) {
								printMethods.add( methodSimpleName );
							}
						}
					}
				}
			}
			return !printMethods.isEmpty();
		}

		private boolean isException( IXMethodInvocation xmi ) {
			// true if the method name and any type in the declaring class hierarchy match an exception row
			IXMethodBinding ixmb = xmi.resolveMethodBinding();
			if( isNullBinding(ixmb) )
				return false;
			
			IXTypeBinding ixtb = ixmb.getDeclaringClass();
			// The method-name test runs first; the declaring class and every type in its hierarchy
			// list are then tried against the row's type regex.
			List<IXTypeBinding> hier = ixtb.getTypeHierarchyList( IXTypeBinding.ALL_TYPES, true, true );
			
			String methodName = ixmb.getName();
			
			Iterator<String> iter = _exceptions.iterator();
			while( iter.hasNext() ) {
				String row = iter.next();
				
				// Rows take the form typeRegex#methodRegex and are split at the first '#'; a row
				// without one is skipped. For example, with the row
				// ^java\.util\.logging\.Logger$#^.*$, any call declared on
				// java.util.logging.Logger is exempt.
				int index = row.indexOf(TYPE_METHOD_SP);
				if( index == -1 )
					continue;
				
				String typeRegex = row.substring(0, index);
				
				String methodRegex = row.substring(index+1);
					
				if( isValidRegExp(methodRegex, methodName, false) ) {
					Iterator<IXTypeBinding> iter0 = hier.iterator();
					while( iter0.hasNext() ) {
						IXTypeBinding ixtb0 = iter0.next();
				
						String typeName = ixtb0.getQualifiedName2();
				
						if( isValidRegExp(typeRegex, typeName, false) )
							return true;
					}
				}
			}
		
			return false;
		}
	}
	
	private final class LogError implements IJavaErrorDisplay {
		
		@SuppressWarnings("unchecked")
		@Override
		public List<IJtestError> getErrors( List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node ) {
			List<JtestError> errors = new ArrayList<JtestError>();
			
			if (node.getAttribute("ERROR") != null) {
				List<IXSimpleName> printMethodNames = (List<IXSimpleName>)node.getAttribute("ERROR");
				if (printMethodNames==null)
					printMethodNames = new ArrayList<IXSimpleName>();
				// One error per recorded name, placed at the method name and built from message 1
				// with that identifier.
				for (int i = 0, size = printMethodNames.size(); i < size; i++) {
					IXSimpleName sn = printMethodNames.get(i);
					errors.add( new JtestError(
							getPosition(sn), 
							getErrorMessage(1, sn.getIdentifier())
							));
				}
			}
			
			return toJtestErrorArray( errors );
		}
	}
	
	/**
	 * Shared with findNodes to select the method calls inside a catch clause.
	 */
	private static final int[] METHOD_TYPE = {IXASTNode.METHOD_INVOCATION};
	private static final int[] CATCH_CLS = {IXASTNode.CATCH_CLAUSE};
	
	public static final String LOGGING = "^java\\.util\\.logging\\.Logger$";
	public static final String METHOD_REGEXP = "^.*$";
	public static final String APACHE = "^org\\.apache\\.log4j\\.Logger$";

	private String[] _printMethodExpressions = null;
	private List<String> _exceptions = null;
	
	public static final String PRINT_METHOD_EXPRESSION = "PRINT_METHOD_EXPRESSION";
	public static final String EXCEPTIONS = "EXCEPTIONS";
	public static final String SEPARATOR = ";";
	public static final String TYPE_METHOD_SP = "#";
	/**
	 * Two expressions joined by SEPARATOR, so names containing either "print" or "Print" match;
	 * the matching is case-sensitive.
	 */
	public static final String DEFAULT_PRINT_METHOD_EXPRESSION = ".*print.*;.*Print.*";
	
	public PEO( JtestRuleTemplate ruleTemplate ) {
		super( ruleTemplate );
	}
	
	@Override
	protected void build( Node head_node ) {
	head_node.setNodeChecker( new LogChecker() );
	head_node.setErrorDisplay( new LogError() );
	// The stored string is split on ';' into the expressions that hasPrintMethod iterates over.
	List<String> printMethodList = new ListModel(SEPARATOR).load(getStringStoreValue(PRINT_METHOD_EXPRESSION)).getList();
	_printMethodExpressions = printMethodList.toArray(new String[printMethodList.size()]);
	TableModel tableModel = new TableModel( new TableColumnModel[] {new TableColumnTextModel(), new TableColumnTextModel()});
	tableModel.load(getStringStoreValue(EXCEPTIONS));
	// Flattens the two text columns into type#method strings, the form that isException splits on
	// TYPE_METHOD_SP.
	_exceptions = ParameterTableUtil.getDefinitionList( tableModel, 0, 1, TYPE_METHOD_SP );
	}
	
	@Override
	protected void cleanup() {
		// After cleanup both settings are null, so checks need another build before they run.
		_printMethodExpressions=null;
		if( _exceptions != null ) {
			_exceptions.clear();
			_exceptions = null;
		}
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return CATCH_CLS;
	}
}
