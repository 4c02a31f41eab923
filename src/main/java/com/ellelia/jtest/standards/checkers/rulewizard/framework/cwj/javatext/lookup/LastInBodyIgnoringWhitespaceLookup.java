/*
 * Decides whether a visited node is the last non-whitespace element of its nearest enclosing
 * scope, and records the answer as the lookup's boolean value. Each visit method passes its node
 * to setLastInBody. That method climbs text contexts until isScopeNode accepts one, asks
 * getLastNodeFromBody for that scope's last non-whitespace leaf, and stores whether the two are
 * equal. getLastNodeFromBody picks the leaf by node type. Delimited bodies look just before their
 * closing delimiter, statements that own a body recurse into it, and other nodes fall back to
 * their last non-whitespace token. An empty body yields null, so anything compared with it is
 * reported false.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAngleBracketBlock;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXArrayInitializer;
import com.ellelia.jtest.parser.api.java.IXArrow;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXBooleanLiteral;
import com.ellelia.jtest.parser.api.java.IXBrace;
import com.ellelia.jtest.parser.api.java.IXBracket;
import com.ellelia.jtest.parser.api.java.IXBracketBlock;
import com.ellelia.jtest.parser.api.java.IXCStyleComment;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCharacterLiteral;
import com.ellelia.jtest.parser.api.java.IXColon;
import com.ellelia.jtest.parser.api.java.IXColonColon;
import com.ellelia.jtest.parser.api.java.IXComma;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXDot;
import com.ellelia.jtest.parser.api.java.IXElseStatement;
import com.ellelia.jtest.parser.api.java.IXEmptyDeclaration;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXFinallyBlock;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocHeader;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXJavadocTagName;
import com.ellelia.jtest.parser.api.java.IXJavadocTagType;
import com.ellelia.jtest.parser.api.java.IXJavadocTagValue;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXModifier;
import com.ellelia.jtest.parser.api.java.IXModifierKeyword;
import com.ellelia.jtest.parser.api.java.IXNewLine;
import com.ellelia.jtest.parser.api.java.IXNullLiteral;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXOperator;
import com.ellelia.jtest.parser.api.java.IXParenthesis;
import com.ellelia.jtest.parser.api.java.IXParenthesizedBlock;
import com.ellelia.jtest.parser.api.java.IXParenthesizedExpression;
import com.ellelia.jtest.parser.api.java.IXPrimitiveType;
import com.ellelia.jtest.parser.api.java.IXQMark;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXSemiColon;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSimpleType;
import com.ellelia.jtest.parser.api.java.IXSingleLineComment;
import com.ellelia.jtest.parser.api.java.IXSpace;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXStaticInitializerKeyword;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.IXSuperKeyword;
import com.ellelia.jtest.parser.api.java.IXSwitchCase;
import com.ellelia.jtest.parser.api.java.IXSwitchStatement;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatementKeyword;
import com.ellelia.jtest.parser.api.java.IXSyntaxKeyword;
import com.ellelia.jtest.parser.api.java.IXTab;
import com.ellelia.jtest.parser.api.java.IXThisKeyword;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.parser.api.java.IXWildcard;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookupVisitor;

import java.util.List;

/**
 * <code>LastInBodyIgnoringWhitespaceLookup</code> is a subtype of <code>JavaTextLookup</code>
 * that checks whether a node is the last non-whitespace node
 * of its enclosing body and stores the result as a boolean value
 *
 */
public class LastInBodyIgnoringWhitespaceLookup extends JavaTextLookup
{
    /**
     * The menu string is handed unchanged to JavaTextLookup; the only other state this class holds
     * is the visitor field below.
     */
    public LastInBodyIgnoringWhitespaceLookup( String menu )
    {
        super( menu );
    }

    /**
     * Returns the same visitor object on every call, so all checks made through this lookup
     * instance share one anonymous visitor.
     */
    @Override
    protected JavaTextLookupVisitor getJavaTextLookupVisitor()
    {
        return _visitor;
    }

    /**
     * The anonymous visitor declares no fields of its own, so each visit depends only on the node
     * it receives, and its sole output is the setBooleanValue call in setLastInBody.
     */
    private final JavaTextLookupVisitor _visitor =
        new JavaTextLookupVisitor()
        {
            // Returns the last non-whitespace leaf inside node's body, or null when node is null,
            // the body is empty or no leaf qualifies. Delimited constructs take the leaf just
            // before their closing delimiter. Constructs that own a body delegate to that body
            // recursively, so a method declaration resolves through its block to the leaf before
            // the method's closing brace.
            private IXASTNode getLastNodeFromBody( IXASTNode node )
            {
                // Stays null for a null node, for every empty body, and for kinds whose search
                // finds nothing; the caller's equality test then fails.
                IXASTNode body_node = null;
                if( node != null ) {
                    // switch over the parser's node type ids
                    int type = node.getNodeType();
                    switch( type ) {
                        case IXASTNode.BLOCK :
                            IXBlock block = (IXBlock)node;
                            IXBrace close_block = block.getCloseBrace();
                            // The non-whitespace leaf just before the closing brace is the block's
                            // last element; for `{ a(); }` the search from `}` lands on the
                            // semicolon.
                            body_node = close_block.getPreviousNonWhitespaceLeafNode();
                            // If that leaf is the opening brace itself, the block is empty, as in
                            // `{ }`, so null is returned rather than the brace, and no node inside
                            // counts as last.
                            if( body_node == block.getOpenBrace() ) {
                                body_node = null;
                            }
                            break;
                        case IXASTNode.DO_STATEMENT :
                            IXDoStatement do_stat = (IXDoStatement)node;
                            IXStatement do_body = do_stat.getBody();
                            // A loop body may be a block or a single statement; recursion handles
                            // both. A lone statement such as `y++;` in `while (x) y++;` falls to
                            // the default case and yields its last non-whitespace token.
                            body_node = getLastNodeFromBody( do_body );
                            break;
                        case IXASTNode.FOR_STATEMENT :
                            IXForStatement for_stat = (IXForStatement)node;
                            IXStatement for_body = for_stat.getBody();
                            body_node = getLastNodeFromBody( for_body );
                            break;
                        case -139 :
                            // The node with this id is read as an IXBracketBlock and treated like
                            // a block, using its brackets instead of braces, including the empty
                            // check.
                            IXBracketBlock barg = (IXBracketBlock)node;
                            body_node = barg.getCloseBracket().getPreviousNonWhitespaceLeafNode();
                            if( body_node == barg.getOpenBracket() ) {
                                body_node = null;
                            }
                            break;
                        case IXASTNode.WHILE_STATEMENT :
                            IXWhileStatement whl_stat = (IXWhileStatement)node;
                            IXStatement whl_body = whl_stat.getBody();
                            body_node = getLastNodeFromBody( whl_body );
                            break;
                        case -141 :
                            // The node with this id is read as an IXAngleBracketBlock; the same
                            // pattern applies with angle brackets, so `<>` with nothing between
                            // gives null.
                            IXAngleBracketBlock angle_block = (IXAngleBracketBlock)node;
                            body_node = angle_block.getCloseBracket().getPreviousNonWhitespaceLeafNode();
                            if( body_node == angle_block.getOpenBracket() ) {
                                body_node = null;
                            }
                            break;

                        // Enum, annotation type, anonymous class, type and switch bodies all
                        // follow the brace pattern: take the leaf before the closing brace, or
                        // null when that leaf is the opening brace.
                        case IXASTNode.ENUM_DECLARATION :
                        {
                            IXEnumDeclaration enum_decl = (IXEnumDeclaration)node;
                            IXBrace close_brace = enum_decl.getCloseBrace();
                            body_node = close_brace.getPreviousNonWhitespaceLeafNode();
                            if (body_node == enum_decl.getOpenBrace()) {
                                body_node = null;
                            }
                            break;
                        }
                        case IXASTNode.ANNOTATION_TYPE_DECLARATION :
                            IXAnnotationTypeDeclaration ann_decl = (IXAnnotationTypeDeclaration)node;
                            body_node = ann_decl.getCloseBrace().getPreviousNonWhitespaceLeafNode();
                            if( body_node == ann_decl.getOpenBrace() ) {
                                body_node = null;
                            }
                            break;
                        case -136 :
                            // The node with this id is cast to IXEmptyDeclaration. Its semicolon
                            // is returned directly, without any search, so that semicolon is the
                            // only node that can count as last in it.
                            IXEmptyDeclaration empty_decl = (IXEmptyDeclaration)node;
                            body_node = empty_decl.getSemiColon();
                            break;
                        case IXASTNode.ARRAY_INITIALIZER :
                            IXArrayInitializer array_initializer = (IXArrayInitializer)node;
                            // For `{1, 2}` the search from the closing brace finds `2`, so only
                            // that literal matches; `{}` finds the opening brace and gives null.
                            body_node = array_initializer.getCloseBrace().getPreviousNonWhitespaceLeafNode();
                            if( body_node == array_initializer.getOpenBrace() ) {
                                body_node = null;
                            }
                            break;
                        case IXASTNode.ANONYMOUS_CLASS_DECLARATION :
                            IXAnonymousClassDeclaration anony = (IXAnonymousClassDeclaration)node;
                            body_node = anony.getCloseBrace().getPreviousNonWhitespaceLeafNode();
                            if( body_node == anony.getOpenBrace() ) {
                                body_node = null;
                            }
                            break;
                        case IXASTNode.INITIALIZER :
                            IXInitializer initializer = (IXInitializer)node;
                            // Initializers and method declarations resolve through their bodies.
                            // If getBody returns null, the recursive call returns null as well, so
                            // nothing in that scope is reported last.
                            body_node = getLastNodeFromBody( initializer.getBody() );
                            break;
                        case IXASTNode.METHOD_DECLARATION :
                            IXMethodDeclaration mdecl = (IXMethodDeclaration)node;
                            body_node = getLastNodeFromBody( mdecl.getBody() );
                            break;
                        case -134 :
                            // The node with this id is cast to IXParenthesizedBlock and uses the
                            // same parenthesis pattern as the parenthesized expression case below;
                            // `()` yields null.
                            IXParenthesizedBlock parg = (IXParenthesizedBlock)node;
                            body_node = parg.getCloseParenthesis().getPreviousNonWhitespaceLeafNode();
                            if( body_node == parg.getOpenParenthesis() ) {
                                body_node = null;
                            }
                            break;
                        case IXASTNode.TYPE_DECLARATION :
                            IXTypeDeclaration tdecl = (IXTypeDeclaration)node;
                            body_node = tdecl.getCloseBrace().getPreviousNonWhitespaceLeafNode();
                            if( body_node == tdecl.getOpenBrace() ) {
                                body_node = null;
                            }
                            break;
                        case IXASTNode.SWITCH_CASE :
                            // A switch case's last element is the last element of its last
                            // statement. With a null or empty statement list, the result stays
                            // null.
                            IXSwitchCase scase = (IXSwitchCase)node;
                            List clist = scase.caseStatements();
                            if( clist != null && clist.size() > 0 ) {
                                // The raw List's last entry is cast to IXASTNode. For `case 1:
                                // a(); break;` the recursion goes into `break;`, and the default
                                // case returns that statement's last non-whitespace token.
                                IXASTNode stat = (IXASTNode)clist.get( clist.size() - 1 );
                                body_node = getLastNodeFromBody( stat );
                            }
                            break;
                        case IXASTNode.SWITCH_STATEMENT :
                            IXSwitchStatement sstat = (IXSwitchStatement)node;
                            body_node = sstat.getCloseBrace().getPreviousNonWhitespaceLeafNode();
                            if( body_node == sstat.getOpenBrace() ) {
                                body_node = null;
                            }
                            break;
                        case IXASTNode.PARENTHESIZED_EXPRESSION :
                            IXParenthesizedExpression pexp = (IXParenthesizedExpression)node;
                            body_node = pexp.getCloseParenthesis().getPreviousNonWhitespaceLeafNode();
                            if( body_node == pexp.getOpenParenthesis() ) {
                                body_node = null;
                            }
                            break;
                        case IXASTNode.IF_STATEMENT :
                            // Only the then branch is searched here; an else branch is reached
                            // through its own case below, which recurses into the else body.
                            IXIfStatement if_stat = (IXIfStatement)node;
                            IXStatement then_stat = if_stat.getThenStatement();
                            body_node = getLastNodeFromBody( then_stat );
                            break;
                        case -125 :
                            // The node with this id is cast to IXElseStatement and resolved
                            // through its body, in the same way as the then branch above.
                            IXElseStatement else_stat = (IXElseStatement)node;
                            IXStatement else_body = else_stat.getBody();
                            body_node = getLastNodeFromBody( else_body );
                            break;
                        case -126 :
                            // The node with this id is cast to IXFinallyBlock, and its body is
                            // searched on its own. Likewise, the try case below uses only the try
                            // body, and each catch clause only its own body.
                            IXFinallyBlock fblock = (IXFinallyBlock)node;
                            body_node = getLastNodeFromBody( fblock.getBody() );
                            break;
                        case IXASTNode.TRY_STATEMENT :
                            IXTryStatement try_stat = (IXTryStatement)node;
                            body_node = getLastNodeFromBody( try_stat.getBody() );
                            break;
                        case IXASTNode.CATCH_CLAUSE :
                            IXCatchClause cclause = (IXCatchClause)node;
                            body_node = getLastNodeFromBody( cclause.getBody() );
                            break;
                        case -140 :
                            // For the node with this id the search restarts from its parent, so
                            // its last element is whatever getLastNodeFromBody reports for that
                            // parent.
                            body_node = getLastNodeFromBody( node.getParent() );
                            break;
                        default:
                            // Any other kind uses its own last non-whitespace token. A token that
                            // isNonWhitespaceNode rejects is dropped to null so it cannot match.
                            body_node = node.getLastNonWhitespaceToken();
                            if( body_node != null && !body_node.isNonWhitespaceNode() ) {
                                body_node = null;
                            }
                            break;
                    }
                }
                return body_node;
            }

            private void setLastInBody( IXASTNode node )
            {
                // Common path: the visited node is both where the scope search starts and what
                // gets compared with the scope's last leaf.
                setLastInBody( node, node );
            }

            // The scope is found from node; last is what is compared with the body's last leaf.
            private void setLastInBody( IXASTNode node, IXASTNode last )
            {
                // A null node stores nothing.
                if( node != null ) {
                    IXASTNode parent;
                    // The search starts at the text context above node, not at node itself, and
                    // follows getTextContext outward until isScopeNode accepts a context or the
                    // chain ends. The loop body is empty; only parent advances.
                    for( parent = getTextContext( node, false );
                         parent != null && !isScopeNode( parent );
                         parent = getTextContext( parent, false ) )
                        ;
                    // When no context qualifies as a scope, setBooleanValue is not called here at
                    // all. Otherwise, a null last, or a null result for an empty scope, stores
                    // false.
                    if( parent != null )
                        setBooleanValue( last != null && last.equals( getLastNodeFromBody( parent ) ) );
                }
            }

            // Each leaf-like kind below, whether token, literal, name, comment or whitespace,
            // compares the node itself with its scope's last leaf, and every visit method here
            // returns false.
            @Override
            public boolean visit( IXPrimitiveType node )
            {
                setLastInBody( node );
                return false;
            }

            @Override
            public boolean visit( IXCharacterLiteral node )
            {
                setLastInBody( node );
                return false;
            }

            @Override
            public boolean visit( IXStringLiteral node )
            {
                setLastInBody( node );
                return false;
            }

            @Override
            public boolean visit( IXBooleanLiteral node )
            {
                setLastInBody( node );
                return false;
            }

            // The whole Javadoc node is compared, not one of its tokens, so it reports true only
            // if getLastNodeFromBody for its scope returns that same node.
            @Override
            public boolean visit( IXJavadoc node )
            {
                setLastInBody( node );
                return false;
            }

            @Override
            public boolean visit( IXNullLiteral node )
            {
                setLastInBody( node );
                return false;
            }

            @Override
            public boolean visit( IXNumberLiteral node )
            {
                setLastInBody( node );
                return false;
            }

            @Override
            public boolean visit( IXSimpleName node )
            {
                setLastInBody( node );
                return false;
            }

            @Override
            public boolean visit( IXSuperKeyword node )
            {
                setLastInBody( node );
                return false;
            }

            @Override
            public boolean visit( IXThisKeyword node )
            {
                setLastInBody( node );
                return false;
            }

            @Override
            public boolean visit( IXJavadocHeader node )
            {
                setLastInBody( node );
                return false;
            }

            @Override
            public boolean visit( IXJavadocTag node )
            {
                setLastInBody( node );
                return false;
            }

            // Comments are checked like code tokens, so whether one counts as last depends only on
            // what the scope search above returns for its enclosing scope.
            @Override
            public boolean visit( IXCStyleComment node )
            {
                setLastInBody( node );
                return false;
            }

            @Override
            public boolean visit( IXSingleLineComment node )
            {
                setLastInBody( node );
                return false;
            }

            // Whitespace nodes go through the same comparison. The block-style cases search for
            // non-whitespace leaves and the default case drops whitespace tokens, so a space, tab
            // or newline can match only if one of those searches returns it.
            @Override
            public boolean visit( IXSpace node )
            {
                setLastInBody( node );
                return false;
            }

            @Override
            public boolean visit( IXTab node )
            {
                setLastInBody( node );
                return false;
            }

            @Override
            public boolean visit( IXNewLine node )
            {
                setLastInBody( node );
                return false;
            }

            // A brace is a leaf in its own right. If the scope found for an inner closing brace is
            // the outer block, as in `{ if (a) { b(); } }`, the outer search from the last `}`
            // lands on the inner `}`, which then reports true.
            @Override
            public boolean visit( IXBrace node )
            {
                setLastInBody( node );
                return false;
            }

            @Override
            public boolean visit( IXParenthesis node )
            {
                setLastInBody( node );
                return false;
            }

            @Override
            public boolean visit( IXBracket node )
            {
                setLastInBody( node );
                return false;
            }

            @Override
            public boolean visit( IXColonColon node )
            {
                setLastInBody( node );
                return false;
            }

            @Override
            public boolean visit( IXSimpleType node )
            {
                setLastInBody( node );
                return false;
            }

            // A terminating semicolon is often the leaf found before a closing brace. When the
            // block is the scope found, the `;` of `a();` in `{ a(); }` reports true.
            @Override
            public boolean visit( IXSemiColon node )
            {
                setLastInBody( node );
                return false;
            }

            @Override
            public boolean visit( IXDot node )
            {
                setLastInBody( node );
                return false;
            }

            @Override
            public boolean visit( IXComma node )
            {
                setLastInBody( node );
                return false;
            }

            @Override
            public boolean visit( IXColon node )
            {
                setLastInBody( node );
                return false;
            }

            @Override
            public boolean visit( IXQMark node )
            {
                setLastInBody( node );
                return false;
            }

            @Override
            public boolean visit( IXOperator node )
            {
                setLastInBody( node );
                return false;
            }

            @Override
            public boolean visit( IXModifierKeyword node )
            {
                setLastInBody( node );
                return false;
            }

            @Override
            public boolean visit( IXSyntaxKeyword node )
            {
                setLastInBody( node );
                return false;
            }

            @Override
            public boolean visit( IXLine node )
            {
                setLastInBody( node );
                return false;
            }

            @Override
            public boolean visit( IXModifier node )
            {
                setLastInBody( node );
                return false;
            }

            @Override
            public boolean visit( IXWildcard node )
            {
                setLastInBody( node );
                return false;
            }

            @Override
            public boolean visit( IXSynchronizedStatementKeyword node )
            {
                setLastInBody( node );
                return false;
            }

            @Override
            public boolean visit( IXStaticInitializerKeyword node )
            {
                setLastInBody( node );
                return false;
            }

            @Override
            public boolean visit( IXJavadocTagType node )
            {
                setLastInBody( node );
                return false;
            }

            @Override
            public boolean visit( IXJavadocTagName node )
            {
                setLastInBody( node );
                return false;
            }

            @Override
            public boolean visit( IXJavadocTagValue node )
            {
                setLastInBody( node );
                return false;
            }

            // The arrow token is compared like any other leaf; it reports true only when the scope
            // search returns that arrow.
            @Override
            public boolean visit( IXArrow node )
            {
                setLastInBody( node );
                return false;
            }

            // A record declaration is judged by its own last token against the last leaf of its
            // enclosing scope, since the whole node never equals a leaf.
            @Override
            public boolean visit( IXRecordDeclaration node )
            {
                // If the record has no non-whitespace token, last is null, and false is stored
                // once a scope is found.
                setLastInBody( node, node.getLastNonWhitespaceToken() );
                return false;
            }
        };
}
