/*
 * Holds externalized report and rule-parameter text as public static String fields. The static
 * initializer hands the class to ExternalNLS.initExternalMessages when the class is first
 * initialized, before any field can be read, and the fields are the class's only state.
 */
package com.ellelia.jtest.flowanalyzer.rules;

import com.ellelia.xtest.flowanalysis.common.nls.ExternalNLS;

/**
 * Report message externalization.
 */
public final class Messages extends ExternalNLS
{
	static { ExternalNLS.initExternalMessages( Messages.class ); }

	/**
	 * Prevent instantiation of this class using the private constructor.
	 */
	private Messages() {}

	/**
	 * None of these fields has an initializer, so each stays null unless initExternalMessages or
	 * other code assigns it. They are public and not final, so any class can also overwrite them.
	 */
	public static String InefficientMapUsage_ERROR_PATTERN;
	public static String InefficientMapUsageRemove_ERROR_PATTERN;
	public static String InefficientCollectionUsage_ERROR_PATTERN;
	/**
	 * These _THIS variants pair one for one with the three patterns above, sharing their prefixes.
	 */
	public static String InefficientMapUsage_ERROR_PATTERN_THIS;
	public static String InefficientMapUsageRemove_ERROR_PATTERN_THIS;
	public static String InefficientCollectionUsage_ERROR_PATTERN_THIS;
	/**
	 * The ModifiedCollectionIteratorUsage strings are separate fields; MESSAGE_0 and MESSAGE_1 are
	 * distinct names, not entries of an indexed array.
	 */
	public static String ModifiedCollectionIteratorUsage_POINT;
	public static String ModifiedCollectionIteratorUsage_CAUSE;
	public static String ModifiedCollectionIteratorUsage_RULE;
	public static String ModifiedCollectionIteratorUsage_TRACKED_ENUMERATORS;
	public static String ModifiedCollectionIteratorUsage_TRACKED_COLLECTIONS;
	public static String ModifiedCollectionIteratorUsage_MESSAGE_0;
	public static String ModifiedCollectionIteratorUsage_MESSAGE_1;
	public static String CodingStandardsFARuleProvider_NPE_POINT;
	public static String NullPointerRuleParameters_PARAM_METHODS_CERTAIN_CAN_RETURN_NULL;
	public static String NullPointerRuleParameters_PARAM_METHODS_POSSIBLE_CAN_RETURN_NULL;
	public static String NullPointerRuleParameters_PARAM_COLLECTIONS_METHODS_CAN_RETURN_NULL;
	public static String NullPointerRuleParameters_NULL_RETURNERS_GROUP_TITLE;
	public static String NullPointerRuleParameters_NULL_NOT_ACCEPTORS_TABLE_TITLE;
	public static String NullPointerRuleParameters_NON_NULL_PARAMETERS_NUMBERS_COLUMN_LABEL;
	
	public static String NULL_POINTER_RULE_THRESHOLD_PARAM_NAME;
	public static String STRNULL_RULE_THRESHOLD_PARAM_NAME;
	
	public static String UNREACHABLE_CODE_PARAM_NAME;
	public static String UNREACHABLE_CODE_METHOD_VISIBILITY_OPTIONS;
	
	public static String ARRAY_INDEX_OUT_OF_BOUNDS_RULE_UNVALIDATED_INPUT_INDEX;
	
			
	/**
	 * Five visibility levels: ALL, PUBLIC, PUBLIC_PROTECTED, PUBLIC_PROTECTED_PACKAGE and NONE.
	 * The UNREACHABLE_CODE set below repeats exactly these suffixes, so the two sets match name
	 * for name.
	 */
	public static String NULL_POINTER_RULE_VISIBILITY_LEVEL_ALL;
	public static String NULL_POINTER_RULE_VISIBILITY_LEVEL_PUBLIC;
	public static String NULL_POINTER_RULE_VISIBILITY_LEVEL_PUBLIC_PROTECTED;
	public static String NULL_POINTER_RULE_VISIBILITY_LEVEL_PUBLIC_PROTECTED_PACKAGE;
	public static String NULL_POINTER_RULE_VISIBILITY_LEVEL_NONE;
	
	public static String UNREACHABLE_CODE_VISIBILITY_LEVEL_ALL;
	public static String UNREACHABLE_CODE_VISIBILITY_LEVEL_PUBLIC;
	public static String UNREACHABLE_CODE_VISIBILITY_LEVEL_PUBLIC_PROTECTED;
	public static String UNREACHABLE_CODE_VISIBILITY_LEVEL_PUBLIC_PROTECTED_PACKAGE;
	public static String UNREACHABLE_CODE_VISIBILITY_LEVEL_NONE;

	public static String METHOD_VISIBILITY_EXCEPTIONS;
	
	
	/**
	 * The FREED_RESOURCE_USE rule strings come first (MESSAGE, SOURCE, POINT, VALUE), followed by
	 * two variants for comparing with null and with a reference.
	 */
	public static String FREED_RESOURCE_USE_RULE_MESSAGE;
	public static String FREED_RESOURCE_USE_RULE_SOURCE;
	public static String FREED_RESOURCE_USE_RULE_POINT;
	public static String FREED_RESOURCE_USE_RULE_VALUE;
	public static String FREED_RESOURCE_USE_COMPARING_WITH_NULL;
	public static String FREED_RESOURCE_USE_COMPARING_WITH_REFERENCE;
	/**
	 * These two ChangeSBStateBeforeToString messages are numbered by suffix; SBScopeEndPoint and
	 * SBCreationPoint follow them without that prefix.
	 */
	public static String ChangeSBStateBeforeToString_MESSAGE_0;
	public static String ChangeSBStateBeforeToString_MESSAGE_1;
	public static String SBScopeEndPoint;
	public static String SBCreationPoint;
	public static String ARRAY_INDEX_OUT_OF_BOUNDS_RULE_SOURCE_TAINTED_INDEX;
	public static String SECURITY_VPPD_TAINTED_DATA_ENCAPSULATED;
	public static String SECURITY_VPPD_POINT;
	public static String SECURITY_VPPD_CAUSE;
	/**
	 * The VALIDATE strings come in matching triples, ONE, ONE_NUM and MANY, each appearing once
	 * plain and once with the CONSTR infix, plus one shared VALIDATE_POINT.
	 */
	public static String VALIDATE_ARGUMENT_ONE;
	public static String VALIDATE_ARGUMENT_ONE_NUM;
	public static String VALIDATE_ARGUMENTS_MANY;
	public static String VALIDATE_CONSTR_ARGUMENT_ONE;
	public static String VALIDATE_CONSTR_ARGUMENT_ONE_NUM;
	public static String VALIDATE_CONSTR_ARGUMENTS_MANY;
	public static String VALIDATE_POINT;
	public static String SECURITY_SIGCLASS_POINT;
	public static String SECURITY_SIGCLASS_CAUSE;
	public static String SECURITY_SIGCLASS_MESSAGE_1;
	public static String SECURITY_SIGCLASS_MESSAGE_2;
	/**
	 * The MULBUF fields close the list with a message, cause and point, the same trio of roles the
	 * SECURITY_SIGCLASS and SECURITY_VPPD groups use.
	 */
	public static String MULBUF_MESSAGE;
	public static String MULBUF_CAUSE;
	public static String MULBUF_POINT;
}
