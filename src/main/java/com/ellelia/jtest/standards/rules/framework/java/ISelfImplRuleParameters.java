package com.ellelia.jtest.standards.rules.framework.java;

import com.ellelia.jtest.standards.api.rules.IRuleParameters;

/**
 * Marker interface for a type of rule parameters.
 */
public interface ISelfImplRuleParameters extends IRuleParameters
{
}
