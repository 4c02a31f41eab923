/*
 * Exposes the Java rules analyzer service through the globals analyzer factory interface, reusing
 * the instance JavaRulesAnalyzerFactory caches per context.
 */
package com.ellelia.jtest.standards.checkers.java.internal.osgi;

import com.ellelia.jtest.standards.api.IGlobalsAnalyzerService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

public class JavaRulesAnalyzerFactoryGlobals implements IGlobalsAnalyzerService.Factory {

  @Override
  public IGlobalsAnalyzerService getService(IParasoftServiceContext context) {
    return JavaRulesAnalyzerFactory.getInstance(context);
  }
}
