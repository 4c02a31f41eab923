package com.ellelia.jtest.standards.metrics.analyzer;

import java.util.List;

/**
 * Enum type available for customization.
 */
public interface IEnumItem extends IAbstractTypeItem {

  /**
   * Returns the names of the enum constants as plain strings.
   */
  public List<String> getConstantsNames();
}
