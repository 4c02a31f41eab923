/*
 * Registers the fixed set of support items offered under the identifier returned by getId. The
 * items are created once, in a static initializer and in a set order. getItems hands back that
 * same shared list rather than a copy, so every provider instance and every caller sees one list.
 */
package com.ellelia.jtest.configuration.internal.osgi;

import com.ellelia.xtest.common.api.techsupport.ITechSupportItem;
import com.ellelia.xtest.common.api.techsupport.ITechSupportItemsProviderService;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages technical support items for Jtest
 */
public class JtestTechSupportItemsProvider implements ITechSupportItemsProviderService
{
  /** Type specific items */
  private static final List<ITechSupportItem> ITEMS = new ArrayList<ITechSupportItem>();
  static {
    ITEMS.add(new JtestDataJsonTechSupportItem());
    ITEMS.add(new JtestLogsTechSupportItem());
    ITEMS.add(new JtestSettingsSupportItem());
    ITEMS.add(new JtestTestOutcomesTechSupportItem());
    ITEMS.add(new JtestDatabaseSupportItem());
    ITEMS.add(new JTestSetupProblemsTechSupportItem());
  }

  public List<ITechSupportItem> getItems() {
    return ITEMS;
  }

  public String getId() {
    return "jtest"; //$NON-NLS-1$
  }
}
