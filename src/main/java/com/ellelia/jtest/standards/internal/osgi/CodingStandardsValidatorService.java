/*
 * Supplies the coding standards validator: each call to getValidators builds a new
 * CodingStandardsValidator from the given application context and returns it as the array's only
 * element.
 */
package com.ellelia.jtest.standards.internal.osgi;

import com.ellelia.jtest.controller.api.analyzers.ICodingStandardsValidatorService;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.controller.api.run.IValidator;
import com.ellelia.jtest.standards.CodingStandardsValidator;

public final class CodingStandardsValidatorService implements
		ICodingStandardsValidatorService {

	@Override
	public IValidator[] getValidators(IJtestApplicationContext configuration_p) {
		IValidator v = new CodingStandardsValidator(configuration_p);
		return new IValidator[]{v};
	}

}
