/*
 * Narrows the shared single-type analyzer to XML files and adds support for global rules.
 * createPreferences stores an XmlAnalysisPreferences object that getPreferences returns
 * afterwards. canBeEnabled reads those preferences to turn off global rules, and
 * isGlobalsAPIEnabled checks the loaded rules for any global one.
 */
package com.ellelia.jtest.standards.checkers.xml.internal.osgi;

import com.ellelia.jtest.context.api.IXmlFile;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.standards.api.IGlobalsAnalyzerService;
import com.ellelia.jtest.standards.api.rules.IJtestRule;
import com.ellelia.jtest.standards.checkers.AbstractSingleTypeAnalyzer;
import com.ellelia.jtest.standards.checkers.xml.preferences.XmlAnalysisPreferences;
import com.ellelia.jtest.standards.rules.IGlobalRule;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.common.api.console.IConsole;
import com.ellelia.xtest.configuration.api.ITestConfigurationServiceContext;

/**
 * Handles static XML analyses.
 */
public class XmlRulesAnalyzerService extends AbstractSingleTypeAnalyzer
    implements IGlobalsAnalyzerService
{
  /**
   * Cached XML analysis preferences.
   */
  private XmlAnalysisPreferences _preferences = null;

  /**
   * Creates analyzer.
   */
  XmlRulesAnalyzerService( IJtestApplicationContext context )
  {
    super( XmlAnalyzerInfo.getInstance(), context );
  }

  /**
   * Returns true only when the analyzer is enabled and at least one rule in _originalRules is an
   * IGlobalRule. The loop stops at the first such rule, and an empty rule set gives false.
   */
  public boolean isGlobalsAPIEnabled( ITestConfigurationServiceContext context, IConsole console )
  {
    if( isEnabled( context, console ) )
    {
      for( IJtestRule rule : _originalRules )
      {
        if( rule instanceof IGlobalRule )
        {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Gives false whether or not isEnabled succeeds.
   */
  public boolean isClasspathAPIEnabled( ITestConfigurationServiceContext context, IConsole console )
  {
    if( !isEnabled( context, console ) )
    {
      return false;
    }
    return false;
  }

  protected void createPreferences( IJtestApplicationContext context )
  {
    _preferences = new XmlAnalysisPreferences( context );
  }

  @Override
  protected XmlAnalysisPreferences getPreferences()
  {
    return _preferences;
  }

  @Override
  protected boolean isTestableAccepted( ITestableInput testable )
  {
    // Both conditions must hold, so an input that the base class accepts but that is not an
    // IXmlFile is skipped.
    return super.isTestableAccepted( testable ) && (testable instanceof IXmlFile);
  }

  /**
   * A rule is refused only when it is an IGlobalRule and global analysis is turned off in the
   * preferences. This check needs createPreferences to have run first, because getPreferences is
   * null before that.
   */
  protected boolean canBeEnabled( IJtestRule rule )
  {
    if( !getPreferences().isGlobalAnalyzerEnabled() && (rule instanceof IGlobalRule) )
    {
      return false;
    }
    return true;
  }
}
