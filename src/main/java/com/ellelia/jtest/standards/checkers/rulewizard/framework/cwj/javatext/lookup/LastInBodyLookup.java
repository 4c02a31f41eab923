/*
 * Decides, for a token or other text-level node seen by the rule lookup, whether it is the last
 * element inside the nearest enclosing body, such as a block, statement, declaration or bracketed
 * group. The visitor returned by getJavaTextLookupVisitor handles each node kind by calling
 * setLastInBody. That method climbs the text contexts with isScopeNode until it reaches a scope,
 * asks getLastNodeFromBody for that scope's final leaf, and records the equality result through
 * setBooleanValue. getLastNodeFromBody either takes the leaf just before a closing delimiter or
 * recurses into the body of a statement or declaration, and it returns null for an empty body so
 * that nothing can match it.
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
 * Lookup whose boolean answer is true only when the visited node equals the last leaf that
 * getLastNodeFromBody finds for its enclosing scope.
 */
public class LastInBodyLookup extends JavaTextLookup {

   /**
    * The menu string is handed unchanged to JavaTextLookup; this class adds no state of its own
    * beyond the visitor.
    */
   public LastInBodyLookup(String menu) {
      super(menu);
   }

   /**
    * Returns the same visitor instance on every call, so all lookups made through this object
    * share it.
    */
   protected JavaTextLookupVisitor getJavaTextLookupVisitor() {
      return _visitor;
   }
    
   /**
    * Anonymous visitor bound to this lookup instance: it reaches getTextContext and
    * setBooleanValue through LastInBodyLookup.this, so results are written to the lookup that
    * created it.
    */
   private final JavaTextLookupVisitor _visitor = new JavaTextLookupVisitor() {
      
      // node types that open a body whose last element can be looked up
      private boolean isScopeNode(IXASTNode parent) {
         // A null parent counts as no scope, which ends the upward search in setLastInBody.
         if (parent != null) {
            int type = parent.getNodeType();
            // Some accepted types, such as ENHANCED_FOR_STATEMENT,
            // ANNOTATION_TYPE_MEMBER_DECLARATION and ENUM_CONSTANT_DECLARATION, have no case of
            // their own in getLastNodeFromBody, so their default branch compares against the
            // scope's last non-whitespace token.
            if (type == IXASTNode.METHOD_DECLARATION || type == IXASTNode.TYPE_DECLARATION ||
                type == IXASTNode.BLOCK || type == IXASTNode.IF_STATEMENT ||
                type == -125 || type == IXASTNode.WHILE_STATEMENT ||
                type == IXASTNode.FOR_STATEMENT || type == IXASTNode.DO_STATEMENT ||
                type == IXASTNode.SWITCH_CASE || type == IXASTNode.SWITCH_STATEMENT ||
                type == IXASTNode.TRY_STATEMENT || type == IXASTNode.CATCH_CLAUSE ||
                type == -126 || type == IXASTNode.INITIALIZER ||
                type == IXASTNode.ANONYMOUS_CLASS_DECLARATION || type == IXASTNode.ARRAY_INITIALIZER ||
                type == IXASTNode.PARENTHESIZED_EXPRESSION || type == -104 ||
                type == -106 || type == -139 ||
                type == -105 || type == -134 ||
                type == IXASTNode.ENHANCED_FOR_STATEMENT || type == IXASTNode.ANNOTATION_TYPE_DECLARATION ||
                type == IXASTNode.ANNOTATION_TYPE_MEMBER_DECLARATION || type == IXASTNode.ENUM_DECLARATION ||
                type == IXASTNode.ENUM_CONSTANT_DECLARATION || type == -141) {
               return true;
            }
            
         }
         return false;
      }
      
      // Returns the leaf that closes the contents of node, or null when node is null or its body
      // is empty. Example: for a block written as {a();} the leaf before the closing brace is the
      // semicolon, so that semicolon is returned; for {} the leaf before the closing brace is the
      // opening brace, so null is returned.
      private IXASTNode getLastNodeFromBody(IXASTNode node) {
         IXASTNode body_node = null;
         // With a null node, body_node stays null, and the caller's equals check then yields
         // false.
         if (node != null) {
            switch (node.getNodeType()) {
               // wrapper nodes take the body of their parent
               case -140:
               case -106:
               case -105:
                  body_node = getLastNodeFromBody(node.getParent());
                  break;
               case -104:
                  // Only an opening brace is resolved; a closing brace, or a brace without a
                  // parent, leaves body_node null.
                  IXBrace brace = (IXBrace)node;
                  IXASTNode brace_parent = brace.getParent();
                  if (brace_parent != null && brace.isOpenScope()) {
                     // A brace that belongs to a BLOCK delegates to the BLOCK case, so both paths
                     // give the same answer for that block.
                     if (brace_parent.getNodeType() == IXASTNode.BLOCK) {
                        body_node = getLastNodeFromBody(brace_parent);
                     } else {
                        // For other brace owners, the matching closing brace is found directly and
                        // its preceding leaf is used; a missing match leaves the result null.
                        IXBrace close_brace = (IXBrace)brace.getCorrespondingCloseScope();
                        if (close_brace != null) {
                           body_node = close_brace.getPreviousLeafNode();
                           // The preceding leaf being this opening brace means the braces enclose
                           // nothing.
                           if (body_node == brace) {
                              body_node = null;
                           }
                        }
                     }
                  }
                  break;
               // Type, annotation-type and enum declarations each take the leaf before their
               // closing brace, and treat reaching the opening brace as an empty body.
               case IXASTNode.TYPE_DECLARATION:
                  IXTypeDeclaration tdecl = (IXTypeDeclaration)node;
                  body_node = tdecl.getCloseBrace().getPreviousLeafNode();
                  if (body_node == tdecl.getOpenBrace()) {
                     body_node = null;
                  }
                  break;
               case IXASTNode.ANNOTATION_TYPE_DECLARATION:
                  IXAnnotationTypeDeclaration ann_decl = (IXAnnotationTypeDeclaration)node;
                  body_node = ann_decl.getCloseBrace().getPreviousLeafNode();
                  if (body_node == ann_decl.getOpenBrace()) {
                     body_node = null;
                  }
                  break;
               case IXASTNode.ENUM_DECLARATION:
                  IXEnumDeclaration enum_decl = (IXEnumDeclaration)node;
                  body_node = enum_decl.getCloseBrace().getPreviousLeafNode();
                  if (body_node == enum_decl.getOpenBrace()) {
                     body_node = null;
                  }
                  break;
               case IXASTNode.BLOCK:
                  IXBlock block = (IXBlock)node;
                  // A block may have no closing brace, so it is checked here; in that case the
                  // result stays null.
                  IXBrace close_block = block.getCloseBrace();
                  if (close_block != null) {
                     body_node = close_block.getPreviousLeafNode();
                     if (body_node == block.getOpenBrace()) {
                        body_node = null;
                     }
                  }
                  break;
               // A method's last element is taken from its body block, so the method's own braces
               // are never compared directly.
               case IXASTNode.METHOD_DECLARATION:
                  IXMethodDeclaration mdecl = (IXMethodDeclaration)node;
                  body_node = getLastNodeFromBody(mdecl.getBody());
                  break;
               // Catch clauses, the IXFinallyBlock case and try statements all recurse into their
               // body, so the answer comes from the BLOCK case of that body.
               case IXASTNode.CATCH_CLAUSE:
                  IXCatchClause cclause = (IXCatchClause)node;
                  body_node = getLastNodeFromBody(cclause.getBody());
                  break;
               case -126:
                  IXFinallyBlock fblock = (IXFinallyBlock)node;
                  body_node = getLastNodeFromBody(fblock.getBody());
                  break;
               // Only the try body is used; catch clauses and a finally part are separate scopes
               // with cases of their own.
               case IXASTNode.TRY_STATEMENT:
                  IXTryStatement try_stat = (IXTryStatement)node;
                  body_node = getLastNodeFromBody(try_stat.getBody());
                  break;
               // Only the then branch is used. Example: for if (x) y(); the then statement falls
               // to the default case and yields its last token, the semicolon; a braced then
               // branch recurses into BLOCK instead.
               case IXASTNode.IF_STATEMENT:
                  IXIfStatement if_stat = (IXIfStatement)node;
                  IXStatement then_stat = if_stat.getThenStatement();
                  body_node = getLastNodeFromBody(then_stat);
                  break;
               // The IXElseStatement case reads its own body statement, so an else branch is
               // judged on its own contents and not on the if's then branch.
               case -125:
                  IXElseStatement else_stat = (IXElseStatement) node;
                  IXStatement else_body = else_stat.getBody();
                  body_node = getLastNodeFromBody(else_body);
                  break;
               // While, do and for loops all recurse into their body statement, which is either a
               // block or a single statement handled by the default case.
               case IXASTNode.WHILE_STATEMENT:
                  IXWhileStatement whl_stat = (IXWhileStatement)node;
                  IXStatement whl_body = whl_stat.getBody();
                  body_node = getLastNodeFromBody(whl_body);
                  break;
               case IXASTNode.DO_STATEMENT:
                  IXDoStatement do_stat = (IXDoStatement)node;
                  IXStatement do_body = do_stat.getBody();
                  body_node = getLastNodeFromBody(do_body);
                  break;
               case IXASTNode.FOR_STATEMENT:
                  IXForStatement for_stat = (IXForStatement)node;
                  IXStatement for_body = for_stat.getBody();
                  body_node = getLastNodeFromBody(for_body);
                  break;
               // A switch case has no braces of its own, so the answer comes from its final
               // statement, traced down through that statement's own case.
               case IXASTNode.SWITCH_CASE:
                  IXSwitchCase scase = (IXSwitchCase)node;
                  List clist = scase.caseStatements();
                  // A case label with no statements leaves the result null, so no node is ever
                  // last in it.
                  if (clist != null && clist.size() > 0) {
                     IXASTNode stat = (IXASTNode)clist.get(clist.size() - 1);
                     body_node = getLastNodeFromBody(stat);   
                  }
                  break;
               // The switch statement as a whole uses the leaf before its closing brace, which
               // lies inside the last case.
               case IXASTNode.SWITCH_STATEMENT:
                  IXSwitchStatement sstat = (IXSwitchStatement)node;
                  body_node = sstat.getCloseBrace().getPreviousLeafNode();
                  if (body_node == sstat.getOpenBrace()) {
                     body_node = null;
                  }
                  break;
               // Anonymous class bodies and array initializers follow the same closing-brace rule
               // as type declarations.
               case IXASTNode.ANONYMOUS_CLASS_DECLARATION:
                  IXAnonymousClassDeclaration anony = (IXAnonymousClassDeclaration)node;
                  body_node = anony.getCloseBrace().getPreviousLeafNode();
                  if (body_node == anony.getOpenBrace()) {
                     body_node = null;
                  }
                  break;
               // An initializer recurses into its body block, so the result matches what the BLOCK
               // case gives for that block.
               case IXASTNode.INITIALIZER:
                  IXInitializer initializer = (IXInitializer)node;
                  body_node = getLastNodeFromBody(initializer.getBody());
                  break;
               case IXASTNode.ARRAY_INITIALIZER:
                  IXArrayInitializer array_initializer = (IXArrayInitializer)node;
                  body_node = array_initializer.getCloseBrace().getPreviousLeafNode();
                  if (body_node == array_initializer.getOpenBrace()) {
                     body_node = null;
                  }
                  break;
               // The IXEmptyDeclaration case has only its semicolon, so that semicolon counts as
               // its last element.
               case -136:
                  IXEmptyDeclaration empty_decl = (IXEmptyDeclaration)node;
                  body_node = empty_decl.getSemiColon();
                  break;
               // Parenthesized expressions, the IXBracketBlock and IXParenthesizedBlock cases, and
               // the IXAngleBracketBlock case use the leaf before their closing delimiter, and
               // null when the delimiters are adjacent.
               case IXASTNode.PARENTHESIZED_EXPRESSION:
                  IXParenthesizedExpression pexp = (IXParenthesizedExpression)node;
                  body_node = pexp.getCloseParenthesis().getPreviousLeafNode();
                  if (body_node == pexp.getOpenParenthesis()) {
                     body_node = null;
                  }
                  break;
               case -139:
                  IXBracketBlock barg = (IXBracketBlock)node;
                  body_node = barg.getCloseBracket().getPreviousLeafNode();
                  if (body_node == barg.getOpenBracket()) {
                     body_node = null;
                  }
                  break;
               case -134:
                  IXParenthesizedBlock parg = (IXParenthesizedBlock)node;
                  body_node = parg.getCloseParenthesis().getPreviousLeafNode();
                  if (body_node == parg.getOpenParenthesis()) {
                     body_node = null;
                  }
                  break;
               case -141:
                  IXAngleBracketBlock angle_block = (IXAngleBracketBlock)node;
                  body_node = angle_block.getCloseBracket().getPreviousLeafNode();
                  if (body_node == angle_block.getOpenBracket()) {
                     body_node = null;
                  }
                  break;
               default:
                  // Any other node, including a single statement reached through recursion, ends
                  // at its last non-whitespace token.
                  body_node = node.getLastNonWhitespaceToken();
            }
         }
         return body_node;
      }
      
      // Convenience form in which the visited node is both the start of the scope search and the
      // node compared.
      private void setLastInBody(IXASTNode node) {
         setLastInBody(node, node);
      }

      // The scope is found from node; last is what is compared with the body's last leaf.
      private void setLastInBody(IXASTNode node, IXASTNode last) {
         // A null node sets no value at all.
         if (node != null) {          
            // The search starts at the node's text context, not at the node itself, so a scope
            // node visited here is compared with its enclosing scope rather than its own body.
            IXASTNode parent = LastInBodyLookup.this.getTextContext(node, false);
            // Climbs one text context at a time until isScopeNode accepts one or the chain runs
            // out.
            while (parent != null && !isScopeNode(parent)) {
               parent = LastInBodyLookup.this.getTextContext(parent, false);
            }
            // When no enclosing scope exists, setBooleanValue is never called and the lookup keeps
            // whatever value it already held.
            if (parent != null)
               LastInBodyLookup.this.setBooleanValue(last != null && last.equals(getLastNodeFromBody(parent)));
         }
      }

      // Every visit method hands its node to setLastInBody and returns false.
      public boolean visit(IXPrimitiveType node) {
         setLastInBody(node);
         return false;
      }
      
      public boolean visit(IXCharacterLiteral node) {
         setLastInBody(node);
         return false;
      }
      
      public boolean visit(IXStringLiteral node) {
         setLastInBody(node);
         return false;
      }
      
      public boolean visit(IXBooleanLiteral node) {
         setLastInBody(node);
         return false;
      }
      
      // Javadoc and other comments are compared like any other leaf, so a comment placed just
      // before a closing brace can be the last element of that body.
      public boolean visit(IXJavadoc node) {
         setLastInBody(node);
         return false;
      }
      
      public boolean visit(IXNullLiteral node) {
         setLastInBody(node);
         return false;
      }
         
      public boolean visit(IXNumberLiteral node) {
         setLastInBody(node);
         return false;
      }
      
      public boolean visit(IXSimpleName node) {
         setLastInBody(node);
         return false;
      }
      
      public boolean visit(IXSuperKeyword node) {
         setLastInBody(node);
         return false;
      }
      
      public boolean visit(IXThisKeyword node) {
         setLastInBody(node);
         return false;
      }
      
      public boolean visit(IXJavadocHeader node) {
         setLastInBody(node);
         return false;
      }
      
      public boolean visit(IXJavadocTag node) {
         setLastInBody(node);
         return false;
      }
      
      public boolean visit(IXCStyleComment node) {
         setLastInBody(node);
         return false;
      }
      
      public boolean visit(IXSingleLineComment node) {
         setLastInBody(node);
         return false;
      }
      
      // Whitespace nodes are compared too; they match only when getPreviousLeafNode returns them
      // as the leaf before a closing delimiter.
      public boolean visit(IXSpace node) {
         setLastInBody(node);
         return false;
      }
      
      public boolean visit(IXTab node) {
         setLastInBody(node);
         return false;
      }
      
      public boolean visit(IXNewLine node) {
         setLastInBody(node);
         return false;
      }
      
      // A brace is compared with the last leaf of its surrounding scope, which is never the
      // closing brace itself, because the closing-delimiter cases take the leaf before it.
      public boolean visit(IXBrace node) {
         setLastInBody(node);
         return false;
      }
      
      public boolean visit(IXParenthesis node) {
         setLastInBody(node);
         return false;
      }
      
      public boolean visit(IXBracket node) {
         setLastInBody(node);
         return false;
      }
      
      public boolean visit(IXSemiColon node) {
         setLastInBody(node);
         return false;
      }
      
      public boolean visit(IXColonColon node) {
         setLastInBody(node);
         return false;
      }
      
      public boolean visit(IXSimpleType node) {
         setLastInBody(node);
         return false;
      }
      
      public boolean visit(IXDot node) {
         setLastInBody(node);
         return false;
      }
      
      public boolean visit(IXComma node) {
         setLastInBody(node);
         return false;
      }
      
      public boolean visit(IXColon node) {
         setLastInBody(node);
         return false;
      }
      
      public boolean visit(IXQMark node) {
         setLastInBody(node);
         return false;
      }
      
      // Operators match only when they are the scope's final leaf, for example inside a
      // parenthesized group whose contents end with one.
      public boolean visit(IXOperator node) {
         setLastInBody(node);
         return false;
      }
      
      public boolean visit(IXModifierKeyword node) {
         setLastInBody(node);
         return false;
      }
      
      public boolean visit(IXSyntaxKeyword node) {
         setLastInBody(node);
         return false;
      }
      
      public boolean visit(IXLine node) {
         setLastInBody(node);
         return false;
      }
      
      public boolean visit(IXModifier node) {
         setLastInBody(node);
         return false;
      }
      
      public boolean visit(IXWildcard node) {
         setLastInBody(node);
         return false;
      }
      
      public boolean visit(IXSynchronizedStatementKeyword node) {
         setLastInBody(node);
         return false;
      }
      
      public boolean visit(IXStaticInitializerKeyword node) {
         setLastInBody(node);
         return false;
      }
      
      public boolean visit(IXJavadocTagType node) {
         setLastInBody(node);
         return false;
      }
      
      public boolean visit(IXJavadocTagName node) {
         setLastInBody(node);
         return false;
      }
      
      public boolean visit(IXJavadocTagValue node) {
         setLastInBody(node);
         return false;
      }
   // Arrows follow the same single-node rule as the other tokens and are compared directly.
   public boolean visit(IXArrow node)
   {
      setLastInBody(node);
      return false;
   }

   // The record declaration is not compared as a whole node; its final non-whitespace token is
   // compared with the last leaf of the enclosing scope.
   public boolean visit(IXRecordDeclaration node)
   {
      // The declaration's own last token is compared, since the whole node never equals a leaf.
      setLastInBody(node, node.getLastNonWhitespaceToken());
      return false;
   }};
}
