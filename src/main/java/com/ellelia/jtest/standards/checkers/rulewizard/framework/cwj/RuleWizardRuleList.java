/*
 * Gathers accepted wizard rules into one enforcer and maps each rule's internal id to the position
 * at which it was added. Rules requested later by id are matched by that position to entries in
 * the enforcer's rule and SingleEnforcer arrays. Subclasses decide which rules are accepted and
 * how a replacement enforcer is built. Rules are added first. The first getEnforcer call refreshes
 * the enforcer once, and getWizardRulePairs reads its arrays through that call. reset discards the
 * enforcer and the id map so rules can be added again.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj;

import com.ellelia.jtest.standards.api.rules.IRuleImplementation;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.rule.WizardRule;
import com.ellelia.xtest.logging.api.ParasoftLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import webtool.wizard.SingleEnforcer;

import wizard.rule.Rule;
import wizard.rule.RuleFile;

public abstract class RuleWizardRuleList {
    private static final ParasoftLogger LOGGER = ParasoftLogger.getLogger(RuleWizardRuleList.class);
    private IJavaCwjEnforcer                    _enforcer;
    /**
     * The value is the insertion position: the first accepted rule maps to 0, the second to 1, and
     * so on.
     */
    private final Map<String, Integer>          _ruleMap;   // string is internal id
    /**
     * True once the current enforcer has been refreshed; reset clears it so the next enforcer is
     * refreshed as well.
     */
    private boolean                             _refresh = false;

    protected RuleWizardRuleList(IJavaCwjEnforcer enforcer) {
        super();
        _ruleMap = new HashMap<String, Integer>();
        _enforcer = enforcer;
    }

    public Collection<String> getRulesId() {
        return _ruleMap.keySet();
    }

    /**
     * Returns true whenever the subclass accepts the rule, even when its id is a duplicate and
     * nothing is added.
     */
    public final boolean addRule(WizardRule rule) {
        if (acceptRule(rule)) {
            final File file = rule.getFile();
            final RuleFile ruleFile = new RuleFile(file, true, true);
            final String internalId = rule.getInternalId();
            if (!_ruleMap.containsKey(internalId)) {
                _enforcer.addRuleObject(ruleFile);
                // size() before put gives the next position, e.g. with two rules mapped the new
                // one gets 2. Duplicates never reach here, so positions stay dense.
                _ruleMap.put(rule.getInternalId(), _ruleMap.size());
            } else {
                LOGGER.error("Duplicated rule id : " + internalId + " in rule file " + rule.getFile());//$NON-NLS-1$ //$NON-NLS-2$
            }
            return true;
        }
        return false;
    }

    protected abstract boolean acceptRule(WizardRule rule);

    public final IJavaCwjEnforcer getEnforcer() {
        // The refresh happens only on first access; rules added after that get no further refresh
        // until reset.
        if (!_refresh) {
            _enforcer.refresh();
            _refresh = true;
        }
        return _enforcer;
    }

    public WizardRulePair[] getWizardRulePairs(List<IRuleImplementation> rules) {
        final Rule[] wRules = getEnforcer().getWebtoolRules();
        final SingleEnforcer[] singleEnforcers = getEnforcer().getSingleEnforcers();

        // Positions from the id map index both arrays, so a length mismatch would pair the wrong
        // entries; an empty array is returned instead.
        if (wRules.length != singleEnforcers.length) {
            LOGGER.error("Size of rule is not same as size of single enforcer:" + wRules.length + " != " //$NON-NLS-1$ //$NON-NLS-2$
                    + singleEnforcers.length);
            return new WizardRulePair[0];
        }

        final List<WizardRulePair> ruleList = new ArrayList<WizardRulePair>();
        final int ruleNum = wRules.length;
        for (int ii = 0; ii < rules.size(); ii++) {
        	IRuleImplementation rule = rules.get(ii);
			// Ids never added, or cleared by reset, are logged and skipped. The result follows the
			// order of the requested list, not the add order.
			Integer index = _ruleMap.get(rule.getId());
			if (index == null) {
				LOGGER.error("Cannot find rulewizard id : " + rule.getId());//$NON-NLS-1$
				continue;
			}
			if (index>= ruleNum) {
				LOGGER.error("Rule Index is larger than the rule size : " + index + ">=" + ruleNum);//$NON-NLS-1$ //$NON-NLS-2$
				continue;
			}
				
			Rule wRule = wRules[index];
			SingleEnforcer singleEnforcer = singleEnforcers[index];
			
			// Only entries where both values are present are paired; the rest are logged and left
			// out.
			if (wRule == null && singleEnforcer == null) {
				LOGGER.warn("Webtool rule and SingleEnforcer are null at index " + index);//$NON-NLS-1$
			} else if (singleEnforcer == null) {
				LOGGER.error("SingleEnforcer for rule " + wRule + " is null");//$NON-NLS-1$ //$NON-NLS-2$
			} else if (wRule == null) {
				LOGGER.error("Rule for SingleEnforcer " + singleEnforcer + " is null");//$NON-NLS-1$ //$NON-NLS-2$
			} else {
				ruleList.add(new WizardRulePair(wRule, singleEnforcer));
			}
		}

        return ruleList.toArray(new WizardRulePair[ruleList.size()]);
    }

    protected abstract IJavaCwjEnforcer getNewEnforcer();

    public void reset() {
        // The old enforcer is reset before the subclass supplies a new one; the map and flag are
        // cleared so positions start again from 0.
        _enforcer.reset();
        _enforcer = getNewEnforcer();
        _ruleMap.clear();
        _refresh = false;
    }

    public static class WizardRulePair {

        private final Rule           _rule;
        private final SingleEnforcer _singleEnforcer;

        WizardRulePair(Rule rule, SingleEnforcer singleEnforcer) {
            this._rule = rule;
            this._singleEnforcer = singleEnforcer;
        }

        public final SingleEnforcer getSingleEnforcer() {
            return _singleEnforcer;
        }

        public final Rule getWizardRule() {
            return _rule;
        }
    }
}
