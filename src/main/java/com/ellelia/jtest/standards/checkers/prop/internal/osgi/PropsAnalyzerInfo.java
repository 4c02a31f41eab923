/*
 * Describes the properties analyzer to the framework. The id and message come from
 * IPropAnalyzerConsts, the display names from the localized Messages fields, and the version from
 * the bundle. A single shared instance is passed to the service constructor.
 */
package com.ellelia.jtest.standards.checkers.prop.internal.osgi;

import com.ellelia.jtest.analyzer.BundleUtil;
import com.ellelia.jtest.standards.checkers.prop.IPropAnalyzerConsts;
import com.ellelia.xtest.analyzers.api.IAnalyzerInfo;

/**
 * The analyzer's interface implementation. Defines information about analyzer.
 */
class PropsAnalyzerInfo implements IAnalyzerInfo {

  /**
   * Created eagerly when the class loads, so getInstance never returns null.
   */
  private static final IAnalyzerInfo _INSTANCE = new PropsAnalyzerInfo();

  public String[] getAnalysisTypes() {
    // Builds a new array on each call, so a caller that changes it affects no other caller.
    return new String[]{ "static" };
  }

  public String getId() {
    return IPropAnalyzerConsts.ANALYZER_ID;
  }

  public String getMessage() {
    return IPropAnalyzerConsts.ANALYZER_MESSAGE;
  }

  public String getName() {
    return Messages.ANALYZER_NAME;
  }

  public String getShortName() {
    return Messages.ANALYZER_SHORT_NAME;
  }

  public String getVersion() {
    return BundleUtil.getBundleVersion(PropsAnalyzerInfo.class, IPropAnalyzerConsts.ANALYZER_DEFAULT_VERSION);
  }

  /**
   * Returns singleton instance of the class.
   */
  static IAnalyzerInfo getInstance() {
    return _INSTANCE;
  }
}
