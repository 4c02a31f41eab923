/*
 * Picks the scanner: the plain one, or, when useJacoco is true, a JaCoCo wrapper around it that
 * fills in executable lines.
 */
package zenvador.com.parasoft.instrumentation.core.processors.collector;

import zenvador.com.parasoft.instrumentation.core.internal.api.ICollector;

public class StaticDataScannerFactory {
    public static ICollector createStaticDataScanner(boolean useJacoco) {
        StaticDataScanner staticDataScanner = new StaticDataScanner();
        return useJacoco ? new JacocoStaticDataScanner(staticDataScanner) : staticDataScanner;
    }
}
