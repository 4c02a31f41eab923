/*
 * Walks a parsed Java tree and gathers its nodes into one ordered list, with an optional second
 * list for javadoc nodes. Most visit overrides hand their node to collectNode, which appends it to
 * nodes unless isVirtualNode() reports true, and then answer true; the binding visits answer true
 * and store nothing. Three constructor flags, fixed for the visitor's life, change only three
 * cases: comment lines can be dropped, lines are dropped unless asked for, and javadocs can be
 * copied to the second list. Both lists fill in the order visits arrive and are never cleared, so
 * results from repeated traversals with one instance accumulate.
 */
package com.ellelia.jtest.parser.java.xast.util;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractUnionType;
import com.ellelia.jtest.parser.api.java.IXAngleBracket;
import com.ellelia.jtest.parser.api.java.IXAngleBracketBlock;
import com.ellelia.jtest.parser.api.java.IXAnnotationSign;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeMemberDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXArrayAccess;
import com.ellelia.jtest.parser.api.java.IXArrayCreation;
import com.ellelia.jtest.parser.api.java.IXArrayInitializer;
import com.ellelia.jtest.parser.api.java.IXArrayType;
import com.ellelia.jtest.parser.api.java.IXArrow;
import com.ellelia.jtest.parser.api.java.IXAssertStatement;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXBooleanLiteral;
import com.ellelia.jtest.parser.api.java.IXBrace;
import com.ellelia.jtest.parser.api.java.IXBracket;
import com.ellelia.jtest.parser.api.java.IXBracketBlock;
import com.ellelia.jtest.parser.api.java.IXBreakStatement;
import com.ellelia.jtest.parser.api.java.IXCStyleComment;
import com.ellelia.jtest.parser.api.java.IXCaseDefaultExpression;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCharacterLiteral;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXColon;
import com.ellelia.jtest.parser.api.java.IXColonColon;
import com.ellelia.jtest.parser.api.java.IXComma;
import com.ellelia.jtest.parser.api.java.IXCommentLine;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXConditionalExpression;
import com.ellelia.jtest.parser.api.java.IXConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXContinueStatement;
import com.ellelia.jtest.parser.api.java.IXCreationReference;
import com.ellelia.jtest.parser.api.java.IXDefaultConstructor;
import com.ellelia.jtest.parser.api.java.IXDimension;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXDot;
import com.ellelia.jtest.parser.api.java.IXElseStatement;
import com.ellelia.jtest.parser.api.java.IXEmptyDeclaration;
import com.ellelia.jtest.parser.api.java.IXEmptyStatement;
import com.ellelia.jtest.parser.api.java.IXEnhancedForStatement;
import com.ellelia.jtest.parser.api.java.IXEnumConstantDeclaration;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXExportsDirective;
import com.ellelia.jtest.parser.api.java.IXExpressionMethodReference;
import com.ellelia.jtest.parser.api.java.IXExpressionStatement;
import com.ellelia.jtest.parser.api.java.IXExtendedModifierKeyword;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXFinallyBlock;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXGuardedPattern;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXImportDeclaration;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXInstanceofExpression;
import com.ellelia.jtest.parser.api.java.IXIntersectionType;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocHeader;
import com.ellelia.jtest.parser.api.java.IXJavadocRefSeparator;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXJavadocTagName;
import com.ellelia.jtest.parser.api.java.IXJavadocTagType;
import com.ellelia.jtest.parser.api.java.IXJavadocTagValue;
import com.ellelia.jtest.parser.api.java.IXLabeledStatement;
import com.ellelia.jtest.parser.api.java.IXLambdaExpression;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.parser.api.java.IXMarkerAnnotation;
import com.ellelia.jtest.parser.api.java.IXMemberRef;
import com.ellelia.jtest.parser.api.java.IXMemberValuePair;
import com.ellelia.jtest.parser.api.java.IXMethodAccess;
import com.ellelia.jtest.parser.api.java.IXMethodArgument;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXMethodRef;
import com.ellelia.jtest.parser.api.java.IXMethodRefParameter;
import com.ellelia.jtest.parser.api.java.IXModifier;
import com.ellelia.jtest.parser.api.java.IXModifierKeyword;
import com.ellelia.jtest.parser.api.java.IXModuleDeclaration;
import com.ellelia.jtest.parser.api.java.IXModuleModifier;
import com.ellelia.jtest.parser.api.java.IXMultipleBoundSymbol;
import com.ellelia.jtest.parser.api.java.IXNameQualifiedType;
import com.ellelia.jtest.parser.api.java.IXNewLine;
import com.ellelia.jtest.parser.api.java.IXNormalAnnotation;
import com.ellelia.jtest.parser.api.java.IXNullLiteral;
import com.ellelia.jtest.parser.api.java.IXNullPattern;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXOpensDirective;
import com.ellelia.jtest.parser.api.java.IXOperator;
import com.ellelia.jtest.parser.api.java.IXPackageDeclaration;
import com.ellelia.jtest.parser.api.java.IXParameterizedType;
import com.ellelia.jtest.parser.api.java.IXParenthesis;
import com.ellelia.jtest.parser.api.java.IXParenthesizedBlock;
import com.ellelia.jtest.parser.api.java.IXParenthesizedExpression;
import com.ellelia.jtest.parser.api.java.IXPatternInstanceOfExpression;
import com.ellelia.jtest.parser.api.java.IXPostfixExpression;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.parser.api.java.IXPrimitiveType;
import com.ellelia.jtest.parser.api.java.IXProvidesDirective;
import com.ellelia.jtest.parser.api.java.IXQMark;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXQualifiedType;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXRecordPattern;
import com.ellelia.jtest.parser.api.java.IXRequiresDirective;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXSemiColon;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSimpleType;
import com.ellelia.jtest.parser.api.java.IXSingleLineComment;
import com.ellelia.jtest.parser.api.java.IXSingleMemberAnnotation;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXSpace;
import com.ellelia.jtest.parser.api.java.IXStaticImportKeyword;
import com.ellelia.jtest.parser.api.java.IXStaticInitializerKeyword;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.IXSuperConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXSuperFieldAccess;
import com.ellelia.jtest.parser.api.java.IXSuperKeyword;
import com.ellelia.jtest.parser.api.java.IXSuperMethodAccess;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSuperMethodReference;
import com.ellelia.jtest.parser.api.java.IXSwitchCase;
import com.ellelia.jtest.parser.api.java.IXSwitchExpression;
import com.ellelia.jtest.parser.api.java.IXSwitchStatement;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatement;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatementKeyword;
import com.ellelia.jtest.parser.api.java.IXSyntaxKeyword;
import com.ellelia.jtest.parser.api.java.IXTab;
import com.ellelia.jtest.parser.api.java.IXTextBlock;
import com.ellelia.jtest.parser.api.java.IXThisExpression;
import com.ellelia.jtest.parser.api.java.IXThisKeyword;
import com.ellelia.jtest.parser.api.java.IXThrowStatement;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclarationStatement;
import com.ellelia.jtest.parser.api.java.IXTypeLiteral;
import com.ellelia.jtest.parser.api.java.IXTypeMethodReference;
import com.ellelia.jtest.parser.api.java.IXTypeParameter;
import com.ellelia.jtest.parser.api.java.IXTypePattern;
import com.ellelia.jtest.parser.api.java.IXUsesDirective;
import com.ellelia.jtest.parser.api.java.IXVarargs;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationExpression;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationStatement;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.parser.api.java.IXWildcard;
import com.ellelia.jtest.parser.api.java.IXWildcardType;
import com.ellelia.jtest.parser.api.java.IXYieldStatement;
import com.ellelia.jtest.parser.api.java.binding.IXAnnotationBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMemberValuePairBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXPackageBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * An abstract syntax tree visitor that collects the visited non-virtual nodes
 * into a collection. It also provides getter methods for accessing the node
 * collections.
 */
public class NodeCollectorVisitor extends OnlyEndMethodsVisitor
{
    /**
     * Holds the collected nodes in arrival order. The list is final and never cleared, so a second
     * traversal with the same visitor appends after the first one's nodes. Entries are the tree's
     * own node references, and a node visited twice is stored twice because nothing checks for
     * duplicates.
     */
    private final LinkedList<IXASTNode> nodes = new LinkedList<IXASTNode>();
    /**
     * When true, visit(IXCommentLine) skips collection; other comment node types such as
     * IXCStyleComment and IXSingleLineComment are collected regardless of this flag.
     */
    private final boolean _bSkipCommentLines;
    /**
     * When true, the constructor creates _javadocNodes; the flag and the list's existence stay
     * tied for the visitor's life, which is what lets visit(IXJavadoc) add to the list without a
     * null check.
     */
    private final boolean _bCollectJavadocNodes;
    /**
     * Gates IXLine nodes only; with it false, no IXLine reaches nodes even when it is non-virtual.
     */
    private final boolean _bCollectLines;
    /**
     * Stays null unless _bCollectJavadocNodes is true; it is assigned only in the constructor, so
     * a null here means javadoc collecting was off from the start.
     */
    private List<IXJavadoc> _javadocNodes = null;

    /**
     * Creates visitor - comment lines and javadocs are collected into the
     * nodes collection, lines are not collected and no separate javadoc
     * collection is kept.
     */
    public NodeCollectorVisitor()
    {
        // Flags in order: do not skip comment lines, keep no separate javadoc list, do not collect
        // lines; getJavadocNodes() therefore returns null for a visitor built this way.
        this( false, false, false );
    }

    /**
     * Creates visitor.
     *
     * @param bSkipCommentLines if true - comment lines will not be collected
     * @param bCollectJavadocNodes if true - javadocs will be stored not only in
     *        nodes collection but also in javadocNodes
     * @param bCollectLines if false - lines will not be collected
     */
    public NodeCollectorVisitor( boolean bSkipCommentLines, boolean bCollectJavadocNodes, boolean bCollectLines )
    {
        _bSkipCommentLines = bSkipCommentLines;
        _bCollectJavadocNodes = bCollectJavadocNodes;
        _bCollectLines = bCollectLines;
        // Allocating the list only under the flag makes getJavadocNodes() return null, not an
        // empty list, when the flag is false, so callers must test for null before iterating.
        if ( _bCollectJavadocNodes )
        {
            _javadocNodes = new ArrayList<IXJavadoc>();
        }
    }

    /**
     * Returns the collection of AST nodes collected during a traversal.
     *
     * @return the collected nodes; only non-virtual nodes are included
     * in this collection
     */
    public LinkedList<IXASTNode> getNodes()
    {
        // Returns the live list, not a copy: changes a caller makes to it alter what later calls
        // see, and nodes added by a further traversal appear in a list the caller already holds.
        return nodes;
    }

    /**
     * Returns the collection of javadoc nodes collected during a traversal.
     *
     * @return the collected javadoc nodes, or null if javadoc collecting
     * was not enabled
     */
    public List<IXJavadoc> getJavadocNodes()
    {
        // Also the live list, so it grows if the visitor is reused; with the flag on it holds
        // every IXJavadoc visited, including ones left out of nodes by the virtual check.
        return _javadocNodes;
    }


    /**
     * Anonymous class declarations are collected like other syntax nodes. Every visit method in
     * this class answers true whether or not it stored the node, so the return value never
     * reflects what was collected.
     */
    @Override
    public boolean visit( IXAnonymousClassDeclaration node )
    {
        collectNode( node );
        return true;
    }

    /**
     * Adds the node into 'nodes' collection for non-virtual nodes.
     *
     * @param node
     *          the visited node
     */
    private void collectNode( IXASTNode node )
    {
        // This is the single filter shared by all collecting visits: a node whose isVirtualNode()
        // is true is dropped without notice, and a null node would throw NullPointerException here
        // since no null test precedes the call.
        if ( !node.isVirtualNode() )
        {
            // Appending to the end keeps nodes in visit order: if a block is visited before its
            // statements, the block precedes them in the list.
            nodes.add( node );
        }
    }

    @Override
    public boolean visit( IXArrayAccess node )
    {
        // Array access goes through collectNode, so it lands in nodes only when non-virtual; the
        // stored entry is the same object the tree holds.
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXArrayCreation node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXArrayInitializer node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXArrayType node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXAssertStatement node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXAssignment node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXBlock node )
    {
        // Blocks are stored as entries of their own, in addition to whatever statements inside
        // them are visited and collected.
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXBooleanLiteral node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXBreakStatement node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXCastExpression node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXCatchClause node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXCharacterLiteral node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXClassInstanceCreation node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXCompilationUnit node )
    {
        // The compilation unit gets no special treatment: a non-virtual one is appended to nodes
        // next to its descendants, so callers wanting only the contents must skip it themselves.
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXConditionalExpression node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXConstructorInvocation node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXContinueStatement node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXDoStatement node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXEmptyStatement node )
    {
        // Empty statements are collected too, so counts taken from nodes include them.
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXExpressionStatement node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXFieldAccess node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXFieldDeclaration node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXForStatement node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXIfStatement node )
    {
        // If statements and the IXElseStatement visit below are separate collecting paths, so each
        // contributes its own entry.
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXImportDeclaration node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXInfixExpression node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXInstanceofExpression node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXInitializer node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXJavadoc node )
    {
        // The side list takes the javadoc before and independently of the virtual check: with the
        // flag on, a javadoc whose isVirtualNode() is true ends up in _javadocNodes but not in
        // nodes, so the two lists need not agree.
        if ( _bCollectJavadocNodes )
        {
            _javadocNodes.add( node );
        }
        // collectNode still applies here, so a non-virtual javadoc with the flag on is held by
        // both lists; for example, two non-virtual javadocs give two entries in each list.
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXLabeledStatement node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXMethodDeclaration node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXMethodInvocation node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXNullLiteral node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXNumberLiteral node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXPackageDeclaration node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXParenthesizedExpression node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXPostfixExpression node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXPrefixExpression node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXPrimitiveType node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXQualifiedName node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXRecordDeclaration node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXReturnStatement node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXSimpleName node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXSimpleType node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXStringLiteral node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXSuperConstructorInvocation node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXSuperFieldAccess node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXSuperMethodInvocation node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXSwitchCase node )
    {
        // Switch statements, switch expressions and switch cases each have a collecting visit, so
        // a switch and each non-virtual case visited become separate entries.
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXSwitchStatement node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXSwitchExpression node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXSynchronizedStatement node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXTextBlock node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXThisExpression node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXThrowStatement node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXTryStatement node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXTypeDeclaration node )
    {
        // Type declarations and type-declaration statements are separate visits here, and both
        // collect.
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXTypeDeclarationStatement node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXTypeLiteral node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXSingleVariableDeclaration node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXVariableDeclarationExpression node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXVariableDeclarationStatement node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXVariableDeclarationFragment node )
    {
        // Variable declaration fragments are collected as their own entries, alongside the
        // declaration statements, expressions and single-variable declarations above.
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXWhileStatement node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXSpace node )
    {
        // IXSpace, IXTab and IXNewLine nodes are collected the same way as statements, so nodes
        // mixes these tokens with structural nodes in one ordered sequence.
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXTab node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXNewLine node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXBrace node )
    {
        // Brace, parenthesis and bracket tokens are collected individually, separately from the
        // IXParenthesizedBlock and IXBracketBlock visits further down.
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXParenthesis node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXBracket node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXSemiColon node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXDot node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXComma node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXColon node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXQMark node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXOperator node )
    {
        // Operator tokens get their own entries in nodes, separate from the prefix, postfix and
        // infix expression nodes collected above.
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXSuperKeyword node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXThisKeyword node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXModifierKeyword node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXSyntaxKeyword node )
    {
        // Keyword token types (syntax, modifier, this, super and the others further down) all take
        // the plain collectNode path with no flag involved.
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXJavadocHeader node )
    {
        // Javadoc parts such as the header and tags go only to nodes; _javadocNodes receives
        // IXJavadoc nodes alone, even with the flag on.
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXJavadocTag node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXCStyleComment node )
    {
        // C-style comments are collected whatever _bSkipCommentLines says; that flag is checked
        // only in visit(IXCommentLine).
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXSingleLineComment node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXLine node )
    {
        // Two conditions must hold for a line to be stored: _bCollectLines is true and, inside
        // collectNode, the line is non-virtual. With the no-argument constructor the first fails,
        // so no IXLine is ever stored.
        if ( _bCollectLines )
        {
            collectNode( node );
        }
        return true;
    }

    @Override
    public boolean visit( IXMethodAccess node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXSuperMethodAccess node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXElseStatement node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXFinallyBlock node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXModifier node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXWildcard node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXSynchronizedStatementKeyword node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXStaticInitializerKeyword node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXJavadocTagType node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXJavadocTagName node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXJavadocTagValue node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXParenthesizedBlock node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXBracketBlock node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXCommentLine node )
    {
        // The flag is inverted: comment lines are kept by default and dropped only when the
        // visitor was built with bSkipCommentLines true; the virtual check in collectNode still
        // applies to the ones kept.
        if ( !_bSkipCommentLines )
        {
            collectNode( node );
        }
        return true;
    }

    @Override
    public boolean visit( IXEmptyDeclaration node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXDefaultConstructor node )
    {
        // A default constructor node is collected only if its isVirtualNode() returns false, like
        // every other type routed through collectNode.
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXMethodArgument node )
    {
        collectNode( node );
        return true;
    }

    /**
     * Binding visits store nothing and just answer true, so type, annotation, member-value-pair,
     * method, variable and package bindings never appear in nodes or _javadocNodes.
     */
    @Override
    public boolean visit( IXTypeBinding binding )
    {
        return true;
    }

    public boolean visit( IXAnnotationBinding binding )
    {
        return true;
    }

    public boolean visit( IXMemberValuePairBinding binding )
    {
        return true;
    }

    @Override
    public boolean visit( IXMethodBinding binding )
    {
        return true;
    }

    @Override
    public boolean visit( IXVariableBinding binding )
    {
        return true;
    }

    @Override
    public boolean visit( IXPackageBinding binding )
    {
        return true;
    }

    @Override
    public boolean visit( IXAnnotationTypeDeclaration node )
    {
        // Annotation type declarations and their members take the plain collecting path.
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXAnnotationTypeMemberDeclaration node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXEnhancedForStatement node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXEnumConstantDeclaration node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXEnumDeclaration node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXMarkerAnnotation node )
    {
        // Marker, normal and single-member annotations each have their own collecting visit, so an
        // annotation is stored under whichever of these types it has.
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXMemberRef node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXMemberValuePair node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXMethodRef node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXMethodRefParameter node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXNormalAnnotation node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXParameterizedType node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXQualifiedType node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXSingleMemberAnnotation node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXTypeParameter node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXWildcardType node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXVarargs node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXAngleBracket node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXAngleBracketBlock node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXStaticImportKeyword node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXAnnotationSign node )
    {
        // The annotation sign token is collected as its own entry, separate from the annotation
        // nodes collected above.
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXJavadocRefSeparator node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXExtendedModifierKeyword node )
    {
        collectNode( node );
        return true;
    }

    public boolean visit( IXMultipleBoundSymbol node )
    {
        // Multiple-bound symbols go through collectNode like the other token types.
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXAbstractUnionType node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXIntersectionType node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXLambdaExpression node )
    {
        // Lambda expressions and arrow tokens both have collecting visits, so each non-virtual one
        // visited becomes a separate entry.
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXArrow node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXNameQualifiedType node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXDimension node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXCreationReference node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXColonColon node )
    {
        // The double-colon token is collected separately from the method and creation reference
        // nodes alongside it.
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXExpressionMethodReference node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXTypeMethodReference node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXSuperMethodReference node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXModuleDeclaration node )
    {
        // Module declarations and each directive type visited below take the same collectNode
        // path, with no flag affecting them.
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXModuleModifier node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXOpensDirective node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXExportsDirective node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXRequiresDirective node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXUsesDirective node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXProvidesDirective node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXYieldStatement node )
    {
        // Yield statements and the pattern nodes that follow are collected with no condition
        // beyond the virtual check.
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXPatternInstanceOfExpression node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXRecordPattern node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXTypePattern node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXGuardedPattern node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXCaseDefaultExpression node )
    {
        collectNode( node );
        return true;
    }

    @Override
    public boolean visit( IXNullPattern node )
    {
        // The last visit follows the rule shared by most of the others: collect if non-virtual,
        // then answer true.
        collectNode( node );
        return true;
    }

}
