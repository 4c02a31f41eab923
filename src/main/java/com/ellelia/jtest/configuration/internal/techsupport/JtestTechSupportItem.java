package com.ellelia.jtest.configuration.internal.techsupport;

import com.ellelia.xtest.common.api.techsupport.ITechSupportItem;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

/**
 * Base class for items that contains Jtest specific content. Items derived from
 * this class have no display name or item key, and provides place for
 * common things for Jtest specific items.
 */
abstract class JtestTechSupportItem implements ITechSupportItem {

  /**
   * Jtest specific items should be created without UI.
   */
  @Override
  public String getItemKey() {
    // A null key and display name keep these items out of any UI. Subclasses only supply entries.
    return null;
  }

  /**
   * Jtest specific items should be created without UI.
   */
  @Override
  public String getDisplayName() {
    // Returns null for the same reason as getItemKey.
    return null;
  }

  /**
   * Jtest specific items do not have UI.
   */
  @Override
  public void updateState( IParasoftServiceContext context, boolean bSupportEnabled ) {}

}
