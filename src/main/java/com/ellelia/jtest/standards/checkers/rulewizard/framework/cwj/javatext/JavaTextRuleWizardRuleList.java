/*
 * Restricts the shared rule list to rules of the "JavaText" dictionary and sends the accepted ones
 * to a JavaTextEnforcer, which reset later replaces through getNewEnforcer.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext;

import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.IJavaCwjEnforcer;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.RuleWizardRuleList;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.rule.WizardRule;

import webtool.wizard.RuleEnforcer;

public class JavaTextRuleWizardRuleList extends RuleWizardRuleList
{

    public JavaTextRuleWizardRuleList()
    {
        // Must build the same enforcer type as getNewEnforcer, since reset swaps that one in.
        super(new JavaTextEnforcer(null, new RuleEnforcer(), "JavaText"));
    }

    @Override
    protected IJavaCwjEnforcer getNewEnforcer()
    {
        // Each call builds its own RuleEnforcer rather than reusing the one held by the enforcer
        // being replaced.
        return new JavaTextEnforcer(null, new RuleEnforcer(), "JavaText"); 
    }

    @Override
    protected boolean acceptRule(WizardRule rule)
    {
        // Putting the literal first makes a null dictionary give false, and the match is
        // case-sensitive, so a "Java" rule is rejected here and addRule returns false.
        if (rule != null && "JavaText".equals(rule.getDictionary())) { //$NON-NLS-1$
            return true;
        }
        return false;
    }
    
}
