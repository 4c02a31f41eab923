/*
 * Decides which method bindings count as dangerous for the base class's dangerous-method checking:
 * calls named getClassLoader on java.lang.Class. It also hands the base class a lock and a cache
 * name through overrides.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.BV;

import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.SECURITY.AbstractDangerousMethodRule;

public class ACL extends AbstractDangerousMethodRule {

  // properties //////////////////////////////////////////////////////////////

  private static final String WSLR_ACL_CACHE = "WSLR_ACL_CACHE";

  // attributes //////////////////////////////////////////////////////////////

  private static final Object LOCK = new Object();

  // initialization //////////////////////////////////////////////////////////

  public ACL(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  // AbstractDangerousMethodRule //////////////////////////////////////////////////

  @Override
  protected Object getCacheLock() {
    // A single static lock, shared by every ACL instance rather than held per rule object.
    return LOCK;
  }

  @Override
  protected String getCacheName() {
    return WSLR_ACL_CACHE;
  }

  @Override
  protected boolean isDangerousMethod(final IXMethodBinding ixmb) {
    String name = ixmb.getName();
    // The name is compared before the declaring class is looked up.
    if ("getClassLoader".equals(name)) {
      IXTypeBinding xTypeBinding = ixmb.getDeclaringClass();
      if (!isNullBinding(xTypeBinding)) {
        String qn = xTypeBinding.getQualifiedName2();
        // A prefix test on the qualified name; an unresolved declaring class gives false.
        if (qn.startsWith("java.lang.Class")) {
          return true;
        }
      }
    }
    return false;
  }
}
