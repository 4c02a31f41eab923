/*
 * Supplies the number test for InterToStringRule: primitives and their wrappers, plus any class
 * whose hierarchy includes java.lang.Number.
 */
package com.ellelia.jtest.standards.rules.builtin.INTER;

import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

import java.util.List;

public class NTS extends InterToStringRule {
  public NTS(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected boolean isCheckedType(IXTypeBinding tbind) {
    // Char and boolean are absent from these checks, so only the six numeric primitive and wrapper
    // kinds pass here.
    if (tbind.isPrimitiveOrWrapperByte()    || tbind.isPrimitiveOrWrapperDouble()
    || tbind.isPrimitiveOrWrapperFloat()    || tbind.isPrimitiveOrWrapperInteger()
    || tbind.isPrimitiveOrWrapperLong()     || tbind.isPrimitiveOrWrapperShort())
    {
      return true;
    }
    // The hierarchy list covers types such as BigDecimal or AtomicInteger, which reach
    // java.lang.Number through inheritance.
    List<IXTypeBinding> hier = tbind.getTypeHierarchyList(IXTypeBinding.CLASS, true, true);
    return tbind.isHierarchyContain(hier, "java.lang.Number");
  }
}
