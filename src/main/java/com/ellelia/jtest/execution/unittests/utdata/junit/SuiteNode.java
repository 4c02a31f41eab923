/*
 * Models one suite in a tree linked upward through parent references, with a local id, a name, a
 * location and an open flag. Qualified ids are built by walking the parent chain, so a parent
 * should be set before ids are compared or hashed. Identity checks come in two strengths:
 * isEqualID compares only local ids, while equals also compares names and the whole parent chain.
 */
package com.ellelia.jtest.execution.unittests.utdata.junit;

import com.ellelia.jtest.controller.api.utdata.ISuiteNode;
import com.ellelia.jtest.execution.unittests.common.TestLocation;
import com.ellelia.xtest.testcases.api.ITestLocation;

import java.util.Objects;

public class SuiteNode implements ISuiteNode {


    private final String _id;
    private ISuiteNode _parentSuite;
    /**
     * Starts open; close only flips it to false, and nothing in this class reopens it.
     */
    private boolean _isOpen = true;
    private String name;
    private ITestLocation _location;

    public SuiteNode(String id){
        _id = id;
    }

    @Override
    public String getPureId() {
        return _id;
    }

    @Override
    public String getId(){
        StringBuilder finalID = new StringBuilder();
        ISuiteNode parentSuite = this.getParentSuiteNode();
        if(parentSuite != null){
            // Recursion builds the path root first: root "A", child "B" and grandchild "C" give
            // "A|+|B|+|C".
            return finalID.append(parentSuite.getId()).append("|+|").append(_id).toString();
        }
        return _id;
    }

    @Override
    public ISuiteNode getParentSuiteNode() {
        return _parentSuite;
    }

    @Override
    public void setParentSuiteNode(ISuiteNode parentSuite) {
        this._parentSuite = parentSuite;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public ITestLocation getTestLocation() {
        return _location;
    }

    public void setLocation(TestLocation location){
        _location = location;
    }

    @Override
    public int numberOfParents() {
        // Counts ancestors, not this node itself, so a root returns 0.
        int counter = 0;
        ISuiteNode parentSuite = this.getParentSuiteNode();
        while(parentSuite != null){
            counter++;
            parentSuite = parentSuite.getParentSuiteNode();
        }
        return counter;
    }

    @Override
    public boolean isEqualID(ISuiteNode node) {
        if (this == node) {
            return true;
        }

        // Both nodes must be of exactly the same class; a subclass or another ISuiteNode
        // implementation never matches, even with the same id.
        if (node == null || getClass() != node.getClass()) {
            return false;
        }

        return _id.equals(node.getPureId());
    }


    public boolean isOpen() {
        return _isOpen;
    }

    public void close() {
        this._isOpen = false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SuiteNode suiteNode = (SuiteNode) o;
        // Comparing parents calls their equals in turn, so both equality and the hash climb the
        // whole ancestor chain.
        return Objects.equals(name, suiteNode.name)
               && Objects.equals(_id, suiteNode._id)
               && Objects.equals(_parentSuite, suiteNode._parentSuite);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, _id, _parentSuite);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SuiteNode{");
        sb.append("_id='").append(_id).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
