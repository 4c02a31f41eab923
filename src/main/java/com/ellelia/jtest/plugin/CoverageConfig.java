/*
 * Holds the coverage skip flag and the class and test include and exclude patterns. Each getter
 * returns its own field when it is set and otherwise reads a system property. The fallback is read
 * on every call, so a property changed after construction still applies while the field is unset.
 */
package com.ellelia.jtest.plugin;

import com.ellelia.jtest.common.util.PropertiesUtil;
import com.ellelia.jtest.plugin.api.IPluginConfigurationConsts;
import com.ellelia.jtest.plugin.api.IPluginCoverage;

import java.util.List;

public class CoverageConfig implements IPluginCoverage {

    /**
     * Boxed so that null means unset; an explicit false overrides the skip property.
     */
    protected Boolean        skip;
    protected List<String>   includes;
    protected List<String>   excludes;
    protected List<String>   testIncludes;
    protected List<String>   testExcludes;

    /**
     * Leaves every field null, so isSkip always resolves from the system property.
     */
    public CoverageConfig() {}

    /**
     * Copies through base's getters, so if base is itself a CoverageConfig, any property values it
     * falls back to become fixed values here.
     */
    public CoverageConfig(IPluginCoverage base) {
        excludes      = JtestPluginUtil.notNull(base.getExcludes());
        includes      = JtestPluginUtil.notNull(base.getIncludes());
        testExcludes  = JtestPluginUtil.notNull(base.getTestExcludes());
        testIncludes  = JtestPluginUtil.notNull(base.getTestIncludes());
        skip          = base.isSkip();
    }

    public CoverageConfig(List<String> includes, List<String> excludes, List<String> testIncludes, List<String> testExcludes, Boolean skip) {
        this.includes     = JtestPluginUtil.notNull(includes);
        this.excludes     = JtestPluginUtil.notNull(excludes);
        this.testIncludes = JtestPluginUtil.notNull(testIncludes);
        this.testExcludes = JtestPluginUtil.notNull(testExcludes);
        this.skip         = skip;
    }

    @Override
    public boolean isSkip() {
        // If no "skip" value is set, fall back to the system property.
        if( skip == null ) {
            return PropertiesUtil.getBooleanProperty(System.getProperties(), IPluginConfigurationConsts.COVERAGE_SKIP_PROPERTY);
        }
        return skip;
    }

    @Override
    public List<String> getExcludes() {
        // If no value is set, fall back to the system property.
        if (JtestPluginUtil.isEmpty(excludes)) {
            // Example: with excludes set to ["a"] the list is returned unchanged, while an empty
            // list yields the property's list, so an explicitly empty list cannot override the
            // property.
            return PropertiesUtil.getListProperty(System.getProperties(), IPluginConfigurationConsts.COVERAGE_EXCLUDES_PROPERTY);
        }

        return excludes;
    }

    @Override
    public List<String> getIncludes() {
        // If no value is set, fall back to the system property.
        if (JtestPluginUtil.isEmpty(includes)) {
            return PropertiesUtil.getListProperty(System.getProperties(), IPluginConfigurationConsts.COVERAGE_INCLUDES_PROPERTY);
        }

        return includes;
    }

    @Override
    public List<String> getTestExcludes() {
        // Follows the same fallback rule as getExcludes, using the test-excludes property.
        if (JtestPluginUtil.isEmpty(testExcludes)) {
            return PropertiesUtil.getListProperty(System.getProperties(), IPluginConfigurationConsts.COVERAGE_TEST_EXCLUDES_PROPERTY);
        }

        return testExcludes;
    }

    @Override
    public List<String> getTestIncludes() {
        // Follows the same fallback rule, using the test-includes property.
        if (JtestPluginUtil.isEmpty(testIncludes)) {
            return PropertiesUtil.getListProperty(System.getProperties(), IPluginConfigurationConsts.COVERAGE_TEST_INCLUDES_PROPERTY);
        }

        return testIncludes;
    }

}
