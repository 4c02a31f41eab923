/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api.models;

/**
 * The aspects of the knowledge-base models: each names one table of modelled methods.
 */
public enum ModelAspectId {
  ENTRY_POINT_MODEL,
  COLLECTIONS_SINGLETON,
  LIST_GET,
  ASSERT_TRUE,
  ASSERT_NON_NULL
}
