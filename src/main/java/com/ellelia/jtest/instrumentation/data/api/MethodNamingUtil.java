package com.ellelia.jtest.instrumentation.data.api;

/**
 * Used to separate and recombine method names and signatures.
 * 
 */
public class MethodNamingUtil {
	
	public static final String METHOD_SEPARATOR = "#";

	public static String encode (String methodName, String signature) {
		// Example: ("run", "()V") gives "run#()V"; a null name or signature is written as "null".
		return new StringBuilder(String.valueOf(methodName)).append(METHOD_SEPARATOR).append(signature).toString();
	}
	
	public static String getName (String encodedString) {
        // Splits at the first separator; input without one is returned whole.
        int index = encodedString.indexOf(METHOD_SEPARATOR);
        if (index < 0) {
            return encodedString;
        }
        return encodedString.substring(0, index);
	}
	
	public static String getDescriptor (String encodedString) {
        int index = encodedString.indexOf(METHOD_SEPARATOR);
        // Input without a separator comes back whole here too, same as getName.
        if (index < 0) {
            return encodedString;
        }
        return encodedString.substring(index + 1, encodedString.length());
    }

}
