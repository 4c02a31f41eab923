/*
 * Pairs a string id with an optional parent suite and builds a qualified id from them.
 */
package com.ellelia.jtest.execution.unittests.utdata.junit;

import com.ellelia.jtest.controller.api.utdata.IIDNode;
import com.ellelia.jtest.controller.api.utdata.ISuiteNode;

public class IDNode implements IIDNode{

    private ISuiteNode _parent;
    private String _id;

    public IDNode(String id, ISuiteNode parent){
        _id = id;
        _parent = parent;
    }

    public String getId() {
        return _id;
    }

    @Override
    public String getFullId() {
        StringBuilder finalID = new StringBuilder();
        ISuiteNode parentSuite = this.getParent();
        if(parentSuite != null){
            // Joins the parent's full composite id with this id: parent id "A|+|B" and id "x" give
            // "A|+|B|+|x"; without a parent the bare id is returned.
            return finalID.append(parentSuite.getId()).append("|+|").append(_id).toString();
        }
        return _id;
    }

    @Override
    public ISuiteNode getParent() {
        return _parent;
    }
}
