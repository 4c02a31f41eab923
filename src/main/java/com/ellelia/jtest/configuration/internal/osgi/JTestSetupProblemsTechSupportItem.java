/*
 * Contributes the setup-problems file held by the application context to a support package, as at
 * most one entry. getEntries asks for the file only when the context is the application-context
 * subtype. A registration failure, a context of another type, or a file absent on disk each give
 * an empty array after a warning. The other interface methods keep no state and return no labels.
 */
package com.ellelia.jtest.configuration.internal.osgi;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.controller.api.exceptions.SetupFileRegistrationException;
import com.ellelia.xtest.common.api.techsupport.ITechSupportItem;
import com.ellelia.xtest.common.api.techsupport.TechSupportPackageCreationException;
import com.ellelia.xtest.common.api.techsupport.TechSupportPackageEntry;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.io.File;

/**
 * Tech Support item representing all setup problems during setup test cases.
 */
public class JTestSetupProblemsTechSupportItem implements ITechSupportItem
{
  /**
   * Setup problems file name with extension in the tech support archive.
   */
  private static final String _SETUP_PROBLEMS_FILE = "setup_problems.txt";
  
  @Override
  public TechSupportPackageEntry[] getEntries( IParasoftServiceContext context ) throws TechSupportPackageCreationException {
    // Stays null when the context is not the application-context subtype, and the check below
    // turns that into an empty result.
    File setupProblemsFile = null;
    if (context instanceof IJtestApplicationContext) {
      IJtestApplicationContext jtestContext = (IJtestApplicationContext)context;
      try {
        setupProblemsFile = jtestContext.getSetupProblemFile();
      } catch( SetupFileRegistrationException e ) {
        Logger.getLogger().warn("Setup problems file hasn't been registered");
        return new TechSupportPackageEntry[0];
      }
    }
    if ( setupProblemsFile == null || !setupProblemsFile.exists() ) {
      Logger.getLogger().warn("Temporary file for setup problems does not exist, skipping...");
      return new TechSupportPackageEntry[0];
    }
    // The file is stored in the archive under the fixed setup-problems name, whatever its name on
    // disk.
    return new TechSupportPackageEntry[]{new TechSupportPackageEntry(setupProblemsFile, _SETUP_PROBLEMS_FILE, true, new File[0])};
  }

  @Override
  public void updateState( IParasoftServiceContext context, boolean failed ) {
  }

  @Override
  public String getDisplayName() {
    return null;
  }

  @Override
  public String getItemKey() {
    return null;
  }
}
