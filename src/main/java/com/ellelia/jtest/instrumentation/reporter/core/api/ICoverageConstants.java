/*
 * Groups identifiers, display names, messages, default versions and short names for two tools, a
 * coverage analyzer and a coverage merger, plus the outcome type name for coverage XML output.
 * Fields declared in an interface are implicitly public, static and final, so implementing classes
 * can use them unqualified.
 */
package com.ellelia.jtest.instrumentation.reporter.core.api;

/**
 * Coverage constants.
 */
public interface ICoverageConstants {

    public final String ANALYZER_ID = "com.ellelia.jtest.coverage"; //NON-NLS-1
    public final String ANALYZER_NAME = "Parasoft Coverage Analyzer"; //NLS-1-1
    public final String ANALYZER_MESSAGE = "Jtest coverage analyzer - loading coverage reuslts"; //NLS-1-1
    public final String ANALYZER_DEFAULT_VERSION = "10.0"; //NON-NLS-1
    public final String ANALYZER_SHORT_NAME = "Coverage"; //NON-NLS-1

    public final String OUTCOME_TYPE_COVERAGE_XML = "coverage.xml"; //NON-NLS-1

    public final String MERGER_ID = "com.ellelia.jtest.coverage.merger"; //NON-NLS-1
    public final String MERGER_NAME = "Parasoft Coverage Merger"; //NLS-1-1
    public final String MERGER_MESSAGE = "Jtest coverage merger - merging coverage results"; //NLS-1-1
    public final String MERGER_DEFAULT_VERSION = "10.0"; //NON-NLS-1
    public final String MERGER_SHORT_NAME = "CoverageMerger"; //NON-NLS-1
}
