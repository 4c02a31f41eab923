package com.ellelia.jtest.context.api;

import com.ellelia.xtest.common.api.inputs.ICompilationData;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Provides compilation data which can be used to compile sources files.
 */
public interface ICompilation extends ICompilationData {

    /**
     * Whether a filter entry includes or excludes its path; isInclude lets callers test a boolean
     * instead of comparing constants.
     */
    public enum FilterType {
        Include( true),
        Exclude( false);

        public final boolean isInclude;

        private FilterType(boolean isInclude) {
            this.isInclude = isInclude;
        }
    }

    /**
     * Retrieves list of inclusion and exclusion filters which can be applied
     * to ignore some sources during test operations.
     *
     * @return a map with pairs: file path - filter type
     */
    Map<String, FilterType> getFilters();

    /**
     * Returns a list of invalid entries of the bootstrap classpath.
     */
    @Nonnull List<String> getInvalidBootpath();

    /**
     * Returns a list of invalid entries of the classpath.
     */
    @Nonnull List<String> getInvalidClasspath();

    /**
     * Returns a list of invalid entries of the binarypath.
     */
    @Nonnull List<String> getInvalidBinarypath();

    /**
     * Returns a list of invalid entries of the sourcepath.
     */
    @Nonnull List<String> getInvalidSourcepath();


    /**
     * Test source and binary paths are kept apart from the main paths, and, unlike the
     * invalid-entry lists, carry no non-null guarantee.
     */
    public List<String> getTestSourcepath();

    public List<String> getTestBinarypath();
}
