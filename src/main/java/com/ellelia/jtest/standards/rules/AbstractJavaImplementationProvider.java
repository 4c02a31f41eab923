/*
 * Turns a rule description into a rule object by reading its "class" attribute and handing that
 * class name to a rule loader. A missing or blank attribute is logged as a warning and yields
 * null; otherwise the loader's result, which may also be null, is returned.
 */
package com.ellelia.jtest.standards.rules;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.standards.api.providers.IRuleImplementationProviderService;
import com.ellelia.jtest.standards.api.rules.IRuleImplementation;
import com.ellelia.jtest.xtest.common.text.UString;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;

import java.text.MessageFormat;
import java.util.Map;

public abstract class AbstractJavaImplementationProvider implements IRuleImplementationProviderService, IJtestLogger {
	private static final String CLASS_ATTRIBUTE = "class";
	/**
	 * Shared by every subclass that does not override getRuleLoader; it loads rule classes through
	 * the class loader that loaded this class.
	 */
	private static final IRuleLoader _DEFAULT_LOADER = new DefaultRuleLoader(AbstractJavaImplementationProvider.class.getClassLoader());

	public IRuleImplementation getImplementation(IRuleDescription ruleDescription) {
		Map<String, String> attributes = ruleDescription.getAttributes();
		String sClass = attributes.get(CLASS_ATTRIBUTE);
		if (UString.isEmptyStringTrimmed(sClass)) {
			warnTrace(MessageFormat.format("{0} attribute was not found for rule={1}", CLASS_ATTRIBUTE, ruleDescription.getRuleId()));
			return null;
		}
		return getRuleLoader().getRule(sClass, ruleDescription);
	}

	protected IRuleLoader getRuleLoader() {
		return _DEFAULT_LOADER;
	}
}
