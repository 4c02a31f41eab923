/*
 * Builds the source-token view of an annotation type declaration on top of its JDT node. The
 * tokens are the javadoc, modifiers, an optional at sign, the "@interface" keyword, the name, the
 * braces and the body members. parse2 reads these in source order and threads one RecordPosition
 * through each step, so each piece is searched for where the previous one ended. Each valid
 * keyword or brace it finds receives the declaration's type binding. accept0 visits the same
 * children in the same order. The at sign and the keyword can also be supplied from outside
 * through the acceptor methods.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration;
import com.ellelia.jtest.parser.java.xast.acceptors.IAnnotationSignAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ISyntaxKeywordAcceptor;

import java.util.List;

import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;

/**
 * {@linkplain IXAnnotationTypeDeclaration} implementation
 */
public class XAnnotationTypeDeclaration extends XAbstractTypeDeclaration implements IXAnnotationTypeDeclaration, IAnnotationSignAcceptor, ISyntaxKeywordAcceptor{

    /**
     * Assigned by parse2 or by addSyntaxKeyword, whichever runs last.
     */
    private XSyntaxKeyword _annotationInterfaceKeyword;

    /**
     * Only addAnnotationSign assigns this; parse2 never does, so it stays null unless that
     * callback is made.
     */
    private XAnnotationSign _optionalAtSign = null;//optional at sign
    

    XAnnotationTypeDeclaration(IXAST xast, XASTNode parent,
            AnnotationTypeDeclaration atdecl) {
        super(xast, parent, atdecl);
    }

    @Override
    protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
        // Children are visited in source order, and endVisit still runs when the visitor declines
        // the children.
        boolean visitChildren = visitor.visit(this);
        if (visitChildren) {
            acceptChild(visitor, getJavadoc(), visit_type);
            acceptChild(visitor, getOptionalExtendedModifierKeyword(),visit_type);            
            acceptChild(visitor, getOptionalAtSign(),visit_type);           
            acceptChild(visitor, getAnnotationInterfaceKeyword(),visit_type);
            acceptChild(visitor, getName_2(), visit_type);
            acceptChild(visitor, getOpenBrace(),visit_type);
            acceptChildren(visitor, this.bodyDeclarations(),visit_type);
            acceptChild(visitor, getCloseBrace(),visit_type);
        }
        visitor.endVisit(this);
    }

    public final XSyntaxKeyword getAnnotationInterfaceKeyword() {
        return this._annotationInterfaceKeyword;
    }

    public AnnotationTypeDeclaration getAnnotationTypeDeclaration() {
        return (AnnotationTypeDeclaration)this.getASTNode();
    }

    @Override
    public IXASTNode getFirstNonWhitespaceToken() {
        // Modifiers come before the keyword in the text, so they win when present; otherwise the
        // keyword is first, which is null before parsing or if no keyword was found.
        return (null !=_optionalExtendedModifierKeyword)? 
                _optionalExtendedModifierKeyword.getFirstNonWhitespaceToken() : _annotationInterfaceKeyword;
    }

    @Override
    public IXASTNode getLastNonWhitespaceToken() {
        return _closeBrace;
    }

    @Override
    protected XNodeLocation getLocationWithoutJavadoc() {
        // With no javadoc, the full location already starts at code; otherwise the start is the
        // first token after the javadoc: modifiers, then the keyword, else the full location.
        if(this.getJavadoc() == null) {
            return getLocation();
        }
        
        if(null != this._optionalExtendedModifierKeyword) {
            return this._optionalExtendedModifierKeyword.getLocation();
        }
        
        if(null != this.getAnnotationInterfaceKeyword())
            return this.getAnnotationInterfaceKeyword().getLocation();

        return this.getLocation();
    }
    
    @Override
    public final int getNodeType() {
        return ANNOTATION_TYPE_DECLARATION;
    }

    @Override
    protected XSimpleName initName() {
        XSimpleName xSimpleName = super.initName();
        if(null == xSimpleName) {
            return null;
        }
        
        // Applies the same declaration and type flags that parse2 sets, so callers see them even
        // before parsing.
        xSimpleName.setDecl(true);
        xSimpleName.setType(true, false, true, false, false);
        
        return xSimpleName;
    }

    @Override
    final RecordPosition parse2(XJavaResolver resolver,RecordPosition current_position) throws InvalidSyntaxException {
        if (getJavadoc() != null) {
            // Order matters: each parse call returns the position after its piece, so parsing out
            // of order would look for tokens in the wrong place.
            current_position = parse(resolver,getJavadoc(),this,current_position,null,false,false,-1);
        }
        
        if(this.modifiers().size() > 0) {
            _optionalExtendedModifierKeyword 
            = XKeywordParser.parseXExtendedModifierKeyword(resolver, current_position, this,  this.modifiers(), this.getModifiers());
            if(null != _optionalExtendedModifierKeyword && _optionalExtendedModifierKeyword.isValid()) {
                _optionalExtendedModifierKeyword.setTypeBinding(resolveBinding());
            }
        }
    
        // Looks for the literal "@interface" at the current position; only a valid keyword gets
        // the type binding.
        _annotationInterfaceKeyword = XKeywordParser.parseXSyntaxKeyword(resolver, current_position, this,this, "@interface");//$NON-NLS-1$  
        if(null != _annotationInterfaceKeyword && _annotationInterfaceKeyword.isValid()) {
            _annotationInterfaceKeyword.setTypeBinding(resolveBinding());
        }
        
        XSimpleName type_name = this.getName_2();
        if (type_name != null) {
            type_name.setDecl(true);
            type_name.setType(true, false, true, false, false);
            current_position = parse(resolver,type_name, this, current_position,null,false,false,-1);
        }
        
        _openBrace = XSymbolParser.parseXBrace(resolver, current_position, this, this,  true, true);
        if(null != _openBrace && _openBrace.isValid()) {
            _openBrace.setTypeBinding(resolveBinding());
        }
        
        // Parsing a member can add entries to this same list, so the loop tracks the size and
        // skips whatever was added instead of parsing it again.
        List bodies = this.bodyDeclarations();
        int current_len = bodies.size();
        
        // loop through and handle declarations too
        for (int i = 0; i < bodies.size(); i+=0) {
            XASTNode n = (XASTNode)bodies.get(i);
            current_position = parse(resolver,n, _openBrace, current_position,null,false,false,-1);
            // Example: with 3 entries, if parsing entry 0 grows the list to 4, offset is 1 and i
            // goes 0 to 1 to 2, so index 1 is not parsed.
            int offset = bodies.size() - current_len;
            //skip over any declarations added to the list while parsing
            i+=offset;
            current_len = bodies.size();
            i++;           
        }
        
        // The close brace is searched for after the last member and is given the open brace as its
        // counterpart.
        _closeBrace = XSymbolParser.parseXBrace(resolver, current_position, this, _openBrace, 
                false, true);
        if(null != _closeBrace && _closeBrace.isValid()) {
            _closeBrace.setTypeBinding(resolveBinding());
        }
        
        return current_position;
    }

    @Override
    protected void postParse(XJavaResolver resolver,RecordPosition current_position) {
        // Runs after parsing, with the modifier keyword, which is null when the declaration has no
        // modifiers.
        XKeywordParser.checkSuppressionAnnotation(_optionalExtendedModifierKeyword, this);
    }

    //IAnnotationSignAcceptor
    public void addAnnotationSign(XAnnotationSign atNode) {
        // Replaces any at sign recorded earlier.
        _optionalAtSign = atNode;
    }

    public XAnnotationSign getOptionalAtSign() {
        return _optionalAtSign;
    }

    @Override
    public void addSyntaxKeyword(XSyntaxKeyword syntaxKeyword) {
        _annotationInterfaceKeyword = syntaxKeyword;
    }    
}
