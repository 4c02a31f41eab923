package com.ellelia.jtest.instrumentation.scan;

import java.io.File;
import java.util.List;

/**
 * A classical "find a needle in the haystack" facility.
 *
 * Note: only straight forward implementation is present as of now, can be later improved if needed.
 */
public class Scanner {

    public static void scanFor(final File directory, final boolean bResursively, final IFilter filter,
            final List<File> collectedFiles) {

        final File[] aFiles = directory.listFiles();
        if (aFiles == null) {
            return;
        }

        for (File file : aFiles) {

            // A directory's contents are collected before the directory itself is offered to the
            // filter, so nested matches precede it.
            if (bResursively && file.isDirectory()) {
                scanFor(file, bResursively, filter, collectedFiles);
            }

            if (filter.isAccepted(file)) {
                collectedFiles.add(file);
            }
        }
    }
}
