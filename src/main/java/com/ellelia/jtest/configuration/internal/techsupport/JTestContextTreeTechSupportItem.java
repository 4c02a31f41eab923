/*
 * Adds the serialized context tree file to a tech support package. The file location comes from
 * the application context, and the file is stored in the package under a fixed name. If the
 * context is of another type, the location is null, or the file is missing, a warning is logged
 * and no entries are returned. Display name, item key and state updates are not implemented here.
 */
package com.ellelia.jtest.configuration.internal.techsupport;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.xtest.common.api.techsupport.ITechSupportItem;
import com.ellelia.xtest.common.api.techsupport.TechSupportPackageCreationException;
import com.ellelia.xtest.common.api.techsupport.TechSupportPackageEntry;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.io.File;

/**
 * Contributor of the tech support item for {@link IJtestApplicationContext}.
 */
public class JTestContextTreeTechSupportItem implements ITechSupportItem, IJtestLogger {

  /**
   * Name the context tree file is given inside the package, whatever its name on disk.
   */
  private static final String _SETUP_PROBLEMS_FILE = "context_tree.log"; // NON-NLS-1$

  /**
   * {@inheritDoc}
   */
  @Override
  public TechSupportPackageEntry[] getEntries(IParasoftServiceContext context) throws TechSupportPackageCreationException {
    File tmpSetupProblemsFile = null;
    // Any other context type leaves the file null, so it falls through to the warning below.
    if (context instanceof IJtestApplicationContext) {
      IJtestApplicationContext jtestContext = (IJtestApplicationContext)context;
      String sContextTreeLocation = jtestContext.getSerializedContextLocation();
      if (sContextTreeLocation != null) {
        tmpSetupProblemsFile = new File(sContextTreeLocation);
      }
    }
    // The exists check covers a location that was recorded but whose file has since been removed.
    if (tmpSetupProblemsFile != null && tmpSetupProblemsFile.exists()) {
      return new TechSupportPackageEntry[]{
          new TechSupportPackageEntry(tmpSetupProblemsFile, _SETUP_PROBLEMS_FILE, true, new File[0])};
    }
    warn("Temporary file for context tree not exists, skipping..."); // NON-NLS-1
    return new TechSupportPackageEntry[0];
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void updateState(IParasoftServiceContext context, boolean bNewState) {
    // do nothing
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getDisplayName() {
    // Returns null, as getItemKey below also does.
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getItemKey() {
    return null;
  }
}
