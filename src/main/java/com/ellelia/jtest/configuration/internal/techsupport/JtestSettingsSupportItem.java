package com.ellelia.jtest.configuration.internal.techsupport;

import com.ellelia.jtest.common.api.IJtestContextRelatedDataCollectorService;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.xtest.common.IStringConstants;
import com.ellelia.xtest.common.api.techsupport.TechSupportPackageCreationException;
import com.ellelia.xtest.common.api.techsupport.TechSupportPackageEntry;
import com.ellelia.jtest.xtest.common.io.FileUtil;
import com.ellelia.jtest.xtest.common.io.IOUtils;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
*  Adds settings file into support package.
*/
public class JtestSettingsSupportItem extends JtestTechSupportItem implements IJtestLogger {

  /** Default name of temporary settings file */
  private static final String _SETTINGS_FILE = "settings.txt"; //$NON-NLS-1$

  private static final String _ETC_DIR = "etc";

  private static final String _JVM_SETTINGS_FILE = "jtestcli.jvm";

  /* (non-Javadoc)
   * @see com.ellelia.xtest.common.api.techsupport.ITechSupportItem#getEntries(com.ellelia.xtest.services.api.IParasoftServiceContext)
   */
  /**
   * Get entries to be packed into support package
   * <ul>
   * <li>adds settings history to temporary file
   * <li>adds JVM settings file from install directory
   * </ul>
   */
  @Override
  public TechSupportPackageEntry[] getEntries( IParasoftServiceContext context )
      throws TechSupportPackageCreationException {
    // Without the collector service, neither the settings history nor the install directory can be
    // read, so nothing is added.
    IJtestContextRelatedDataCollectorService contextDataCollector = ServiceUtil.getService(
        IJtestContextRelatedDataCollectorService.class, context );
    if( contextDataCollector == null ) {
      return new TechSupportPackageEntry[0];
    }
    ArrayList<TechSupportPackageEntry> cEntries = new ArrayList<>();
    // Both helpers return null on failure instead of throwing, so one missing item never drops the
    // other. When both exist, settings come first in the result.
    TechSupportPackageEntry settingsEntry = createSettingsEntry( context, contextDataCollector );
    TechSupportPackageEntry jvmSettingsEntry = createJVMSettingsEntry( contextDataCollector );
    if( settingsEntry != null ) {
      cEntries.add( settingsEntry );
    }
    if( jvmSettingsEntry != null ) {
      cEntries.add( jvmSettingsEntry );
    }
    return cEntries.toArray( new TechSupportPackageEntry[cEntries.size()] );
  }

  /**
   * Creates jtestcli.jvm file entry.
   * 
   * @param contextDataCollector
   *          Data provider used to retrieve information about install directory
   * @return Newly created entry or <code>null</code> if {@code jtestcli.jvm}
   *         file can't be located.
   */
  private TechSupportPackageEntry createJVMSettingsEntry(
      IJtestContextRelatedDataCollectorService contextDataCollector ) {
    File installDir = contextDataCollector.getInstallDir();
    if( installDir == null ) {
      error( "Install dir is null, skipping..." ); //$NON-NLS-1$
      return null;
    }
    if( !installDir.exists() || !installDir.isDirectory() ) {
      error( "Install dir not exist or is not a directory, skipping..." ); //$NON-NLS-1$
      return null;
    }
    // This resolves to <installDir>/etc/jtestcli.jvm.
    File jvmSettingsFile = new File( installDir, _ETC_DIR + File.separator + _JVM_SETTINGS_FILE );
    if( !jvmSettingsFile.exists() || !jvmSettingsFile.isFile() ) {
      error( _JVM_SETTINGS_FILE + " file does not exist or is not a file, skipping..." ); //$NON-NLS-1$
      return null;
    }
    // The file is packed under its bare name, without the etc folder.
    return new TechSupportPackageEntry( jvmSettingsFile, _JVM_SETTINGS_FILE, false, new File[0] );
  }

  /**
   * Creates temporary settings file entry.
   * 
   * @param context
   *          Service context.
   * @param contextDataCollector
   *          Data provider used to retrieve information about settings history
   * @return Newly created entry or <code>null</code> if temporary file cannot
   *         be created.
   */
  private TechSupportPackageEntry createSettingsEntry( IParasoftServiceContext context,
      IJtestContextRelatedDataCollectorService contextDataCollector ) {
    String aSettingsHistory[] = contextDataCollector.getTestingSessionHistory().getSettingsHistory();
    if( aSettingsHistory == null || aSettingsHistory.length == 0 ) {
      warn( "Settings history is empty, skipping..." ); //$NON-NLS-1$
      return null;
    }
    File tmpSettingsFile = null;
    FileWriter writer = null;
    try {
      // Each history element becomes one line in the temporary file, followed by
      // IStringConstants.LINE_SEPARATOR.
      tmpSettingsFile = FileUtil.createTempFile( context, "settings_" );
      writer = new FileWriter( tmpSettingsFile );
      for( String sLine : aSettingsHistory ) {
        writer.write( sLine );
        writer.write( IStringConstants.LINE_SEPARATOR );
      }
      writer.flush();
    }
    catch( IOException exc ) {
      // After a write failure the temporary file is not packed, even if part of it was written.
      error( "Cannot create temporary settings file, skipping...", exc ); //$NON-NLS-1$
      return null;
    }
    finally {
      // The writer is closed on every path, including the early return from the catch block.
      IOUtils.close( writer );
    }
    // This guards against createTempFile yielding null without throwing.
    if( tmpSettingsFile == null ) {
      warn( "Settings file is null, skipping..." ); //$NON-NLS-1$
      return null;
    }
    if( !tmpSettingsFile.exists() ) {
      warn( "Settings file location: " + tmpSettingsFile.getPath() //$NON-NLS-1$
          + " does not exist, skipping..." ); //$NON-NLS-1$
      return null;
    }
    // The temporary file is packed as settings.txt, whatever name it was created with.
    return new TechSupportPackageEntry( tmpSettingsFile, _SETTINGS_FILE, true, new File[0] );
  }
}
