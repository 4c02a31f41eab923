/*
 * Pooled store holding the rules loaded from the configured rule directories and one enforcer per
 * language. Callers borrow an instance with getInstance and give it back with returnInstance.
 * invalidate clears the loaded rule map of every pooled instance, so the next lookup rereads the
 * disk, while directories and enforcers are kept. Rules are keyed by their internal id, and both
 * getRule and isRuleSupportTypeFile reload on demand.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.internal;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.IJavaCwjEnforcer;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaEnforcer;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextEnforcer;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property.PropertyEnforcer;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.rule.WizardRule;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.xml.JavaXMLEnforcer;

import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedDeque;

import webtool.wizard.RuleEnforcer;

public class RuleWizardCommonExecutionStore {

  /**
   * Null until loaded or after cleanup; loadRulesFromDisk fills it again on the next lookup.
   */
  private Map<String, WizardRule> _wizardRulesMap = null;
  private Map<String, IJavaCwjEnforcer> _enforcers = new HashMap<>();
  private Map<String, String> _directories = new HashMap<>();
  
  private static class LazyInitializer {
    /**
     * True after invalidation, which makes returned instances be dropped; creating a new instance
     * sets it to false.
     */
    private static boolean _bIsClean = true;
    private static final Deque<RuleWizardCommonExecutionStore> FREE_INSTANCES 
                                        = new ConcurrentLinkedDeque<RuleWizardCommonExecutionStore>();
    private static final RuleWizardCommonExecutionStore get(IJtestApplicationContext context){
      // Takes from the tail, where new instances are added, while returned ones are pushed at the
      // head. A pooled instance is handed out whatever context is passed.
      RuleWizardCommonExecutionStore instance = FREE_INSTANCES.pollLast();
      if(instance != null){ 
        return instance;
      }
      
      // The context is used only when an instance has to be built. The recursive call polls the
      // new instance back out, and if another thread takes it first the call simply builds
      // another.
      RuleWizardCommonExecutionStore cache = new RuleWizardCommonExecutionStore(context);
      FREE_INSTANCES.add(cache);
      _bIsClean = false;
      return get(context);
    }
    
    public static final void invalidateAll() {
      _bIsClean = true;
      // Only instances sitting in the pool are cleaned; instances that are borrowed keep their
      // rule map, and all pooled instances stay in the deque.
      FREE_INSTANCES.stream().forEach(instance->instance.cleanup());
      
    }
    public static final void returnRulewizardCache(RuleWizardCommonExecutionStore cache) {
      // After invalidate, returned instances are discarded until a new instance is created.
      if(!_bIsClean){
        FREE_INSTANCES.push(cache);
      }
    }
  }
  
  public static RuleWizardCommonExecutionStore getInstance(IJtestApplicationContext context) {
    return LazyInitializer.get(context);
  }
  
  public static void returnInstance(RuleWizardCommonExecutionStore cache) {
    LazyInitializer.returnRulewizardCache(cache);
  }
  
  public static void invalidate() {
    LazyInitializer.invalidateAll();
  }
  
  private RuleWizardCommonExecutionStore(IJtestApplicationContext context){
    // Directories must be filled before loading, because the loader reads them; rules are loaded
    // eagerly here and enforcers built last.
    initDirectories(context);
    loadRulesFromDisk();
    prepareEnforcers();
  }
  
  private void initDirectories(IJtestApplicationContext context) {
    Properties pref = context.getPreferences();
    // A missing preference is stored as null. The loader calls endsWith on jtest.installdir, so
    // that one must be set.
    _directories.put("jtest.installdir", pref.getProperty("jtest.installdir"));
    _directories.put("rules.provider_rulewizard_builtin.directory", pref.getProperty("rules.provider_rulewizard_builtin.directory"));
    _directories.put("rules.provider_rulewizard_team.dir", pref.getProperty("rules.provider_rulewizard_team.dir"));
    _directories.put("rules.provider_rulewizard_dtp.dir", pref.getProperty("rules.provider_rulewizard_dtp.dir"));
    _directories.put("rules.provider_rulewizard_user.dir", pref.getProperty("rules.provider_rulewizard_user.dir"));
  }

  private void prepareEnforcers(){
    // The keys are the dictionary names that getEnforcer is asked for; each enforcer gets a null
    // engine and its own RuleEnforcer.
    _enforcers.put("Java", new JavaEnforcer(null, new RuleEnforcer(), "Java"));
    _enforcers.put("JavaText", new JavaTextEnforcer(null, new RuleEnforcer(), "JavaText"));
    _enforcers.put("XML", new JavaXMLEnforcer(null, new RuleEnforcer(), "XML"));
    _enforcers.put("Property", new PropertyEnforcer(null, new RuleEnforcer(), "Property"));
  }

  public boolean isRuleSupportTypeFile(String originalId, List<String> typeLanguages){
    WizardRule wizardRule = loadRulesFromDisk().get(originalId);
    // True only when a rule with this id exists and its dictionary is in the given list; an
    // unknown id gives false.
    if(wizardRule != null && typeLanguages.contains(wizardRule.getDictionary())){ return true;}
    return false;
  }

  public IJavaCwjEnforcer getEnforcer(String enabledLang){
    return _enforcers.get(enabledLang);
  }

  public WizardRule getRule(String originalId){
    return loadRulesFromDisk().get(originalId);
  }

  protected void cleanup() {
    _wizardRulesMap = null;
  }
  
  private Map<String, WizardRule> loadRulesFromDisk(){
    // The field is read once into a local, so a concurrent cleanup cannot make this call return
    // null.
    Map<String, WizardRule> rules = _wizardRulesMap;
    if(rules == null){
      Map<String, WizardRule> loaded = new HashMap<>();
      Set<WizardRule> wizardRules = RuleWizardFileLoader.loadAllRules(_directories);
      wizardRules.stream().forEach(wizardRule ->{
        String sWizardId = wizardRule.getInternalId();
        // Later entries with the same id overwrite earlier ones, in the set's "id-filename" order.
        // For id "a.b" in files X.rule and Y.rule, the Y.rule rule wins.
        loaded.put(sWizardId, wizardRule);
      });
      _wizardRulesMap = loaded;
      rules = loaded;
    }
    return rules;
  }

}
