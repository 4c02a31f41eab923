/*
 * A rule context whose reports go out through reportAsOutput, by default against the node on top
 * of the inherited node stack.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj;

import webtool.wizard.GenericEnforcer;
import webtool.wizard.RuleContext;
import webtool.wizard.RuleEnforcer;

import wizard.rule.Rule;

public class CwjRuleContext extends RuleContext {
    public CwjRuleContext(Rule rule, RuleEnforcer enforcer, GenericEnforcer impl) {
        super(rule, enforcer, impl);
    }
    
    public final void report(String message) {
        // peek reads the current node without removing it.
        report(message, nodes.peek());
    }
    
    public final void report(String message, Object node) {
        reportAsOutput(message, node);
    }
}
