/*
 * Abstract base for block-like nodes that are created from a source location, passing true as the
 * final flag to XASTNode's constructor.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.java.IXScopeBlock;

public abstract class XScopeBlock extends XASTNode implements IXScopeBlock {

    /**
     * XScopeBlock Constructor.
     */
    XScopeBlock(IXAST xast, XASTNode parent, XNodeLocation location) {
        super(xast, parent, location, true);
    }

}
