/*
 * Contract for turning a rule class name and its description into a rule instance.
 */
package com.ellelia.jtest.standards.rules;

import com.ellelia.jtest.standards.api.rules.IRuleImplementation;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;

public interface IRuleLoader {
	IRuleImplementation getRule(String sClassName, IRuleDescription ruleDescription);
}
