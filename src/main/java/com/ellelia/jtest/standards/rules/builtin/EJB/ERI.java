/*
 * Reports EJB component interfaces whose names break a user-configured prefix or suffix rule.
 * build loads a five-column table from the stored REMOTE_INTERFACE_TABLE option. BeanError
 * resolves each type declaration and looks in its hierarchy for javax.ejb.EJBObject, which it
 * treats as remote, or EJBLocalObject, which it treats as local. It then hands the name, the
 * remote flag and the table to the inherited getError. The resulting error, or none, is returned
 * for the node.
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

public final class ERI extends AbstractParameterizedRule {

	public static final String REMOTE = "remote";
	public static final String LOCAL = "local";

	/**
	 * Matched in the type hierarchy together with PKG_ARRAY to recognise interfaces that extend
	 * javax.ejb.EJBObject.
	 */
	private final static String [] BEAN_ARRAY = new String[]{ "EJBObject" };
	private final static String [] BEAN_LOCAL_ARRAY = new String[]{ "EJBLocalObject" };
	private final static String [] PKG_ARRAY = new String[]{ "javax.ejb" };
	private final static int [] HEAD_NODES = new int[] { IXASTNode.TYPE_DECLARATION };

	static final String RULE_ID = "EJB.ERI";

	public static final String REMOTE_INTERFACE_TABLE = "REMOTE_INTERFACE_TABLE";
	public static final String SEPARATOR = ";";

	static final String PREFIX = "prefix";
	public static final String POSTFIX = "postfix";
	public static final String[] NAME_COMBO_CHOICE = { PREFIX, POSTFIX };
	public static final String[] HOME_COMBO_CHOICE = { REMOTE, LOCAL };

	public static final String FQNAME = "FQNAME";
	public static final String REMOTE_OR_LOCAL = "REMOTE_OR_LOCAL";
	public static final String PRE_OR_POST = "PRE_OR_POST";

	public static final String REMOTE_UPPER = "Remote";
	public static final String LOCAL_UPPER = "Local";
	/**
	 * Filled by build; getErrors reads it, so build must have been called first.
	 */
	private TableModel _beanTable = null;

	public ERI( JtestRuleTemplate ruleTemplate ) {
		super( ruleTemplate );
	}

	@Override
	protected void build( Node headNode ) {
		headNode.setErrorDisplay( new BeanError() );
		// Columns, in order: enabled checkbox, name, enforcement text, prefix/postfix choice and
		// remote/local choice. The checkbox defaults to "true", and the order must agree with the
		// indexes in the BeanError constructor.
		_beanTable = new TableModel( new TableColumnModel[]{
				new TableColumnCheckBoxModel("true"), new TableColumnTextModel(), new TableColumnTextModel(),
						new TableColumnComboBoxModel(), new TableColumnComboBoxModel()} );
		_beanTable.load( getStringStoreValue( REMOTE_INTERFACE_TABLE ) );
	}

	@Override
	protected int[] getHeadNodeTypes() {
		return HEAD_NODES;
	}

	private class BeanError extends AbstractBeanError {

		/**
		 * The column positions and combo values given here tell the inherited matcher where to
		 * read each setting; they must track the column layout in build.
		 */
		BeanError() {
			// column indexes: check, name, enforcement, location, home
			super(0, 1, 2, 3, 4, REMOTE, LOCAL, PREFIX,
					POSTFIX);
		}

		@Override
		public final List<IJtestError> getErrors( List<IXASTNode> javanodes, Node<IXASTNode,IXCompilationUnit> node ) {

			JtestError error = null;
			IXTypeDeclaration tdecl = (IXTypeDeclaration) node.getCurrentJavaNode();
			IXTypeBinding tb = tdecl.resolveBinding();
			if( !isNullBinding(tb) ) {
				IXSimpleName name = tdecl.getName();
				String cl_name = tb.getName();

				IXTypeBinding[] hier = RulesUtil.getTypeHierarchy( tb, false, true );
				// EJBObject is tested first, so a type whose hierarchy contains both interfaces is
				// handled once, with the remote flag true.
				if( RulesUtil.containEquals( hier, PKG_ARRAY, BEAN_ARRAY ) ) {
					// remote interface
					error = getError( ERI.this, name, cl_name, true, _beanTable );
				} else if( RulesUtil.containEquals( hier, PKG_ARRAY, BEAN_LOCAL_ARRAY ) ) {
					// local interface
					error = getError( ERI.this, name, cl_name, false, _beanTable );
				}

			}

			// error is still null when the binding is unresolved or neither interface appears in
			// the hierarchy.
			return toJtestErrorArray( error );
		}
	}
}
