/*
 * Read-only view over one context tree. Project lookups, filtered file lists and toString all
 * delegate to the tree given to the constructor, and logging comes from IJtestLogger.
 */
package com.ellelia.jtest.context;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.IExcludeFilter;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.context.api.ITestingContext;
import com.ellelia.jtest.context.api.ITree;
import com.ellelia.jtest.context.api.MethodNotAvaialableYetException;
import com.ellelia.xtest.common.api.ITestableInput;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * file上下文实现
 */
public class TestingContext implements ITestingContext, IJtestLogger {

    private final ITree _contextTree;

    /**
     * Constructor
     */
    public TestingContext(ITree contextTree) {
        super();
        _contextTree = contextTree;

    }

    @Override
    public Collection<IJtestProject> getProjects() {
        // Returns the values of the tree's project map. If the tree throws
        // MethodNotAvaialableYetException, the failure is logged at debug level and an empty list
        // is returned instead of propagating.
        try {
            return _contextTree.getProjects().values();
        } catch (MethodNotAvaialableYetException e) {
            debug("Method getProjects not available yet");
            return new ArrayList<>();
        }
    }

    @Override
    public Collection<ITestableInput> getFilteredFiles(List<IExcludeFilter> excludes) {

        // Filtering is done entirely by the tree with the given exclude filters.
        return _contextTree.getFilteredFiles(excludes);
    }

    @Override
    public ITree getContextTree() {
        return _contextTree;
    }

    @Override
    public String toString() {
        return _contextTree.toString();
    }

}
