package com.ellelia.xtest.common.api.techsupport;

import com.ellelia.xtest.services.api.IParasoftServiceContext;

/**
 * One kind of file that goes into a tech support archive.
 */
public interface ITechSupportItem
{
  String getItemKey();

  String getDisplayName();

  /**
   * Tells the item whether tech support is enabled for the run, before the run.
   */
  void updateState( IParasoftServiceContext context, boolean bSupportEnabled );

  /**
   * @return the files of the item, never null
   */
  TechSupportPackageEntry[] getEntries( IParasoftServiceContext context ) throws TechSupportPackageCreationException;
}
