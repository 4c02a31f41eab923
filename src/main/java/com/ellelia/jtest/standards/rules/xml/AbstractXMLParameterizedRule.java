package com.ellelia.jtest.standards.rules.xml;

import com.ellelia.jtest.analyzer.ITestConfigurationFacade;
import com.ellelia.jtest.standards.api.preferences.IFormattingPreferences;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.IParameterizedRule;

public abstract class AbstractXMLParameterizedRule extends XMLRule implements IParameterizedRule
{
  /*
   * Constructors
   *  
   * Protected constructors because this class is supposed to be extended (super(source)) but not instantiated by it's own.
   */

  /**
   * Constructor that gets as a parameter the rule template.
   * 
   * @param templat The rule template.
   */
  protected AbstractXMLParameterizedRule( JtestRuleTemplate templat )
  {
    super( templat );
  }

  /**
   * Parameterized XML rules have no defaults to initialize.
   */
  @Override
  public final void initDefaults( ITestConfigurationFacade testConfiguration, IFormattingPreferences formatConfiguration )
  {
  }

}
