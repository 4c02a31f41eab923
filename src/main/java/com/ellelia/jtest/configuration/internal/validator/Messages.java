/*
 * Holds localized message templates as static String fields set up through NLS; validators in this
 * package pass them to getFormatted together with their arguments.
 */
package com.ellelia.jtest.configuration.internal.validator;

import com.ellelia.xtest.common.nls.NLS;

final class Messages extends NLS {
	private Messages() { /* NLS */ }
	static {
		// The static block runs when the class is initialized, which Java does before any of its
		// static fields is first read.
		initMessages( Messages.class );
	} 
    
    public static String DEPRECATED_IOC_ANNOTATIONS_IN_TEST_CONFIGURATION;
    public static String REPLACED_RULE_SETUP_PROBLEM;
    public static String REMOVED_RULE_SETUP_PROBLEM;
    public static String RENAMED_RULE_SETUP_PROBLEM;
    public static String REPLACED_AND_REMOVED_RULE_SETUP_PROBLEM;
    public static String DEPRECATED_RULE_SETUP_PROBLEM;
    public static String DEPRECATED_METRICS_CATEGORY_SETUP_PROBLEM;
    public static String DEPRECATED_JMETRICS_CATEGORY_SETUP_PROBLEM;
    public static String DEPRECATED_COVERAGE_REPORTING_SETTING_IN_TEST_CONFIGURATION;
    public static String DEPRECATED_TEST_REPORTING_SETTING_IN_TEST_CONFIGURATION;

}
