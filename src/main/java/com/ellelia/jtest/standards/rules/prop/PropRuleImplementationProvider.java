/*
 * Publishes the properties-file rules under a fixed analyzer id. It loads them through one
 * DefaultRuleLoader, built on this class's own class loader and shared by every provider instance.
 */
package com.ellelia.jtest.standards.rules.prop;

import com.ellelia.jtest.standards.api.providers.IRuleImplementationProviderService;
import com.ellelia.jtest.standards.rules.AbstractJavaImplementationProvider;
import com.ellelia.jtest.standards.rules.DefaultRuleLoader;
import com.ellelia.jtest.standards.rules.IRuleLoader;

public class PropRuleImplementationProvider extends AbstractJavaImplementationProvider implements IRuleImplementationProviderService {

  private static final IRuleLoader _PROPERTIES_RULE_LOADER = new DefaultRuleLoader(PropRuleImplementationProvider.class.getClassLoader());

  public String getAnalyzerId() {
    return "com.ellelia.jtest.standards.checkers.prop";
  }

  protected IRuleLoader getRuleLoader() {
    return _PROPERTIES_RULE_LOADER;
  }

}
