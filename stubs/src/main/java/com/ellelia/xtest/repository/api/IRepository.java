/* Stand-in for the flow-analysis engine's element repository (com.ellelia.xtest.repository), which no part holds. */
package com.ellelia.xtest.repository.api;

import java.util.Set;

/**
 * A store of elements under string keys (locators).
 */
public interface IRepository<T> {

  void store( String sLocator, T element );

  /**
   * The element stored under the locator, or null.
   */
  T retrieve( String sLocator );

  void clear();

  Set<Object> getLocators();
}
