/*
 * Models an annotation with one unnamed argument, such as @SuppressWarnings("x"), on top of the
 * JDT SingleMemberAnnotation node. parse2 reads tokens in source order: the '@' sign, the type
 * name, then a parenthesized block that wraps the value expression. accept0 visits the same three
 * children in that order. The value and the parenthesized block are built lazily when parsing has
 * not set them. The class also keeps a suppression flag and a list of warning messages added by
 * callers.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.NodeLocation;
import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXSingleMemberAnnotation;
import com.ellelia.jtest.parser.java.xast.acceptors.IAnnotationSignAcceptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.SingleMemberAnnotation;

public  final class XSingleMemberAnnotation extends XAnnotation implements
        IXSingleMemberAnnotation, IAnnotationSignAcceptor {

    private XExpression _value = null;
    private XAnnotationSign _annotationSign;
    private XParenthesizedBlock _parenthesizedScope;

    private boolean _isSuppressionAnnotation;

    private final List _suppressWarningsAnnotationMessages = new ArrayList();
    
    XSingleMemberAnnotation(IXAST ast, XASTNode node, SingleMemberAnnotation sma){
        super(ast, node, sma);
    }

    public final SingleMemberAnnotation getSingleMemberAnnotation(){
        return (SingleMemberAnnotation)getASTNode();
    }

    public int getNodeType(){
    	return SINGLE_MEMBER_ANNOTATION;
    }
    
    void setSuppressionAnnotation(boolean isSuppressionAnnotation) {
    	_isSuppressionAnnotation = isSuppressionAnnotation;
	}

	public boolean isSuppressionAnnotation() {
		return _isSuppressionAnnotation;
	}

	/**
     * Used for caching the messages inside a @SuppressWarnings("messageID")
     */
    public void addSuppressWarningsAnnotationMessage(String mesg) {
        if (mesg != null) {
            _suppressWarningsAnnotationMessages.add(mesg);
        }
    }

    /**
     * @see #addSuppressWarningsAnnotationMessage(String)
     */
    public String[] getSuppressWarningAnnotationMessages() {
        // Returns a new array each time, so changing it does not alter the stored messages.
        return (String[])_suppressWarningsAnnotationMessages.toArray(new String[_suppressWarningsAnnotationMessages.size()]);
    }
    
    public  final XExpression getValue(){
        initValue();
        return _value;
    }

    /**
     * Resolves the JDT value node to its X node once; if that lookup gives null, it is retried on
     * the next call.
     */
    private void initValue(){
        if (_value == null){
            _value = (XExpression)getXAST().getXASTNode(this, getSingleMemberAnnotation().getValue());
        }
    }


    public XAnnotationSign getAnnotationSign() {
    	return _annotationSign;
    }

    public void addAnnotationSign(XAnnotationSign atNode){
    	_annotationSign = atNode;
    }
    
    public  XParenthesizedBlock getParenthesizedBlock() {
        // Outside parse2, the block is made on first use and given the value expression, so
        // accept0 has a block to visit before parse2 has run.
        if(_parenthesizedScope == null){
            _parenthesizedScope = XFactory.createParenthesizedBlock(getXAST(),this);
            _parenthesizedScope.setExpression(getValue());
        }
        return _parenthesizedScope;
    }
	/**
	 * Spans from the '@' sign to the end of the type name, leaving out the argument; it needs the
	 * annotation sign set by parse2 or addAnnotationSign.
	 */
	public INodeLocation getHighlightPosition(){
		int sl = getAnnotationSign().getStartLine();
		return new NodeLocation(sl, getAnnotationSign().getStartColumn(), 
				     getTypeName().getEndLine(), getTypeName().getEndColumn());
	}
    
	public String getOutputString() {
		return '@' + getTypeName().getOutputString();
	}
    
    protected void accept0(XASTVisitor visitor, IXNode.VisitType visitType){
        boolean visitChildren = visitor.visit(this);
        if (visitChildren){
        	acceptChild(visitor,getAnnotationSign(), visitType);
            acceptChild(visitor,getTypeName(), visitType);
            acceptChild(visitor,getParenthesizedBlock(), visitType);
        }
        visitor.endVisit(this);
    }


    RecordPosition parse2(XJavaResolver resolver, RecordPosition position)throws InvalidSyntaxException{
        _annotationSign = XSymbolParser.parseXAnnotationSign(resolver,position, this, this);
        XName typeName = getTypeName();
        if(typeName != null){
            position = parse(resolver, typeName, this, position, null, false, false, -1);
        }

        // The block is placed at the next position after the type name and gets the value before
        // it is parsed, so the argument is parsed inside it.
        _parenthesizedScope= new XParenthesizedBlock(getXAST(), this, new XNodeLocation(
	          position.getNextPosition(),false, position.getNextPosition(), false, 1, false));
        _parenthesizedScope.setExpression(getValue());
        position = parse(resolver,getParenthesizedBlock(),this, position, null, false, true, -1);
        return position;
    }

    public IXASTNode getFirstNonWhitespaceToken(){
    	// Null until the annotation sign is parsed or added.
    	return _annotationSign;
    }
    public IXASTNode getLastNonWhitespaceToken() {
        // The block's last token ends the annotation; getParenthesizedBlock creates the block if
        // needed.
        return getParenthesizedBlock().getLastNonWhitespaceToken();
    }
}
