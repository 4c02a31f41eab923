/*
 * Computes a true/false lookup telling whether a visited Java text node is the first meaningful
 * element inside the body of its nearest enclosing scope, with whitespace and comments skipped.
 * The lookup hands out one anonymous visitor, and each of its visit methods passes the node to
 * setFirstInBody. setFirstInBody climbs text contexts until isScopeNode accepts one. It then
 * compares the node with what getFirstNodeFromBody finds for that scope and records the answer
 * through setBooleanValue. getFirstNodeFromBody finds that element in one of three ways: it scans
 * forward from an opening delimiter, descends into a construct's body statement, or takes a node's
 * first non-whitespace token.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAngleBracketBlock;
import com.ellelia.jtest.parser.api.java.IXAnnotationTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXArrayInitializer;
import com.ellelia.jtest.parser.api.java.IXArrow;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXBooleanLiteral;
import com.ellelia.jtest.parser.api.java.IXBrace;
import com.ellelia.jtest.parser.api.java.IXBracket;
import com.ellelia.jtest.parser.api.java.IXBracketBlock;
import com.ellelia.jtest.parser.api.java.IXCStyleComment;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCharacterLiteral;
import com.ellelia.jtest.parser.api.java.IXColon;
import com.ellelia.jtest.parser.api.java.IXColonColon;
import com.ellelia.jtest.parser.api.java.IXComma;
import com.ellelia.jtest.parser.api.java.IXDoStatement;
import com.ellelia.jtest.parser.api.java.IXDot;
import com.ellelia.jtest.parser.api.java.IXElseStatement;
import com.ellelia.jtest.parser.api.java.IXEmptyDeclaration;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXFinallyBlock;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocHeader;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXJavadocTagName;
import com.ellelia.jtest.parser.api.java.IXJavadocTagType;
import com.ellelia.jtest.parser.api.java.IXJavadocTagValue;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXModifier;
import com.ellelia.jtest.parser.api.java.IXModifierKeyword;
import com.ellelia.jtest.parser.api.java.IXNewLine;
import com.ellelia.jtest.parser.api.java.IXNullLiteral;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXOperator;
import com.ellelia.jtest.parser.api.java.IXParenthesis;
import com.ellelia.jtest.parser.api.java.IXParenthesizedBlock;
import com.ellelia.jtest.parser.api.java.IXParenthesizedExpression;
import com.ellelia.jtest.parser.api.java.IXPrimitiveType;
import com.ellelia.jtest.parser.api.java.IXQMark;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXSemiColon;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSimpleType;
import com.ellelia.jtest.parser.api.java.IXSingleLineComment;
import com.ellelia.jtest.parser.api.java.IXSpace;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXStaticInitializerKeyword;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.IXSuperKeyword;
import com.ellelia.jtest.parser.api.java.IXSwitchCase;
import com.ellelia.jtest.parser.api.java.IXSwitchStatement;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatementKeyword;
import com.ellelia.jtest.parser.api.java.IXSyntaxKeyword;
import com.ellelia.jtest.parser.api.java.IXTab;
import com.ellelia.jtest.parser.api.java.IXThisKeyword;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.parser.api.java.IXWildcard;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.JavaTextLookupVisitor;

import java.util.List;

/**
 * The lookup's behavior lives entirely in the visitor field; the class itself only wires the menu
 * string and returns that visitor.
 */
public class FirstInBodyIgnoringWhitespaceAndCommentLookup extends JavaTextLookup {

  /**
   * The menu string goes unchanged to JavaTextLookup; nothing else is set up here.
   */
  public FirstInBodyIgnoringWhitespaceAndCommentLookup(String menu) {
    super(menu);
  }
	
  @Override
  protected JavaTextLookupVisitor getJavaTextLookupVisitor() {
    // The same visitor instance comes back on every call, so whatever state the base visitor holds
    // between visits is shared by all uses of this lookup.
    return _visitor;
  }
  
  /**
   * Created once per lookup instance when the object is built; getJavaTextLookupVisitor returns
   * it.
   */
  private final JavaTextLookupVisitor _visitor = new JavaTextLookupVisitor() {
  // node type codes as returned by IXASTNode.getNodeType()
  private IXASTNode getFirstNodeFromBody(IXASTNode node) {
    // Null means the construct has no first element. Passing null in also yields null, so the
    // branches that recurse on a body stay null-safe when that body is absent.
    IXASTNode body_node = null;
    if (node != null) {
      int type = node.getNodeType();
      switch (type) {
        case IXASTNode.ANONYMOUS_CLASS_DECLARATION:
        {
          IXAnonymousClassDeclaration anony = (IXAnonymousClassDeclaration)node;
          body_node = anony.getOpenBrace().getNextNonWhitespaceAndCommentLeafNode();
          if (body_node == anony.getCloseBrace()) {
            body_node = null;
          }
        }
        break;
        case IXASTNode.ARRAY_INITIALIZER:
        {
          IXArrayInitializer array_initializer = (IXArrayInitializer)node;
          // An initializer like { 1, 2 } yields the token 1; an initializer like { } reaches the
          // close brace at once and gives null.
          body_node = array_initializer.getOpenBrace().getNextNonWhitespaceAndCommentLeafNode();
          if (body_node == array_initializer.getCloseBrace()) {
            body_node = null;
          }
        }
        break;
        case IXASTNode.BLOCK:
        {
          IXBlock block = (IXBlock)node;
          IXBrace open_block = block.getOpenBrace();
          // This is the only brace-scanning branch that checks the open brace for null; a block
          // without one keeps the result null.
          if (open_block != null) {
            body_node = open_block.getNextNonWhitespaceAndCommentLeafNode();
            if (body_node == block.getCloseBrace()) {
              body_node = null;
            }
          }
        }
        break;
        case IXASTNode.CATCH_CLAUSE:
        {
          IXCatchClause cclause = (IXCatchClause)node;
          // The catch clause's answer is whatever its body gives, so a catch with a braced body
          // ends in the block branch above.
          body_node = getFirstNodeFromBody(cclause.getBody());
        }
        break;
        case -126:
        {
          // This branch casts the node to IXFinallyBlock and recurses on its body in the same way
          // as a catch clause.
          IXFinallyBlock fblock = (IXFinallyBlock)node;
          body_node = getFirstNodeFromBody(fblock.getBody());
        }
        break;
        case IXASTNode.INITIALIZER:
        {
          IXInitializer initializer = (IXInitializer)node;
          // The initializer itself is not scanned; only its body is looked at.
          body_node = getFirstNodeFromBody(initializer.getBody());
        }
        break;
        case IXASTNode.METHOD_DECLARATION:
        {
          IXMethodDeclaration mdecl = (IXMethodDeclaration)node;
          // If getBody returns null, the recursive call returns null at once and the method has no
          // first element.
          body_node = getFirstNodeFromBody(mdecl.getBody());
        }
        break;
        case IXASTNode.TYPE_DECLARATION:
        {
          IXTypeDeclaration tdecl = (IXTypeDeclaration)node;
          body_node = tdecl.getOpenBrace().getNextNonWhitespaceAndCommentLeafNode();
          if (body_node == tdecl.getCloseBrace()) {
            body_node = null;
          }
        }
        break;
        case IXASTNode.WHILE_STATEMENT:
        {
          IXWhileStatement whl_stat = (IXWhileStatement)node;
          // A braced loop body recurses into the block branch. An unbraced single statement goes
          // to whichever branch its node type selects, or to the default branch.
          IXStatement whl_body = whl_stat.getBody();
          body_node = getFirstNodeFromBody(whl_body);
        }
        break;
        case IXASTNode.DO_STATEMENT:
        {
          IXDoStatement do_stat = (IXDoStatement)node;
          IXStatement do_body = do_stat.getBody();
          // The body of a do statement is handled like a while body, so the condition that follows
          // it is never consulted.
          body_node = getFirstNodeFromBody(do_body);
        }
        break;
        case IXASTNode.FOR_STATEMENT:
        {
          IXForStatement for_stat = (IXForStatement)node;
          IXStatement for_body = for_stat.getBody();
          // Only the loop body counts; the parenthesized header with init, condition and update
          // does not.
          body_node = getFirstNodeFromBody(for_body);
        }
        break;
        case IXASTNode.IF_STATEMENT:
        {
          IXIfStatement if_stat = (IXIfStatement)node;
          // Only the then-part is checked here. An else part has its own node and is answered by
          // the else branch below when it is the scope.
          IXStatement then_stat = if_stat.getThenStatement();
          body_node = getFirstNodeFromBody(then_stat);
        }
        break;
        case -125:
        {
          // This branch casts the node to IXElseStatement and recurses on the statement after the
          // else keyword.
          IXElseStatement else_stat = (IXElseStatement)node;
          IXStatement else_body = else_stat.getBody();
          body_node = getFirstNodeFromBody(else_body);
        }
        break;
        case IXASTNode.SWITCH_CASE:
        {
          IXSwitchCase scase = (IXSwitchCase)node;
          // The first entry of caseStatements is used. A null or empty list leaves
          // the result null.
          List clist = scase.caseStatements();
          if (clist != null && clist.size() > 0) {
            IXASTNode stat = (IXASTNode)clist.get(0);
            body_node = getFirstNodeFromBody(stat);
          }
        }
        break;
        case IXASTNode.SWITCH_STATEMENT:
        {
          IXSwitchStatement sstat = (IXSwitchStatement)node;
          // Unlike the switch-case branch, this branch does not recurse: the result is the first
          // token after the switch's opening brace, which in a non-empty switch is the first token
          // of its first case.
          body_node = sstat.getOpenBrace().getNextNonWhitespaceAndCommentLeafNode();
          if (body_node == sstat.getCloseBrace()) {
            body_node = null;
          }
        }
        break;
        case IXASTNode.TRY_STATEMENT:
        {
          IXTryStatement try_stat = (IXTryStatement)node;
          // Only the try body is used; catch clauses and any finally part are reached only when
          // they are the scope themselves.
          body_node = getFirstNodeFromBody(try_stat.getBody());
        }
        break;
        case IXASTNode.ENUM_DECLARATION:
        {
          IXEnumDeclaration enum_decl = (IXEnumDeclaration)node;
          // The first token after the enum's opening brace is usually its first constant; an enum
          // with an empty body gives null.
          body_node = enum_decl.getOpenBrace().getNextNonWhitespaceAndCommentLeafNode();
          if (body_node == enum_decl.getCloseBrace()) {
            body_node = null;
          }
        }
        break;
        case IXASTNode.ANNOTATION_TYPE_DECLARATION:
        {
          IXAnnotationTypeDeclaration ann_decl = (IXAnnotationTypeDeclaration)node;
          // Same open-to-close scan as a type declaration, applied to the body of an annotation
          // type.
          body_node = ann_decl.getOpenBrace().getNextNonWhitespaceAndCommentLeafNode();
          if (body_node == ann_decl.getCloseBrace()) {
            body_node = null;
          }
        }
        break;
        case -136:
        {
          IXEmptyDeclaration empty_decl = (IXEmptyDeclaration)node;
          // The result is the declaration's own semicolon, so a lone ; counts as the first element
          // of itself.
          body_node = empty_decl.getSemiColon();
        }
        break;
        case IXASTNode.PARENTHESIZED_EXPRESSION:
        {
          IXParenthesizedExpression pexp = (IXParenthesizedExpression)node;
          body_node = pexp.getOpenParenthesis().getNextNonWhitespaceAndCommentLeafNode();
          if (body_node == pexp.getCloseParenthesis()) {
            body_node = null;
          }
        }
        break;
        case -141:
        {
          IXAngleBracketBlock angle_block = (IXAngleBracketBlock)node;
          // Same pattern with brackets: the first real token after the opening bracket, or null
          // when the closing bracket follows directly.
          body_node = angle_block.getOpenBracket().getNextNonWhitespaceAndCommentLeafNode();
          if (body_node == angle_block.getCloseBracket()) {
            body_node = null;
          }
        }
        break;
        case -134:
        {
          IXParenthesizedBlock parg = (IXParenthesizedBlock)node;
          // The parenthesized-block and bracket-block branches repeat the delimiter scan for their
          // own opening and closing tokens.
          body_node = parg.getOpenParenthesis().getNextNonWhitespaceAndCommentLeafNode();
          if (body_node == parg.getCloseParenthesis()) {
            body_node = null;
          }
        }
        break;
        case -139:
        {
          IXBracketBlock barg = (IXBracketBlock)node;
          body_node = barg.getOpenBracket().getNextNonWhitespaceAndCommentLeafNode();
          if (body_node == barg.getCloseBracket()) {
            body_node = null;
          }
        }
        break;
        default: {
          // Unlike the delimiter branches, this path does not skip ahead. If the first
          // non-whitespace token is a comment, the result is null rather than the code after that
          // comment.
          body_node = node.getFirstNonWhitespaceToken();
          if (body_node == null || !body_node.isNonWhitespaceNode() || !body_node.isNonCommentNode()) {
            body_node = null;
          }
        }
      }
    }
    return body_node;
  }
  
  private void setFirstInBody(IXASTNode node) {
    if (node != null) {
      // The walk starts at the node's own text context and moves outward until isScopeNode accepts
      // a node or no context is left.
      IXASTNode parent = getTextContext(node, false);
      while (parent != null && !isScopeNode(parent)) {
        parent = getTextContext(parent, false);
      }
      // If no scope node is found, setBooleanValue is never called and the lookup keeps whatever
      // value the base visitor already holds.
      if (parent != null) {
        // Suppose the nearest scope is a block written { // note then foo(); }.
        // getFirstNodeFromBody returns the token foo, so visiting that name records true, while
        // visiting the comment records false.
        setBooleanValue(node.equals(getFirstNodeFromBody(parent)));
      }
    }
  }
	
  @Override
  public boolean visit(IXPrimitiveType node) {
    // This override records the first-in-scope answer and returns false; every visit override
    // below follows the same pattern for its own node type.
    setFirstInBody(node);
    return false;
  }

  @Override
  public boolean visit(IXCharacterLiteral node) {
    setFirstInBody(node);
    return false;
  }

  @Override
  public boolean visit(IXStringLiteral node) {
    setFirstInBody(node);
    return false;
  }

  @Override
  public boolean visit(IXBooleanLiteral node) {
    setFirstInBody(node);
    return false;
  }

  @Override
  public boolean visit(IXJavadoc node) {
    // Javadoc nodes are evaluated too. The delimiter branches skip comments and the default branch
    // drops a comment-first result, so a Javadoc can match only when another branch returns it.
    setFirstInBody(node);
    return false;
  }

  @Override
  public boolean visit(IXNullLiteral node) {
    setFirstInBody(node);
    return false;
  }

  @Override
  public boolean visit(IXNumberLiteral node) {
    setFirstInBody(node);
    return false;
  }

  @Override
  public boolean visit(IXSimpleName node) {
    setFirstInBody(node);
    return false;
  }

  @Override
  public boolean visit(IXSuperKeyword node) {
    setFirstInBody(node);
    return false;
  }

  @Override
  public boolean visit(IXThisKeyword node) {
    setFirstInBody(node);
    return false;
  }

  @Override
  public boolean visit(IXJavadocHeader node) {
    setFirstInBody(node);
    return false;
  }

  @Override
  public boolean visit(IXJavadocTag node) {
    setFirstInBody(node);
    return false;
  }

  @Override
  public boolean visit(IXCStyleComment node) {
    // Both comment kinds are tested like code tokens. For scopes handled by the default branch, a
    // comment never matches, because that branch turns a comment-first result into null.
    setFirstInBody(node);
    return false;
  }

  @Override
  public boolean visit(IXSingleLineComment node) {
    setFirstInBody(node);
    return false;
  }

  @Override
  public boolean visit(IXSpace node) {
    // Whitespace nodes are visited as well. The default branch filters whitespace out, so for
    // scopes handled there a space, tab or newline cannot match.
    setFirstInBody(node);
    return false;
  }

  @Override
  public boolean visit(IXTab node) {
    setFirstInBody(node);
    return false;
  }

  @Override
  public boolean visit(IXNewLine node) {
    setFirstInBody(node);
    return false;
  }

  @Override
  public boolean visit(IXBrace node) {
    setFirstInBody(node);
    return false;
  }

  @Override
  public boolean visit(IXParenthesis node) {
    setFirstInBody(node);
    return false;
  }

  @Override
  public boolean visit(IXBracket node) {
    setFirstInBody(node);
    return false;
  }

  @Override
  public boolean visit(IXColonColon node) {
    setFirstInBody(node);
    return false;
  }

  @Override
  public boolean visit(IXSimpleType node) {
    setFirstInBody(node);
    return false;
  }

  @Override
  public boolean visit(IXSemiColon node) {
    // A semicolon can match in two ways: the empty-declaration branch returns it directly, or it
    // is the first token of a body, as in { ; }.
    setFirstInBody(node);
    return false;
  }

  @Override
  public boolean visit(IXDot node) {
    setFirstInBody(node);
    return false;
  }

  @Override
  public boolean visit(IXComma node) {
    setFirstInBody(node);
    return false;
  }

  @Override
  public boolean visit(IXColon node) {
    setFirstInBody(node);
    return false;
  }

  @Override
  public boolean visit(IXQMark node) {
    setFirstInBody(node);
    return false;
  }

  @Override
  public boolean visit(IXOperator node) {
    setFirstInBody(node);
    return false;
  }

  @Override
  public boolean visit(IXModifierKeyword node) {
    setFirstInBody(node);
    return false;
  }

  @Override
  public boolean visit(IXSyntaxKeyword node) {
    // Syntax keywords such as return or if open many statements, so they are often the node that
    // matches a block's first element.
    setFirstInBody(node);    
    return false;
  }

  @Override
  public boolean visit(IXLine node) {
    setFirstInBody(node);
    return false;    
  }

  @Override
  public boolean visit(IXModifier node) {
    setFirstInBody(node);
    return false;
  }

  @Override
  public boolean visit(IXWildcard node) {
    setFirstInBody(node);
    return false;
  }

  @Override
  public boolean visit(IXSynchronizedStatementKeyword node) {
    setFirstInBody(node);
    return false;
  }

  @Override
  public boolean visit(IXStaticInitializerKeyword node) {
    setFirstInBody(node);
    return false;
  }

  @Override
  public boolean visit(IXJavadocTagType node) {
    setFirstInBody(node);
    return false;
  }

  @Override
  public boolean visit(IXJavadocTagName node) {
    setFirstInBody(node);
    return false;
  }

  @Override
  public boolean visit(IXJavadocTagValue node) {
    setFirstInBody(node);
    return false;
  }

  @Override
  public boolean visit(IXArrow node) {
    setFirstInBody(node);
    return false;
  }

  @Override
  public boolean visit(IXRecordDeclaration node) {
    // A record declaration is passed as a whole node, so equals compares the entire declaration
    // object rather than any one of its tokens.
    setFirstInBody(node);
    return false;
  }
};
}
