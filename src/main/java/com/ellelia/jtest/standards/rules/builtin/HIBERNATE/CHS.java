/*
 * Applies the shared close-connection check to Hibernate sessions: a type counts when its
 * hierarchy contains org.hibernate.Session, and only a no-argument close() counts as closing it. A
 * variable is ignored when it is initialized from SessionFactory.getCurrentSession() or from a
 * method listed in the SAFE_OPEN_METHODS table. build loads that table into _safeOpenMethods
 * before calling the superclass build, so the list is ready before any variable is checked.
 */
package com.ellelia.jtest.standards.rules.builtin.HIBERNATE;

import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.share.AbstractCloseConnection;
import com.ellelia.jtest.standards.rules.builtin.share.MethodInfo;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

/**
 * CloseHibernateSession
 */
public final class CHS extends AbstractCloseConnection {

  private final static String   HIBERNATE                  = "org.hibernate";  //$NON-NLS-1$
  private final static String   SESSION                    = "Session";        //$NON-NLS-1$
  private final static String[] PKGS                       = new String[]{HIBERNATE};
  private final static String[] TYPES                      = new String[]{SESSION};
  private final static String   DEFAULT_ADDITIONAL_METHODS = "";               //$NON-NLS-1$

  //store value definitions
  public static final String    SAFE_OPEN_METHODS          = "SAFE_OPEN_METHODS"; //$NON-NLS-1$
  public static final String    SEPARATOR                  = null;

  /**
   * Filled in build; isAdditionalSafeOpenMethod reads it, so build must run first.
   */
  private MethodInfo[]          _safeOpenMethods           = null;

  /** The table model contain the information of safe open methods */
  private TableModel            _tableModel                = null;

  public CHS(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  private boolean checkInvocation(final IXMethodInvocation methodInvocation) {
    if (methodInvocation != null) {
      return checkMethod(methodInvocation.resolveMethodBinding());
    }
    return false;
  }

  /**
   * Matches the exact fully qualified form of getCurrentSession first, then falls back to the
   * configured class and method patterns.
   */
  private boolean checkMethod(final IXMethodBinding methodBinding) {
    if (methodBinding != null) {
      if ("org.hibernate.SessionFactory$getCurrentSession()".equals(methodBinding.getFullyQualifiedName())) { //$NON-NLS-1$
        return true;
      }

      if (isAdditionalSafeOpenMethod(methodBinding.getDeclaringClass().getQualifiedName(),
          methodBinding.getName())) {
        return true;
      }
    }

    return false;
  }

  /**
   * Each table row becomes one MethodInfo, with column 0 as the class and column 1 as the method.
   * An empty table gives an empty array, which leaves getCurrentSession as the only safe-open
   * method.
   */
  private MethodInfo[] getSafeOpenMethodsFromParameters() {
    int numOfRows = _tableModel.getTableRows().size();
    MethodInfo[] aMethodInfos = new MethodInfo[numOfRows];
    for (int i = 0; i < numOfRows; i++) {
      String sClassName = _tableModel.getTableRow(i).getCell(0).getStringValue();
      String sMethodName = _tableModel.getTableRow(i).getCell(1).getStringValue();
      aMethodInfos[i] = new MethodInfo(sClassName, sMethodName);
    }
    return aMethodInfos;
  }

  private boolean isAdditionalSafeOpenMethod(final String sDeclaringTypeName,
      final String sMethodName) {
    if ((sMethodName == null) || (sDeclaringTypeName == null)) {
      return false;
    }
    // A row matches only when both its class pattern and its method pattern match, and the first
    // matching row returns true.
    for (int i = 0; i < _safeOpenMethods.length; i++) {
      if (isValidRegExp(_safeOpenMethods[i].getDeclaringClass(), sDeclaringTypeName, false)
          && isValidRegExp(_safeOpenMethods[i].getMethodName(), sMethodName, false)) {
        return true;
      }
    }
    return false;
  }

  protected void build(final Node head_node, final boolean bIgnoreFinally) {
    // Two text columns, class then method, which is the layout getSafeOpenMethodsFromParameters
    // reads.
    _tableModel = new TableModel(new TableColumnModel[] { new TableColumnTextModel(),
        new TableColumnTextModel() });
    _tableModel.load(getStringStoreValue(SAFE_OPEN_METHODS));
    _safeOpenMethods = getSafeOpenMethodsFromParameters();
    // Runs last, so the safe-open list is already loaded when the shared build sets up checking.
    super.build(head_node, bIgnoreFinally);
  }

  protected String getDefaultAdditionalCloseMethod() {
    return DEFAULT_ADDITIONAL_METHODS;
  }

  protected IXTypeBinding.TypeSet getValidSuperType() {
    IXTypeBinding.TypeSet set = new IXTypeBinding.TypeSet(IXTypeBinding.COMPARE_EQUAL);
    set.addClass(HIBERNATE, SESSION);
    return set;
  }

  protected boolean ignoreMethodInvocation() {
    return true;
  }

  protected boolean isValidConnectionMethod(final IXMethodInvocation mv) {
    return checkInvocation(mv);
  }

  /**
   * For example, close() returns true, while close(true) or a method named flush returns false.
   */
  protected boolean isValidMethod(final IXMethodBinding mb) {
    if (mb == null) {
      return false;
    }
    String name = mb.getName();
    if (!"close".equals(name)) { //$NON-NLS-1$
      return false;
    }
    if ((mb.getParameterTypes()).length == 0) {
      return true;
    }
    return false;
  }

  protected boolean isValidType(final IXTypeBinding tb) {
    if (tb == null) {
      return false;
    }
    // The hierarchy is compared with the single package and type pair, org.hibernate and Session.
    IXTypeBinding[] tbs = RulesUtil.getTypeHierarchy(tb, true, true);
    return RulesUtil.containEquals(tbs, PKGS, TYPES);
  }

  /**
   * A null initializer defers to the superclass. A method call initializer is ignored when it is a
   * safe-open call. Any other expression is checked as usual.
   */
  protected boolean shouldIgnoreVariable(IXExpression rightExpression) {
    if (rightExpression == null) {
      return super.shouldIgnoreVariable(rightExpression);
    }
    if (rightExpression instanceof IXMethodInvocation) {
      return checkInvocation((IXMethodInvocation) rightExpression);
    }
    return false;
  }

}
