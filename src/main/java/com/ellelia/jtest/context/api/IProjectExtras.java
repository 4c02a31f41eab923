package com.ellelia.jtest.context.api;

import java.util.List;

/**
 * Provides access to extra Jtest data gathered by the Jtest Agent.
 */
public interface IProjectExtras {

  /**
   * @return Plugin information gathered by the Jtest Agent.
   */
  public List<IJtestPluginInfo> getPluginInfo();

  /**
   * Plugin data and log from the agent, as plain strings.
   */
  public String getAgentPluginJson();

  public String getAgentPluginLog();

}
