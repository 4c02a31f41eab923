/*
 * Holds one bean's transaction settings: a default attribute and a list of per-method entries,
 * each with a method name, an attribute and an optional list of parameter type names.
 * Package-private methods fill it in. getMethodAttribute looks up a parsed method declaration by
 * name and then by parameter types, and the first matching entry wins.
 */
package com.ellelia.jtest.standards.rules.builtin.EJB.util;

import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.rules.framework.java.JtestRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TransactionData{
	
	/**
	 * Stays null until the first addMethod call; while it is null, getMethodAttribute returns null
	 * for every method.
	 */
	private List<MethodTransactionData> _methods = null;
	private String _defaultAttribute;
	
	TransactionData(String beanName){
		
	}
	
	void setDefaultAttribute(String defaultAttribute){
		_defaultAttribute = defaultAttribute;
	}
	
	/**
	 * Entries are never replaced, so two entries for the same signature are both kept and the one
	 * added first is returned by lookups.
	 */
	synchronized void addMethod(String methodName, String transAttribute, List<String> parameters){
		if(_methods==null){
			_methods = new ArrayList<MethodTransactionData>();
		}
		MethodTransactionData mtd = new MethodTransactionData(methodName, transAttribute, parameters);
		_methods.add(mtd);
	}
	
	public String getDefaultAttribute(){
		return _defaultAttribute;
	}
	
	/**
	 * For a declaration foo(String), an entry foo with parameters null or ["String"] matches, but
	 * an entry foo with ["int"] is skipped and the search goes on.
	 */
	public String getMethodAttribute(IXMethodDeclaration xmd){
		if(_methods==null){
			return null;
		}
		String name = xmd.getName().getIdentifier();
		Iterator<MethodTransactionData> iter = _methods.iterator();
		while(iter.hasNext()){
			MethodTransactionData mtd = iter.next();
			if(name.equals(mtd.getMethodName())){
				if(isParameterMatch(mtd.getParameters(), xmd.parameters())){
					return mtd.getTransAttribute();
				}
			}
		}
		return null;
	}
	/**
	 * A null list on either side matches any overload. Otherwise the counts must be equal, and
	 * each declared type must equal the entry's string by simple or qualified name: "String" and
	 * "java.lang.String" both match. An unresolved parameter binding means no match.
	 */
	private static boolean isParameterMatch(List<String> mtdParameters, List xmdParameters){
		if(mtdParameters == null || xmdParameters==null){
			return true;
		}
		if(mtdParameters.size() != xmdParameters.size()){
			return false;
		}
		for(int i=0;i<mtdParameters.size(); i++){
			String type = mtdParameters.get(i);
			IXSingleVariableDeclaration xsvd = (IXSingleVariableDeclaration)xmdParameters.get(i);
			
			IXVariableBinding ixvb = xsvd.resolveBinding();
			if(JtestRule.isNullBinding(ixvb)){
				return false;
			}
			IXTypeBinding ixtb = ixvb.getType();
			if(!ixtb.getName2().equals(type) && !ixtb.getQualifiedName2().equals(type)){
				return false;
			}
		}
		return true;
	}
	/**
	 * Small private class to store method transaction data.
	 *
	 */
	private static class MethodTransactionData{
		private final String _methodName;
		private final String _transAttribute;
		private final List<String> _parameters;
		
		MethodTransactionData(String methodName, String transAttribute, List<String> parameters){
			_methodName = methodName;
			_transAttribute = transAttribute;
			_parameters = parameters;
		}
		
		String getMethodName(){
			return _methodName;
		}
		
		String getTransAttribute(){
			return _transAttribute;
		}
		
		List<String> getParameters(){
			return _parameters;
		}
	}
}
