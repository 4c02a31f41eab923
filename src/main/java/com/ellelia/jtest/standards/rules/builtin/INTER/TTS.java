/*
 * Supplies the date and time test for InterToStringRule, accepting only java.sql.Time,
 * java.sql.Timestamp and java.util.TimeZone.
 */
package com.ellelia.jtest.standards.rules.builtin.INTER;

import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

public class TTS extends InterToStringRule {
  public TTS(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected boolean isCheckedType(IXTypeBinding tbind) {
    // The qualified name is compared exactly, so subclasses such as a concrete TimeZone
    // implementation do not match.
    String name = tbind.getQualifiedName();
    if ("java.sql.Time".equals(name) || "java.sql.Timestamp".equals(name) ||
        "java.util.TimeZone".equals(name))
    {
      return true;
    }
    return false;
  }
}
