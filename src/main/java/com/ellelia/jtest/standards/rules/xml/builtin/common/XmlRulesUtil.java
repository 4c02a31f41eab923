package com.ellelia.jtest.standards.rules.xml.builtin.common;

/**
 * This class contains methods common to the XML rule implementations.
 */
public final class XmlRulesUtil {
	private XmlRulesUtil() {
	}
	
	/* Returns true if there is any possibility that parameter s can be plain 
	 * text, i.e. it lacks at least one of lower case letters, upper case
	 * letters, digits or special characters. Otherwise returns false. 
	 */
	public static boolean isPossiblePlainText( String s) {
		int len = s.length();	
		int lowerCaseCount = 0;
		int upperCaseCount = 0;
		int digitCount = 0;
		int specCharCount = 0;
		char c;
		for ( int i = 0; i < len; i++) {
			c = s.charAt( i);
			if ( Character.isLetter( c)) {
				if ( Character.isLowerCase( c)) {
					lowerCaseCount++;
				} else {
					// Any letter that is not lower case counts as upper case here, including
					// letters that have no case.
					upperCaseCount++;
				}
			} else if ( Character.isDigit( c)) {
				digitCount++;
			} else {
				specCharCount++;
			}
		}
		
		// An empty string has none of the four kinds, so it always returns true.
		return ( lowerCaseCount <= 0 || upperCaseCount <= 0 || digitCount <= 0
				|| specCharCount <= 0);
	}
}
