package com.ellelia.xtest.common.profiler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A named group of {@link PerformanceMeter}s. Profilers live for the whole run and are found by
 * their id.
 */
public class Profiler
{
  private static final String _DEFAULT_ID = "Default Profiler"; //$NON-NLS-1$

  private static final Map<String, Profiler> _PROFILERS = new LinkedHashMap<String, Profiler>();

  private final String _sId;

  private final Map<String, PerformanceMeter> _meters = new LinkedHashMap<String, PerformanceMeter>();

  private Profiler( String sId )
  {
    _sId = sId;
  }

  /**
   * @return the profiler of the id, made on first use
   */
  public static Profiler getProfiler( String sId )
  {
    synchronized( _PROFILERS ) {
      Profiler profiler = _PROFILERS.get( sId );
      if( profiler == null ) {
        profiler = new Profiler( sId );
        _PROFILERS.put( sId, profiler );
      }
      return profiler;
    }
  }

  public static Profiler getDefault()
  {
    return getProfiler( _DEFAULT_ID );
  }

  String getId()
  {
    return _sId;
  }

  /**
   * @return the meter named by the class and the meter name, made on first use
   */
  public PerformanceMeter getMeter( Class<?> owner, String sMeterName )
  {
    return getMeter( owner.getName(), sMeterName );
  }

  /**
   * @return the meter named by the owner and the meter name, made on first use
   */
  public synchronized PerformanceMeter getMeter( String sOwner, String sMeterName )
  {
    String sId = sOwner + '.' + sMeterName;
    PerformanceMeter meter = _meters.get( sId );
    if( meter == null ) {
      meter = new PerformanceMeter( sId );
      _meters.put( sId, meter );
    }
    return meter;
  }

  /**
   * @return the meters of this profiler, in the order they were made
   */
  synchronized List<PerformanceMeter> getMeters()
  {
    return new ArrayList<PerformanceMeter>( _meters.values() );
  }

  /**
   * Sets every meter back to zero. Meters already handed out stay valid.
   */
  public synchronized void clear()
  {
    for( PerformanceMeter meter : _meters.values() ) {
      meter.reset();
    }
  }
}
