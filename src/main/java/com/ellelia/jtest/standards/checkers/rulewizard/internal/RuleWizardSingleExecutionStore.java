/*
 * Builds, for each enforcer, the array of webtool rule and single-enforcer pairs used in one
 * execution. The constructor loads the rule implementations from the rules core service, keeps the
 * wizard rules that are enabled in the test configuration, and records clone and modified ids in a
 * RulesIdMap. getWizardRulePairs looks up the original rules and the enforcer in the shared common
 * store, loads the matching rule files into the enforcer and refreshes it. It then caches the
 * pairs by enforcer name, so later calls reuse them.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.internal;

import com.ellelia.jtest.analyzer.ITestConfigurationFacade;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.standards.api.rules.IRuleImplementation;
import com.ellelia.jtest.standards.api.rules.IRuleWizardImplementation;
import com.ellelia.jtest.standards.api.rules.IRulesCoreService;
import com.ellelia.jtest.standards.checkers.rulewizard.configuration.RuleWizardPreferences;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.IJavaCwjEnforcer;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.rule.WizardRule;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import webtool.wizard.SingleEnforcer;

import wizard.rule.Rule;
import wizard.rule.RuleFile;

public class RuleWizardSingleExecutionStore implements IJtestLogger {

  /**
   * Lazily created cache from enforcer name to its pairs; an entry is built once and then returned
   * unchanged.
   */
  private Map<String, WizardRulePair[]>_wizardRulePairs = null; 
  private RuleWizardCommonExecutionStore _commonStore = null;
  private RulesIdMap _ruleIdMap = null;
  private List<IRuleWizardImplementation>_enabledRules = null;
  
  private IJtestApplicationContext _context = null;
  private ITestConfigurationFacade _testConfiguration = null;
  
  /**
   * Static, so refreshes are serialized across every instance of this store, not only within one.
   */
  private static final Object _LOCK = new Object();
  
  protected RuleWizardSingleExecutionStore(
    IJtestApplicationContext context,
    RuleWizardPreferences ruleWizardPreferences,
    RuleWizardCommonExecutionStore rulewizardCommonStore
  ) {
    _context = context;
    _commonStore = rulewizardCommonStore;
    _ruleIdMap = new RulesIdMap();
    _testConfiguration = ruleWizardPreferences.getTestConfiguration();
    // Keeps a rule only when the configuration flag under its own id is true, and fills _ruleIdMap
    // as a side effect, so the map only knows enabled clones and modified rules.
    _enabledRules = loadImplementations( _context ).stream()
      .filter( rule -> {
        if ( _testConfiguration.getBoolean( rule.getId() ) ) {
          if ( rule.isClone() ) {
            _ruleIdMap.addClonedId( rule.getOriginalId(), rule.getId() );
          }
          if ( rule.isModified() ) {
            _ruleIdMap.addModifiedId( rule.getOriginalId(), rule.getId() );
          }
          return true;
        }
        return false;
      } )
      .collect( Collectors.toList() );
  }
  
  public WizardRulePair[] getWizardRulePairs( String sEnabledEnforcer ) {
    if ( _wizardRulePairs == null ) {
      _wizardRulePairs = new HashMap<>();
    }
    if ( _wizardRulePairs.get( sEnabledEnforcer ) == null ) {
      IJavaCwjEnforcer enabledEnforcer = _commonStore.getEnforcer( sEnabledEnforcer );
      // Reset before adding rule files, so the enforcer holds only the rules added below.
      enabledEnforcer.reset();
      // Rules are looked up by original id, so a clone and its original resolve to the same
      // source; the set drops duplicates, by WizardRule equality, before any file is added.
      Set<WizardRule> wizardRules = new HashSet<>();
      _enabledRules.stream().forEach( rule -> {
        WizardRule wizardRule = _commonStore.getRule( rule.getOriginalId() );
        // Only rules whose dictionary equals the enforcer's language are loaded into it.
        if ( wizardRule.getDictionary().equals( enabledEnforcer.getLanguage() ) ) {
          wizardRules.add( wizardRule );
        }
      } );
      wizardRules.stream()
        .forEach( rule -> {
          File file = rule.getFile();
          RuleFile ruleFile = new RuleFile( file, true, true );
          enabledEnforcer.addRuleObject( ruleFile );
        } );
      synchronized( _LOCK ) {
        enabledEnforcer.refresh();
      }
      Rule[] aRules = enabledEnforcer.getWebtoolRules();
      SingleEnforcer[] aEnforcers = enabledEnforcer.getSingleEnforcers();
      WizardRulePair[] pairs = new WizardRulePair[ aRules.length ];
      // The two arrays are paired by index. At the first index where either side is null the loop
      // stops with a warning, leaving that slot and every later one null, so callers may see null
      // entries at the end.
      for ( int i = 0; i < aRules.length; i++ ) {
        if ( aRules[ i ] == null && aEnforcers[ i ] == null ) {
          warn( "Webtool rule and SingleEnforcer are null at index: " + i );
          break;
        }
        if ( aEnforcers[ i ] == null ) {
          warn( "SingleEnforcer for rule: " + aRules[ i ] + " is null" );
          break;
        }
        if ( aRules[ i ] == null ) {
          warn( "Rule for SingleEnforcer: " + aEnforcers[ i ] + " is null" );
          break;
        }
        pairs[ i ] = new WizardRulePair( aRules[ i ], aEnforcers[ i ] );
      }
      // A result, even a partly filled one, is cached and never rebuilt for this name.
      _wizardRulePairs.put( sEnabledEnforcer, pairs );
    }
    return _wizardRulePairs.get( sEnabledEnforcer );
  }
  
  public ITestConfigurationFacade getTestConfiguration() {
    return _testConfiguration;
  }
  
  /**
   * Requests every rule under the rule wizard id with an accept-all filter and keeps only those
   * implementing IRuleWizardImplementation.
   */
  private List<IRuleWizardImplementation> loadImplementations( IJtestApplicationContext context ) {
    IRulesCoreService rulesCore = ServiceUtil.getService(IRulesCoreService.class, context);
    List<IRuleImplementation> rules =
        rulesCore.getRules( IRulesCoreService.ACCEPT_ALL_FILTER, "com.ellelia.jtest.standards.checkers.rulewizard" ); //$NON-NLS-1$
    List<IRuleWizardImplementation> ruleWizardImplementations = new ArrayList<>();
    rules.stream().forEach( ruleImpl -> {
      if ( ruleImpl instanceof IRuleWizardImplementation ) {
        ruleWizardImplementations.add( ( IRuleWizardImplementation )ruleImpl );
      }
    } );
    return ruleWizardImplementations;
  }

  public RulesIdMap getRuleIdMap() {
    return _ruleIdMap;
  }

}
