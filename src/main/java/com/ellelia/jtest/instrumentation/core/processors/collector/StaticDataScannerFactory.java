/*
 * Chooses the class-data collector: a plain StaticDataScanner, or the same scanner wrapped so that
 * JaCoCo supplies the executable lines.
 */
package com.ellelia.jtest.instrumentation.core.processors.collector;

import com.ellelia.jtest.instrumentation.core.internal.api.ICollector;

/**
 * Factory for creating static data scanner
 */
public class StaticDataScannerFactory {
    public static ICollector createStaticDataScanner(boolean useJacoco) {
        StaticDataScanner staticDataScanner = new StaticDataScanner();
        return useJacoco ? new JacocoStaticDataScanner(staticDataScanner) : staticDataScanner;
    }
}
