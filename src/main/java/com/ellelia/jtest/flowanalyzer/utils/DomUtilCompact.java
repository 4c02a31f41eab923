package com.ellelia.jtest.flowanalyzer.utils;

import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;

public final class DomUtilCompact {

  private static final IXTypeBinding[] NO_INTERFACES = new IXTypeBinding[0];

  private DomUtilCompact() {
  }

  /**
   * Checks if 'super_type' is a superinterface of 'type_binding'. Also checks if their names are the
   * same.
   * 
   * @param type_binding
   * @param super_type Requires the type to be fully qualified name of type in format
   *          <package>.<name>
   * @return true if and only if they are the same or 'super_type' is superinterface of 'type_binding'
   */
  public static boolean isSubInterfaceOrSame( IXTypeBinding type_binding,
                                              String super_type ) {
    // Null or non-interface bindings yield false, even when the name equals super_type.
    if( type_binding != null && type_binding.isInterface() ) {
      // Names are compared on the declaration binding.
      IXTypeBinding type_decl = getITypeBinding( type_binding );
      if( type_decl == null ) {
        return false;
      }
      if( type_decl.getQualifiedName2().equals( super_type ) ) {
        return true;
      }
      IXTypeBinding[] interfaces = type_decl.getInterfaces();
      for( IXTypeBinding inter : interfaces ) {
        // Superinterfaces are resolved to their declarations and searched depth-first; the first
        // match returns.
        if( isSubInterfaceOrSame( getITypeBinding( inter ), super_type ) ) {
          return true;
        }
      }
    }
    return false;
  }

  public static IXTypeBinding getITypeBinding( IXTypeBinding typeBinding ) {
    if( typeBinding == null ) {
      return null;
    }
    return typeBinding.getTypeDeclarationBinding();
  }

  /**
   * A null type_decl, or any NullPointerException from getInterfaces, yields the shared empty
   * array.
   */
  public static IXTypeBinding[] getInterfaces( IXTypeBinding type_decl ) {
    try {
      return type_decl.getInterfaces();
    }
    catch( NullPointerException ex ) {
      return NO_INTERFACES;
    }
  }

}
