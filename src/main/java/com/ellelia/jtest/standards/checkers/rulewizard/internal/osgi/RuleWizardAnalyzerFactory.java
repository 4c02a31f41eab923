/*
 * Supplies the rule wizard analyzer service. A new instance is built only when the requested
 * context differs from the last one seen; otherwise the cached one is returned. Both fields are
 * read and replaced under the instance lock, so the context and its service always change
 * together.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.internal.osgi;

import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.xtest.analyzers.api.IAnalyzerService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.util.Objects;

public class RuleWizardAnalyzerFactory implements IAnalyzerService.Factory {

  private IAnalyzerService _INSTANCE = null;
  private IParasoftServiceContext _latestContext = null;

  @Override
  public IAnalyzerService getService(IParasoftServiceContext context) {
    // reuse the service as long as the context stays the same
    synchronized (this) {
      if (Objects.equals(_latestContext, context)) {
        return _INSTANCE;
      } else {
        _latestContext = context;
        // The cast requires every context passed here to be a Jtest application context; any other
        // type throws ClassCastException before either field would hold a mismatched pair.
        _INSTANCE = new RuleWizardAnalyzerService((IJtestApplicationContext) context);
        return _INSTANCE;
      }
    }
  }
}
