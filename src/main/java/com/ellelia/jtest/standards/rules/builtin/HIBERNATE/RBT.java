/*
 * Adapts AbstractRollback to Hibernate transactions by supplying its hooks. A type qualifies when
 * its hierarchy, from RulesUtil.getTypeHierarchy, contains org.hibernate.Transaction.
 * getValidSuperType names that same type with COMPARE_EQUAL matching. Only a method named rollback
 * with no parameters counts as a valid method. The connection-method hook always answers false,
 * and ignoreMethodInvocation always answers true.
 */
package com.ellelia.jtest.standards.rules.builtin.HIBERNATE;

import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.share.AbstractRollback;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

/**
 The RBT rule finds methods invoked on instances of Hibernate
 <code>org.hibernate.Transaction</code> objects. If a rollback is
 not called in such methods, a JTest error will be reported.

 */
public final class RBT extends AbstractRollback {

  private final static String [] PKGS = {"org.hibernate"};
  private final static String [] TYPES = {"Transaction", }; //NOI18N

  public RBT(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected String getDefaultAdditionalCloseMethod() {
    return DEFAULT_ADDITIONAL_METHODS;
  }

  protected IXTypeBinding.TypeSet getValidSuperType() {
    IXTypeBinding.TypeSet set = new IXTypeBinding.TypeSet(IXTypeBinding.
        COMPARE_EQUAL);
    set.addClass("org.hibernate", "Transaction");
    return set;
  }

  protected boolean ignoreMethodInvocation() {
    return true;
  }

  protected boolean isValidConnectionMethod(IXMethodInvocation mv) {
    return false;
  }

  /**
   * A null binding, a different name, or any parameter, as in a rollback(Object) overload, makes
   * the method invalid; the name check is case-sensitive.
   */
  protected boolean isValidMethod(IXMethodBinding mb) {
    if(mb == null) {
      return false;
    }
    String name = mb.getName();
    if(!"rollback".equals(name)) {
      return false;
    }
    if(mb.getParameterTypes().length == 0) {
      return true;
    }
    return false;
  }

  protected boolean isValidType(IXTypeBinding tb) {
    if(tb == null) {
      return false;
    }
    IXTypeBinding[] tbs = RulesUtil.getTypeHierarchy(tb, true, true);
    return RulesUtil.containEquals(tbs, PKGS, TYPES);
  }

  private static final String DEFAULT_ADDITIONAL_METHODS = "";
}
