/*
 * Wraps a JDT array initializer such as {a, b,} and records its braces, its element expressions,
 * the commas between them and an optional trailing comma. parse1 consumes tokens strictly in
 * source order: open brace, each expression with a comma after every one but the last, one more
 * comma attempt for a trailing comma, then the close brace, threading the cursor through every
 * step. Braces and commas can also arrive through the acceptor callbacks, and setCloseBrace links
 * the pair in both directions. accept0 visits the same sequence in the same order, interleaving
 * commas between expressions.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXArrayInitializer;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.java.xast.acceptors.IBraceAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ICommaAcceptor;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ArrayInitializer;

/**
 * This class represents the array initializer node within source code's AST.
 */
public class XArrayInitializer extends XExpression implements IXArrayInitializer, IBraceAcceptor, ICommaAcceptor, IJtestLogger {
   /**
    * Built lazily from the JDT expression list; commas are matched to these by position.
    */
   private List<IXExpression> _expressions;
   /**
    * The optional commas usually are matched with the expressions. Any comma beyond the number of expressions
    * is held by _optionalExtraComma.
    */
   private XComma _optionalExtraComma = null;
   /**
    * parse1 replaces this list, so any commas added earlier through addComma are dropped when
    * parsing runs.
    */
   private List<XComma> _optionalCommas = new ArrayList<XComma>();

   private XBrace _openBrace;
   private XBrace _closeBrace;
   /**
    * Both comment-aware lists are cached on first call using the close brace set at that moment,
    * and they are never recomputed.
    */
   private List _expressionWithComments;
   private List _expressionWithCommentAndWhitespaces;

   XArrayInitializer(IXAST ast, XASTNode parent, ArrayInitializer array_initializer) {
      super(ast, parent, array_initializer);
   }

   public final ArrayInitializer getArrayInitializer() {
      return (ArrayInitializer)getASTNode();
   }

   @Override
   public int getNodeType() {
      return ARRAY_INITIALIZER;
   }

   @Override
   public final XBrace getOpenBrace() {
      return _openBrace;
   }

   @Override
   public final XBrace getCloseBrace() {
      return _closeBrace;
   }

   /**
    * @see com.ellelia.jtest.parser.java.xast.acceptors.IBraceAcceptor#setOpenBrace(com.ellelia.jtest.parser.java.xast.XBrace)
    */
   @Override
   public void setOpenBrace(XBrace openBrace) {
      _openBrace = openBrace;
   }

   /**
    * @see com.ellelia.jtest.parser.java.xast.acceptors.IBraceAcceptor#setCloseBrace(com.ellelia.jtest.parser.java.xast.XBrace)
    */
   @Override
   public void setCloseBrace(XBrace closeBrace) {
      _closeBrace = closeBrace;
      // A close brace that arrives without an open brace is still stored, but it is not linked; a
      // warning naming the file is logged instead.
      if(_openBrace == null) {
         warn(MessageFormat.format("Error while processing: {0}. Corresponding open brace is null. Token position may be invalid", getXCompilationUnit().getFileName()));
         return;
      }
      _openBrace.setRespondingCloseScope(_closeBrace);
      _closeBrace.setCorrespondingOpenScope(_openBrace);
   }

   public final List<XComma> getOptionalCommas() {
      // Returns the live list rather than a copy.
      return _optionalCommas;
   }

   /**
    * @see com.ellelia.jtest.parser.java.xast.acceptors.ICommaAcceptor#addComma(XComma)
    */
   @Override
   public void addComma(XComma comma) {
      // Keeps at most one comma between each pair of expressions, in arrival order. With two expressions,
      // a second comma goes to the trailing slot, and each later one replaces it.
      if(_optionalCommas.size() < expressions().size() - 1) {
         _optionalCommas.add(comma);
      }
      else {
         _optionalExtraComma = comma;
      }
   }

   @Override
   public final XComma getOptionalTrailingComma() {
      // Null when the initializer has no trailing comma.
      return _optionalExtraComma;
   }

   public final List<IXExpression> expressions() {
      initExpressions();
      return _expressions;
   }

   public List expressionsWithComment(){
      if(_expressionWithComments == null){
         _expressionWithComments = InternalParserUtil.bodyWithComment(expressions(), _closeBrace); 
      }
      return _expressionWithComments;
   }

   public final List expressionWithCommentAndWhitespaces(){
      if(_expressionWithCommentAndWhitespaces == null){
         _expressionWithCommentAndWhitespaces = InternalParserUtil.bodyWithCommentAndWhitespaces(expressions(), _closeBrace); 
      }
      return _expressionWithCommentAndWhitespaces;
   }

   @Override
   protected final void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
      boolean visitChildren = visitor.visit(this);

      if(visitChildren){
         acceptChild(visitor, getOpenBrace(), visit_type);
         if(expressions() != null) {
            // Commas are interleaved by index: with 3 expressions and 2 commas the order is e0 c0
            // e1 c1 e2; if fewer commas were recorded, the later expressions are visited without
            // one.
            Iterator iter = expressions().iterator();
            Iterator iter_commas = getOptionalCommas().iterator();
            while(iter.hasNext()) {
               acceptChild(visitor, (XASTNode)iter.next(), visit_type);
               if (iter_commas.hasNext()) {
                  acceptChild(visitor, (XASTNode)iter_commas.next(), visit_type);
               }
            }
            // The trailing comma comes after all expressions and before the close brace, matching
            // source order.
            acceptChild(visitor, getOptionalTrailingComma(), visit_type);
         }
         acceptChild(visitor, getCloseBrace(), visit_type);
      }

      visitor.endVisit(this);
   }

   @Override
   final RecordPosition parse1(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
      _openBrace = XSymbolParser.parseXBrace(resolver, current_position, this, this, true, /* is_force_expansion */ false);
      // The type binding is set only on a brace that parsed as valid.
      if (_openBrace != null && _openBrace.isValid()) {
         _openBrace.setTypeBinding(resolveTypeBinding());
      }

      if(expressions() != null) {
         // A fresh list keeps repeated parsing from accumulating duplicate commas.
         _optionalCommas = new ArrayList<XComma>();
         List exps = this.expressions();
         int len = exps.size();
         for(int i = 0; i < len; i++) {
            // The open brace, not this node, is passed as the scope argument for each element.
            current_position = parse(resolver, (XASTNode)exps.get(i), _openBrace, current_position, null, false, false, -1);

            // Commas are tried only between elements, so for 3 expressions they are tried after
            // index 0 and index 1; absent or invalid commas are not recorded, so the list may hold
            // fewer than len-1.
            if(i + 1 < len) {
               XComma comma = XSymbolParser.parseXComma(resolver, current_position, this, _openBrace, false);
               if (comma != null && comma.isValid()) {
                  _optionalCommas.add(comma);
               }
            }
         }

         // After the last element, one extra comma is tried with new_scope true and, if valid,
         // kept as the trailing comma.
         XComma comma = XSymbolParser.parseXComma(resolver, current_position, this, _openBrace, /* new_scope */ true);
         if (comma != null && comma.isValid()) {
            comma.setTypeBinding(resolveTypeBinding());
            _optionalExtraComma = comma;
         }
      }

      // The close brace is parsed with the open brace as its scope; when expressions() is null,
      // the comma handling above is skipped entirely.
      _closeBrace = XSymbolParser.parseXBrace(resolver, current_position, this, _openBrace, false, /* is_force_expansion */ false);
      if (_closeBrace != null && _closeBrace.isValid()) {
         _closeBrace.setTypeBinding(resolveTypeBinding());
      }
      
      // The returned cursor sits after the close brace.
      return current_position;
   }

   @Override
   public IXASTNode getFirstNonWhitespaceToken() {
      // Both boundary tokens are the braces, which are null until they are parsed or set.
      return _openBrace;
   }
   
   @Override
   public IXASTNode getLastNonWhitespaceToken() {
      return _closeBrace;
   }

   private void initExpressions() {
      if(_expressions == null) {
    	  _expressions = getXAST().getXASTNodeList(this, getArrayInitializer().expressions());
      }
   }
}
