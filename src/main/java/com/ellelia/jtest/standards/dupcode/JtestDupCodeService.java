/*
 * Supplies the duplicate-code framework with this analyzer's parser and rules, but only under a
 * "Coding-Standards" license. getEnabledParserProviders wraps the context in a ParserProvider and
 * returns it only when isEnabled passes; otherwise it returns an empty list. When the check fails,
 * isEnabled reports the dupcode rules switched on in the test configuration as a setup problem and
 * writes a not-licensed message to the console. getRules asks the rules core service for every
 * rule registered under DUPCODE_ANALYZER_ID and keeps the dupcode rules. It initializes the
 * AbstractDupCodeRule ones with preferences built from the same context.
 */
package com.ellelia.jtest.standards.dupcode;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.standards.api.rules.IRuleImplementation;
import com.ellelia.jtest.standards.api.rules.IRulesCoreService;
import com.ellelia.jtest.standards.dupcode.rules.AbstractDupCodeRule;
import com.ellelia.jtest.util.problems.NotLicensedRulesSetupProblem;
import com.ellelia.xtest.common.api.IConsoleServiceContext;
import com.ellelia.xtest.common.api.MessageSeverity;
import com.ellelia.xtest.common.api.console.IConsole;
import com.ellelia.xtest.configuration.api.ITestConfigurationServiceContext;
import com.ellelia.xtest.dupcode.api.IDupCodeParser;
import com.ellelia.xtest.dupcode.api.IDupCodeRule;
import com.ellelia.xtest.dupcode.api.IDupCodeService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.ServiceUtil;
import com.ellelia.xtest.services.api.license.ILicenseService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class JtestDupCodeService implements IDupCodeService {

  public static final String DUPCODE_ANALYZER_ID = "com.ellelia.jtest.standards.dupcode";

  public String getAnalyzerId() {
    return DUPCODE_ANALYZER_ID;
  }

  public List<IParserProvider> getEnabledParserProviders(IParasoftServiceContext context) {
    ParserProvider provider = new ParserProvider(context);
    // The cast requires the context to be an IJtestApplicationContext; any other context fails
    // with a ClassCastException before the license check runs.
    if (provider.isEnabled((IJtestApplicationContext)context)) {
      // Arrays.asList gives a fixed-size list holding the one provider.
      return Arrays.<IDupCodeService.IParserProvider>asList(provider);
    }
    return Collections.emptyList();
  }

  /**
   * Provides the parser and the rules of the dupcode analyzer.
   */
  private static class ParserProvider implements IDupCodeService.IParserProvider {

    private final IParasoftServiceContext _context;

    ParserProvider(IParasoftServiceContext context) {
      _context = context;
    }

    public IDupCodeParser getParser() {
      return new JtestDupCodeParser(_context);
    }

    /** {@inheritDoc} */
    public List<IDupCodeRule> getRules() {
      IRulesCoreService rulesCoreService = (IRulesCoreService)ServiceUtil.getService(IRulesCoreService.class, _context);
      // The rules are fetched and re-initialized on every call, including the call that
      // collectEnabledRules makes during a failed license check.
      List<IRuleImplementation> allRules = rulesCoreService.getRules(IRulesCoreService.ACCEPT_ALL_FILTER,
                                                                     DUPCODE_ANALYZER_ID);
      final ArrayList<IDupCodeRule> rules = new ArrayList<IDupCodeRule>();
      DupCodeAnalysisPreferences preferences = new DupCodeAnalysisPreferences((IJtestApplicationContext)_context);

      for (final IRuleImplementation rule : allRules) {
        // Rules that are not dupcode rules are dropped, and dupcode rules outside
        // AbstractDupCodeRule are returned without initRule being called.
        if (rule instanceof IDupCodeRule) {
          if (rule instanceof AbstractDupCodeRule) {
            final AbstractDupCodeRule dupCodeRule = (AbstractDupCodeRule)rule;
            dupCodeRule.initRule(preferences);
          }
          rules.add((IDupCodeRule)rule);
        }
      }
      return rules;
    }

    private boolean isEnabled(IJtestApplicationContext context) {
      final ILicenseService licenseService = ServiceUtil.getLicenseService(_context);
      // A null license service never enables the analyzer; in that case the setup-problem report
      // is skipped, but the console message below is still printed.
      if (licenseService != null && licenseService.isEnabled("Coding-Standards")) {
        return true;
      }

      if (licenseService != null) {
        reportSetupProblem(context);
      }

      if (_context instanceof IConsoleServiceContext) {
        IConsole console = ((IConsoleServiceContext)_context).getConsole();
        console.writeln(Messages.DupCodeAnalysis_Not_Licensed, MessageSeverity.HIGH);
      }

      return false;
    }

    private void reportSetupProblem(IJtestApplicationContext context) {
      final List<String> enabledRules = collectEnabledRules(context);
      // No setup problem is reported when none of the dupcode rules is switched on.
      if (!enabledRules.isEmpty()) {
        final NotLicensedRulesSetupProblem setupProblem = new NotLicensedRulesSetupProblem(enabledRules);
        context.reportSetupResult(setupProblem);
      }
    }

    private List<String> collectEnabledRules(ITestConfigurationServiceContext context) {
      final List<String> result = new ArrayList<String>();
      final Properties properties = context.getTestConfiguration().getProperties();
      for (final IDupCodeRule dupCodeRule : getRules()) {
        // A missing property counts as false, and only the value true in any letter case enables a
        // rule, so "TRUE" counts and "yes" does not.
        if (Boolean.TRUE.toString().equalsIgnoreCase(properties.getProperty(dupCodeRule.getId(), Boolean.FALSE.toString()))) {
          result.add(dupCodeRule.getId());
        }
      }
      return result;
    }
  }
}
