/*
 * Adds each data file whose path the application context reports to a tech support package. Paths
 * that do not name an existing regular file are skipped with a warning. An empty or null list
 * yields no entries.
 */
package com.ellelia.jtest.configuration.internal.techsupport;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.xtest.common.api.techsupport.TechSupportPackageCreationException;
import com.ellelia.xtest.common.api.techsupport.TechSupportPackageEntry;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.io.File;
import java.util.ArrayList;

public class JtestDataJsonTechSupportItem extends JtestTechSupportItem implements IJtestLogger {

  @Override
  public TechSupportPackageEntry[] getEntries(IParasoftServiceContext context) throws TechSupportPackageCreationException {
    String[] aData = new String[0];
    if (context instanceof IJtestApplicationContext) {
      aData = ((IJtestApplicationContext)context).getData();
    } else {
      // An unsupported context keeps the empty array, so it also triggers the empty-location
      // warning below.
      warn("Unsupported IParasoftServiceContext class type: " + context.getClass()); //NON-NLS-1
    }
    if (aData == null || (aData.length == 0)) {
      warn("Data file location is empty, skipping..."); //NON-NLS-1
      return new TechSupportPackageEntry[0];
    }
    ArrayList<TechSupportPackageEntry> cTSPE = new ArrayList<>();
    for (String sData : aData) {
      File dataFile = new File(sData);
      // Directories and missing paths are skipped one by one, so one bad path does not drop the
      // others.
      if (dataFile.exists() && dataFile.isFile()) {
        cTSPE.add(new TechSupportPackageEntry(dataFile));
      } else {
        warn("Data file location: " + dataFile.getPath() + " does not exist or is not a file, skipping..."); //NON-NLS-1
      }
    }
    return cTSPE.toArray(new TechSupportPackageEntry[cTSPE.size()]);
  }
}
