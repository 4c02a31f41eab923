/*
 * Declares what an enforcer offers: reset and refresh, its single enforcers and webtool rules, a
 * growable collection of rule objects, and its language name.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj;

import java.util.Vector;

import webtool.wizard.SingleEnforcer;

import wizard.rule.Rule;

public interface IJavaCwjEnforcer
{
  public void reset();

  public void refresh();

  public SingleEnforcer[] getSingleEnforcers();

  public Rule[] getWebtoolRules();

  public Vector getRuleObject();

  public void addRuleObject( Object ruleObject );

  public String getLanguage();
}
