/*
 * Builds the coverage tree root for a set of inputs by first collecting static class data with a
 * scanner chosen by the useJacoco flag, then merging the configuration's runtime data over it. The
 * merger pushes its output into a DataMerger.DefaultConsumer, and the root is taken from that
 * consumer only after merge returns.
 */
package com.ellelia.jtest.execution.coverage.bin;

import com.ellelia.jtest.context.api.ITree;
import com.ellelia.jtest.instrumentation.core.processors.collector.StaticDataScannerFactory;
import com.ellelia.jtest.instrumentation.reporter.core.api.IConfiguration;
import com.ellelia.jtest.instrumentation.reporter.core.api.IRoot;
import com.ellelia.jtest.instrumentation.reporter.core.implementation.ClassStatsBuilder;
import com.ellelia.jtest.instrumentation.reporter.core.implementation.DataMerger;
import com.ellelia.jtest.instrumentation.reporter.core.implementation.MergerFactory;
import com.ellelia.jtest.instrumentation.reporter.core.util.StaticDataCreator;
import com.ellelia.xtest.common.api.ITestableInput;

import java.util.Collection;
import java.util.Map;

public class CoverageDataRootCreator {
  
  public static IRoot reportCoverage(IConfiguration configuration, ITree context, Collection<ITestableInput> inputs, boolean useJacoco) {
    DataMerger.DefaultConsumer consumer = new DataMerger.DefaultConsumer( configuration );
    // Static data is keyed by Long ids and must be built before merging, since merge takes it as
    // input.
    Map<Long, ClassStatsBuilder> staticData = new StaticDataCreator().createStaticData( inputs, StaticDataScannerFactory.createStaticDataScanner( useJacoco ) );
    MergerFactory.<IRoot>createMergerFor( configuration, inputs )
      .setConsumer( consumer )
      .merge( context, staticData );
    return consumer.getRoot();
  }
}
