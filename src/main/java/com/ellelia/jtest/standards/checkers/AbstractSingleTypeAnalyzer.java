/*
 * Runs a set of static-analysis rules over each parsed unit, giving every thread its own freshly
 * built copies of the rule objects. The initialize method builds the preferences and loads the
 * installation's default configuration values. It then asks the rules core service for the rules
 * that match the preferences' filter and this analyzer's id, and keeps the ones the subclass's
 * canBeEnabled accepts in _originalRules. It also sets up a ThreadLocal that copies those rules
 * lazily for each thread. The worker from getUnitWorker runs the calling thread's copies on a unit
 * and collects their results, so initialize must run first.
 */
package com.ellelia.jtest.standards.checkers;

import com.ellelia.jtest.analyzer.AbstractJtestAnalyzer;
import com.ellelia.jtest.analyzer.ITestConfigurationFacade;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.common.IParsedUnit;
import com.ellelia.jtest.standards.api.checkers.AbstractStaticAnalyzer;
import com.ellelia.jtest.standards.api.checkers.ParallerUnitExecutor;
import com.ellelia.jtest.standards.api.preferences.IStaticAnalyzerPreferences;
import com.ellelia.jtest.standards.api.preferences.IStaticRulesAnalyzerPreferences;
import com.ellelia.jtest.standards.api.rules.IJtestRule;
import com.ellelia.jtest.standards.api.rules.IRuleImplementation;
import com.ellelia.jtest.standards.api.rules.IRulesCoreService;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.util.problems.NotLicensedRulesSetupProblem;
import com.ellelia.jtest.xtest.common.io.IOUtils;
import com.ellelia.xtest.analyzers.api.IAnalyzerInfo;
import com.ellelia.xtest.common.api.console.IConsole;
import com.ellelia.xtest.configuration.api.ITestConfigurationServiceContext;
import com.ellelia.xtest.logging.api.ParasoftLogger;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public abstract class AbstractSingleTypeAnalyzer
  extends AbstractStaticAnalyzer<IStaticRulesAnalyzerPreferences>
  implements IJtestLogger {

  private static final ParasoftLogger _LOGGER =
      ParasoftLogger.getLogger(AbstractJtestAnalyzer.class);

  /**
   * Rules built once during initialize; in this class they serve only as templates for the
   * per-thread copies and as the basis for the enablement and licensing checks, and are never run
   * on a unit directly.
   */
  protected final List<IJtestRule> _originalRules = new LinkedList<IJtestRule>();
  /**
   * Null until initialize runs and again after clean; the unit worker checks for null and then
   * returns an empty result list.
   */
  private ThreadLocal<List<IJtestRule>> _rules = null;

  protected AbstractSingleTypeAnalyzer(IAnalyzerInfo analyzerInfo, IJtestApplicationContext context) {
    super( analyzerInfo, context );
  }

  @Override
  protected void clean() {
    super.clean();
    _originalRules.clear();
    _rules = null;
  }

  @Override
  protected boolean initialize( IConsole console ) {
    // Double-checked locking: the first check avoids taking the lock once initialized, and the
    // second check inside the lock stops two threads that both passed the first check from loading
    // the rules twice.
    if (_bInitialized) {
      return _bEnabled;
    }
    synchronized(this) {
      if (_bInitialized) {
        return _bEnabled;
      }
      createPreferences( getContext() );

      final IStaticRulesAnalyzerPreferences staticRulesPreferences = getPreferences();
      // Preferences must exist before this call because getRules reads their rules filter and test
      // configuration.
      _originalRules.addAll( getRules( getContext(), staticRulesPreferences, getAnalyzerInfo() ) );
      // initialValue runs the first time a given thread calls get, so each worker thread builds
      // and initializes its own rule instances instead of sharing the originals.
      _rules = new ThreadLocal<List<IJtestRule>>() {
        @Override
        protected List<IJtestRule> initialValue() {
          return AbstractSingleTypeAnalyzer.copy( _originalRules, getContext(), 
              getPreferences() );
        }
      };
      return super.initialize( console );
    }
  }

 @Override
 protected boolean isAnalyzerEnabled( IStaticRulesAnalyzerPreferences preferences ) {
   // For example, when preferences enable the analyzer but no rule passed the filter and
   // canBeEnabled, the result is false.
   boolean resultEnabled = preferences.isAnalyzerEnabled() && isAnyRuleEnabled();
   return resultEnabled;
 }

  protected List<IResult> processUnit( IParsedUnitWrapper<IParsedUnit> parsedFile ) {
    return getUnitWorker().processUnit( parsedFile );
  }

  /**
   * The returned worker runs every per-thread rule on the unit; a rule that throws is logged and
   * skipped, so the remaining rules still contribute their results.
   */
  public ParallerUnitExecutor.IUnitWorker getUnitWorker() {
    return parsedFile -> {
      List<IResult> results = new LinkedList<IResult>();
      if (_rules == null) {
        error( "_rules is null! Please initialize analyzer first" );
        return results;
      }
      for( IJtestRule rule : _rules.get() ) {
        try{
          results.addAll( rule.run( parsedFile.getParsedUnit().getResource(),
              (IStaticAnalyzerPreferences) getPreferences(), null, parsedFile, getAnalyzerInfo() ) );
        }
        catch( Exception e ){
          error( e );
        }
      }
      return results;
    };
  }

 private boolean isAnyRuleEnabled() {
   if(_originalRules.size() > 0)
     return true;
   return false;
 }

  /**
   * Each copy is built through the rule class's public constructor taking a JtestRuleTemplate, fed
   * the original's template, then given the context and preferences and initialized. A rule whose
   * class lacks that constructor, or whose constructor fails, is logged and left out, so the copy
   * list can be shorter than the original.
   */
  private static List<IJtestRule> copy(List<IJtestRule> orginal, IJtestApplicationContext context, 
      IStaticRulesAnalyzerPreferences preferences){
    List<IJtestRule> result = new ArrayList<>( orginal.size() );
    for( IJtestRule rule : orginal ){
      try{
        Constructor<? extends IJtestRule> constructor =
            rule.getClass().getConstructor( JtestRuleTemplate.class );
        IJtestRule newInstance = constructor.newInstance( rule.getRuleTemplate() );
        newInstance.setContext( context );
        newInstance.setPreference( preferences );
        newInstance.init();
        result.add( newInstance );
      }
      catch( SecurityException e ){
        StaticLogger.error( e );
      }
      catch( NoSuchMethodException e ){
        StaticLogger.error( e );
      }
      catch( IllegalArgumentException e ){
        StaticLogger.error( e );
      }
      catch( InstantiationException e ){
        StaticLogger.error( e );
      }
      catch( IllegalAccessException e ){
        StaticLogger.error( e );
      }
      catch( InvocationTargetException e ){
        StaticLogger.error( e );
      }
    }
    return result;
  }

  /**
   * Defaults are written into the test configuration before the service is queried with the
   * filter. Implementations that are not IJtestRule are dropped silently, and the 1000 is only the
   * list's starting capacity, not a limit.
   */
  private List<IJtestRule> getRules( IJtestApplicationContext context, IStaticRulesAnalyzerPreferences staticRulesPreferences, IAnalyzerInfo info ) {
    initTestConfigurationDefaults( context, staticRulesPreferences );

    IRulesCoreService rulesCoreService = (IRulesCoreService)ServiceUtil.getService( IRulesCoreService.class, context );
    List<IRuleImplementation> allRules = rulesCoreService.getRules( staticRulesPreferences.getRulesFilter(), info.getId());
    //initialise all implemented rules
    ArrayList<IJtestRule> rules = new ArrayList<>( 1000 );
    for (IRuleImplementation rule : allRules) {
      if (rule instanceof IJtestRule) {
        IJtestRule implRule = (IJtestRule) rule;
        if (! canBeEnabled( implRule )) {
          continue;
        }
        implRule.setContext( context );
        implRule.setPreference( staticRulesPreferences );
        implRule.init();
        rules.add( implRule );
      }
    }
    return rules;
  }

  private static void initTestConfigurationDefaults( IJtestApplicationContext context, IStaticRulesAnalyzerPreferences staticRulesPreferences ) {
    FileReader defaultsReader = null;
    try {
      // Resolves to the install directory followed by rules and default_configuration.properties,
      // joined with the platform separator.
      File file = new File( context.getInstallDir(), _DEFAULT_VALUE_PROPERTY_FILE_SUFFIX );
      defaultsReader = new FileReader( file );
      Properties defaultProperties = new Properties();
      defaultProperties.load( defaultsReader );

      ITestConfigurationFacade testConfiguration = staticRulesPreferences.getTestConfiguration();
      // Every key in the file becomes a default in the test configuration. Because the loop runs
      // only after load succeeds, a missing or unreadable file sets no defaults and is only
      // logged.
      for( String key : defaultProperties.stringPropertyNames() ) {
        testConfiguration.setDefault( key, defaultProperties.getProperty( key ) );
      }
    }
    catch( IOException e ) {
      StaticLogger.error( "Default values for test configuration are not initialized", e );
    }
    finally {
      // Runs on both the success and the failure path, so the reader is closed whenever it was
      // opened.
      IOUtils.close( defaultsReader );
    }
  }

  /**
   * When the base check fails, this always returns false; if any loaded rule is switched on in the
   * test configuration, a setup problem listing those rule ids is reported as well.
   */
  @Override
  protected boolean isLicensed(ITestConfigurationServiceContext context, IConsole console) {
    if (super.isLicensed( context, console )) {
      return true;
    }
    List<String> enabledRules = collectEnabledRules( context );
    if (!enabledRules.isEmpty()) {
      NotLicensedRulesSetupProblem setupProblem = new NotLicensedRulesSetupProblem( enabledRules );
      ((IJtestApplicationContext)context).reportSetupResult( setupProblem );
    }
    return false;
  }

  private List<String> collectEnabledRules(ITestConfigurationServiceContext context) {
    List<String> result = new ArrayList<>();
    Properties properties = context.getTestConfiguration().getProperties();
    for(IJtestRule jtestRule: _originalRules) {
      // Missing properties count as false, and the comparison ignores case, so "TRUE" marks a rule
      // enabled while "yes" does not.
      if (Boolean.TRUE.toString().equalsIgnoreCase( properties.getProperty( jtestRule.getId(), Boolean.FALSE.toString() ) )) {
        result.add(jtestRule.getId());
      }
    }
    return result;
  }

  /**
   * Subclass hook applied in getRules; rejected rules are never initialized or run.
   */
  protected abstract boolean canBeEnabled( IJtestRule rule );

  private static final String _DEFAULT_VALUE_PROPERTY_FILE_SUFFIX =
      File.separator + "rules" + File.separator + "default_configuration.properties"; //$NON-NLS-1$ //$NON-NLS-2$
}
