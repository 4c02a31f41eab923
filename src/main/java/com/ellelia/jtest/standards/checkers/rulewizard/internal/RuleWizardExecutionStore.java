/*
 * Pooled pair of a shared common store, borrowed from its own pool, and a single-execution store
 * built for it. getInstance, returnInstance and invalidate follow the same pooling scheme as the
 * common store. invalidate hands every pooled pair's common store back to the common pool and
 * empties this pool.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.internal;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.standards.checkers.rulewizard.configuration.RuleWizardPreferences;

import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;

public class RuleWizardExecutionStore {

  private RuleWizardCommonExecutionStore _ruleWizardCommonExecutionStore = null;
  private RuleWizardSingleExecutionStore _ruleWizardSingleExecutionStore = null;
  
  private static class LazyInitializer {
    private static boolean _bIsClean = true;
    private static final Deque<RuleWizardExecutionStore> FREE_INSTANCES 
                                        = new ConcurrentLinkedDeque<RuleWizardExecutionStore>();
    private static final RuleWizardExecutionStore get(IJtestApplicationContext context,
                                                      RuleWizardPreferences preferences){
      RuleWizardExecutionStore instance = FREE_INSTANCES.pollLast();
      if(instance != null){ 
        return instance;
      }
      
      // The preferences are used only when a new pair is built; a pooled pair is returned whatever
      // preferences are passed.
      RuleWizardCommonExecutionStore common = RuleWizardCommonExecutionStore.getInstance(context);
      RuleWizardSingleExecutionStore single = new RuleWizardSingleExecutionStore(context, preferences, common);
      RuleWizardExecutionStore cache = new RuleWizardExecutionStore(common, single);
      FREE_INSTANCES.add(cache);
      _bIsClean = false;
      return get(context, preferences);
    }
    
    public static final void invalidateAll() {
      _bIsClean = true;
      // Each common store is pushed back only if the common pool has not itself been invalidated;
      // otherwise it is dropped.
      FREE_INSTANCES.stream().forEach(instance-> RuleWizardCommonExecutionStore.returnInstance(instance.getCommonStore()));
      // Unlike the common store pool, this pool is emptied, so the next getInstance builds new
      // pairs.
      FREE_INSTANCES.clear();
      
    }
    public static final void returnRulewizardCache(RuleWizardExecutionStore cache) {
      if(!_bIsClean){
        FREE_INSTANCES.push(cache);
      }
    }
  }
  
  public static RuleWizardExecutionStore getInstance(IJtestApplicationContext context, RuleWizardPreferences ruleWizardPreferences) {
    return LazyInitializer.get(context,ruleWizardPreferences);
  }
  
  public static void returnInstance(RuleWizardExecutionStore cache) {
    LazyInitializer.returnRulewizardCache(cache);
  }
  
  public static void invalidate() {
    LazyInitializer.invalidateAll();
  }
  
  private RuleWizardExecutionStore(RuleWizardCommonExecutionStore common, 
                                   RuleWizardSingleExecutionStore single){
    _ruleWizardCommonExecutionStore = common;
    _ruleWizardSingleExecutionStore = single;
  }
  
  public RuleWizardCommonExecutionStore getCommonStore() {
    return _ruleWizardCommonExecutionStore;
  }
  
  public RuleWizardSingleExecutionStore getSingleStore() {
    return _ruleWizardSingleExecutionStore;
  }
  
}
