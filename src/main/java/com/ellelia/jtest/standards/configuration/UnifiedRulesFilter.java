/*
 * Rejects rules that only duplicate another rule inside a unified rule's run. The constructor maps
 * each unified rule by its original rule's id, using the rules service. If the service is missing,
 * the map stays empty and every rule is allowed.
 */
package com.ellelia.jtest.standards.configuration;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.standards.api.rules.IRulesFilter;
import com.ellelia.xtest.configuration.api.rules.IClonedRuleDescription;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.configuration.api.rules.IRuleRun;
import com.ellelia.xtest.configuration.api.rules.IRulesService;
import com.ellelia.xtest.configuration.api.rules.IUnifiedRule;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public class UnifiedRulesFilter implements IRulesFilter, IJtestLogger{

    /**
     * Keyed by the unified rule's original rule id; two unified rules with the same original id
     * leave only the later one in the map.
     */
    private Map<String, IUnifiedRule> unifiedRuleMap = new HashMap<>();

    public UnifiedRulesFilter( IJtestApplicationContext context) {

      IRulesService service =(IRulesService) ServiceUtil.getService( IRulesService.class, context);
      if (service == null) {
        warn( IRulesService.class.getName() + " was not found!" );
        return;
      }
      List<IUnifiedRule> unifiedRules = service.getUnifiedRules(context.getTestConfiguration().getProperties());
      unifiedRules.forEach(it -> unifiedRuleMap.put(it.getOriginalRule().getRuleId(), it));
    }

    @Override
    public boolean isAllowed(@Nonnull IRuleDescription rule) {
      String originalRuleId;
      // A cloned rule is looked up by its original's id but matched within runs by its own id.
      if (rule instanceof IClonedRuleDescription){
        originalRuleId = ((IClonedRuleDescription) rule).getOriginal().getRuleId();
      } else {
        originalRuleId = rule.getRuleId();
      }
      String ruleId = rule.getRuleId();
      return isAllowedAsUnified(originalRuleId, ruleId);
    }

    /**
     * Rules with no unified entry are allowed. Otherwise the first run listing the id decides: for
     * a run [A, B], id A is allowed and id B is rejected. Runs with fewer than two rules are
     * skipped, and an id that appears in no run is allowed.
     */
    private boolean isAllowedAsUnified( String originalRuleId, String ruleId ) {
      IUnifiedRule unifiedRule = unifiedRuleMap.get( originalRuleId );
      if(unifiedRule == null) {
        return true;
      }
      List<IRuleRun> ruleRuns = unifiedRule.getRuleRuns();
      for(IRuleRun ruleRun: ruleRuns) {
        List<IRuleDescription> rules = ruleRun.getRules();
        if (rules.size() <=1 ) {
          debug("invalid number of rules in rule run!" );
          continue;
        }
        boolean firstRule = true;
        for(IRuleDescription ruleDescription: rules) {
          if(ruleDescription.getRuleId().equals( ruleId )) {
            if (firstRule) {
              return true;
            }
            debug( "Rule with id=" + ruleDescription.getRuleId() + " disallowed due to be a duplicate");
            return false;
          }
          firstRule = false;
        }
      }
      return true;
    }
  }
