/*
 * Reports where a Java AST node ends. The lookup hands out one shared visitor, and each of its
 * handlers covers one node kind and passes the visited node to a single helper. That helper stores
 * node.getEndPosition() through the inherited setValue. Every handler returns false after handling
 * its node, and every handler except the one for ? records without any condition. The menu string
 * is only forwarded to the JavaLookup constructor. Running the visitor and reading the stored
 * value back are left to that base class.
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
 * Searches for position of last character in AST node.
 */
public class EndPositionLookup extends JavaLookup {

   /**
    * The menu label is handed to JavaLookup unchanged, and nothing in this class reads it again,
    * so it has no effect on which position is found.
    */
   public EndPositionLookup(String menu) {
      super(menu);
   }

   /**
    * Always returns the one visitor built when this lookup was constructed. Repeated lookups
    * through the same instance therefore share that visitor and any value it holds, rather than
    * each getting a fresh visitor.
    */
   @Override
   protected JavaLookupVisitor getJavaLookupVisitor() {
      return _visitor;
   }

   /**
    * Initialized once per EndPositionLookup by the field initializer. The inner class is
    * non-static, so each visitor is tied to the lookup instance that created it.
    */
   private final JavaLookupVisitor _visitor = new JavaLookupVisitorImpl();

   /**
    * The handlers of this visitor differ only in the node type they accept. Keeping the actual
    * recording in setPosition means that changing what gets stored touches one method, not one per
    * node kind.
    */
   class JavaLookupVisitorImpl extends JavaLookupVisitor {
      
      /**
       * Stores the end position of the given node through setValue. A null node is ignored, which
       * leaves any previously stored value in place. In this file, this is the only caller of
       * setValue.
       */
      void setPosition(IXASTNode node) {
         // The guard keeps a null node from reaching getEndPosition, where the method call would
         // throw a NullPointerException instead of simply recording nothing.
         if (node != null) {
            // The parser's end position is stored exactly as returned. No offset or length
            // adjustment is applied here, so callers receive the parser's own value.
            setValue(node.getEndPosition());
         }
      }

      /**
       * From here to the end of the class, every handler except the one for ? follows the same two
       * steps: record this node's end position, then return false. Each handler receives the node
       * in its own type, yet all of them reach the same helper.
       */
      @Override
      public boolean visit(IXTypeDeclaration node) {
         setPosition(node);
         // Every handler returns false. Under the usual AST-visitor contract, that means the
         // node's children are not visited, so a nested node cannot store its own end over the one
         // just recorded.
         return false;
      }

      @Override
      public boolean visit(IXMethodDeclaration node) {
         setPosition(node);
         return false;
      }

      /**
       * Variable declaration fragments, single variable declarations, field declarations and
       * variable declaration statements each have a separate handler. The reported end is
       * therefore that of the exact node visited, whether a single fragment or the whole
       * declaration that contains it.
       */
      @Override
      public boolean visit(IXVariableDeclarationFragment node) {
         setPosition(node);
         return false;
      }

      @Override
      public boolean visit(IXSingleVariableDeclaration node) {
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

      /**
       * Anonymous class bodies are recorded as one node, like named type declarations, rather than
       * through their members.
       */
      @Override
      public boolean visit(IXAnonymousClassDeclaration node) {
         setPosition(node);
         return false;
      }

      /**
       * The expression handlers that follow, from array access through conditional expressions,
       * treat every expression kind alike. There is no special case for operators, operands or
       * nesting depth.
       */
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

      /**
       * A block is recorded as a single node. Given the false return, the statements inside it are
       * not visited separately, so none of them can replace the block's end.
       */
      @Override
      public boolean visit(IXBlock node) {
         setPosition(node);
         return false;
      }

      /**
       * Literal nodes of every handled kind (boolean, character, null, number, string and text
       * block) record their own end in the same way as larger constructs.
       */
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

      /**
       * The compilation unit is handled like any other node. A lookup that starts at the root
       * records the end of the whole unit instead of the end of its last type.
       */
      @Override
      public boolean visit(IXCompilationUnit node) {
         setPosition(node);
         return false;
      }

      @Override
      public boolean visit(IXConditionalExpression node) {
         setPosition(node);
         return false;
      }

      /**
       * Explicit this(...) and super(...) constructor calls each have a handler, separate from
       * ordinary method invocations.
       */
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

      /**
       * Import and package declarations record their own end position, as do the module-level
       * declarations further down.
       */
      @Override
      public boolean visit(IXImportDeclaration node) {
         setPosition(node);
         return false;
      }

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
       * The pattern form of instanceof is a separate node type from the plain form, so it needs
       * its own handler. Both record in exactly the same way.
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

      /**
       * A labeled statement is recorded as a whole. Given the false return, the statement it
       * labels is not reached separately.
       */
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

      /**
       * Qualified and simple names both record their own end. A name visited directly yields the
       * end of that name alone, not the end of the expression around it.
       */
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

      /**
       * A switch case is recorded on its own node, apart from the switch statement or switch
       * expression that contains it.
       */
      @Override
      public boolean visit(IXSwitchCase node) {
         setPosition(node);
         return false;
      }
      
      /**
       * Yield statements are handled like the other statements, so a yield found inside a switch
       * expression reports its own end.
       */
      @Override
      public boolean visit(IXYieldStatement node) {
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

      /**
       * Finally blocks and else branches have their own node types and handlers, so their ends can
       * be located without taking the end of the whole try or if statement.
       */
      @Override
      public boolean visit(IXFinallyBlock node) {
         setPosition(node);
         return false;
      }

      @Override
      public boolean visit(IXElseStatement node) {
         setPosition(node);
         return false;
      }

      /**
       * Comment nodes (Javadoc, C-style and single-line) are handled as well. A lookup pointed at
       * a comment returns the comment's end rather than skipping it.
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

      /**
       * Method-access and super-method-access nodes are handled separately from the invocation
       * nodes above, and each records its own end.
       */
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

      /**
       * Keyword nodes for super and this have handlers too. Visiting the bare keyword yields the
       * end of that keyword token.
       */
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

      /**
       * A Javadoc header and each Javadoc tag record their own end, independently of the enclosing
       * Javadoc node handled above.
       */
      @Override
      public boolean visit(IXJavadocHeader node) {
         setPosition(node);
         return false;
      }

      @Override
      public boolean visit(IXJavadocTag node) {
         setPosition(node);
         return false;
      }

      @Override
      public boolean visit(IXEmptyDeclaration node) {
         setPosition(node);
         return false;
      }

      /**
       * A default constructor gets no special treatment. setPosition reads whatever end position
       * the parser assigned to that node.
       */
      @Override
      public boolean visit(IXDefaultConstructor node) {
         setPosition(node);
         return false;
      }

      /**
       * A method argument node records its own end, separately from the invocation it belongs to.
       */
      @Override
      public boolean visit(IXMethodArgument node) {
         setPosition(node);
         return false;
      }

      /**
       * Annotation type declarations and their member declarations are recorded like ordinary
       * types and methods.
       */
      @Override
      public boolean visit(IXAnnotationTypeDeclaration node) {
         setPosition(node);
         return false;
      }

      @Override
      public boolean visit(IXAnnotationTypeMemberDeclaration node) {
         setPosition(node);
         return false;
      }

      /**
       * An enum declaration and each of its constant declarations record their own end, so a
       * single constant can be located without the rest of the enum.
       */
      @Override
      public boolean visit(IXEnumDeclaration node) {
         setPosition(node);
         return false;
      }

      @Override
      public boolean visit(IXEnumConstantDeclaration node) {
         setPosition(node);
         return false;
      }

      /**
       * Member and method reference nodes record their end like every other handled kind.
       */
      @Override
      public boolean visit(IXMemberRef node) {
         setPosition(node);
         return false;
      }

      @Override
      public boolean visit(IXMethodRef node) {
         setPosition(node);
         return false;
      }

      /**
       * This is the only handler with a condition. The end position is recorded only when the
       * parent's node type is WILDCARD_TYPE. A ? under any other parent, or with no parent at all,
       * leaves the value unchanged. Both paths return false.
       */
      @Override
      public boolean visit(IXQMark node) {
         IXASTNode parent = node.getParent();
         // The null test must come before getNodeType, because a ? without a parent would
         // otherwise cause a method call on null.
         if (parent != null && parent.getNodeType() == IXASTNode.WILDCARD_TYPE) {
            setPosition(node);
         }
         return false;
      }

      /**
       * The enhanced for statement is handled apart from the classic for statement above, with
       * identical recording.
       */
      @Override
      public boolean visit(IXEnhancedForStatement node) {
         setPosition(node);
         return false;
      }

      /**
       * Lambda expressions and method references are handled together with their separator tokens,
       * the arrow and the double colon. Either the whole expression or just its separator can
       * therefore be located.
       */
      @Override
      public boolean visit(IXLambdaExpression node) {
         setPosition(node);
         return false;
      }

      @Override
      public boolean visit(IXArrow node) {
         setPosition(node);
         return false;
      }

      @Override
      public boolean visit(IXCreationReference node) {
         setPosition(node);
         return false;
      }

      @Override
      public boolean visit(IXExpressionMethodReference node) {
         setPosition(node);
         return false;
      }

      @Override
      public boolean visit(IXSuperMethodReference node) {
         setPosition(node);
         return false;
      }

      @Override
      public boolean visit(IXTypeMethodReference node) {
         setPosition(node);
         return false;
      }

      @Override
      public boolean visit(IXColonColon node) {
         setPosition(node);
         return false;
      }

      /**
       * Simple types, dimensions, bracket blocks, single brackets, intersection types and
       * name-qualified types each record their own end. This allows finer positions inside a type
       * than the enclosing declaration gives.
       */
      @Override
      public boolean visit(IXSimpleType node) {
         setPosition(node);
         return false;
      }

      @Override
      public boolean visit(IXDimension node) {
         setPosition(node);
         return false;
      }

      @Override
      public boolean visit(IXBracketBlock node) {
         setPosition(node);
         return false;
      }

      @Override
      public boolean visit(IXBracket node) {
         setPosition(node);
         return false;
      }

      @Override
      public boolean visit(IXIntersectionType node) {
         setPosition(node);
         return false;
      }

      @Override
      public boolean visit(IXNameQualifiedType node) {
         setPosition(node);
         return false;
      }

      /**
       * The module declaration and its five directive kinds (requires, opens, exports, uses,
       * provides) each record their own end.
       */
      @Override
      public boolean visit(IXModuleDeclaration node) {
         setPosition(node);
         return false;
      }

      @Override
      public boolean visit(IXRequiresDirective node) {
         setPosition(node);
         return false;
      }

      @Override
      public boolean visit(IXOpensDirective node) {
         setPosition(node);
         return false;
      }

      @Override
      public boolean visit(IXExportsDirective node) {
         setPosition(node);
         return false;
      }

      @Override
      public boolean visit(IXUsesDirective node) {
         setPosition(node);
         return false;
      }

      @Override
      public boolean visit(IXProvidesDirective node) {
         setPosition(node);
         return false;
      }

      /**
       * Record declarations are handled like other type declarations: their end position is
       * recorded, and the visitor returns false.
       */
      @Override
      public boolean visit(IXRecordDeclaration node) {
         setPosition(node);
         return false;
      }
      
   }

}
