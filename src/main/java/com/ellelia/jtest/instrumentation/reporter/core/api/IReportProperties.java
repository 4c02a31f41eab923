package com.ellelia.jtest.instrumentation.reporter.core.api;

/**
 * Report properties constants. Structure of root is:
 * <pre><code>&lt;coverageReport tool="" date="" time=""&gt; </code></pre>
 */
public interface IReportProperties {

    /**
     * REPORT_ROOT_NAME is the root tag; the PROPERTY_ names are its attributes, as shown above.
     */
    public static final String REPORT_ROOT_NAME = "coverageReport"; //NON-NLS-1
    public static final String REPORT_PROPERTIES = "props"; //NON-NLS-1
    public static final String PROPERTY_TOOL = "tool"; //NON-NLS-1
    public static final String PROPERTY_DATE = "date"; //NON-NLS-1
    public static final String PROPERTY_TIME = "time"; //NON-NLS-1
    public static final String COVERAGE_TYPE = "coverageType"; //NON-NLS-1
    
}
