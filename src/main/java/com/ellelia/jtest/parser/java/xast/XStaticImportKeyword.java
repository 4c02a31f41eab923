/*
 * A leaf keyword node that records only its own source location. It reports the fixed node type
 * -142, lets visitors see it without visiting any children, and consumes no tokens when it is
 * parsed.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXStaticImportKeyword;

public class XStaticImportKeyword extends XKeyword implements IExtendedTokenLeaf, ITokenOnLine, IXStaticImportKeyword
{
    public XStaticImportKeyword(IXAST xast, XASTNode parent, XNodeLocation location,
            boolean is_set_init_valid)
    {
        super(xast, parent, location, is_set_init_valid);
    }

    /**
     * A fixed negative constant, so visitors and the switch statements over node types can tell
     * this keyword apart from the named node types.
     */
    public int getNodeType()
    {
        return -142;
    }

    protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type)
    {
        visitor.visit(this);
        visitor.endVisit(this);
    }

    /**
     * Consumes nothing: it reports the call through traceAccessToRemovedMethod and hands the
     * position back unchanged.
     */
    protected RecordPosition parse0(XJavaResolver resolver, RecordPosition current_position)
    {
        traceAccessToRemovedMethod();
        return current_position;
    }
}
