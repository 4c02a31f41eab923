package com.ellelia.jtest.instrumentation.core.main;

import com.ellelia.jtest.instrumentation.core.api.ICollectedInfo;
import com.ellelia.jtest.instrumentation.core.internal.api.ICollector;
import com.ellelia.jtest.instrumentation.core.processors.collector.StaticDataScannerFactory;

import javax.annotation.Nonnull;

/**
 * Component responsible for scanning classes for metadata and providing it, if required.
 */
class MetadataScanner
{
    /**
     * Each scanner creates its own collector, so collectors are never shared between scanner
     * instances.
     */
    private final ICollector _collector;

    /**
     * With JaCoCo, executable lines and class ids come from JaCoCo's analysis.
     */
    MetadataScanner(boolean useJacoco)
    {
        _collector = StaticDataScannerFactory.createStaticDataScanner(useJacoco);
    }

    ICollectedInfo scan(@Nonnull byte[] clazz, int uniqueId)
    {
        return _collector.collectDataFor(clazz, uniqueId);
    }
}
