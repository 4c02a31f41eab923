/*
 * Collects log files from the workspace for the support package. getEntries reads the workspace
 * directory preference and lists the files in its default Jtest subdirectory whose names start
 * with the log prefix. It wraps each matching file in an entry. When the preference is absent or
 * nothing matches, it returns an empty array instead of throwing.
 */
package com.ellelia.jtest.configuration.internal.techsupport;

import com.ellelia.jtest.common.basic.constants.IConstants;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.controller.api.configuration.IConfigurationConsts;
import com.ellelia.xtest.common.api.techsupport.TechSupportPackageCreationException;
import com.ellelia.xtest.common.api.techsupport.TechSupportPackageEntry;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

/**
 * Adds Jtest logs files into support package.
 */
public class JtestLogsTechSupportItem extends JtestTechSupportItem implements IJtestLogger {

  /**
   * Start of a log file name. Files starting with this pattern will be included
   * into support package.
   */
  private static final String _LOG_FILE_NAME_BEGIN_WITH = "jtest.log"; //$NON-NLS-1$

  /* (non-Javadoc)
   * @see com.ellelia.xtest.common.api.techsupport.ITechSupportItem#getEntries(com.ellelia.xtest.services.api.IParasoftServiceContext)
   */
  /**
   * Adds Jtest logs files into support package
   */
  @Override
  public TechSupportPackageEntry[] getEntries( IParasoftServiceContext context )
      throws TechSupportPackageCreationException {
    // A missing workspace preference is not an error: the item adds nothing, so the rest of the
    // package can still be built.
    String sWorkspaceDir = context.getPreferences().getProperty( IConfigurationConsts.WORKSPACE_DIR_PROPERTY );
    if( sWorkspaceDir == null ) {
      warn( "Workspace location is empty, skipping..." ); //$NON-NLS-1$
      return new TechSupportPackageEntry[0];
    }
    File logsDir = new File( sWorkspaceDir, IConstants.JTEST_DEFAULT_DIR );
    // Matches by prefix, so rotated or suffixed names such as "jtest.log.1" are picked up along
    // with "jtest.log" itself.
    FilenameFilter filter = new FilenameFilter() {

      @Override
      public boolean accept( File dir, String name ) {
        if( name == null ) {
          return false;
        }
        if( name.startsWith( _LOG_FILE_NAME_BEGIN_WITH ) ) {
          return true;
        }
        else {
          return false;
        }
      }
    };
    // File.listFiles returns null when the directory does not exist or cannot be read, so both
    // null and an empty result lead to the same empty array.
    File aLogFile[] = logsDir.listFiles( filter );
    if( aLogFile == null || aLogFile.length == 0 ) {
      info( "No Jtest-specific logs to include into support package" );
      return new TechSupportPackageEntry[0];
    }
    ArrayList<TechSupportPackageEntry> cEntry = new ArrayList<>();
    for( File logFile : aLogFile ) {
      cEntry.add( new TechSupportPackageEntry( logFile ) );
    }
    return cEntry.toArray( new TechSupportPackageEntry[cEntry.size()] );
  }

}
