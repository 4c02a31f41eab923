/*
 * Gives each of the three null-return rule parameters a default of false in a parameter map when
 * it has no value yet.
 */
package com.ellelia.jtest.flowanalyzer.rules.utils;

import com.ellelia.xtest.language.api.models.ParameterizableMap;

public final class NullPointerRuleParametrization {

	/** Parameter key */
	public static final String PARAM_METHODS_CERTAIN_CAN_RETURN_NULL = "methodsCertainCanReturnNull";

	/** Parameter key */
	public static final String PARAM_METHODS_POSSIBLE_CAN_RETURN_NULL = "methodsPossibleCanReturnNull";

	/** Parameter key */
	public static final String PARAM_COLLECTIONS_METHODS_CAN_RETURN_NULL = "collectionsMethodsCanReturnNull";
	
	/**
	 * Only keys whose value reads as null are written, so a value already set, true or false, is
	 * kept and a second call changes nothing; params itself must not be null, since get is called
	 * on it directly.
	 */
	public static void ensureParametersInitialized(ParameterizableMap params) {
		if (params.get(PARAM_METHODS_CERTAIN_CAN_RETURN_NULL) == null) {
			params.setBooleanValue(PARAM_METHODS_CERTAIN_CAN_RETURN_NULL, false);
		}
		if (params.get(PARAM_METHODS_POSSIBLE_CAN_RETURN_NULL) == null) {
			params.setBooleanValue(PARAM_METHODS_POSSIBLE_CAN_RETURN_NULL, false);
		}
		if (params.get(PARAM_COLLECTIONS_METHODS_CAN_RETURN_NULL) == null) {
			params.setBooleanValue(PARAM_COLLECTIONS_METHODS_CAN_RETURN_NULL, false);
		}
	}

}
