/*
 * Supplies AbstractDangerousMethodRule with its cache lock, its cache name and a test that flags
 * methods declared in java.awt or its subpackages.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.EAB;

import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.SECURITY.AbstractDangerousMethodRule;

public class AWT extends AbstractDangerousMethodRule {
  private final static String WSLR_AWT_CACHE = "WSLR_AWT_CACHE"; //$NON-NLS-1$
  private final static Object LOCK = new Object();

  public AWT(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected Object getCacheLock() {
    return LOCK;
  }

  @Override
  protected String getCacheName() {
    return WSLR_AWT_CACHE;
  }

  @Override
  protected boolean isDangerousMethod(final IXMethodBinding ixmb) {
    // Unresolved bindings are never dangerous.
    if (AWT.isNullBinding(ixmb)) {
      return false;
    }

    final String qn = ixmb.getDeclaringClass().getQualifiedName2();
    // The trailing dot means java.awt.Toolkit and java.awt.event.MouseEvent match, but a type in a
    // package named java.awtx does not.
    if (qn.startsWith("java.awt.")) { //$NON-NLS-1$
      return true;
    }
    return false;
  }
}
