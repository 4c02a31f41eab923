package com.ellelia.jtest.instrumentation.reporter.core;

import com.ellelia.jtest.common.basic.exceptions.DataFileException;
import com.ellelia.jtest.context.api.ITree;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.instrumentation.data.runtime.api.IReader;
import com.ellelia.jtest.instrumentation.data.runtime.api.RuntimeDataFactory;
import com.ellelia.jtest.instrumentation.reporter.core.api.IConfiguration;
import com.ellelia.jtest.instrumentation.reporter.core.api.IRoot;
import com.ellelia.jtest.instrumentation.reporter.core.api.IRuntimeEventReaderListener;
import com.ellelia.jtest.instrumentation.reporter.core.implementation.MergerFactory;
import com.ellelia.jtest.instrumentation.reporter.core.implementation.RuntimeEventReader;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Facade for core coverage analyzer.
 */
public class CoverageBuilder {
    /**
     * Built once in the constructor and reused by every build call.
     */
    private final IConfiguration _configuration;

    /**
     * @param xtestInputFiles   set of pairs (file, character encoding)
     * @param runtimeDataFiles  list of runtime data files
     * @param context           service context
     */
    public CoverageBuilder(Map<File, String> xtestInputFiles, List<File> runtimeDataFiles, IParasoftServiceContext context) {
        // Empty file maps or lists only log warnings in validateAndBuild; nothing here rejects
        // them.
        _configuration = new ConfigurationBuilder()
                .addStaticDataFiles(xtestInputFiles)
                .addDynamicDataFiles(runtimeDataFiles)
                .addContext(context)
                .validateAndBuild();
    }

    /**
     * Asks MergerFactory for a merger on each call, then merges into the given tree.
     */
    public IRoot build(ITree originalTree, Collection<? extends ITestableInput> originalXTestInputFiles) {
        return MergerFactory.createMergerFor(_configuration, originalXTestInputFiles).merge(originalTree);
    }

    /**
     * Read runtime coverage information from a file <code>runtimeDataFile</code>.
     * Data read from the file are sent to the listener
     * <code>listener</code> along with optional analysis context <code>context</code>.
     *
     * @param listener an object that gets information about runtime
     * events through specifically designed callbacks
     * @param runtimeDataFile the file, that contains runtime events
     * @param context optional analysis context
     * @param staticInstrumentacionIds set of static instrumentation ids
     *
     * @exception DataFileException if an error occurs when reading from the file
     */
    public static void readRuntimeCoverage(final IRuntimeEventReaderListener listener, final File runtimeDataFile,
            final IJtestApplicationContext context, Set<Long> staticInstrumentacionIds) throws DataFileException {
        // A null listener or file makes this a silent no-op: no reader is created and nothing is
        // thrown.
        if (listener != null && runtimeDataFile != null) {
            // One reader per runtime file; the events go to the listener together with the given
            // context and static ids.
            IReader reader = RuntimeDataFactory.createReader(runtimeDataFile);
            RuntimeEventReader.readEvents(reader, listener, context, staticInstrumentacionIds);
        }
    }
}
