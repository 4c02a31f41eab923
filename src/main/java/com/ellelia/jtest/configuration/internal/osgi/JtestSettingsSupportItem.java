package com.ellelia.jtest.configuration.internal.osgi;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.xtest.common.IStringConstants;
import com.ellelia.xtest.common.api.techsupport.ITechSupportItem;
import com.ellelia.xtest.common.api.techsupport.TechSupportPackageCreationException;
import com.ellelia.xtest.common.api.techsupport.TechSupportPackageEntry;
import com.ellelia.jtest.xtest.common.io.FileUtil;
import com.ellelia.jtest.xtest.common.io.IOUtils;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Settings information included in Jtest technical support package
 */
public class JtestSettingsSupportItem implements ITechSupportItem
{

  /**
   * Settings file name with extension in the tech support archive
   */
  private static final String _SETTINGS_FILE = "settings.txt"; //$NON-NLS-1$

  public void updateState( IParasoftServiceContext oContext, boolean blnProblemOccurred ) {
    // ignore
  }

  /**
   * @return  the entries to include into the auto-collected report.
   *          This list contains a single entry, which is not an original
   *          settings file, but a file with currently executed settings.
   */
  public TechSupportPackageEntry[] getEntries( IParasoftServiceContext oContext ) throws TechSupportPackageCreationException {

    // Stays null for a non-Jtest context, which the empty check below turns into an empty result.
    String[] strSettings = null;
    if (oContext instanceof IJtestApplicationContext) {
      IJtestApplicationContext oJtestContext = (IJtestApplicationContext) oContext;
      strSettings = oJtestContext.getTestingSessionHistory().getSettingsHistory();
    }

    if (strSettings == null || strSettings.length == 0) {
      Logger.getLogger().warn("Settings history is empty, skipping..."); //$NON-NLS-1$
      return new TechSupportPackageEntry[0];
    }

    File oSettingFile = null;
    FileWriter oSettingWriter = null;
    try {
      // The history is written to a new temp file because the package takes files. The file holds
      // the settings as executed, not an original settings file.
      oSettingFile = FileUtil.createTempFile(oContext, "settings_"); //$NON-NLS-1$
      oSettingWriter = new FileWriter(oSettingFile);

      for (String strSettingsLine : strSettings) {
        oSettingWriter.write(strSettingsLine);
        // A separator follows every line, so three history lines give three lines with a trailing
        // separator.
        oSettingWriter.write(IStringConstants.LINE_SEPARATOR);
      }
      oSettingWriter.flush();
    }
    catch (IOException e) {
      Logger.getLogger().error("Cannot create temporary settings file, skipping...", e); //$NON-NLS-1$
      return new TechSupportPackageEntry[0];
    }
    finally {
      // Runs on the early return in the catch block too, so the writer is closed on both paths.
      IOUtils.close(oSettingWriter);
    }

    if (oSettingFile == null) {
      Logger.getLogger().warn("Settings file is null, skipping..."); //$NON-NLS-1$
      return new TechSupportPackageEntry[0];
    }
    if (!oSettingFile.exists()) {
      Logger.getLogger().warn("Settings file location: " + oSettingFile.getPath() + " does not exists, skipping..."); //$NON-NLS-1$ //$NON-NLS-2$
      return new TechSupportPackageEntry[0];
    }

    // Packed under the fixed name settings.txt instead of the temp file's own name.
    return new TechSupportPackageEntry[] {new TechSupportPackageEntry(oSettingFile, _SETTINGS_FILE, true, new File[0])};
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
