/*
 * Flags Socket.setSocketImplFactory and URL.setURLStreamHandlerFactory as dangerous for the
 * AbstractDangerousMethodRule checks. It also supplies a cache name and a static lock object that
 * all NSF instances share.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.BV;

import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.SECURITY.AbstractDangerousMethodRule;

public class NSF extends AbstractDangerousMethodRule {

  private static final String WSLR_NSF_CACHE = "WSLR_NSF_CACHE"; //$NON-NLS-1$
  private static final Object LOCK = new Object();
  
  public NSF(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }
  
  @Override
  protected Object getCacheLock() {
    return LOCK;
  }

  @Override
  protected String getCacheName() {
    return WSLR_NSF_CACHE;
  }
  
  @Override
  protected boolean isDangerousMethod(IXMethodBinding ixmb) {
    String name = ixmb.getName();
    IXTypeBinding xDeclaringClassTypeBinding = ixmb.getDeclaringClass();
    // Without a resolved declaring class the method is not flagged.
    if (isNullBinding(xDeclaringClassTypeBinding)) {
      return false;
    }
    // QName should contain '.'
    String qn = xDeclaringClassTypeBinding.getQualifiedName2();
    
    // Both the method name and the declaring class's qualified name must match exactly, so a
    // same-named method in another class is not flagged.
    if ("setSocketImplFactory".equals(name) && "java.net.Socket".equals(qn) ) {
      return true;
    } else if ("setURLStreamHandlerFactory".equals(name) && "java.net.URL".equals(qn) ) { //$NON-NLS-1$ //$NON-NLS-2$
      return true;
    }
    return false;
  }
}
