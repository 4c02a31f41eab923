/*
 * Represents the finally clause of a try statement as a finally keyword followed by a block. The
 * block must be stored with setBody before parse1 runs, because parse1 parses whatever getBlock
 * returns after locating the "finally" keyword at the current position. Visiting, the first and
 * last tokens and toString all follow that keyword-then-block order.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXFinallyBlock;
import com.ellelia.jtest.parser.java.xast.acceptors.ISyntaxKeywordAcceptor;

/**
 * A <code>XFinallyBlock</code> node represents the 
 * <code>finally</code> clause of a try statement.
 */
public class XFinallyBlock extends XBlockStatement implements
   IXFinallyBlock, ISyntaxKeywordAcceptor {

    private XSyntaxKeyword  _finallyKeyword;
    private XBlock          _body;
    /**
     * @param xast
     * @param parent
     * @param location
     */
    /*package*/ XFinallyBlock(IXAST xast,XASTNode parent,XNodeLocation location) {
        super(xast, parent, location,OTHER_STATEMENT);

    }
    
    final void setBody(XBlock body){
        _body = body;
    }

    
    public final XBlock getBlock() {
        return _body;
    }
    
    public final XSyntaxKeyword getFinallyKeyword() {
        return _finallyKeyword;
    }
    
    public void addSyntaxKeyword(XSyntaxKeyword syntaxKeyword) {
        _finallyKeyword = syntaxKeyword;
        // Moving the start to the keyword makes the node's location begin at "finally" even if it
        // was created with an earlier start.
        getLocation().setStartPosition(_finallyKeyword.getStartPosition(),true);
    }

    public int getNodeType() {
        return -126;
    }
    
    protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
        boolean visitChildren = visitor.visit(this);
        if (visitChildren) {
            // visit children in normal left to right reading order
            acceptChild(visitor, getFinallyKeyword(), visit_type);        
            acceptChild(visitor, getBlock(), visit_type);
        }
        visitor.endVisit(this);        
    }
 
    /*
     * @see XBlockStatement#parse1()
     */
    @Override
    RecordPosition parse1(XJavaResolver resolver,RecordPosition current_position) throws InvalidSyntaxException
    {
        // The keyword is looked up at the incoming position, the block is parsed from that same
        // position, and the position the block parse returns is what this method returns.
        _finallyKeyword = XKeywordParser.parseXSyntaxKeyword(resolver, current_position,this,this,"finally");

        current_position = parse(resolver, getBlock(), this, current_position,null, false,false,-1); 
 
        return current_position;
    }
    
    
    public IXASTNode getFirstNonWhitespaceToken() {
        return _finallyKeyword;
    }
    
    public IXASTNode getLastNonWhitespaceToken() {
        return getBlock().getLastNonWhitespaceToken();
    }

    public String toString() {
        // Needs the body to be set, since it appends the block's own string after "finally ".
        return "finally "+getBlock().toString();
    }
    
    @Override
    public final INodeLocation getHighlightPosition() {
        return getFinallyKeyword().getHighlightPosition();
    }

    @Override
    public final String getOutputString() {
        // The output text is the fixed word "finally" rather than the keyword node's text.
        return "finally";
    }

    /*
     * (non-Javadoc)
     * @see com.ellelia.jtest.parser.api.java.IXFinallyBlock#getBody()
     */
    @Override
    public IXBlock getBody() {
        return getBlock();
    }
}
