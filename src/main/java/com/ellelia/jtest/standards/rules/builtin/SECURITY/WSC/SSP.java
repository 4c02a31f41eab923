/*
 * Marks two-argument calls to java.lang.System.setProperty as dangerous for
 * AbstractDangerousMethodRule, which performs the checking itself. This class supplies only the
 * method test, plus a cache name and lock of its own.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.SECURITY.AbstractDangerousMethodRule;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

public class SSP extends AbstractDangerousMethodRule {

  @Override
  protected Object getCacheLock() {
    return LOCK;
  }

  @Override
  protected String getCacheName() {
    return WSLR_SSP_CACHE;
  }

  @Override
  protected boolean isDangerousMethod(IXMethodBinding ixmb) {
    // The parameter count combined with the declaring class limits the match to System's
    // two-argument setProperty. Same-named methods on any other class do not match.
    if ("setProperty".equals(ixmb.getName()) && ixmb.getParameterTypes().length == 2) {
      final String qn = ixmb.getDeclaringClass().getQualifiedName2();
      if (IJavaCommonTypeNames.JAVA_LANG_SYSTEM.equals(qn)) {
        return true;
      }
    }
    return false;
  }

  private static final String WSLR_SSP_CACHE = "WSLR_SSP_CACHE";
  /**
   * This lock and the cache name are private to SSP, so its cache entries stay separate from those
   * of other rules.
   */
  private static final Object LOCK = new Object();

  public SSP(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

}
