/*
 * For a visited syntax node or binding, builds the chain of enclosing contexts and stores it as
 * this lookup's value through setValue. getJavaLookupVisitor hands out one visitor instance, and
 * it routes almost every node kind to setParent(IXASTNode). That method climbs the tree through
 * to_parent, which passes over any ancestor that isSkipNodeType accepts. Bindings go to
 * setParent(IXBinding) instead, which climbs declaring classes rather than tree parents. In both
 * paths isDirectCheck cuts the result down to the nearest context, and every visit method returns
 * false.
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
import com.ellelia.jtest.parser.api.java.IXWildcardType;
import com.ellelia.jtest.parser.api.java.IXYieldStatement;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

import java.util.ArrayList;
import java.util.List;

/**
   ContextLookup
 */
public class ContextLookup extends JavaLookup {

    /**
     * The menu string goes unchanged to JavaLookup; this class adds no state of its own beyond the
     * visitor.
     */
    public  ContextLookup ( String menu ) { super( menu ); }

    // JavaLookup: abstract implementation
    protected JavaLookupVisitor getJavaLookupVisitor() {
        // The same visitor is returned on every call. It keeps no fields, because every result is
        // written back to the enclosing lookup through setValue, so reusing it across calls
        // carries nothing over.
        return _visitor;
    }

    // JavaLookup: visitor implementation
    class JavaLookupVisitorImpl extends JavaLookupVisitor {

        /**
         * Returns the nearest ancestor that isSkipNodeType rejects, or null when node is null or
         * every ancestor up to the root is skipped. Example: if node's parent A is a skipped kind
         * and A's parent B is not, the result is B.
         */
        private IXASTNode to_parent ( IXASTNode node ) {
            if( node == null ) { return null; }

            IXASTNode parent = null;
            // The loop body is empty because all the work happens in the update clause; it stops
            // either at the first non-skipped ancestor or at null past the root.
            for(parent = node.getParent(); parent != null && isSkipNodeType( parent ); parent = parent.getParent()) { }
            return parent;
        }

        /**
         * The value list starts with a nested list [node, parent]. For parent node types
         * FIELD_DECLARATION and VARIABLE_DECLARATION_STATEMENT that nested list also holds the next
         * ancestor. Unless isDirectCheck(), each further non-skipped ancestor follows as a single
         * element, up to the root. Example: node N with non-skipped ancestors P, G, R, where P is
         * neither of these, gives [[N, P], G, R]. In direct-check mode the same node gives
         * [[N, P]].
         */
        protected void setParent ( IXASTNode node ) {
            // list is always passed to setValue, so a null node, or a node whose ancestors are all
            // skipped, still produces an empty list rather than leaving the value unset.
            List list = new ArrayList();
            List first = null;
            if( node != null ) {
                IXASTNode parent = to_parent( node );
                if( parent != null ) {
                    first = new ArrayList();
                    first.add( node );
                    first.add( parent );
                    if( parent.getNodeType() == IXASTNode.FIELD_DECLARATION || parent.getNodeType() == IXASTNode.VARIABLE_DECLARATION_STATEMENT ) {  // for these parent kinds, the next enclosing node is grouped in as well
                        // The grouped ancestor is found with to_parent too, so skipped kinds
                        // between the declaration and its container are passed over. If none
                        // exists, the group keeps just [node, parent].
                        parent = to_parent( parent );
                        if( parent != null ) {
                            first.add( parent );
                        }
                    }
                    // Only the first entry is a nested list; everything added later is a single
                    // node. Example: fragment N inside field declaration F inside type T inside
                    // unit U gives [[N, F, T], U].
                    list.add( first );
                    // Advancing here starts the outer walk above the last node already grouped, so
                    // F or T in the example above is not added a second time.
                    parent = to_parent( parent );
                }
                // In direct-check mode this loop never runs, so the value holds only the first
                // group. When no first group was built, parent is already null and the loop is
                // skipped as well.
                while( ! ContextLookup.this.isDirectCheck() && parent != null ) {
                    list.add( parent );
                    parent = to_parent( parent );
                }
            }
            ContextLookup.this.setValue( list );
        }


        /**
         * For a binding, the value is a flat list: the nearest non-synthetic declaring class, then
         * the binding itself, then each further non-synthetic enclosing class outward. Example:
         * method m declared in Inner, nested in Outer, gives [Inner, m, Outer], or [Inner, m] in
         * direct-check mode. When isNullBinding is true, the method returns before setValue, so no
         * value is set at all.
         */
        protected void setParent ( IXBinding binding ) {
            if( isNullBinding( binding ) ) { return; }
            List list = new ArrayList();
            IXTypeBinding tb = null;
            // Kinds TYPE, METHOD and VARIABLE are cast to type, method and variable bindings
            // respectively. Any other kind leaves tb null, so the list stays empty.
            int kind = binding.getKind();
            if( kind == IXBinding.TYPE ) {
                IXTypeBinding t = ( IXTypeBinding )binding;
                tb = t.getDeclaringClass();
            }
            else if( kind == IXBinding.METHOD ) {
                IXMethodBinding m = ( IXMethodBinding )binding;
                tb = m.getDeclaringClass();
            }
            else if( kind == IXBinding.VARIABLE ) {
                IXVariableBinding v = ( IXVariableBinding )binding;
                tb = v.getDeclaringClass();
            }

            // The binding is added only together with its immediate declaring class. If that class
            // is synthetic, neither is added and tb is not advanced here; the loop below then
            // passes over the synthetic class and lists only outer classes. In direct-check mode
            // that leaves an empty list.
            if(tb != null && !tb.isSynthetic()) {
                list.add( tb );
                list.add( binding );
                // Moving tb outward here keeps the loop from adding the immediate declaring class
                // a second time.
                tb = tb.getDeclaringClass();
            }

            while( ! ContextLookup.this.isDirectCheck() && tb != null ) {
                // A synthetic class is passed over but the walk keeps going through it, so real
                // classes enclosing a synthetic one still appear in the list.
                if(tb.isSynthetic()) {
                    tb = tb.getDeclaringClass();
                    continue;
                }
                list.add( tb );
                tb = tb.getDeclaringClass();
            }
            ContextLookup.this.setValue( list );
        }

        /**
         * Every node kind below is handled the same way: it records the context of that node
         * through setParent and returns false. Adding a new node kind to the lookup means adding
         * another one-line visit like these.
         */
        public boolean visit( IXTypeDeclaration node ) { setParent( node ); return false; }
        public boolean visit( IXEmptyDeclaration node ) { setParent( node ); return false; }
        public boolean visit( IXDefaultConstructor node ) { setParent( node ); return false; }
        public boolean visit( IXMethodDeclaration node ) { setParent( node ); return false; }
        public boolean visit( IXVariableDeclarationFragment node ) { setParent( node ); return false; }
        public boolean visit( IXSingleVariableDeclaration node ) { setParent( node ); return false; }
        public boolean visit( IXAnonymousClassDeclaration node ) { setParent( node ); return false; }
        public boolean visit( IXFieldDeclaration node ) { setParent( node ); return false; }
        public boolean visit( IXVariableDeclarationStatement node ) { setParent( node ); return false; }
        public boolean visit( IXArrayAccess node ) { setParent( node ); return false; }
        public boolean visit( IXArrayCreation node ) { setParent( node ); return false; }
        public boolean visit( IXArrayInitializer node ) { setParent( node ); return false; }
        public boolean visit( IXArrayType node ) { setParent( node ); return false; }
        public boolean visit( IXAssertStatement node ) { setParent( node ); return false; }
        public boolean visit( IXAssignment node ) { setParent( node ); return false; }
        public boolean visit( IXBlock node ) { setParent( node ); return false; }
        public boolean visit( IXBooleanLiteral node ) { setParent( node ); return false; }
        public boolean visit( IXBreakStatement node ) { setParent( node ); return false; }
        public boolean visit( IXCastExpression node ) { setParent( node ); return false; }
        public boolean visit( IXCatchClause node ) { setParent( node ); return false; }
        public boolean visit( IXCharacterLiteral node ) { setParent( node ); return false; }
        public boolean visit( IXClassInstanceCreation node ) { setParent( node ); return false; }
        public boolean visit( IXCompilationUnit node ) { setParent( node ); return false; }
        public boolean visit( IXConditionalExpression node ) { setParent( node ); return false; }
        public boolean visit( IXConstructorInvocation node ) { setParent( node ); return false; }
        public boolean visit( IXContinueStatement node ) { setParent( node ); return false; }
        public boolean visit( IXDoStatement node ) { setParent( node ); return false; }
        public boolean visit( IXEmptyStatement node ) { setParent( node ); return false; }
        public boolean visit( IXExpressionStatement node ) { setParent( node ); return false; }
        public boolean visit( IXFieldAccess node ) { setParent( node ); return false; }
        public boolean visit( IXForStatement node ) { setParent( node ); return false; }
        public boolean visit( IXIfStatement node ) { setParent( node ); return false; }
        public boolean visit( IXImportDeclaration node ) { setParent( node ); return false; }
        public boolean visit( IXInfixExpression node ) { setParent( node ); return false; }
        public boolean visit( IXInstanceofExpression node ) { setParent( node ); return false; }
        public boolean visit( IXPatternInstanceOfExpression node ) { setParent( node ); return false; }
        public boolean visit( IXInitializer node ) { setParent( node ); return false; }
        public boolean visit( IXLabeledStatement node ) { setParent( node ); return false; }
        public boolean visit( IXMethodInvocation node ) { setParent( node ); return false; }
        public boolean visit( IXNullLiteral node ) { setParent( node ); return false; }
        public boolean visit( IXNumberLiteral node ) { setParent( node ); return false; }
        public boolean visit( IXPackageDeclaration node ) { setParent( node ); return false; }
        public boolean visit( IXParenthesizedExpression node ) { setParent( node ); return false; }
        public boolean visit( IXPostfixExpression node ) { setParent( node ); return false; }
        public boolean visit( IXPrefixExpression node ) { setParent( node ); return false; }
        public boolean visit( IXPrimitiveType node ) { setParent( node ); return false; }
        public boolean visit( IXQualifiedName node ) { setParent( node ); return false; }
        public boolean visit( IXReturnStatement node ) { setParent( node ); return false; }
        public boolean visit( IXSimpleName node ) {setParent( node ); return false; }
        public boolean visit( IXStringLiteral node ) { setParent( node ); return false; }
        public boolean visit( IXTextBlock node ) { setParent( node ); return false; }
        public boolean visit( IXSuperConstructorInvocation node ) { setParent( node ); return false; }
        public boolean visit( IXSuperFieldAccess node ) { setParent( node ); return false; }
        public boolean visit( IXSuperMethodInvocation node ) { setParent( node ); return false; }
        public boolean visit( IXSwitchCase node ) { setParent( node ); return false; }
        public boolean visit( IXYieldStatement node ) { setParent( node ); return false; }
        public boolean visit( IXSwitchStatement node ) { setParent( node ); return false; }
        public boolean visit( IXSwitchExpression node ) { setParent( node ); return false; }
        public boolean visit( IXSynchronizedStatement node ) { setParent( node ); return false; }
        public boolean visit( IXThisExpression node ) { setParent( node ); return false; }
        public boolean visit( IXThrowStatement node ) { setParent( node ); return false; }
        public boolean visit( IXTryStatement node ) { setParent( node ); return false; }
        public boolean visit( IXTypeLiteral node ) { setParent( node ); return false; }
        public boolean visit( IXWhileStatement node ) { setParent( node ); return false; }
        public boolean visit( IXFinallyBlock node ) { setParent( node ); return false; }
        public boolean visit( IXElseStatement node ) { setParent( node ); return false; }
        public boolean visit( IXJavadoc node ) { setParent( node ); return false; }
        public boolean visit( IXJavadocHeader node ) { setParent( node ); return false; }
        public boolean visit( IXJavadocTag node ) { setParent( node ); return false; }
        public boolean visit( IXMethodAccess node ) { setParent( node ); return false; }
        public boolean visit( IXSuperMethodAccess node ) { setParent( node ); return false; }
        public boolean visit( IXSuperKeyword node ) { setParent( node ); return false; }
        public boolean visit( IXThisKeyword node ) { setParent( node ); return false; }
        public boolean visit( IXMethodArgument node ) { setParent( node ); return false; }

        /**
         * These three binding kinds go to the binding overload, which reports declaring classes
         * rather than tree ancestors, so the result has no nested first group.
         */
        public boolean visit( IXTypeBinding binding ) { setParent( binding ); return false; }
        public boolean visit( IXMethodBinding binding ) { setParent( binding ); return false; }
        public boolean visit( IXVariableBinding binding ) { setParent( binding ); return false; }
        public boolean visit( IXAnnotationTypeDeclaration node ) { setParent( node ); return false; }
        public boolean visit( IXAnnotationTypeMemberDeclaration node ) { setParent( node ); return false; }
        public boolean visit( IXEnumDeclaration node ) { setParent( node ); return false; }
        public boolean visit( IXEnumConstantDeclaration node ) { setParent( node ); return false; }
        public boolean visit( IXMemberRef node ) { setParent( node ); return false; }
        public boolean visit( IXMethodRef node ) { setParent( node ); return false; }

        /**
         * Only a parent of node type WILDCARD_TYPE, which is cast to IXWildcardType, gets its
         * context recorded. Otherwise no value is set. This uses getParent directly rather than
         * to_parent, so a skipped node type is not passed over here.
         */
        public boolean visit( IXQMark node ) {
            // The parent is read straight from the node here, without to_parent.
            IXASTNode parent = node.getParent();
            if( parent != null && parent.getNodeType() == IXASTNode.WILDCARD_TYPE ) {
                IXWildcardType wild_card_type = ( IXWildcardType )parent;
                // Context is recorded starting from the wildcard type, so the first group begins
                // with the wildcard and its parent and does not contain the question-mark node
                // itself.
                setParent( wild_card_type );
            }
            return false;
        }

        /**
         * Enhanced for statements use the same node path as the other statements.
         */
        public boolean visit( IXEnhancedForStatement node ) { setParent( node ); return false; }

        /**
         * Lambda, method-reference and type-syntax nodes use the node overload like the other
         * kinds. Any skipped ancestor kinds between them and their context are passed over by
         * to_parent.
         */
        public boolean visit(IXLambdaExpression node) { setParent( node ); return false; }
        public boolean visit(IXArrow node) { setParent( node ); return false; }
        public boolean visit(IXCreationReference node) { setParent( node ); return false; }
        public boolean visit(IXExpressionMethodReference node) { setParent( node ); return false; }
        public boolean visit(IXSuperMethodReference node) { setParent( node ); return false; }
        public boolean visit(IXTypeMethodReference node) { setParent( node ); return false; }
        public boolean visit(IXColonColon node) { setParent( node ); return false; }
        public boolean visit(IXSimpleType node) { setParent( node ); return false; }
        public boolean visit(IXDimension node) { setParent( node ); return false; }
        public boolean visit(IXBracketBlock node) { setParent( node ); return false; }
        public boolean visit(IXBracket node) { setParent( node ); return false; }
        public boolean visit(IXIntersectionType node) { setParent( node ); return false; }
        public boolean visit(IXNameQualifiedType node) { setParent( node ); return false; }

        /**
         * Module declarations, their directives and records report their enclosing nodes in the
         * same nested-then-flat form.
         */
        public boolean visit(IXModuleDeclaration node) { setParent( node ); return false; }
        public boolean visit(IXRequiresDirective node) { setParent( node ); return false; }
        public boolean visit(IXOpensDirective node) { setParent( node ); return false; }
        public boolean visit(IXExportsDirective node) { setParent( node ); return false; }
        public boolean visit(IXUsesDirective node) { setParent( node ); return false; }
        public boolean visit(IXProvidesDirective node) { setParent( node ); return false; }
        public boolean visit(IXRecordDeclaration node) { setParent( node ); return false; }


    }

    /**
     * An inner class rather than a static one, so the visitor can call isDirectCheck and setValue
     * on the ContextLookup that owns it.
     */
    private final JavaLookupVisitor _visitor = new JavaLookupVisitorImpl();
}
