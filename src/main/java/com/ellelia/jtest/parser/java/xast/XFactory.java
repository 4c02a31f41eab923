/*
 * Turns lexer tokens into XAST leaf nodes and builds a few container nodes from existing ones.
 * Each token creator computes a location from the token's start and stop indices, constructs the
 * node with a null parent under the factory's XAST, and copies the token text in as symbol,
 * keyword or comment text. The static helpers take positions from a parent node or from the span
 * of a modifier list rather than from tokens. Building a modifier group also inspects its
 * single-member annotations and, for those bound to java.lang.SuppressWarnings, records each
 * string literal of the value as a suppression message on the annotation and the group.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.SimpleXASTVisitor;
import com.ellelia.jtest.parser.api.java.IXExtendedModifier;
import com.ellelia.jtest.parser.api.java.IXSingleMemberAnnotation;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

import org.antlr.v4.runtime.Token;

/**
 * XFactory contains creator methods for creating XASTNodes.
 */
public class XFactory {

    /**
     * Associated with a XAST 
     */
    private final IXAST _xast;

   
    /**
     * Creates a new <code>XFactory</code>.
     * @param xast IXAST, must NOT be <code>null</code>.
     */
    public XFactory(@Nonnull IXAST xast) {
        // Held for the factory's lifetime and passed as the owning XAST to every node the instance
        // creators build; the static creators take their XAST from a parameter or from the parent
        // instead.
        _xast = xast;
    }

    @Nonnull
    public XDot createDot(@Nonnull Token token) {
        // Symbol nodes are constructed with a null parent and the token's span, then handed to
        // createSymbol so the token text becomes the symbol text.
        return (XDot)createSymbol(
            new XDot(_xast, null, getNodeLocation(token), true), token);
    }

    @Nonnull
    public XWildCard createWildcard(@Nonnull Token token) {
        return (XWildCard)createSymbol(
            new XWildCard(_xast, null, getNodeLocation(token), true), token);
    }

    /**
     * The start comes from the token's start index, and the length is the stop index minus the
     * start index plus one, since the stop index is inclusive; the end is then the stop index.
     */
    private static XNodeLocation getNodeLocation(Token token) {
        // For a token with start index 10 and stop index 12 this gives len 12 - 10 + 1 = 3, so the
        // location covers three characters.
        int len = token.getStopIndex() - token.getStartIndex() + 1;
        return new XNodeLocation(token.getStartIndex(), len);
    }

    @Nonnull
    public XOperator createOperator(@Nonnull Token token) {
        return (XOperator)createSymbol(
            new XOperator(_xast, null, getNodeLocation(token), true), token);
    }

    @Nonnull
    public XSyntaxKeyword createSyntaxKeyword(@Nonnull Token token) {
        // Keywords take the token text through setKeyword instead of createSymbol, so no cast is
        // needed and the node is returned as built.
        XSyntaxKeyword xSyntaxKeyword = new XSyntaxKeyword(_xast, null, getNodeLocation(token), true);
        xSyntaxKeyword.setKeyword(token.getText());
        return xSyntaxKeyword;
    }

    @Nonnull
    public XSemiColon createSemiColon(@Nonnull Token token) {
        return (XSemiColon)createSymbol(
            new XSemiColon(_xast, null, getNodeLocation(token), true), token);
    }


    @Nonnull
    public XColon createColon(@Nonnull Token token) {
        return (XColon)createSymbol(
            new XColon(_xast, null, getNodeLocation(token), true), token);
    }

    @Nonnull
    public XQMark createQuestionMark(@Nonnull Token token) {
        return (XQMark)createSymbol(
            new XQMark(_xast, null, getNodeLocation(token), true), token);
    }

   
    @Nonnull
    public XSynchronizedStatementKeyword createSynchronizedStatementKeyword(@Nonnull Token token) {
        XSynchronizedStatementKeyword synchronizedKeyword = new XSynchronizedStatementKeyword(_xast, null, getNodeLocation(token), true);
        synchronizedKeyword.setKeyword(token.getText());
        return synchronizedKeyword;
    }

    @Nonnull
    public XSuperKeyword createSuperKeyword(@Nonnull Token token) {
        XSuperKeyword superKeyword = new XSuperKeyword(_xast, null, getNodeLocation(token), null, true);
        superKeyword.setKeyword(token.getText());
        return superKeyword;
    }

    @Nonnull
    public XStaticImportKeyword createStaticImport(@Nonnull Token token) {
        XStaticImportKeyword staticImportKeyword = new XStaticImportKeyword(_xast, null, getNodeLocation(token), true);
        staticImportKeyword.setKeyword(token.getText());
        return staticImportKeyword;
    }

    @Nonnull
    public XStaticInitializerKeyword createStaticInitializerKeyword(@Nonnull Token token) {
        XStaticInitializerKeyword staticInitializer = new XStaticInitializerKeyword(_xast, null, getNodeLocation(token), true);
        staticInitializer.setKeyword(token.getText());
        return staticInitializer;
    }

    @Nonnull
    public XThisKeyword createThisKeyword(@Nonnull Token token){
        XThisKeyword thisKeyword = new XThisKeyword(_xast, null, getNodeLocation(token), null, true);
        thisKeyword.setKeyword(token.getText());
        return thisKeyword;
    }

    @Nonnull
    public XVarargs createVarargs(@Nonnull Token token) {
        return (XVarargs) createSymbol(new XVarargs(_xast, null, getNodeLocation(token), true), token);
    }

    @Nonnull
    public XArrow createArrow(@Nonnull Token token) {
        return (XArrow) createSymbol(new XArrow(_xast, null, getNodeLocation(token), true), token);
    }
    
    @Nonnull
    public XColonColon createColonColon(@Nonnull Token token) {
        return (XColonColon) createSymbol(new XColonColon(_xast, null, getNodeLocation(token), true), token);
    }

    @Nonnull 
    public XParenthesis createParenthesis(@Nonnull Token token, boolean bIsOpen) {
        // One creator serves both sides of the pair; bIsOpen goes straight into the node, which is
        // what tells an opening token from a closing one.
        return (XParenthesis) createSymbol(new XParenthesis(_xast, null, getNodeLocation(token), bIsOpen, true), token);

    }

    @Nonnull 
    public XBrace createBrace(@Nonnull Token token, boolean bIsOpen) {
        return (XBrace) createSymbol(new XBrace(_xast, null, getNodeLocation(token), bIsOpen, true), token);

    }

    @Nonnull 
    public XAngleBracket createAngleBracket(@Nonnull Token token,boolean bIsOpen) {
        return (XAngleBracket) createSymbol(new XAngleBracket(_xast, null, getNodeLocation(token), bIsOpen, true), token);
    }

    @Nonnull
    public XComma createComma(@Nonnull Token token) {
       return (XComma) createSymbol(new XComma(_xast, null, getNodeLocation(token), true), token);
    }

    public XAnnotationSign createAnnotationSign(Token token) {
        return (XAnnotationSign) createSymbol(new XAnnotationSign(_xast, null, getNodeLocation(token), true), token);
    }

    @Nonnull
    public XBracket createBracket(@Nonnull Token token, boolean bIsOpen) {
        return (XBracket) createSymbol( new XBracket(_xast, null, getNodeLocation(token), bIsOpen, true),token);
    }


    /**
     * Callers cast the returned value back to the class they passed in, so each cast only succeeds
     * while setSymbol returns a node of that class, such as the symbol itself.
     */
    private static XSymbol createSymbol(XSymbol symbol, Token token) {
        return symbol.setSymbol(token.getText());
    }


    @Nonnull
    public XSingleLineComment createSingleLineComment(@Nonnull Token token) {
        XSingleLineComment comment = new XSingleLineComment(_xast, null, getNodeLocation(token), true);
        comment.setComment(token.getText());
        return comment;
    }

    @Nonnull
    public IXASTNode createMultiLineComment(@Nonnull Token token) {
        XCStyleComment csc =  new XCStyleComment(_xast, null, getNodeLocation(token), false);
        csc.setComment(token.getText());
        return csc;
    }
    

    @Nonnull
    public XEmptyDeclaration createEmptyDeclaration(@Nonnull XSemiColon semiColon) {
        // The declaration spans exactly the semicolon's location, and the link is made in both
        // directions so each node can reach the other.
        XEmptyDeclaration emptyDeclaration = new XEmptyDeclaration(_xast,null,semiColon.getLocation());
        emptyDeclaration.setSemiColon(semiColon);
        semiColon.setParent(emptyDeclaration);
        return emptyDeclaration;
    }

    @Nonnull
    public XNewLine createNewLine(@Nonnull Token token) {
        // Only newlines keep the token text; the space and tab creators below store nothing but
        // the location.
        return new XNewLine(_xast, null, getNodeLocation(token), true, token.getText());
    }

    @Nonnull 
    public XSpace createSpace(@Nonnull Token token) {
        return new XSpace(_xast, null, getNodeLocation(token), true);
    }

    @Nonnull
    public XTab createTab(@Nonnull Token token) {
        return new XTab(_xast, null, getNodeLocation(token), true);
    }


    /**
     * @param parent must NOT be <code>null</code>.
     * @param params must NOT be <code>null</code>.
     * @param bAllowEmptyParams allow empty params
     * @return the created XAngleBracketBlock node 
     */
    @CheckForNull
    public static XAngleBracketBlock createBracketBlock(@Nonnull XASTNode parent, 
            @Nonnull List params, boolean bAllowEmptyParams, int startPos,int len) {
        // Returns null unless empty lists are allowed or params holds at least one element; for
        // example an empty list with bAllowEmptyParams false gives null, while the same list with
        // true gives an empty block.
        XAngleBracketBlock angleBracketBlock = null;
        if(bAllowEmptyParams || (params != null && params.size() > 0)) {
            XNodeLocation angleBracketLocation = new XNodeLocation(startPos, len);
            angleBracketBlock = new XAngleBracketBlock(parent.getXAST(),parent,angleBracketLocation,params);
        }
        return angleBracketBlock;
    }


    /**
     * @param parent must NOT be <code>null</code>.
     * @param params must NOT be <code>null</code>.
     * @param bAllowEmptyParams allow empty params
     * @return the created XAngleBracketBlock node 
     */
    @CheckForNull
    public static XAngleBracketBlock createBracketBlock(@Nonnull XASTNode parent,
        @Nonnull List params, boolean bAllowEmptyParams) {
        // The block starts one character after the parent's start and reuses the parent's full
        // length; for a parent at position 20 with length 8 the block gets start 21 and length 8.
        return createBracketBlock(parent, params ,bAllowEmptyParams,
            parent.getStartPosition()+1, parent.getLength());
    }


    /**
     * @param parent must NOT be <code>null</code>.
     * @param params must NOT be <code>null</code>.
     * @return the created XAngleBracketBlock node 
     */
    @CheckForNull
    public static XAngleBracketBlock createBracketBlock(@Nonnull XASTNode parent, @Nonnull List params) {
        // Empty lists are never allowed here, so an empty params always yields null.
        return createBracketBlock(parent, params, false);
    }
    
    @Nonnull
    public static XParenthesizedBlock createParenthesizedBlock(@Nonnull IXAST xast, @Nonnull XASTNode parent) {
        XNodeLocation location = new XNodeLocation();
        if(parent.isVirtualNode()) {
            // use the nearest non-virtual ancestor for positions
            XASTNode xPositionParent = parent;
            // The loop requires a non-virtual node at or above parent; if getParent returned null
            // first, the next isVirtualNode call would fail.
            while(xPositionParent.isVirtualNode()) {
                xPositionParent = xPositionParent.getParent();
            }
            // The block starts one past the position node's start and ends at its end; for a node
            // spanning 40 to 55 the block covers 41 to 55.
            location.setStartPosition(xPositionParent.getLocation().getStartPosition()+1,false);
            location.setEndPosition(xPositionParent.getLocation().getEndPosition(),true);
        }else {
            location.setStartPosition(parent.getLocation().getStartPosition()+1,false);
            location.setEndPosition(parent.getLocation().getEndPosition(),true); 
        }
        
        return new XParenthesizedBlock(xast, parent, location);
    }

    /**
     * @param xast
     * @param modifiers
     * @param parent
     * @return null if modifiers is empty
     */
    @CheckForNull
    public static XExtendedModifierKeyword createExtendedModifierKeyword(@Nonnull IXAST xast, @Nonnull List modifiers, @Nonnull XASTNode parent, int modifier_type) {
        // Both positions start at -1 as a not-yet-set marker; firstPos is taken only from the
        // first modifier, while lastPos is overwritten on each pass and ends as the last
        // modifier's end.
        int firstPos = -1;
        int lastPos = -1;
        // An empty list returns null before any position is read, so a null result means there
        // were no modifiers.
        if (modifiers.size() == 0 ) {
            return null;
        }
        for ( Object object : modifiers) {
            // Every element must be an XASTNode or the cast throws ClassCastException, and the
            // list is taken to be in source order so its first and last elements bound the span.
            XASTNode modifier = (XASTNode) object;
            if ( firstPos < 0 ) {
                firstPos = modifier.getStartPosition();
            }
            lastPos =  modifier.getEndPosition();
        }
        // End positions are treated as inclusive: for "public static" with the modifiers at 10 to
        // 15 and 17 to 22, firstPos is 10, lastPos is 22 and the length is 22 - 10 + 1 = 13.
        XNodeLocation location = new XNodeLocation(firstPos, false, lastPos, false, lastPos - firstPos +1, false); 
        XExtendedModifierKeyword extendedModifierKeyword = new XExtendedModifierKeyword(xast,parent ,location,modifier_type);
        // The keyword text is the raw source from the first to the last modifier, so it includes
        // whatever lies between them, such as the single space in the example above.
        String keyword = xast.getContent().substring(firstPos,lastPos+1);
        extendedModifierKeyword.setKeyword(keyword);
        for (Object object : modifiers) {
            // The two instanceof tests are independent, so an element that is both an extended
            // modifier and a single-member annotation is added and also checked for suppression.
            if ( object instanceof IXExtendedModifier ) {
                IXExtendedModifier extendedModifier = (IXExtendedModifier)object; 
                extendedModifierKeyword.addExtendedModifier( extendedModifier );
            }
            if (object  instanceof IXSingleMemberAnnotation) {
                addAnnotation((IXSingleMemberAnnotation)object, extendedModifierKeyword);
            }
        }

        return (extendedModifierKeyword);
    }

    private static void addAnnotation(IXSingleMemberAnnotation annotation,XExtendedModifierKeyword optionalExtendedModifier) {
        // The interface value is cast to the concrete class to reach its type name, value and
        // message list.
        XSingleMemberAnnotation sm_annotation = (XSingleMemberAnnotation) annotation;
        XName name = sm_annotation.getTypeName();
        IXTypeBinding tb =  name.resolveTypeBinding();
        // Only annotations whose name resolves to a real binding for java.lang.SuppressWarnings go
        // further; unresolved and other annotations are ignored.
        if ( XASTNodeUtil.isNullBinding(tb) || ! "java.lang.SuppressWarnings".equals(tb.getQualifiedName())) {
            return;
        }
        XExpression exp  = sm_annotation.getValue();
        if ( exp == null ) {
            return;
        }
        // collects the string literal nodes of the annotation value
        class SLVisitor extends SimpleXASTVisitor {
            private final List<IXASTNode> _strLiteral = new ArrayList<>();

            public IXStringLiteral[] getStringLiteral() {
                // The list holds IXASTNode, so copying into an IXStringLiteral array relies on
                // every STRING_LITERAL node implementing IXStringLiteral; one that did not would
                // raise ArrayStoreException.
                return _strLiteral.toArray(new IXStringLiteral[_strLiteral.size()]);
            }

            public boolean checkNode(IXNode node) {
                if ( node instanceof IXASTNode ) {
                    IXASTNode xastnode = (IXASTNode)node;
                    if ( xastnode.getNodeType() == IXASTNode.STRING_LITERAL ) {
                       _strLiteral.add(xastnode);
                    }
                }
                // Returning true for every node, including non-literals, is what lets the visitor
                // reach literals below the top expression, such as both elements of {"unchecked",
                // "rawtypes"}.
                return (true);
            }
        };
        SLVisitor sl_visitor = new SLVisitor(); 
        exp.accept(sl_visitor);
        IXStringLiteral sls[] = sl_visitor.getStringLiteral();
        // Each literal's value is appended as a message, and addSuppressionAnnotation runs once
        // per literal, so for two literals the same annotation is passed to the modifier keyword
        // twice.
        for ( int i = 0; i < sls.length; i++) {
            IXStringLiteral sl = sls[i];
            sm_annotation.addSuppressWarningsAnnotationMessage(sl.getLiteralValue());
            optionalExtendedModifier.addSuppressionAnnotation(sm_annotation);
        }
    }

   

   
}
