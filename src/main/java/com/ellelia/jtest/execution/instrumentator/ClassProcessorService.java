/*
 * Builds a CoreInstrumentator from a metadata file, passing an empty list and an empty classpath
 * container to InstrumentationConfiguration.collectMetadata; the test-class variant throws a
 * RuntimeException on every call.
 */
package com.ellelia.jtest.execution.instrumentator;

import com.ellelia.jtest.instrumentation.core.api.IClassProcessorService;
import com.ellelia.jtest.instrumentation.core.api.IInstrumentator;
import com.ellelia.jtest.instrumentation.core.internal.api.ClasspathContainer;
import com.ellelia.jtest.instrumentation.core.internal.api.InstrumentationConfiguration;
import com.ellelia.jtest.instrumentation.core.main.CoreInstrumentator;

import java.io.File;
import java.util.Collections;

public class ClassProcessorService implements IClassProcessorService {

  @Override
  public IInstrumentator makeClassProcessor(final File metadata) {
    // A null metadata file yields null instead of an instrumentator, so callers must check the
    // result.
    if (metadata == null) {
      return null;
    }
    return CoreInstrumentator.newInstance(
        InstrumentationConfiguration.collectMetadata(Collections.emptyList(), metadata, ClasspathContainer.newBuilder().build()));
  }

  @Override
  public IInstrumentator makeTestClassProcessor(final File testMetadata) {
    throw new RuntimeException("NYI");
  }
}
