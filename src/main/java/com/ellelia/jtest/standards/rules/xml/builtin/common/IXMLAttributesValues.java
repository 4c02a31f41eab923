/*
 * String constants held as interface fields for rule code to compare against XML attribute values.
 * ACTION, TIMESTAMP and USERNAMETOKEN repeat names and values declared in IXMLElementsNames or
 * IXMLRulesConsts. A class implementing both interfaces must qualify those names, or the compiler
 * reports the reference as ambiguous.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.common;

public interface IXMLAttributesValues {

	public static final String USER = "user";

	public static final String PASSWORD = "password";

	public static final String INFLOW_SECURITY = "InflowSecurity";

	public static final String OUTFLOW_SECURITY = "OutflowSecurity";

	public static final String RAMPART = "rampart";

	public static final String AXIS_DEVELOPMENT_SYSTEM = "axis.development.system";

	public static final String AXIS_ENABLE_LIST_QUERY = "axis.enableListQuery";

	public static final String AXIS_DISABLE_SERVICE_LIST = "axis.disableServiceList";

	public static final String HTTP = "http";

	// IBM Values
	public static final String ACTION = "action";

	public static final String PASSWORD_TYPE = "passwordType";

	/**
	 * Written with capital P and T, so a case-sensitive comparison will not match a lowercase
	 * spelling.
	 */
	public static final String PASSWORD_TEXT = "PasswordText";

	// AXIS1 Values
	public static final String DISABLE_REST = "disableREST";

	// Handler
	public static final String SOAPMONITOR = "soapmonitor";

	// Actions
	public static final String TIMESTAMP = "timestamp";

	public static final String BODYCONTENT = "bodycontent";

	public static final String BODY = "body";

	public static final String USERNAMETOKEN = "usernametoken";

}
