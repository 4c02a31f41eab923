package com.ellelia.jtest.execution.runtime.api;

/**
 * Interface fields are implicitly public, static and final, so these String constants are
 * compile-time constants that get inlined into the classes using them. Changing a value therefore
 * requires recompiling those classes.
 */
public interface IRuntimeConsts {
    
    // The default prefix for the data file to be generated for 
    // runtime coverage created for child VMs for the current VM execution
    static final String DEFAULT_RUNTIME_PREFIX = "runtime_coverage_";
    
    // For use through the system properties passed to the agent
    static final String DATA_OUT_KEY = "JTEST.COVERAGE.OUT";
    /**
     * Java system property names are case-sensitive, so these keys must be passed with exactly
     * this spelling.
     */
    static final String TEST_INFO_OUT_KEY = "JTEST.TEST.INFO.OUT";
    static final String SKIP_COLLECTING_TEST_INFO_DATA_KEY = "JTEST.AGENT.SKIP.COLLECTING.TESTINFO.DATA";
    
    static final String SKIP_COLLECTING_COVERAGE_KEY = "JTEST.COVERAGE.SKIP";
    
    static final String SETTINGS_NAME = "runtime.settings";
    
    /**
     * System property that enables printing of unmatched coverage
     */
    static final String PRINT_UNMATCHED_COVERAGE_SYSTEM_PROP = "_PRINT_UNMATCHED_COVERAGE_";
    
    /**
     * Name of the instrumentation data shared between the child processes and the parent one
     */
    static final String INSTRUMENTATION_DATA = "instrumentation.data";

    /**
     * This Key is used when a jtest launches a java program and needs to inform the new process that the 
     * JaCoCo coverage must be enabled
     */
    static final String JACOCO_ENABLED = "jtest.agent.jacocoEnabled";
}
