/*
 * Adds nodes to a parsed compilation unit's tree, built from its lexer tokens: keywords,
 * punctuation, operators, whitespace and comments. expandNodes runs two passes over the same token
 * list. Each pass looks tokens up in a node list collected from the unit and removes nodes from it
 * as tokens advance, so the list is collected again before each pass and once more before
 * prev/next links are rebuilt. In the first pass a token goes to the smallest node whose range
 * covers it, then climbs to the nearest ancestor implementing the matching acceptor interface. In
 * the second pass whitespace and comments are hung on the node that starts next, and a running
 * correction shifts token offsets after two token types whose text is longer than their index
 * range.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAngleBracketBlock;
import com.ellelia.jtest.parser.api.java.IXImportDeclaration;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXModifier;
import com.ellelia.jtest.parser.api.java.IXModuleDeclaration;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXYieldStatement;
import com.ellelia.jtest.parser.java.xast.acceptors.DummyAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.IAngleBracketAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.IAnnotationSignAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.IArrowAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.IBaseAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.IBraceAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.IBracketAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.IColonAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.IColonColonAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ICommaAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.IDotAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.IEmptyDeclarationAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.IModuleSyntaxKeyword;
import com.ellelia.jtest.parser.java.xast.acceptors.IOperatorAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.IParenthesisAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.IQuestionMarkAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ISemiColonAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.IStaticImportAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.IStaticInitializerKeywordAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ISuperKeywordAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ISynchronizedKeywordAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ISyntaxKeywordAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.IThisKeywordAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.IVarargsAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.IWildcardAcceptor;
import com.ellelia.jtest.parser.java.xast.util.NodeCollectorVisitor;
import com.ellelia.jtest.parser.java.xast.util.TokenAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.antlr.v4.runtime.Token;

/**
 * Holds per-run state (node list, last node, javadoc list, correction value) that expandNodes
 * rebuilds as it goes; the factory is bound to the unit's XAST at construction.
 */
public class XASTExpander implements IJtestLogger {

   /**
    * Both passes remove nodes from the list on the assumption that token offsets only grow, so
    * tokens must come in ascending offset order for the text the unit was parsed from.
    */
   public XASTExpander(List<Token> tokens, XCompilationUnit cunit) {
      _tokens = tokens;
      _cunit = cunit;
      _factory = new XFactory(getXAST());
   }

   public void expandNodes() {
      // Fills nodes with the parsed tree for the first pass to locate covering nodes.
      collectASTNodes();
      expandXASTNodes();
      // Collecting again is required because expandXASTNodes removed nodes from the list; this
      // collection runs after the first pass and also yields the javadoc nodes that
      // expandTextNodes must not duplicate.
      collectASTNodesWithJavadoc();
      expandTextNodes();
      // Collected once more because expandTextNodes also removes from the list; this fresh list is
      // what correctPrevNextNodes links.
      collectASTNodes();
      correctPrevNextNodes();
      // Runs the resolver clean-up again after the last collection.
      doPostExpandJob();
   }

   /**
    * Links the collected nodes into a doubly linked chain in collection order. The head is taken
    * off the list to serve as the first prev, so afterwards the list lacks it; an empty list makes
    * removeFirst throw NoSuchElementException. The head receives only a next link, and
    * cleanPrevNextFlags runs for each node after it.
    */
   private void correctPrevNextNodes() {
      XASTNode prev = (XASTNode)nodes.removeFirst();
      for (IXASTNode node : nodes) {
         XASTNode currientNode = (XASTNode)node;
         prev.setNextNode(currientNode);
         currientNode.setPreviousNode(prev);
         prev = currientNode;
         currientNode.cleanPrevNextFlags();
      }
   }

   /**
    * Runs before every collection and once at the end; it acts only on the resolver's recorded
    * positions.
    */
   private void doPostExpandJob() {
      _cunit.getXAST().getResolver().cleanUpRecordPos();
   }

   /**
    * Reads only _cunit, which is why the constructor can call it before _factory is assigned.
    */
   private IXAST getXAST() {
      return (IXAST)_cunit.getXAST();
   }

   private void collectASTNodesWithJavadoc() {
      // Differs from collectASTNodes only in its second flag; the javadoc list read below feeds
      // addMultipleLinesComment.
      NodeCollectorVisitor visitor = new NodeCollectorVisitor(true, true, false);
      collectASTNodesImpl(visitor);
      javadocNodes = visitor.getJavadocNodes();
   }

   private void collectASTNodes() {
      collectASTNodesImpl(new NodeCollectorVisitor(true, false, false));
   }

   /**
    * Replaces nodes and lastNode with a fresh traversal of the whole unit. lastNode is the
    * trailing fallback in addWhitespacesAndComments; getLast throws NoSuchElementException if the
    * visitor collects nothing.
    */
   private void collectASTNodesImpl(NodeCollectorVisitor visitor) {
      doPostExpandJob();
      _cunit.accept(visitor);
      nodes = visitor.getNodes();
      lastNode = nodes.getLast();
   }

   /**
    * Wraps the token in a TokenAdapter with the correction accumulated so far, passing the same
    * value for both offset arguments; with no correction the original token is returned. Each pass
    * starts at zero, so a token gets the same adjustment in both passes.
    */
   private Token adjustToken(Token token) {
      if (_correctionValue > 0) {
         return new TokenAdapter(token, _correctionValue, _correctionValue);
      }
      else {
         return token;
      }
   }

   /**
    * First pass: each listed token type becomes a node attached through addNode, and unlisted
    * types are skipped. Whitespace and comment types are handled by expandTextNodes instead.
    */
   private void expandXASTNodes() {
      for (Token token_ : _tokens) {
         // Adjusting before dispatch makes both the covering-node lookup and the created node use
         // corrected offsets; a correction token is itself adjusted by the earlier total before
         // adding its own.
         Token token = adjustToken(token_);
         switch (token.getType()) {
            case 1:
               addModuleSyntaxKeyword(token);
               break;
            case 12:
            case 14:
            case 16:
            case 17:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 25:
            case 26:
            case 27:
            case 29:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 38:
            case 40:
            case 41:
            case 42:
            case 43:
            case 48:
            case 49:
            case 50:
            case 53:
            case 55:
            case 58:
            case 59:
            case 60:
            case 61:
            case 63:
            case 64:
            case 65:
               addSyntaxKeyword(token);
               break;
            case 47:
               addRecordKeyword(token);
               break;
            case 52:
               addStaticKeyword(token);
               break;
            case 54:
               addSuperKeyword(token);
               break;
            case 56:
               addSynchronizedKeyword(token);
               break;
            case 57:
               addThisKeyword(token);
               break;
            case 67:
               addYieldKeyword(token);
               break;
            case 73:
            case 74:
               // These two types create no node; they only grow the correction applied to every
               // later token.
               applyCorrectionValue(token);
               break;
            case 76:
               addLeftParenthesis(token);
               break;
            case 77:
               addRightParenthesis(token);
               break;
            case 78:
               addLeftBrace(token);
               break;
            case 79:
               addRightBrace(token);
               break;
            case 80:
               addLeftBracket(token);
               break;
            case 81:
               addRightBracket(token);
               break;
            case 82:
               addSemicolonNode(token);
               break;
            case 83:
               addComma(token);
               break;
            case 84:
               addDotNode(token);
               break;
            case 85:
               addVarArgs(token);
               break;
            case 86:
               addAt(token);
               break;
            case 87:
               addColonColon(token);
               break;
            case 88:
            case 91:
            case 92:
            case 96:
            case 97:
            case 98:
            case 99:
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 107:
            case 108:
            case 109:
            case 110:
            case 111:
            case 112:
            case 113:
            case 114:
            case 115:
            case 116:
            case 117:
            case 118:
            case 119:
            case 120:
            case 121:
            case 122:
               // Besides this group, wildcard and angle-bracket tokens also reach addOperatorNode
               // when their filters fail.
               addOperatorNode(token);
               break;
            case 89:
               addRightAngleBracket(token);
               break;
            case 90:
               addLeftAngleBracket(token);
               break;
            case 93:
               addQuestionMark(token);
               break;
            case 94:
               addColonNode(token);
               break;
            case 95:
               addArrow(token);
               break;
            case 106:
               addWildcard(token);
               break;
            default:
               break;
         }
      }
      // Reset so expandTextNodes recomputes the same corrections from the start of the token list.
      _correctionValue = 0;
   }

   /**
    * Measures how far a token's text outruns its index range: text length minus (stop - start +
    * 1). For text of 8 characters at start 100 and stop 102 the range holds 3, so 5 is added. Zero
    * or negative differences are ignored, so the total only grows within a pass.
    */
   private void applyCorrectionValue(Token token) {
      int correctionValue = token.getText().length() - (token.getStopIndex() - token.getStartIndex() + 1);
      if (correctionValue > 0) {
         info("Invalid token detected: " + token + " for file: " + _cunit.getFileName());
         _correctionValue += correctionValue;
      }
   }

   /**
    * Second pass over the same tokens: spaces, tabs, line breaks and comments become nodes hung on
    * existing nodes as leading or trailing text, not found by covering range. The correction types
    * are handled again so offsets match the first pass; all other types are ignored.
    */
   private void expandTextNodes() {
      for (Token token_ : _tokens) {
         Token token = adjustToken(token_);
         switch (token.getType()) {
            case 73:
            case 74:
               applyCorrectionValue(token);
               break;
            case 124:
               addSpace(token);
               break;
            case 125:
               addTab(token);
               break;
            case 126:
            case 127:
            case 128:
               addNewLine(token);
               break;
            case 131:
               addSingleLineComment(token);
               break;
            case 130:
               addMultipleLinesComment(token);
               break;
         }
      }
      _correctionValue = 0;
   }

   private void addNewLine(Token token) {
      addWhitespacesAndComments(token, _factory.createNewLine(token));
   }

   private void addSpace(Token token) {
      addWhitespacesAndComments(token, _factory.createSpace(token));
   }

   private void addTab(Token token) {
      addWhitespacesAndComments(token, _factory.createTab(token));
   }

   /**
    * Comments, unlike spaces, tabs and new lines, also get the receiving node as parent.
    */
   private void addSingleLineComment(Token token) {
      addWhitespacesAndComments(token, _factory.createSingleLineComment(token), true);
   }

   /**
    * Skips a block comment whose start offset equals that of a collected javadoc node, since that
    * comment is in the tree already. The match compares the corrected token start by a linear scan
    * of javadocNodes for every block comment.
    */
   private void addMultipleLinesComment(Token token) {
      boolean isJavadoc = false;
      Iterator<IXJavadoc> iterator = javadocNodes.iterator();
      while (iterator.hasNext()) {
         IXJavadoc node = iterator.next();
         if (node.getStartPosition() == (token.getStartIndex())) {
            isJavadoc = true;
            break;
         }
      }
      // javadoc comments are already present in the tree as nodes
      if (!isJavadoc) {
         addWhitespacesAndComments(token, _factory.createMultiLineComment(token), true);
      }
   }

   private void addWhitespacesAndComments(Token token, IXASTNode nodeToAdd) {
      addWhitespacesAndComments(token, nodeToAdd, false);
   }

   /**
    * Attaches text as leading text of the biggest node starting at the nearest offset at or after
    * the token. A token that starts after every remaining node goes to lastNode as trailing text
    * instead. For example, a space at 40 followed by nodes starting at 42 goes in front of the
    * longest of them, not the innermost.
    */
   private void addWhitespacesAndComments(Token token, IXASTNode nodeToAdd, boolean bSetParent) {
      IXASTNode node = findNearestNode(token);
      if (node == null) {
         node = lastNode;
         ((XASTNode)node).addNodeToTrailingWhitespaceAndComment(nodeToAdd);
      }
      else {
         ((XASTNode)node).addNodeToLeadingWhitespaceAndComment(nodeToAdd);
      }
      // Only comments take a parent; it is the receiving node whether the comment was added as
      // leading or trailing text.
      if (bSetParent) {
         ((XASTNode)nodeToAdd).setParent((XASTNode)node);
      }
   }

   /**
    * Pattern shared by the unfiltered add methods: build the node from the token, let addNode find
    * the nearest covering acceptor of the wanted interface, then hand the node to it. When nothing
    * matches, the setter is called on the dummy acceptor.
    */
   private void addDotNode(Token token) {
      XDot dot = _factory.createDot(token);
      IDotAcceptor node = ((IDotAcceptor)addNode(token, IDotAcceptor.class, dot));
      node.setDot(dot);
   }

   /**
    * A wildcard stays a wildcard only when the smallest node covering it is an import declaration;
    * anywhere else the same token is re-added as an operator and the wildcard node built here is
    * dropped.
    */
   private void addWildcard(Token token) {
      XWildCard wildcard = _factory.createWildcard(token);
      IWildcardAcceptor xWildcard = ((IWildcardAcceptor)addNode(token, IWildcardAcceptor.class, wildcard, _IMPORT_DECLARATION_FILTER));
      // This identity check, like the others against _dummyAcceptor, depends on setDebugData
      // returning that same instance.
      if (xWildcard == _dummyAcceptor) {
         addOperatorNode(token);
      }
      else {
         xWildcard.setWildcard(wildcard);
      }
   }

   private void addLeftAngleBracket(Token token) {
      addAngleBracket(token, true);

   }

   private void addRightAngleBracket(Token token) {
      addAngleBracket(token, false);

   }

   /**
    * Angle brackets are kept as brackets only when the smallest covering node is an angle-bracket
    * block; otherwise the token is re-added as an operator. bIsOpen chooses both the factory flag
    * and the setter.
    */
   private void addAngleBracket(Token token, boolean bIsOpen) {
      XAngleBracket angleBracket = _factory.createAngleBracket(token, bIsOpen);
      IAngleBracketAcceptor iAngleBracketAcceptor = ((IAngleBracketAcceptor)addNode(token, IAngleBracketAcceptor.class, angleBracket, _ANGLE_BRACKET_BLOCK_FILTER));

      if (iAngleBracketAcceptor == _dummyAcceptor) {
         addOperatorNode(token);
      }
      else if (bIsOpen) {
         iAngleBracketAcceptor.setOpenAngleBracket(angleBracket);
      }
      else {
         iAngleBracketAcceptor.setCloseAngleBracket(angleBracket);
      }

   }

   /**
    * Has no filter, so as a fallback it looks up the covering node for the same token again and
    * climbs to any IOperatorAcceptor.
    */
   private void addOperatorNode(Token token) {
      XOperator operator = _factory.createOperator(token);
      IOperatorAcceptor node = ((IOperatorAcceptor)addNode(token, IOperatorAcceptor.class, operator));
      node.setOperator(operator);
   }

   /**
    * Serves the long group of keyword types, which climb to the nearest ISyntaxKeywordAcceptor
    * with no filter, unlike the record, yield and module keywords.
    */
   private void addSyntaxKeyword(Token token) {
      XSyntaxKeyword syntaxKeyword = _factory.createSyntaxKeyword(token);
      ISyntaxKeywordAcceptor acceptor = ((ISyntaxKeywordAcceptor)addNode(token, ISyntaxKeywordAcceptor.class, syntaxKeyword));
      acceptor.addSyntaxKeyword(syntaxKeyword);
   }

   /**
    * A semicolon with no covering ISemiColonAcceptor is wrapped by the factory in an empty
    * declaration, which is then attached to the nearest IEmptyDeclarationAcceptor.
    */
   private void addSemicolonNode(Token token) {
      XSemiColon semicolon = _factory.createSemiColon(token);
      ISemiColonAcceptor node = ((ISemiColonAcceptor)addNode(token, ISemiColonAcceptor.class, semicolon));
      if (node == _dummyAcceptor) {
         addEmptyDeclaration(token, semicolon);
      }
      else {
         node.setSemiColon(semicolon);
      }
   }

   private void addEmptyDeclaration(Token token, XSemiColon semicolon) {
      XEmptyDeclaration emptyDeclaration = _factory.createEmptyDeclaration(semicolon);
      IEmptyDeclarationAcceptor acceptor = ((IEmptyDeclarationAcceptor)addNode(token, IEmptyDeclarationAcceptor.class, emptyDeclaration));
      acceptor.addEmptyDeclaration(emptyDeclaration);

   }

   private void addColonNode(Token token) {
      XColon colon = _factory.createColon(token);
      IColonAcceptor node = ((IColonAcceptor)addNode(token, IColonAcceptor.class, colon));
      node.setColon(colon);
   }

   private void addVarArgs(Token token) {
      XVarargs varrgs = _factory.createVarargs(token);
      IVarargsAcceptor node = ((IVarargsAcceptor)addNode(token, IVarargsAcceptor.class, varrgs));
      node.setVarargs(varrgs);
   }

   private void addArrow(Token token) {
      XArrow arrow = _factory.createArrow(token);
      IArrowAcceptor acceptor = ((IArrowAcceptor)addNode(token, IArrowAcceptor.class, arrow));
      acceptor.setArrow(arrow);
   }

   private void addColonColon(Token token) {
      XColonColon colonColon = _factory.createColonColon(token);
      IColonColonAcceptor node = ((IColonColonAcceptor)addNode(token, IColonColonAcceptor.class, colonColon));
      node.setColonColon(colonColon);
   }

   /**
    * Accepted only when the smallest node covering the token is a module declaration; otherwise
    * the keyword goes to the dummy acceptor.
    */
   private void addModuleSyntaxKeyword(Token token) {
      XSyntaxKeyword envySyntaxKeyword = _factory.createSyntaxKeyword(token);
      IModuleSyntaxKeyword acceptor = ((IModuleSyntaxKeyword)addNode(token, IModuleSyntaxKeyword.class, envySyntaxKeyword, _MODULE_DECLARATION_FILTER));
      acceptor.addModuleSyntaxKeyword(envySyntaxKeyword);
   }

   public void addQuestionMark(Token token) {
      XQMark questionMark = _factory.createQuestionMark(token);
      IQuestionMarkAcceptor iQuestionMarkAcceptor = ((IQuestionMarkAcceptor)addNode(token, IQuestionMarkAcceptor.class, questionMark));
      iQuestionMarkAcceptor.setQuestionMark(questionMark);
   }

   private void addSynchronizedKeyword(Token token) {
      XSynchronizedStatementKeyword synchronizedStatementKeyword = _factory.createSynchronizedStatementKeyword(token);
      // The reject-modifier filter returns the dummy when the smallest covering node is a
      // modifier, so a synchronized keyword inside a modifier gets no node here.
      ISynchronizedKeywordAcceptor acceptor = (ISynchronizedKeywordAcceptor)addNode(token, ISynchronizedKeywordAcceptor.class, synchronizedStatementKeyword, _REJECT_MODIFIER_FILTER);
      acceptor.setSynchronizedKeyword(synchronizedStatementKeyword);
   }

   /**
    * First tries the token as a static-initializer keyword, which needs the smallest covering node
    * to be an initializer. Failing that it becomes a static-import keyword under the
    * reject-modifier filter, so a static inside a modifier ends at the dummy acceptor. The
    * initializer node built first is dropped on that path.
    */
   private void addStaticKeyword(Token token) {
      XStaticInitializerKeyword staticInitKeyword = _factory.createStaticInitializerKeyword(token);
      IBaseAcceptor acceptor = addNode(token, IStaticInitializerKeywordAcceptor.class, staticInitKeyword, _INITIALIZER_FILTER);
      if (acceptor != _dummyAcceptor) {
         ((IStaticInitializerKeywordAcceptor)acceptor).setStaticInitializerKeyword(staticInitKeyword);
      }
      else {
         XStaticImportKeyword xstaticImportKeyword = _factory.createStaticImport(token);
         IStaticImportAcceptor importAcceptor = (IStaticImportAcceptor)addNode(token, IStaticImportAcceptor.class, xstaticImportKeyword, _REJECT_MODIFIER_FILTER);
         importAcceptor.setStaticImportKeyword(xstaticImportKeyword);
      }
   }

   private void addRecordKeyword(Token token) {
      XSyntaxKeyword syntaxKeyword = _factory.createSyntaxKeyword(token);
      // Accepted only when the smallest covering node is itself a record declaration, tested by an
      // inline filter rather than a shared instance.
      ISyntaxKeywordAcceptor acceptor = (ISyntaxKeywordAcceptor)addNode(token, ISyntaxKeywordAcceptor.class, syntaxKeyword, node -> node instanceof IXRecordDeclaration);
      acceptor.addSyntaxKeyword(syntaxKeyword);
   }

   private void addYieldKeyword(Token token) {
      XSyntaxKeyword syntaxKeyword = _factory.createSyntaxKeyword(token);
      // Same scheme as addRecordKeyword, with a yield statement as the required node.
      ISyntaxKeywordAcceptor acceptor = (ISyntaxKeywordAcceptor)addNode(token, ISyntaxKeywordAcceptor.class, syntaxKeyword, node -> node instanceof IXYieldStatement);
      acceptor.addSyntaxKeyword(syntaxKeyword);
   }

   private void addSuperKeyword(Token token) {
      XSuperKeyword superKeyword = _factory.createSuperKeyword(token);
      ISuperKeywordAcceptor node = (ISuperKeywordAcceptor)addNode(token, ISuperKeywordAcceptor.class, superKeyword);
      node.setSuperKeyword(superKeyword);
   }

   private void addThisKeyword(Token token) {
      XThisKeyword thisKeyword = _factory.createThisKeyword(token);
      IThisKeywordAcceptor node = (IThisKeywordAcceptor)addNode(token, IThisKeywordAcceptor.class, thisKeyword);
      node.setThisKeyword(thisKeyword);
   }

   private IBaseAcceptor addNode(Token token, Class clazz, IXASTNode nodeToAdd) {
      return addNode(token, clazz, nodeToAdd, null);
   }

   /**
    * Finds the smallest node covering the token, tests the filter on that node alone, then climbs
    * parents to the first instance of clazz. On success the new node gets that ancestor as both
    * tree parent and text parent. If nothing covers the token, filter.accept receives null: the
    * instanceof filters reject it, the modifier filter passes it, and the climb is then skipped so
    * the debug dummy is returned.
    */
   private IBaseAcceptor addNode(Token token, Class clazz, IXASTNode nodeToAdd, INodesFilter filter) {
      IXASTNode node = findXASTNode(token);
      // A rejected filter returns the dummy without debug details, before any climbing.
      if (filter != null && !filter.accept(node)) {
         return _dummyAcceptor.setDebugData();
      }
      while (node != null) {
         if (clazz.isInstance(node)) {
            break;
         }
         else {
            node = node.getParent();
         }
      }
      if (node == null) {
         //not found by token range as parent
         return _dummyAcceptor.setDebugData(token.getText(), nodeToAdd.getFileName(), _cunit);
      }
      ((XASTNode)nodeToAdd).setParent((XASTNode)node);
      ((XASTNode)nodeToAdd).setJavaTextParent(node);
      // Callers cast this to the interface they passed as clazz.
      return (IBaseAcceptor)node;
   }

   private void addAt(Token token) {
      XAnnotationSign atNode = _factory.createAnnotationSign(token);
      IAnnotationSignAcceptor node = ((IAnnotationSignAcceptor)addNode(token, IAnnotationSignAcceptor.class, atNode));
      node.addAnnotationSign(atNode);
   }

   private void addComma(Token token) {
      XComma comma = _factory.createComma(token);
      ICommaAcceptor node = ((ICommaAcceptor)addNode(token, ICommaAcceptor.class, comma));
      node.addComma(comma);
   }

   /**
    * Each parenthesis climbs from its own smallest covering node, so the open and close tokens of
    * a pair may land on different acceptors.
    */
   private void addLeftParenthesis(Token token) {
      XParenthesis xParenthesis = _factory.createParenthesis(token, true);
      IParenthesisAcceptor node = ((IParenthesisAcceptor)addNode(token, IParenthesisAcceptor.class, xParenthesis));
      node.setOpenParenthesis(xParenthesis);
   }

   private void addRightParenthesis(Token token) {
      XParenthesis xParenthesis = _factory.createParenthesis(token, false);
      IParenthesisAcceptor node = ((IParenthesisAcceptor)addNode(token, IParenthesisAcceptor.class, xParenthesis));
      node.setCloseParenthesis(xParenthesis);
   }

   private void addLeftBrace(Token token) {
      XBrace xBrace = _factory.createBrace(token, true);
      IBraceAcceptor node = ((IBraceAcceptor)addNode(token, IBraceAcceptor.class, xBrace));
      node.setOpenBrace(xBrace);
   }

   private void addLeftBracket(Token token) {
      XBracket xBracket = _factory.createBracket(token, true);
      IBracketAcceptor node = ((IBracketAcceptor)addNode(token, IBracketAcceptor.class, xBracket));
      node.setOpenBracket(xBracket);
   }

   private void addRightBracket(Token token) {
      XBracket xBracket = _factory.createBracket(token, false);
      IBracketAcceptor node = ((IBracketAcceptor)addNode(token, IBracketAcceptor.class, xBracket));
      node.setCloseBracket(xBracket);
   }

   private void addRightBrace(Token token) {
      XBrace xBrace = _factory.createBrace(token, false);
      IBraceAcceptor node = ((IBraceAcceptor)addNode(token, IBraceAcceptor.class, xBrace));
      node.setCloseBrace(xBrace);
   }

   /**
    * Returns the longest node among those sharing the smallest start offset at or after the
    * token's start, or null if none remains. Nodes with that start must be adjacent in the list,
    * because the loop stops at the first different start after a match. Example: for a space at 40
    * and three nodes starting at 42 with lengths 20, 10 and 4, the length-20 node is returned.
    */
   private IXASTNode findNearestNode(Token token) {
      int startIndex = token.getStartIndex();
      Queue<IXASTNode> collectedNodes = new LinkedList<IXASTNode>();
      int nearPos = -1;
      for (int i = 0; i < nodes.size(); i++) {
         //nodes are expected ordered according to XAST hierarchy
         IXASTNode node = nodes.get(i);
         int iStartPosition = node.getStartPosition();

         if (iStartPosition < startIndex) {
            if (i == 0) {
               // Only leading nodes are removed, since later tokens start further on; the
               // decrement pairs with the loop's increment so index 0 is checked again.
               nodes.removeFirst();
               // check the new first node again
               i--;
            }
            continue;
         }

         if (nearPos < 0) {
            nearPos = iStartPosition;
         }
         // Reaching a node with a different start ends the collection of nodes sharing the first
         // start.
         if (nearPos != iStartPosition) {
            break;
         }

         collectedNodes.add(node);
      }

      return collectedNodes.isEmpty() ? null : findBiggestNode(collectedNodes);
   }

   /**
    * Returns the smallest node whose range covers the token: start at or before the token's start
    * and end at or after its stop. Nodes ending before the stop are removed, as later tokens end
    * further on. The scan ends at the first node starting after the token, which relies on list
    * order by start. Example: for covering nodes of lengths 101, 46 and 22, the length-22 node is
    * returned.
    */
   private IXASTNode findXASTNode(Token token) {
      int startIndex = token.getStartIndex();
      int endIndex = token.getStopIndex();
      Queue<IXASTNode> collectedNodes = new LinkedList<IXASTNode>();
      for (Iterator<IXASTNode> it = nodes.iterator(); it.hasNext();) {
         //nodes are expected ordered according to XAST hierarchy
         IXASTNode node = it.next();
         int iEndPosition = node.getEndPosition();
         if (iEndPosition < endIndex) {
            it.remove();
            continue;
         }

         int iStartPosition = node.getStartPosition();
         if (iStartPosition > startIndex) {
            break;
         }

         collectedNodes.add(node);
      }
      return collectedNodes.isEmpty() ? null : findSmallestNode(collectedNodes);
   }

   /**
    * Keeps every node tied at the minimum length and returns the last of them in list order. The
    * caller passes a non-empty queue; an empty one would make get(-1) throw.
    */
   private static IXASTNode findSmallestNode(Queue<IXASTNode> collectedNodes) {
      List<IXASTNode> nodeToReturn = new ArrayList<IXASTNode>();
      int minlen = Integer.MAX_VALUE;
      for (IXASTNode node : collectedNodes) {
         if (node.getLength() > minlen) {
            continue;
         }

         if (node.getLength() < minlen) {
            nodeToReturn.clear();
            minlen = node.getLength();
         }

         nodeToReturn.add(node);
      }
      return nodeToReturn.get(nodeToReturn.size() - 1);
   }

   /**
    * Takes the head as the first candidate, removing it from the queue, and replaces it only with
    * a strictly longer node, so among equal lengths the earliest in list order wins.
    */
   private static IXASTNode findBiggestNode(Queue<IXASTNode> collectedNodes) {
      IXASTNode nodeToReturn = collectedNodes.remove();
      for (IXASTNode node : collectedNodes) {
         if (node.getLength() > nodeToReturn.getLength()) {
            nodeToReturn = node;
         }
      }
      return nodeToReturn;
   }

   /**
    * Passes every node except modifiers, and passes null as well.
    */
   private static class RejectModifierFilter implements INodesFilter {

      public boolean accept(IXASTNode node) {
         return !(node instanceof IXModifier);
      }
   }

   private static class AngleBracketBlockFilter implements INodesFilter {

      public boolean accept(IXASTNode node) {
         return node instanceof IXAngleBracketBlock;
      }
   }

   private static class ImportDeclarationFilter implements INodesFilter {

      public boolean accept(IXASTNode node) {
         return node instanceof IXImportDeclaration;
      }
   }

   private static class InitializerFilter implements INodesFilter {
      public boolean accept(IXASTNode node) {
         return node instanceof IXInitializer;
      }
   }

   private static class ModuleDeclarationFilter implements INodesFilter {

      public boolean accept(IXASTNode node) {
         return node instanceof IXModuleDeclaration;
      }
   }

   /**
    * Stateless filters shared by all instances; each tests only the smallest covering node chosen
    * in addNode, never the ancestor finally returned.
    */
   private final static INodesFilter _INITIALIZER_FILTER = new InitializerFilter();
   private final static INodesFilter _REJECT_MODIFIER_FILTER = new RejectModifierFilter();
   private final static INodesFilter _ANGLE_BRACKET_BLOCK_FILTER = new AngleBracketBlockFilter();
   private final static INodesFilter _IMPORT_DECLARATION_FILTER = new ImportDeclarationFilter();
   private final static INodesFilter _MODULE_DECLARATION_FILTER = new ModuleDeclarationFilter();
   /**
    * Returned by addNode when no acceptor applies; the add methods compare results with this field
    * by identity to choose a fallback.
    */
   private final DummyAcceptor _dummyAcceptor = new DummyAcceptor();

   private final List<Token> _tokens;
   /**
    * Working list refilled by collectASTNodesImpl and shortened by both lookups during each pass.
    */
   private LinkedList<IXASTNode> nodes;
   /**
    * Last node of the latest collection; receives trailing text that starts after every remaining
    * node.
    */
   private IXASTNode lastNode;
   private final XCompilationUnit _cunit;
   private final XFactory _factory;
   /**
    * Javadoc nodes from the collection before expandTextNodes, matched by start offset against
    * block comments.
    */
   private List<IXJavadoc> javadocNodes;
   /**
    * Offset shift accumulated within one pass; zero at the start of each pass.
    */
   private int _correctionValue = 0;

   /**
    * Test applied in addNode to the smallest node covering a token; a false result makes addNode
    * return the dummy acceptor.
    */
   public interface INodesFilter {
      public boolean accept(IXASTNode node);
   }

}
