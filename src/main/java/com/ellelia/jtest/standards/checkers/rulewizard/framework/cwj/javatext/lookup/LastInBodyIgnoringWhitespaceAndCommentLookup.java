/*
 * Decides, for a visited node, whether it is the final significant leaf of its nearest enclosing
 * scope, with whitespace and comments not counted. Each visit method passes the visited node to
 * setLastInBody. That method climbs through getTextContext until isScopeNode accepts an ancestor,
 * then asks getLastNodeFromBody for that ancestor's last leaf. getLastNodeFromBody either reads
 * the leaf just before a closing delimiter or recurses into a body statement, and returns null for
 * an empty body. The answer goes out through setBooleanValue and is true only when the compared
 * node equals that one leaf.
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
 * This lookup checks whether a node is the last one in its enclosing body, not counting white space and comment nodes.
 */
public class LastInBodyIgnoringWhitespaceAndCommentLookup extends JavaTextLookup
{
   /**
    * Constructs a LastInBodyIgnoringWhitespaceAndCommentLookup checker
    */
   public LastInBodyIgnoringWhitespaceAndCommentLookup(String menu)
   {
      // The menu string is passed unchanged to JavaTextLookup; this class adds no state of its own
      // apart from the visitor field.
      super(menu);
   }

   @Override
   protected JavaTextLookupVisitor getJavaTextLookupVisitor() {
      // The same anonymous visitor instance is returned on every call rather than a new one per
      // lookup, so every run goes through the one object held in _visitor.
      return _visitor;
   }

  /**
   * Holds all the lookup logic: two helpers that find a scope's last leaf and set the result, plus
   * one visit override per leaf-like node kind, each of which sets the result and returns false.
   */
  private final JavaTextLookupVisitor _visitor = new JavaTextLookupVisitor() { 

    /**
     * @param node, this function first check the node type, then go to the body node.
     * return the last node of the body.
    */
      private IXASTNode getLastNodeFromBody(IXASTNode node) {
          // Starts as null, and null is also the result for a null node, an empty body, an
          // unlisted kind whose last token is whitespace or a comment, and a case list with no
          // statements.
          IXASTNode body_node = null;
          if (node != null) {
              // Delimited kinds (declarations with braces, initializers, brackets, parentheses,
              // switch) take the leaf just before the closing delimiter. Statement-like kinds
              // recurse into their body until a delimited kind or the default case answers.
              final int type = node.getNodeType();
              switch (type) {
                  case IXASTNode.ANNOTATION_TYPE_DECLARATION: // annotation type declaration
                      IXAnnotationTypeDeclaration ann_decl = (IXAnnotationTypeDeclaration) node;
                      body_node = ann_decl.getCloseBrace().getPreviousNonWhitespaceAndCommentLeafNode();
                      // Comparing with the opening delimiter is how an empty body is detected;
                      // without it the open brace itself would be reported as the last node, and a
                      // brace visit could wrongly get true.
                      if (body_node == ann_decl.getOpenBrace()) {
                          body_node = null;
                      }
                      break;
                  case -141: // angle bracket block
                      // This case casts the node to IXAngleBracketBlock and applies the same
                      // before-the-closer test, using brackets in place of braces.
                      IXAngleBracketBlock angle_block = (IXAngleBracketBlock) node;
                      body_node = angle_block.getCloseBracket().getPreviousNonWhitespaceAndCommentLeafNode();
                      if (body_node == angle_block.getOpenBracket()) {
                          body_node = null;
                      }
                      break;
                  case IXASTNode.ANONYMOUS_CLASS_DECLARATION: // anonymous class declaration
                      IXAnonymousClassDeclaration anony = (IXAnonymousClassDeclaration) node;
                      body_node = anony.getCloseBrace().getPreviousNonWhitespaceAndCommentLeafNode();
                      if (body_node == anony.getOpenBrace()) {
                          body_node = null;
                      }
                      break;
                  case IXASTNode.ARRAY_INITIALIZER: // array initializer
                      IXArrayInitializer array_initializer = (IXArrayInitializer) node;
                      body_node = array_initializer.getCloseBrace().getPreviousNonWhitespaceAndCommentLeafNode();
                      if (body_node == array_initializer.getOpenBrace()) {
                          body_node = null;
                      }
                      break;
                  case IXASTNode.BLOCK: // block
                      IXBlock block = (IXBlock) node;
                      IXBrace close_block = block.getCloseBrace();
                      // A block is the only kind here whose closing brace is checked for null; a
                      // block without one yields null instead of a search.
                      if (close_block != null) {
                          body_node = close_block.getPreviousNonWhitespaceAndCommentLeafNode();
                          if (body_node == block.getOpenBrace()) {
                              body_node = null;
                          }
                      }
                      break;
                  case -139: // bracket block
                      IXBracketBlock barg = (IXBracketBlock) node;
                      // Same before-the-closer test as the angle bracket case, on an
                      // IXBracketBlock and its brackets.
                      body_node = barg.getCloseBracket().getPreviousNonWhitespaceAndCommentLeafNode();
                      if (body_node == barg.getOpenBracket()) {
                          body_node = null;
                      }
                      break;
                  case IXASTNode.CATCH_CLAUSE: // catch clause
                      IXCatchClause cclause = (IXCatchClause) node;
                      // The catch body is a block, so the recursion ends in the BLOCK case: for
                      // catch (E e) { log(e); } the result is the semicolon after log(e).
                      body_node = getLastNodeFromBody(cclause.getBody());
                      break;
                  case IXASTNode.DO_STATEMENT: // do statement
                      IXDoStatement do_stat = (IXDoStatement) node;
                      IXStatement do_body = do_stat.getBody();
                      // The body may be a block or a single statement; a single statement with no
                      // case of its own falls to the default branch, so do x(); while (c); yields
                      // the semicolon after x().
                      body_node = getLastNodeFromBody(do_body);
                      break;
                  case -136: // empty declaration
                      IXEmptyDeclaration empty_decl = (IXEmptyDeclaration) node;
                      // An empty declaration consists of its semicolon, so that semicolon is
                      // returned as the last node without any search.
                      body_node = empty_decl.getSemiColon();
                      break;
                  case -125: // else statement
                      IXElseStatement else_stat = (IXElseStatement) node;
                      IXStatement else_body = else_stat.getBody();
                      // Else delegates to its body the same way as do, for, and while; else { a();
                      // } gives the semicolon after a().
                      body_node = getLastNodeFromBody(else_body);
                      break;
                  case -140: // resolved through the enclosing node
                      // This kind has no body of its own; the result is whatever the parent node's
                      // case produces, so the node counts as ending where its parent's body ends.
                      body_node = getLastNodeFromBody(node.getParent());
                      break;
                  case IXASTNode.ENUM_DECLARATION: // enum declaration
                      IXEnumDeclaration enum_decl = (IXEnumDeclaration) node;
                      body_node = enum_decl.getCloseBrace().getPreviousNonWhitespaceAndCommentLeafNode();
                      if (body_node == enum_decl.getOpenBrace()) {
                          body_node = null;
                      }
                      break;
                  case IXASTNode.FOR_STATEMENT: // for statement
                      IXForStatement for_stat = (IXForStatement) node;
                      IXStatement for_body = for_stat.getBody();
                      body_node = getLastNodeFromBody(for_body);
                      break;
                  case -126: // finally block
                      IXFinallyBlock fblock = (IXFinallyBlock) node;
                      body_node = getLastNodeFromBody(fblock.getBody());
                      break;
                  case IXASTNode.IF_STATEMENT: // if statement
                      IXIfStatement if_stat = (IXIfStatement) node;
                      IXStatement then_stat = if_stat.getThenStatement();
                      // Only the then-statement is searched. For if (a) { x(); } the result is the
                      // semicolon after x(), found through the BLOCK case.
                      body_node = getLastNodeFromBody(then_stat);
                      break;
                  case IXASTNode.INITIALIZER: // initializer
                      IXInitializer initializer = (IXInitializer) node;
                      body_node = getLastNodeFromBody(initializer.getBody());
                      break;
                  case IXASTNode.METHOD_DECLARATION: // method declaration
                      IXMethodDeclaration mdecl = (IXMethodDeclaration) node;
                      // If getBody returns null, the recursive call returns null through the null
                      // check at the top, so the method is reported as having no last node.
                      body_node = getLastNodeFromBody(mdecl.getBody());
                      break;
                  case -134: // parenthesized block
                      IXParenthesizedBlock parg = (IXParenthesizedBlock) node;
                      // Same before-the-closer test on an IXParenthesizedBlock: for (a, b) the
                      // result is b, and for () it is null.
                      body_node = parg.getCloseParenthesis().getPreviousNonWhitespaceAndCommentLeafNode();
                      if (body_node == parg.getOpenParenthesis()) {
                          body_node = null;
                      }
                      break;
                  case IXASTNode.PARENTHESIZED_EXPRESSION: // parenthesized expression
                      IXParenthesizedExpression pexp = (IXParenthesizedExpression) node;
                      // For (a + b) the leaf before the closing parenthesis is the name b, so
                      // visiting b under this scope gives true.
                      body_node = pexp.getCloseParenthesis().getPreviousNonWhitespaceAndCommentLeafNode();
                      if (body_node == pexp.getOpenParenthesis()) {
                          body_node = null;
                      }
                      break;
                  case IXASTNode.SWITCH_STATEMENT: // switch statement
                      IXSwitchStatement sstat = (IXSwitchStatement) node;
                      // For switch (k) { case 1: f(); } the leaf before the closing brace is the
                      // semicolon after f(); a switch with empty braces gives null.
                      body_node = sstat.getCloseBrace().getPreviousNonWhitespaceAndCommentLeafNode();
                      if (body_node == sstat.getOpenBrace()) {
                          body_node = null;
                      }
                      break;
                  case IXASTNode.SWITCH_CASE: // switch case
                      IXSwitchCase scase = (IXSwitchCase) node;
                      // The raw List is cast element by element; only its last element is used,
                      // and a null or empty list leaves the result null, so a case label with no
                      // statements has no last node.
                      List clist = scase.caseStatements();
                      if (clist != null && clist.size() > 0) {
                          IXASTNode stat = (IXASTNode) clist.get(clist.size() - 1);
                          // For case 1: a(); b(); the last statement b(); has no case of its own,
                          // so the default branch returns its semicolon.
                          body_node = getLastNodeFromBody(stat);
                      }
                      break;

                  case IXASTNode.TRY_STATEMENT: // try statement
                      IXTryStatement try_stat = (IXTryStatement) node;
                      // Only the try body is searched; catch clauses and finally blocks have their
                      // own cases and are resolved when they are the scope.
                      body_node = getLastNodeFromBody(try_stat.getBody());
                      break;
                  case IXASTNode.TYPE_DECLARATION: // type declaration
                      IXTypeDeclaration tdecl = (IXTypeDeclaration) node;
                      // For class A { int x; } the result is the semicolon after x. When the last
                      // member is a method, it is that method's closing brace.
                      body_node = tdecl.getCloseBrace().getPreviousNonWhitespaceAndCommentLeafNode();
                      if (body_node == tdecl.getOpenBrace()) {
                          body_node = null;
                      }
                      break;
                  case IXASTNode.WHILE_STATEMENT: // while statement
                      IXWhileStatement whl_stat = (IXWhileStatement) node;
                      IXStatement whl_body = whl_stat.getBody();
                      body_node = getLastNodeFromBody(whl_body);
                      break;
                  default:
                      // Any kind not listed takes its own last non-whitespace token, e.g. the
                      // semicolon of x = 1; or the 1 of a bare literal.
                      body_node = node.getLastNonWhitespaceToken();
                      // The token is also dropped when it is a whitespace or comment node, so a
                      // node whose last token is a comment yields null rather than that comment.
                      if (body_node == null || !body_node.isNonWhitespaceNode() || !body_node.isNonCommentNode()) {
                          body_node = null;
                      }
              }
          }
          return body_node;
      }

      private void setLastInBody(IXASTNode node) {
         // The visited node is both where the scope search starts and what is compared with the
         // scope's last leaf.
         setLastInBody(node, node);
      }

      // The scope is found from node; last is what is compared with the body's last leaf.
      private void setLastInBody(IXASTNode node, IXASTNode last) {
         // A null node returns before any setBooleanValue call, so the result stays as it was.
         if(node == null) {
            return;
         }

         // The node itself is never tested as a scope; the search begins one context level above
         // it.
         IXASTNode parent = getTextContext(node, false);
         // The loop stops at the first ancestor that isScopeNode accepts, so the nearest scope
         // decides, not an outer one; if no ancestor qualifies, parent ends as null.
         while (parent != null && !isScopeNode(parent)) {
            parent = getTextContext(parent, false);
         }
         if (parent != null) {
            // The result is only written when an enclosing scope was found, so a node with no
            // scope above it leaves the boolean value as it was. The comparison is against a
            // single leaf. A last that is null or not that exact leaf, including whitespace and
            // comment nodes whenever the body lookup skips them, yields false.
            setBooleanValue(last != null && last.equals(getLastNodeFromBody(parent)));
         }
      }
      // Each leaf-kind visit below follows one pattern: set the result from the visited node's own
      // position and return false.
      @Override
      public boolean visit(IXPrimitiveType primType)
      {
         setLastInBody(primType);
         return false;
      }

      @Override
      public boolean visit(IXCharacterLiteral charLiteral)
      {
         setLastInBody(charLiteral);
         return false;
      }

      @Override
      public boolean visit(IXStringLiteral stringLiteral)
      {
         setLastInBody(stringLiteral);
         return false;
      }

      @Override
      public boolean visit(IXBooleanLiteral boolLiteral)
      {
         setLastInBody(boolLiteral);
         return false;
      }

      @Override
      public boolean visit(IXJavadoc javadoc)
      {
         setLastInBody(javadoc);
         return false;
      }

      @Override
      public boolean visit(IXNullLiteral nullLiteral)
      {
         setLastInBody(nullLiteral);
         return false;
      }

      @Override
      public boolean visit(IXNumberLiteral numberLiteral)
      {
         setLastInBody(numberLiteral);
         return false;
      }

      @Override
      public boolean visit(IXSimpleName simpleName)
      {
         setLastInBody(simpleName);
         return false;
      }

      @Override
      public boolean visit(IXSuperKeyword superKeyword)
      {
         setLastInBody(superKeyword);
         return false;
      }

      @Override
      public boolean visit(IXThisKeyword thisKeyword)
      {
         setLastInBody(thisKeyword);
         return false;
      }

      @Override
      public boolean visit(IXJavadocHeader javadocHeader)
      {
         setLastInBody(javadocHeader);
         return false;
      }

      @Override
      public boolean visit(IXJavadocTag javadocTag)
      {
         setLastInBody(javadocTag);
         return false;
      }

      @Override
      public boolean visit(IXCStyleComment cComment)
      {
         setLastInBody(cComment);
         return false;
      }

      @Override
      public boolean visit(IXSingleLineComment sinComment)
      {
         setLastInBody(sinComment);
         return false;
      }

      @Override
      public boolean visit(IXSpace space)
      {
         setLastInBody(space);
         return false;
      }

      @Override
      public boolean visit(IXTab tab)
      {
         setLastInBody(tab);
         return false;
      }

      @Override
      public boolean visit(IXNewLine nLine)
      {
         setLastInBody(nLine);
         return false;
      }

      @Override
      public boolean visit(IXBrace brace)
      {
         setLastInBody(brace);
         return false;
      }

      @Override
      public boolean visit(IXParenthesis parenth)
      {
         setLastInBody(parenth);
         return false;
      }

      @Override
      public boolean visit(IXBracket bracket)
      {
         setLastInBody(bracket);
         return false;
      }

      @Override
      public boolean visit(IXColonColon colonColon)
      {
         setLastInBody(colonColon);
         return false;
      }

      @Override
      public boolean visit(IXSimpleType sType)
      {
         setLastInBody(sType);
         return false;
      }

      @Override
      public boolean visit(IXSemiColon semiColon)
      {
         setLastInBody(semiColon);
         return false;
      }

      @Override
      public boolean visit(IXDot dot)
      {
         setLastInBody(dot);
         return false;
      }

      @Override
      public boolean visit(IXComma comma)
      {
         setLastInBody(comma);
         return false;
      }

      @Override
      public boolean visit(IXColon colon)
      {
         setLastInBody(colon);
         return false;
      }

      @Override
      public boolean visit(IXQMark qim)
      {
         setLastInBody(qim);
         return false;
      }

      @Override
      public boolean visit(IXOperator operator)
      {
         setLastInBody(operator);
         return false;
      }

      @Override
      public boolean visit(IXModifierKeyword modifierKeyword)
      {
         setLastInBody(modifierKeyword);
         return false;
      }

      @Override
      public boolean visit(IXSyntaxKeyword syntaxKeyword)
      {
         setLastInBody(syntaxKeyword);
         return false;
      }

      @Override
      public boolean visit(IXLine line)
      {
         setLastInBody(line);
         return false;
      }

      @Override
      public boolean visit(IXModifier mod)
      {
         setLastInBody(mod);
         return false;
      }

      @Override
      public boolean visit(IXWildcard wildcardElement)
      {
         setLastInBody(wildcardElement);
         return false;
      }

      @Override
      public boolean visit(IXSynchronizedStatementKeyword syncKeyword)
      {
         setLastInBody(syncKeyword);
         return false;
      }

      @Override
      public boolean visit(IXStaticInitializerKeyword staticKeywoard)
      {
         setLastInBody(staticKeywoard);
         return false;
      }

      @Override
      public boolean visit(IXJavadocTagType javadocTagType)
      {
         setLastInBody(javadocTagType);
         return false;
      }

      @Override
      public boolean visit(IXJavadocTagName javadocTagName)
      {
         setLastInBody(javadocTagName);
         return false;
      }

      @Override
      public boolean visit(IXJavadocTagValue javadocTagValue)
      {
         setLastInBody(javadocTagValue);
         return false;
      }

      @Override
      public boolean visit(IXArrow arrow)
      {
         setLastInBody(arrow);
         return false;
      }

      @Override
      public boolean visit(IXRecordDeclaration recordDeclaration)
      {
          // The declaration's own last token is compared with the body's last leaf, since the
          // whole declaration node can never equal a single leaf.
          setLastInBody(recordDeclaration, recordDeclaration.getLastNonWhitespaceToken());
          // Only this visit passes a separate compare target; all the others compare the visited
          // node itself.
          return false;
      }
   };  
}
