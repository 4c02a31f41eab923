package com.ellelia.jtest.instrumentation.reporter.core.implementation;

import com.ellelia.jtest.instrumentation.data.api.BytecodeAttributes;
import com.ellelia.jtest.instrumentation.data.api.MethodNamingUtil;
import com.ellelia.jtest.instrumentation.reporter.core.api.ITestCaseId;
import com.ellelia.jtest.instrumentation.reporter.core.util.DescriptionDecoder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Statistics of a constructor, displayed under the class name.
 */
public class ConstructorStats extends MethodStats {
    private final String _sClassName;

    // Displays the constructor as the class name followed by its decoded parameter descriptor.
    @Override
    public String getDisplayName(){
        return _sClassName + DescriptionDecoder.decode(MethodNamingUtil.getDescriptor(getQualifiedName()));
    }

    ConstructorStats(String sMethodName, Set<BytecodeAttributes> attributes, List<Integer> executableLines, Map<ITestCaseId, List<Integer>> executedLines, String sClassName) {
        super(sMethodName, attributes, executableLines, executedLines);
        _sClassName = sClassName;
    }

    /**
     * Discards the coverage data of a constructor unless at least one of its executed line lists
     * contains the constructor line.
     *
     * @param constructorLine line of the constructor
     * @param executedLines coverage data collected for the constructor
     * @return coverage data for constructor, may be empty, never null
     */
    static Map<ITestCaseId, List<Integer>> validateExecutedLines(final int constructorLine, Map<ITestCaseId, List<Integer>> executedLines) {

        // An empty map is returned unchanged. For constructor line 12, {t1:[14,15]} becomes an
        // empty map, while {t1:[14], t2:[12]} is kept whole.
        if (executedLines.size() > 0 && !contains(executedLines, constructorLine)) {

            // The constructor line was never executed, thus discard the data
            return new HashMap<>();

        } else {

            return executedLines;
        }
    }

    /**
     * True if any test case's list contains the line.
     */
    private static boolean contains(Map<ITestCaseId,List<Integer>> map, Integer line) {

        for (List<Integer> executed : map.values()) {
            if (executed.contains(line)) {
                return true;
            }
        }

        return false;
    }
}
