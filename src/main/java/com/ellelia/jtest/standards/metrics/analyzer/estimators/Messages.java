/*
 * Holds the display strings that the estimators pass to their superclass constructors as metric
 * labels. The static block calls initMessages with Messages.class when the class is first
 * initialized, which happens before any estimator can read one of these fields. Being final with a
 * private constructor, the class serves only as a holder of static fields.
 */
package com.ellelia.jtest.standards.metrics.analyzer.estimators;

import com.ellelia.xtest.common.nls.NLS;

/**
 * Messages for this package.
 */
final class Messages extends NLS {

	static {
		// This block precedes the field declarations, but none of those fields has an initializer,
		// so class initialization assigns them nothing afterward. Adding an initializer to a field
		// would overwrite whatever value the block left in it.
		initMessages( Messages.class );
	}

	private Messages() {}
	
	// Metrics
	public static String COMMENT_LINES_LOGICAL_LINES_RATIO_IN_METHOD;
	/**
	 * Each estimator reads its label here, for example HALSTEAD_LENGTH in HalsteadLength and
	 * MAINTAINABILITY_INDEX in MaintainabilityIndex.
	 */
	public static String COMMENT_LINES_LOGICAL_LINES_RATIO_IN_TYPE;
	public static String COMMENT_LINES_LOGICAL_LINES_RATIO_IN_FILE;
	public static String STRICT_CYCLOMATIC_COMPLEXITY;
	public static String MODIFIED_CYCLOMATIC_COMPLEXITY;
	public static String ESSENTIAL_CYCLOMATIC_COMPLEXITY;
	public static String CYCLOMATIC_COMPLEXITY;
	public static String NUM_CLASS_COUPLING;
	public static String INHERITANCE_DEPTH;
	public static String NUM_OF_FILES;
	public static String NUM_OF_BLANK_LINES_IN_METHOD;
	public static String NUM_OF_BLANK_LINES_IN_TYPE;
	public static String NUM_OF_BLANK_LINES_IN_FILE;
	public static String NUM_OF_COMMENT_LINES_IN_METHOD;
	public static String NUM_OF_COMMENT_LINES_IN_TYPE;
	public static String NUM_OF_COMMENT_LINES_IN_FILE;
	public static String NUM_OF_LOGICAL_LINES_IN_FILE;
	public static String NUM_OF_LOGICAL_LINES_IN_TYPE;
	public static String NUM_OF_LOGICAL_LINES_IN_METHOD;
	public static String NUM_OF_METHODS;
	public static String NUM_OF_PHYSICAL_LINES_IN_FILE;
	public static String NUM_OF_PHYSICAL_LINES_IN_TYPE;
	public static String NUM_OF_PHYSICAL_LINES_IN_METHOD;
	public static String NUM_OF_PRI_MEMBERS;
	public static String NUM_OF_PRO_MEMBERS;
	public static String NUM_OF_PUB_MEMBERS;
	public static String NUM_OF_TYPES;
	public static String NUM_OF_CLASSES;
	public static String NESTED_BLOCKS_DEPTH;
	public static String NESTED_IF_STATEMENT;
	public static String NUM_OF_SOURCE_LINES_IN_FILE;
	public static String NUM_OF_SOURCE_LINES_IN_TYPE;
	public static String NUM_OF_SOURCE_LINES_IN_METHOD;
	public static String LACK_OF_COHESION;
	public static String FAN_OUT;
	public static String MAINTAINABILITY_INDEX;
	public static String NUM_OF_PARAMETERS;
	public static String NUM_OF_RET_STATEMENTS;
	public static String RESPONSE_FOR_CLASS;
	public static String WEIGHTED_METHODS_OF_CLASS;
	public static String HALSTEAD_LENGTH;
	public static String HALSTEAD_VOCABULARY;
	public static String HALSTEAD_DIFFICULTY;
	public static String HALSTEAD_LEVEL;
	public static String HALSTEAD_VOLUME;
	public static String HALSTEAD_NUMBER_OF_BUGS;
	public static String HALSTEAD_EFFORT;
	public static String HALSTEAD_TIME_TO_PROGRAM;
	public static String HALSTEAD_INTELLIGENT_CONTENT;
	public static String METHOD_CALLS_IN_METHODS;
}
