/*
 * Builds the source-token view of one annotation type element, such as "int value() default 0;",
 * on top of its JDT node. The name, type and default value are looked up lazily from the JDT node
 * through the XAST and cached in fields. parse1 reads the pieces in source order and threads a
 * RecordPosition through them: javadoc, modifiers, type, name, an argument-less parentheses block,
 * the optional "default" keyword and value, then the semicolon. The modifier and default keywords
 * receive the element's method binding from resolveBinding. accept0 visits the children in that
 * same order.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeMemberDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.java.binding.BindingUtil;
import com.ellelia.jtest.parser.java.xast.acceptors.ISemiColonAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ISyntaxKeywordAcceptor;

import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.jdt.core.dom.AnnotationTypeMemberDeclaration;
import org.eclipse.jdt.core.dom.IMethodBinding;

/**
 * {@linkplain IXAnnotationTypeMemberDeclaration} implementation
 */
public class XAnnotationTypeMemberDeclaration extends XBodyDeclaration implements IXAnnotationTypeMemberDeclaration,
ISemiColonAcceptor, ISyntaxKeywordAcceptor{

    /**
     * Lazy cache filled by initName; stays null if the XAST has no node for the name.
     */
    private XSimpleName _memberName = null;
    
    private XType _memberType = null;
    
    /**
     * Stays null for elements without a default, so initDefault repeats the lookup on every call
     * in that case.
     */
    private XExpression _optionalDefaultValue = null;

    /**
     * Created by parse1 at the parsed position, or lazily by getParenthesizedBlock from the
     * declaration's own location when parse1 has not run.
     */
    private XParenthesizedBlock _parenthesizedScope;

    /**
     * Set by parse1 only when a default value exists, or by addSyntaxKeyword.
     */
    private XSyntaxKeyword _optionalDefaultKeyword;

    private XSemiColon _semiColon;
    

    XAnnotationTypeMemberDeclaration(IXAST xast, XASTNode parent,
            AnnotationTypeMemberDeclaration atmdecl) {
        super(xast, parent, atmdecl);
    }

    public final AnnotationTypeMemberDeclaration getAnnotationTypeMemberDeclaration() {
        return (AnnotationTypeMemberDeclaration)this.getASTNode();
    }

    @Override
    public final int getNodeType() {
        return ANNOTATION_TYPE_MEMBER_DECLARATION;
    }

    public final XSimpleName getName_2() {
        this.initName();
        return this._memberName;
    }

    protected void initName(){
        if(null == this._memberName) {
            XSimpleName memberName = (XSimpleName)getXAST().getXASTNode(this, getAnnotationTypeMemberDeclaration().getName());
            
            // Leaves the cache empty so a later call retries the lookup.
            if(null == memberName) {
                return;
            }
            
            // Marks the name as declaring a method, since an annotation element is written like a
            // method with no parameters.
            memberName.setDecl(true);
            memberName.setMethod(true);     
            this._memberName = memberName;
        }
    }

    /* (non-Javadoc)
     * @see com.ellelia.jtest.parser.api.java.IXAnnotationTypeMemberDeclaration#getType()
     */
    public final XType getType() {
        initType();
        return _memberType;
    }

    private void initType() {
        if(null == _memberType) 
            _memberType = (XType)getXAST().getXASTNode(this,getAnnotationTypeMemberDeclaration().getType());
    }

    public final XExpression getDefault() {
        initDefault();        
        return _optionalDefaultValue;
    }

    private void initDefault() {
        if(null == _optionalDefaultValue) {
            _optionalDefaultValue = (XExpression) getXAST().getXASTNode(this, getAnnotationTypeMemberDeclaration().getDefault());            
        }
    }

    public final XParenthesizedBlock getParenthesizedBlock() {
        if(null != this._parenthesizedScope) {
            return this._parenthesizedScope;
        }

        // Fallback location is shifted one character past the declaration start and is one
        // character shorter; for a declaration at 100 with length 20 this gives start 101, length
        // 19.
        this._parenthesizedScope = new XParenthesizedBlock(getXAST(), this, 
                new XNodeLocation((getLocation().getStartPosition() + 1),  getLength() -1));//offset location
        // An annotation element has no parameters, so the argument list is empty.
        _parenthesizedScope.setParenthesizedArgumentList (Collections.emptyList());

        return _parenthesizedScope;
    }
    public final XSyntaxKeyword getDefaultKeyword(){
        return this._optionalDefaultKeyword;
    }

    public final IXMethodBinding resolveBinding() {
        // Converts the JDT method binding into the parser's binding type using the parser
        // preferences and the context file.
        IMethodBinding binding = getAnnotationTypeMemberDeclaration().resolveBinding();
        return (IXMethodBinding)BindingUtil.getBinding(getIParserPreferences(), _contextFile, binding);
    }

    @Override
    public final XSemiColon getSemiColon() {
        return this._semiColon;
    }

    public void setSemiColon(XSemiColon semiColon) {
       this._semiColon = semiColon;
    }

    @Override
    public final INodeLocation getHighlightPosition() {
        // Requires a resolvable name; if getName_2 returns null this call fails.
        return getName_2().getHighlightPosition();
    }

    @Override
    public final String getOutputString() {
        return getName_2().getIdentifier();
    }

    @Override
    protected void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
        // The parentheses block is visited between the name and the default keyword, matching the
        // source order.
        boolean visitChildren = visitor.visit(this);
        if (visitChildren) {
            acceptChild(visitor, getJavadoc(), visit_type);
            acceptChild(visitor, getOptionalExtendedModifierKeyword(), visit_type);
            acceptChild(visitor, getType(), visit_type);
            acceptChild(visitor, getName_2(), visit_type);
            acceptChild(visitor, getParenthesizedBlock(), visit_type);
            acceptChild(visitor, getDefaultKeyword(), visit_type);
            acceptChild(visitor, getDefault(), visit_type);
            acceptChild(visitor, getSemiColon(), visit_type);
        }        
        visitor.endVisit(this);
    }

    @Override
    final RecordPosition parse1(XJavaResolver resolver,RecordPosition current_position) throws InvalidSyntaxException {
        //parse javadoc
        if (getJavadoc() != null)  {
            current_position = parse(resolver,getJavadoc(), this, current_position, null, false, false, -1);
        }
        
        //parse modifiers
        if(this.modifiers().size() > 0) {
            // Only attempted when the declaration has modifiers; a valid modifier keyword gets the
            // method binding.
            _optionalExtendedModifierKeyword 
            = XKeywordParser.parseXExtendedModifierKeyword(resolver, current_position, this,  this.modifiers(), this.getModifiers());
            if(null != _optionalExtendedModifierKeyword && _optionalExtendedModifierKeyword.isValid()) {
                _optionalExtendedModifierKeyword.setMethodBinding(resolveBinding());
            }
        }
        
        //parse type
        XType type = this.getType();
        // Each step reassigns current_position, so the next piece is searched for after this one.
        if(null != type) {
            current_position = parse(resolver,type, this, current_position,null,false,false,-1);
        }
        
        //parse name
        XSimpleName name = this.getName_2();
        // The name flags are set again here in case the name was cached before initName set them.
        if(null != name) {
            name.setDecl(true);
            name.setMethod(true);
            current_position = parse(resolver,name, this, current_position,null,false,false,-1);
        }
               
        //parse parenthesized block
        _parenthesizedScope = new XParenthesizedBlock(getXAST(), this, 
                new XNodeLocation (current_position.getNextPosition(), false, current_position.getNextPosition(), false, 1, false));//parenthesized scope, one character
        _parenthesizedScope.setParenthesizedArgumentList (new ArrayList<>());
        current_position = parse(resolver,getParenthesizedBlock(), this, current_position,null,false,true,-1);
        
        XExpression exp = this.getDefault();
        if(null != exp) {
            // The "default" keyword is searched for only when the JDT node has a default value,
            // and before the value, matching source order.
            _optionalDefaultKeyword = XKeywordParser.parseXSyntaxKeyword(resolver, current_position, this,this, "default");//$NON-NLS-1$  
            if(null != _optionalDefaultKeyword && _optionalDefaultKeyword.isValid()) {
                _optionalDefaultKeyword.setMethodBinding(resolveBinding());
            }
            
            current_position = parse(resolver,exp, this, current_position,null,false,false,-1);
        }
        
        //parse semicolon
        this._semiColon = XSymbolParser.parseXSemiColon(resolver,current_position, this, this, false);
        
        // The position is returned unchanged by the semicolon step, since the semicolon parser's
        // result is only stored.
        return current_position;
    }

    @Override
    protected XNodeLocation getLocationWithoutJavadoc() {
        if(this.getJavadoc() == null) {
            return getLocation();
        }
        
        // Without a javadoc the full location is used; otherwise the start is the modifiers if
        // present, else the type.
        return (null != this._optionalExtendedModifierKeyword)? 
                this._optionalExtendedModifierKeyword.getLocation() : this.getType().getLocation();
    }
    @Override
    public IXASTNode getFirstNonWhitespaceToken() {
        // Modifiers precede the type in the text, so they come first when present.
        return (null != this._optionalExtendedModifierKeyword)? 
                this._optionalExtendedModifierKeyword.getFirstNonWhitespaceToken() : getType();
    }
    @Override
    public IXASTNode getLastNonWhitespaceToken() {
        return _semiColon;
    }
    @Override
    public void addSyntaxKeyword(XSyntaxKeyword syntaxKeyword) {
        // Replaces the default keyword parse1 may have found.
        _optionalDefaultKeyword = syntaxKeyword;
    }
    @Override
    protected void postParse(XJavaResolver resolver,RecordPosition current_position) {
        // Runs after parsing, with the modifier keyword, which is null when the element has no
        // modifiers.
        XKeywordParser.checkSuppressionAnnotation(_optionalExtendedModifierKeyword, this);
    }
    /**
     * Interface-typed accessor that returns the same cached name as getName_2.
     */
    public IXSimpleName getName() {
        return getName_2();
    }
}
