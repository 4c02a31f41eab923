/*
 * Base for telemetry events: subclasses write string properties and numeric metrics through
 * protected setters, and readers get snapshot copies, all under the instance lock so writers and
 * readers on different threads do not interleave.
 */
package com.ellelia.jtest.common.basic.telemetry;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the properties and metrics of an event; a null property value removes the property.
 */
abstract class AbstractTelemetryEventData implements IJtestTelemetryEventData
{
  private final String _sEventName;
  /**
   * LinkedHashMap keeps keys in the order first set, so toString and the copies list them
   * predictably; setting a key again keeps its place.
   */
  private final Map<String, String> _props = new LinkedHashMap<>();
  private final Map<String, Double> _metrics = new LinkedHashMap<>();

  AbstractTelemetryEventData(String sEventName)
  {
    _sEventName = sEventName;
  }

  @Override
  public String getEventName()
  {
    return _sEventName;
  }

  @Override
  public synchronized Map<String, String> getProps()
  {
    return new LinkedHashMap<>(_props);
  }

  @Override
  public synchronized Map<String, Double> getMetrics()
  {
    return new LinkedHashMap<>(_metrics);
  }

  protected synchronized void setProp(String sKey, String sValue)
  {
    if (sValue == null) {
      _props.remove(sKey);
    } else {
      _props.put(sKey, sValue);
    }
  }

  protected synchronized void setMetric(String sKey, double dValue)
  {
    _metrics.put(sKey, dValue);
  }

  @Override
  public String toString()
  {
    return _sEventName + " " + getProps() + " " + getMetrics(); //$NON-NLS-1$ //$NON-NLS-2$
  }
}
