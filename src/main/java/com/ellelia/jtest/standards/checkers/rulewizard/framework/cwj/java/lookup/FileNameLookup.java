/*
 * Maps a Java syntax node to the base name of the source file it was parsed from, for use as a
 * rule-wizard lookup value. The framework gets the visitor through getJavaLookupVisitor and calls
 * the visit overload that matches the node's kind. Each overload passes the node to the shared
 * setFileName helper, which reads the node's own file name, trims the extension and hands the
 * result to setValue. Apart from one parent check on the '?' token, no node content is read, so a
 * node's kind only decides whether a value is produced at all.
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
import com.ellelia.jtest.parser.api.java.IXMethodAccess;
import com.ellelia.jtest.parser.api.java.IXMethodArgument;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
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
 * Lookup whose value is the name of the source file a node comes from, with the text after the
 * last dot removed. Each node kind it supports has its own visit override. A node kind with no
 * override here gets no file-name behavior from this class.
 */
public class FileNameLookup extends JavaLookup {

  /**
   * The menu label goes straight to JavaLookup; this class keeps no copy of it and the visitor
   * never reads it.
   */
  public FileNameLookup(String menu) {
    super(menu);
  }

  /**
   * The only way to reach the visitor, because the field holding it is private; which node gets
   * visited is decided by the caller's dispatch, not here.
   */
  @Override
  protected JavaLookupVisitor getJavaLookupVisitor() {
    return _visitor;
  }

  /**
   * One instance is built with the lookup and returned on every getJavaLookupVisitor call. It
   * holds no fields of its own, and all results go through setValue.
   */
  private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
    // Shared by every visit below. The value depends only on the file the node came from, never on
    // the node kind or its contents, so any two nodes from one file give the same name.
    private void setFileName(IXASTNode node) {
      // The file name is asked of the node itself, not of its compilation unit, so the value
      // reflects whatever the parser attached to this particular node.
      String name = node.getFileName();
      // When the node has no file name, setValue is skipped entirely and no substitute such as an
      // empty string is stored.
      if (name != null) {
        // lastIndexOf searches from the end and gives -1 when there is no dot; "Foo.java.bak"
        // gives ep 8 and keeps "Foo.java", so at most one extension is removed per call.
        int ep = name.lastIndexOf('.');
        // Only a dot after the first character counts as an extension. "Foo.java" gives ep 3 and
        // "Foo". "a.b.java" gives "a.b" because the last dot wins. ".java" (ep 0) and "Makefile"
        // (ep -1) are passed on whole.
        if (ep > 0) {
          // The end index is exclusive, so the dot itself is dropped along with the extension; a
          // trailing dot, as in "Foo." (ep 3), leaves "Foo".
          name = name.substring(0, ep);
        }
        // Reached for every non-null name whether or not anything was stripped, so one call to
        // setFileName makes at most one setValue call.
        setValue(name);
      }
    }

    // Covers plain type declarations; enum, annotation-type and record declarations are other node
    // kinds with their own overrides further down, so a change made here has to be repeated there
    // to keep them consistent.
    @Override
    public boolean visit(IXTypeDeclaration node) {
      setFileName(node);
      // Every override here sets the value and then returns false. A new node kind added here
      // should follow the same shape so all kinds behave alike.
      return false;
    }

    // Method declarations written in source; the implicit default constructor is a distinct node
    // kind with its own override below.
    @Override
    public boolean visit(IXMethodDeclaration node) {
      setFileName(node);
      return false;
    }

    // Fragment, single-variable, field and local-statement declarations are four separate node
    // kinds, each with its own override here; a new variable-related kind needs an override of its
    // own to get a file name.
    @Override
    public boolean visit(IXVariableDeclarationFragment node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXSingleVariableDeclaration node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXFieldDeclaration node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXVariableDeclarationStatement node) {
      setFileName(node);
      return false;
    }

    // An anonymous class yields the file name rather than any type name, so it gets a value even
    // though it has no declared name.
    @Override
    public boolean visit(IXAnonymousClassDeclaration node) {
      setFileName(node);
      return false;
    }

    // Array access, creation, initializer and type are four distinct overrides; none of them looks
    // at the array's element type or contents.
    @Override
    public boolean visit(IXArrayAccess node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXArrayCreation node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXArrayInitializer node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXArrayType node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXAssertStatement node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXAssignment node) {
      setFileName(node);
      return false;
    }

    // The value comes from the block node itself and no statement inside it is read, so an empty
    // block still gives a name when its file name is set.
    @Override
    public boolean visit(IXBlock node) {
      setFileName(node);
      return false;
    }

    // Literal kinds (boolean, character, null, number, string and text block) each have an
    // override; the literal's value is never read, so true and 42 written in one file give the
    // same name.
    @Override
    public boolean visit(IXBooleanLiteral node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXBreakStatement node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXCastExpression node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXCatchClause node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXCharacterLiteral node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXClassInstanceCreation node) {
      setFileName(node);
      return false;
    }

    // The whole compilation unit reports the same name as any node inside it.
    @Override
    public boolean visit(IXCompilationUnit node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXConditionalExpression node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXConstructorInvocation node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXContinueStatement node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXDoStatement node) {
      setFileName(node);
      return false;
    }

    // An empty statement carries no content but still reports the file it sits in, provided the
    // parser gave it a file name.
    @Override
    public boolean visit(IXEmptyStatement node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXExpressionStatement node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXFieldAccess node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXForStatement node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXIfStatement node) {
      setFileName(node);
      return false;
    }

    // Imports and the package declaration lie outside every type declaration and still get a value
    // through the same helper.
    @Override
    public boolean visit(IXImportDeclaration node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXInfixExpression node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXInstanceofExpression node) {
      setFileName(node);
      return false;
    }

    // Pattern instanceof has its own override, separate from plain instanceof above.
    @Override
    public boolean visit(IXPatternInstanceOfExpression node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXInitializer node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXLabeledStatement node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXMethodInvocation node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXNullLiteral node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXNumberLiteral node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXPackageDeclaration node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXParenthesizedExpression node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXPostfixExpression node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXPrefixExpression node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXPrimitiveType node) {
      setFileName(node);
      return false;
    }

    // Names report the file they are written in, not the file that declares what they refer to; no
    // binding is resolved here.
    @Override
    public boolean visit(IXQualifiedName node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXReturnStatement node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXSimpleName node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXStringLiteral node) {
      setFileName(node);
      return false;
    }

    // Text blocks have their own override, separate from string literals.
    @Override
    public boolean visit(IXTextBlock node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXSuperConstructorInvocation node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXSuperFieldAccess node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXSuperMethodInvocation node) {
      setFileName(node);
      return false;
    }

    // Switch cases, yield, and both the switch statement and the switch expression are separate
    // overrides, all handled the same way.
    @Override
    public boolean visit(IXSwitchCase node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXYieldStatement node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXSwitchStatement node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXSwitchExpression node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXSynchronizedStatement node) {
      setFileName(node);
      return false;
    }

    // The this expression here is a different node kind from the bare this keyword handled further
    // down; each needs its own override.
    @Override
    public boolean visit(IXThisExpression node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXThrowStatement node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXTryStatement node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXTypeLiteral node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXWhileStatement node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXFinallyBlock node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXElseStatement node) {
      setFileName(node);
      return false;
    }

    // Javadoc, C-style and single-line comment nodes are handled too, so a rule can ask for the
    // file name of a comment.
    @Override
    public boolean visit(IXJavadoc node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXCStyleComment node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXSingleLineComment node) {
      setFileName(node);
      return false;
    }

    // Method access and super method access are distinct from method invocation above; all three
    // read only the node's file name.
    @Override
    public boolean visit(IXMethodAccess node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXSuperMethodAccess node) {
      setFileName(node);
      return false;
    }

    // Bare super and this keyword tokens are node kinds of their own, apart from the super and
    // this expressions and accesses earlier.
    @Override
    public boolean visit(IXSuperKeyword node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXThisKeyword node) {
      setFileName(node);
      return false;
    }

    // Header and tag nodes have overrides separate from the IXJavadoc one, so each is handled on
    // its own rather than through an enclosing comment node.
    @Override
    public boolean visit(IXJavadocHeader node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXJavadocTag node) {
      setFileName(node);
      return false;
    }

    // Empty declarations get a value too; nothing about them but the file name is read.
    @Override
    public boolean visit(IXEmptyDeclaration node) {
      setFileName(node);
      return false;
    }

    // The default constructor goes through setFileName like the others and is subject to the same
    // null check.
    @Override
    public boolean visit(IXDefaultConstructor node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXMethodArgument node) {
      setFileName(node);
      return false;
    }

    // Annotation types and their member declarations each have a dedicated override beside the
    // type and method ones.
    @Override
    public boolean visit(IXAnnotationTypeDeclaration node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXAnnotationTypeMemberDeclaration node) {
      setFileName(node);
      return false;
    }

    // Enum declarations and enum constants each report the file name in the same way as any other
    // declaration.
    @Override
    public boolean visit(IXEnumDeclaration node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXEnumConstantDeclaration node) {
      setFileName(node);
      return false;
    }

    // This is the only override with a filter. A '?' with no parent, or with a parent of any other
    // node type, sets no value.
    @Override
    public boolean visit(IXQMark node) {
      IXASTNode parent = node.getParent();
      // only a '?' that belongs to a wildcard type
      if (parent != null && parent.getNodeType() == IXASTNode.WILDCARD_TYPE) {
        // The '?' node's own file name is read, not the parent wildcard's; the parent is consulted
        // only for its node type.
        setFileName(node);
      }
      return false;
    }

    // The enhanced for loop is a distinct kind from the classic for loop override above.
    @Override
    public boolean visit(IXEnhancedForStatement node) {
      setFileName(node);
      return false;
    }

    // A lambda and its '->' arrow token are separate kinds; visiting either one yields the file
    // name.
    @Override
    public boolean visit(IXLambdaExpression node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXArrow node) {
      setFileName(node);
      return false;
    }

    // Creation, expression, super and type method references each have an override, plus one for
    // the '::' token itself, so any part of a method reference can be asked for its file.
    @Override
    public boolean visit(IXCreationReference node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXExpressionMethodReference node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXSuperMethodReference node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXTypeMethodReference node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXColonColon node) {
      setFileName(node);
      return false;
    }

    // Type nodes follow: simple types, dimensions, bracket blocks and brackets, intersection and
    // name-qualified types; none of them resolves the type it names.
    @Override
    public boolean visit(IXSimpleType node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXDimension node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXBracketBlock node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXBracket node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXIntersectionType node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXNameQualifiedType node) {
      setFileName(node);
      return false;
    }

    // Module declarations and their directives go through the same extension stripping, so
    // "module-info.java" gives "module-info".
    @Override
    public boolean visit(IXModuleDeclaration node) {
      setFileName(node);
      return false;
    }

    // Each module directive kind (requires, opens, exports, uses, provides) has its own override;
    // a directive reports the file it is written in, not anything about the module it names.
    @Override
    public boolean visit(IXRequiresDirective node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXOpensDirective node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXExportsDirective node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXUsesDirective node) {
      setFileName(node);
      return false;
    }

    @Override
    public boolean visit(IXProvidesDirective node) {
      setFileName(node);
      return false;
    }

    // Record declarations are dispatched to this dedicated override and get the same stripped file
    // name as the other type declarations.
    @Override
    public boolean visit(IXRecordDeclaration node) {
      setFileName(node);
      return false;
    }
  };
}
