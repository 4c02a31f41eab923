/*
 * Restricts the shared rule list to rules of the "Java" dictionary and sends the accepted ones to
 * a JavaEnforcer, which reset later replaces through getNewEnforcer.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java;

import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.IJavaCwjEnforcer;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.RuleWizardRuleList;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.rule.WizardRule;

import webtool.wizard.RuleEnforcer;

public class JavaRuleWizardRuleList extends RuleWizardRuleList
{

    public JavaRuleWizardRuleList()
    {
        // Must build the same enforcer type as getNewEnforcer, since reset swaps that one in.
        super(new JavaEnforcer(null, new RuleEnforcer(), "Java"));
    }

    @Override
    protected IJavaCwjEnforcer getNewEnforcer()
    {
        // Each call builds its own RuleEnforcer rather than reusing the one held by the enforcer
        // being replaced.
        return new JavaEnforcer(null, new RuleEnforcer(), "Java"); 
    }

    @Override
    protected boolean acceptRule(WizardRule rule)
    {
        // Putting the literal first makes a null dictionary give false instead of throwing, and
        // the match is case-sensitive, so addRule returns false for "java".
        if (rule != null && "Java".equals(rule.getDictionary())) { //$NON-NLS-1$
            return true;
        }
        return false;
    }
    
}
