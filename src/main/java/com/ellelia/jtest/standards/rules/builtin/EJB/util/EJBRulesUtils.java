package com.ellelia.jtest.standards.rules.builtin.EJB.util;

import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;

import java.util.List;

/**
 * Shared constants and functions for all EJB rules.
 *
 */
public final class EJBRulesUtils {

	/**
	 * Package prefix that isJavaBeanClass prepends to the simple names below.
	 */
	public static final String _JAVAX_EJB_PACKAGE = "javax.ejb"; 
	
	public static final String  _ENTITY_BEAN = "EntityBean"; 
	public static final String _SESSION_BEAN = "SessionBean"; 
	public static final String _MESSAGE_DRIVEN_BEAN = "MessageDrivenBean"; 
	
	public static final String _JAVA_RMI_REMOTE_EXCEPTION = "java.rmi.RemoteException"; 
	
	
	// search extends EJBLocalHome, EJBLocalObject or MessageDrivenBean
	public static final String _EJB_LOCAL_HOME = "EJBLocalHome"; 
	public static final String _EJB_LOCAL_OBJECT = "EJBLocalObject"; 
	
	// Standard EJB methods
	public static final String _EJB_CREATE_METHOD = "ejbCreate";
	public static final String _EJB_POST_CREATE_METHOD = "ejbPostCreate";
	public static final String _EJB_FIND_METHOD = "ejbFind";
		
  /**
   * Test if a type class extends an interface list from javax.ejb.*
   * @param typeBinding - the class to test
   * @param args - the arguments to search for
   * @return TRUE | FALSE  
   */
  public static boolean isJavaBeanClass (final IXTypeBinding typeBinding, final List<String> args) {
    // Each argument is a simple name qualified with javax.ejb, so ["EJBLocalHome"] matches
    // javax.ejb.EJBLocalHome under equal comparison. Pass simple names such as the constants
    // above, not fully qualified ones.
    IXTypeBinding.TypeSet ejbTypes = new IXTypeBinding.TypeSet(IXTypeBinding.COMPARE_EQUAL);
    for (String arg : args) {
      ejbTypes.addClass(_JAVAX_EJB_PACKAGE, arg);          
    }    
    return typeBinding.isSuperInterfaceContain(ejbTypes, true);
  }

}
