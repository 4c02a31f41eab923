/*
 * Restricts the shared rule list to rules of the "XML" dictionary and sends the accepted ones to a
 * JavaXMLEnforcer, which reset later replaces through getNewEnforcer.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.xml;

import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.IJavaCwjEnforcer;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.RuleWizardRuleList;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.rule.WizardRule;

import webtool.wizard.RuleEnforcer;

public class XMLRuleWizardRuleList extends RuleWizardRuleList
{

    public XMLRuleWizardRuleList()
    {
        // Must build the same enforcer type as getNewEnforcer, since reset swaps that one in.
        super(new JavaXMLEnforcer(null, new RuleEnforcer(), "XML"));
    }

    @Override
    protected IJavaCwjEnforcer getNewEnforcer()
    {
        // Each call builds its own RuleEnforcer rather than reusing the one held by the enforcer
        // being replaced.
        return new JavaXMLEnforcer(null, new RuleEnforcer(), "XML"); 
    }

    @Override
    protected boolean acceptRule(WizardRule rule)
    {
        // Putting the literal first makes a null dictionary give false instead of throwing, and
        // the match is case-sensitive, so addRule returns false for "xml".
        if (rule != null && "XML".equals(rule.getDictionary())) { //$NON-NLS-1$
            return true;
        }
        return false;
    }
    
}
