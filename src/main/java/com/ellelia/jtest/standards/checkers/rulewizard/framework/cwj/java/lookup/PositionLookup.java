/*
 * Records where a parsed Java node begins and makes that offset the value of a lookup. Each
 * PositionLookup builds one PositionLookVisitor when it is constructed and hands it to JavaLookup
 * through getJavaLookupVisitor. When a node reaches one of the visitor's visit overloads, the
 * handler passes the node to setPosition, which stores the node's start position on the enclosing
 * PositionLookup through setValue. All but one handler record unconditionally and return false;
 * the question-mark handler records only under a wildcard-type parent. A visitor always writes
 * into the lookup that created it, and that stored value is the only state the two share.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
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
import com.ellelia.jtest.parser.api.java.IXBracket;
import com.ellelia.jtest.parser.api.java.IXBracketBlock;
import com.ellelia.jtest.parser.api.java.IXBreakStatement;
import com.ellelia.jtest.parser.api.java.IXCStyleComment;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCharacterLiteral;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXColonColon;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXConditionalExpression;
import com.ellelia.jtest.parser.api.java.IXConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXContinueStatement;
import com.ellelia.jtest.parser.api.java.IXCreationReference;
import com.ellelia.jtest.parser.api.java.IXDefaultConstructor;
import com.ellelia.jtest.parser.api.java.IXDimension;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXElseStatement;
import com.ellelia.jtest.parser.api.java.IXEmptyDeclaration;
import com.ellelia.jtest.parser.api.java.IXEmptyStatement;
import com.ellelia.jtest.parser.api.java.IXEnhancedForStatement;
import com.ellelia.jtest.parser.api.java.IXEnumConstantDeclaration;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXExportsDirective;
import com.ellelia.jtest.parser.api.java.IXExpressionMethodReference;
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
import com.ellelia.jtest.parser.api.java.IXIntersectionType;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocHeader;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXLabeledStatement;
import com.ellelia.jtest.parser.api.java.IXLambdaExpression;
import com.ellelia.jtest.parser.api.java.IXMemberRef;
import com.ellelia.jtest.parser.api.java.IXMethodAccess;
import com.ellelia.jtest.parser.api.java.IXMethodArgument;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXMethodRef;
import com.ellelia.jtest.parser.api.java.IXModuleDeclaration;
import com.ellelia.jtest.parser.api.java.IXNameQualifiedType;
import com.ellelia.jtest.parser.api.java.IXNullLiteral;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXOpensDirective;
import com.ellelia.jtest.parser.api.java.IXPackageDeclaration;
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
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSimpleType;
import com.ellelia.jtest.parser.api.java.IXSingleLineComment;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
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
import com.ellelia.jtest.parser.api.java.IXTextBlock;
import com.ellelia.jtest.parser.api.java.IXThisExpression;
import com.ellelia.jtest.parser.api.java.IXThisKeyword;
import com.ellelia.jtest.parser.api.java.IXThrowStatement;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeLiteral;
import com.ellelia.jtest.parser.api.java.IXTypeMethodReference;
import com.ellelia.jtest.parser.api.java.IXUsesDirective;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationStatement;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.parser.api.java.IXYieldStatement;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

/**
 * Lookup whose value is the start position of a node passed to its visitor. Only node kinds
 * overridden in PositionLookVisitor produce a value; other kinds fall back to whatever
 * JavaLookupVisitor does for them.
 */
public class PositionLookup extends JavaLookup {
    /**
     * The menu string goes unchanged to JavaLookup and is not checked here, so a null menu reaches
     * the superclass as is; the visitor field is initialized only after this super call returns.
     */
    public PositionLookup(String menu) {
        super(menu);
    }

    @Override
    protected JavaLookupVisitor getJavaLookupVisitor() {
        // Always returns the same visitor instance, created once per PositionLookup, so every
        // lookup through this object shares it and writes into this object.
        return _visitor;
    }

    /**
     * Assigned by a field initializer, which Java runs only after super(menu) returns. If the
     * JavaLookup constructor called getJavaLookupVisitor(), it would get null here, so such a call
     * must stay out of the superclass constructor.
     */
    private final JavaLookupVisitor _visitor = new PositionLookVisitor();

    /**
     * Non-static inner class: every instance is bound to its enclosing PositionLookup and writes
     * through PositionLookup.this. All handlers funnel through setPosition, so a subclass can
     * change what gets recorded by overriding that one method.
     */
    protected class PositionLookVisitor extends JavaLookupVisitor {
        /**
         * A null node is ignored, and any value set earlier is left untouched. The value is the
         * node's start position only, not its end or length, so a node spanning offsets 40 to 52
         * yields 40.
         */
        protected void setPosition(IXASTNode node) {
            // Without this guard, a null node would throw NullPointerException on
            // getStartPosition; with it, a handler given null still returns false but stores
            // nothing.
            if (node != null) {
                // Qualifying with PositionLookup.this sends the offset to the enclosing lookup,
                // the one whose getJavaLookupVisitor handed out this visitor, rather than to
                // anything on the visitor itself.
                PositionLookup.this.setValue(node.getStartPosition());
            }
        }

        /**
         * Each handler below records the visited node's own start position and returns false, the
         * same value ProvidesEntryLookup returns once it has found its match. A node kind added to
         * the parser needs its own override of this shape, or it yields no position here.
         */
        @Override
        public boolean visit(IXTypeDeclaration node) {
            // A caller cannot tell from the return value whether a position was stored, because
            // false comes back both for a real node and for a null one.
            setPosition(node);
            return false;
        }

        @Override
        public boolean visit(IXEmptyDeclaration node) {
            // No handler checks a node's length or content, so a node that starts at offset 7 and
            // covers no text would still yield 7.
            setPosition(node);
            return false;
        }

        @Override
        public boolean visit(IXDefaultConstructor node) {
            // The start position is stored without a range check, so if getStartPosition ever
            // reports a negative offset for a node, that negative number becomes the lookup value.
            setPosition(node);
            return false;
        }

        @Override
        public boolean visit(IXMethodDeclaration node) {
            // The offset is taken from the declaration node as a whole, not from the method's
            // name; the name's own offset comes back only when the visitor is given the
            // IXSimpleName, which has its own handler.
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXVariableDeclarationFragment node) {
            // A fragment and the field declaration or declaration statement around it each have a
            // handler, so the result depends on which node the visitor receives; a field node
            // might start at 20 while a fragment inside it starts at 30.
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXSingleVariableDeclaration node) {
            // Gives the offset of the whole declaration node, not of its type or name, which are
            // separate nodes with their own handlers.
            setPosition(node);
            return false;
        }

        @Override
        public boolean visit(IXFieldDeclaration node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXVariableDeclarationStatement node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXAnonymousClassDeclaration node) {
            // Gives the start of the anonymous class body node itself; the IXClassInstanceCreation
            // that contains it has its own handler and can report an earlier offset.
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXArrayAccess node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXArrayCreation node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXArrayInitializer node) {
            // The initializer node is separate from IXArrayCreation, so for a creation with an
            // initializer the two kinds report two different starts.
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXArrayType node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXAssertStatement node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXAssignment node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXBlock node) {
            // A block records its own start and returns false, the value ProvidesEntryLookup uses
            // to stop, so statements inside it are not examined by this handler.
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXBooleanLiteral node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXBreakStatement node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXCastExpression node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXCatchClause node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXCharacterLiteral node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXClassInstanceCreation node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXCompilationUnit node) {
            // Even the root node yields a value, so a lookup handed the whole file returns the
            // file node's own start and nothing from inside it.
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXConditionalExpression node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXConstructorInvocation node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXContinueStatement node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXDoStatement node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXEmptyStatement node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXExpressionStatement node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXFieldAccess node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXForStatement node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXIfStatement node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXImportDeclaration node) {
            setPosition(node);
            return false;
        }
        
        /**
         * The value is the expression node's start, not the operator's: if the node for a + b
         * begins at 10, the lookup yields 10 even though the plus sign sits at 12.
         */
        @Override
        public boolean visit(IXInfixExpression node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXInstanceofExpression node) {
            setPosition(node);
            return false;
        }
        
        /**
         * This handler is separate from the IXInstanceofExpression one, but both store the same
         * kind of value, so a rule reading the result sees no difference between the two forms.
         */
        @Override
        public boolean visit(IXPatternInstanceOfExpression node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXInitializer node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXLabeledStatement node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXMethodInvocation node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXNullLiteral node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXNumberLiteral node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXPackageDeclaration node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXParenthesizedExpression node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXPostfixExpression node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXPrefixExpression node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXPrimitiveType node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXQualifiedName node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXReturnStatement node) {
            setPosition(node);
            return false;
        }
        
        /**
         * ProvidesEntryLookup also handles IXSimpleName, but it stores the name node itself and
         * only for provides implementations; here every simple name yields its offset.
         */
        @Override
        public boolean visit(IXSimpleName node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXStringLiteral node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXTextBlock node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXSuperConstructorInvocation node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXSuperFieldAccess node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXSuperMethodInvocation node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXSwitchCase node) {
            setPosition(node);
            return false;
        }

        @Override
		public boolean visit(IXYieldStatement node) {
			// A yield statement is treated like any other statement: its own start offset is
			// recorded and false is returned.
			setPosition(node);
            return false;
		}

        @Override
        public boolean visit(IXSwitchStatement node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXSwitchExpression node) {
            // Switch expressions and switch statements each need their own override; a case inside
            // either has the IXSwitchCase handler and reports the case's offset, not the switch's.
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXSynchronizedStatement node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXThisExpression node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXThrowStatement node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXTryStatement node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXTypeLiteral node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXWhileStatement node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXFinallyBlock node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXElseStatement node) {
            // Gives the start of the else node itself, which can differ from the start of the
            // enclosing IXIfStatement handled above.
            setPosition(node);
            return false;
        }
        
        /**
         * Comment and Javadoc nodes are handled like code nodes, so a recorded position can point
         * at a comment rather than at the code that follows it.
         */
        @Override
        public boolean visit(IXJavadoc node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXCStyleComment node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXSingleLineComment node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXMethodAccess node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXSuperMethodAccess node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXSuperKeyword node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXThisKeyword node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXJavadocHeader node) {
            // Parts inside a Javadoc have their own handlers, so a header or tag yields its own
            // offset rather than the offset of the enclosing IXJavadoc.
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXJavadocTag node) {
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXMethodArgument node) {
            // An argument records its own start, separate from the IXMethodInvocation that
            // contains it, which reports where the whole call begins.
            setPosition(node);
            return false;
        }

        @Override
        public boolean visit(IXAnnotationTypeDeclaration node){
            setPosition(node);
            return false;
        }

        @Override
        public boolean visit(IXAnnotationTypeMemberDeclaration node){
            setPosition(node);
            return false;
        }

        @Override
        public boolean visit(IXEnumDeclaration node){
            setPosition(node);
            return false;
        }

        @Override
        public boolean visit(IXEnumConstantDeclaration node){
            setPosition(node);
            return false;
        }

        @Override
        public boolean visit(IXMemberRef node){
            setPosition(node);
            return false;
        }

        @Override
        public boolean visit(IXMethodRef node){
            setPosition(node);
            return false;
        }

        /**
         * Unlike every other handler here, a question-mark node records a position only when it has
         * a parent whose node type code is WILDCARD_TYPE. With no parent, or any other parent type,
         * no value is set, and false is returned either way.
         */
        @Override
        public boolean visit(IXQMark node) {
            // This handler calls getParent on node before any check, so it expects a non-null
            // node; the null guard in setPosition is reached only afterwards.
            IXASTNode parent = node.getParent();
            // The null test on parent must stay first; the && short-circuits, so getNodeType is
            // never called when the question mark has no parent.
            if(parent != null && parent.getNodeType() == IXASTNode.WILDCARD_TYPE) {
                setPosition(node);
            }
            // Returning false even when nothing was stored means that, for a question mark outside
            // a wildcard type, the lookup's value stays whatever it was before this call.
            return false;
        }

        @Override
        public boolean visit(IXEnhancedForStatement node){
            setPosition(node);
            return false;
        }

        /**
         * A lambda records the start of the lambda node; its arrow token is a separate IXArrow
         * node with its own handler and its own offset.
         */
        @Override
        public boolean visit(IXLambdaExpression node){
            setPosition(node);
            return false;
        }

        /**
         * Token-level nodes such as the arrow, '::', brackets and dimensions record the token's
         * own start, not the start of the enclosing expression.
         */
        @Override
        public boolean visit(IXArrow node){
            setPosition(node);
            return false;
        }
        
        @Override
        public boolean visit(IXCreationReference node){
        	setPosition(node);
        	return false;
        }

        @Override
        public boolean visit(IXExpressionMethodReference node){
        	setPosition(node);
        	return false;
        }

        @Override
        public boolean visit(IXSuperMethodReference node){
        	setPosition(node);
        	return false;
        }

        @Override
        public boolean visit(IXTypeMethodReference node){
        	setPosition(node);
        	return false;
        }

        @Override
        public boolean visit(IXColonColon node){
        	// For String::valueOf, if the reference node starts at 40, the '::' token node starts
        	// at 46, because String takes six characters; which offset comes back depends on which
        	// node is visited.
        	setPosition(node);
        	return false;
        }

        @Override
        public boolean visit(IXSimpleType node) {
        	// A simple type and the IXSimpleName inside it have separate handlers, so the same
        	// source text can be reported as the type's start or the name's start.
        	setPosition(node);
        	return false;
        }

        @Override
        public boolean visit(IXDimension node){
            // Dimension, bracket block and bracket nodes each report where their own token or
            // group begins, which can lie after the start of the IXArrayType they belong to.
            setPosition(node);
            return false;
        }

        @Override
        public boolean visit(IXBracketBlock node){
            setPosition(node);
            return false;
        }

        @Override
        public boolean visit(IXBracket node){
            setPosition(node);
            return false;
        }

        @Override
        public boolean visit(IXIntersectionType node){
            // Gives the start of the whole intersection type node, not of any one of the types
            // joined inside it.
            setPosition(node);
            return false;
        }

        @Override
        public boolean visit(IXNameQualifiedType node){
            setPosition(node);
            return false;
        }

        @Override
        public boolean visit(IXModuleDeclaration node){
            // A module declaration records its own start; each directive inside it has its own
            // handler below, so a directive yields its own offset and not the module's.
            setPosition(node);
            return false;
        }
        @Override
        public boolean visit(IXRequiresDirective node){
            setPosition(node);
            return false;
        }
        @Override
        public boolean visit(IXOpensDirective node){
            setPosition(node);
            return false;
        }
        @Override
        public boolean visit(IXExportsDirective node){
            setPosition(node);
            return false;
        }
        @Override
        public boolean visit(IXUsesDirective node){
            setPosition(node);
            return false;
        }

		@Override
		public boolean visit(IXProvidesDirective node) {
			// ProvidesDirectiveLookup picks out provides directives by the node type code
			// PROVIDES_DIRECTIVE, whereas here the IXProvidesDirective overload records the
			// directive's start with no check on its type code.
			setPosition(node);
			return false;
		}

		@Override
		public boolean visit(IXRecordDeclaration node) {
			// Records have a handler of their own beside IXTypeDeclaration; which one runs depends
			// on the overload the node is dispatched to, but both store the node's start position.
			setPosition(node);
			return false;
		}

    }
}
