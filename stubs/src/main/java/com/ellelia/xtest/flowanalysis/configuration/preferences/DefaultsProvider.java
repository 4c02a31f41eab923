/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.configuration.preferences;

/**
 * The defaults of the flow-analysis settings for one tool version; a tool overrides those it sets
 * otherwise.
 */
public class DefaultsProvider {

  private final String _sVersion;

  public DefaultsProvider( String sVersion ) {
    _sVersion = sVersion;
  }

  public String getVersion() {
    return _sVersion;
  }

  public boolean isGraphSwappingEnabled() {
    return false;
  }

  public boolean isIncrementalAnalysisEnabled() {
    return false;
  }

  public boolean shouldUtaHideNotFinishedPaths() {
    return false;
  }

  public String getUtaExternalUseRequiresNonnullMode() {
    return "none";
  }

  public String getUtaUnlimitedEnterMethodKinds() {
    return "";
  }

  public boolean shouldUtaShowRecipeID() {
    return false;
  }
}
