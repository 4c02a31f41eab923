/*
 * Models a field access as three children in source order: the qualifying expression, the dot and
 * the field name. The expression and name are built lazily from the wrapped JDT FieldAccess
 * through the XAST's node lookup and cached, while the dot exists only once parse1 or setDot
 * stores it. parse1 parses the expression, finds the dot at the position that parse returns, then
 * parses the name, and accept0 visits the same three in that order. The first token, last token,
 * highlight and output text are delegated to the expression or the name.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.java.xast.acceptors.IDotAcceptor;

import org.eclipse.jdt.core.dom.FieldAccess;

/**
 * XFieldAccess represents a field access expression, such as the following code:
 * <blockquote><pre>
 * this.value
 * </pre></blockquote>
 *
 *
 * @see XName
 */
public class XFieldAccess extends XExpression implements IXFieldAccess, IDotAcceptor {
    private XExpression   _expression      = null;
    private XSimpleName  _fieldName     = null;
    private XDot _dot = null;
    /*package*/ XFieldAccess(IXAST ast, XASTNode parent, FieldAccess faccess) {
        super(ast, parent, faccess);
    }
    
    public final FieldAccess getFieldAccess() {
        return (FieldAccess)getASTNode();
    }
    
    public int getNodeType() {
        return FIELD_ACCESS;
    }

    protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
        boolean visitChildren = visitor.visit(this);
        if (visitChildren) {
            // visit children in normal left to right reading order
            acceptChild(visitor, getExpression(), visit_type);
            acceptChild(visitor, getDot(),visit_type);
            acceptChild(visitor, getFieldName(), visit_type);
        }
        visitor.endVisit(this);        
    }
    /* (non-Javadoc)
     * @see IDotAcceptor#getDot()
     */
    @Override
    public final XDot getDot() {
        return _dot;
    }

    /* (non-Javadoc)
     * @see IDotAcceptor#setDot(com.ellelia.jtest.parser.java.xast.XDot)
     */
    @Override
    public void setDot(XDot dot) {
        _dot = dot;
    }
    public final XExpression getExpression() {
        initExpression();
        return _expression;
    }
    
    private void initExpression() {
        if (_expression == null) {
            // Mapped lazily from the JDT expression through the XAST and cached; a null result is
            // looked up again on the next call.
            _expression = (XExpression)getXAST().getXASTNode(this, getFieldAccess().getExpression());
        }        
    }
    
    public final XSimpleName getFieldName() {
        initName();
        return _fieldName;        
    }

    private void initName() {
        if (_fieldName == null) {
            _fieldName = (XSimpleName)getXAST().getXASTNode(this, getFieldAccess().getName());
        }        
    }

    
    protected RecordPosition parse1(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
        current_position = parse(resolver, getExpression(), this, current_position,null, false,false,-1);
        // The dot is searched for at the position returned after the expression, and it receives
        // the field access's own type binding only when it was found and is valid.
        _dot = XSymbolParser.parseXDot(resolver, current_position, this,this);
        if(_dot!=null&&_dot.isValid()) {
            _dot.setTypeBinding(resolveTypeBinding());
        }
        current_position = parse(resolver, getFieldName(), this, current_position,null,false, false,-1);
        return (current_position);
    }

    public IXASTNode getFirstNonWhitespaceToken() {
        return getExpression().getFirstNonWhitespaceToken();
    }
    
    public IXASTNode getLastNonWhitespaceToken() {
        return getFieldName().getLastNonWhitespaceToken();
    }
    
    @Override
    public final INodeLocation getHighlightPosition() {
        // Highlighting covers only the field name, not the qualifying expression.
        return getFieldName().getHighlightPosition();
    }
    
    @Override
    public final String getOutputString() {
        // Only the identifier is output, so for this.value the string is "value" and the qualifier
        // is dropped.
        return getFieldName().getIdentifier();
    }

    /*
     * (non-Javadoc)
     * @see com.ellelia.jtest.parser.api.java.IXFieldAccess#getName()
     */
    @Override
    public IXSimpleName getName() {
       return getFieldName();
    }

  
}
