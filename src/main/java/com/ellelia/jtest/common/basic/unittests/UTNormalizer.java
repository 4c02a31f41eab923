/*
 * Strips the last "()" from a method string, so "run()" becomes "run"; null stays null.
 */
package com.ellelia.jtest.common.basic.unittests;

public class UTNormalizer {

	private UTNormalizer() {
	}

	public static String normalize(String method) {
	    return (method == null) ? null : cutOffBraces(method);
	}
	
	private static String cutOffBraces(String method) {
		int idx = method.lastIndexOf("()");
		// A "()" at index 0 is kept, and "a()()" becomes "a()".
		return (idx > 0) ? (method.substring(0, idx) + method.substring(idx + 2)) : method;
	}

}
