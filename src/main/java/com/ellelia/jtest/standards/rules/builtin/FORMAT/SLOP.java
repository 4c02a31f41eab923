/*
 * Supplies the logical operators && and || to the shared spacing check in
 * ProperNumberOfSpacesBeforeAndAfterSymbol. The expected spaces before and after each operator
 * come from the file's binary-operator formatter settings.
 */
package com.ellelia.jtest.standards.rules.builtin.FORMAT;

import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

/**
 * SLOP = Spaces of Logical OPerators: checks the spaces around &amp;&amp; and ||.
 */
public class SLOP extends ProperNumberOfSpacesBeforeAndAfterSymbol
{
  public SLOP(JtestRuleTemplate template)
  {
    super(template);
  }

  private static final String[] OPTERATOR = 
      new String[] { "&&", "||" };

  @Override
  protected int getEclipsePreferenceSpaceAfter() 
  {
    Boolean res = getFormatterSettings().insertSpaceAfterBinaryOperator(getFile());

    // When the settings give no value, one space is expected; otherwise true maps to 1 and false
    // to 0.
    if (res == null)
      return 1;
    else
      return res ? 1 : 0;
  }

  @Override
  protected int getEclipsePreferenceSpaceBefore()
  {
    Boolean res = getFormatterSettings().insertSpaceBeforeBinaryOperator(getFile());

    if (res == null)
      return 1;
    else
      return res ? 1 : 0;
  }

  @Override
  protected String[] getSymbols()
  {
    return OPTERATOR;
  }
}
