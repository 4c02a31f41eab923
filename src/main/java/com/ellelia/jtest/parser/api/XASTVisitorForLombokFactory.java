/*
 * Hides nodes flagged by isVirtualNode(false) from a caller-supplied XASTVisitor during a tree
 * walk, for each node kind the inner delegate overrides. getVisitorWithVirtualNodeSupport wraps
 * the caller's visitor in the private LombokXASTVisitor and returns that delegate inside an
 * XASTVisitorWrapper. The wrapper's applyVisitorFor methods start the walk by calling accept on a
 * node with the delegate. Each callback of the delegate asks the node whether it is virtual. If it
 * is, visit returns true and endVisit returns at once, and the custom visitor is not called;
 * otherwise the call is forwarded unchanged. The only state is the delegate's final reference to
 * the custom visitor, set once and shared by every callback.
 */
package com.ellelia.jtest.parser.api;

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
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXOpensDirective;
import com.ellelia.jtest.parser.api.java.IXOperator;
import com.ellelia.jtest.parser.api.java.IXPackageDeclaration;
import com.ellelia.jtest.parser.api.java.IXParameterizedType;
import com.ellelia.jtest.parser.api.java.IXParenthesis;
import com.ellelia.jtest.parser.api.java.IXParenthesizedBlock;
import com.ellelia.jtest.parser.api.java.IXParenthesizedExpression;
import com.ellelia.jtest.parser.api.java.IXPostfixExpression;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.parser.api.java.IXPrimitiveType;
import com.ellelia.jtest.parser.api.java.IXProvidesDirective;
import com.ellelia.jtest.parser.api.java.IXQMark;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXQualifiedType;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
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
import com.ellelia.jtest.parser.api.java.IXUsesDirective;
import com.ellelia.jtest.parser.api.java.IXVarargs;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationExpression;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationStatement;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.parser.api.java.IXWildcard;
import com.ellelia.jtest.parser.api.java.IXWildcardType;
import com.ellelia.jtest.parser.api.java.IXYieldStatement;

/**
 * Has only static members and a nested wrapper type; the private constructor below keeps it from
 * being instantiated.
 */
public class XASTVisitorForLombokFactory {

    /**
     * Private and empty, so the factory is never instantiated from outside and carries no state of
     * its own.
     */
    private XASTVisitorForLombokFactory() {
    }

    /**
     * Builds a fresh filtering delegate around customASTVisitor on each call and wraps it. Two
     * calls with the same visitor give two independent wrappers that forward to that one shared
     * custom visitor. customASTVisitor is not checked for null here; a null value only fails, with
     * a NullPointerException, the first time a non-virtual node is forwarded.
     */
    public static XASTVisitorWrapper getVisitorWithVirtualNodeSupport(final XASTVisitor customASTVisitor) {
        // The tree calls back the delegate, not the caller's visitor; the caller's visitor is
        // reached only through the delegate's forwarding.
        XASTVisitor visitorWrapper = new LombokXASTVisitor(customASTVisitor);
        // Stored under the plain XASTVisitor type, so the wrapper does not depend on the filtering
        // and just hands the delegate to accept.
        return new XASTVisitorWrapper(visitorWrapper);
    }

    /**
     * Public and constructible with any visitor. Built directly with a plain visitor instead of
     * through the factory, it applies that visitor with no virtual-node filtering at all.
     */
    public static final class XASTVisitorWrapper {

        /**
         * Public and final: callers can read it, and it is never reassigned. When the factory
         * builds the wrapper, it holds the filtering delegate rather than the caller's own
         * visitor.
         */
        public final XASTVisitor wrappedVisitor;

        public XASTVisitorWrapper(final XASTVisitor wrappedVisitor) {
            // Kept as given, with no null check made here.
            this.wrappedVisitor = wrappedVisitor;
        }

        /**
         * Starts a walk at xastNode with the node's one-argument accept, so how and where to visit
         * are left to the node; xastNode must be non-null or the call throws.
         */
        public void applyVisitorFor(IXASTNode xastNode) {
            xastNode.accept(wrappedVisitor);
        }

        /**
         * Same as the one-argument form, but visit_type and from are passed to accept unchanged;
         * the wrapper reads neither, so the caller alone chooses the IXNode.VisitType and
         * IXNode.VisitArea.
         */
        public void applyVisitorFor(IXASTNode xastNode, IXNode.VisitType visit_type, IXNode.VisitArea from) {
            xastNode.accept(wrappedVisitor, visit_type, from);
        }
    }

    /**
     * Overrides callbacks one node kind at a time. A node kind with no override here runs the
     * inherited XASTVisitor method on this delegate, so customASTVisitor is never called for it.
     * Adding a node kind to XASTVisitor therefore needs a matching visit and endVisit pair here
     * before the custom visitor can see it.
     */
    private final static class LombokXASTVisitor extends XASTVisitor {

        /**
         * The single target of all forwarding, final and set once. Every callback shares it, and
         * the delegate keeps no other state.
         */
        private final XASTVisitor customASTVisitor;

        /**
         * Private, so only the factory method creates a delegate.
         */
        private LombokXASTVisitor(final XASTVisitor customASTVisitor) {
            this.customASTVisitor = customASTVisitor;
        }

        /**
         * *************************************************************************
         * AST NODE CALLBACKS
         */
        public boolean visit(IXAnonymousClassDeclaration node) {
            // A node flagged by isVirtualNode(false) is hidden: the custom visitor gets neither
            // visit nor endVisit for it, and the caller gets true instead of the custom visitor's
            // answer. The argument is false in every method of this class, so a change to it must
            // be made everywhere to keep visit and endVisit in step. Methods in this group carry
            // no @Override, so the compiler does not confirm they still match XASTVisitor after a
            // signature change.
            if (node.isVirtualNode(false))
                return true;

            // For a non-virtual node the custom visitor's boolean is returned unchanged. For
            // example, false from the custom visitor stays false here, while a virtual node would
            // have given true.
            return customASTVisitor.visit(node);
        }

        public boolean visit(IXArrayAccess node) {
            // A custom visitor that counts array accesses sees only the non-virtual ones, so its
            // count can be lower than the number of IXArrayAccess nodes the walk meets.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXArrayCreation node) {
            // The check runs before the custom visitor is touched, so none of the custom visit
            // method's side effects happen for a virtual array creation.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXArrayInitializer node) {
            // A virtual initializer always yields true, so the custom visitor cannot use a false
            // return to stop at this node.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXArrayType node) {
            // The flag is asked again in endVisit instead of being remembered here. visit and
            // endVisit stay paired for a node only if both calls give the same answer.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXAssertStatement node) {
            // The matching endVisit applies the same test, so a custom visitor sees an assert
            // statement at both ends or not at all.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXAssignment node) {
            // For a non-virtual assignment whose custom visit returns true, the result is true.
            // For a virtual one, the result is also true, but the custom visitor is never called.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXBlock node) {
            // A custom visitor that pushes state in visit(IXBlock) and pops it in
            // endVisit(IXBlock) stays balanced, because both callbacks skip the same virtual
            // blocks.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXBooleanLiteral node) {
            // Only isVirtualNode(false) decides whether the literal is forwarded; no other
            // property of the node is read.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXBreakStatement node) {
            // The same reference is passed on with its static type IXBreakStatement, so overload
            // resolution picks the custom visitor's visit(IXBreakStatement).
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXCastExpression node) {
            // Filtering is per node: the check looks only at this cast, not at its parent, so a
            // non-virtual cast reached under a virtual parent is still forwarded.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXCatchClause node) {
            // No exception handling here; anything the custom visitor throws from
            // visit(IXCatchClause) propagates straight out to the walker.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXCharacterLiteral node) {
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXClassInstanceCreation node) {
            // The custom visitor's answer decides the result only for non-virtual instance
            // creations; for a virtual one, true is fixed here.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXCompilationUnit node) {
            // If the compilation unit itself is flagged virtual, the custom visitor gets neither
            // visit nor endVisit for it, so any per-unit setup or teardown it places in those
            // callbacks does not run.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXConditionalExpression node) {
            // Example: with three conditional expressions walked, one of them virtual, the custom
            // visitor's visit(IXConditionalExpression) runs twice.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXConstructorInvocation node) {
            // Forwarding uses the overload for IXConstructorInvocation; reordering or merging
            // these methods does not change which custom callback runs, because the parameter type
            // selects it.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXContinueStatement node) {
            // A virtual continue statement is invisible to the custom visitor, but the true
            // returned here does not end or change the walk on the delegate's side.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXDoStatement node) {
            // The custom visitor is consulted only after the flag check fails, so even its own
            // null handling is never reached for virtual do statements.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXEmptyStatement node) {
            // Empty statements get the same treatment as other statements; a custom visitor cannot
            // tell a virtual empty statement from one that was never walked.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXExpressionStatement node) {
            // Whatever the custom visitor returns for a non-virtual expression statement is passed
            // back without being inverted, combined or logged.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXFieldAccess node) {
            // Field accesses are filtered one by one; the walk keeps going after a virtual one
            // because true is returned.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXFieldDeclaration node) {
            // A custom visitor that collects field declarations gathers only non-virtual ones;
            // virtual declarations never reach its visit or endVisit.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXForStatement node) {
            // For a virtual for statement the custom visitor's decision, true or false, is ignored
            // because it is never asked.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXIfStatement node) {
            // Only the if node itself is tested here; its else part is a separate IXElseStatement
            // callback further down with its own check.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXImportDeclaration node) {
            // A virtual import does not reach the custom visitor at all, so any import list the
            // custom visitor builds omits it.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXInfixExpression node) {
            // Example: if the custom visitor returns false for infix expressions to avoid their
            // operands, that only takes effect for non-virtual ones; a virtual infix expression
            // still returns true.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXInstanceofExpression node) {
            // Same per-node filter for instanceof expressions; the delegate adds no type-specific
            // handling.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXInitializer node) {
            // Initializer nodes are skipped when virtual; the keyword node for static initializers
            // has its own callback further down.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXJavadoc node) {
            // A virtual Javadoc node returns true, so the custom visitor's answer here cannot stop
            // the walk at it; its header and tags are tested in their own callbacks.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXLabeledStatement node) {
            // Labeled statements follow the standard rule: skip when virtual, otherwise forward
            // and return the custom answer.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXMethodDeclaration node) {
            // A custom visitor tracking the current method in visit and endVisit of
            // IXMethodDeclaration sees only non-virtual methods and stays consistent, because both
            // callbacks use the same test.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXMethodInvocation node) {
            // Method invocations flagged virtual are not reported, so call-site analysis in the
            // custom visitor covers non-virtual invocations only.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXNullLiteral node) {
            // The null literal node is handled like every other literal; only the flag check
            // decides forwarding.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXNumberLiteral node) {
            // Number literals are forwarded with the node reference unchanged; the delegate
            // neither reads nor rewrites the value.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXPackageDeclaration node) {
            // A virtual package declaration returns true without the custom visitor being told, so
            // package tracking in the custom visitor sees only non-virtual declarations.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXParenthesizedExpression node) {
            // Parenthesized expressions are tested independently of the expression they enclose,
            // which gets its own callback.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXPostfixExpression node) {
            // Postfix and prefix expressions below use the identical filter, so a custom visitor
            // cannot tell virtual ones of either kind apart from absent ones.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXPrefixExpression node) {
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXPrimitiveType node) {
            // Type nodes such as primitive types are filtered like statements; the delegate makes
            // no distinction between syntax categories.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXQualifiedName node) {
            // For qualified names the flag is checked on the whole name node; its parts get their
            // own callbacks if the walk reaches them.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXRecordDeclaration node) {
            // Record declarations are forwarded only when non-virtual; the matching endVisit sits
            // out of order in the later group but uses the same test.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXReturnStatement node) {
            // A virtual return statement returns true from here, independent of what the custom
            // visitor would answer for it.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXSimpleName node) {
            // Simple names are among the most frequent nodes, and each one pays for one
            // isVirtualNode(false) call before forwarding.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXSimpleType node) {
            // Simple types use the same guard; for a virtual simple type the custom visitor's
            // visit(IXSimpleType) is never entered.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXStringLiteral node) {
            // String literals, like the text blocks below, are forwarded untouched when
            // non-virtual.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXSuperConstructorInvocation node) {
            // Super constructor invocations are filtered separately from plain constructor
            // invocations, each through its own overload.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXSuperFieldAccess node) {
            // For a virtual super field access the custom visitor is not called; for any other,
            // its boolean flows straight back.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXSuperMethodInvocation node) {
            // Super method invocations get the standard guard; the IXSuperMethodAccess callback in
            // the later group is a distinct node kind with its own check.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXSwitchCase node) {
            // Each switch case is tested on its own, so one virtual case among several leaves the
            // others forwarded.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXSwitchStatement node) {
            // A virtual switch statement is hidden while its non-virtual cases, if walked, still
            // reach the custom visitor.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXSwitchExpression node) {
            // Switch expressions use a separate overload from switch statements; both apply the
            // same flag test.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXSynchronizedStatement node) {
            // Synchronized statements are filtered here; their keyword node is a separate kind
            // checked further down.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXTextBlock node) {
            // Text blocks are handled like the other literal nodes in this group.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXThisExpression node) {
            // The this-expression node is distinct from the IXThisKeyword node handled in the
            // keyword group; each has its own check.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXThrowStatement node) {
            // A virtual throw statement causes no custom callback; the true returned is fixed
            // here.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXTryStatement node) {
            // Try statements are filtered on their own; the catch clauses and finally block inside
            // have independent checks.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXTypeDeclaration node) {
            // A custom visitor that opens a scope for each type declaration sees only non-virtual
            // ones; the paired endVisit skips the same nodes, so the scope stack stays balanced.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXTypeDeclarationStatement node) {
            // A type declaration used as a statement is a different kind from IXTypeDeclaration
            // and is filtered through its own overload.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXTypeLiteral node) {
            // Type literals are forwarded only when isVirtualNode(false) is false, like every
            // other node kind here.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXSingleVariableDeclaration node) {
            // Single variable declarations use the standard guard; the fragments of multi-variable
            // declarations are checked separately below.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXVariableDeclarationExpression node) {
            // Variable declaration expressions, statements and fragments each have their own pair
            // of callbacks, and all three apply the same test.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXVariableDeclarationStatement node) {
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXVariableDeclarationFragment node) {
            // Example: in a declaration with two fragments, one virtual,
            // visit(IXVariableDeclarationFragment) reaches the custom visitor once.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXWhileStatement node) {
            // While loops follow the standard rule, with no special case for their condition or
            // body.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXYieldStatement node) {
            // Yield statements use the identical guard; the custom visitor's answer is returned
            // only for non-virtual ones.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        /**
         * *************************************************************************
         * WHITESPACE NODE CALLBACKS
         */
        public boolean visit(IXSpace node) {
            // Whitespace nodes pass through the same filter as syntax nodes, so a custom visitor
            // that rebuilds source text from these callbacks omits any virtual spaces.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXTab node) {
            // Tabs are filtered one node at a time; a virtual tab between non-virtual ones leaves
            // a gap in what the custom visitor sees.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXNewLine node) {
            // Newline nodes are forwarded only when non-virtual, so a line count kept by the
            // custom visitor counts only those.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        /**
         * *************************************************************************
         * DELIMITER NODE CALLBACKS
         */
        public boolean visit(IXBrace node) {
            // Delimiter nodes such as braces get the same treatment as statements; a virtual brace
            // is not shown to the custom visitor.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXParenthesis node) {
            // Parentheses are tested independently of the parenthesized block or expression they
            // belong to.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXBracket node) {
            // Brackets use the same guard; the enclosing IXBracketBlock is checked in its own
            // callback.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXSemiColon node) {
            // Example: for a statement whose semicolon node is virtual, the custom visitor sees
            // the statement but no semicolon.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXDot node) {
            // Dot nodes are forwarded only when non-virtual, so the separators the custom visitor
            // sees in a qualified name can be fewer than the separators walked.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXComma node) {
            // Comma nodes follow the standard rule, with no check on their position in a list.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXColon node) {
            // The single colon is a different node kind from IXColonColon, which is filtered
            // further down.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXQMark node) {
            // Question-mark nodes use the identical guard; the wildcard-related kinds have
            // separate callbacks.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        /**
         * *************************************************************************
         * KEYWORD NODE CALLBACKS
         */
        public boolean visit(IXOperator node) {
            // Operator nodes are filtered like keywords; the delegate never inspects which
            // operator a node holds.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXSuperKeyword node) {
            // The super keyword node is distinct from the super expressions above and has its own
            // flag check.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXThisKeyword node) {
            // The this keyword node is filtered independently of IXThisExpression.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXModifierKeyword node) {
            // Modifier keywords are forwarded when non-virtual; the IXModifier and
            // IXExtendedModifierKeyword kinds have their own callbacks.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXSyntaxKeyword node) {
            // Syntax keyword nodes use the standard guard, so a keyword flagged virtual is not
            // reported.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        /**
         * *************************************************************************
         * COMMENT NODE CALLBACKS
         */
        public boolean visit(IXJavadocHeader node) {
            // Javadoc header nodes are filtered separately from the Javadoc node that contains
            // them.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXJavadocTag node) {
            // Each Javadoc tag is tested on its own; its type, name and value parts appear as
            // separate kinds in the later group.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXCStyleComment node) {
            // Comment nodes pass through the same filter as code, so a custom visitor that gathers
            // comments misses virtual ones.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXSingleLineComment node) {
            // Single-line comments are forwarded only when non-virtual, like the block comments
            // above.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        /**
         * *************************************************************************
         * OTHER NODE CALLBACKS
         */
        public boolean visit(IXLine node) {
            // Line nodes use the standard guard; the delegate does not combine or split them.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXMethodAccess node) {
            // Method access nodes are a separate kind from method invocations and are filtered
            // through their own overload.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXSuperMethodAccess node) {
            // Super method access uses the identical guard and is independent of
            // IXSuperMethodInvocation.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXElseStatement node) {
            // The else part is filtered apart from its if statement, so a virtual else under a
            // non-virtual if is hidden alone.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXFinallyBlock node) {
            // Finally blocks get their own check, separate from the enclosing try statement.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXModifier node) {
            // Modifier nodes follow the standard rule; only the flag decides forwarding.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXWildcard node) {
            // Wildcard nodes are filtered here; IXWildcardType in the later group is a different
            // kind.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXSynchronizedStatementKeyword node) {
            // The synchronized keyword node is checked apart from the synchronized statement that
            // holds it.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXStaticInitializerKeyword node) {
            // The static initializer keyword is checked apart from the IXInitializer it belongs
            // to.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXJavadocTagType node) {
            // The tag type, name and value kinds each have a separate overload, and all apply the
            // same test.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXJavadocTagName node) {
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXJavadocTagValue node) {
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXParenthesizedBlock node) {
            // Parenthesized blocks are tested as whole nodes; the individual parentheses inside
            // are checked in their own callbacks.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXBracketBlock node) {
            // Bracket blocks follow the same pattern as parenthesized blocks.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXCommentLine node) {
            // Comment lines are filtered independently of the comment node they belong to.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXEmptyDeclaration node) {
            // Empty declarations use the standard guard and are distinct from empty statements.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXDefaultConstructor node) {
            // A default constructor node flagged virtual is not reported to the custom visitor; a
            // non-virtual one is forwarded like any other node.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        public boolean visit(IXMethodArgument node) {
            // Method argument nodes close this group of visit callbacks with the same guard as all
            // the others.
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        /**
         * *************************************************************************
         * END CALLBACKS
         */
        @Override
        public void endVisit(IXAnonymousClassDeclaration node) {
            // endVisit has no result to replace, so a virtual node is dropped with a bare return.
            // The custom visitor's endVisit runs only for nodes that pass the same test as in
            // visit, which keeps open-and-close bookkeeping balanced.
            if (node.isVirtualNode(false))
                return;

            // Called with no return value to pass on; an exception from the custom visitor
            // propagates unchanged.
            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXArrayAccess node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        /**
         * Example: with two array creations walked, one virtual, the custom
         * endVisit(IXArrayCreation) runs once, matching the single visit that reached it.
         */
        @Override
        public void endVisit(IXArrayCreation node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXArrayInitializer node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXArrayType node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXAssertStatement node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXAssignment node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        /**
         * Paired with visit(IXBlock): a block skipped there is skipped here as well, so no
         * unmatched close reaches the custom visitor.
         */
        @Override
        public void endVisit(IXBlock node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXBooleanLiteral node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXBreakStatement node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXCastExpression node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXCatchClause node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXCharacterLiteral node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXClassInstanceCreation node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        /**
         * If the compilation unit is virtual, the custom visitor gets no final endVisit for it, so
         * per-unit wrap-up placed here would not run.
         */
        @Override
        public void endVisit(IXCompilationUnit node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXConditionalExpression node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXConstructorInvocation node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXContinueStatement node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXDoStatement node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXEmptyStatement node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXExpressionStatement node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXFieldAccess node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        /**
         * Field declarations close only when non-virtual, mirroring the open side.
         */
        @Override
        public void endVisit(IXFieldDeclaration node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXForStatement node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXIfStatement node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXImportDeclaration node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXInfixExpression node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXInstanceofExpression node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXInitializer node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXJavadoc node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXLabeledStatement node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        /**
         * A custom visitor that pops a method context here is safe from an extra pop, because
         * virtual methods were never pushed in visit.
         */
        @Override
        public void endVisit(IXMethodDeclaration node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXMethodInvocation node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXNullLiteral node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXNumberLiteral node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXPackageDeclaration node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXParenthesizedExpression node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXPostfixExpression node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXPrefixExpression node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXPrimitiveType node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXQualifiedName node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        /**
         * The order of endVisit overloads in this group does not match the visit group; overloads
         * are chosen by parameter type, so the order has no effect.
         */
        @Override
        public void endVisit(IXReturnStatement node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        /**
         * Record declarations close under the same test used when they were opened.
         */
        @Override
        public void endVisit(IXRecordDeclaration node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXSimpleName node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXSimpleType node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXStringLiteral node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXSuperConstructorInvocation node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXSuperFieldAccess node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXSuperMethodInvocation node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXSwitchCase node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXSwitchStatement node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXSwitchExpression node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXSynchronizedStatement node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXTextBlock node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXThisExpression node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXThrowStatement node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXTryStatement node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        /**
         * A virtual type declaration is dropped at both ends, so a type scope in the custom
         * visitor is neither opened nor closed for it.
         */
        @Override
        public void endVisit(IXTypeDeclaration node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXTypeDeclarationStatement node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXTypeLiteral node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXSingleVariableDeclaration node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXVariableDeclarationExpression node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXVariableDeclarationStatement node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXVariableDeclarationFragment node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXWhileStatement node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXYieldStatement node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        /**
         * Whitespace and delimiter closes below mirror their visit counterparts one for one.
         */
        @Override
        public void endVisit(IXSpace node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXTab node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXNewLine node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXBrace node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXParenthesis node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXBracket node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXSemiColon node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXDot node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXComma node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXColon node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXQMark node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        /**
         * Keyword closes follow the same rule; for a virtual operator neither side of the pair
         * reaches the custom visitor.
         */
        @Override
        public void endVisit(IXOperator node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXSuperKeyword node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXThisKeyword node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXModifierKeyword node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXSyntaxKeyword node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        /**
         * Javadoc and comment closes are filtered like the rest; a virtual comment leaves no trace
         * in the custom visitor.
         */
        @Override
        public void endVisit(IXJavadocHeader node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXJavadocTag node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXCStyleComment node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXSingleLineComment node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        /**
         * Remaining closes use the same guard as their visit counterparts in the earlier group.
         */
        @Override
        public void endVisit(IXLine node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXMethodAccess node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXSuperMethodAccess node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXElseStatement node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXFinallyBlock node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXModifier node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXWildcard node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXSynchronizedStatementKeyword node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXStaticInitializerKeyword node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXJavadocTagType node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXJavadocTagName node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXJavadocTagValue node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXParenthesizedBlock node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXBracketBlock node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXCommentLine node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXEmptyDeclaration node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXDefaultConstructor node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        /**
         * Closes the pair for method arguments; after this, the later groups declare their visit
         * and endVisit methods by kind rather than splitting them into two blocks.
         */
        @Override
        public void endVisit(IXMethodArgument node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public boolean visit(IXAnnotationTypeDeclaration node) {
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        /**
         * Annotation type members are filtered separately from the annotation type that contains
         * them.
         */
        @Override
        public boolean visit(IXAnnotationTypeMemberDeclaration node) {
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        /**
         * Enhanced for statements are a separate kind from the classic for statement and get their
         * own check.
         */
        @Override
        public boolean visit(IXEnhancedForStatement node) {
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        /**
         * Each enum constant is tested alone, so one virtual constant does not hide its siblings
         * from the custom visitor.
         */
        @Override
        public boolean visit(IXEnumConstantDeclaration node) {
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        /**
         * Enum declarations use the standard guard; the paired endVisit appears later in this
         * class.
         */
        @Override
        public boolean visit(IXEnumDeclaration node) {
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        /**
         * Marker, normal and single-member annotations each have a separate overload, and all
         * three apply the same flag test.
         */
        @Override
        public boolean visit(IXMarkerAnnotation node) {
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        /**
         * Javadoc member and method references are filtered like code nodes.
         */
        @Override
        public boolean visit(IXMemberRef node) {
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        /**
         * Member-value pairs inside annotations are forwarded one by one when non-virtual.
         */
        @Override
        public boolean visit(IXMemberValuePair node) {
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        @Override
        public boolean visit(IXMethodRef node) {
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        /**
         * Method reference parameters in Javadoc get their own overload and check.
         */
        @Override
        public boolean visit(IXMethodRefParameter node) {
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        @Override
        public boolean visit(IXNormalAnnotation node) {
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        /**
         * Parameterized types are tested as whole nodes; their type arguments get their own
         * callbacks.
         */
        @Override
        public boolean visit(IXParameterizedType node) {
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        /**
         * Qualified types use the standard guard, distinct from IXNameQualifiedType further down.
         */
        @Override
        public boolean visit(IXQualifiedType node) {
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        @Override
        public boolean visit(IXSingleMemberAnnotation node) {
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        /**
         * A custom visitor collecting type parameters sees only those not flagged virtual.
         */
        @Override
        public boolean visit(IXTypeParameter node) {
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        /**
         * Wildcard types are separate from the plain IXWildcard kind above.
         */
        @Override
        public boolean visit(IXWildcardType node) {
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        /**
         * Varargs nodes follow the same rule.
         */
        @Override
        public boolean visit(IXVarargs node) {
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        /**
         * Angle brackets and their blocks mirror the parenthesis and bracket handling in the
         * delimiter group.
         */
        @Override
        public boolean visit(IXAngleBracket node) {
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        @Override
        public boolean visit(IXAngleBracketBlock node) {
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        /**
         * The static import keyword is filtered apart from the import declaration it belongs to.
         */
        @Override
        public boolean visit(IXStaticImportKeyword node) {
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        /**
         * The annotation sign node is checked independently of the annotation around it.
         */
        @Override
        public boolean visit(IXAnnotationSign node) {
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        /**
         * Javadoc reference separators are forwarded only when non-virtual.
         */
        @Override
        public boolean visit(IXJavadocRefSeparator node) {
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        /**
         * Extended modifier keywords use the same guard as the other keyword kinds.
         */
        @Override
        public boolean visit(IXExtendedModifierKeyword node) {
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        /**
         * Multiple-bound symbols are filtered one by one.
         */
        @Override
        public boolean visit(IXMultipleBoundSymbol node) {
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        /**
         * Abstract union types follow the standard rule; the matching close comes just after the
         * next visit.
         */
        @Override
        public boolean visit(IXAbstractUnionType node) {
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        /**
         * The endVisit methods for these kinds are listed in reverse of their visit order; each
         * still uses the same test as its visit.
         */
        @Override
        public void endVisit(IXMultipleBoundSymbol node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXExtendedModifierKeyword node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXJavadocRefSeparator node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXAnnotationSign node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXStaticImportKeyword node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXAngleBracketBlock node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXAngleBracket node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        /**
         * Varargs closes are skipped for virtual nodes, matching visit(IXVarargs).
         */
        @Override
        public void endVisit(IXVarargs node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXWildcardType node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXTypeParameter node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXSingleMemberAnnotation node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXQualifiedType node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXParameterizedType node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXNormalAnnotation node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXMethodRefParameter node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXMethodRef node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXMemberValuePair node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXMemberRef node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXMarkerAnnotation node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        /**
         * Enum declarations close only if they were opened, since both sides ask the same flag.
         */
        @Override
        public void endVisit(IXEnumDeclaration node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXEnumConstantDeclaration node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXEnhancedForStatement node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXAnnotationTypeMemberDeclaration node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public void endVisit(IXAnnotationTypeDeclaration node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        /**
         * Closes the union type pair; from here on, each kind's visit and endVisit sit next to
         * each other.
         */
        @Override
        public void endVisit(IXAbstractUnionType node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        /**
         * Intersection types use the same guard under a different parameter name; only the
         * parameter type selects the overload.
         */
        @Override
        public boolean visit(IXIntersectionType xIntersectionType) {
            if (xIntersectionType.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(xIntersectionType);
        }


        /**
         * Paired directly with the visit above, so the matching test sits right beside it.
         */
        @Override
        public void endVisit(IXIntersectionType xIntersectionType) {
            if (xIntersectionType.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(xIntersectionType);
        }

        /**
         * For a virtual lambda expression, true is returned and the custom visitor is not told
         * about it at either end.
         */
        @Override
        public boolean visit(IXLambdaExpression xLambdaExpression) {
            if (xLambdaExpression.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(xLambdaExpression);
        }

        @Override
        public void endVisit(IXLambdaExpression xLambdaExpression) {
            if (xLambdaExpression.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(xLambdaExpression);
        }

        /**
         * Arrow nodes are filtered like the other delimiter kinds.
         */
        @Override
        public boolean visit(IXArrow xArrow) {
            if (xArrow.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(xArrow);
        }

        @Override
        public void endVisit(IXArrow xArrow) {
            if (xArrow.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(xArrow);
        }


        /**
         * Name-qualified types are a distinct kind from IXQualifiedType, with their own pair.
         */
        @Override
        public boolean visit(IXNameQualifiedType xNameQualifiedType) {
            if (xNameQualifiedType.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(xNameQualifiedType);
        }

        @Override
        public void endVisit(IXNameQualifiedType xNameQualifiedType) {
            if (xNameQualifiedType.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(xNameQualifiedType);
        }

        /**
         * Dimension nodes get the standard pair of checks.
         */
        @Override
        public boolean visit(IXDimension xDimension) {
            if (xDimension.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(xDimension);
        }

        @Override
        public void endVisit(IXDimension xDimension) {
            if (xDimension.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(xDimension);
        }

        /**
         * Creation references are filtered one by one, like the method reference kinds below.
         */
        @Override
        public boolean visit(IXCreationReference xCreationReference) {
            if (xCreationReference.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(xCreationReference);
        }

        @Override
        public void endVisit(IXCreationReference xCreationReference) {
            if (xCreationReference.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(xCreationReference);
        }

        /**
         * The double colon has its own kind, separate from IXColon, and the same guard.
         */
        @Override
        public boolean visit(IXColonColon node) {
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        @Override
        public void endVisit(IXColonColon node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        /**
         * Expression, type and super method references each have a separate pair, and all apply
         * the same test.
         */
        @Override
        public boolean visit(IXExpressionMethodReference node) {
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        @Override
        public void endVisit(IXExpressionMethodReference node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        @Override
        public boolean visit(IXTypeMethodReference node) {
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        @Override
        public void endVisit(IXTypeMethodReference node) {
            if (node.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(node);
        }

        /**
         * Super method references use the standard guard; the paired endVisit follows.
         */
        @Override
        public boolean visit(IXSuperMethodReference node) {
            if (node.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(node);
        }

        @Override
        public void endVisit(IXSuperMethodReference xSuperMethodReference) {
            if (xSuperMethodReference.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(xSuperMethodReference);
        }

        /**
         * *************************************************************************
         * Modularity-related
         */
        @Override
        public boolean visit(IXModuleDeclaration xModuleDeclaration) {
            // Module declarations use the same skip-or-forward rule as every other kind in this
            // delegate.
            if (xModuleDeclaration.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(xModuleDeclaration);
        }

        @Override
        public void endVisit(IXModuleDeclaration xModuleDeclaration) {
            if (xModuleDeclaration.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(xModuleDeclaration);
        }

        /**
         * Module modifiers are filtered independently of the module declaration.
         */
        @Override
        public boolean visit(IXModuleModifier xModuleModifier) {
            if (xModuleModifier.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(xModuleModifier);
        }

        @Override
        public void endVisit(IXModuleModifier xModuleModifier) {
            if (xModuleModifier.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(xModuleModifier);
        }

        /**
         * The opens, exports, requires, uses and provides directives below each have their own
         * pair of callbacks with the same flag test.
         */
        @Override
        public boolean visit(IXOpensDirective xOpensDirective) {
            if (xOpensDirective.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(xOpensDirective);
        }

        @Override
        public void endVisit(IXOpensDirective xOpensDirective) {
            if (xOpensDirective.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(xOpensDirective);
        }

        @Override
        public boolean visit(IXExportsDirective xExportsDirective) {
            if (xExportsDirective.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(xExportsDirective);
        }

        @Override
        public void endVisit(IXExportsDirective xExportsDirective) {
            if (xExportsDirective.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(xExportsDirective);
        }

        @Override
        public boolean visit(IXRequiresDirective xRequiresDirective) {
            if (xRequiresDirective.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(xRequiresDirective);
        }

        @Override
        public void endVisit(IXRequiresDirective xRequiresDirective) {
            if (xRequiresDirective.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(xRequiresDirective);
        }

        @Override
        public boolean visit(IXUsesDirective xUsesDirective) {
            if (xUsesDirective.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(xUsesDirective);
        }

        @Override
        public void endVisit(IXUsesDirective xUsesDirective) {
            if (xUsesDirective.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(xUsesDirective);
        }

        /**
         * Provides directives close the list of kinds this delegate filters; any kind not
         * overridden here bypasses the custom visitor.
         */
        @Override
        public boolean visit(IXProvidesDirective xProvidesDirective) {
            if (xProvidesDirective.isVirtualNode(false))
                return true;

            return customASTVisitor.visit(xProvidesDirective);
        }

        @Override
        public void endVisit(IXProvidesDirective xProvidesDirective) {
            if (xProvidesDirective.isVirtualNode(false))
                return;

            customASTVisitor.endVisit(xProvidesDirective);
        }
    }
}
