/*
 * Reports EJB home interfaces whose names break a user-configured prefix or suffix rule. build
 * loads a five-column table from the stored HOME_INTERFACE_TABLE option. BeanError resolves each
 * type declaration and classifies it by hierarchy: a type extending javax.ejb.EJBHome is treated
 * as remote, and one extending EJBLocalHome as local. It then hands the name, that flag and the
 * table to the inherited getError, which decides on the error.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.common.model.TableColumnCheckBoxModel;
import com.ellelia.jtest.common.model.TableColumnComboBoxModel;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.List;

public final class EHI extends AbstractParameterizedRule {
	
	private final static int [] NODE_TYPES = new int[] { IXASTNode.TYPE_DECLARATION };
	
	static final String RULE_ID = "EJB.EHI";
	
	public static final String REMOTE = "remote";
	public static final String LOCAL    = "local";
	
    public static final String HOME_INTERFACE_TABLE = "HOME_INTERFACE_TABLE";
	public static final String SEPARATOR               = ";";
	
	static final String PREFIX   = "prefix";
	public static final String POSTFIX  = "postfix";
	public static final String NAME_COMBO_CHOICE[] = { PREFIX, POSTFIX };
	public static final String HOME_COMBO_CHOICE[] = { REMOTE, LOCAL };
	
	public static final String FQNAME = "FQNAME";
	public static final String REMOTE_OR_LOCAL = "REMOTE_OR_LOCAL";
	public static final String PRE_OR_POST = "PRE_OR_POST";
	
	public static final String REMOTE_HOME = "RemoteHome";
	public static final String LOCAL_HOME = "LocalHome";
	private TableModel _beanTable = null;
	
	public EHI( JtestRuleTemplate ruleTemplate ) {
		super( ruleTemplate );
	}
	
	@Override
	protected void build( Node headNode ) {
		headNode.setErrorDisplay( new BeanError() );
		// Columns, in order: enabled checkbox, name, enforcement text, prefix/postfix choice and
		// remote/local choice. This order must agree with the indexes passed by the BeanError
		// constructor.
		_beanTable = new TableModel( new TableColumnModel[] { 
			    new TableColumnCheckBoxModel("true"), new TableColumnTextModel(),  new TableColumnTextModel(), 
			    new TableColumnComboBoxModel(), new TableColumnComboBoxModel() } );
		_beanTable.load( getStringStoreValue( HOME_INTERFACE_TABLE ) );
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return NODE_TYPES;
	}
	
	
	private class BeanError extends AbstractBeanError {
		private final String [] EJB_LOCAL_HOME = new String[] { "EJBLocalHome" }; 
		private final String [] EJB_PKG = new String[] { "javax.ejb" };
		private final String [] EJB_HOME = new String[] { "EJBHome" };
		
		
		/**
		 * Passes the column positions and the combo values the inherited matcher should compare
		 * against; changing the column layout in build requires changing these numbers.
		 */
		BeanError() {
			// column indexes: check, name, enforcement, location, home
			super( 0, 1, 2, 3, 4, REMOTE, LOCAL, PREFIX, POSTFIX );
		}
		
		@Override
		public final List<IJtestError> getErrors( List<IXASTNode> javanodes, Node<IXASTNode,IXCompilationUnit> node ) {
			
			JtestError error = null;
			IXTypeDeclaration tdecl = (IXTypeDeclaration) node.getCurrentJavaNode();
            IXTypeBinding tb = tdecl.resolveBinding();
            if( !isNullBinding(tb) ) {
                IXSimpleName name = tdecl.getName();
                String cl_name = tb.getName();
                
                IXTypeBinding[] hier = RulesUtil.getTypeHierarchy( tb,false, true );
                // EJBHome is tested before EJBLocalHome, so a type whose hierarchy contains both
                // is handled once, as remote (flag true).
                if( RulesUtil.containEquals( hier, EJB_PKG, EJB_HOME ) ) {
                	error = getError( EHI.this, name, cl_name, true, _beanTable );
                } else if( RulesUtil.containEquals( hier, EJB_PKG, EJB_LOCAL_HOME ) ) {
                	error = getError( EHI.this, name, cl_name, false, _beanTable );
                }
            }
            
            // error stays null when the binding is unresolved or the type extends neither home
            // interface.
            return EHI.toJtestErrorArray( error );
        }

	}

}
