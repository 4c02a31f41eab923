/*
 * Reaches non-public methods and fields by reflection. call finds a declared method by name and
 * argument fit, searching the given class and then its superclasses, makes it accessible and
 * invokes it. set writes a field declared on the target's own class.
 */
package com.ellelia.jtest.util.tests;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Calls the methods and sets the fields of the program that are not public, as a run calls and sets them.
 */
public final class NonPublic {

  private NonPublic() {
  }

  public static Object call( Object target, String sName, Object... args ) throws Exception {
    // The search starts at the target's runtime class, so a static method needs the overload that
    // takes an explicit class and a null target.
    return call( target, target.getClass(), sName, args );
  }

  public static Object call( Object target, Class<?> type, String sName, Object... args ) throws Exception {
    for( Class<?> declaring = type; declaring != null; declaring = declaring.getSuperclass() ) {
      for( Method method : declaring.getDeclaredMethods() ) {
        // A null argument fits any parameter type; the first match found, subclass first, is the
        // one invoked.
        if( method.getName().equals( sName ) && accepts( method.getParameterTypes(), args ) ) {
          method.setAccessible( true );
          return method.invoke( target, args );
        }
      }
    }
    throw new NoSuchMethodException( type.getName() + "." + sName ); //$NON-NLS-1$
  }

  public static void set( Object target, String sField, Object value ) throws Exception {
    Field field = target.getClass().getDeclaredField( sField );
    field.setAccessible( true );
    field.set( target, value );
  }

  private static boolean accepts( Class<?>[] types, Object[] args ) {
    if( types.length != args.length ) {
      return false;
    }
    for( int i = 0; i < types.length; i++ ) {
      if( args[i] != null && !types[i].isInstance( args[i] ) ) {
        return false;
      }
    }
    return true;
  }
}
