package com.ellelia.xtest.common.preferences;

import java.util.Properties;

/**
 * Helpers for {@link Properties}.
 */
public final class PropertiesUtil
{
  private PropertiesUtil()
  {
  }

  /**
   * Copies every string property of the source (its defaults included) into the target. The
   * source is read from a snapshot, so other threads may change it meanwhile; entries whose key or
   * value is not a string are left out.
   */
  public static void safeCopyProperties( Properties source, Properties target )
  {
    if( source == null || target == null ) {
      return;
    }
    Properties snapshot = (Properties)source.clone();
    for( String sKey : snapshot.stringPropertyNames() ) {
      target.setProperty( sKey, snapshot.getProperty( sKey ) );
    }
  }
}
