/*
 * Loads deprecated-rule metadata from the install directory and reports which of those rules are
 * enabled in the test configuration. The reader's XML model is turned into DeprecatedRule objects
 * indexed by rule id, and every property whose value parses as true is looked up in that index.
 * Each hit adds one formatted message, and all messages are wrapped in one setup result through
 * the creator function.
 */
package com.ellelia.jtest.configuration.internal.validator;

import com.ellelia.jtest.configuration.internal.validator.models.DeprecatedRules;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.xtest.configuration.api.ITestConfiguration;
import com.ellelia.xtest.results.api.ISetupResult;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.function.Function;
import java.util.stream.Collectors;

class DeprecatedRulesInfoValidator extends AbstractValidator {

  private final DeprecatedRulesReader _deprecatedRulesReader;

  public DeprecatedRulesInfoValidator( IJtestApplicationContext context, DeprecatedRulesReader deprecatedRulesReader, Function<List<String> , ISetupResult> setupProblemCreator ) {
    super(context, setupProblemCreator);
    _deprecatedRulesReader = deprecatedRulesReader;
  }

  @Override
  public List<ISetupResult> getSetupProblems() {
    ITestConfiguration testConfiguration = _context.getTestConfiguration();
    Properties testConfigurationProperties = testConfiguration.getProperties();

    String sInstallDir = _context.getInstallDir();
    Optional<DeprecatedRules> deprecatedRules = _deprecatedRulesReader.readDeprecatedRules(sInstallDir);

    // Each step is skipped once the Optional is empty, so unreadable metadata, no enabled
    // deprecated rules or a null result from the creator all end in an empty list. A rule with an
    // unsupported action set throws IllegalStateException from transformFromXMLModel, which is not
    // caught here.
    List<ISetupResult> errorMessages = deprecatedRules
        .map(this::transformFromXMLModel)
        .map(deprRules -> checkConfiguration(testConfigurationProperties, deprRules))
        .flatMap(this::createSetupProblem)
        .map(Collections::singletonList)
        .orElseGet(Collections::emptyList);

    return errorMessages;
  }

  private Optional<ISetupResult> createSetupProblem( List<String> messages ) {
    if(messages.isEmpty()) {
      return Optional.empty();
    }

    // ofNullable lets a creator that returns null produce no result instead of a list holding
    // null.
    return Optional.ofNullable(_setupProblemCreator.apply(messages));
  }

  private List<String> checkConfiguration( Properties testConfigurationProperties, List<DeprecatedRule> deprecatedRules ) {
    // Collectors.toMap throws IllegalStateException if two rules share an id, so ids in the
    // metadata must be unique.
    Map<String, DeprecatedRule> deprecatedRuleMap = deprecatedRules.stream()
        .collect(Collectors.toMap(deprecatedRule -> deprecatedRule.getId(), deprecatedRule -> deprecatedRule));

    List<String> setupProblemMessages =
        testConfigurationProperties
            .stringPropertyNames()
            .stream()
            .filter(property -> Boolean.parseBoolean(testConfigurationProperties.getProperty(property)))
            .map(property -> deprecatedRuleMap.getOrDefault(property, null))
            .filter(Objects::nonNull)
            .map(DeprecatedRule::getErrorMessage)
            .collect(Collectors.toList());

    return setupProblemMessages;
  }

  private List<DeprecatedRule> transformFromXMLModel( DeprecatedRules deprecatedRules ) {
    return deprecatedRules.getDeprecatedInfoRules()
        .stream()
        .map(DeprecatedRule::create)
        .collect(Collectors.toList());
  }

  private static class RuleDescriptor {

    final String _id;
    final String _since;
    final int _severity;

    public RuleDescriptor( String _id, String _since, int _severity ) {
      super();
      this._id = _id;
      this._since = _since;
      this._severity = _severity;
    }

  }

  private static class DeprecatedRule {

    private RuleDescriptor _ruleDescriptor;
    private RuleActions _actions;

    public static DeprecatedRule create( DeprecatedRules.Rule rule ) {
      DeprecatedRule deprecatedRule = new DeprecatedRule();

      deprecatedRule._ruleDescriptor = new RuleDescriptor(rule.getId(), rule.getSince(), rule.getSeverity());
      deprecatedRule._actions = createRuleActions(rule);

      return deprecatedRule;
    }

    private static RuleActions createRuleActions( DeprecatedRules.Rule rule ) {
      List<DeprecatedRules.BaseAction> actions = rule.getActions();
      // Only a rule with exactly one action, of type DEPRECATED, is supported; zero actions,
      // several actions or any other type throw.
      if (isDeprecatedAction(rule)) {
        return new DeprecatedActions(actions);
      }
      throw new IllegalStateException("Unknown action type for rule : " + rule.getId());

    }

    public String getErrorMessage() {
      return _actions.getErrorMessage(_ruleDescriptor._id);
    }

    public String getId() {
      return _ruleDescriptor._id;
    }

    private static boolean isDeprecatedAction( DeprecatedRules.Rule rule ) {
      List<DeprecatedRules.BaseAction> actions = rule.getActions();
      if (actions.size() == 1 && actions.get(0).getActionType().equals(DeprecatedRules.EActionType.DEPRECATED)) {
        return true;
      }

      return false;

    }

  }

  /**
   * Maps a rule's action list to the message reported when the rule is enabled.
   */
  private static abstract class RuleActions {

    protected List<DeprecatedRules.BaseAction> _actions;

    public RuleActions( List<DeprecatedRules.BaseAction> actions ) {
      _actions = actions;
    }

    abstract String getErrorMessage( String sDeprecateRuleName );
  }

  private static class DeprecatedActions extends RuleActions {

    public DeprecatedActions( List<DeprecatedRules.BaseAction> actions ) {
      super(actions);
    }

    @Override
    String getErrorMessage( String sDeprecateRuleName ) {
      // The message depends only on the rule id, not on the stored actions.
      return Messages.getFormatted(Messages.DEPRECATED_RULE_SETUP_PROBLEM, sDeprecateRuleName);
    }
  }

}
