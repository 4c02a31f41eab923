/*
 * The merger's constructor is package-private, so code outside this package gets a DataMerger
 * through createMergerFor.
 */
package com.ellelia.jtest.instrumentation.reporter.core.implementation;

import com.ellelia.jtest.instrumentation.reporter.core.api.IConfiguration;
import com.ellelia.jtest.instrumentation.reporter.core.api.IMerger;
import com.ellelia.xtest.common.api.ITestableInput;

import java.util.Collection;

public class MergerFactory{

  public static IMerger createMergerFor(IConfiguration configuration, Collection<? extends ITestableInput> inputs) {
    return new DataMerger(configuration,inputs);
  }

}
