/*
 * Wraps the scanner that skipLinesCollecting returns and fills in each method's executable lines
 * from a JaCoCo analysis of the same class bytes. collectDataFor runs the wrapped scanner first to
 * get ClassData, then analyzeClass matches JaCoCo's method coverage to that data and adds the
 * lines. I/O failures are logged, and the scanner's result is returned anyway.
 */
package com.ellelia.jtest.instrumentation.core.processors.collector;

import com.ellelia.jtest.instrumentation.core.api.ICollectedInfo;
import com.ellelia.jtest.instrumentation.core.internal.api.ICollector;
import com.ellelia.jtest.instrumentation.data.api.IMethodData;
import com.ellelia.jtest.instrumentation.data.implementation.ClassData;
import com.ellelia.jtest.instrumentation.data.implementation.MethodData;
import com.ellelia.jtest.instrumentation.util.RuntimeLogger;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import org.jacoco.core.analysis.Analyzer;
import org.jacoco.core.analysis.ICounter;
import org.jacoco.core.analysis.ILine;
import org.jacoco.core.analysis.IMethodCoverage;
import org.jacoco.core.data.ExecutionDataStore;

/**
 * Use StaticDataScanner and add lines from JaCoCo
 */
public class JacocoStaticDataScanner implements ICollector {

    private final StaticDataScanner _staticDataScanner;

    JacocoStaticDataScanner(StaticDataScanner staticDataScanner) {
        _staticDataScanner = staticDataScanner.skipLinesCollecting();
    }

    private void analyzeClass(byte[] data, String location, ClassData classData) throws IOException {
        // The key is name plus descriptor, for example "run" + "()V" gives "run()V", the same form
        // built from JaCoCo's name and desc below.
        Map<String, IMethodData> methods = new HashMap<>();
        for (IMethodData method : classData.getMethods()) {
            methods.put(method.getName() + method.getDescriptor(), method);
        }
        // The ExecutionDataStore is empty, so no runtime data is involved; only the static line
        // structure of the class is read.
        Analyzer analyzer = new Analyzer(new ExecutionDataStore(), coverage -> {
            classData.setClassId(coverage.getId());
            Collection<IMethodCoverage> methodsCoverage = coverage.getMethods();
            for (IMethodCoverage methodCoverage : methodsCoverage) {
                MethodData methodData = (MethodData) methods.get(methodCoverage.getName() + methodCoverage.getDesc());
                // Methods that JaCoCo reports but the scanner did not list are logged along with
                // the known keys, then skipped.
                if (methodData == null) {
                    RuntimeLogger.error("Method was not found for descriptor:" + methodCoverage.getName() + " " + methodCoverage.getDesc());
                    RuntimeLogger.error("Available methods:" + methods.keySet());
                    continue;
                }
                int firstLine = methodCoverage.getFirstLine();
                int lastLine = methodCoverage.getLastLine();
                for (int i = firstLine; i <= lastLine; i++) {
                    ILine line = methodCoverage.getLine(i);
                    if (line.getStatus() != ICounter.EMPTY) {
                        methodData.addExecutableLine(new int[] {i});
                    }
                }
            }
        });
        analyzer.analyzeClass(data, location);
    }

    @Override
    @Nonnull
    public ICollectedInfo collectDataFor(@Nonnull byte[] clazz, int uniqueId) {
        ICollectedInfo collectedInfo = _staticDataScanner.collectDataFor(clazz, uniqueId);
        // The cast relies on the wrapped scanner returning ClassData as its data.
        ClassData data = (ClassData) collectedInfo.getData();
        try {
            analyzeClass(clazz, data.getClassName(), data);
        } catch (IOException e) {
            // After a failure, the JaCoCo lines may be missing or partial, yet the collected info
            // is still returned.
            RuntimeLogger.error(e);
        }
        return collectedInfo;
    }
}
