/*
 * Base for name-pattern rules. It reads its regular expression, negation and visibility flags from
 * the rule's stored parameters. It answers whether a name matches and whether a modifier set falls
 * within the checked visibilities.
 */
package com.ellelia.jtest.standards.rules.builtin.share;

import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestRule;

import java.lang.reflect.Modifier;

public abstract class JavaRegExpRule extends AbstractParameterizedRule
{
  //extra parameters
  private final static String DEFAULT_REG_EXP = "default_reg_exp";

  public final static boolean DEFAULT_CHECK = true;
  public final static String NEGATE = "NEGATE";
  public final static String IGNORE_CASE = "IGNORE_CASE";
  public final static String CHECK_PUBLIC = "CHECK_PUBLIC";
  public final static String CHECK_PROTECTED = "CHECK_PROTECTED";
  public final static String CHECK_PRIVATE = "CHECK_PRIVATE";
  public final static String CHECK_PACKAGE = "CHECK_PACKAGE";
  public final static boolean DEFAULT_NEGATE = false;
  public final static boolean DEFAULT_IGNORE_CASE = false;

  protected JavaRegExpRule( final JtestRuleTemplate ruleTemplate )
  {
    super(ruleTemplate);
  }

  public boolean getIgnoreCase()
  {
    return getBooleanStoreValue(IGNORE_CASE);
  }

  public boolean getNegate()
  {
    return getBooleanStoreValue(NEGATE);
  }

  public final String getRegExp()
  {
    return getStringStoreValue("REGULAR_EXPRESSION");
  }

  /**
   * Return true if specified modifier is checked by this Regexp rule.
   * @param modifier
   * @return
   * @see java.lang.reflect.Modifier
   */
  public final boolean isValidModifier( final int modifier, final boolean ignore_case_sensitive )
  {
    // Tested in the order public, protected, private, package, and the first enabled flag whose
    // visibility matches returns true; package access means none of the three bits is set, e.g. a
    // modifier of 0 passes only when CHECK_PACKAGE is on.
    if( getBooleanStoreValue(CHECK_PUBLIC) && Modifier.isPublic( modifier ) )
    {
      return true;
    }
    if( getBooleanStoreValue(CHECK_PROTECTED) && Modifier.isProtected( modifier ) )
    {
      return true;
    }
    if( getBooleanStoreValue(CHECK_PRIVATE) && Modifier.isPrivate( modifier ) )
    {
      return true;
    }
    if( getBooleanStoreValue(CHECK_PACKAGE) && (!Modifier.isPrivate( modifier )) && (!Modifier.isPublic( modifier ))
        && (!Modifier.isProtected( modifier )) )
    {
      return true;
    }
    return false;
  }

  public String getDefaultRegExp()
  {
    final JtestRuleTemplate template = getRuleTemplate();
    final String sDefaultRegExp = template.getExtra(DEFAULT_REG_EXP);

    // A missing default_reg_exp extra in the rule template is treated as a configuration error.
    if( sDefaultRegExp == null )
    {
      throw new IllegalArgumentException( "Missing \"" + DEFAULT_REG_EXP + "\" is erules.xml." );
    }

    return sDefaultRegExp;
  }

  public final boolean isValidRegExp( final String name, final boolean ignore_case_sensitive )
  {
    // With NEGATE set the match result is inverted, so a name the expression matches becomes
    // invalid and any other name valid; the case flag comes from the caller, not from IGNORE_CASE.
    if( getNegate() )
    {
      return !JtestRule.isValidRegExp( getRegExp(), name, ignore_case_sensitive );
    }
    else
    {
      return JtestRule.isValidRegExp( getRegExp(), name, ignore_case_sensitive );
    }
  }
}
