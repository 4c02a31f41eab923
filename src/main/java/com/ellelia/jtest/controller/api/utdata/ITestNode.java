package com.ellelia.jtest.controller.api.utdata;

/**
 * Object represent unit test result data output tree test.
 */
public interface ITestNode {

    /**
     * Returns name of test class.
     *
     * @return test class name.
     */
    public abstract String getClassName();

    /**
     * Returns name of test method.
     *
     * @return test method name.
     */
    public abstract String getMethodName();

    /**
     * Obtains information about parent suite.
     *
     * @return parent suite.
     */
    public abstract ISuiteNode getParentSuiteNode();

    /**
     * Sets information about parent suite.
     *
     * @param parentSuiteNode
     *        parent suite.
     */
    public abstract void setParentSuiteNode(final ISuiteNode parentSuiteNode);

    /**
     * Sets information about test type - test case if 'isTestCase' is true.
     *
     * @param isTestCase
     *        information about test type.
     */
    public abstract void setIsTestCase(final boolean isTestCase);

    /**
     * Counts how many parents of this test exists.
     *
     * @return number of parents.
     */
    public abstract int countParentSuites();

    /**
     * Checks if test type is test case.
     *
     * @return 'true' information if this is test case, 'false' otherwise.
     */
    public abstract boolean isTestCase();

    /**
     * Checks if test has open status.
     *
     * @return 'true' if is open, 'false' otherwise.
     */
    public abstract boolean isOpen();

    /**
     * Closes a test.
     */
    public abstract void close();
}
