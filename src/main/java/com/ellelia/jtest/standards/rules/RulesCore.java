/*
 * Gathers rule implementations from the registered implementation provider services, captured once
 * at construction. For each provider it asks the rules service of the stored application context
 * for that provider's rule descriptions. It keeps the descriptions the filter allows and collects
 * the non-null implementations the provider returns for them. The list of description providers is
 * always empty.
 */
package com.ellelia.jtest.standards.rules;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.standards.api.providers.IRuleImplementationProviderService;
import com.ellelia.jtest.standards.api.rules.IRuleImplementation;
import com.ellelia.jtest.standards.api.rules.IRulesCoreService;
import com.ellelia.jtest.standards.api.rules.IRulesFilter;
import com.ellelia.jtest.xtest.common.text.UString;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.configuration.api.rules.IRuleDescriptionProvider;
import com.ellelia.xtest.configuration.api.rules.IRulesService;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RulesCore implements IRulesCoreService, IJtestLogger
{
  private final IJtestApplicationContext _context;

  public RulesCore(IJtestApplicationContext context)
  {
    List<IRuleImplementationProviderService> services = ServiceUtil.getServices(IRuleImplementationProviderService.class);
    // A null lookup is treated as no providers, which leaves getRules with an empty result.
    if (null == services)
    {
      services = new ArrayList<>();
    }
    _IMPLEMENTATION_PROVIDERS = services.toArray(new IRuleImplementationProviderService[services.size()]);
    if (null == context)
    {
      errorTrace("Context must not be null!!");
      // A null context is logged and kept; getRulesService then passes null on to the service
      // lookup.
      _context = null;
    }
    else
    {
      _context = context;
    }
  }

  private final IRuleDescriptionProvider[] _RULE_DESCRIPTION_PROVIDERS = new IRuleDescriptionProvider[0];

  /**
   * {@inheritDoc}
   */
  public List<IRuleDescriptionProvider> getDescriptionProviders()
  {
    return Arrays.asList(_RULE_DESCRIPTION_PROVIDERS);
  }

  private final IRuleImplementationProviderService[] _IMPLEMENTATION_PROVIDERS;

  /**
   * {@inheritDoc}
   */
  public List<IRuleImplementation> getRules(IRulesFilter filter, String sAnalyzerId)
  {
    IRulesService rulesService = getRulesService();
    List<IRuleImplementation> result = new ArrayList<>();

    for (IRuleImplementationProviderService provider : _IMPLEMENTATION_PROVIDERS)
    {
      // A blank analyzer id selects all providers; otherwise only providers whose id matches
      // exactly, so id "x" skips a provider reporting "y".
      if (UString.isNonEmptyStringTrimmed(sAnalyzerId) && !sAnalyzerId.equals(provider.getAnalyzerId()))
      {
        continue;
      }

      List<IRuleDescription> rules = rulesService.getRules(provider.getAnalyzerId());
      for (IRuleDescription ruleDescription : rules)
      {
        if (!filter.isAllowed(ruleDescription))
        {
          continue;
        }
        // Results follow provider order, then the order in which the rules service lists
        // descriptions; a null from the provider just drops that rule.
        IRuleImplementation ruleImplementation = provider.getImplementation(ruleDescription);
        if (null != ruleImplementation)
        {
          result.add(ruleImplementation);
        }
      }
    }

    return result;
  }

  /**
   * {@inheritDoc}
   */
  public IRulesService getRulesService()
  {
    // Looked up again on each call rather than cached.
    return ServiceUtil.getService(IRulesService.class, _context);
  }
}
