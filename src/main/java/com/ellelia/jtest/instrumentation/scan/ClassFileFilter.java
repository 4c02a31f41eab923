/*
 * Shared, stateless filter that accepts a file exactly when FileUtil.isClassFile accepts it;
 * callers obtain the one instance through getInstance.
 */
package com.ellelia.jtest.instrumentation.scan;

import java.io.File;

import com.ellelia.jtest.instrumentation.util.FileUtil;

public final class ClassFileFilter implements IFilter {

    private static final IFilter _INSTANCE = new ClassFileFilter();

    /**
     * Private so the shared instance stays the only one.
     */
    private ClassFileFilter() {
        // do nothing, singleton
    }

    public static IFilter getInstance() {
        return _INSTANCE;
    }

    public boolean isAccepted(final File file) {
        return FileUtil.isClassFile(file);
    }
}
