package com.ellelia.jtest.controller.api.configuration;

import java.util.List;
import java.util.Set;

/**
 * Classes that implement this interface provide custom application data for testing processes
 * by mapping them into {@link IDataElement}'s.
 */
public interface IDataElementsProvider {

  /** Returns an unmodifiable set of all elements type identifiers supported by this provider. */
  public Set<String> getDataTypes();

  /**
   * Returns the data with specified type. It requires that {@code dataType} is one of the
   * {@link #getDataTypes() supported type identifiers} and has a valid format
   * depending on a specific data provider.
   *
   * @param dataType type of data that has to be returned.
   * @return immutable list with requested data.
   */
  public <T extends IDataElement> List<T> getData( String dataType );
}
