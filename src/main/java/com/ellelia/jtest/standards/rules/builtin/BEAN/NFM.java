/*
 * Checks that the non-static, non-final, non-transient fields of a class with a public no-argument
 * constructor have matching public accessors. MethodChecker never reports anything itself. It
 * records every get/is/set-shaped method in a name-keyed table kept as a Node global attribute.
 * FieldError reads that table for each field fragment, derives the expected getter and setter
 * names, and reports missing accessors, non-public ones, wrong return types and wrong setter
 * parameter types. Field names listed in the "IGNORE_LIST" store value, separated by ";", are
 * skipped.
 */
package com.ellelia.jtest.standards.rules.builtin.BEAN;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.ICollectorScope;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.TypeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class NFM extends AbstractParameterizedRule
{
	private static final class MethodChecker implements IJavaNodeChecker
	{
		public CheckType.CType check( final Node node, final IXASTNode javanode )
		{
			final IXMethodDeclaration mdecl = (IXMethodDeclaration)javanode;
			final IXSimpleName name = mdecl.getName();
			final String n = name.getIdentifier();
			final List<IXSingleVariableDeclaration> params = mdecl.parameters();
			
			// The table is shared through a global attribute under METHOD_NAME_SET, so it is
			// created on first use and written back after every visit.
			Map<String,List<IXMethodDeclaration>> table = (Map<String,List<IXMethodDeclaration>>)Node.getGlobalAttribute( METHOD_NAME_SET );
			if( table==null ) {
				table = new HashMap<String,List<IXMethodDeclaration>>();
			}
			
			// collect candidate getters and setters by name
			if( n.startsWith("get") && params.size()==0 && n.length()>3
				|| n.startsWith("is") && params.size()==0 && n.length()>2
				|| n.startsWith("set") && params.size()==1 && n.length()>3 ) {
				// Overloads share one list, so two setValue methods with different parameter types
				// are both checked later.
				List<IXMethodDeclaration> methods = table.get(n);
				if( methods==null ) {
					methods = new ArrayList<IXMethodDeclaration>();
				}
				methods.add(mdecl);
				table.put(n, methods);
			}
			
			Node.setGlobalAttribute( METHOD_NAME_SET, table );
			
			// FALSE keeps method declarations from being reported; this checker only collects.
			return ICheckerType.FALSE;
		}
	}
	
	private static final class FieldDeclChecker implements IJavaNodeChecker
	{
		public CheckType.CType check( final Node node, final IXASTNode javanode )
		{
			final IXFieldDeclaration fdecl = (IXFieldDeclaration)javanode;
			final int modifier = fdecl.getModifiers();
			// Only instance fields that are neither final nor transient are passed on to the
			// fragment node; any of the three modifiers yields DONT_CARE.
			if( !XModifierUtil.isStatic(modifier) && !XModifierUtil.isFinal(modifier) && !XModifierUtil.isTransient(modifier) ) {
				return ICheckerType.TRUE;
			} else {
				return ICheckerType.DONT_CARE;
			}
		}
	}
	
	private static final class BeanClassChecker implements IJavaNodeChecker
	{
		public CheckType.CType check( final Node node, final IXASTNode javanode )
		{
			final IXTypeDeclaration tdecl = (IXTypeDeclaration)javanode;
			
			// Interfaces are rejected first; a class is accepted only if its binding resolves and
			// it has a public no-argument constructor.
			if( tdecl.isInterface() ){
				return ICheckerType.FALSE;
			}
			
			final IXTypeBinding tb = tdecl.resolveBinding();
			
			if( isNullBinding(tb) ) {
				return ICheckerType.FALSE;
			}
			
			boolean bFound = TypeUtil.havePublicNonArgConstructor( tdecl );
			if( bFound ) {
				return ICheckerType.TRUE;
			}
			return ICheckerType.FALSE;
		}
	}
	
	/**
	 * Reports accessor problems for one field fragment, using message 1 for a missing accessor, 2
	 * for one that is not public (setters are also flagged when static), 3 for a getter return
	 * type that differs from the field type, 4 for a setter that does not return void, and 5 for a
	 * setter parameter type mismatch.
	 */
	private final class FieldError implements IJavaErrorDisplay
	{
		public List<IJtestError> getErrors( final List<IXASTNode> javanodes, 
						final Node<IXASTNode,IXCompilationUnit> node )
		{
			final IXVariableDeclarationFragment field = (IXVariableDeclarationFragment)node.getCurrentJavaNode();
			
			Map<String,List<IXMethodDeclaration>> table = (Map<String,List<IXMethodDeclaration>>)Node.getGlobalAttribute( METHOD_NAME_SET );
			if( table==null ) {
				table = new HashMap<String,List<IXMethodDeclaration>>();
			}

			final List<JtestError> errors = new ArrayList<>();

			// Ignored names and unresolved bindings return null rather than an empty error list.
			if( _ignoreList.contains(field.getName().getIdentifier()) ) {
				return null;
			}
			
			final IXVariableBinding vb = field.resolveBinding();
			if( isNullBinding(vb) ) {
				return null;
			}
			final IXTypeBinding field_type = vb.getType();
			if( isNullBinding(field_type) ) {
				return null;
			}
			
			IXSimpleName field_name = field.getName();
			final String field_name_str = field_name.getIdentifier();
			
			String getter_name = toName(true, vb);
			if( getter_name==null ){
				return null;
			}
			
			
			// A null list means no method with the getter name was recorded, e.g. int count with
			// no getCount(), which yields message 1 on the field name.
			List<IXMethodDeclaration> getMethods = table.get(getter_name);
			if(getMethods!=null){
				
				for(IXMethodDeclaration mdecl:getMethods){
					final IXSimpleName mdecl_name = mdecl.getName();
					int modifier = mdecl.getModifiers();
					if(!XModifierUtil.isPublic(modifier)){
						JtestError error = new JtestError( getPosition(mdecl_name), 
							getErrorMessage(2, mdecl_name.getIdentifier(), field_name_str) );
						errors.add( error );
					}
					final IXType type = mdecl.getReturnType2();
					if(type!=null){
						final IXTypeBinding tb = type.resolveBinding();
						// Types are compared by qualified name, so a getter returning Integer for
						// an int field is reported, and so is one whose return type does not
						// resolve.
						if( isNullBinding(tb) || !tb.getQualifiedName().equals(field_type.getQualifiedName()) ) {
							JtestError error = new JtestError( getPosition(mdecl_name), 
								getErrorMessage(3, mdecl_name.getIdentifier(), field_name_str) );
							errors.add( error );
						}
					}
				}
			}else{
					JtestError error = new JtestError( getPosition(field_name), 
						getErrorMessage(1, getter_name, field_name_str) );
					errors.add( error );
			}
			String setter_name = toName(false, vb);
			List<IXMethodDeclaration> set_methods = table.get(setter_name);
			if(set_methods!=null){
				
				for(IXMethodDeclaration mdecl:set_methods){
					IXSimpleName mdecl_name = mdecl.getName();
					int modifier = mdecl.getModifiers();
					if(!XModifierUtil.isPublic(modifier) || XModifierUtil.isStatic(modifier)){
						JtestError error = new JtestError( getPosition(mdecl_name), 
							getErrorMessage(2, mdecl_name.getIdentifier(), field_name_str) );
						errors.add( error );
					}
					final IXType type = mdecl.getReturnType2();
					if(type!=null){
						final IXTypeBinding tb = type.resolveBinding();
						// An unresolved return type is not reported here, unlike in the getter
						// check above.
						if( !isNullBinding(tb) && !"void".equals(tb.getQualifiedName()) ) {
							JtestError error = new JtestError( getPosition(mdecl_name), 
								getErrorMessage(4, mdecl_name.getIdentifier()) );
							errors.add( error );
						}
					}
					final List<IXSingleVariableDeclaration> params = mdecl.parameters();	
					// The table only records set-prefixed names with exactly one parameter, so
					// index 0 always exists.
					final IXSingleVariableDeclaration param = params.get( 0 );
					final IXVariableBinding pvb = param.resolveBinding();
					if( isNullBinding(pvb) ) {
						// An unresolved parameter binding skips only the type comparison; the
						// modifier and return checks above have already run.
						continue;
					}
					final IXTypeBinding ptb = pvb.getType();
					if(  isNullBinding(ptb) || !ptb.getQualifiedName().equals(field_type.getQualifiedName()) ) {
						JtestError error = new JtestError( getPosition(mdecl_name), 
							getErrorMessage(5, mdecl_name.getIdentifier(), field_name_str) );
						errors.add( error );
					}

				}
			}else{
					JtestError error = new JtestError( getPosition(field_name), 
						getErrorMessage(1, setter_name, field_name_str) );
					errors.add( error );
			
			}
			
			return toJtestErrorArray( errors );
		}
		/**
		 * Derives the accessor name by capitalising the first letter of the field name: boolean
		 * active gives "isActive", int count gives "getCount", and the setter form gives
		 * "setCount". A boolean field whose only getter is getActive is therefore reported as
		 * lacking isActive.
		 */
		private String toName(boolean isgetter, IXVariableBinding vb){
			
			if(isNullBinding(vb)){
				return null;
			}
			String prefix = "";
			if(isgetter){
				IXTypeBinding tb = vb.getType();
				if(isNullBinding(tb)){
					return null;
				}
				if(tb.isBooleanType()){
					prefix = "is";
				}else{
					prefix = "get";
				}
			}else{
				prefix = "set";
			}
			String field_name = vb.getName();
			// Locale.ROOT keeps the capitalisation independent of the default locale, which under
			// a Turkish locale would turn 'i' into a dotted capital I.
			field_name = field_name.substring(0,1).toUpperCase(Locale.ROOT) + field_name.substring(1);
			
			return prefix + field_name;
			
		}
	}

	// type declarations
	private static final int[] NODE_TYPES = 
		new int[] {
			IXASTNode.TYPE_DECLARATION, 
		};
	private static final String FIELD_DECL = "FIELD_DECL";
	private static final String METHOD_NAME_SET = "METHOD_NAME_SET";

	public static final String SEPARATOR = ";";
	public static final String DEFAULT_IGNORE_LIST = "";

	
	public NFM( final JtestRuleTemplate ruleTemplate) {
		super( ruleTemplate );
	}

	@Override
	protected void build( final Node<IXASTNode, IXCompilationUnit> head_node )
	{
		
		// The ignore set is rebuilt on each build from the "IGNORE_LIST" store value split on
		// SEPARATOR, and cleanup empties it again.
		_ignoreList = new HashSet<String>( 
			new ListModel(SEPARATOR)
				.load( getStringStoreValue("IGNORE_LIST") )
				.getList() );
		
		
		// method declarations
		final Node<IXASTNode, IXCompilationUnit> method = new Node<IXASTNode, IXCompilationUnit>(
			IXASTNode.METHOD_DECLARATION, this, head_node.getFilePath() );
		method.setCollector( "METHOD", ICollectorScope.LOCAL_SCOPE );
		method.setNodeChecker( new MethodChecker() );

	    // field declarations
	    final Node<IXASTNode, IXCompilationUnit> field_decl = new Node<IXASTNode, IXCompilationUnit>(
	    	IXASTNode.FIELD_DECLARATION, this, head_node.getFilePath() );
	    field_decl.setCollector( FIELD_DECL, ICollectorScope.LOCAL_SCOPE );
	    field_decl.setNodeChecker( new FieldDeclChecker() );
		
		// variable declaration fragments
		final Node<IXASTNode, IXCompilationUnit> field = new Node<IXASTNode, IXCompilationUnit>(
			IXASTNode.VARIABLE_DECLARATION_FRAGMENT, this, head_node.getFilePath() );
		field.setErrorDisplay( new FieldError() );
		
		head_node.setNodeChecker( new BeanClassChecker() );
		
		// Method declarations are chained before field declarations; FieldError only finds
		// accessors that MethodChecker has already put into the table.
		head_node.next( method );
		head_node.next( field_decl );
		
		// Fragments hang under field_decl, so FieldError only sees the fragments of fields that
		// FieldDeclChecker passed.
		field_decl.next( field );
		
	}
	
    @Override
    protected void cleanup() 
    {
    	if( _ignoreList!=null ) {
    		_ignoreList.clear();
    	}
    }
    
	@Override
	protected int[] getHeadNodeTypes()
	{
		return NODE_TYPES;
	}
	
    private Set<String> _ignoreList = null;
	
}
