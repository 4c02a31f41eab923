/*
 * Collects coverage runtime and metadata files for a tech support package, but only when the
 * preference jtest.techsupport.include.coverage.data is true. For each project, the parent
 * directory of its first metadata file becomes a base path that is cut from every file path.
 * Directories are walked recursively. Each file gets a target path of the form coverage/<project
 * relative path>/<rest of path>. Entries that would share a target path are removed, keeping the
 * first one, before the array is returned.
 */
package com.ellelia.jtest.configuration.internal.techsupport;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.coverage.common.ScopeUtils;
import com.ellelia.xtest.common.api.techsupport.TechSupportPackageCreationException;
import com.ellelia.xtest.common.api.techsupport.TechSupportPackageEntry;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JtestCoverageTechSupportItem extends JtestTechSupportItem implements IJtestLogger {

  @Override
  public TechSupportPackageEntry[] getEntries(IParasoftServiceContext context) throws TechSupportPackageCreationException {
    // A missing property parses as false. The flag is checked before the context type, so a
    // context of another type with the flag off returns quietly, without a warning.
    if (!Boolean.parseBoolean(context.getPreferences().getProperty("jtest.techsupport.include.coverage.data"))) { //NON-NLS-1
      return new TechSupportPackageEntry[0];
    }
    if (!(context instanceof IJtestApplicationContext)) {
      warnTrace("Got invalid context instance! class=" + context.getClass().getName()); // NON-NLS-1
      return new TechSupportPackageEntry[0];
    }
    List<TechSupportPackageEntry> resultEntries = new ArrayList<TechSupportPackageEntry>();
    Map<IJtestProject, ScopeUtils.CoverageFiles> runtimeAndMetadataFiles =
        getRuntimeAndMetadataFiles((IJtestApplicationContext)context);
    for (Map.Entry<IJtestProject, ScopeUtils.CoverageFiles> entry : runtimeAndMetadataFiles.entrySet()) {
      ScopeUtils.CoverageFiles files = entry.getValue();
      String cutOffPath = findCutOffPath(files.metadata);
      for (File file : files.getAllFiles()) {
        processFile(resultEntries, file, entry.getKey(), cutOffPath);
      }
    }
    // Two files can map to the same target path, for example when they share a name outside the
    // base path, since cutOff then keeps only the name.
    List<TechSupportPackageEntry> safeCollection = protectAgainstDuplicates(resultEntries);
    return safeCollection.toArray(new TechSupportPackageEntry[safeCollection.size()]);
  }

  /**
   * Keeps the first entry for each target location and removes every later one through the
   * iterator, logging both entries' paths. The list passed in is changed in place and returned.
   */
  private List<TechSupportPackageEntry> protectAgainstDuplicates(List<TechSupportPackageEntry> entries) {
    Map<String, TechSupportPackageEntry> doubleItemProtection = new HashMap<>();
    for (Iterator<TechSupportPackageEntry> iterator = entries.iterator(); iterator.hasNext();) {
      TechSupportPackageEntry examinedEntry = iterator.next();
      TechSupportPackageEntry savedEntry = doubleItemProtection.get(examinedEntry.getTargetLocation());
      if (savedEntry != null) {
        warn("Double tech support item detected"); //NON-NLS-1
        warn("item1: targetLocation=" + savedEntry.getTargetLocation() + " sourceFile=" + savedEntry.getSourceFile().getAbsolutePath()); //NON-NLS-1
        warn("item2: targetLocation=" + examinedEntry.getTargetLocation() + " sourceFile=" + examinedEntry.getSourceFile().getAbsolutePath()); //NON-NLS-1
        iterator.remove();
      } else {
        doubleItemProtection.put(examinedEntry.getTargetLocation(), examinedEntry);
      }
    }
    return entries;
  }

  /**
   * Protected so subclasses can supply the project-to-files map instead of calling ScopeUtils.
   */
  protected Map<IJtestProject, ScopeUtils.CoverageFiles> getRuntimeAndMetadataFiles(IJtestApplicationContext context) {
    return ScopeUtils.getRuntimeAndMetadataFiles(context);
  }

  /**
   * Only the first metadata file is used; the loop body returns at once. For /w/p/cov/meta.data,
   * removing the name leaves /w/p/cov/. An empty list yields "", which every path starts with.
   */
  private String findCutOffPath(List<File> metadata) {
    for (Iterator<File> iterator = metadata.iterator(); iterator.hasNext();) {
      File file = iterator.next();
      String fileName = file.getName();
      String absPath = file.getAbsolutePath();
      return normalize(absPath.substring(0, absPath.length() - fileName.length()));
    }
    return ""; //NON-NLS-1
  }

  /**
   * Regular files become entries, and directories are walked recursively. A null listFiles result,
   * as for a path that is neither a file nor a readable directory, is skipped.
   */
  private void processFile(List<TechSupportPackageEntry> entries, File file, IJtestProject project, String cutOffPath) {
    if (file.isFile()) {
      entries.add(new TechSupportPackageEntry(file, getDestinationLocation(file, project, cutOffPath), false, new File[] {}));
    } else if (file.listFiles() != null) {
      for (File foundFile : file.listFiles()) {
        processFile(entries, foundFile, project, cutOffPath);
      }
    }
  }

  /**
   * Example: with base /w/p/cov/, file /w/p/cov/run/a.cov and project path proj, cutOff gives
   * run/a.cov and the result is coverage/proj/run/a.cov.
   */
  private String getDestinationLocation(File file, IJtestProject project, String cutOffPath) {
    String cutOffString = cutOff(normalize(file.getAbsolutePath()), cutOffPath);
    return "coverage" + prependSlash(normalize(project.getProjectRelativePath())) + prependSlash(cutOffString); //NON-NLS-1
  }

  private String prependSlash(String string) {
    return string.startsWith("/") ? string : "/" + string; //NON-NLS-1
  }

  private String normalize(String path) {
    return path.replace('\\', '/');
  }

  /**
   * With an empty base path, the whole normalized absolute path is kept. A file outside a
   * non-empty base keeps only its file name.
   */
  private String cutOff(String coverageFile, String cutOffPath) {
    return coverageFile.startsWith(cutOffPath)
        ? coverageFile.substring(cutOffPath.length()) : new File(coverageFile).getName();
  }
}
