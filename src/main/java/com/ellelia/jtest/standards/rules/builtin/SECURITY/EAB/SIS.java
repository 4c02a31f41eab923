/*
 * Flags calls to System.setIn by supplying the dangerous-method test to
 * AbstractDangerousMethodRule. The rule also supplies the cache name and the lock object that the
 * base class asks for.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.EAB;

import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.SECURITY.AbstractDangerousMethodRule;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

/**
 * SIS - SystemInSuppression
 */
public class SIS extends AbstractDangerousMethodRule {

  private static final String WSLR_SIS_CACHE = "WSLR_SIS_CACHE";
  /**
   * The lock is static, so every SIS instance returns the same object from getCacheLock.
   */
  private static final Object LOCK = new Object();

  public SIS(JtestRuleTemplate ruleTemplate) {
    super (ruleTemplate);
  }

  @Override
  protected Object getCacheLock() {
    return LOCK;
  }

  @Override
  protected String getCacheName() {
    return WSLR_SIS_CACHE;
  }
  
  @Override
  protected boolean isDangerousMethod(IXMethodBinding ixmb) {
    // The cheap name test runs first. The declaring class must then be java.lang.System by
    // qualified name, so a setIn method on any other class, or one with an unresolved declaring
    // class, returns false.
    if ("setIn".equals(ixmb.getName())) {
      // if it's System.setIn, we've found it!
      IXTypeBinding xTypeBinding = ixmb.getDeclaringClass();
      if (!SIS.isNullBinding(xTypeBinding)) {
        if (IJavaCommonTypeNames.JAVA_LANG_SYSTEM.equals(xTypeBinding.getQualifiedName2())) {
          return true;
        }
      }
    }
    return false;
  }
  
}
