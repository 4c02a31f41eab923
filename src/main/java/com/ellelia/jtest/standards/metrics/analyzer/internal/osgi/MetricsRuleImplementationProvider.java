/*
 * Names the metrics analyzer and supplies the loader that turns a rule class name into a rule
 * implementation by reflection.
 */
package com.ellelia.jtest.standards.metrics.analyzer.internal.osgi;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.standards.api.rules.IRuleImplementation;
import com.ellelia.jtest.standards.rules.AbstractJavaImplementationProvider;
import com.ellelia.jtest.standards.rules.IRuleLoader;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;

public class MetricsRuleImplementationProvider extends AbstractJavaImplementationProvider implements IJtestLogger{

  /**
   * A single stateless loader instance is shared by all providers.
   */
  private static final IRuleLoader _RULE_LOADER = new MetricsRuleLoader();

  public String getAnalyzerId() {
    return "com.ellelia.jtest.standards.metrics.analyzer"; //$NON-NLS-1$
  }

  protected IRuleLoader getRuleLoader() {
    return _RULE_LOADER;
  }

  private static final class MetricsRuleLoader implements IRuleLoader, IJtestLogger {

    /**
     * Loads the named class and creates an instance with its public no-argument constructor. A
     * missing class, a failing constructor or a class that is not an IRuleImplementation is
     * caught, logged as an error, and produces null.
     */
    public IRuleImplementation getRule(String sClassName, IRuleDescription ruleDescription) {
      try {
        final Class<?> ruleClass = Class.forName(sClassName);
        IRuleImplementation ruleImplementation = (IRuleImplementation) ruleClass.newInstance();
        if (ruleImplementation != null) {
          return ruleImplementation;
        }
        error("Cannot find rule: " + ruleClass);
        return ruleImplementation;
      }
      catch (Throwable e) {
        error(e);
      }
      return null;
    }
  }

}
