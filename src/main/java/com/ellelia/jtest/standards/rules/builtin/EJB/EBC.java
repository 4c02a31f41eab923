/*
 * Reports an EJB bean class whose name does not follow a naming rule from a user-editable table.
 * build loads the table from the stored BEAN_CLASS_TABLE option. BeanError then resolves each type
 * declaration and checks that its hierarchy contains EntityBean or SessionBean. After that it
 * scans the table rows selected for the class name. A class passes as soon as one enabled row's
 * prefix or suffix is satisfied. Otherwise it is reported using the first failing row.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.common.model.TableCellModel;
import com.ellelia.jtest.common.model.TableColumnCheckBoxModel;
import com.ellelia.jtest.common.model.TableColumnComboBoxModel;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.common.model.TableRowModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.List;

public final class EBC extends AbstractParameterizedRule{
	
	/**
	 * Bean type names searched for in the class hierarchy; PKG_ARRAY holds one package per entry
	 * here, both javax.ejb.
	 */
	private final static String [] BEAN_ARRAY = new String[]{ "EntityBean", "SessionBean" };
	private final static String [] PKG_ARRAY = new String[]{ "javax.ejb", "javax.ejb"};
	private final static int [] HEAD_NODES = new int[] { IXASTNode.TYPE_DECLARATION };
	
	static final String RULE_ID = "EJB.EBC";
	
    public static final String BEAN_CLASS_TABLE = "BEAN_CLASS_TABLE";
	public static final String SEPARATOR = ";";
	
	static final String PREFIX   = "prefix";
	public static final String POSTFIX  = "postfix";
	public static final String NAME_COMBO_CHOICE[] = { PREFIX, POSTFIX };
	
	public static final String FQNAME = "FQNAME";
	public static final String PRE_OR_POST = "PRE_OR_POST";
	
	/**
	 * Column positions in each table row: an enabled checkbox, the name pattern used to select
	 * rows, the required text, and the prefix/postfix choice. They must match the column order
	 * built in build.
	 */
	public static final int CHECK_INDEX = 0;
	public static final int NAME_INDEX = 1;
	public static final int ENFORCE_INDEX = 2;
	public static final int LOCATION_INDEX = 3;
	public static final String EJB = "EJB";
	
	/**
	 * Stays null until build runs; getErrors reads it, so build must have been called first.
	 */
	private TableModel _beanTable = null;
	
	public EBC( JtestRuleTemplate template ) {
		super( template );
	}

	@Override
	protected void build( Node headNode ) {
		headNode.setErrorDisplay( new BeanError() );
		// The four columns follow the index constants, and the checkbox column defaults to "true"
		// so new rows start enabled.
		_beanTable = new TableModel( new TableColumnModel[]{ 
			    new TableColumnCheckBoxModel( "true" ), new TableColumnTextModel(),  new TableColumnTextModel(), new TableColumnComboBoxModel() } );
		_beanTable.load( getStringStoreValue( BEAN_CLASS_TABLE ) );
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}
	
	
	private final class BeanError implements IJavaErrorDisplay {

		@Override
		public List<IJtestError> getErrors( List<IXASTNode> javanodes, Node<IXASTNode,IXCompilationUnit> node ) {
			
			JtestError error = null;
			IXTypeDeclaration tdecl = (IXTypeDeclaration) node.getCurrentJavaNode();
            IXTypeBinding tb = tdecl.resolveBinding();
            if( !isNullBinding(tb) ) {
                IXSimpleName name = tdecl.getName();
                String cl_name = tb.getName();
               
                IXTypeBinding[] hier = RulesUtil.getTypeHierarchy( tb,false, true );
                if( RulesUtil.containEquals( hier, PKG_ARRAY, BEAN_ARRAY ) ) {
                	
                	// The rows are those that findTableRowByRegExp returns for the name column and
                	// the binding's name.
                	TableRowModel [] rows = _beanTable.findTableRowByRegExp(NAME_INDEX, cl_name);
                    // i is declared outside the loop so that, after it ends, i < rows.length shows
                    // that a break happened, meaning some row was satisfied.
                    int i=0;
                    boolean find_in_table = false;
                	String end_or_start = null;
                	String enforce_str = null;
                    for( i=0; i<rows.length; i++ ) {
                    	TableRowModel row = rows[i];
                    	TableCellModel cell = row.getCell( CHECK_INDEX );
        				// Rows that are unchecked or have missing cells are skipped; they neither
        				// satisfy nor fail the class.
        				if( cell != null && cell.getBooleanValue() ) {
        					cell = row.getCell( ENFORCE_INDEX );
        					if( cell != null ) {
        						String enforcement = cell.getStringValue();
        						cell = row.getCell( LOCATION_INDEX );
        						if( cell != null ) {
        							if( POSTFIX.equals( cell.getData() ) ) {
        								find_in_table = true;
        								if( cl_name.endsWith( enforcement ) ) {       									
        									break;
        								} else {
        									// Only the first failing row is remembered, so the
        									// message names that row's position and text even when
        									// several rows fail.
        									if( end_or_start == null ) {
        										end_or_start = "end";
        										enforce_str = enforcement;
        									}
        								}
        							} else if( PREFIX.equals( cell.getData() ) ) {
        								find_in_table = true;
                                        if( cl_name.startsWith( enforcement ) ) {
                                        	break;
        								} else {
        									if( end_or_start == null ) {
        										end_or_start = "start";
        										enforce_str = enforcement;
        									}
        								}
        							}
        						}
        					}
        				}
                    }
                    
                    // This is reached only when no row was satisfied. With rows (postfix "Bean")
                    // and (prefix "Ejb"), "OrderImpl" fails both and is reported with "end" and
                    // "Bean", while "OrderBean" breaks on the first row. With no enabled rows,
                    // find_in_table stays false and nothing is reported.
                    if( i >= rows.length ) {
                    	if( find_in_table && end_or_start != null && enforce_str != null ) {
                    		 error = new JtestError( getPosition( name ), 
                                     getErrorMessage( 1, name.getIdentifier(), 
                                    		 end_or_start, enforce_str ) );
                    	}
                    }

                }
            }
            
            // error is still null here unless the naming check above failed.
            return toJtestErrorArray( error );
        }

	}

}
