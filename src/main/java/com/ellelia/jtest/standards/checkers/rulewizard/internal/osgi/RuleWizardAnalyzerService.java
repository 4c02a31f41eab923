/*
 * Runs rule wizard rules over parsed Java, XML and property files and turns their findings into
 * results. initialize sets up the rule wizard application once from the dictionaries directory
 * preference. processUnit then maps each unit's type to one or more rule languages and runs each
 * language's enforcer over the unit in a batch. It keeps or renames the violations using the rule
 * id map and the test configuration. postAnalyze clears the per-run execution store and, outside
 * CQA mode, the common one, while an unlicensed run reports its enabled rule wizard rules as a
 * setup problem.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.internal.osgi;

import com.ellelia.app.App;
import com.ellelia.gui.BatchExecutor;
import com.ellelia.jtest.analyzer.ITestConfigurationFacade;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.context.api.IPropertyFile;
import com.ellelia.jtest.context.api.IXmlFile;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.common.IParsedUnit;
import com.ellelia.jtest.standards.api.checkers.AbstractStaticAnalyzer;
import com.ellelia.jtest.standards.api.preferences.IStaticRulesAnalyzerPreferences;
import com.ellelia.jtest.standards.api.rules.IRuleImplementation;
import com.ellelia.jtest.standards.api.rules.IRuleWizardImplementation;
import com.ellelia.jtest.standards.api.rules.IRulesCoreService;
import com.ellelia.jtest.standards.checkers.rulewizard.configuration.RuleWizardPreferences;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.CompilationUnitUsable;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.ParserType;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.RuleWizardViolation;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.RuleWizardViolationAlias;
import com.ellelia.jtest.standards.checkers.rulewizard.internal.RuleWizardApp;
import com.ellelia.jtest.standards.checkers.rulewizard.internal.RuleWizardAppLogger;
import com.ellelia.jtest.standards.checkers.rulewizard.internal.RuleWizardCommonExecutionStore;
import com.ellelia.jtest.standards.checkers.rulewizard.internal.RuleWizardExecutionStore;
import com.ellelia.jtest.standards.checkers.rulewizard.internal.RulesIdMap;
import com.ellelia.jtest.standards.checkers.rulewizard.internal.WizardRulePair;
import com.ellelia.jtest.util.problems.NotLicensedRulesSetupProblem;
import com.ellelia.tool.AssortedBatch;
import com.ellelia.util.AppLogger;
import com.ellelia.xtest.analyzers.api.IAnalyzerInfo;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.api.console.IConsole;
import com.ellelia.xtest.configuration.api.ITestConfigurationServiceContext;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import webtool.gui.WebtoolLockWatcher;
import webtool.wizard.GenericEnforcer;
import webtool.wizard.RuleEnforcer;

public class RuleWizardAnalyzerService extends AbstractStaticAnalyzer<IStaticRulesAnalyzerPreferences> implements IJtestLogger {

  @Override
  protected void postAnalyze() {
    super.postAnalyze();
    clean();
    RuleWizardExecutionStore.invalidate();

    // the common store is kept only in CQA mode
    if (Boolean.FALSE.toString()
        .equals(getContext().getPreferences().getProperty("runtime.cqa_mode", Boolean.FALSE.toString()))) {
      RuleWizardCommonExecutionStore.invalidate();
    }
  }

  protected void createPreferences(IJtestApplicationContext context) {
    _preferences = new RuleWizardPreferences(context);
  }

  @Override
  protected RuleWizardPreferences getPreferences() {
    return _preferences;
  }

  @Override
  protected boolean initialize(IConsole console) {
    // Once initialized, later calls return the cached enabled flag without calling the superclass
    // or setting up the app again.
    if (_bInitialized) {
      return _bEnabled;
    }

    if (super.initialize(console)) {
      // initApp sets a JVM system property and static app and logger state, so it runs under the
      // instance lock to keep concurrent calls on this service from interleaving.
      synchronized (this) {
        initApp(getContext());
      }
    }

    return _bEnabled;
  }

  @Override
  protected boolean isAnalyzerEnabled(IStaticRulesAnalyzerPreferences preferences) {
    // Both conditions must hold: the preference switch, and at least one rule wizard rule passing
    // the preference rules filter.
    return (preferences.isAnalyzerEnabled() && isAnyRuleEnabled());
  }

  @Override
  protected boolean isTestableAccepted(final ITestableInput testable) {
    // Narrows the superclass check to Java, XML and property file inputs.
    return super.isTestableAccepted(testable)
        && (testable instanceof IJavaFile || testable instanceof IXmlFile || testable instanceof IPropertyFile);
  }

  /**
   * Returns the results to report for one parsed unit; a unit type with no mapped language skips
   * every enforcer run and yields an empty list.
   */
  protected List<IResult> processUnit(IParsedUnitWrapper<IParsedUnit> wrapper) {
    IJtestApplicationContext context = this.getContext();
    List<IResult> violations = new LinkedList<IResult>();

    // enable Web Tool Lock Watcher logging
    WebtoolLockWatcher.setVerbose(true);

    IFile input = wrapper.getParsedUnit().getResource();
    IParsedUnit.UnitType type = wrapper.getParsedUnit().getType();
    // A JAVA unit maps to "Java" and "JavaText", so it gets two separate enforcer passes whose
    // violations are merged into one list.
    List<String> typeLanguages = getLanguage(type);
    // The borrowed store is handed back through returnInstance just before the method returns.
    RuleWizardExecutionStore ruleWizardStore = RuleWizardExecutionStore.getInstance(context, _preferences);

    ParserType parserType = ParserType.resolveType(type);

    List<RuleWizardViolation> results = new ArrayList<RuleWizardViolation>();

    typeLanguages.stream().forEach(enabledLang -> {
      WizardRulePair[] ruleWizardPairs = ruleWizardStore.getSingleStore().getWizardRulePairs(enabledLang);

      // A language with no loaded rule pairs is skipped without building an enforcer or a batch.
      if (ruleWizardPairs.length < 1) {
        return;
      }

      RuleEnforcer ruleEnforcer = new RuleEnforcer();
      ruleEnforcer.add((GenericEnforcer) ruleWizardStore.getCommonStore().getEnforcer(enabledLang));

      CompilationUnitUsable usable = new CompilationUnitUsable(input, parserType, wrapper, ruleWizardPairs);

      AssortedBatch batch = new AssortedBatch();
      batch.add(usable);

      // If the batch throws, the error is logged and this language is abandoned, but the finally
      // block still collects whatever violations the usable recorded and cleans it up.
      try {
        BatchExecutor.setShowOutput(true);
        BatchExecutor.apply(ruleEnforcer, batch);
      } catch (Exception e) {
        StaticLogger.error(e);
        return;
      } finally {
        results.addAll(usable.getErrors());
        usable.cleanup();
      }
    });

    // The id map links each original rule id to an optional modified id and a set of clone ids;
    // the test configuration says which of those ids are enabled.
    RulesIdMap ruleIdMap = ruleWizardStore.getSingleStore().getRuleIdMap();
    ITestConfigurationFacade testConfiguration = ruleWizardStore.getSingleStore().getTestConfiguration();

    results.stream().forEach(viol -> {
      String sOriginalId = viol.getRuleId();
      String sModifiedId = ruleIdMap.getModified(sOriginalId);
      Set<String> clones = ruleIdMap.getClones(sOriginalId);

      // Example: a violation of rule A with modified id A2 enabled is reported as A2; A itself is
      // then never reported, because the original is added only when no modified id exists.
      if (sModifiedId != null && testConfiguration.getBoolean(sModifiedId)) {
        // report the violation under the modified id:
        violations.add(new RuleWizardViolationAlias(sModifiedId, viol));
      }

      if (sModifiedId == null && testConfiguration.getBoolean(sOriginalId)) {
        violations.add(viol);
      }

      // check if there are clone rules:
      if (clones != null && clones.size() > 0) {
        // add results for all enabled cloned rules:
        clones.stream().forEach(sCloneId -> {
          if (testConfiguration.getBoolean(sCloneId)) {
            violations.add(new RuleWizardViolationAlias(sCloneId, viol));
          }
        });
      }
    });

    RuleWizardExecutionStore.returnInstance(ruleWizardStore);
    return violations;
  }

  @Override
  protected boolean isLicensed(ITestConfigurationServiceContext context, IConsole console) {
    // When unlicensed, this returns false and, if any rule wizard rule is switched on in the test
    // configuration, reports those rule ids as a setup problem.
    if (super.isLicensed(context, console)) {
      return true;
    } else {
      List<String> enabledRules = this.collectEnabledRules(context);

      if (!enabledRules.isEmpty()) {
        NotLicensedRulesSetupProblem setupProblem = new NotLicensedRulesSetupProblem(enabledRules);
        ((IJtestApplicationContext) context).reportSetupResult(setupProblem);
      }
    }
    return false;
  }

  /**
   * Collects the ids of rule wizard rules that pass the preference rules filter; preferences are
   * created on demand here if absent, since the filter comes from them.
   */
  private List<String> collectAllRWRules(final IJtestApplicationContext context) {
    List<String> result = new ArrayList<String>();
    IRulesCoreService rulesCore = ServiceUtil.getService(IRulesCoreService.class, getContext());

    if (getPreferences() == null) {
      createPreferences(context);
    }

    RuleWizardPreferences preferences = getPreferences();
    IAnalyzerInfo analyzerInfo = getAnalyzerInfo();

    List<IRuleImplementation> allRules = rulesCore.getRules(preferences.getRulesFilter(), analyzerInfo.getId());
    for (IRuleImplementation ruleImpl : allRules) {
      if (ruleImpl instanceof IRuleWizardImplementation) {
        // collect ids of Rule Wizard rules
        result.add(ruleImpl.getId());

      }
    }

    return result;

  }

  /**
   * A rule counts as enabled only when its property reads "true" ignoring case; a missing property
   * defaults to "false" and is skipped.
   */
  private List<String> collectEnabledRules(final ITestConfigurationServiceContext context) {
    List<String> result = new ArrayList<String>();

    Properties properties = context.getTestConfiguration().getProperties();

    for (String rwRuleID : collectAllRWRules((IJtestApplicationContext) context)) {
      if (Boolean.TRUE.toString().equalsIgnoreCase(properties.getProperty(rwRuleID, Boolean.FALSE.toString()))) {
        result.add(rwRuleID);
      }

    }

    return result;
  }

  // ///////////////////////////////////////////////////////////////////////////

  private RuleWizardPreferences _preferences = null;

  /**
   * Passes the shared analyzer info to the superclass; _preferences stays null until
   * createPreferences runs.
   */
  protected RuleWizardAnalyzerService(IJtestApplicationContext context) {
    super(RuleWizardAnalyzerInfo.getInstance(), context);
  }

  private void initApp(IJtestApplicationContext context) {
    // intialize the RW app here
    String sDictionariesDir = context.getPreferences().getProperty("jtest.rulewizard.dictionaries.dir");
    RuleWizardApp.setDictionaryDirectories(sDictionariesDir);
    RuleWizardApp.setRuleDir(sDictionariesDir);

    String installRoot = new File(sDictionariesDir).getAbsolutePath();
    System.setProperty("install.root", installRoot);
    App.setApp(new RuleWizardApp());
    AppLogger.setLogger(new RuleWizardAppLogger());

  }

  /**
   * Unlike collectAllRWRules, this uses the accept-all filter, so it returns every rule wizard
   * implementation regardless of the preference rules filter.
   */
  protected List<IRuleWizardImplementation> loadImplementations(IJtestApplicationContext context) {
    IRulesCoreService rulesCore = ServiceUtil.getService(IRulesCoreService.class, context);

    List<IRuleImplementation> rules = rulesCore.getRules(IRulesCoreService.ACCEPT_ALL_FILTER, getAnalyzerInfo().getId());
    List<IRuleWizardImplementation> ruleWizardImplementations = new ArrayList<IRuleWizardImplementation>();
    rules.stream().forEach(ruleImpl -> {
      if (ruleImpl instanceof IRuleWizardImplementation) {
        ruleWizardImplementations.add((IRuleWizardImplementation) ruleImpl);
      }
    });
    return ruleWizardImplementations;
  }

  /**
   * Stops at the first rule wizard implementation passing the preference filter; preferences must
   * already exist, since getPreferences is dereferenced directly.
   */
  private boolean isAnyRuleEnabled() {
    IRulesCoreService rulesCore = ServiceUtil.getService(IRulesCoreService.class, getContext());

    List<IRuleImplementation> allRules = rulesCore.getRules(getPreferences().getRulesFilter(), getAnalyzerInfo().getId());
    for (IRuleImplementation ruleImpl : allRules) {
      if (ruleImpl instanceof IRuleWizardImplementation) {
        return true;
      }
    }

    return false;
  }

  /**
   * Maps a unit type to the rule languages run on it: JAVA gives two, XML and PROPERTY one each,
   * and any other type an empty list.
   */
  private static List<String> getLanguage(IParsedUnit.UnitType type) {
    List<String> sLanguage = new ArrayList<String>();
    switch (type) {
      case JAVA:
        sLanguage.add("Java");
        sLanguage.add("JavaText");
        break;
      case XML:
        sLanguage.add("XML");
        break;
      case PROPERTY:
        sLanguage.add("Property");
        break;
      default:
        // do nothing
        break;
    }
    return sLanguage;
  }

}
