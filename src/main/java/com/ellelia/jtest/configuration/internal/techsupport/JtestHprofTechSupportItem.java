/*
 * Adds every file whose name ends in .hprof from the workspace directory to a tech support
 * package. Only direct children are listed, not subdirectories. Unlike several sibling items, it
 * checks no include preference. A missing workspace property, a path that cannot be listed, or no
 * matches yields an empty array.
 */
package com.ellelia.jtest.configuration.internal.techsupport;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.controller.api.configuration.IConfigurationConsts;
import com.ellelia.xtest.common.api.techsupport.TechSupportPackageCreationException;
import com.ellelia.xtest.common.api.techsupport.TechSupportPackageEntry;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class JtestHprofTechSupportItem extends JtestTechSupportItem implements IJtestLogger {

  private static final String _LOG_FILE_NAME_END_WITH = ".hprof"; // NON-NLS-1$

  @Override
  public TechSupportPackageEntry[] getEntries(IParasoftServiceContext context) throws TechSupportPackageCreationException {
    // The workspace location is read from the preferences; a null value returns early with a
    // warning.
    String sWorkspaceDir = context.getPreferences().getProperty(IConfigurationConsts.WORKSPACE_DIR_PROPERTY);
    if (sWorkspaceDir == null) {
      warn("Workspace location is empty, skipping checking hprof files..."); //NON-NLS-1$
      return new TechSupportPackageEntry[0];
    }
    File workspaceDir = new File(sWorkspaceDir);
    FilenameFilter filter = new FilenameFilter() {
      @Override
      public boolean accept(File dir, String sName) {
        // Accepts names ending in .hprof, such as heap.hprof; a null name is rejected.
        if (sName == null) {
          return false;
        } else if (sName.endsWith(_LOG_FILE_NAME_END_WITH)) {
          return true;
        } else {
          return false;
        }
      }
    };
    // listFiles returns null when the path is not a directory or cannot be read; that case is
    // handled like an empty result.
    File[] aHprofFile = workspaceDir.listFiles(filter);
    if (aHprofFile == null || aHprofFile.length == 0) {
      info("No jtest-specific hprof to include into support package"); //NON-NLS-1$
      return new TechSupportPackageEntry[0];
    }

    ArrayList<TechSupportPackageEntry> cEntry = new ArrayList<>();
    for (File hprofFile : aHprofFile) {
      cEntry.add(new TechSupportPackageEntry(hprofFile));
    }
    return cEntry.toArray(new TechSupportPackageEntry[cEntry.size()]);
  }
}
