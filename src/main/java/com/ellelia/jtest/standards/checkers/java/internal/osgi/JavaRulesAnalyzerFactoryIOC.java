/*
 * Exposes the Java rules analyzer service through the IOC analyzer factory interface, reusing the
 * instance JavaRulesAnalyzerFactory caches per context.
 */
package com.ellelia.jtest.standards.checkers.java.internal.osgi;

import com.ellelia.jtest.standards.api.IIOCAnalyzerService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

public class JavaRulesAnalyzerFactoryIOC implements IIOCAnalyzerService.Factory {

  @Override
  public IIOCAnalyzerService getService(IParasoftServiceContext context) {
    return JavaRulesAnalyzerFactory.getInstance(context);
  }

}
