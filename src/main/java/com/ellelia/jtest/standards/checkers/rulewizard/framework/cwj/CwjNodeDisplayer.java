package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj;

import webtool.wizard.NodeDisplayer;

/**
 * Node value displayer.
 */
public class CwjNodeDisplayer implements NodeDisplayer {
    /**
     * 获取指定节点的文本值。
     *
     * @param node 指定节点。
     */
    public String getDisplayString(Object node) {
        // Shows the text "null" when the node has no displayable value.
        return CwjUtil.getCwjNodeValue(node, "null");
    }
}
