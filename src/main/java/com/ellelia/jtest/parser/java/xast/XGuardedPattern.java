/*
 * Represents a guarded case pattern of the form pattern when expression, converting the inner
 * pattern and the guard expression in the constructor. The when keyword is not taken from the JDT
 * node; it stays null until addSyntaxKeyword supplies it. Visitors receive the pattern, the
 * keyword and the guard in source order.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXGuardedPattern;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXPattern;
import com.ellelia.jtest.parser.api.java.IXSyntaxKeyword;
import com.ellelia.jtest.parser.java.xast.acceptors.ISyntaxKeywordAcceptor;

import org.eclipse.jdt.core.dom.GuardedPattern;

public class XGuardedPattern extends XPattern implements IXGuardedPattern, ISyntaxKeywordAcceptor {

    private final IXPattern _pattern;
    private IXSyntaxKeyword _whenKeyword;
    private IXExpression _expression;

    /**
     * Both children are converted with this node as their parent; the pattern field is final
     * because it is set only here.
     */
    XGuardedPattern( IXAST ast, XASTNode parent, GuardedPattern guardedPattern ){
        super( ast, parent, guardedPattern );
        _pattern = (IXPattern)getXAST().getXASTNode( this, guardedPattern.getPattern() );
        _expression = (IXExpression)getXAST().getXASTNode( this, guardedPattern.getExpression() );
    }

    @Override
    public int getNodeType() {
        return GUARDED_PATTERN;
    }

    @Override
    void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
        if( visitor.visit( this ) ){
            acceptChild( visitor, getPattern(), visit_type );
            acceptChild( visitor, getWhenKeyword(), visit_type );
            acceptChild( visitor, getExpression(), visit_type );
        }
        visitor.endVisit( this );
    }

    public IXSyntaxKeyword getWhenKeyword() {
        return _whenKeyword;
    }

    public IXExpression getExpression(){
        return _expression;
    }

    public IXPattern getPattern(){
        return _pattern;
    }

    @Override
    public void addSyntaxKeyword(XSyntaxKeyword syntaxKeyword) {
        _whenKeyword = syntaxKeyword;
    }
}
