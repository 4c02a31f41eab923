/*
 * Adds the session-history database and its trace file to a support package when the preference
 * enabling it is set. getEntries checks the flag first. It then derives both file paths from the
 * path prefix reported by the testing-session history. Each file is included on its own if it
 * exists as a regular file, so the result holds zero, one or two entries. updateState does
 * nothing, and the key and display-name getters return null.
 */
package com.ellelia.jtest.configuration.internal.osgi;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.xtest.common.api.techsupport.ITechSupportItem;
import com.ellelia.xtest.common.api.techsupport.TechSupportPackageCreationException;
import com.ellelia.xtest.common.api.techsupport.TechSupportPackageEntry;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class JtestDatabaseSupportItem implements ITechSupportItem {

  private static final String _DB_FILE_SUFFIX = ".mv.db"; //$NON-NLS-1$
  private static final String _TRACE_FILE_SUFFIX = ".trace.db"; //$NON-NLS-1$

  public void updateState( IParasoftServiceContext oContext, boolean blnProblemOccurred ) {
    // ignore
  }

  /**
   * @return the entries to include into the auto-collected technical support package.
   *         This list contains the database file and the database trace file that exist.
   */
  public TechSupportPackageEntry[] getEntries( IParasoftServiceContext oContext ) throws TechSupportPackageCreationException {

    // parseBoolean gives false for a missing property or any value other than a case-insensitive
    // true, so the database is left out unless the preference is set explicitly.
    boolean blnIncludeDatabase = Boolean.parseBoolean(oContext.getPreferences().getProperty("jtest.techsupport.include.database")); //$NON-NLS-1$
    
    if (!blnIncludeDatabase) {
      //if database is not include in the current configuration, return empty array.
      return new TechSupportPackageEntry[0];
    }

    String strDBLocation = null;
    if (oContext instanceof IJtestApplicationContext) {
      IJtestApplicationContext oJtestContext = (IJtestApplicationContext) oContext;
      strDBLocation = oJtestContext.getTestingSessionHistory().getDatabasePathPrefix();
    }

    // A context of any other type leaves the prefix null, and the item then contributes nothing.
    if (strDBLocation == null) {
      Logger.getLogger().warn("Database file location is empty, skipping..."); //$NON-NLS-1$
      return new TechSupportPackageEntry[0];
    }

    //database location is existed.
    List<TechSupportPackageEntry> oDatabaseFiles = new ArrayList<TechSupportPackageEntry>();

    // Paths are built by plain string concatenation onto the prefix: for a prefix of /work/history
    // this checks /work/history.mv.db, and the trace check below uses /work/history.trace.db.
    File oDatabaseFile = new File(strDBLocation + _DB_FILE_SUFFIX);
    if (!oDatabaseFile.exists() || !oDatabaseFile.isFile()) {
      Logger.getLogger().warn("Database file location: " + oDatabaseFile.getPath() + " does not exists or is not a file, skipping..."); //$NON-NLS-1$ //$NON-NLS-2$
    }
    else {
      oDatabaseFiles.add(new TechSupportPackageEntry(oDatabaseFile));
    }

    File oTraceFile = new File(strDBLocation + _TRACE_FILE_SUFFIX);
    // A missing database file does not stop the trace file from being added, and the reverse also
    // holds.
    if (!oTraceFile.exists() || !oTraceFile.isFile()) {
      Logger.getLogger().warn("Database trace file location: " + oTraceFile.getPath() + " does not exists or is not a file, skipping..."); //$NON-NLS-1$ //$NON-NLS-2$
    }
    else {
      oDatabaseFiles.add(new TechSupportPackageEntry(oTraceFile));
    }

    return (TechSupportPackageEntry[]) oDatabaseFiles.toArray(new TechSupportPackageEntry[oDatabaseFiles.size()]);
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
