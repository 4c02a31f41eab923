/*
 * Runs each rule of a prepared set against one CompilationUnitUsable and gathers the violations
 * that rules report back onto that usable. apply stores the usable in _usable for the whole call
 * so report can reach it. For each WizardRulePair it then sets the current rule, has the pair's
 * SingleEnforcer search the parsed unit and run its collectors, and in finally clears and resets
 * that enforcer. A failure in one rule is logged and the loop moves on to the next. refresh
 * prepends parser-API imports to the Jython code template and makes Jython the default scripting
 * language before bootstrapping.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj;

import com.ellelia.app.App;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.common.IParsedUnit;
import com.ellelia.jtest.parser.api.exception.UnknownBindingException;
import com.ellelia.jtest.standards.checkers.rulewizard.IRuleWizardAnalyzerConsts;
import com.ellelia.jtest.standards.checkers.rulewizard.internal.WizardRulePair;
import com.ellelia.jtest.util.debug.VerboseDebug;
import com.ellelia.jtest.util.debug.VerboseLogger;
import com.ellelia.scripting.ScriptedUserLanguage;
import com.ellelia.scripting.ScriptingLanguageManager;
import com.ellelia.scripting.UserLanguage;
import com.ellelia.scripting.jython.JythonLanguage;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.ToolUsable;
import com.ellelia.xtest.common.profiler.PerformanceMeter;
import com.ellelia.xtest.common.profiler.Profiler;

import java.util.Vector;

import webtool.mime.MIMEType;
import webtool.wizard.Engine;
import webtool.wizard.GenericEnforcer;
import webtool.wizard.RuleContext;
import webtool.wizard.RuleEnforcer;
import webtool.wizard.SingleEnforcer;

import wizard.rule.Rule;

public abstract class CwjEnforcer extends GenericEnforcer implements IJavaCwjEnforcer, IJtestLogger {
  protected CwjEnforcer(Engine engine, RuleEnforcer e, String dictionary) {
    super(engine, e);
    _dictionary = dictionary;
  }
  
  public RuleContext createRuleContext(Rule rule, RuleEnforcer re, GenericEnforcer ge) {
    return new CwjRuleContext(rule, re, ge);
  }
  
  /**
   * Declines every usable by MIME type; apply checks the input's class instead.
   */
  public boolean accepts(ToolUsable usable, MIMEType type) {
    return false;
  }
  
  public boolean apply(final ToolUsable input, BatchContext bc) throws InterruptedException {
    // Other inputs return false before _usable is touched.
    if (!(input instanceof CompilationUnitUsable)) {
      return false;
    }
    try {
      // make sure the JavaScript class loader manager is initialized
      JavaScriptClassLoaderManager.init();
      
      CompilationUnitUsable usable = (CompilationUnitUsable) input;
      // _usable must be set before any rule runs, so that report() calls made during a search land
      // on this file. The outer finally clears it, so report only works while apply is running.
      setICompilationUnitUsable(usable);

      WizardRulePair[] wrPairs = usable.getWizardRulePairs();
      Object obj = null;
      
      // If the wrapper or its parsed unit cannot be obtained, obj stays null and every rule still
      // runs with null nodes. The error is logged only when verbose logging is on.
      try {
        IParsedUnitWrapper<IParsedUnit> wrapped = usable.getParsedNodes();
        obj = wrapped.getParsedUnit();
      }
      catch (Exception e) {
        if (VerboseLogger.isEnabled()) {
          error(e);  
        }
      }
      
      for (int i = 0; i < wrPairs.length; ++i) {
        SingleEnforcer enf = wrPairs[i].getSingleEnforcer();
        Rule wrule = wrPairs[i].getWizardRule();
        PerformanceMeter meter = null;
        String ruleId = wrule.getMetaData().getId();
        // Meters come from a static profiler keyed by rule id, so time for a rule adds up across
        // all files and enforcers.
        meter = RULE_STATS_PROFILER.getMeter(Rule.class, ruleId);
        try {
          if (VerboseDebug.isEnabled("RULE_STATS_LOGGER")) {
            debug("Running: " + ruleId + " on file: " + usable.getIFile()); 
          }
          meter.start();
          long startTime = System.currentTimeMillis();
          
          // The current rule is set before search so getCurrentWebtoolRule reports it during the
          // walk. doCollectors runs only after the search returns.
          setCurrentRule(wrule);
          enf.search(new CwjDeepEnforcer.DataObject(wrule, obj));
          enf.doCollectors();
          
          long endTime = System.currentTimeMillis();
          if (VerboseDebug.isEnabled("RULE_STATS_LOGGER")) {
            debug("Finished running: " + ruleId + ". Time: " + (endTime - startTime) + " ms");
          }
        }
        catch (UnknownBindingException e) {
          //continue
          debug("Fail in rule: " + ruleId + ". Exception: " + e.getMessage());
        }
        catch (NoClassDefFoundError e) {
          //continue
          debug("Fail in rule: " + ruleId + ". Exception: " + e.getMessage());
        }

        // log any other failure and continue with the next rule
        catch (Throwable e) {
          // Missing bindings and missing classes are only debug-logged. Every other Throwable,
          // including an InterruptedException from search, lands here and the loop continues. The
          // class-wide lock keeps the lines of two such failures from interleaving.
          synchronized (CwjEnforcer.class) {
            error("Fail in rule: " + ruleId + " at: " + usable.getFile());
            if (VerboseDebug.isEnabled("RW_LOGGER")) {
              debug("Parsed unit content: " + obj);
            }          
            error(e);
          }
        }
        finally {
          // This runs even after a failure, so enforcer state from one rule and file does not
          // carry into the next run.
          enf.clearAllNodeReferences();
          enf.reset();
          meter.stop();
        }
      }
      return true;
    }
    finally {
      // Clears _usable even if setup throws before or outside the rule loop.
      resetObject();
    }
  }
  
  private void resetObject() {
    _usable = null;
  }
  
  private void setICompilationUnitUsable(CompilationUnitUsable usable) {
    _usable = usable;
  }
  
  public CompilationUnitUsable getICompilationUnitUsable() {
    return _usable;
  }
  
  /**
   * Valid only during apply, because _usable is null at any other time.
   */
  public void report(RuleWizardViolation violation) {
    _usable.addErrorr(violation);
  }
  
  public Rule getCurrentWebtoolRule() {
    return getCurrentRule();
  }

  public void refresh() {
    PerformanceMeter meter = Profiler.getDefault().getMeter(getClass(), "CwjEnforcer.refresh()");
    meter.start();
    setJythonScriptImport();
    bootstrap();
    meter.stop();
  }
  
  /**
   * Each call prepends the import lines to whatever template is current, so calling refresh twice
   * adds them twice. The Jython language becomes the default whenever the manager exists, even if
   * the template was left unchanged.
   */
  private static void setJythonScriptImport() {
    ScriptingLanguageManager man = 
      (ScriptingLanguageManager) App.getAppFeature("com.ellelia.scripting.ScriptingLanguageManager");
    if (man != null) {
      UserLanguage ul = man.getLanguage(JythonLanguage.class);
      if (ul != null && ul instanceof ScriptedUserLanguage) {
        ScriptedUserLanguage sul = (ScriptedUserLanguage) ul;
        String template = sul.getCodeTemplate();
        // add to existing template
        template = 
          "import sys\n"
          + "sys.add_package('com.ellelia.jtest.parser.api')\n" 
          + "sys.add_package('com.ellelia.jtest.parser.api.java')\n"
          + "from com.ellelia.jtest.parser.api.java import *\n"
          + template;
        sul.setCodeTemplate(template);
      }
      man.setDefaultLanguage(ul);
    }
  }
  
  // IJavaCwjEnforcer impl

  public SingleEnforcer[] getSingleEnforcers() {
    return super.getEnforcers();
  }
  
  /**
   * Returns the parent's own array and, below, its own Vector, not copies.
   */
  public Rule[] getWebtoolRules() {
    return super.rules;
  }
  
  public Vector getRuleObject() {
    return super.ruleObjects;
  }
  
  /**
   * The dictionary string given at construction serves as the language name.
   */
  public String getLanguage() {
    return _dictionary;
  }
  
  private final String _dictionary;
  private CompilationUnitUsable _usable;
  
  /**
   * Static, so all instances share one set of per-rule meters.
   */
  private static final Profiler RULE_STATS_PROFILER = Profiler.getProfiler(IRuleWizardAnalyzerConsts.ANALYZER_PROFILER_ID);

}
