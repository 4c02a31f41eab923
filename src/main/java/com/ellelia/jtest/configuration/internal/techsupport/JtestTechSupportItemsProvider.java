package com.ellelia.jtest.configuration.internal.techsupport;

import com.ellelia.xtest.common.api.techsupport.ITechSupportItem;
import com.ellelia.xtest.common.api.techsupport.ITechSupportItemsProviderService;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides Jtest specific items needed for tech support.
 */
public class JtestTechSupportItemsProvider implements ITechSupportItemsProviderService {

  /**
   * Items are created once in the static initializer and shared across all provider instances. The
   * order they are added in is the order getItems returns.
   */
  private static final List<ITechSupportItem> ITEMS = new ArrayList<>();

  static {
    ITEMS.add( new JtestDataJsonTechSupportItem() );
    ITEMS.add( new JtestLogsTechSupportItem() );
    ITEMS.add( new JtestSettingsSupportItem() );
    ITEMS.add( new JtestTestOutcomesTechSupportItem() );
    ITEMS.add( new JtestDatabaseSupportItem() );
    ITEMS.add( new JtestGlobalDataSupportItem() );
    ITEMS.add( new JTestSetupProblemsTechSupportItem() );
    ITEMS.add( new JTestContextTreeTechSupportItem() );
    ITEMS.add( new JtestCoverageTechSupportItem() );
    ITEMS.add( new JtestHprofTechSupportItem() );
  }

  /**
   * Returns Jtest specific items needed for tech support: data.json, logs,
   * settings, test outcomes, test configuration, reports,source for data base.
   */
  @Override
  public List<ITechSupportItem> getItems() {
    // Callers receive the shared static list itself, not a copy.
    return ITEMS;
  }

  /**
   * Returns {@code jtest} as id of services returned ITechSupportItem list is
   * based on.
   */
  @Override
  public String getId() {
    // This id is fixed and does not depend on any instance state.
    return "jtest"; //$NON-NLS-1$
  }

}
