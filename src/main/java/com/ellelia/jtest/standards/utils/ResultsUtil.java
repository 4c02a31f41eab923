/*
 * Counts the results in a collection that are instances of IViolation; an empty collection gives
 * 0.
 */
package com.ellelia.jtest.standards.utils;

import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IViolation;

import java.util.Collection;

public final class ResultsUtil {

	private ResultsUtil(){}

	public static int countViolations(Collection<IResult> results_p) {
		int violations = 0;
		for(IResult r : results_p){
			if(r instanceof IViolation){
				violations++;
			}
		}
		return violations;
	}
}
