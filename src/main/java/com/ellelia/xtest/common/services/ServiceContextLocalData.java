package com.ellelia.xtest.common.services;

import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Named values kept for a service context as long as the context lives, for example "this
 * message was already printed in this run".
 */
public final class ServiceContextLocalData
{
  private static final Map<IParasoftServiceContext, Map<String, Object>> _DATA =
    new WeakHashMap<IParasoftServiceContext, Map<String, Object>>();

  private ServiceContextLocalData()
  {
  }

  /**
   * Stores the value under the key for the context, replacing the former one.
   */
  public static void addContextData( IParasoftServiceContext context, String sKey, Object value )
  {
    synchronized( _DATA ) {
      Map<String, Object> data = _DATA.get( context );
      if( data == null ) {
        data = new HashMap<String, Object>();
        _DATA.put( context, data );
      }
      data.put( sKey, value );
    }
  }

  /**
   * @return the value stored under the key for the context, or null
   */
  private static Object getContextData( IParasoftServiceContext context, String sKey )
  {
    synchronized( _DATA ) {
      Map<String, Object> data = _DATA.get( context );
      return data == null ? null : data.get( sKey );
    }
  }

  /**
   * @return true when the value stored under the key for the context is Boolean.TRUE or "true"
   */
  public static boolean getBooleanContextData( IParasoftServiceContext context, String sKey )
  {
    Object value = getContextData( context, sKey );
    return value != null && Boolean.parseBoolean( value.toString() );
  }
}
