/*
 * Constants naming security token types; TIMESTAMP and USERNAMETOKEN duplicate
 * IXMLAttributesValues fields with identical values.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.common;

public interface IXMLRulesConsts {
	// Security Token Types
	public static final String ENCRYPT = "encrypt";

	public static final String SIGNATURE = "signature";

	public static final String TIMESTAMP = "timestamp";

	public static final String USERNAMETOKEN = "usernametoken";

	public static final String CUSTOM_TYPE = "[PATH]";

}
