/*
 * Reports the start column of a Java syntax-tree node as this lookup's value. The outer class
 * builds one visitor per instance and hands it out through getJavaLookupVisitor. Every visit
 * override except the question-mark one passes its node straight to setColumn. setColumn reads the
 * node's start column and stores it on the enclosing lookup through setValue, so every recorded
 * column ends up on that one lookup. Because every override returns false, a visit records only
 * the node it was handed, never anything nested inside it.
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
 * Lookup whose value is the start column of the node it is given. Every supported node kind
 * records its column the same way through setColumn, and only the question-mark visit adds a
 * condition. Node kinds with no override here get whatever JavaLookupVisitor does by default and
 * record nothing through this class.
 */
public class ColumnLookup
    extends JavaLookup
{
    /**
     * The menu string goes straight to JavaLookup. This class adds no state besides the visitor.
     */
    public ColumnLookup(String menu)
    {
        // No check is made on menu here: any value, including null, is handed on exactly as given,
        // and this class never reads it again.
        super(menu);
    }

    /**
     * Returns the same visitor instance on every call, so any state a JavaLookupVisitor keeps is
     * shared by all lookups made through this object.
     */
    @Override
    protected JavaLookupVisitor getJavaLookupVisitor()
    {
        // The field is private, so a subclass that wants a different visitor has to override this
        // method. Reaching the field directly will not work.
        return _visitor;
    }

    /**
     * Instance field initializers run only after super(menu) returns, so this field is still null
     * while the JavaLookup constructor runs, and getJavaLookupVisitor returns null if called from
     * there. One visitor is created per ColumnLookup and is never replaced.
     */
    private final JavaLookupVisitor _visitor = new JavaLookupVisitorImpl();

    /**
     * Must be an inner class, not a static one, because setColumn writes through
     * ColumnLookup.this. An instance can only be created with an enclosing ColumnLookup.
     */
    class JavaLookupVisitorImpl
        extends JavaLookupVisitor
    {
        /**
         * Records where the node begins. For a node spanning several lines, this is the column on
         * its first line. A null node is ignored: the current value stays as it was, and no
         * default is set.
         */
        protected void setColumn(IXASTNode node)
        {
            // The null guard lives in this one helper, so each visit override can forward its node
            // without checking it first. The question-mark visit reads the node's parent before
            // getting here, so this guard does not cover that visit.
            if (node != null)
            {
                // The column is passed on unchanged, with no offset or conversion, so callers see
                // whatever base the parser uses.
                int col = node.getStartColumn();
                // ColumnLookup.this names the enclosing lookup as the target, so the value lands
                // on the lookup and not on the visitor.
                ColumnLookup.this.setValue(col);
            }
        }

        /**
         * A type declaration records its own column, and because the visit returns false, its
         * members are never reached from here. For example, if a class starts at column 1 and a
         * method inside it at column 5, handing in the class yields 1. Only handing in the method
         * yields 5.
         */
        @Override
        public boolean visit(IXTypeDeclaration node)
        {
            setColumn(node);
            // Every visit returns false after recording. If true were returned and the traversal
            // then entered the children, each nested node with an override would call setValue
            // again and replace this node's column with a deeper one.
            return false;
        }

        /**
         * A method declaration reports where the whole declaration starts. Its parameters and body
         * have overrides of their own but are reached only when passed in directly.
         */
        @Override
        public boolean visit(IXMethodDeclaration node)
        {
            setColumn(node);
            return false;
        }

        /**
         * Variable fragments, single-variable declarations, field declarations and variable
         * declaration statements each record their own start. So the column a caller gets depends
         * on which of these nested nodes it passes in, and a containing declaration never reports
         * a fragment's column.
         */
        @Override
        public boolean visit(IXVariableDeclarationFragment node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXSingleVariableDeclaration node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXFieldDeclaration node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXVariableDeclarationStatement node)
        {
            setColumn(node);
            return false;
        }

        /**
         * An anonymous class body is recorded on its own, separate from the class instance
         * creation that contains it. A lookup on the creation node therefore reports the
         * creation's start, not the body's.
         */
        @Override
        public boolean visit(IXAnonymousClassDeclaration node)
        {
            setColumn(node);
            return false;
        }

        /**
         * The array-related kinds (access, creation, initializer and type) are recorded
         * independently. For an array creation with an initializer, passing the creation reports
         * the creation's start, and passing the initializer reports the initializer's start.
         */
        @Override
        public boolean visit(IXArrayAccess node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXArrayCreation node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXArrayInitializer node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXArrayType node)
        {
            setColumn(node);
            return false;
        }

        /**
         * Statement kinds from here on are handled the same way. The column comes from the
         * statement node itself, not from any expression or block inside it.
         */
        @Override
        public boolean visit(IXAssertStatement node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXAssignment node)
        {
            setColumn(node);
            return false;
        }

        /**
         * A block records its own start. A method or loop containing the block therefore reports a
         * different column from the block when the two begin at different positions.
         */
        @Override
        public boolean visit(IXBlock node)
        {
            setColumn(node);
            return false;
        }

        /**
         * Literal nodes record their own start. A literal inside an assignment or invocation gives
         * its column only when the literal node itself is the one passed in.
         */
        @Override
        public boolean visit(IXBooleanLiteral node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXBreakStatement node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXCastExpression node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXCatchClause node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXCharacterLiteral node)
        {
            setColumn(node);
            return false;
        }

        /**
         * A class instance creation records its start. Its arguments and any anonymous body are
         * not visited from here, because false is returned.
         */
        @Override
        public boolean visit(IXClassInstanceCreation node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXCompilationUnit node)
        {
            // The compilation unit is handled like any other node: its own start column is
            // recorded, not that of its first declaration.
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXConditionalExpression node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXConstructorInvocation node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXContinueStatement node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXDoStatement node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXEmptyStatement node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXExpressionStatement node)
        {
            setColumn(node);
            return false;
        }

        /**
         * Field access, method invocation and the super variants each have their own overrides. A
         * chained expression therefore reports the start of whichever link in the chain is passed,
         * not of the whole chain unless the outermost node is the one given.
         */
        @Override
        public boolean visit(IXFieldAccess node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXForStatement node)
        {
            setColumn(node);
            return false;
        }

        /**
         * The if statement and its else part are separate overrides. Since this visit returns
         * false, passing the if node never yields the else column.
         */
        @Override
        public boolean visit(IXIfStatement node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXImportDeclaration node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXInfixExpression node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXInstanceofExpression node)
        {
            setColumn(node);
            return false;
        }

        /**
         * The pattern form of instanceof has an override alongside the plain form. A pattern match
         * therefore records its column here rather than falling back to the default visitor
         * behaviour.
         */
        @Override
        public boolean visit(IXPatternInstanceOfExpression node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXInitializer node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXLabeledStatement node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXMethodInvocation node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXNullLiteral node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXNumberLiteral node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXPackageDeclaration node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXParenthesizedExpression node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXPostfixExpression node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXPrefixExpression node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXPrimitiveType node)
        {
            setColumn(node);
            return false;
        }

        /**
         * Qualified and simple names are both recorded. For a qualified name, the outer name's
         * start is reported, and the simple names inside it report their own columns only when
         * passed individually.
         */
        @Override
        public boolean visit(IXQualifiedName node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXReturnStatement node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXSimpleName node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXStringLiteral node)
        {
            setColumn(node);
            return false;
        }

        /**
         * A text block can span several lines, yet only one column is recorded: the one where the
         * node starts. The columns of its later lines are never reported.
         */
        @Override
        public boolean visit(IXTextBlock node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXSuperConstructorInvocation node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXSuperFieldAccess node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXSuperMethodInvocation node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXSwitchCase node)
        {
            setColumn(node);
            return false;
        }

        /**
         * The yield statement, switch statement, switch expression and switch case nodes record
         * independently. A case inside a switch reports its own column only when the case node is
         * passed, not the switch.
         */
        @Override
        public boolean visit(IXYieldStatement node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXSwitchStatement node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXSwitchExpression node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXSynchronizedStatement node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXThisExpression node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXThrowStatement node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXTryStatement node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXTypeLiteral node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXWhileStatement node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXFinallyBlock node)
        {
            setColumn(node);
            return false;
        }

        /**
         * The else part has its own override, so a rule can ask for the column where the else
         * begins without going through the enclosing if node.
         */
        @Override
        public boolean visit(IXElseStatement node)
        {
            setColumn(node);
            return false;
        }

        /**
         * Javadoc, C-style and single-line comments report their columns too, so a lookup on a
         * comment node yields the column where the comment begins.
         */
        @Override
        public boolean visit(IXJavadoc node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXCStyleComment node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXSingleLineComment node)
        {
            setColumn(node);
            return false;
        }

        /**
         * Method access, super method access and the this and super keyword nodes are recorded as
         * given. The keyword nodes report the keyword's own column, separate from any access or
         * invocation around them.
         */
        @Override
        public boolean visit(IXMethodAccess node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXSuperMethodAccess node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXSuperKeyword node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXThisKeyword node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXEmptyDeclaration node)
        {
            setColumn(node);
            return false;
        }

        /**
         * A default constructor goes through the same path. Whatever start column the parser
         * assigns to it is passed on to setValue without adjustment.
         */
        @Override
        public boolean visit(IXDefaultConstructor node)
        {
            setColumn(node);
            return false;
        }

        /**
         * Javadoc headers and tags record their own columns. Since the Javadoc visit returns
         * false, these nested parts are reached only when handed in directly.
         */
        @Override
        public boolean visit(IXJavadocHeader node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXJavadocTag node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXMethodArgument node)
        {
            setColumn(node);
            return false;
        }

        /**
         * Annotation type declarations and their members, and enum declarations and their
         * constants, record their own starts. An enum constant therefore reports its column, not
         * that of the enum around it.
         */
        @Override
        public boolean visit(IXAnnotationTypeDeclaration node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXAnnotationTypeMemberDeclaration node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXEnumDeclaration node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXEnumConstantDeclaration node)
        {
            setColumn(node);
            return false;
        }

        /**
         * Member and method reference nodes are recorded the same way as other nodes, each
         * reporting the column where it begins.
         */
        @Override
        public boolean visit(IXMemberRef node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXMethodRef node)
        {
            setColumn(node);
            return false;
        }

        /**
         * No override exists here for the wildcard type node itself. For a wildcard, the question
         * mark below is the only node in this class that can record a column, and only when its
         * parent is that wildcard node.
         */
        @Override
        public boolean visit(IXQMark node)
        {
            // The node is dereferenced before any null check. Unlike setColumn, this visit
            // therefore needs a non-null node.
            IXASTNode parent = node.getParent();
            // Only a question mark whose parent has node type WILDCARD_TYPE records a column. With
            // any other parent, or with none, the value is left as it was, and the visit still
            // returns false.
            if (parent != null && parent.getNodeType() == IXASTNode.WILDCARD_TYPE)
            {
                setColumn(node);
            }
            return false;
        }

        /**
         * An enhanced for statement records the column where the loop begins. Its loop variable
         * and body are not visited from here.
         */
        @Override
        public boolean visit(IXEnhancedForStatement node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXLambdaExpression node)
        {
            setColumn(node);
            return false;
        }

        /**
         * The arrow and colon-colon nodes have overrides separate from the lambda and method
         * reference nodes. Each reports its own start when passed directly, instead of the start
         * of the expression around it.
         */
        @Override
        public boolean visit(IXArrow node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXCreationReference node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXExpressionMethodReference node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXSuperMethodReference node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXTypeMethodReference node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXColonColon node)
        {
            setColumn(node);
            return false;
        }

        /**
         * The type kinds (simple, intersection and name-qualified), plus dimensions and brackets,
         * are recorded individually. An array type's brackets report the bracket's column only
         * when the bracket node is passed.
         */
        @Override
        public boolean visit(IXSimpleType node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXDimension node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXBracketBlock node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXBracket node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXIntersectionType node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXNameQualifiedType node)
        {
            setColumn(node);
            return false;
        }

        /**
         * Module declarations and each kind of module directive record their own start. A
         * directive reports where that directive begins, not where the enclosing module
         * declaration begins.
         */
        @Override
        public boolean visit(IXModuleDeclaration node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXRequiresDirective node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXOpensDirective node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXExportsDirective node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXUsesDirective node)
        {
            setColumn(node);
            return false;
        }

        @Override
        public boolean visit(IXProvidesDirective node)
        {
            setColumn(node);
            return false;
        }

        /**
         * A record declaration is handled like the other type kinds. Its start column is recorded,
         * and its components and body are left unvisited because false is returned.
         */
        @Override
        public boolean visit(IXRecordDeclaration node)
        {
            setColumn(node);
            return false;
        }

    }



}
