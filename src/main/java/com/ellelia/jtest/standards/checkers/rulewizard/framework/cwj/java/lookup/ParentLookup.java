/*
 * Supplies the visitor for a Java lookup that, given an AST node or a binding, records the parent
 * chain of that element as the lookup value. Each visit passes its node, together with the current
 * isDirectCheck() flag, to the inherited getParentList and stores the result through setValue.
 * Simple types, record declarations, the module declaration and its directives store the node
 * itself instead. A question mark borrows the list of its enclosing wildcard type. The overridden
 * toParent step climbs past every ancestor that isSkipNodeType marks, so it never returns a node
 * of a skipped kind. One visitor instance is built for each lookup and reused for every request,
 * and every visit returns false once its value is handled.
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
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.visitor.AbstractParentLookupVisitor;

import java.util.List;

/**
 * Method $Parent lookup.
 */
public class ParentLookup extends JavaLookup {

   /**
    * The menu string is passed on to JavaLookup unchanged.
    */
   public ParentLookup(String menu) {super(menu);}
   /**
    * Returns the _visitor field on each call and builds no new visitor, so every caller on one
    * ParentLookup receives the identical instance.
    */
   @Override
   protected JavaLookupVisitor getJavaLookupVisitor() { return _visitor;}
   /**
    * A single visitor is created per ParentLookup and returned on every getJavaLookupVisitor call,
    * so its state is shared between uses of this lookup. As an inner class it holds a reference to
    * this ParentLookup.
    */
   private final JavaLookupVisitor _visitor = new ParentLookupVisitorImpl();

   /**
    * Visitor behind the $Parent lookup. For each node or binding type it handles, it sets the
    * value from getParentList; a few types set the node itself. Node types with no visit in this
    * class set no value here.
    */
   class ParentLookupVisitorImpl
   extends AbstractParentLookupVisitor {

      /**
       * Parent step for this lookup, which may skip over intermediate ancestors.
       */
      @Override
      protected IXASTNode toParent(IXASTNode node) {
         // A null node yields null without calling getParent.
         if(null == node) {
            return null;
         }

         // Parents for which isSkipNodeType is true are passed over, so the result is the nearest
         // ancestor that is not skipped. If getParent returns null first, the whole climb yields
         // null.
         IXASTNode parent = node.getParent();
         // The loop tests each parent before moving up. For a chain node -> A (skipped) -> B
         // (skipped) -> C (kept), parent goes A, then B, then C, and C is returned. Had B's parent
         // been null, the loop would stop there with parent null.
         while (null != parent && isSkipNodeType(parent)) {
            parent = parent.getParent();
         }
         // The result is either null or a node for which isSkipNodeType is false. When the
         // immediate parent is not a skipped kind, it is returned as is, so with nothing skipped
         // this step behaves like a plain getParent call.
         return parent;
      }

      /**
       * Bindings take the same parent-list path as AST nodes, through the binding overload of
       * getParentList. The list goes to setValue exactly as returned, with no check for null or
       * empty.
       */
      void setParent(IXBinding binding) {
         // The list is held as a raw List, so nothing here checks the type of its elements.
         // isDirectCheck() is read at the moment the binding visit runs, and that value decides
         // the list.
         final List list = getParentList(binding, isDirectCheck());
         // setValue is the only output of this method; nothing is returned, so the binding visits
         // that call it see nothing of the list.
         setValue(list);
      }

      /**
       * Each AST visit from here on follows one pattern: compute the parent list for the node,
       * store it with setValue, and return false. isDirectCheck() is read again at every visit, so
       * its current value decides the list.
       */
      @Override
      public boolean visit(IXTypeDeclaration node) {
         // The call compiles against whichever getParentList overload best matches the static type
         // IXTypeDeclaration. Changing the declared parameter type of a visit can therefore change
         // which overload runs, even though the line itself stays the same.
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXEmptyDeclaration node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXDefaultConstructor node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXMethodDeclaration node) {
         // Method declaration nodes go through the node overload of getParentList here, while
         // IXMethodBinding visits go through setParent and the binding overload. The two paths can
         // therefore yield different lists and can be changed independently.
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXVariableDeclarationFragment node) {
         // Declaration fragments and single-variable declarations each have their own visit, but
         // both record a parent list in exactly the same way and with the same flag.
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXSingleVariableDeclaration node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXAnonymousClassDeclaration node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXFieldDeclaration node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXVariableDeclarationStatement node) {
         // A declaration statement records its own parent list, separate from the list recorded
         // when one of its fragments is visited.
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXArrayAccess node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXArrayCreation node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXArrayInitializer node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      /**
       * Array types record a parent list, unlike simple types, which record the node itself (see
       * the IXSimpleType visit).
       */
      @Override
      public boolean visit(IXArrayType node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXAssertStatement node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXAssignment node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXBlock node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXBooleanLiteral node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXBreakStatement node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXCastExpression node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXCatchClause node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXCharacterLiteral node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXClassInstanceCreation node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXCompilationUnit node) {
         // The compilation unit takes the same path as inner nodes. Whatever getParentList returns
         // for it, an empty list or null included, is stored unchanged.
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXConditionalExpression node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXConstructorInvocation node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXContinueStatement node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXDoStatement node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXEmptyStatement node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXExpressionStatement node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXFieldAccess node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXForStatement node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXIfStatement node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXImportDeclaration node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXInfixExpression node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXInstanceofExpression node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      /**
       * Pattern instanceof expressions have a visit of their own next to IXInstanceofExpression.
       * Both kinds record a parent list identically.
       */
      @Override
      public boolean visit(IXPatternInstanceOfExpression node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXInitializer node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXLabeledStatement node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXMethodInvocation node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXNullLiteral node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXNumberLiteral node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXPackageDeclaration node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXParenthesizedExpression node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXPostfixExpression node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXPrefixExpression node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXPrimitiveType node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXQualifiedName node) {
         // Qualified names and simple names are handled the same way, each recording the parent
         // list for the name node that was visited.
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXReturnStatement node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXSimpleName node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXStringLiteral node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }
      
      @Override
      public boolean visit(IXTextBlock node) {
         // Text blocks get the same treatment as string literals: a parent list computed with the
         // current flag.
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXSuperConstructorInvocation node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXSuperFieldAccess node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXSuperMethodInvocation node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXSwitchCase node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }
      
      @Override
      public boolean visit(IXYieldStatement node) {
         // Yield statements, switch statements and switch expressions all record a parent list;
         // none of them is special-cased here.
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }      

      @Override
      public boolean visit(IXSwitchStatement node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }
      
      @Override
      public boolean visit(IXSwitchExpression node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXSynchronizedStatement node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXThisExpression node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXThrowStatement node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXTryStatement node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXTypeLiteral node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXWhileStatement node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXFinallyBlock node) {
         // Finally blocks, catch clauses and try statements each record the list for their own
         // node, so visiting a finally block does not yield the list of its try statement.
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXElseStatement node) {
         // Else statements record the list for the else node itself, apart from the enclosing if
         // statement's visit.
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }
      @Override
      public boolean visit(IXJavadoc node) {
         // The Javadoc, Javadoc header and Javadoc tag visits follow the common pattern; none of
         // them sets the node itself.
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXJavadocHeader node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXJavadocTag node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXMethodAccess node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXSuperMethodAccess node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXSuperKeyword node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXThisKeyword node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXMethodArgument node) {
         // Method arguments record their own parent list, just like the invocations that hold
         // them.
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      /**
       * The three binding visits share setParent instead of calling getParentList directly, so any
       * change to how binding parents are gathered belongs there.
       */
      @Override
      public boolean visit(IXTypeBinding binding) {
         setParent(binding);
         return false;
      }

      @Override
      public boolean visit(IXMethodBinding binding) {
         setParent(binding);
         return false;
      }

      @Override
      public boolean visit(IXVariableBinding binding) {
         setParent(binding);
         return false;
      }

      @Override
      public boolean visit(IXAnnotationTypeDeclaration node) {
         // Annotation type declarations and enum declarations record a parent list, in the same
         // way as the IXTypeDeclaration visit and unlike IXRecordDeclaration.
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXAnnotationTypeMemberDeclaration node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXEnumDeclaration node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXEnumConstantDeclaration node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXMemberRef node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXMethodRef node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXQMark node) {
         // A question mark gets no lookup of its own; its parents are taken from the enclosing
         // wildcard type instead. If the parent is null or of any other node type, no value is set
         // at all.
         IXASTNode parent = node.getParent();
         // The && short-circuits, so getNodeType is called only when a parent exists. A question
         // mark under a WILDCARD_TYPE node records that wildcard's list, computed with the current
         // flag.
         if (parent != null && parent.getNodeType() == IXASTNode.WILDCARD_TYPE) {
            // The cast is reached only after the node type check, so a parent that passes that
            // check but is not an IXWildcardType would throw ClassCastException here.
            setValue(getParentList((IXWildcardType)parent, isDirectCheck()));
         }
         // False is returned whether or not a value was set, so the caller sees no difference
         // between the two outcomes.
         return false;
      }

      @Override
      public boolean visit(IXEnhancedForStatement node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXLambdaExpression node) {
         // Lambda expressions and their arrow tokens are visited separately, and each records the
         // list for its own node.
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXArrow node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXCreationReference node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXExpressionMethodReference node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXSuperMethodReference node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXTypeMethodReference node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXColonColon node) {
         // The double-colon token records its own parent list, apart from the method-reference
         // nodes above it.
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      /**
       * Unlike most visits here, a simple type sets the node itself as the value, not a list from
       * getParentList.
       */
      @Override
      public boolean visit(IXSimpleType node) {
         // Because the node is stored as it is, the value may be a List from most visits or a
         // single node from this one and the few others that do the same.
         setValue(node);
         return false;
      }

      @Override
      public boolean visit(IXDimension node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXBracketBlock node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXBracket node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXIntersectionType node) {
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      @Override
      public boolean visit(IXNameQualifiedType node) {
         // Name-qualified and intersection types record a parent list, even though a simple type
         // does not.
         setValue(getParentList(node, isDirectCheck()));
         return false;
      }

      /**
       * The module declaration and each directive below set the node itself as the value rather
       * than a parent list.
       */
      @Override
      public boolean visit(IXModuleDeclaration node) {
         // No getParentList call or isDirectCheck read happens in these visits, so the
         // direct-check flag has no effect on their result.
         setValue(node);
         return false;
      }

      @Override
      public boolean visit(IXRequiresDirective node) {
         // Each directive stores itself, so a requires, opens, exports, uses or provides directive
         // never yields a list.
         setValue(node);
         return false;
      }

      @Override
      public boolean visit(IXOpensDirective node) {
         setValue(node);
         return false;
      }

      @Override
      public boolean visit(IXExportsDirective node) {
         setValue(node);
         return false;
      }

      @Override
      public boolean visit(IXUsesDirective node) {
         setValue(node);
         return false;
      }

      @Override
      public boolean visit(IXProvidesDirective node) {
         setValue(node);
         return false;
      }

      /**
       * A record declaration also sets itself, unlike the IXTypeDeclaration visit, which sets a
       * parent list.
       */
      @Override
      public boolean visit(IXRecordDeclaration node) {
         // Since the node is stored directly, neither isDirectCheck nor toParent plays any part
         // here, and the result is the same whatever the skip rules are.
         setValue(node);
         return false;
      }
   } //end of class ParentLookupVisitorImpl
}
