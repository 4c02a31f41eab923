package com.ellelia.jtest.configuration.internal.osgi;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.xtest.common.api.techsupport.ITechSupportItem;
import com.ellelia.xtest.common.api.techsupport.TechSupportPackageCreationException;
import com.ellelia.xtest.common.api.techsupport.TechSupportPackageEntry;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Data json files included in Jtest technical support package.
 * 
 */
public class JtestDataJsonTechSupportItem implements ITechSupportItem {

  public void updateState( IParasoftServiceContext oContext, boolean blnProblemOccurred ) {
    // ignore
  }

  /**
   * @return the entries to include into the auto-collected technical support package.
   *         This list contains data json.
   */
  public TechSupportPackageEntry[] getEntries( IParasoftServiceContext oContext ) throws TechSupportPackageCreationException {
    // Starts empty so that a non-Jtest context reaches the empty-result check below instead of
    // reading null.
    String[] strDataFileLocations = new String[] {};

    if (oContext instanceof IJtestApplicationContext) {
      IJtestApplicationContext oJtestContext = (IJtestApplicationContext) oContext;
      strDataFileLocations = oJtestContext.getData();
    }
    else {
      Logger.getLogger().warn("Unsupported IParasoftServiceContext class type: " + oContext.getClass()); //$NON-NLS-1$
    }
    // A null or zero-length result from getData yields an empty array, and nothing from this item
    // is packed.
    if (strDataFileLocations == null || strDataFileLocations.length == 0) {
      Logger.getLogger().warn("Data file location is empty, skipping..."); //$NON-NLS-1$
      return new TechSupportPackageEntry[0];
    }

    List<TechSupportPackageEntry> oDataFiles = new ArrayList<TechSupportPackageEntry>();
    for (String strLocation : strDataFileLocations) {
      File oDataFile = new File(strLocation);
      // Each location is checked on its own. A missing path or a directory is logged and skipped,
      // and the rest are still packed, so [a.json, missing.json] gives one entry.
      if (!oDataFile.exists() || !oDataFile.isFile()) {
        Logger.getLogger().warn("Data file location: " + oDataFile.getPath() + " does not exists or is not a file, skipping..."); //$NON-NLS-1$ //$NON-NLS-2$
        continue;
      }
      oDataFiles.add(new TechSupportPackageEntry(oDataFile));
    }

    return oDataFiles.toArray(new TechSupportPackageEntry[oDataFiles.size()]);
  }

  /**
   * @return {@code null}
   */
  public String getItemKey() {
    return null;
  }

  /**
   * @return {@code null}
   */
  public String getDisplayName() {
    return null;
  }
}
