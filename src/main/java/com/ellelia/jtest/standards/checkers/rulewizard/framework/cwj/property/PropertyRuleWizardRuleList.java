/*
 * Restricts the shared rule list to rules of the "Property" dictionary and sends the accepted ones
 * to a PropertyEnforcer, which reset later replaces through getNewEnforcer.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.property;

import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.IJavaCwjEnforcer;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.RuleWizardRuleList;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.rule.WizardRule;

import webtool.wizard.RuleEnforcer;

public class PropertyRuleWizardRuleList extends RuleWizardRuleList
{

    public PropertyRuleWizardRuleList()
    {
        // Must build the same enforcer type as getNewEnforcer, since reset swaps that one in.
        super(new PropertyEnforcer(null, new RuleEnforcer(), "Property"));
    }

    @Override
    protected IJavaCwjEnforcer getNewEnforcer()
    {
        // Each call builds its own RuleEnforcer rather than reusing the one held by the enforcer
        // being replaced.
        return new PropertyEnforcer(null, new RuleEnforcer(), "Property"); 
    }

    @Override
    protected boolean acceptRule(WizardRule rule)
    {
        // Putting the literal first makes a null dictionary give false instead of throwing, and
        // the match is case-sensitive, so addRule returns false for "property".
        if (rule != null && "Property".equals(rule.getDictionary())) { //$NON-NLS-1$
            return true;
        }
        return false;
    }
    
}
