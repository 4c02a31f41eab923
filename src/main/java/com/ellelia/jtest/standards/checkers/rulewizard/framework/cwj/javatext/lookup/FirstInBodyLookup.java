/*
 * Answers, for a Java text node given to the lookup, whether that node is the first thing inside
 * the body of its nearest enclosing scope node, and records the answer as a boolean on the lookup.
 * The anonymous visitor held in _visitor is what the base class receives from
 * getJavaTextLookupVisitor, and each of its visit methods passes its node to setFirstInBody.
 * setFirstInBody climbs getTextContext parents until isScopeNode accepts one, asks
 * getFirstNodeFromBody for that scope's first body node, and compares. getFirstNodeFromBody reads
 * delimited constructs from their opening delimiter and recurses through statements and
 * declarations that wrap another body.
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
 * Adds nothing to JavaTextLookup except the visitor it supplies, which decides the boolean result.
 */
public class FirstInBodyLookup extends JavaTextLookup {

  /**
   * The menu string goes unchanged to JavaTextLookup; _visitor is assigned only after this super
   * call returns, so any call to getJavaTextLookupVisitor made while the superclass constructor
   * runs would see null.
   */
  public FirstInBodyLookup(String menu) {
    super(menu);
  }
  
  /**
   * Returns the same visitor instance on every call; the visitor keeps no fields of its own and
   * writes its result through the outer instance's setBooleanValue.
   */
  @Override
  protected JavaTextLookupVisitor getJavaTextLookupVisitor() {
    return _visitor;
  }
  
  private final JavaTextLookupVisitor _visitor = new JavaTextLookupVisitor() {
    // Returns the node that counts as the start of node's body, or null when node is null, the
    // body is empty, or a block has no opening brace. Delimited constructs answer with the leaf
    // right after the opening delimiter; wrappers such as loops, if, try and methods recurse into
    // their body until a delimited body or a plain statement is reached; anything else yields its
    // first non-whitespace token.
    private IXASTNode getFirstNodeFromBody(IXASTNode node) {
      IXASTNode body_node = null;
      if (node != null) {
        int type = node.getNodeType();
        switch (type) {
          case IXASTNode.SWITCH_STATEMENT: {
            IXSwitchStatement sstat = (IXSwitchStatement) node;
            // The leaf right after the opening brace is taken as is; unlike the default case,
            // nothing here skips whitespace or comments, so whatever leaf follows the brace is the
            // candidate.
            body_node = sstat.getOpenBrace().getNextLeafNode();
            // Identity comparison: if the next leaf is the closing brace itself, the body is
            // empty, as in switch (k) {}, and null is returned so no visited node can match.
            if (body_node == sstat.getCloseBrace()) {
              body_node = null;
            }
            break;
          }
          
          // This case treats the node as an IXBracketBlock and applies the same open-delimiter
          // rule with brackets; an empty pair gives null.
          case -139: {
            IXBracketBlock bracket_block = (IXBracketBlock) node;
            body_node = bracket_block.getOpenBracket().getNextLeafNode();
            if (body_node == bracket_block.getCloseBracket()) {
              body_node = null;
            }
            break;
          }
          
          // This case treats the node as an IXParenthesizedBlock; the leaf after the opening
          // parenthesis is the candidate, and () gives null.
          case -134: {
            IXParenthesizedBlock parenthesized_block = (IXParenthesizedBlock) node;
            body_node = parenthesized_block.getOpenParenthesis().getNextLeafNode();
            if (body_node == parenthesized_block.getCloseParenthesis()) {
              body_node = null;
            }
            break;
          }
          
          // This case treats the node as an IXAngleBracketBlock, using its open and close brackets
          // the same way.
          case -141: {
            IXAngleBracketBlock angle_block = (IXAngleBracketBlock) node;
            body_node = angle_block.getOpenBracket().getNextLeafNode();
            if (body_node == angle_block.getCloseBracket()) {
              body_node = null;
            }
            break;
          }
          
          // This case treats the node as an IXEmptyDeclaration, which has no delimiters, so its
          // semicolon is itself the first body node and there is no null case.
          case -136: {
            IXEmptyDeclaration empty_decl = (IXEmptyDeclaration) node;
            body_node = empty_decl.getSemiColon();
            break;
          }
          
          case IXASTNode.ENUM_DECLARATION: {
            IXEnumDeclaration enum_decl = (IXEnumDeclaration) node;
            body_node = enum_decl.getOpenBrace().getNextLeafNode();
            if (body_node == enum_decl.getCloseBrace()) {
              body_node = null;
            }
            break;
          }
          
          case IXASTNode.ANNOTATION_TYPE_DECLARATION: {
            IXAnnotationTypeDeclaration ann_decl = (IXAnnotationTypeDeclaration) node;
            body_node = ann_decl.getOpenBrace().getNextLeafNode();
            if (body_node == ann_decl.getCloseBrace()) {
              body_node = null;
            }
            break;
          }
          case IXASTNode.ANONYMOUS_CLASS_DECLARATION: {
            IXAnonymousClassDeclaration anony = (IXAnonymousClassDeclaration) node;
            body_node = anony.getOpenBrace().getNextLeafNode();
            if (body_node == anony.getCloseBrace()) {
              body_node = null;
            }
            break;
          }
            
          // Array initializers count as bodies too: in int[] a = {1, 2} the leaf after the brace
          // is the candidate, and {} yields null.
          case IXASTNode.ARRAY_INITIALIZER: {
            IXArrayInitializer array_initializer = (IXArrayInitializer) node;
            body_node = array_initializer.getOpenBrace().getNextLeafNode();
            if (body_node == array_initializer.getCloseBrace()) {
              body_node = null;
            }
            break;
          }
          
          // For (a + b) the candidate is the leaf right after the opening parenthesis; an empty
          // pair yields null.
          case IXASTNode.PARENTHESIZED_EXPRESSION: {
            IXParenthesizedExpression pexp = (IXParenthesizedExpression) node;
            body_node = pexp.getOpenParenthesis().getNextLeafNode();
            if (body_node == pexp.getCloseParenthesis()) {
              body_node = null;
            }
            break;
          }
          
          case IXASTNode.TYPE_DECLARATION: {
            IXTypeDeclaration tdecl = (IXTypeDeclaration) node;
            body_node = tdecl.getOpenBrace().getNextLeafNode();
            if (body_node == tdecl.getCloseBrace()) {
              body_node = null;
            }
            break;
          }
          
          // Unlike the other brace cases, the open brace is checked for null first; a block
          // without one leaves body_node null instead of dereferencing it.
          case IXASTNode.BLOCK: {
            IXBlock block = (IXBlock) node;
            IXBrace open_block = block.getOpenBrace();
            if (open_block != null) {
              body_node = open_block.getNextLeafNode();
              if (body_node == block.getCloseBrace()) {
                body_node = null;
              }
            }
            break;
          }

          // Loops do not inspect their own tokens: the body statement is resolved again, so a
          // block body reaches the BLOCK case, while for (...) x++; falls to the default and
          // yields the statement's first non-whitespace token.
          case IXASTNode.FOR_STATEMENT: {
            IXForStatement for_stat = (IXForStatement) node;
            IXStatement for_body = for_stat.getBody();
            body_node = getFirstNodeFromBody(for_body);
            break;
          }

          case IXASTNode.WHILE_STATEMENT: {
            IXWhileStatement whl_stat = (IXWhileStatement) node;
            IXStatement whl_body = whl_stat.getBody();
            body_node = getFirstNodeFromBody(whl_body);
            break;
          }
          
          // A null body passes straight through as null because the recursive call checks node
          // before anything else.
          case IXASTNode.DO_STATEMENT: {
            IXDoStatement do_stat = (IXDoStatement) node;
            IXStatement do_body = do_stat.getBody();
            body_node = getFirstNodeFromBody(do_body);
            break;
          }
          
          // Only the first statement of the case is examined; a null or empty list leaves
          // body_node null, so a case with no statements has no first node.
          case IXASTNode.SWITCH_CASE: {
            IXSwitchCase scase = (IXSwitchCase) node;
            List clist = scase.caseStatements();
            if (clist != null && clist.size() > 0) {
              // This takes the element at index 0 of the case statement list.
              IXASTNode stat = (IXASTNode) clist.get(0);
              // Recursing means a first statement that is itself a block or loop is unwound
              // further rather than returned as a whole.
              body_node = getFirstNodeFromBody(stat);
            }
            break;
          }
          
          // Only the then branch is followed; an else part is resolved through its own node in the
          // case below.
          case IXASTNode.IF_STATEMENT: {
            IXIfStatement if_stat = (IXIfStatement) node;
            IXStatement then_stat = if_stat.getThenStatement();
            body_node = getFirstNodeFromBody(then_stat);
            break;
          }
          
          // This case treats the node as an IXElseStatement and unwinds its body the same way as
          // the then branch.
          case -125: {
            IXElseStatement else_stat = (IXElseStatement) node;
            IXStatement else_body = else_stat.getBody();
            body_node = getFirstNodeFromBody(else_body);
            break;
          }
          
          // Only the try body is followed; catch and finally parts are resolved when they are
          // themselves the node passed in.
          case IXASTNode.TRY_STATEMENT: {
            IXTryStatement try_stat = (IXTryStatement) node;
            body_node = getFirstNodeFromBody(try_stat.getBody());
            break;
          }

          case IXASTNode.CATCH_CLAUSE: {
            IXCatchClause cclause = (IXCatchClause) node;
            body_node = getFirstNodeFromBody(cclause.getBody());
            break;
          }
          
          // This case treats the node as an IXFinallyBlock and recurses into its body.
          case -126: {
            IXFinallyBlock fblock = (IXFinallyBlock) node;
            body_node = getFirstNodeFromBody(fblock.getBody());
            break;
          }
          
          case IXASTNode.INITIALIZER: {
            IXInitializer initializer = (IXInitializer) node;
            body_node = getFirstNodeFromBody(initializer.getBody());
            break;
          }
          
          // The method resolves through its body; if getBody() returns null, the recursion returns
          // null and no node matches.
          case IXASTNode.METHOD_DECLARATION: {
            IXMethodDeclaration mdecl = (IXMethodDeclaration) node;
            body_node = getFirstNodeFromBody(mdecl.getBody());
            break;
          }
          
          // Fallback for any node type not listed above, including scope nodes of other kinds: the
          // node's first non-whitespace token stands for the start of its body.
          default:
            body_node = node.getFirstNonWhitespaceToken();
        }
      }
      // A null result here is only ever compared through equals, so it makes the answer false
      // rather than failing.
      return body_node;
    }

    // Sets the lookup's boolean only when node is non-null and some ancestor is a scope node;
    // otherwise setBooleanValue is not called and whatever value the lookup held stays in place.
    private void setFirstInBody(IXASTNode node) {
      if (node != null) {
        // The search starts from node's context, not from node itself, so the visited node is
        // never treated as its own scope.
        IXASTNode parent = FirstInBodyLookup.this.getTextContext(node, false);
        // Climbs one context at a time until isScopeNode accepts a parent or the chain ends in
        // null.
        while (parent != null && !FirstInBodyLookup.this.isScopeNode(parent)) {
          parent = FirstInBodyLookup.this.getTextContext(parent, false);
        }
        if (parent != null) {
          // A null first node, from an empty body, makes this false, as does any node inside the
          // body that is not its start. Example: if the nearest scope is a while loop whose body
          // is a block, the first node is the leaf right after that block's opening brace, and
          // only that exact node gives true.
          FirstInBodyLookup.this.setBooleanValue(node.equals(getFirstNodeFromBody(parent)));
        }
      }
    }

    // Every visit method below follows the same pattern, sending its node to setFirstInBody and
    // returning false.
    @Override
    public boolean visit(IXPrimitiveType node) {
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
      setFirstInBody(node);
      return false;
    }

    @Override
    public boolean visit(IXSingleLineComment node) {
      setFirstInBody(node);
      return false;
    }

    // Whitespace nodes are tested as well, which matters because the brace and bracket cases
    // return the raw leaf after the delimiter rather than the first non-whitespace token.
    @Override
    public boolean visit(IXSpace node) {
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

    // Braces are tested like any other leaf; the closing brace of an empty body never matches,
    // since getFirstNodeFromBody returns null there.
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
      setFirstInBody(node);
      return false;
    }

    // Line nodes go through the same test, so a whole line is reported as first only if it equals
    // the body's first node exactly.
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

    // Unlike the overrides above, this one receives a declaration rather than a token, and the
    // same equality test is applied to the whole record node.
    @Override
    public boolean visit(IXRecordDeclaration node) {
      setFirstInBody(node);
      return false;
    }
  };
}
