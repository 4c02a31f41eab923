/*
 * Describes the rule wizard analyzer to the host. It reports a fixed id, localized names read from
 * Messages, a version looked up from the bundle, and a single "static" analysis type. One eagerly
 * built instance is shared through getInstance.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.internal.osgi;

import com.ellelia.jtest.analyzer.BundleUtil;
import com.ellelia.xtest.analyzers.api.IAnalyzerInfo;

class RuleWizardAnalyzerInfo implements IAnalyzerInfo {

  @Override
  public String getId() {
    return "com.ellelia.jtest.standards.checkers.rulewizard"; //$NON-NLS-1$
  }

  public String getName() {
    return Messages.ANALYZER_NAME;
  }

  public String getShortName() {
    return Messages.ANALYZER_SHORT_NAME;
  }

  public String getVersion() {
    return BundleUtil.getBundleVersion(RuleWizardAnalyzerInfo.class, "10.0"); //$NON-NLS-1$
  }

  public String getMessage() {
    return "Jtest static analysis analyzer - Rule Wizard Rules"; //$NON-NLS-1$
  }

  public String[] getAnalysisTypes() {
    return new String[] {"static"};
  }

  ///////////////////////////////////////////////////////////////////////////

  private static final IAnalyzerInfo _INSTANCE = new RuleWizardAnalyzerInfo();

  /**
   * The service constructor hands this shared instance to its superclass, so every service built
   * by the factory reports the same analyzer info.
   */
  static IAnalyzerInfo getInstance() {
    return _INSTANCE;
  }

}
