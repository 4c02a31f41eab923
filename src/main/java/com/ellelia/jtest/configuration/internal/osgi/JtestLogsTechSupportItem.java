/*
 * Gathers log files from a fixed subdirectory of the workspace into a support package. getEntries
 * reads the workspace path from the preferences and lists that subdirectory with a name-prefix
 * filter. It wraps each match in an entry under the file's own name. A missing workspace property,
 * a missing directory or no matches give an empty array. The remaining interface methods keep no
 * state.
 */
package com.ellelia.jtest.configuration.internal.osgi;

import com.ellelia.jtest.controller.api.configuration.IConfigurationConsts;
import com.ellelia.xtest.common.api.techsupport.ITechSupportItem;
import com.ellelia.xtest.common.api.techsupport.TechSupportPackageCreationException;
import com.ellelia.xtest.common.api.techsupport.TechSupportPackageEntry;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * Log file included in Jtest technical support package
 */
public class JtestLogsTechSupportItem implements ITechSupportItem
{

  /**
   * Log directory
   */
  private static final String _LOG_DIR = ".jtest"; //$NON-NLS-1$

  /**
   * log file begin string
   */
  private static final String _LOG_FILE_NAME_BEGIN_WITH = "jtest.log"; //$NON-NLS-1$

  public void updateState( IParasoftServiceContext oContext, boolean blnProblemOccurred ) {
    // ignore
  }

  /**
   * @return  the entries to include into the auto-collected technical support package.
   *          This list contains the log files found in the log directory.
   */
  public TechSupportPackageEntry[] getEntries( IParasoftServiceContext oContext ) throws TechSupportPackageCreationException {

    String strWorkspace = oContext.getPreferences().getProperty(IConfigurationConsts.WORKSPACE_DIR_PROPERTY);
    if (strWorkspace == null) {
      Logger.getLogger().warn("Workspace location is empty, skipping..."); //$NON-NLS-1$
      return new TechSupportPackageEntry[0];
    }

    // The log directory is resolved as a direct child of the workspace path, named by _LOG_DIR.
    File oLogDirectory = new File(strWorkspace, _LOG_DIR);
    // listFiles returns null when the path is not a directory or cannot be read, and the check
    // below treats that the same as finding no matches.
    File[] oLogFiles = oLogDirectory.listFiles(new FilenameFilter(){
      public boolean accept( File oDir, String strName ) {
        if (strName == null) {
          return false;
        }

        // Only the start of the name is matched, so a name with a suffix after the
        // _LOG_FILE_NAME_BEGIN_WITH text is accepted, while one with anything before that text is
        // rejected.
        if (strName.startsWith(_LOG_FILE_NAME_BEGIN_WITH)) {
          return true;
        }
        return false;
      }
    });
    if (oLogFiles == null || oLogFiles.length == 0) {
      Logger.getLogger().info("No jtest specific logs to include into support package."); //$NON-NLS-1$
      return new TechSupportPackageEntry[0];
    }

    List<TechSupportPackageEntry> oFilesToInclude = new ArrayList<TechSupportPackageEntry>();
    for (File oLogFile : oLogFiles) {
      oFilesToInclude.add(new TechSupportPackageEntry(oLogFile));
    }
    return oFilesToInclude.toArray(new TechSupportPackageEntry[oFilesToInclude.size()]);
  }

  /**
   * @return {@code null}
   */
  public String getDisplayName() {
    return null;
  }

  /**
   * @return {@code null}
   */
  public String getItemKey() {
    return null;
  }
}
