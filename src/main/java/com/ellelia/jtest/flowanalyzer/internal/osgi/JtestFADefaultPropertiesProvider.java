/*
 * Supplies fixed analysis defaults by overriding DefaultsProvider methods with constants: graph
 * swapping is on, incremental analysis is off, and unfinished paths are hidden. The version string
 * goes straight to the superclass.
 */
package com.ellelia.jtest.flowanalyzer.internal.osgi;

import com.ellelia.xtest.flowanalysis.configuration.preferences.DefaultsProvider;

public class JtestFADefaultPropertiesProvider extends DefaultsProvider{
  
  public JtestFADefaultPropertiesProvider( String sFAVersion ) {
    super( sFAVersion );
  }

  @Override
  public boolean isGraphSwappingEnabled() {
    return true;
  }

  @Override
  public boolean isIncrementalAnalysisEnabled() {
    return false;
  }

  @Override
  public boolean shouldUtaHideNotFinishedPaths() {
    return true;
  }

  @Override
  public String getUtaExternalUseRequiresNonnullMode() {
    return "all";
  }

  @Override
  public String getUtaUnlimitedEnterMethodKinds() {
    // A single comma-separated string listing the method kinds, not a collection.
    return "thisTargetObject,staticMethodUnderTestType,lambda,anonType,ctorUnderTestType";
  }
  
  @Override
  public boolean shouldUtaShowRecipeID() {
    return true;
  }
}
