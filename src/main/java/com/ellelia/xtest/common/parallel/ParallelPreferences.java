package com.ellelia.xtest.common.parallel;

import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.util.Properties;

/**
 * Parallel processing settings read from the preferences of a context: the setting
 * {@value #MAX_THREADS_KEY} when it is a positive number, otherwise the number of processors (the
 * system property <code>os.arch.cpus</code> when set, else what the JVM reports).
 */
public class ParallelPreferences implements IParallelPreferences
{
  public static final String MAX_THREADS_KEY = "parallel.max_threads"; //$NON-NLS-1$

  private static final String _CPUS_PROPERTY = "os.arch.cpus"; //$NON-NLS-1$

  private final int _iMaxThreads;

  public ParallelPreferences( IParasoftServiceContext context )
  {
    Properties preferences = context != null ? context.getPreferences() : null;
    int iMaxThreads = parsePositive( preferences != null ? preferences.getProperty( MAX_THREADS_KEY ) : null );
    _iMaxThreads = iMaxThreads > 0 ? iMaxThreads : getProcessorsCount();
  }

  public static IParallelPreferences get( IParasoftServiceContext context )
  {
    return new ParallelPreferences( context );
  }

  @Override
  public int getMaxThreadsCount()
  {
    return _iMaxThreads;
  }

  private static int getProcessorsCount()
  {
    int iCpus = parsePositive( System.getProperty( _CPUS_PROPERTY ) );
    return iCpus > 0 ? iCpus : Math.max( 1, Runtime.getRuntime().availableProcessors() );
  }

  /**
   * @return the number, or 0 when the text is not a positive number
   */
  private static int parsePositive( String sValue )
  {
    if( sValue == null ) {
      return 0;
    }
    try {
      return Math.max( 0, Integer.parseInt( sValue.trim() ) );
    } catch( NumberFormatException e ) {
      return 0;
    }
  }
}
