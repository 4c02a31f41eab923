/*
 * Holds two agent plugin paths and a list of plugin info objects, all fixed at construction, and
 * returns them unchanged through the IProjectExtras getters.
 */
package com.ellelia.jtest.context.implementations;

import com.ellelia.jtest.context.api.IJtestPluginInfo;
import com.ellelia.jtest.context.api.IProjectExtras;

import java.util.Collections;
import java.util.List;

public class ProjectExtras implements IProjectExtras {

    String              _sAgentPluginJsonPath;

    String              _sAgentPluginLogPath;

    List< IJtestPluginInfo> _lJtestPluginInfo;

    public ProjectExtras() {
        // Both paths are null and the plugin list is empty here.
        this(null, null, Collections.emptyList());
    }

    public ProjectExtras(final String sAgentPluginJsonPath, final String sAgentPluginLogPath, final List< IJtestPluginInfo> lJtestPluginInfo) {
        _sAgentPluginJsonPath = sAgentPluginJsonPath;
        _sAgentPluginLogPath = sAgentPluginLogPath;
        // A null list becomes an immutable empty list, so getPluginInfo never returns null; a
        // non-null list is stored as given.
        _lJtestPluginInfo = lJtestPluginInfo != null ? lJtestPluginInfo : Collections.emptyList();
    }

    @Override
    public List< IJtestPluginInfo> getPluginInfo() {
        return _lJtestPluginInfo;
    }

    @Override
    public String getAgentPluginJson() {
        return _sAgentPluginJsonPath;
    }

    @Override
    public String getAgentPluginLog() {
        return _sAgentPluginLogPath;
    }

}
