/*
 * Builds a CoverageReporter from the execution outcomes held by the application context.
 * buildReporter takes metadata files and runtime data files from those outcomes and drops the
 * runtime files in monitor mode. It then appends the runtime path from the preferences, expands
 * directories into coverage files, and hands everything with the context tree to CoverageBuilder.
 * If the builder factory, the context tree or the built root is missing, the build stops with a
 * CoverageReaderBuilderException. A missing root uses the NoCoverageDataException subtype.
 */
package com.ellelia.jtest.coverage.internal.osgi;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.ITestResult;
import com.ellelia.jtest.context.api.ITree;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.coverage.api.ICoveragePreferences;
import com.ellelia.jtest.coverage.common.ScopeUtils;
import com.ellelia.jtest.coverage.reporter.CoverageReporter;
import com.ellelia.jtest.instrumentation.reporter.core.CoverageBuilder;
import com.ellelia.jtest.instrumentation.reporter.core.api.IRoot;
import com.ellelia.xtest.coverage.api.ICoverageService;
import com.ellelia.xtest.coverage.api.ICoverageSessionManager;
import com.ellelia.xtest.coverage.api.results.ICoverageInfoBuilderFactory;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CoverageReporterBuilder implements IJtestLogger {

  private final ICoveragePreferences _preferences;
  private final IJtestApplicationContext _context;

  CoverageReporterBuilder(ICoveragePreferences preferences, IJtestApplicationContext context) {
    _preferences = preferences;
    _context = context;
  }

  public CoverageReporter buildReporter() throws CoverageReaderBuilderException {
    // Read first but appended after the outcome files, so this path ends up last in the list
    // before expansion.
    List<File> cCmdlineRuntimeDataFiles = getCmdlineRuntimeDataFiles(_context);
    List<ITestResult> inputs = ScopeUtils.getExecutionOutcomes(_context);
    ICoverageService coverageService = ServiceUtil.getService(ICoverageService.class, _context);
    ICoverageSessionManager sessionManager = coverageService.getSessionManager();
    ICoverageInfoBuilderFactory builderFactory = sessionManager.getCoverageInfoBuilderFactory();
    if (builderFactory == null) {
      throw new CoverageReaderBuilderException("Could not retrieve coverage builder factory service", null, null);
    }

    final ITree tree = _context.getTestingContext().getContextTree();
    if (tree == null) {
      throw new CoverageReaderBuilderException("Cannot get context tree for coverage reporting, coverage skipped", null,
          null);
    }

    Map<File, String> metadataFiles = ScopeUtils.filterMetadataFiles(inputs);
    List<File> runtimeDataFiles;
    
    // In monitor mode the outcome runtime files are replaced by an empty list, and the preference
    // path appended next becomes the only runtime input.
    runtimeDataFiles = isMonitorMode(_preferences, ScopeUtils.filterRuntimeDataFiles(inputs));
    runtimeDataFiles.addAll(cCmdlineRuntimeDataFiles);
    // Directories become the coverage data files found in them; plain files stay only if
    // RUNTIME_COVERAGE_FILTER accepts them.
    runtimeDataFiles = CoverageUtil.expandDirectories(runtimeDataFiles);
    CoverageBuilder builder = new CoverageBuilder(metadataFiles, runtimeDataFiles, _context);
    IRoot root = builder.build(tree, inputs);
    if (root == null) {
      throw new NoCoverageDataException("Cannot build coverage tree, coverage skipped");
    }
    return new CoverageReporter(builderFactory, root, _preferences, Collections.emptyMap());
  }

  /**
   * Returns the list to use, not a flag. In monitor mode it is a new mutable empty list; otherwise
   * it is runtimeFiles itself. Outside monitor mode, the list from filterRuntimeDataFiles must
   * therefore accept the caller's addAll.
   */
  private List<File> isMonitorMode(ICoveragePreferences preferences, List<File> runtimeFiles) {
    if (preferences.isMonitorMode()) {
      debug("We are in monitor mode, rejecting all runtime data files.");
      // mutable, the caller appends command line files to it
      return new ArrayList<File>();
    }
    return runtimeFiles;
  }

  /**
   * Returns a one-element list holding the jtest.runtimecoverage path if the value is non-blank
   * and the path exists, otherwise an empty list. The path may be a file or a directory, since
   * buildReporter expands directories later.
   */
  private List<File> getCmdlineRuntimeDataFiles(IJtestApplicationContext context) {
    ArrayList<File> cRuntimeDataFiles = new ArrayList<File>();
    String sCoverageRuntimePath = context.getPreference("jtest.runtimecoverage"); //$NON-NLS-1$
    if (sCoverageRuntimePath == null || sCoverageRuntimePath.trim().length() == 0) {
      return cRuntimeDataFiles;
    }
    File coverageRuntimePath = new File(sCoverageRuntimePath);
    if (!coverageRuntimePath.exists()) {
      return cRuntimeDataFiles;
    }
    cRuntimeDataFiles.add(coverageRuntimePath);
    return cRuntimeDataFiles;
  }

  public static class CoverageReaderBuilderException extends Exception {
    private static final long serialVersionUID = 1L;

    private CoverageReaderBuilderException(String sMessage) {
      super(sMessage);
    }

    CoverageReaderBuilderException(String s, CoverageReaderBuilderException e, CoverageReaderBuilderException e1) {
      this(s);
    }
  }

  /**
   * Thrown only when CoverageBuilder returns no root, so catching the base type covers this case
   * too.
   */
  public static class NoCoverageDataException extends CoverageReaderBuilderException {

    private static final long serialVersionUID = 1L;

    protected NoCoverageDataException(String sMessage) {
      super(sMessage);
    }
  }

}
