package com.ellelia.jtest.controller.api.utdata;

/**
 * The parent type is ISuiteNode, so only suites can hold ID nodes.
 */
public interface IIDNode {

    /**
     * Returns ID for this node.
     *
     * @return node ID
     */
    String getId();

    /**
     * Obtains full ID of node. It consists of node ID and slash string concatenated with parent ID, if exists.
     *
     * @return full node ID
     */
    String getFullId();

    /**
     * Returns parent ID node.
     *
     * @return parent ID node or <b>null</b> if {@link ISuiteNode}
     */
    ISuiteNode getParent();
}
