package com.ellelia.jtest.standards.rules.builtin.INTER;

import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

/**
 * Class DTS, DateToString
 * 
 * User should have a customized DateFormat to get the date string
 * representation. date.toString returns date with a fixed format.
 *          
 */
public class DTS extends InterToStringRule {

  /**
   * Constuctor
   * 
   * @param template -Instance of JtestRuleTemplate.
   */
  public DTS(final JtestRuleTemplate template) {
    super(template);
  }


  /**
   * Both Date types are matched by exact qualified name. Other type names, including subclasses,
   * are not matched.
   */
  @Override
  protected boolean isCheckedType(final IXTypeBinding tbind) {
    String name = tbind.getQualifiedName();
    if (!"java.util.Date".equals(name) && //$NON-NLS-1$
        !"java.sql.Date".equals(name)) //$NON-NLS-1$
      return false;

    return true;
  }

}
