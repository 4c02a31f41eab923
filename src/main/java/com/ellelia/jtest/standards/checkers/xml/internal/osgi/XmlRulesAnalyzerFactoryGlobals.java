/*
 * Hands out the globals analysis service by delegating to XmlRulesAnalyzerFactory.getInstance.
 * Globals and regular XML analysis therefore share one cached service object for as long as the
 * context stays the same.
 */
package com.ellelia.jtest.standards.checkers.xml.internal.osgi;

import com.ellelia.jtest.standards.api.IGlobalsAnalyzerService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

/**
 * Factory for globals analysis service.
 */
public class XmlRulesAnalyzerFactoryGlobals implements IGlobalsAnalyzerService.Factory
{
  @Override
  public IGlobalsAnalyzerService getService( IParasoftServiceContext context )
  {
    return XmlRulesAnalyzerFactory.getInstance( context );
  }
}
