/*
 * Adds the testing session history database file and its trace file to a tech support package,
 * only when the include-database preference is true. The file paths come from the database path
 * prefix reported by the context data collector service. Each file is added only if it exists as a
 * regular file, and each missing one is warned about separately. If the service is unavailable or
 * reports no prefix, no entries are returned.
 */
package com.ellelia.jtest.configuration.internal.techsupport;

import com.ellelia.jtest.common.api.IJtestContextRelatedDataCollectorService;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.controller.api.configuration.IConfigurationConsts;
import com.ellelia.xtest.common.api.techsupport.TechSupportPackageCreationException;
import com.ellelia.xtest.common.api.techsupport.TechSupportPackageEntry;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Contributor of the tech support item for additional debug files from jtest database and trace
 * files.
 */
public class JtestDatabaseSupportItem extends JtestTechSupportItem implements IJtestLogger {

  // Jtest DB files
  private static final String _DB_FILE_SUFFIX = ".mv.db"; // NON-NLS-1$
  private static final String _TRACE_FILE_SUFFIX = ".trace.db"; // NON-NLS-1$

  /**
   * {@inheritDoc}
   */
  @Override
  public TechSupportPackageEntry[] getEntries(IParasoftServiceContext context) throws TechSupportPackageCreationException {
    // A missing property parses as false, so by default no database files are included.
    boolean bIncludeDatabase = Boolean.parseBoolean(context.getPreferences()
        .getProperty(IConfigurationConsts.TECHSUPPORT_INCLUDE_DATABASE_PROPERTY));
    if (!bIncludeDatabase) {
      return new TechSupportPackageEntry[0];
    }

    String sDatabasePathPrefix = null;
    IJtestContextRelatedDataCollectorService contextDataCollector = ServiceUtil
        .getService(IJtestContextRelatedDataCollectorService.class, context);
    if (contextDataCollector != null) {
      sDatabasePathPrefix = contextDataCollector.getTestingSessionHistory().getDatabasePathPrefix();
    }

    if (sDatabasePathPrefix == null) {
      warn("Database file location is empty, skipping..."); //NON-NLS-1$
      return new TechSupportPackageEntry[0];
    }

    ArrayList<TechSupportPackageEntry> entries = new ArrayList<>();
    // The prefix carries no extension. For prefix /ws/history, the database file is
    // /ws/history.mv.db.
    File databaseFile = new File(sDatabasePathPrefix + _DB_FILE_SUFFIX);
    if (databaseFile.exists() && databaseFile.isFile()) {
      entries.add(new TechSupportPackageEntry(databaseFile));
    } else {
      warn("Database file location: " + databaseFile.getPath() + //NON-NLS-1$
          " does not exist or is not a file, skipping..."); //NON-NLS-1$
    }
    // Checked on its own, so a missing trace file does not drop the database file; for the same
    // prefix it is /ws/history.trace.db.
    File traceFile = new File(sDatabasePathPrefix + _TRACE_FILE_SUFFIX);
    if (traceFile.exists() && traceFile.isFile()) {
      entries.add(new TechSupportPackageEntry(traceFile));
    } else {
      warn("Database trace file location: " + traceFile.getPath() + //NON-NLS-1$
          " does not exist or is not a file, skipping..."); //NON-NLS-1$
    }
    return entries.toArray(new TechSupportPackageEntry[entries.size()]);
  }
}
