/*
 * Checks the application's preferences before a run. It stops the run with the bad-command-line
 * exit code when neither the data property nor the static coverage property is present.
 */
package com.ellelia.jtest.configuration.internal;

import com.ellelia.jtest.common.basic.constants.IConstants;
import com.ellelia.jtest.controller.api.configuration.IConfigurationConsts;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.controller.api.exceptions.ExitCodeException;
import com.ellelia.xtest.common.nls.NLS;
import com.ellelia.xtest.logging.api.ParasoftLogger;

import java.util.Properties;

public class PreferencesValidator {
	private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger(PreferencesValidator.class);
	public static void validate(IJtestApplicationContext context) throws ExitCodeException {
		Properties properties = context.getPreferences();
		// Missing preferences are not an error; validation is simply skipped.
		if (properties == null) {
			return;
		}
		boolean isJson = properties.containsKey(IConfigurationConsts.DATA_PROPERTY);
		boolean isStaticCoverage = properties.containsKey(IConfigurationConsts.STATICCOVERAGE_PROPERTY);
		// Either key alone is enough; only when both are absent is the message built, naming the
		// data property.
		if (!isJson && !isStaticCoverage) {
			String sMessage = NLS.getFormatted(com.ellelia.jtest.configuration.internal.Messages.MISSING_DATA_JSON, new Object[]{IConfigurationConsts.DATA_PROPERTY});
			throw new ExitCodeException(IConstants.EXIT_CODE_BAD_COMMAND_LINE, sMessage);
		}
	}
}
