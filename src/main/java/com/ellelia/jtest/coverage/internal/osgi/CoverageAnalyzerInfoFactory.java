/*
 * Supplies the fixed identity and metadata of the coverage analyzer. The version comes from the
 * bundle info of this class, looked up lazily and cached in a static field. initAnalyzerInfo
 * returns a new anonymous info object on each call, but all of them share that cached version.
 */
package com.ellelia.jtest.coverage.internal.osgi;

import com.ellelia.xtest.analyzers.api.IAnalyzerInfo;
import com.ellelia.xtest.common.ParasoftConstants;
import com.ellelia.xtest.services.api.IBundleInfo;
import com.ellelia.xtest.services.api.ServiceUtil;

class CoverageAnalyzerInfoFactory {

  /**
   * Stays null while no bundle info is found, so the lookup is retried on the next version
   * request.
   */
  private static String _sVersion = null;
  /**
   * Exists only to supply a class object for the bundle lookup.
   */
  private static final CoverageAnalyzerInfoFactory _INSTANCE = new CoverageAnalyzerInfoFactory();

  static final String getVersionImpl( final String sDefaultVersion ) {
    if( _sVersion == null ) {
      final IBundleInfo bundleInfo =
        ServiceUtil.getServicesProvider().getBundleInfo( _INSTANCE.getClass() );
      if( bundleInfo != null ) {
        _sVersion = bundleInfo.getVersion();
      }
    }

    // With no bundle info and a default of "10.0", the result is "10.0"; once a bundle version is
    // cached, the default is ignored.
    return _sVersion == null ? sDefaultVersion : _sVersion;
  }

  static IAnalyzerInfo initAnalyzerInfo() {
    return new IAnalyzerInfo() {

      public String[] getAnalysisTypes() {
        return ParasoftConstants.EXECUTION_ANALYIS;
      }

      @Override
      public String getId() {
        return "com.ellelia.jtest.coverage";
      }

      public final String getMessage() {
        return "Jtest coverage analyzer - loading coverage reuslts";
      }

      @Override
      public final String getName() {
        return Messages.ANALYZER_NAME;
      }

      @Override
      public String getShortName() {
        return Messages.ANALYZER_SHORT_NAME;
      }

      public String getVersion() {
        // Delegates to the shared lookup, so every info object reports the same cached version.
        return getVersionImpl( "10.0" );
      }

    };
  }

}
