/*
 * A test-id modifier that also takes test begin and end runtime events, returning an event for
 * each, and takes the names of processed modules.
 */
package com.ellelia.jtest.instrumentation.reporter.core.implementation;

import com.ellelia.jtest.instrumentation.data.runtime.api.IRuntimeEvent;

public interface IParallelTestsExecutionDetector extends ITestIdModifier {

  IRuntimeEvent testBegin(IRuntimeEvent event);

  IRuntimeEvent testEnd(IRuntimeEvent event);
  
  void processedModule(String moduleName);

}
