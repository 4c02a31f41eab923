package com.ellelia.jtest.standards.metrics.analyzer;

/**
 * Interface representing test context for metric calculations.
 */
public interface IMetricTestContext {

  /**
   * Tests whether the given type belongs to the original selection.
   * @param item descriptor of the type.
   * @return true if the type is in the original selection.
   */
  public boolean isTypeInOriginalSelection( ITypeItem item );

  /**
   * Indicates whether the item satisfies the context.
   * @param item to check
   * @return true if <code>item</code> satisfies the context.
   */
  public boolean accepts( ILanguageItem item );

  /**
   * Gets currently inspected <code>ILanguageItem</code>s.
   * @return language items.
   */
  public ILanguageItem[] getLanguageItems();
}
