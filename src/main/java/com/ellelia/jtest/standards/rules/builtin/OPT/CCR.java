/*
 * Configures CIO for java.io.Closeable resources. It returns true from skipTypeValidation and
 * false from isAllowUnderlyingClose, supplies a type set holding Closeable as the valid supertype,
 * and accepts a type only when its hierarchy contains java.io.Closeable and none of the
 * _ignoreTypes names.
 */
package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

import java.util.List;

public class CCR extends CIO {
  
  private static final String CLOSEABLE = "java.io.Closeable";
  private static final String JAVA_IO = "java.io";
  
  public CCR(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }
  
  @Override
  protected boolean skipTypeValidation() {
    return true;
  }
  
  @Override
  protected IXTypeBinding.TypeSet getValidSuperType() {
    IXTypeBinding.TypeSet set = new IXTypeBinding.TypeSet(IXTypeBinding.COMPARE_EQUAL);
    set.addClass(JAVA_IO, "Closeable");
    return set;
  }
  
  @Override
  protected boolean isAllowUnderlyingClose() {
    return false;
  }
  
  /**
   * A null binding is rejected. Ignored types are checked first, so a type listed in _ignoreTypes
   * is rejected even when it implements Closeable.
   */
  @Override
  protected boolean isValidType(IXTypeBinding tb) {
    if (isNullBinding(tb)) {
      return false;
    }
    List<IXTypeBinding> tbs = tb.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
    for(Object typeName: _ignoreTypes) {
      if (tb.isHierarchyContain(tbs, (String) typeName)) {
        return false;
      }
    }
    return tb.isHierarchyContain(tbs, CLOSEABLE);
  }
}
