/*
 * Holds one metric result for one item: the metric info, the numeric value, and the item's full
 * id, name and result location read at construction. It also carries string attributes, filled
 * with module and namespace, with type added for methods, and open to more through addAttribute.
 * NO_VALUE is a shared empty instance that MetricCalculator uses to mean no result.
 */
package com.ellelia.jtest.standards.metrics.analyzer;

import com.ellelia.xtest.results.api.IMetricsResult;
import com.ellelia.xtest.results.api.IResultLocation;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MetricValue<T extends Number> implements IMetricsResult {

  /**
   * Raw-typed marker with every field null; since equals is not overridden, only this instance
   * matches it. Its metric id and numeric value must not be asked for, as both read null fields.
   */
  public static final MetricValue NO_VALUE = new MetricValue();
  private final IMetricInfo _metricInfo;
  private final T _value;
  private final String _sFullId;
  private final String _sName;
  private final IResultLocation _resultLocation;
  /**
   * Stays mutable after construction, and getAttributeNames returns the map's live key set.
   */
  private Map<String, String> _attributes = new HashMap<String, String>();

  /**
   * Reads id, name and location from item now, so the item must be non-null and its later changes
   * do not reach this result.
   */
  public MetricValue( IMetricInfo info, ILanguageItem item, T value ) {
    _metricInfo = info;
    _value = value;
    _sFullId = item.getFullId();
    _sName = item.getName();
    _resultLocation = item.getResultLocation();
    fillAttributes( item );
  }

  private MetricValue() {
    _metricInfo = null;
    _value = null;
    _sFullId = null;
    _sName = null;
    _resultLocation = null;
  }

  private void fillAttributes( ILanguageItem item ) {
    _attributes.put( "module", item.getProjectName() );
    _attributes.put( "namespace", item.getPackageName() );
    if ( item instanceof IMethodItem )
    {
      IMethodItem method = (IMethodItem)item;
      _attributes.put( "type", method.getTypeName() );
    }
  }

  public String getMetricId() {
    return _metricInfo.getMetricId();
  }

  public IMetricInfo getMetricInfo() {
    return _metricInfo;
  }

  public T getValue() {
    return _value;
  }

  public String getItemFullId() {
    return _sFullId;
  }

  public String getItemName() {
    return _sName;
  }

  @Override
  public String toString() {
    return "Metric." + getMetricId() + " on " + _sFullId + '=' + _value;
  }

  public String getMessage() {
    return toString();
  }

  public void addAttribute( String sKey, String sValue )
  {
    _attributes.put( sKey, sValue );
  }

  public Set<String> getAttributeNames()
  {
    return _attributes.keySet();
  }

  public String getAttribute( String sKey )
  {
    return _attributes.get( sKey );
  }

  public String getItemId() {
    return _sFullId;
  }

  /**
   * Widens any Number to double, so the value must be non-null.
   */
  public double getMetricValue() {
    return _value.doubleValue();
  }

  public IResultLocation getResultLocation() {
    return _resultLocation;
  }

  /**
   * Reported for every result, whatever the item.
   */
  public String getLanguageId() {
    return "java";
  }
}
