package com.ellelia.jtest.standards.metrics.analyzer.internal.osgi;

import com.ellelia.jtest.analyzer.BundleUtil;
import com.ellelia.xtest.analyzers.api.IAnalyzerInfo;
import com.ellelia.xtest.common.ParasoftConstants;

/**
 * An analyzer information implementation that allows this analyzer service to be identified by external
 * applications.
 */
class MetricsAnalyzerInfo implements IAnalyzerInfo {

  /**
   * {@link IAnalyzerInfo} singleton instance.
   */
  private static final IAnalyzerInfo _INSTANCE = new MetricsAnalyzerInfo();

  //
  // Methods for interface IAnalyzerInfo
  //

  @Override
  public String[] getAnalysisTypes() {
    return ParasoftConstants.STATIC_ANALYIS;
  }

  @Override
  public String getId() {
    // External applications identify the analyzer by this fixed id, so changing it changes that
    // identity.
    return "com.ellelia.jtest.standards.metrics.analyzer"; //$NON-NLS-1$
  }
  
  @Override
  public String getMessage() {
    return "Jtest metrics analyzer service";
  }
  
  @Override
  public String getName() {
    // Name and short name are read from the Messages fields, not hard-coded like the message
    // above.
    return Messages.ANALYZER_NAME;
  }

  @Override
  public String getShortName() {
    return Messages.ANALYZER_SHORT_NAME;
  }

  @Override
  public String getVersion() {
    return BundleUtil.getBundleVersion( MetricsAnalyzerInfo.class, "10.0" );//$NON-NLS-1$
  }

  //
  // Methods
  //

  /**
   * Returns the {@link IAnalyzerInfo} singleton instance.
   * 
   * @return The singleton instance.
   */
  static IAnalyzerInfo getInstance() {
    // Every caller gets the same object, created when this class loads.
    return _INSTANCE;
  }
  
}
