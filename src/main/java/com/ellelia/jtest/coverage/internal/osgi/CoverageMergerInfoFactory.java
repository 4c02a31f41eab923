/*
 * Describes the coverage merger as an analyzer and finds its version from the bundle that holds
 * this class. initAnalyzerInfo returns an anonymous IAnalyzerInfo. Its getVersion goes through
 * getVersionImpl on every call, and getVersionImpl keeps the bundle version in a static field once
 * a lookup succeeds.
 */
package com.ellelia.jtest.coverage.internal.osgi;

import com.ellelia.xtest.analyzers.api.IAnalyzerInfo;
import com.ellelia.xtest.common.ParasoftConstants;
import com.ellelia.xtest.services.api.IBundleInfo;
import com.ellelia.xtest.services.api.ServiceUtil;

/**
 * Builds analyzer info.
 */
class CoverageMergerInfoFactory {

  private static String _sVersion = null;

  /**
   * Its class is what getVersionImpl passes to getBundleInfo to find the bundle.
   */
  private static final CoverageMergerInfoFactory _INSTANCE = new CoverageMergerInfoFactory();

  /**
   * If no bundle info is found, nothing is cached, so the lookup runs again on the next call and
   * sDefaultVersion is returned; with no bundle, getVersion yields "10.0".
   */
  static final String getVersionImpl(String sDefaultVersion) {
    if (_sVersion == null) {
      final IBundleInfo bundleInfo = ServiceUtil.getServicesProvider().getBundleInfo(_INSTANCE.getClass());
      if (bundleInfo != null) {
        _sVersion = bundleInfo.getVersion();
      }
    }
    return _sVersion == null ? sDefaultVersion : _sVersion;
  }

  static IAnalyzerInfo initAnalyzerInfo() {
    return new IAnalyzerInfo() {
      public String[] getAnalysisTypes() {
        return ParasoftConstants.EXECUTION_ANALYIS;
      }

      @Override
      public String getId() {
        return "com.ellelia.jtest.coverage.merger"; //$NON-NLS-1$
      }

      public String getMessage() {
        return "Jtest coverage merger - merging coverage results";
      }

      @Override
      public String getName() {
        return Messages.MERGER_NAME;
      }

      @Override
      public String getShortName() {
        return Messages.MERGER_SHORT_NAME;
      }

      public String getVersion() {
        return getVersionImpl("10.0");
      }

    };
  }

}
