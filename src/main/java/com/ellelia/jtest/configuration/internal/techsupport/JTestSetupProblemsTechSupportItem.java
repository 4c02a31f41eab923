/*
 * Adds the registered setup problems file to a tech support package under the fixed name
 * setup_problems.txt. If the context is not an application context, the file was never registered,
 * or the file does not exist, a warning is logged and an empty array is returned.
 */
package com.ellelia.jtest.configuration.internal.techsupport;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.controller.api.exceptions.SetupFileRegistrationException;
import com.ellelia.xtest.common.api.techsupport.TechSupportPackageCreationException;
import com.ellelia.xtest.common.api.techsupport.TechSupportPackageEntry;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.io.File;

/**
 * Contributor of the tech support item for {@link IJtestApplicationContext}.
 */
public class JTestSetupProblemsTechSupportItem extends JtestTechSupportItem implements IJtestLogger {

  private static final String _SETUP_PROBLEMS_FILE = "setup_problems.txt"; // NON-NLS-1$

  /**
   * {@inheritDoc}
   */
  @Override
  public TechSupportPackageEntry[] getEntries(IParasoftServiceContext context) throws TechSupportPackageCreationException {
    File tmpSetupProblemsFile = null;
    if (context instanceof IJtestApplicationContext) {
      IJtestApplicationContext jtestContext = (IJtestApplicationContext)context;
      // An unregistered file shows up as SetupFileRegistrationException, not as null, so it gets
      // its own warning and an early return.
      try {
        tmpSetupProblemsFile = jtestContext.getSetupProblemFile();
      } catch (SetupFileRegistrationException e) {
        warn("Setup problems file hasn't been registered"); // NON-NLS-1
        return new TechSupportPackageEntry[0];
      }
    }
    // Reached with a null file when the context is of another type.
    if (tmpSetupProblemsFile != null && tmpSetupProblemsFile.exists()) {
      return new TechSupportPackageEntry[]{
          new TechSupportPackageEntry(tmpSetupProblemsFile, _SETUP_PROBLEMS_FILE, true, new File[0])};
    }
    warn("Temporary file for setup problems does not exist, skipping..."); // NON-NLS-1$
    return new TechSupportPackageEntry[0];
  }
}
