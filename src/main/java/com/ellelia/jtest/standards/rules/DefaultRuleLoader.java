/*
 * Creates rule instances by class name: the class is loaded through the class loader given at
 * construction, and an instance is built by passing it the rule template made from the rule
 * description. Any failure along the way, such as a missing class or constructor, a failed cast or
 * an error thrown during construction, is logged and reported as a null result.
 */
package com.ellelia.jtest.standards.rules;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.standards.api.rules.IRuleImplementation;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.RuleTemplateFactory;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;

import java.lang.reflect.Constructor;

public final class DefaultRuleLoader implements IRuleLoader, IJtestLogger {
	final ClassLoader _classloader;
	public DefaultRuleLoader(ClassLoader classLoader) {
		_classloader = classLoader;
	}

	/**
	 * Find rule instance by given class name
	 * 
	 * @param sClassName rule class name
	 * @param ruleDescription rule description
	 * @return rule
	 */
	public IRuleImplementation getRule(String sClassName, IRuleDescription ruleDescription) {
		IRuleImplementation rule;
		try {
			Class<?> ruleClass = _classloader.loadClass(sClassName);
			JtestRuleTemplate jtestRuleTemplate = RuleTemplateFactory.toJtestRuleTemplate(ruleDescription);
			// Requires a public constructor that takes exactly one JtestRuleTemplate.
			Constructor<?> constructor = ruleClass.getConstructor(new Class[] {JtestRuleTemplate.class});
			rule = null;
			if (constructor != null) {
				rule = (IRuleImplementation) constructor.newInstance(new Object[] {jtestRuleTemplate});
			} else {
				rule = (IRuleImplementation) ruleClass.newInstance();
			}

			if (rule == null) {
				error("Cannot find rule: " + ruleClass);
			}
		} catch (Throwable e) {
			// Catching Throwable also covers linkage errors raised while loading the class, so a
			// bad class name yields null rather than an exception.
			error(e);
			rule = null;
		}
		return rule;
	}
}
