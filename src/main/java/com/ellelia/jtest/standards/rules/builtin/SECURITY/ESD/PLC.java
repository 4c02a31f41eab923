/*
 * Checks `new javax.servlet.http.Cookie(name, value)` expressions against a configured table of
 * cookie-name regexes. build loads the table, with a checkbox column and a name column, and turns
 * each complete row into a PLCConfBean. PLCChecker compares the source text of the first argument
 * against each bean in turn. A matching bean without the checkbox gives message 1. A matching bean
 * with the checkbox gives message 2 when the second argument is a string literal that
 * StandardsUtil.isCryptoKey rejects. Errors are stored under "ERRORS" for DefaultJavaErrorDisplay.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.ESD;

import com.ellelia.jtest.common.model.TableCellModel;
import com.ellelia.jtest.common.model.TableColumnCheckBoxModel;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.common.model.TableRowModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.utils.StandardsUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * PLC: Cookie Length Check
 */
public class PLC extends LicensedJavaParameterizedRule {
	
	private final class PLCChecker implements IJavaNodeChecker {

		@Override
		public CheckType.CType check(Node node, IXASTNode javanode) {
			
			IXClassInstanceCreation classInstance=(IXClassInstanceCreation)javanode;
			IXTypeBinding typeInstance=classInstance.resolveTypeBinding();
			// An unresolved type cannot be compared with COOKIE_CLASS, so the creation is passed.
			if (typeInstance == null)
				return ICheckerType.FALSE;
			
			List<JtestError> errors = new ArrayList<JtestError>();
			
			// check class 
			if(typeInstance.getQualifiedName2()!=null){
				if(COOKIE_CLASS.equals(typeInstance.getQualifiedName2())){
					// check param number
					List<IXExpression> arguments = classInstance.arguments();
					// Only the two-argument constructor is checked; other argument counts report
					// nothing.
					if (arguments.size() == 2) {
						IXExpression leftArg = arguments.get(0);
						IXExpression rightArg = arguments.get(1);
						if (leftArg == null || rightArg == null)
							return  ICheckerType.FALSE;
						
						// The comparison uses raw source text, so for `new Cookie("sid", v)` the
						// name text is "sid" with its quotes and a pattern must match the quotes.
						// A constant argument is matched by its identifier text.
						String leftContent = leftArg.getNodeContent();
						String rightContent = rightArg.getNodeContent();
						
						// check param content
						List<PLCConfBean> confList = getConfList();
						for( PLCConfBean confBean : confList ) {
							// Beans are tried in table order, and each error path breaks out, so
							// one creation yields at most one error.
							if( confBean.getNamePattern().matcher(leftContent).matches() ) {
								if( ! confBean.isCheckValue() ) {
									errors.add( new JtestError( getPosition(classInstance), getErrorMessage(1)) );
									break;
								}
								
								// Only a value written as a double-quoted literal is checked; the
								// quotes are stripped before isCryptoKey sees it. Variables and
								// method calls are never checked for value.
								if (rightContent.matches("^\".*\"$")) {
									String rightWithoutBrace=rightContent.substring(1, rightContent.length()-1);
									if(!StandardsUtil.isCryptoKey(rightWithoutBrace, false)){
										errors.add( new JtestError( getPosition(classInstance), getErrorMessage(2)) );
										break;
									}
								}
							}
						}
					}
				}
			}
			
			 if ( errors.size() > 0) {
				node.setAttribute("ERRORS", errors);
				return ICheckerType.TRUE;
			 }
			return ICheckerType.FALSE;
		}
	}
	
	public PLC( JtestRuleTemplate ruleTemplate ) {
		super( ruleTemplate );
	}
	
	/**
	 * Shares the instance lock with initConfList, so a reader sees either the old list or the
	 * finished new one.
	 */
	private synchronized List<PLCConfBean> getConfList() {
		return _confList;
	}
	
	private synchronized void initConfList() {
		// A fresh list replaces the old one, so reloading does not keep beans from a previous
		// build.
		_confList = new LinkedList<PLCConfBean>();
		
		for( TableRowModel row : _tableModel.getTableRows() ) {
			
			// first check whether the cookie value should be checked
			TableCellModel rowData = row.getCell(CHECK_VALUES_INDEX);
			// Rows missing the checkbox cell, the name cell or the name text are dropped without
			// error.
			if( rowData == null ) continue;
			boolean bCheckValueLength = rowData.getBooleanValue();
			
			// next check if we have a valid cookie name
			TableCellModel rowExpectedName = row.getCell(NAME_INDEX);
			if( rowExpectedName == null ) continue;
			String sExpectedName = rowExpectedName.getStringValue();
			if( sExpectedName == null ) continue;
			
			//  and include the data in the list
			_confList.add( new PLCConfBean( bCheckValueLength, sExpectedName ) );
		}
	}
	
	@Override
	protected void build( Node headNode ) {
		
		// 1. Read the configuration bean
        _tableModel = new TableModel(new TableColumnModel[] { new TableColumnCheckBoxModel(),
                                                              new TableColumnTextModel() });
        
        _tableModel.load( getStringStoreValue( TABLE_HEADER ) );

        // Must follow the load above, because it reads _tableModel.
        initConfList();
        
		// 2. Configure the node checker
		headNode.setNodeChecker( new PLCChecker() );
		// 3. Configure the error display
		headNode.setErrorDisplay( new DefaultJavaErrorDisplay() );
	}
	
	@Override
	protected int[] getHeadNodeTypes() {
		// A new array is returned on each call, so callers cannot alter the rule's head types.
		return new int[]{IXASTNode.CLASS_INSTANCE_CREATION};
	}

	public static final String COOKIE_CLASS="javax.servlet.http.Cookie";

	   /**
	    * Key of the stored string that build loads into the two-column table.
	    */
	   public static final String TABLE_HEADER = "TABLE_HEADER";
	    
	    /**
	     * Column order must match the table built in build: checkbox first, name text second;
	     * initConfList reads the cells at these positions.
	     */
	    public static final int CHECK_VALUES_INDEX = 0;
	    
	    public static final int NAME_INDEX = 1;
	    
	    public static final String CHECK_VALUES_HEADER = "CHECK_VALUES_HEADER";
	    
	    public static final String NAME_HEADER = "NAME_HEADER";
	    
	    /**
	     * Configuration bean class
	     */
	    private static class PLCConfBean implements Serializable {
			/**
			 * Equality and hashing use the flag and the pattern text, because Pattern itself
			 * compares by identity.
			 */
			private static final long serialVersionUID = 2597465215396404242L;
			
			private boolean _checkValueLength = false;
			private Pattern _namePattern;
			
			PLCConfBean( boolean bCheckValueLength, String sNamePattern ) {
				_checkValueLength = bCheckValueLength;
				setName( sNamePattern );
			}
			
			boolean isCheckValue() {
				return _checkValueLength;
			}
			
			@Override
			public boolean equals( Object obj ) {
				if( this == obj ) return true;
				if( obj == null ) return false;
				if( getClass() != obj.getClass() ) return false;
				PLCConfBean other = (PLCConfBean)obj;
				
				// Two beans are equal when they have the same flag and the same regex source, even
				// if they were compiled separately.
				if( _checkValueLength != other._checkValueLength ) return false;
				if( _namePattern == null ) {
					if( other._namePattern != null ) return false;
				} else {
					if( ! _namePattern.pattern().equals( other._namePattern.pattern() ) ) return false;
				}
				
				return true;
			}

			Pattern getNamePattern() {
				return _namePattern;
			}
			
			@Override
	        public int hashCode() {
	        	final int prime = 31;
	        	int result = 1;
	        	// 1231 and 1237 are the values Boolean.hashCode gives for true and false, so the
	        	// hash agrees with equals.
	        	result = prime * result + ( _checkValueLength ? 1231 : 1237 );
	        	result = prime * result + ((_namePattern!=null && _namePattern.pattern()!=null) ? _namePattern.pattern().hashCode() : 0);
	        	return result;
	        }
			
			private void setName( String sNamePattern ) {
				// Compiled once per row; an invalid regex throws PatternSyntaxException out of
				// initConfList and therefore out of build.
				_namePattern = Pattern.compile( sNamePattern );
			}
			
			@Override
	        public String toString() {
	        	StringBuilder builder = new StringBuilder();
	        	builder.append( "PLCConfBean [_checkValueLength=" );
	        	builder.append(_checkValueLength);
	        	builder.append(", _namePattern=");
	        	builder.append(_namePattern.pattern());
	        	builder.append(']');
	        	return builder.toString();
	        }
		}
	    
	    /**
	     * Starts empty, so until build runs, check finds no bean to match and reports nothing.
	     */
	    private List<PLCConfBean> _confList = new LinkedList<PLCConfBean>();
	    
	    private TableModel _tableModel = null;
	    
	    public static final String SEPARATOR = ";";
}
