/*
 * Represents one test method, identified by class and method name and placed under a parent suite
 * node, with flags for whether it is a test case and whether it is still open. Equality, hashing
 * and the printed form all use the parent's composite id. The parent must therefore be set before
 * a node is compared, hashed or printed; without one those calls throw NullPointerException.
 */
package com.ellelia.jtest.execution.unittests.utdata.junit;

import com.ellelia.jtest.controller.api.utdata.ISuiteNode;
import com.ellelia.jtest.controller.api.utdata.ITestNode;

import java.util.Objects;

public class TestNode implements ITestNode {

    private ISuiteNode _parent;
    private final String _className;
    private final String _methodName;
    private boolean isTestCase = false;
    private boolean _isOpen = true;


    public TestNode(String className, String methodName){
        _className = className;
        _methodName = methodName;
    }
    @Override
    public String getClassName() {
        return _className;
    }

    @Override
    public String getMethodName() {
        return _methodName;
    }

    @Override
    public ISuiteNode getParentSuiteNode() {
        return _parent;
    }

    public void setParentSuiteNode(ISuiteNode parent){
        _parent = parent;
    }

    public void setIsTestCase(boolean isTC){
        this.isTestCase = isTC;
    }

    /**
     * Counts the suites above this test: a test directly under a root suite returns 1, and one
     * with no parent returns 0.
     */
    public int countParentSuites(){
        ISuiteNode parentSuite = getParentSuiteNode();
        int counter = 0;
        while(parentSuite != null){
            counter ++;
            parentSuite = parentSuite.getParentSuiteNode();
        }
        return counter;
    }

    public boolean isTestCase() {
        return isTestCase;
    }

    public boolean isOpen(){
        return _isOpen;
    }

    public void close(){
        _isOpen = false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TestNode testNode = (TestNode) o;

        // Parents are compared by composite id rather than by object, so two nodes under distinct
        // suite chains with the same id path are equal.
        return Objects.equals(_parent.getId(), testNode._parent.getId())
               && _className.equals(testNode._className)
               && _methodName.equals(testNode._methodName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.getParentSuiteNode().getId(), _className, _methodName);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Example: parent id "A|+|B", class "pkg.C" and method "m" give "A|+|B|+|pkg.C#m".
        sb.append(this.getParentSuiteNode().getId())
          .append("|+|")
          .append(_className)
          .append("#")
          .append(_methodName);
        return sb.toString();

    }
}
