/*
 * Resolves rule implementations for the XML analyzer: it reads the rule description's "class"
 * attribute and passes that class name, together with the description, to one default loader built
 * on this class's own class loader. When UString.isEmptyStringTrimmed reports the attribute blank,
 * it logs a warning naming the rule and returns null instead of loading anything.
 */
package com.ellelia.jtest.standards.rules.xml;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.standards.api.providers.IRuleImplementationProviderService;
import com.ellelia.jtest.standards.api.rules.IRuleImplementation;
import com.ellelia.jtest.standards.rules.DefaultRuleLoader;
import com.ellelia.jtest.standards.rules.IRuleLoader;
import com.ellelia.jtest.xtest.common.text.UString;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;

import java.text.MessageFormat;
import java.util.Map;

/**
 * IRuleImplementationProvider implementation.
 */

public class XmlRuleImplementationProvider implements IRuleImplementationProviderService, IJtestLogger
{
  /**
   * Defines the name of the class attribute.
   */
  private static final String CLASS_ATTRIBUTE = "class";

  /**
   * DefaultRuleLoader to get rules.
   */
  private static final IRuleLoader _DEFAULT_LOADER = new DefaultRuleLoader( XmlRuleImplementationProvider.class.getClassLoader() );

  /*
   * (non-Javadoc)
   * @see com.ellelia.jtest.standards.api.providers.IRuleImplementationProviderService#getAnalyzerId()
   */
  @Override
  public String getAnalyzerId()
  {
    // Fixed analyzer identifier that ties the rules this provider returns to the XML checker.
    return "com.ellelia.jtest.standards.checkers.xml";
  }

  /*
   * (non-Javadoc)
   * @see com.ellelia.jtest.standards.api.providers.IRuleImplementationProviderService#getImplementation(com.ellelia.xtest.configuration.api.rules.IRuleDescription)
   */
  @Override
  public IRuleImplementation getImplementation( IRuleDescription ruleDescription )
  {
    Map<String, String> attributes = ruleDescription.getAttributes();
    String sClass = attributes.get( CLASS_ATTRIBUTE );
    if( UString.isEmptyStringTrimmed( sClass ) ) {
      warnTrace( MessageFormat.format( "{0} attribute was not found for rule={1}", CLASS_ATTRIBUTE, ruleDescription.getRuleId() ) );
      return null;
    }
    // Any rule class named in the attribute is loaded by the same static loader instance.
    return _DEFAULT_LOADER.getRule( sClass, ruleDescription );
  }
}
