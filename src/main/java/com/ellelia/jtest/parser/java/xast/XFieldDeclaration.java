/*
 * Represents a field declaration made of an optional javadoc, modifiers, a type, one or more
 * variable fragments separated by commas, and a closing semicolon. The fragments are created
 * eagerly from the wrapped JDT FieldDeclaration when the node is built, while the type is created
 * on first request and cached. parse1 handles the javadoc, the modifier keyword, the type and the
 * semicolon, and commas arrive separately through addComma; accept0 then visits all of them in
 * source order. After parsing, postParse passes the modifier keyword to the suppression-annotation
 * check.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.java.xast.acceptors.ICommaAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ISemiColonAcceptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * XFieldDeclaration
 *
 * <p>
 * <code>XFieldDeclaration</code> represents a field declaration with one or more variable fragments.<p>
 *
 */
public class XFieldDeclaration extends XBodyDeclaration implements IXFieldDeclaration,ISemiColonAcceptor,ICommaAcceptor {
    private final List<IXVariableDeclarationFragment> _variableDeclarationFragments;
    private final List<XComma> _optionalCommas = new ArrayList<XComma>();
    private XType       _baseType                   = null;
    private XSemiColon _semiColon;
    /*package*/ XFieldDeclaration(IXAST ast, XASTNode parent, FieldDeclaration fdecl) {
        super(ast, parent, fdecl);
        // Fragments are built once here and fragments() hands out this same list, so callers share
        // it; the type, by contrast, is created on first use.
        _variableDeclarationFragments = initFragments();
    }
    
     @Override
    public void addComma(XComma comma) {
        _optionalCommas.add(comma);        
    }

    public final List<IXVariableDeclarationFragment> fragments() {
        return _variableDeclarationFragments;
    }
    
    public final FieldDeclaration getFieldDeclaration() {
        return (FieldDeclaration)getASTNode();
    }
    
    public int getNodeType() {
        return FIELD_DECLARATION;
    }

    public final List<XComma> getOptionalCommas() {
        return _optionalCommas;
    }

    public final XSemiColon getSemiColon() {
        return _semiColon;
    }
    
    @Override
    public final XType getType() {
        initType();
        return _baseType;
    }

    @Override
    public void setSemiColon(XSemiColon semiColon) {
       _semiColon = semiColon; 
    }
    
    

    protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
        boolean visitChildren = visitor.visit(this);
        if (visitChildren) {
            acceptChild(visitor, getJavadoc(), visit_type);
            // The modifier keyword is visited only when modifiers exist, which matches parse1
            // creating it only in that case.
            if ( modifiers().size() > 0) {
                acceptChild(visitor, getOptionalExtendedModifierKeyword(),visit_type);
            }
            acceptChild(visitor, getType(), visit_type);
            Iterator iter = fragments().iterator();
            Iterator commas = getOptionalCommas().iterator();
            // Fragments and commas are interleaved: with fragments a, b, c and commas c1, c2 the
            // order is a, c1, b, c2, c; a comma beyond the fragment count is never visited.
            while (iter.hasNext()) {
                acceptChild(visitor,(XASTNode)iter.next() , visit_type);
                if(commas.hasNext()) {
                    acceptChild(visitor, (XASTNode)commas.next() ,visit_type);
                }
            }            
            acceptChild(visitor, getSemiColon(),visit_type);
        }
        visitor.endVisit(this);
    }
    
    



    protected RecordPosition parse1(XJavaResolver resolver, RecordPosition current_position)
        throws InvalidSyntaxException {
       traceAccessToRemovedMethod();
        current_position = parse(resolver, getJavadoc(), this, current_position,null, false,false,-1);
        if (modifiers().size() > 0) {
            _optionalExtendedModifierKeyword =  XKeywordParser.parseXExtendedModifierKeyword(resolver, current_position, this, modifiers(), getModifiers());
        }
        current_position = parse(resolver, getType(), this, current_position,null, false,false,-1);
        // The semicolon is sought from the position returned after parsing the type.
        _semiColon = XSymbolParser.parseXSemiColon(resolver,current_position,this,this,false);
        return (current_position);
    }
    
    protected XNodeLocation getLocationWithoutJavadoc(){
        if ( getJavadoc() == null ) {
            return getLocation();
        }
        // With a javadoc present, the location of the modifier keyword, or of the type when there
        // is none, is returned in place of the whole declaration's, leaving the javadoc out.
        return (_optionalExtendedModifierKeyword != null) ? _optionalExtendedModifierKeyword.getLocation() : getType().getLocation();
    }
    @Override
    public IXASTNode getFirstNonWhitespaceToken() {
        return (_optionalExtendedModifierKeyword != null) ? _optionalExtendedModifierKeyword.getFirstNonWhitespaceToken() : getType().getFirstNonWhitespaceToken();
    }

    @Override
    public IXASTNode getLastNonWhitespaceToken() {
        // The semicolon stays null until parse1 or setSemiColon stores it, so this can return null
        // before parsing.
        return _semiColon;
    }
    
    @Override
    protected void postParse(XJavaResolver resolver, RecordPosition current_position) {
        // Runs after parsing so the modifier keyword built in parse1 is the one checked; it is
        // null when the field has no modifiers.
        XKeywordParser.checkSuppressionAnnotation(_optionalExtendedModifierKeyword, this);
    }

    @Override
    public void addNodeToLeadingWhitespaceAndComment(IXASTNode node) {
        addNodeToLeadingSkipCStyle(node);
    }

    private List<IXVariableDeclarationFragment> initFragments() {
        List<IXVariableDeclarationFragment> variableDeclarationFragments = new ArrayList<IXVariableDeclarationFragment>();
        List fragment = getFieldDeclaration().fragments();
        int size = fragment.size();
        for(int i=0;i<size; i++) {
            VariableDeclarationFragment frag = (VariableDeclarationFragment)fragment.get(i);
            XVariableDeclarationFragment xfrag = new XVariableDeclarationFragment(getXAST(),this, frag,true);
            // Each fragment learns its index and place: with three fragments only index 0 is first
            // and only index 2 is last, and a lone fragment is both.
            xfrag.setIndexing(i, i == 0, i == size - 1);
            variableDeclarationFragments.add(xfrag);
        }
        return variableDeclarationFragments;
    }
    
    private void initType() {
        if (_baseType == null) {
            _baseType = (XType)getXAST().getXASTNode(this, getFieldDeclaration().getType());
        }
    }



  
}
