/*
 * Feeds the six relational operators to the spacing check inherited from
 * ProperNumberOfSpacesBeforeAndAfterSymbol. The expected counts come from the same binary-operator
 * formatter settings that SLOP reads, so relational and logical operators follow one preference.
 */
package com.ellelia.jtest.standards.rules.builtin.FORMAT;

import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

/**
 * SROP = Spaces of Relational OPerators.
 */
public class SROP extends ProperNumberOfSpacesBeforeAndAfterSymbol 
{
  private static final String[] OPTERATOR = 
      new String[] 
      {
        "!=",
        "<",
        "<=",
        "==",
        ">",
        ">=",
      };

  @Override
  protected String[] getSymbols()
  {
    return OPTERATOR;
  }

  public SROP(JtestRuleTemplate jtestTemplate)
  {
    super(jtestTemplate);
  }

  @Override
  protected int getEclipsePreferenceSpaceAfter()
  {
    Boolean res = getFormatterSettings().insertSpaceAfterBinaryOperator(getFile());

    // A missing setting (null) means one space is required; true gives 1 and false gives 0.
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

}
