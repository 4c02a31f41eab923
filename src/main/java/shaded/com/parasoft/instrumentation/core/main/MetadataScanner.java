/*
 * Hands a class's bytes and unique id to a StaticDataScanner created once per scanner instance and
 * returns whatever ICollectedInfo it collects.
 */
package shaded.com.parasoft.instrumentation.core.main;

import javax.annotation.Nonnull;

import shaded.com.parasoft.instrumentation.core.api.ICollectedInfo;
import shaded.com.parasoft.instrumentation.core.api.ICollector;
import shaded.com.parasoft.instrumentation.core.processors.collector.StaticDataScanner;

class MetadataScanner {
    private final ICollector _collector = new StaticDataScanner();
    
    ICollectedInfo scan(@Nonnull byte[] clazz, int uniqueId) {
        return _collector.collectDataFor(clazz, uniqueId);
    }
}
