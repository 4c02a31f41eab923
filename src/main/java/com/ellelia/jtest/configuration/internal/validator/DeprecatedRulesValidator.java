/*
 * Reports tests-configuration settings that turn on deprecated rules. getSetupProblems reads the
 * deprecated-rule model for the install directory and converts each XML rule into a
 * DeprecatedRule, whose RuleActions subclass is chosen from the rule's action types. It then
 * matches rule ids against configuration properties whose value is true and collects one message
 * per match. All messages go into a single setup result built by the constructor's creator; with
 * no model or no match, the list is empty.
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

/**
 * Check tests configuration for deprecated rules. If contains any list of setup problems, which contains information about
 * replaced rules is created.
 */
class DeprecatedRulesValidator extends AbstractValidator {

	/**
	 * Called once per getSetupProblems call with the install directory; its result is not kept
	 * between calls.
	 */
	private final DeprecatedRulesReader _deprecatedRulesReader;

	public DeprecatedRulesValidator( IJtestApplicationContext context, DeprecatedRulesReader reader,
			Function<List<String>, ISetupResult> setupProblemCreator ) {
		super( context, setupProblemCreator );
		_deprecatedRulesReader = reader;
	}

	@Override
	public List<ISetupResult> getSetupProblems() {
		ITestConfiguration testConfiguration = _context.getTestConfiguration();
		Properties testConfigurationProperties = testConfiguration.getProperties();
		String sInstallDir = _context.getInstallDir();
		Optional<DeprecatedRules> deprecatedRules = _deprecatedRulesReader.readDeprecatedRules( sInstallDir );
		// If createSetupProblem returns null, Optional.map turns that into an empty Optional, so
		// singletonList never gets null and the method returns an empty list. Exceptions from rule
		// conversion or from building the id map are not caught and leave this method.
		return deprecatedRules.map( this::transformFromXMLModel )
		                      .map( deprRules -> checkConfiguration( testConfigurationProperties, deprRules ) )
		                      .map( this::createSetupProblem )
		                      .map( Collections::singletonList )
		                      .orElseGet( Collections::emptyList );
	}

	private ISetupResult createSetupProblem( List<String> messages ) {
		// Returning null instead of an empty result is what makes the caller's Optional chain fall
		// through to the empty list.
		if( messages.isEmpty() ) {
			return null;
		}
		return _setupProblemCreator.apply( messages );
	}

	private List<String> checkConfiguration( Properties testConfigurationProperties, List<DeprecatedRule> deprecatedRules ) {
		// Collectors.toMap throws IllegalStateException when two rules share an id, so ids in the
		// model must be unique.
		Map<String, DeprecatedRule> deprecatedRuleMap = deprecatedRules.stream()
		                                                               .collect( Collectors.<DeprecatedRule, String, DeprecatedRule> toMap( 
		                                                                               deprecatedRule -> deprecatedRule.getId(),
		                                                                               deprecatedRule -> deprecatedRule ) );
		// Only properties whose value parses as true, ignoring case, are checked, so a deprecated
		// rule set to false or to any other text is not reported. Property names that are not rule
		// ids map to null and are dropped.
		return testConfigurationProperties.stringPropertyNames()
		                                  .stream()
		                                  .filter( property -> Boolean.parseBoolean( testConfigurationProperties.getProperty( property ) ) )
		                                  .map( property -> deprecatedRuleMap.getOrDefault( property, null ) )
		                                  .filter( Objects::nonNull )
		                                  .map( DeprecatedRule::getErrorMessage )
		                                  .collect( Collectors.toList() );
	}

	private List<DeprecatedRule> transformFromXMLModel( DeprecatedRules deprecatedRules ) {
		return deprecatedRules.getDeprecatedRules()
		                      .stream()
		                      .map( DeprecatedRule::create )
		                      .collect( Collectors.toList() );
	}

	private static class DeprecatedRule {
		private RuleDescriptor _ruleDescriptor;
		private RuleActions _actions;

		public static DeprecatedRule create( DeprecatedRules.Rule rule ) {
			DeprecatedRule deprecatedRule = new DeprecatedRule();
			deprecatedRule._ruleDescriptor = new RuleDescriptor( rule.getId(), rule.getSince(), rule.getSeverity() );
			deprecatedRule._actions = createRuleActions( rule );

			return deprecatedRule;
		}

		/**
		 * The order of these checks matters: a single REMOVED action would also pass
		 * isReplaceAndRemoveAction, because allMatch on the empty prefix is true, so the remove
		 * check must run first. Any other mix, such as an empty list, two RENAMED actions or
		 * REMOVED followed by REPLACED, throws IllegalStateException, which aborts
		 * getSetupProblems.
		 */
		private static RuleActions createRuleActions( DeprecatedRules.Rule rule ) {
			List<DeprecatedRules.BaseAction> actions = rule.getActions();
			if( isRemoveAction( rule ) ) {
				return new RemoveActions( actions );
			}
			if( isRenameAction( rule ) ) {
				return new RenameActions( actions );
			}
			if( isReplaceAction( rule ) ) {
				return new ReplaceActions( actions );
			}
			if( isReplaceAndRemoveAction( rule ) ) {
				return new ReplaceAndRemoveActions( actions );
			}
			throw new IllegalStateException( "Unknown action type for rule : " + rule.getId() );
		}

		public String getErrorMessage() {
			return _actions.getErrorMessage( _ruleDescriptor._id );
		}

		public String getId() {
			return _ruleDescriptor._id;
		}

		private static boolean isRenameAction( DeprecatedRules.Rule rule ) {
			List<DeprecatedRules.BaseAction> actions = rule.getActions();
			if( actions.size() == 1 && actions.get( 0 ).getActionType().equals( DeprecatedRules.EActionType.RENAMED ) ) {
				return true;
			}
			return false;
		}

		private static boolean isRemoveAction( DeprecatedRules.Rule rule ) {
			List<DeprecatedRules.BaseAction> actions = rule.getActions();
			if( actions.size() == 1 && actions.get( 0 ).getActionType().equals( DeprecatedRules.EActionType.REMOVED ) ) {
				return true;
			}
			return false;
		}

		private static boolean isReplaceAction( DeprecatedRules.Rule rule ) {
			List<DeprecatedRules.BaseAction> actions = rule.getActions();
			// At least one action, all REPLACED; the emptiness check is needed because allMatch is
			// true on an empty stream.
			if( !actions.isEmpty() && actions.stream().allMatch( action -> action.getActionType().equals( DeprecatedRules.EActionType.REPLACED ) ) ) {
				return true;
			}
			return false;
		}

		private static boolean isReplaceAndRemoveAction( DeprecatedRules.Rule rule ) {
			List<DeprecatedRules.BaseAction> actions = rule.getActions();
			if( actions.isEmpty() ) {
				return false;
			}

			if( actions.stream()
			           .anyMatch( action -> action.getActionType().equals( DeprecatedRules.EActionType.RENAMED ) ) ) {
				return false;
			}
			// Every action but the last must be REPLACED and the last must be REMOVED; for example
			// [REPLACED, REPLACED, REMOVED] passes, while [REMOVED, REPLACED] fails on its last
			// element.
			if( actions.subList( 0, actions.size() - 1 )
			           .stream()
			           .allMatch( action -> action.getActionType().equals( DeprecatedRules.EActionType.REPLACED ) ) &&
			        actions.get( actions.size() - 1 ).getActionType().equals( DeprecatedRules.EActionType.REMOVED ) ) {
				return true;
			}

			return false;
		}
	}

	/**
	 * Holds the rule's action list; each subclass builds its message from the deprecated rule's id
	 * and the ids of these actions.
	 */
	private static abstract class RuleActions {
		protected List<DeprecatedRules.BaseAction> _actions;

		public RuleActions( List<DeprecatedRules.BaseAction> actions ) {
			_actions = actions;
		}

		abstract String getErrorMessage( String sDeprecateRuleName );
	}

	private static class RemoveActions extends RuleActions {
		public RemoveActions( List<DeprecatedRules.BaseAction> actions ) {
			super( actions );
		}

		@Override
		String getErrorMessage( String sDeprecateRuleName ) {
			return Messages.getFormatted( Messages.REMOVED_RULE_SETUP_PROBLEM, sDeprecateRuleName );
		}
	}

	private static class RenameActions extends RuleActions {

		public RenameActions( List<DeprecatedRules.BaseAction> actions ) {
			super( actions );
		}

		@Override
		String getErrorMessage( String sDeprecateRuleName ) {
			// The id of the single RENAMED action is the new rule name shown to the user.
			String sNameOfNewRule = _actions.get( 0 ).getId();
			return Messages.getFormatted( Messages.RENAMED_RULE_SETUP_PROBLEM, sDeprecateRuleName, sNameOfNewRule );
		}
	}

	private static class ReplaceActions extends RuleActions {

		public ReplaceActions( List<DeprecatedRules.BaseAction> actions ) {
			super( actions );
		}

		@Override
		String getErrorMessage( String sDeprecateRuleName ) {
			List<String> newRuleIds = _actions.stream()
			                                  .map( DeprecatedRules.BaseAction::getId )
			                                  .collect( Collectors.toList() );
			// Ids are joined in list order, so replacements A and B give the text "A and B".
			String sActions = String.join( _AND, newRuleIds );
			return Messages.getFormatted( Messages.REPLACED_RULE_SETUP_PROBLEM, sDeprecateRuleName, sActions );

		}
	}

	private static class ReplaceAndRemoveActions extends RuleActions {

		public ReplaceAndRemoveActions( List<DeprecatedRules.BaseAction> actions ) {
			super( actions );
		}

		@Override
		String getErrorMessage( String sDeprecateRuleName ) {
			// Grouping keeps each type's ids in their original order. Only the REPLACED ids reach
			// the message: for [REPLACED X, REPLACED Y, REMOVED Z] the text is "X and Y", and Z
			// does not appear.
			Map<DeprecatedRules.EActionType, List<String>> rulesGroupedByAction =
					_actions.stream()
					        .collect( Collectors.groupingBy( DeprecatedRules.BaseAction::getActionType,
					                Collectors.mapping( DeprecatedRules.BaseAction::getId,
					                        Collectors.toList() ) ) );
			List<String> replacedByRules = rulesGroupedByAction.getOrDefault( DeprecatedRules.EActionType.REPLACED, Collections.emptyList() );
			String sReplacedByRules = String.join( _AND, replacedByRules );
			return Messages.getFormatted( Messages.REPLACED_AND_REMOVED_RULE_SETUP_PROBLEM, sDeprecateRuleName, sReplacedByRules );
		}
	}

	/**
	 * Fixed identity of a deprecated rule taken from the XML model; its id is both the lookup key
	 * in checkConfiguration and the first message argument.
	 */
	private static class RuleDescriptor {
		final String _id;
		final String _since;
		final int _severity;

		public RuleDescriptor( String _id, String _since, int _severity ) {
			this._id = _id;
			this._since = _since;
			this._severity = _severity;
		}
	}

	/**
	 * Separator placed between rule ids in replacement messages.
	 */
	private static final String _AND = " and ";
}
