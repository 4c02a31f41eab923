package com.ellelia.xtest.common.clone;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Deep copies of {@link IDeepCloneable} objects and of the containers they hold.
 */
public final class UDeepCloning
{
  private UDeepCloning()
  {
  }

  /**
   * A deep copy of the object, made in a cloning of its own.
   *
   * @throws IllegalStateException when the object refuses to be cloned
   */
  public static IDeepCloneable getClone( IDeepCloneable object )
  {
    if( object == null ) {
      return null;
    }
    try {
      return object.deepClone( new IdentityHashMap<Object, Object>() );
    } catch( CloneNotSupportedException e ) {
      throw new IllegalStateException( e );
    }
  }

  /**
   * Puts into the target map a deep copy of each value of the source map, under the same key.
   * Deep cloneable values, collections and maps are copied; other values (immutable ones such as
   * strings and numbers) are shared. A value already copied in this cloning is reused.
   */
  @SuppressWarnings( { "rawtypes", "unchecked" } )
  public static void copyValues( IdentityHashMap clones, Map source, Map target )
    throws CloneNotSupportedException
  {
    for( Object oEntry : source.entrySet() ) {
      Map.Entry entry = (Map.Entry)oEntry;
      target.put( entry.getKey(), copy( clones, entry.getValue() ) );
    }
  }

  @SuppressWarnings( { "rawtypes", "unchecked" } )
  private static Object copy( IdentityHashMap clones, Object value )
    throws CloneNotSupportedException
  {
    if( value == null ) {
      return null;
    }
    if( clones.containsKey( value ) ) {
      return clones.get( value );
    }
    Object copy;
    if( value instanceof IDeepCloneable ) {
      copy = ( (IDeepCloneable)value ).deepClone( clones );
    } else if( value instanceof Collection ) {
      Collection collection = (Collection)shallowClone( value );
      clones.put( value, collection );
      collection.clear();
      for( Object element : (Collection)value ) {
        collection.add( copy( clones, element ) );
      }
      return collection;
    } else if( value instanceof Map ) {
      Map map = (Map)shallowClone( value );
      clones.put( value, map );
      map.clear();
      copyValues( clones, (Map)value, map );
      return map;
    } else {
      return value;
    }
    clones.put( value, copy );
    return copy;
  }

  /**
   * Calls the public clone() of a container (HashSet, ArrayList, HashMap ...).
   */
  private static Object shallowClone( Object value )
    throws CloneNotSupportedException
  {
    if( !( value instanceof Cloneable ) ) {
      throw new CloneNotSupportedException( value.getClass().getName() );
    }
    try {
      Method cloneMethod = value.getClass().getMethod( "clone" ); //$NON-NLS-1$
      return cloneMethod.invoke( value );
    } catch( ReflectiveOperationException e ) {
      CloneNotSupportedException cnse = new CloneNotSupportedException( value.getClass().getName() );
      cnse.initCause( e );
      throw cnse;
    }
  }
}
