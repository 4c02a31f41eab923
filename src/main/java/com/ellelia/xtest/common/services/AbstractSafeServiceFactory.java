package com.ellelia.xtest.common.services;

import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.util.Properties;

/**
 * Decides whether services run in safe mode for a context: in safe mode a failure while
 * processing one element is logged and the processing goes on with the next element, instead of
 * ending the run.
 */
public abstract class AbstractSafeServiceFactory
{
  /** Preference that turns safe mode off when "false"; safe mode is on otherwise. */
  private static final String _SAFE_MODE_PROPERTY = "services.safe.mode"; //$NON-NLS-1$

  /**
   * @return false only when the context's preferences set safe mode to "false"
   */
  public static boolean isSafeMode( IParasoftServiceContext context )
  {
    Properties preferences = context == null ? null : context.getPreferences();
    if( preferences == null ) {
      return true;
    }
    String sValue = preferences.getProperty( _SAFE_MODE_PROPERTY );
    return sValue == null || !"false".equalsIgnoreCase( sValue.trim() ); //$NON-NLS-1$
  }
}
