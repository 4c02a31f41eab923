/*
 * Drives rule checking over parsed Java source by deciding, for each node kind, whether a node is
 * handed to checkAction and whether its children are walked. JavaVisitor builds one anonymous
 * AbstractJavaVisitor as a final field, and getVisitor hands out that same object on every call,
 * so all callers share one policy. Each visit method returns the descent decision: true walks the
 * children and false prunes the whole subtree, so one rejection high in the tree hides everything
 * beneath it. Simple names pass through isNodeNeedToSkip before checkAction. Resolved bindings for
 * types, methods, variables and packages go through the same guard as syntax nodes.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java;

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
import com.ellelia.jtest.parser.api.java.IXJavadocTagName;
import com.ellelia.jtest.parser.api.java.IXJavadocTagType;
import com.ellelia.jtest.parser.api.java.IXJavadocTagValue;
import com.ellelia.jtest.parser.api.java.IXLabeledStatement;
import com.ellelia.jtest.parser.api.java.IXLambdaExpression;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.parser.api.java.IXMemberRef;
import com.ellelia.jtest.parser.api.java.IXMemberValuePair;
import com.ellelia.jtest.parser.api.java.IXMethodAccess;
import com.ellelia.jtest.parser.api.java.IXMethodArgument;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXMethodRef;
import com.ellelia.jtest.parser.api.java.IXModifier;
import com.ellelia.jtest.parser.api.java.IXModifierKeyword;
import com.ellelia.jtest.parser.api.java.IXModuleDeclaration;
import com.ellelia.jtest.parser.api.java.IXModuleModifier;
import com.ellelia.jtest.parser.api.java.IXNameQualifiedType;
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
import com.ellelia.jtest.parser.api.java.IXUsesDirective;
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
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.CwjVisitor;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.ParserType;

/**
 * Java flavor of the rule visitor. It fixes the parser type to JAVA_TYPE and routes traversal
 * through one anonymous AbstractJavaVisitor, whose visit methods decide for each node kind whether
 * the node is offered to checkAction and whether its children are entered.
 */
public class JavaVisitor extends CwjVisitor {
  /**
   * The base class receives JAVA_TYPE here. Java runs field initializers, including the one that
   * builds _visitor, only after this super call returns, so the anonymous visitor exists once the
   * constructor finishes but not while the CwjVisitor constructor is still running.
   */
  public JavaVisitor() {
    super(ParserType.JAVA_TYPE);
  }

  /**
   * Always false, so this visitor never takes the base class's older implementation path.
   */
  @Override
  protected boolean useOldImplementationIfPossible() {
    return false;
  }

  /**
   * Descent below a node stops only for the menu nodes Context, Class, Parent and
   * NonParenthesizedParent, compared case-insensitively. Any other name, including null, yields
   * false, since equalsIgnoreCase on a literal returns false for a null argument.
   */
  @Override
  protected boolean isStopVisitSubNode(Object node, String menu_node) {
    // Example: "parent" and "CLASS" match and return true, while "Children" or "Parents" match
    // none of the four literals and fall through to false. Whole strings are compared, so a name
    // that merely contains one of the words does not stop descent.
    if ("Context".equalsIgnoreCase(menu_node) || "Class".equalsIgnoreCase(menu_node) || "Parent".equalsIgnoreCase(menu_node)
            || "NonParenthesizedParent".equalsIgnoreCase(menu_node)) {
      return true;
    }
    return false;
  }

  /**
   * Skips simple names that are declarations, except super class, super
   * interface and thrown class declarations.
   */
  @Override
  protected final boolean isNodeNeedToSkip(Object node) {
    // Only parser AST nodes are examined here. Bindings and any other objects are never skipped.
    if (node instanceof IXASTNode) {
      IXASTNode astNode = (IXASTNode) node;
      if (astNode.getNodeType() == IXASTNode.SIMPLE_NAME) {
        // This cast relies on node type SIMPLE_NAME belonging only to IXSimpleName. If that code
        // ever stood for another node kind, this line would throw ClassCastException.
        IXSimpleName simple_name = (IXSimpleName) astNode;
        // A name flagged as a declaration that is also a super class, super interface or thrown
        // class still goes on to checkAction. Only the remaining declaration names are dropped.
        if (simple_name.isDeclaration() &&
                (!simple_name.isSuperClassDeclaration()) &&
                (!simple_name.isSuperInterfaceDeclaration()) &&
                (!simple_name.isThrownClassDeclaration())) {
          return true;
        }
      }
    }
    // Reached for objects that are not AST nodes, for AST nodes whose type is not SIMPLE_NAME, and
    // for simple names that are not declarations or that carry one of the three exception flags.
    return false;
  }

  /**
   * Always true. Per-node filtering happens in checkAction and in the visit methods below, not
   * here.
   */
  @Override
  protected boolean action(Object node) {
    return true;
  }

  /**
   * Returns the same visitor instance on every call. It is created once, together with this
   * JavaVisitor.
   */
  @Override
  protected Object getVisitor() {
    return getAbstractJavaVisitor();
  }

  /**
   * Typed twin of getVisitor that returns the same _visitor field, so callers get the
   * AbstractJavaVisitor without casting the Object that getVisitor declares.
   */
  protected AbstractJavaVisitor getAbstractJavaVisitor() {
    return _visitor;
  }

  /**
   * Holds the policy for each node kind, following three patterns. Most kinds go through
   * checkAction and are descended into only when it succeeds. Wrapper kinds are descended into
   * without being checked. Token-level kinds are neither checked nor entered.
   */
  private final AbstractJavaVisitor _visitor = new AbstractJavaVisitor() {

    @Override
    public boolean visit(IXAnonymousClassDeclaration node) {
      // Returning false keeps the children of a node that fails checkAction from being visited.
      // The same guard repeats in every checked visit method below.
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    // When an array access is rejected, the subexpressions below it are not walked, so names used
    // inside it are not offered through this path.
    @Override
    public boolean visit(IXArrayAccess node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    // Array creation and array initializer are separate kinds. When a creation passes, descent
    // continues and any initializer below it is offered again through its own method.
    @Override
    public boolean visit(IXArrayCreation node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXArrayInitializer node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    // Array types are offered as type nodes. Because only var simple types are checked further
    // down, an array type is one of the type shapes that reaches checkAction directly.
    @Override
    public boolean visit(IXArrayType node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXAssertStatement node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXAssignment node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    // A rejected block hides every node nested in it, including inner blocks, local classes and
    // lambdas, since none of those subtrees are walked.
    @Override
    public boolean visit(IXBlock node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXBooleanLiteral node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXBreakStatement node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXCastExpression node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXCatchClause node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXCharacterLiteral node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXClassInstanceCreation node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    // For the root node of a parsed file, a false result here leaves every other node of that tree
    // unvisited, so nothing else from the file reaches checkAction through this visitor.
    @Override
    public boolean visit(IXCompilationUnit node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXConditionalExpression node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXConstructorInvocation node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXContinueStatement node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXDoStatement node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    // Empty statements are offered like other statements, unlike the bare semicolon token, which
    // the token methods further down drop without a check.
    @Override
    public boolean visit(IXEmptyStatement node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXExpressionStatement node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    // Plain field access and super field access are distinct kinds with their own methods. Both
    // use the same guard, so each form is offered only through its own method.
    @Override
    public boolean visit(IXFieldAccess node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    // A rejected field declaration hides everything below it, such as its declared fragments and
    // their initializer expressions, so those are not offered either.
    @Override
    public boolean visit(IXFieldDeclaration node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXForStatement node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXIfStatement node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    // The import itself is offered to checkAction, but its children are never visited, whatever
    // checkAction returns. Names inside an import therefore never reach checkAction on their own.
    @Override
    public boolean visit(IXImportDeclaration node) {
      if (!checkAction(node)) {
        return false;
      }
      return false;
    }

    // Operands are entered only after the infix node itself passes. The operator token between
    // them is cut off by the IXOperator method further down and is not offered.
    @Override
    public boolean visit(IXInfixExpression node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXInstanceofExpression node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    // Pattern instanceof is a node kind of its own rather than a variant of
    // IXInstanceofExpression, so both methods are needed for each instanceof form to be offered.
    @Override
    public boolean visit(IXPatternInstanceOfExpression node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXInitializer node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    // A Javadoc node that passes is entered, and its header and tags are offered next. Tag type,
    // tag name and tag value parts stop at the token methods further down and are not offered.
    @Override
    public boolean visit(IXJavadoc node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXLabeledStatement node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    // When a method declaration fails, its parameters, body and local declarations are not walked,
    // so no node within that method reaches checkAction.
    @Override
    public boolean visit(IXMethodDeclaration node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    // Invocations are offered here, while IXMethodAccess and IXMethodArgument have their own
    // checked methods further down. A single call can therefore produce several offers when each
    // enclosing part passes.
    @Override
    public boolean visit(IXMethodInvocation node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXNullLiteral node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXNumberLiteral node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    // As with imports, the package declaration can be checked, but its children never are.
    @Override
    public boolean visit(IXPackageDeclaration node) {
      if (!checkAction(node)) {
        return false;
      }
      return false;
    }

    // Parenthesized expressions are checked, unlike IXParenthesizedBlock further down, which is
    // entered without a check.
    @Override
    public boolean visit(IXParenthesizedExpression node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXPostfixExpression node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXPrefixExpression node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXPrimitiveType node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    // Qualified names are offered here only when they sit outside import and package declarations.
    // Those two declarations return false after their check, so the names inside them are never
    // reached.
    @Override
    public boolean visit(IXQualifiedName node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXReturnStatement node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXSimpleName node) {
      // The skip test must run before checkAction, so that declaration names filtered by
      // isNodeNeedToSkip never reach checkAction. Swapping the two tests would let them through.
      if (isNodeNeedToSkip(node)) {
        return false;
      }
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    // Only a var type goes through checkAction. Every other simple type is descended into without
    // being offered, so its children are visited but the type node itself is never checked.
    public final boolean visit(IXSimpleType node) {
      // Example: in var x = 1 the var type is offered to checkAction, while in String s the String
      // type is entered without being offered, and its children then go through their own visit
      // methods.
      if (!node.isVar()) {
        return true;
      }
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXStringLiteral node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    // String literals and text blocks reach checkAction through separate methods, one for each
    // kind.
    @Override
    public boolean visit(IXTextBlock node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXSuperConstructorInvocation node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXSuperFieldAccess node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXSuperMethodInvocation node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXYieldStatement node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    // A switch case is offered on its own only after the switch statement or switch expression
    // that holds it has passed, because a rejected parent is not descended into.
    @Override
    public boolean visit(IXSwitchCase node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXSwitchStatement node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXSwitchExpression node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXSynchronizedStatement node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXThisExpression node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXThrowStatement node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXTryStatement node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    // Type declarations are checked here. The IXTypeDeclarationStatement wrapper further down is
    // entered unchecked, so the declaration inside it is offered only through this method.
    @Override
    public boolean visit(IXTypeDeclaration node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    // Wrapper node: it is entered without checkAction, so only the nested declaration and its
    // other children can be checked.
    public final boolean visit(IXTypeDeclarationStatement node) {
      return true;
    }

    @Override
    public boolean visit(IXTypeLiteral node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXSingleVariableDeclaration node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    // Same wrapper treatment as above. The children are still visited and checked by their own
    // visit methods.
    public final boolean visit(IXVariableDeclarationExpression node) {
      return true;
    }

    // The statement form is checked but IXVariableDeclarationExpression above is not. A
    // declaration used as an expression is therefore offered only through its children, such as
    // its fragments.
    @Override
    public boolean visit(IXVariableDeclarationStatement node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    // Fragments are offered individually. A statement declaring two variables yields two fragment
    // offers when the statement itself has passed.
    @Override
    public boolean visit(IXVariableDeclarationFragment node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXWhileStatement node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    // The super and this keywords are offered as nodes, unlike IXSyntaxKeyword and
    // IXModifierKeyword, which the token methods further down drop without a check.
    @Override
    public boolean visit(IXSuperKeyword node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXThisKeyword node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXJavadocHeader node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXJavadocTag node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    // C-style and single-line comments are offered. Their IXCommentLine parts are not, since that
    // method returns false without calling checkAction.
    @Override
    public boolean visit(IXCStyleComment node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXSingleLineComment node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    // Method access and super method access are separate kinds with matching guards, so each form
    // is offered through its own method.
    @Override
    public boolean visit(IXMethodAccess node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXSuperMethodAccess node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    // Else branches are their own node kind, so an else can be offered apart from the if statement
    // that holds it, provided that if statement passed first.
    @Override
    public boolean visit(IXElseStatement node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXFinallyBlock node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXEmptyDeclaration node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    // A default constructor node goes through the same guard as declarations written in source, so
    // it can be offered even though it has no body text of its own.
    @Override
    public boolean visit(IXDefaultConstructor node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    // Each method argument is offered separately, after the invocation or access that holds it has
    // passed.
    @Override
    public boolean visit(IXMethodArgument node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    // Parenthesized blocks are likewise entered unchecked, and only their contents reach
    // checkAction.
    public final boolean visit(IXParenthesizedBlock node) {

      return true;
    }

    // Bindings pass through the same checkAction guard as syntax nodes, so resolved types,
    // methods, variables and packages are offered just like tree nodes.
    @Override
    public boolean visit(IXTypeBinding binding) {
      if (!checkAction(binding)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXMethodBinding binding) {
      if (!checkAction(binding)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXVariableBinding binding) {
      if (!checkAction(binding)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXPackageBinding binding) {
      if (!checkAction(binding)) {
        return false;
      }
      return true;
    }

    // From here to the IXCommentLine method, token-level kinds (whitespace, braces, punctuation,
    // operators, keywords, lines and Javadoc tag parts) return false without calling checkAction.
    // They are never offered and their children are never entered.
    public final boolean visit(IXSpace node) {
      return false;
    }

    public final boolean visit(IXTab node) {
      return false;
    }

    public final boolean visit(IXNewLine node) {
      return false;
    }

    public final boolean visit(IXBrace node) {
      return false;
    }

    public final boolean visit(IXParenthesis node) {
      return false;
    }

    public final boolean visit(IXSemiColon node) {
      return false;
    }

    public final boolean visit(IXDot node) {
      return false;
    }

    public final boolean visit(IXComma node) {
      return false;
    }

    public final boolean visit(IXColon node) {
      return false;
    }

    public final boolean visit(IXWildcard node) {
      return false;
    }

    public final boolean visit(IXOperator node) {
      return false;
    }

    public final boolean visit(IXModifierKeyword node) {
      return false;
    }

    public final boolean visit(IXSyntaxKeyword node) {
      return false;
    }

    public final boolean visit(IXLine node) {
      return false;
    }

    // Whole modifier nodes are dropped here, not just modifier keywords, so neither a modifier nor
    // anything beneath it reaches checkAction.
    public boolean visit(IXModifier node) {
      return false;
    }

    public final boolean visit(IXSynchronizedStatementKeyword node) {
      return false;
    }

    public final boolean visit(IXStaticInitializerKeyword node) {
      return false;
    }

    public final boolean visit(IXJavadocTagType node) {
      return false;
    }

    public final boolean visit(IXJavadocTagName node) {
      return false;
    }

    public final boolean visit(IXJavadocTagValue node) {
      return false;
    }

    public final boolean visit(IXCommentLine node) {
      return false;
    }

    @Override
    public boolean visit(IXAnnotationTypeDeclaration node) {
      // Annotation types and their members are offered through separate methods. A rejected
      // annotation type is not descended into, so its members are then not offered.
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXAnnotationTypeMemberDeclaration node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    // Enum declarations and their constants follow the same pattern: the constants are offered
    // only when the enclosing enum declaration passes.
    @Override
    public boolean visit(IXEnumDeclaration node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    @Override
    public boolean visit(IXEnumConstantDeclaration node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    // The enhanced for loop is a kind apart from IXForStatement, so both loop forms need their own
    // method to be offered.
    @Override
    public boolean visit(IXEnhancedForStatement node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    // Unlike the punctuation kinds above, the question mark token is offered to checkAction and
    // descended into on success.
    @Override
    public boolean visit(IXQMark node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    // Checked but never descended into, as with imports. The children of a member reference are
    // not visited separately.
    @Override
    public boolean visit(IXMemberRef node) {
      if (!checkAction(node)) {
        return false;
      }
      return false;
    }

    // Same as member references: checked, but the children are never visited.
    @Override
    public boolean visit(IXMethodRef node) {
      if (!checkAction(node)) {
        return false;
      }
      return false;
    }

    // Lambda bodies are entered after a successful check, so nodes inside a lambda are offered
    // like any other code. A rejected lambda hides its parameters and body.
    public boolean visit(IXLambdaExpression node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    // Arrow, double colon, bracket and dimension tokens differ from the punctuation kinds above.
    // They pass through checkAction and are descended into on success.
    public boolean visit(IXArrow node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    // This method reference kind and the super, type and creation reference kinds below are
    // descended into on success, unlike IXMemberRef and IXMethodRef above, which stop after their
    // check.
    public boolean visit(IXExpressionMethodReference node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    public boolean visit(IXSuperMethodReference node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    public boolean visit(IXTypeMethodReference node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    public boolean visit(IXColonColon node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    public boolean visit(IXDimension node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    public boolean visit(IXBracketBlock node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    public boolean visit(IXBracket node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    // Intersection types and name-qualified types are checked type nodes, so they reach
    // checkAction directly, unlike non-var simple types.
    public boolean visit(IXIntersectionType node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    public boolean visit(IXNameQualifiedType node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    public boolean visit(IXCreationReference node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    // Module directives each have their own guard. A rejected module declaration is not descended
    // into, so none of its directives or modifiers are offered.
    public boolean visit(IXExportsDirective node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    // Annotation member value pairs are offered individually, and their value expressions are
    // walked only when the pair passes.
    public boolean visit(IXMemberValuePair node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    public boolean visit(IXModuleDeclaration node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    public boolean visit(IXModuleModifier node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    public boolean visit(IXOpensDirective node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    public boolean visit(IXProvidesDirective node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    public boolean visit(IXRequiresDirective node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    public boolean visit(IXUsesDirective node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }

    // Record declarations get the same guard as classes and enums, so a rejected record hides its
    // components and body.
    @Override
    public boolean visit(IXRecordDeclaration node) {
      if (!checkAction(node)) {
        return false;
      }
      return true;
    }
  };
}
