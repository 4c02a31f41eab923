/*
 * Runs rule checks over a Java parse tree that also holds text-level nodes such as spaces, tabs,
 * newlines, comments, lines and punctuation tokens. JavaTextVisitor fixes the parser type and
 * answers the framework hooks: which implementation to use, whether to skip a node, whether to
 * stop below it, and the node action. getVisitor hands the framework an anonymous
 * AbstractJavaTextVisitor, whose visit methods return whether the walk goes on. Structural nodes
 * and bindings ask checkContinueVisitSubNode, while tokens, literals, comments and some
 * declarations ask checkAction. isStopVisitSubNode chooses by menu node name and node type, and
 * isScopeNode sorts nodes by type code for its callers.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAngleBracket;
import com.ellelia.jtest.parser.api.java.IXAnnotationSign;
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
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXDot;
import com.ellelia.jtest.parser.api.java.IXElseStatement;
import com.ellelia.jtest.parser.api.java.IXEmptyDeclaration;
import com.ellelia.jtest.parser.api.java.IXEmptyStatement;
import com.ellelia.jtest.parser.api.java.IXExportsDirective;
import com.ellelia.jtest.parser.api.java.IXExpressionStatement;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXFinallyBlock;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXImportDeclaration;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXInstanceofExpression;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocHeader;
import com.ellelia.jtest.parser.api.java.IXJavadocRefSeparator;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXJavadocTagName;
import com.ellelia.jtest.parser.api.java.IXJavadocTagType;
import com.ellelia.jtest.parser.api.java.IXJavadocTagValue;
import com.ellelia.jtest.parser.api.java.IXLabeledStatement;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.parser.api.java.IXMemberValuePair;
import com.ellelia.jtest.parser.api.java.IXMethodAccess;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXModifier;
import com.ellelia.jtest.parser.api.java.IXModifierKeyword;
import com.ellelia.jtest.parser.api.java.IXModuleDeclaration;
import com.ellelia.jtest.parser.api.java.IXModuleModifier;
import com.ellelia.jtest.parser.api.java.IXMultipleBoundSymbol;
import com.ellelia.jtest.parser.api.java.IXNewLine;
import com.ellelia.jtest.parser.api.java.IXNullLiteral;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXOpensDirective;
import com.ellelia.jtest.parser.api.java.IXOperator;
import com.ellelia.jtest.parser.api.java.IXPackageDeclaration;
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
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXRequiresDirective;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXSemiColon;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSimpleType;
import com.ellelia.jtest.parser.api.java.IXSingleLineComment;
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
import com.ellelia.jtest.parser.api.java.IXSwitchCase;
import com.ellelia.jtest.parser.api.java.IXSwitchStatement;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatement;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatementKeyword;
import com.ellelia.jtest.parser.api.java.IXSyntaxKeyword;
import com.ellelia.jtest.parser.api.java.IXTab;
import com.ellelia.jtest.parser.api.java.IXThisExpression;
import com.ellelia.jtest.parser.api.java.IXThisKeyword;
import com.ellelia.jtest.parser.api.java.IXThrowStatement;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclarationStatement;
import com.ellelia.jtest.parser.api.java.IXTypeLiteral;
import com.ellelia.jtest.parser.api.java.IXUsesDirective;
import com.ellelia.jtest.parser.api.java.IXVarargs;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationExpression;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationStatement;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.parser.api.java.IXWildcard;
import com.ellelia.jtest.parser.api.java.IXYieldStatement;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXPackageBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.CwjUtil;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.CwjVisitor;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.ParserType;

import wizard.rule.Rule;

/**
 * Subclasses inherit the fixed parser type and every final member: the implementation choice,
 * isScopeNode and the final visit methods. They can still override isStopVisitSubNode,
 * isNodeNeedToSkip, action, getVisitor and getAbstractJavaTextVisitor, and through these change
 * which nodes stop descent and which visitor is driven.
 */
public class JavaTextVisitor extends CwjVisitor {
    /**
     * The parser type is fixed to JAVA_TEXT_TYPE for this visitor and all its subclasses.
     */
    public JavaTextVisitor(){
        // Java runs field initializers only after the super constructor returns. The parser type
        // is therefore already passed up before the _visitor field below is built.
        super(ParserType.JAVA_TEXT_TYPE);
    }

    /**
     * With no rule attached, the newer implementation is always used, whatever version is
     * reported. Otherwise the choice rests only on what CwjUtil.isOldVersion says about the rule
     * version. The method is final, so subclasses cannot change this choice.
     */
    @Override
    protected final boolean useOldImplementationIfPossible(){
        // The rule object is used only for its null test; the version comes from getRuleVersion.
        Rule script = getRule();
        if(script == null){
            return false;
        }
        // Only reached with a rule present, so a missing rule never reaches the version check.
        return CwjUtil.isOldVersion(getRuleVersion());
    }

    /**
     * Tells whether a node opens a new scope by checking its type code against a fixed list. A
     * null node gives false. The codes include negative values, so a node type only counts once
     * its exact code is added here.
     */
    protected final boolean isScopeNode(IXASTNode parent) {
        // Without this guard, getNodeType would be called on null and throw. With it, a null
        // parent falls straight to the final false.
        if (parent != null) {
            // The code read here is compared against each entry of the chain in turn, and the
            // first equal entry returns true. For example, a FOR_STATEMENT node matches its entry
            // and gives true, while a node whose code appears nowhere in the chain, named or
            // negative, falls through to false. There is no range test, so a new scope type needs
            // its exact code added to the chain.
            int type = parent.getNodeType();
            // node types that open a new scope
            if (type == IXASTNode.METHOD_DECLARATION ||
                type == IXASTNode.TYPE_DECLARATION ||
                type == IXASTNode.BLOCK ||
                type == IXASTNode.IF_STATEMENT ||
                type == -125 ||
                type == IXASTNode.WHILE_STATEMENT ||
                type == IXASTNode.FOR_STATEMENT ||
                type == IXASTNode.DO_STATEMENT ||
                type == IXASTNode.SWITCH_CASE ||
                type == IXASTNode.SWITCH_STATEMENT ||
                type == IXASTNode.TRY_STATEMENT ||
                type == IXASTNode.CATCH_CLAUSE ||
                type == -126 ||
                type == IXASTNode.INITIALIZER ||
                type == IXASTNode.ANONYMOUS_CLASS_DECLARATION ||
                type == IXASTNode.ARRAY_INITIALIZER ||
                type == IXASTNode.PARENTHESIZED_EXPRESSION ||
                type == -134 ||
                type == IXASTNode.ENHANCED_FOR_STATEMENT ||
                type == IXASTNode.ANNOTATION_TYPE_DECLARATION ||
                type == IXASTNode.ANNOTATION_TYPE_MEMBER_DECLARATION ||
                type == IXASTNode.ENUM_DECLARATION ||
                type == IXASTNode.ENUM_CONSTANT_DECLARATION ||
                type == -141 ||
                type == IXASTNode.RECORD_DECLARATION )
                return true;
        }
        // Reached for null and for every type code not in the list.
        return false;
    }

    /**
     * Decides whether the walk stops below a node for a given menu node name. Every name in the
     * list below always gives true, whatever the node is. Any other name, including null, gives
     * true only for an IXASTNode whose type is -121. Non-AST objects such as bindings, and all
     * other node types, give false.
     */
    @Override
    protected boolean isStopVisitSubNode(Object node, String menu_node){
        // The first five names are matched ignoring case; the Previous, Next and Nested names are
        // matched exactly, so "next" falls through to the node-type test while "context" does not.
        // A null menu_node fails every comparison without throwing and reaches the node-type test.
        if(!"Context".equalsIgnoreCase(menu_node)
           && !"All".equalsIgnoreCase(menu_node)
           && !"AllIgnoreWhitespace".equalsIgnoreCase(menu_node)
           && !"AllIgnoreWhitespaceAndComment".equalsIgnoreCase(menu_node)
           && !"BodyLines".equalsIgnoreCase(menu_node)
           && !"Previous".equals(menu_node)
           && !"PreviousNonBlankLine".equals(menu_node)
           && !"PreviousNonBlankAndCommentLine".equals(menu_node)
           && !"PreviousIgnoringWhitespace".equals(menu_node)
           && !"PreviousIgnoringWhitespaceAndComment".equals(menu_node)
           && !"Nested".equals(menu_node)
           && !"Next".equals(menu_node)
           && !"NextNonBlankLine".equals(menu_node)
           && !"NextNonBlankAndCommentLine".equals(menu_node)
           && !"NextIgnoringWhitespace".equals(menu_node)
           && !"NextIgnoringWhitespaceAndComment".equals(menu_node)) {
            // A null node fails instanceof, so with an unlisted menu name it returns false rather
            // than throwing.
            if (node instanceof IXASTNode) {
                // The cast happens only after the instanceof test, so getNodeType below is always
                // called on a real node object.
                final IXASTNode n = (IXASTNode)node;
                // Under any unlisted menu name, this is the one node type that still stops
                // descent.
                if(n.getNodeType() == -121){
                    // For example, the unlisted menu name "Body" with a node of type -121 returns
                    // true here, while the same name with any other node type returns false.
                    return true;
                }
            }
            // Covers both a non-AST object and an AST node of any other type.
            return false;
        }
        // Reached for each listed name without looking at node, so a null or non-AST node also
        // gives true here. For example, "ALL" matches "All" when case is ignored and returns true,
        // but "PREVIOUS" does not equal "Previous" and goes to the node-type test instead.
        return true;
    }

    /**
     * No node is ever skipped by this class. Descent is limited only through isStopVisitSubNode
     * and the visit results.
     */
    @Override
    protected boolean isNodeNeedToSkip(Object node){
        return false;
    }

    /**
     * Always accepts. Rule-specific filtering comes from checkAction and checkContinueVisitSubNode
     * in the visitor below.
     */
    @Override
    protected boolean action(Object node){
        return true;
    }

    /**
     * The framework gets its visitor through the protected accessor, not the field. A subclass
     * that overrides getAbstractJavaTextVisitor therefore changes which visitor is driven.
     */
    @Override
    protected Object getVisitor(){
        return getAbstractJavaTextVisitor();
    }

    /**
     * Not final, so subclasses may return a different visitor; the field itself is private and
     * final and cannot be replaced.
     */
    protected AbstractJavaTextVisitor getAbstractJavaTextVisitor(){
        return _visitor;
    }

    /**
     * One visitor instance per JavaTextVisitor, built by the field initializer after the super
     * constructor has run. Its visit methods fall into three groups. Structural nodes only ask
     * checkContinueVisitSubNode. Token, literal, comment and some declaration nodes go through
     * checkAction. IXSimpleType mixes the two.
     */
    private final AbstractJavaTextVisitor _visitor = new AbstractJavaTextVisitor() {

        // Structural nodes never call checkAction here. Only checkContinueVisitSubNode decides
        // whether their children are visited.
        public final boolean visit(IXAnonymousClassDeclaration node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXArrayAccess node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXArrayCreation node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXArrayInitializer node) {
            // Array initializers are one of the isScopeNode types, yet this visit does not look at
            // scope. Descent here depends only on the sub-node check.
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXArrayType node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXAssertStatement node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXAssignment node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXBlock node) {
            // A block is a scope type for isScopeNode but only a structural visit here. The rule's
            // action is therefore never called on the block node itself from this method.
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXBreakStatement node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXCastExpression node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXCatchClause node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXClassInstanceCreation node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXConditionalExpression node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXConstructorInvocation node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXContinueStatement node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXDoStatement node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXEmptyStatement node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXExpressionStatement node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXFieldAccess node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXFieldDeclaration node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXForStatement node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXIfStatement node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXImportDeclaration node) {
            // Import declarations only ask the sub-node check, whereas the static import keyword
            // has its own checkAction visit further down.
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXInfixExpression node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXInstanceofExpression node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXPatternInstanceOfExpression node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXInitializer node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXLabeledStatement node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXMethodDeclaration node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXMethodInvocation node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXPackageDeclaration node) {
            // Package declarations are structural here, while the module declaration further down
            // goes through checkAction.
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXParenthesizedExpression node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXPostfixExpression node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXPrefixExpression node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXQualifiedName node) {
            // A qualified name is never given to checkAction by this visit. Only simple names are,
            // through their own visit further down.
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXReturnStatement node) {
            return checkContinueVisitSubNode(node);
        }

        // Only a type written as var goes through checkAction; every other simple type is handled
        // like the structural nodes above. For var, a failed action returns false before
        // checkContinueVisitSubNode is consulted, so that check runs only when the action passes.
        public final boolean visit(IXSimpleType node) {
            if(!node.isVar()){
                // For example, a type written as String has isVar false and returns the sub-node
                // check directly. A local declared with var instead reaches checkAction first.
                return checkContinueVisitSubNode(node);
            }
            if(!checkAction(node)) {
                return false;
            }
            // Reached only after a var type has passed checkAction. The sub-node check then
            // decides the result, so a passing action can still end in false.
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXSuperConstructorInvocation node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXSuperFieldAccess node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXSuperMethodInvocation node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXSwitchCase node) {
            // A switch case is also one of the isScopeNode types, but here it is handled like any
            // other structural node.
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXYieldStatement node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXSwitchStatement node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXSynchronizedStatement node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXThisExpression node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXThrowStatement node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXTryStatement node) {
            return checkContinueVisitSubNode(node);
        }

        // A class, interface or enum declaration is treated as structure, not passed to
        // checkAction; compare the record visit further down.
        public final boolean visit(IXTypeDeclaration node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXTypeDeclarationStatement node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXSingleVariableDeclaration node) {
            // Single variable declarations, like the fragments below, never reach checkAction from
            // these visits. A var type written inside one can still reach it, through the
            // IXSimpleType visit.
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXVariableDeclarationExpression node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXVariableDeclarationStatement node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXVariableDeclarationFragment node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXWhileStatement node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXMethodAccess node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXSuperMethodAccess node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXElseStatement node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXFinallyBlock node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXParenthesizedBlock node) {
            // Parenthesized and bracket blocks are structural, while the separate parenthesis and
            // bracket token visits further down go through checkAction.
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXBracketBlock node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXTypeLiteral node) {
            return checkContinueVisitSubNode(node);
        }

        public final boolean visit(IXEmptyDeclaration node) {
            // An empty declaration is structural. The semicolon token visit is separate and goes
            // through checkAction.
            return checkContinueVisitSubNode(node);
        }

        // Always false, so neither checkAction nor checkContinueVisitSubNode ever runs for a
        // default constructor, and nothing under it is visited from here.
        public final boolean visit(IXDefaultConstructor node) {
            return false;
        }

        // Bindings are not AST nodes, so under an unlisted menu name isStopVisitSubNode returns
        // false for them without checking a node type.
        public final boolean visit(IXTypeBinding binding) {
            return checkContinueVisitSubNode(binding);
        }

        public final boolean visit(IXMethodBinding binding) {
            return checkContinueVisitSubNode(binding);
        }

        public final boolean visit(IXVariableBinding binding) {
            return checkContinueVisitSubNode(binding);
        }

        // Package bindings follow the same route as the other three binding visits, so no binding
        // visit here calls checkAction.
        public final boolean visit(IXPackageBinding binding) {
            return checkContinueVisitSubNode(binding);
        }

        // Leaf and token visits return checkAction's result unchanged. The if/return pair is equal
        // to returning checkAction(node) directly. These visits never consult
        // checkContinueVisitSubNode.
        @Override
        public boolean visit(IXBooleanLiteral node) {
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXCharacterLiteral node) {
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXJavadoc node) {
            // A Javadoc node is offered to checkAction as a whole. Its header, tags, tag names,
            // tag types and tag values each have their own checkAction visit below. If the walk
            // descends into a Javadoc, one comment can therefore reach checkAction several times.
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXNullLiteral node) {
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXNumberLiteral node) {
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXPrimitiveType node) {
            // Primitive types always go to checkAction, unlike IXSimpleType, where only a var type
            // does.
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXSimpleName node) {
            // Simple names are offered to checkAction one by one, whereas IXQualifiedName only
            // asks the sub-node check.
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXStringLiteral node) {
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXSpace node) {
            // Whitespace tokens reach checkAction just as literals do. The rule's action therefore
            // decides the result for spaces here, and for tabs and newlines in the next two
            // visits.
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXTab node) {
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXNewLine node) {
            // Newline tokens reach checkAction separately from IXLine nodes further down. If the
            // walk reaches both, the rule is offered a line and a newline token in separate calls.
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXBrace node) {
            // Each brace token is offered to checkAction on its own, apart from the block node,
            // which only asks the sub-node check.
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXParenthesis node) {
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXBracket node) {
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXSemiColon node) {
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXDot node) {
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXComma node) {
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXColon node) {
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXQMark node) {
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXOperator node) {
            // Operator tokens go to checkAction, even though infix, prefix and postfix expression
            // nodes only ask the sub-node check.
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXSuperKeyword node) {
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXThisKeyword node) {
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXModifierKeyword node) {
            // Both IXModifierKeyword and IXModifier, further down, go through checkAction, so each
            // is filtered by the rule's action in its own visit.
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXSyntaxKeyword node) {
            // Syntax keywords reach checkAction as tokens, independent of the statement nodes,
            // which are visited structurally above.
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXJavadocHeader node) {
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXJavadocTag node) {
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXCStyleComment node) {
            // Comments reach checkAction in each form: C-style here, single-line in the next
            // visit, and comment lines further down.
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXSingleLineComment node) {
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXLine node) {
            // Line nodes are action nodes, so a rule's action is called for each IXLine that the
            // walk visits.
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXModifier node) {
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXWildcard node) {
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXSynchronizedStatementKeyword node) {
            // The synchronized keyword token is an action node, while IXSynchronizedStatement
            // above only asks the sub-node check.
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXStaticInitializerKeyword node) {
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXJavadocTagType node) {
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXJavadocTagName node) {
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXJavadocTagValue node) {
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXCommentLine node) {
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        // The root is run through checkAction like a token. It is final here, unlike the other
        // checkAction visits, so it cannot be overridden even inside this anonymous class.
        @Override
        public final boolean visit(IXCompilationUnit node) {
            // If checkAction rejects the compilation unit, this visit returns false for the root
            // node itself.
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXAngleBracket node) {
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXJavadocRefSeparator node) {
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXAnnotationSign node) {
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXVarargs node) {
            // Varargs tokens go to checkAction like the other punctuation tokens above.
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXMultipleBoundSymbol node) {
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        @Override
        public boolean visit(IXStaticImportKeyword node) {
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        // Records go through checkAction, while IXTypeDeclaration above uses
        // checkContinueVisitSubNode. A record's result therefore depends on the rule's action
        // rather than on the sub-node check.
        @Override
        public boolean visit(IXRecordDeclaration node) {
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        // From here on the methods carry no @Override. A change to the parameter type would add a
        // new overload rather than fail to compile.
        public boolean visit(IXCreationReference node) {
            // Creation references go to checkAction, while method invocations and method access
            // nodes above only ask the sub-node check.
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        // Each module directive visit, from this one to IXUsesDirective, returns checkAction's
        // result and never asks the sub-node check.
        public boolean visit(IXExportsDirective node) {
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        // A member-value pair goes to checkAction, not the sub-node check, so its result rests on
        // the rule's action alone.
        public boolean visit(IXMemberValuePair node) {
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        // A module declaration is an action node, unlike the package and import declarations
        // above, which are structural.
        public boolean visit(IXModuleDeclaration node) {
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        public boolean visit(IXModuleModifier node) {
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        public boolean visit(IXOpensDirective node) {
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        public boolean visit(IXProvidesDirective node) {
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        public boolean visit(IXRequiresDirective node) {
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        public boolean visit(IXUsesDirective node) {
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        // This token visit follows the same checkAction pattern as the colon token above.
        public boolean visit(IXColonColon node) {
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

        // This is the last action visit. A node type that has no visit method in this anonymous
        // class is handled by AbstractJavaTextVisitor's own method, not by either check in this
        // class.
        public boolean visit(IXArrow node) {
            if(!checkAction(node)) {
                return false;
            }
            return true;
        }

    };
}
