/*
 * Applies the shared close-connection check to Hibernate session factories: a type counts when its
 * hierarchy contains org.hibernate.SessionFactory, and only a no-argument close() counts as
 * closing it. Unlike the session rule, no method invocation is accepted as a connection method,
 * and no additional close methods are set by default. The single-argument build forwards to the
 * shared build with the ignore-finally flag set.
 */
package com.ellelia.jtest.standards.rules.builtin.HIBERNATE;

import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.share.AbstractCloseConnection;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

/**
 * CloseSessionFactory
 */
public final class CSF extends AbstractCloseConnection {

  private final static String   HIBERNATE                  = "org.hibernate"; //$NON-NLS-1$
  private final static String   SESSION_FACT               = "SessionFactory"; //$NON-NLS-1$
  private final static String[] PKGS                       = new String[]{HIBERNATE};
  private final static String[] TYPES                      = new String[]{SESSION_FACT};
  private final static String   DEFAULT_ADDITIONAL_METHODS = ""; //$NON-NLS-1$

  //---------------------------------------------------------------------
  /**
   * Constructor
   */
  public CSF(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  //---------------------------------------------------------------------
  protected void build(final Node head_node) {
    // Passes true as the bIgnoreFinally argument of the shared build.
    build(head_node, true);
  }

  //---------------------------------------------------------------------
  protected String getDefaultAdditionalCloseMethod() {
    return DEFAULT_ADDITIONAL_METHODS;
  }

  //---------------------------------------------------------------------
  protected IXTypeBinding.TypeSet getValidSuperType() {
    IXTypeBinding.TypeSet set = new IXTypeBinding.TypeSet(IXTypeBinding.COMPARE_EQUAL);
    set.addClass(HIBERNATE, SESSION_FACT);
    return set;
  }

  //---------------------------------------------------------------------
  protected boolean ignoreMethodInvocation() {
    return true;
  }

  //---------------------------------------------------------------------
  protected boolean isValidConnectionMethod(final IXMethodInvocation mv) {
    // Always false, so no invocation is treated as the method that opens a factory.
    return false;
  }

  //---------------------------------------------------------------------
  protected boolean isValidMethod(final IXMethodBinding mb) {
    if (mb == null) {
      return false;
    }

    String name = mb.getName();
    if (!"close".equals(name)) { //$NON-NLS-1$
      return false;
    }

    // For example, close() qualifies, while close with any parameter does not.
    if ((mb.getParameterTypes()).length == 0) {
      return true;
    }

    return false;
  }

  //---------------------------------------------------------------------
  protected boolean isValidType(final IXTypeBinding tb) {
    if (tb == null) {
      return false;
    }
    // The hierarchy is compared with the single package and type pair, org.hibernate and
    // SessionFactory.
    IXTypeBinding[] tbs = RulesUtil.getTypeHierarchy(tb, true, true);
    return RulesUtil.containEquals(tbs, PKGS, TYPES);
  }

}
