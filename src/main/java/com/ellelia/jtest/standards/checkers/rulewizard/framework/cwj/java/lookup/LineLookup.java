/*
 * Turns a visited Java syntax node into a line number for a rule lookup. The visitor handed out by
 * getJavaLookupVisitor overrides one visit method per supported node kind, and each override
 * funnels into setLine, which reads the node's start line and stores it on the enclosing
 * LineLookup through setValue. Data moves one way, from the dispatched node to the lookup's value.
 * The question-mark handler is the one override that filters, recording a line only when the node
 * sits under a wildcard-type parent.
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
 * Lookup whose value is the start line of whichever handled node kind its visitor is dispatched
 * on. Every handler records the line through the single visitor below and returns false.
 */
public class LineLookup extends JavaLookup {

  /**
   * The menu string goes straight to the superclass; this class adds no state of its own at
   * construction.
   */
  public LineLookup(String menu) {
    // Construction runs in two phases: the superclass constructor runs first with the menu, and
    // only then does the _visitor field initialiser create the inner visitor bound to this
    // instance.
    super(menu);
  }

  /**
   * Hands back the same visitor on every call. Results are written into this lookup through
   * setValue, so the visitor itself carries no per-node state.
   */
  @Override
  protected JavaLookupVisitor getJavaLookupVisitor() {
    // The field is final and assigned once per lookup, so every dispatch reuses one visitor, and
    // any line it writes lands on this lookup and never on another LineLookup.
    return _visitor;
  }

  /**
   * Field initializers run only after super(menu) returns, so a call to getJavaLookupVisitor made
   * from inside the superclass constructor would see null.
   */
  private final JavaLookupVisitor _visitor = new JavaLookupVisitorImpl();

  /**
   * Non-static inner class: every instance writes into the LineLookup that created it, so one
   * cannot be built without an enclosing instance.
   */
  public class JavaLookupVisitorImpl extends JavaLookupVisitor {
    /**
     * A null node leaves the value untouched. Only the start line is kept, so a statement spanning
     * lines 10 to 14 reports 10. Protected so visitor subclasses can record extra node kinds the
     * same way.
     */
    protected void setLine(IXASTNode node) {
      // Without this guard, calling getStartLine on null would throw a NullPointerException out of
      // every handler that delegates here.
      if (node != null) {
        // The line is passed on as read, with no offset added, so whatever numbering getStartLine
        // uses is the numbering the lookup reports.
        int line = node.getStartLine();
        // The qualified LineLookup.this names the enclosing lookup explicitly; setValue is
        // inherited from JavaLookup, so the line is stored on the lookup rather than on the
        // visitor.
        LineLookup.this.setValue(line);
      }
    }
    /**
     * The handlers from here on share one pattern: record the start line, return false. A node
     * kind with no override here gets no line from this class, so a newly supported kind needs its
     * own handler.
     */
    @Override
    public boolean visit(IXTypeDeclaration node) {
      // Delegating to setLine keeps the null check in one place, so this handler never reads the
      // node's position itself.
      setLine(node);
      // The handlers that follow all return false, so no node kind differs from the others in what
      // it tells the dispatcher; changing one of them to true would make that kind the odd one
      // out.
      return false;
    }
    /**
     * In Java source an empty declaration is a stray semicolon among members; the line recorded is
     * wherever the parser starts this node.
     */
    @Override
    public boolean visit(IXEmptyDeclaration node) {
      setLine(node);
      return false;
    }
    @Override
    public boolean visit(IXDefaultConstructor node) {
      setLine(node);
      return false;
    }
    @Override
    public boolean visit(IXMethodDeclaration node) {
      setLine(node);
      return false;
    }
    /**
     * A fragment reports its own line, not the declaration's. In "int a = 1,\n    b = 2;" fragment
     * b gives the second line, while the enclosing statement gives the first.
     */
    @Override
    public boolean visit(IXVariableDeclarationFragment node) {
      setLine(node);
      return false;
    }
    @Override
    public boolean visit(IXSingleVariableDeclaration node) {
      setLine(node);
      return false;
    }

    /**
     * This is kept separate from the class-instance-creation handler below because the creation
     * expression and its anonymous body are distinct nodes that can start on different lines.
     */
    @Override
    public boolean visit(IXAnonymousClassDeclaration node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXArrayAccess node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXArrayCreation node) {
      setLine(node);
      return false;
    }

    /**
     * An initializer written as {1, on one line and 2} on the next reports only the line of its
     * opening brace.
     */
    @Override
    public boolean visit(IXArrayInitializer node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXArrayType node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXAssertStatement node) {
      setLine(node);
      return false;
    }

    /**
     * For an assignment a = b written over two lines, the value is the line where the assignment
     * node starts; the right-hand side's line is available only if its own node kind is
     * dispatched.
     */
    @Override
    public boolean visit(IXAssignment node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXBlock node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXBooleanLiteral node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXBreakStatement node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXCastExpression node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXCatchClause node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXCharacterLiteral node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXClassInstanceCreation node) {
      setLine(node);
      return false;
    }

    /**
     * For the root node this is the first line of the parsed unit.
     */
    @Override
    public boolean visit(IXCompilationUnit node) {
      setLine(node);
      return false;
    }

    /**
     * A ternary split as cond, then ? x, then : y on three lines gives the line of cond, where the
     * expression begins.
     */
    @Override
    public boolean visit(IXConditionalExpression node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXConstructorInvocation node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXContinueStatement node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXDoStatement node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXEmptyStatement node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXExpressionStatement node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXFieldAccess node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXForStatement node) {
      setLine(node);
      return false;
    }

    /**
     * The if statement's line is where the statement starts; a condition or branches placed on
     * later lines do not change it.
     */
    @Override
    public boolean visit(IXIfStatement node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXImportDeclaration node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXInfixExpression node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXInstanceofExpression node) {
      setLine(node);
      return false;
    }

    /**
     * Plain instanceof and the pattern form are separate node kinds, and both are handled so that
     * either form yields a line.
     */
    @Override
    public boolean visit(IXPatternInstanceOfExpression node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXInitializer node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXLabeledStatement node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXMethodInvocation node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXNullLiteral node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXNumberLiteral node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXPackageDeclaration node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXParenthesizedExpression node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXPostfixExpression node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXPrefixExpression node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXPrimitiveType node) {
      setLine(node);
      return false;
    }

    /**
     * Qualified names and simple names each have their own override, and each reports the start
     * line of the node actually dispatched.
     */
    @Override
    public boolean visit(IXQualifiedName node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXReturnStatement node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXSimpleName node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXStringLiteral node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXTextBlock node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXSuperConstructorInvocation node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXSuperFieldAccess node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXSuperMethodInvocation node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXSwitchCase node) {
      setLine(node);
      return false;
    }
    
    /**
     * A yield inside a switch expression reports its own line, independent of the line of the
     * enclosing switch.
     */
    @Override
    public boolean visit(IXYieldStatement node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXSwitchStatement node) {
      setLine(node);
      return false;
    }

    /**
     * Switch statements and switch expressions are separate kinds; without this override, a switch
     * used as an expression would get no line from this class.
     */
    @Override
    public boolean visit(IXSwitchExpression node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXSynchronizedStatement node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXThisExpression node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXThrowStatement node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXTryStatement node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXTypeLiteral node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXWhileStatement node) {
      setLine(node);
      return false;
    }

    /**
     * The finally block has its own handler too, so try, catch and finally can each be located
     * separately.
     */
    @Override
    public boolean visit(IXFinallyBlock node) {
      setLine(node);
      return false;
    }

    /**
     * Reports the else node's own start line, which can differ from the if statement's. An if on
     * line 3 with its else on line 7 gives 7 here.
     */
    @Override
    public boolean visit(IXElseStatement node) {
      setLine(node);
      return false;
    }

    /**
     * Javadoc and comment nodes are handled as well, so the lookup can give a line for
     * documentation and comments, not only for code.
     */
    @Override
    public boolean visit(IXJavadoc node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXJavadocHeader node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXJavadocTag node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXCStyleComment node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXSingleLineComment node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXMethodAccess node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXSuperMethodAccess node) {
      setLine(node);
      return false;
    }

    /**
     * The bare this and super keyword nodes are handled apart from the this-expression and
     * super-access handlers, giving a line for the keyword token itself.
     */
    @Override
    public boolean visit(IXSuperKeyword node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXThisKeyword node) {
      setLine(node);
      return false;
    }

    /**
     * The whole declaration statement reports its first line; use the fragment handler above for
     * per-variable lines.
     */
    @Override
    public boolean visit(IXVariableDeclarationStatement node) {
      setLine(node);
      return false;
    }

    /**
     * Like a local declaration, a field declaration reports its first line, and its fragments give
     * per-field lines through the fragment handler.
     */
    @Override
    public boolean visit(IXFieldDeclaration node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXMethodArgument node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXAnnotationTypeDeclaration node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXAnnotationTypeMemberDeclaration node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXEnumDeclaration node) {
      setLine(node);
      return false;
    }

    /**
     * Each enum constant reports its own line, so constants listed one per line give distinct
     * values.
     */
    @Override
    public boolean visit(IXEnumConstantDeclaration node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXMemberRef node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXMethodRef node) {
      setLine(node);
      return false;
    }

    /**
     * The parent is checked for null before getNodeType is read, so a question mark with no parent
     * records nothing instead of failing. Question marks under any other parent type also leave
     * the value unset.
     */
    @Override
    public boolean visit(IXQMark node) {
      // The parent is read first because the decision rests on the node's context rather than on
      // the node itself; it is the question mark, not its parent, that gets recorded.
      IXASTNode parent = node.getParent();
      // only question marks whose parent has node type WILDCARD_TYPE count
      if (parent != null && parent.getNodeType() == IXASTNode.WILDCARD_TYPE) {
        setLine(node);
      }
      // Both paths return false, so the wildcard filter affects only whether a line is stored and
      // never what the dispatcher is told.
      return false;
    }

    @Override
    public boolean visit(IXEnhancedForStatement node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXLambdaExpression node) {
      setLine(node);
      return false;
    }

    /**
     * The arrow token gives its own line, which can differ from the line where the surrounding
     * lambda or switch rule starts.
     */
    @Override
    public boolean visit(IXArrow node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXCreationReference node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXExpressionMethodReference node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXSuperMethodReference node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXTypeMethodReference node) {
      setLine(node);
      return false;
    }

    /**
     * The :: token gets its own line, apart from the method-reference handlers above, so a
     * reference split as Foo on one line and ::bar on the next gives the second line here and the
     * first from the reference node.
     */
    @Override
    public boolean visit(IXColonColon node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXSimpleType node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXDimension node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXBracketBlock node) {
      setLine(node);
      return false;
    }

    /**
     * Dimension, bracket-block and bracket nodes each report their own line, so brackets written
     * on a later line than their type, as in int followed by [] on the next line, report that
     * later line.
     */
    @Override
    public boolean visit(IXBracket node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXIntersectionType node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXNameQualifiedType node) {
      setLine(node);
      return false;
    }

    /**
     * The module declaration and each of its directives below report their own start lines, so a
     * directive on line 5 of a module file gives 5 even if the module header starts on line 1.
     */
    @Override
    public boolean visit(IXModuleDeclaration node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXRequiresDirective node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXOpensDirective node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXExportsDirective node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXUsesDirective node) {
      setLine(node);
      return false;
    }

    @Override
    public boolean visit(IXProvidesDirective node) {
      setLine(node);
      return false;
    }

    
    @Override
    public boolean visit(IXRecordDeclaration node) {
      setLine(node);
      return false;
    }
  }

}
