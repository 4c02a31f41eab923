package com.ellelia.jtest.controller.api.utdata;

import com.ellelia.xtest.testcases.api.ITestLocation;

/**
 * Object represent test result data output tree suite.
 */
public interface ISuiteNode {

    /**
     *
     * Sets information about parent suite.
     *
     * @param parentSuiteNode
     *        parent suite.
     */
    public abstract void setParentSuiteNode(final ISuiteNode parentSuiteNode);

    /**
     * Counts how many parents of this suite exists.
     *
     * @return number of parents.
     */
    public abstract int numberOfParents();

    /**
     * Returns name of suite.
     *
     * @return suite name.
     */
    public abstract String getName();

    /**
     * Sets name to suite.
     *
     * @param name
     *        suite name.
     */
    public abstract void setName(final String name);

    /**
     * Obtains information about parent suite.
     *
     * @return parent suite.
     */
    public abstract ISuiteNode getParentSuiteNode();

    /**
     * Returns information about test location.
     *
     * @return Test location.
     */
    public abstract ITestLocation getTestLocation();

    /**
     * Returns full ID of suite.
     *
     * @return full suite ID.
     */
    public abstract String getId();

    /**
     * Returns pure ID of suite.
     *
     * @return pure ID of suite.
     */
    public abstract String getPureId();

    /**
     * Checks if the given suite has the same ID as this suite.
     *
     * @param suiteNode
     *        suite to compare with.
     * @return 'true' if IDs are equal, 'false' otherwise.
     */
    public abstract boolean isEqualID(final ISuiteNode suiteNode);

    /**
     * Checks if suite has open status.
     *
     * @return 'true' if is open, 'false' otherwise.
     */
    public abstract boolean isOpen();

    /**
     * Closes a suite.
     */
    public abstract void close();

}
