/*
 * Leaf whitespace node for a single space character, with node type -100 and its name fixed to "
 * ". It has no children to visit, and parse0 reads no tokens, returning the position it is given.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXSpace;

public final class XSpace extends XWhitespaces implements IXSpace {

    public XSpace(IXAST ast, XASTNode node, XNodeLocation location, boolean isTextInitialization){
        super(ast, node, location, isTextInitialization);
        setName(" ");
    }

    public int getNodeType() {
        return -100;
    }

    /**
     * Implements <code>accept(XASTVisitor,VisitType)</code>.
     */
    protected void accept0(XASTVisitor visitor, IXNode.VisitType visitType) {
        visitor.visit(this);
        visitor.endVisit(this);
    }

    protected RecordPosition parse0(XJavaResolver resolver, RecordPosition position){
        traceAccessToRemovedMethod();

        return position;
    }
}
