package com.ellelia.jtest.plugin.api;

import com.ellelia.jtest.data.api.ICompilationData;

/**
 * A compilation as a build plugin found it: the data JSON's compilation plus the flags that steer merging with
 * other compilations of the same id.
 */
public interface IPluginCompilation extends ICompilationData {

  /**
   * @return true when this compilation replaces the paths of the ones merged before it
   */
  boolean getOverride();

  void setOverride(boolean bOverride);

  /**
   * @return true for a compilation given in the plugin's own configuration
   */
  boolean isCustomCompilation();
}
