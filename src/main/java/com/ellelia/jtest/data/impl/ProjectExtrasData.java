package com.ellelia.jtest.data.impl;

/**
 * The extra files of a project that the build plugins write next to the data JSON: the agent plugin's JSON (the
 * plugin data of each compilation) and its log. Each path is null when there is no such file.
 */
public class ProjectExtrasData {

  private final String agent_plugin_json;
  private final String agent_plugin_log;

  public ProjectExtrasData(String sAgentPluginJson, String sAgentPluginLog) {
    this.agent_plugin_json = sAgentPluginJson;
    this.agent_plugin_log = sAgentPluginLog;
  }

  public String getAgentPluginJson() {
    return agent_plugin_json;
  }

  public String getAgentPluginLog() {
    return agent_plugin_log;
  }

  public static class Builder {
    private String _sAgentPluginJson;
    private String _sAgentPluginLog;

    public Builder setAgentPluginJsonPath(String sPath) {
      _sAgentPluginJson = sPath;
      return this;
    }

    public Builder setAgentPluginLogPath(String sPath) {
      _sAgentPluginLog = sPath;
      return this;
    }

    public ProjectExtrasData build() {
      return new ProjectExtrasData(_sAgentPluginJson, _sAgentPluginLog);
    }
  }
}
