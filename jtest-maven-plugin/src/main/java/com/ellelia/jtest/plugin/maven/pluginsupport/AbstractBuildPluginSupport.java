/*
 * Collects the configuration blocks of one build plugin, chosen by groupId and artifactId, from a
 * Maven project, keyed by execution id. Plugin-management entries are read first and build plugins
 * second. Within each matching plugin, the plugin-level configuration is stored under the
 * subclass's default compilation id, and then each execution bound to the compile or test-compile
 * phase is stored under its own id. When an id is seen twice, the configurations are merged and
 * the later one is dominant. Static helpers read child values out of the resulting XPP3 trees, and
 * logging goes to the system streams until a Plexus logger is injected.
 */
package com.ellelia.jtest.plugin.maven.pluginsupport;

import com.ellelia.jtest.plugin.api.IBuildPluginSupport;
import com.ellelia.jtest.plugin.maven.LogWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.maven.model.Plugin;
import org.apache.maven.model.PluginExecution;
import org.apache.maven.model.PluginManagement;
import org.apache.maven.monitor.logging.DefaultLog;
import org.apache.maven.plugin.logging.SystemStreamLog;
import org.apache.maven.project.MavenProject;
import org.codehaus.plexus.component.annotations.Requirement;
import org.codehaus.plexus.logging.Logger;
import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.codehaus.plexus.util.xml.Xpp3DomUtils;

abstract class AbstractBuildPluginSupport implements IBuildPluginSupport {

    /**
     * Only executions whose phase is one of these contribute configuration; executions with no
     * phase or any other phase are skipped.
     */
    private static final List<String> ANALYSED_PHASES = Arrays.asList("compile", "test-compile");

    /**
     * The key used for plugin-level configuration and for executions whose id is an empty string.
     */
    abstract String getDefaultCompilationId();

    @Requirement
    private Logger plexusLogger;

    /**
     * Starts out logging to the system streams, so logging works even when no Plexus logger has
     * been injected.
     */
    protected LogWrapper logger = new LogWrapper(new SystemStreamLog());

    /**
     * Replaces the default logger so that later messages go through the injected Plexus logger.
     */
    void setPlexusLogger(Logger plexusLogger) {
        this.plexusLogger = plexusLogger;
        this.logger = new LogWrapper(new DefaultLog(plexusLogger));
    }

    protected LogWrapper getLogger() {
        return this.logger;
    }

    /**
     * Because build plugins are processed after plugin management, their configuration is dominant
     * in the merge. Execution ids found in ignoredExecutionIds are left out, including the default
     * compilation id.
     */
    protected Map<String, Xpp3Dom> getPluginConfigurations(MavenProject project, String groupId, String artifactId, Set<String> ignoredExecutionIds) {
        final Map<String, Xpp3Dom> configs = new HashMap<>();

        PluginManagement pManagement = project.getPluginManagement();
        if (pManagement != null) {
            List<Plugin> plugins = pManagement.getPlugins();
            setPluginConfigurations(plugins, groupId, artifactId, configs, ignoredExecutionIds);
        }
        List<Plugin> plugins = project.getBuildPlugins();
        setPluginConfigurations(plugins, groupId, artifactId, configs, ignoredExecutionIds);
        return configs;
    }

    private void setPluginConfigurations(List<Plugin> plugins, String groupId,
                                                String artifactId, Map<String, Xpp3Dom> configs, Set<String> ignoredExecutionIds) {
        for (Plugin plugin : plugins) {
            if (isSearchedPlugin(plugin, groupId, artifactId)) {
                // The plugin-level configuration is added before the executions, so an execution
                // that resolves to the same id overrides it.
                AbstractBuildPluginSupport.addConfig(getDefaultCompilationId(), (Xpp3Dom) plugin.getConfiguration(), configs, ignoredExecutionIds);

                List<PluginExecution> executions = plugin.getExecutions();
                for (PluginExecution execution : executions) {
                    if (ANALYSED_PHASES.contains(execution.getPhase())) {
                       AbstractBuildPluginSupport.addConfig(getId(execution), (Xpp3Dom) execution.getConfiguration(), configs, ignoredExecutionIds);
                    }
                }
            }
        }
    }

    /**
     * An empty execution id is mapped to the default compilation id, so its configuration merges
     * with the plugin-level configuration.
     */
    String getId(PluginExecution execution) {
        String id = execution.getId();
        if ("".equals(id)) {
            return getDefaultCompilationId();
        }
        return id;
    }

    /**
     * mergeXpp3Dom takes the dominant tree first, so the new config wins over the one already
     * stored. For example, if plugin management sets source 8 and the build plugin sets source 11
     * for the same id, the stored value is 11.
     */
    private static void addConfig(String id, Xpp3Dom config, Map<String, Xpp3Dom> configsMap, Set<String> ignoredExecutionIds) {
        if (config == null || ignoredExecutionIds.contains(id)) {
            return;
        }
        final Xpp3Dom previousConfig = configsMap.get(id);
        if (previousConfig != null) {
            config = Xpp3DomUtils.mergeXpp3Dom(config, previousConfig);
        }
        configsMap.put(id, config);
    }

    /**
     * Both coordinates must match exactly; a plugin with a null groupId never matches.
     */
    private static boolean isSearchedPlugin(Plugin plugin, String groupId, String artifactId) {
        return groupId.equals(plugin.getGroupId()) && artifactId.equals(plugin.getArtifactId());
    }

    /**
     * Returns values of the listAttribute list within the 'config' XPP3 DOM
     * structure.
     *
     * @param config
     *            XPP3 configuration structure.
     * @param listAttribute
     *            attribute name with list of values.
     * @return values of the listAttribute list within the provided 'config' XPP3
     *         DOM structure.
     */
    protected static List<String> getChildren(Xpp3Dom config, String listAttribute) {
        if (config == null) {
            return Collections.emptyList();
        }
        config = config.getChild(listAttribute);
        if (config == null) {
            return Collections.emptyList();
        }

        // The children's element names are ignored and only their text values are collected, in
        // document order.
        final Xpp3Dom[] attributes = config.getChildren();
        final List<String> values = new ArrayList<>(attributes.length);
        for (Xpp3Dom attribute : attributes) {
            values.add(attribute.getValue());
        }
        return values;
    }

    /**
     * Returns an empty string when the attribute is absent.
     */
    protected static String getChild(Xpp3Dom config, String attribute) {
        return getChild(config, attribute, "");
    }

    /**
     * Unlike getChildren, config must not be null, because getChild is called on it directly. A
     * present element with no text returns its null value, not the default.
     */
    protected static String getChild(Xpp3Dom config, String attribute, String defaultValue) {
        final Xpp3Dom child = config.getChild(attribute);
        if (child == null) {
            return defaultValue;
        }
        return child.getValue();
    }
}
