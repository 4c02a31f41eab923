/*
 * Describes the Java rules analyzer to the analyzer framework. The id and message come from fixed
 * constants, the names come from the localized Messages table, and the version is looked up from
 * the bundle with a default constant supplied. One shared instance is created when the class loads
 * and is handed out through getInstance.
 */
package com.ellelia.jtest.standards.checkers.java.internal.osgi;

import com.ellelia.jtest.analyzer.BundleUtil;
import com.ellelia.jtest.standards.checkers.java.IJavaAnalyzerConsts;
import com.ellelia.xtest.analyzers.api.IAnalyzerInfo;

class JavaAnalyzerInfo implements IAnalyzerInfo {

  @Override
  public String[] getAnalysisTypes() {
    // Only the "static" analysis type is reported, and a fresh array is built on each call, so one
    // caller's changes never reach another.
    return new String[] {"static"};
  }

  @Override
  public String getId() {
    return IJavaAnalyzerConsts.ANALYZER_ID;
  }

  @Override
  public String getMessage() {
    return IJavaAnalyzerConsts.ANALYZER_MESSAGE;
  }

  @Override
  public String getName() {
    return Messages.ANALYZER_NAME;
  }

  @Override
  public String getShortName() {
    return Messages.ANALYZER_SHORT_NAME;
  }

  @Override
  public String getVersion() {
    // The default version constant is passed to BundleUtil together with this class.
    return BundleUtil.getBundleVersion(JavaAnalyzerInfo.class, IJavaAnalyzerConsts.ANALYZER_DEFAULT_VERSION);
  }

  //
  // PACKAGE
  // 

  static IAnalyzerInfo getInstance() {
    return _INSTANCE;
  }

  //
  // PRIVATE
  // 

  private static final IAnalyzerInfo _INSTANCE = new JavaAnalyzerInfo();
}
