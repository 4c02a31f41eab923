/*
 * Plugs RulesCore into the cached service factory base class: createService builds a new RulesCore
 * for the given application context, and the base class decides when that happens.
 */
package com.ellelia.jtest.standards.rules;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.standards.api.rules.IRulesCoreService;
import com.ellelia.xtest.common.services.AbstractCachedServiceFactory;

public class RulesCoreServiceFactory extends AbstractCachedServiceFactory<IRulesCoreService, IJtestApplicationContext> implements IRulesCoreService.Factory
{
  @Override
  protected IRulesCoreService createService(IJtestApplicationContext context)
  {
    return new RulesCore(context);
  }
}
