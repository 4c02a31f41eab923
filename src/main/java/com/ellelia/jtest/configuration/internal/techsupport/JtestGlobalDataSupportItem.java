/*
 * Adds the global data directory, given by the jtest.global.data.dir preference, to a tech support
 * package as a single entry. It is gated by the same include-database preference as the database
 * item. If the flag is off, the property is missing, or the path does not exist, no entries are
 * returned.
 */
package com.ellelia.jtest.configuration.internal.techsupport;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.controller.api.configuration.IConfigurationConsts;
import com.ellelia.xtest.common.api.techsupport.TechSupportPackageCreationException;
import com.ellelia.xtest.common.api.techsupport.TechSupportPackageEntry;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.io.File;
import java.util.ArrayList;

/**
 * Contributor of the tech support item for the global data directory.
 */
public class JtestGlobalDataSupportItem extends JtestTechSupportItem implements IJtestLogger {

  @Override
  public TechSupportPackageEntry[] getEntries(IParasoftServiceContext context) throws TechSupportPackageCreationException {
    // Shares its flag with JtestDatabaseSupportItem, so database files and global data are
    // included or left out together.
    boolean bIncludeDatabase = Boolean.parseBoolean(context.getPreferences().getProperty(IConfigurationConsts.TECHSUPPORT_INCLUDE_DATABASE_PROPERTY));
    if (!bIncludeDatabase) {
      return new TechSupportPackageEntry[0];
    }
    String sPath = context.getPreferences().getProperty("jtest.global.data.dir"); //NON-NLS-1$
    if (sPath == null) {
      return new TechSupportPackageEntry[0];
    }
    File globalDataFolder = new File(sPath);
    if(!globalDataFolder.exists()){
      return new TechSupportPackageEntry[0];
    }
    ArrayList<TechSupportPackageEntry> cEntries = new ArrayList<>();
    // The whole folder goes in as one entry with target name global, not file by file.
    cEntries.add(new TechSupportPackageEntry(globalDataFolder, "global", false, new File[0])); //NON-NLS-1$
    return cEntries.toArray(new TechSupportPackageEntry[cEntries.size()]);
  }
}
