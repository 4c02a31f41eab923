/*
 * Represents a Java this reference, optionally qualified as in T.this, on top of a JDT
 * ThisExpression. The qualifier node is mapped lazily from the JDT tree and cached. The dot and
 * keyword tokens are filled either by parse1 or by the acceptor setters. Parsing walks the
 * qualifier, then the dot, then the keyword, and hands type bindings down to those tokens;
 * visiting follows the same source order.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXThisExpression;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.java.xast.acceptors.IDotAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.IThisKeywordAcceptor;

import org.eclipse.jdt.core.dom.ThisExpression;

public class XThisExpression extends XExpression implements IXThisExpression, IThisKeywordAcceptor, IDotAcceptor {
   /**
    * Cached qualifier node; null is a valid cached value when the reference is unqualified.
    */
   private XName _optionalQualifier = null;
   /**
    * Separate flag so that an absent qualifier is looked up only once, rather than again on every
    * call that finds null.
    */
   private boolean _isQualifierSet = false;

   /* package */ XThisExpression(final IXAST ast, final XASTNode parent, final ThisExpression thisexp) {
      super(ast, parent, thisexp);
   }

   public final ThisExpression getThisExpression() {
      return (ThisExpression)getASTNode();
   }

   @Override
   public int getNodeType() {
      return THIS_EXPRESSION;
   }

   @Override
   protected void accept0(final XASTVisitor visitor, final IXNode.VisitType visit_type) {
      final boolean visitChildren = visitor.visit(this);
      // The dot is visited only together with a qualifier, since an unqualified this has neither;
      // the keyword is visited in both cases.
      if(visitChildren){
         if(getQualifier() != null){
            acceptChild(visitor, getQualifier(), visit_type);
            acceptChild(visitor, getOptionalDot(), visit_type);
         }
         acceptChild(visitor, getThisKeyword(), visit_type);
      }
      visitor.endVisit(this);
   }

   /**
    * Returns the dot following the qualifier of this {@code "this"} reference (e.g. in <code>T.this</code>);
    * returns null if there is no qualifier.
    */
   @Override
   public final XDot getOptionalDot() {
      return _optionalDot;
   }

   @Override
   public void setDot(final XDot dot) {
      _optionalDot = dot;
   }

   /**
    * Returns the {@code "this"} keyword
    */
   @Override
   public final XThisKeyword getThisKeyword() {
      return _thisKeyword;
   }

   @Override
   public void setThisKeyword(final XThisKeyword thisKeyword) {
      _thisKeyword = thisKeyword;
   }

   /**
    * Returns the optional qualifying name part of this {@code "this"} reference (e.g. T in "T.this"). This method
    * returns null if no name is specified.
    */
   @Override
   public final XName getQualifier() {
      initQualifier();
      return _optionalQualifier;
   }

   private void initQualifier() {
      if(!_isQualifierSet){
         // Maps the JDT qualifier to its X node through the shared XAST; the cast assumes the
         // mapped node is an XName.
         _optionalQualifier =
            (XName)getXAST().getXASTNode(this, getThisExpression().getQualifier());
         _isQualifierSet = true;
      }
   }

   // ======= IXNodeParser implementation =====//*

   @Override
   /* package */ RecordPosition parse1(final XJavaResolver resolver,
                                       final RecordPosition current_position) throws InvalidSyntaxException {
      RecordPosition new_position = current_position;

      // For T.this the qualifier is parsed first, and the dot is read at the position that parsing
      // returned.
      if(getQualifier() != null){
         new_position = parse(resolver, getQualifier(), this, current_position, null, false, false, -1);
         _optionalDot = XSymbolParser.parseXDot(resolver, new_position, this, this);
         // Bindings are copied only onto a dot that was found and is valid; the dot carries the
         // qualifier's type binding and its binding.
         if(_optionalDot != null && _optionalDot.isValid()){
            _optionalDot.setTypeBinding(getQualifier().resolveTypeBinding());
            _optionalDot.setBinding(getQualifier().resolveBinding());
         }
      }

      // The keyword is read at the position after the qualifier, or at current_position when there
      // is none, and keeps a reference to the qualifier.
      _thisKeyword = XKeywordParser.parseXThisKeyword(resolver, new_position, this, this, getQualifier());
      if(_thisKeyword != null && _thisKeyword.isValid()){
         // The keyword gets the type binding of the whole this expression, and only when it was
         // found and is valid.
         _thisKeyword.setTypeBinding(resolveTypeBinding());
      }

      return new_position;
   }

   //==========================================================================
   // IXNode methods
   //==========================================================================

   @Override
   public IXASTNode getFirstNonWhitespaceToken() {
      // A qualified reference starts at its qualifier's first token; otherwise it starts at the
      // keyword, which is also the last token in both cases.
      return getQualifier() != null ? getQualifier().getFirstNonWhitespaceToken() : _thisKeyword;
   }

   @Override
   public IXASTNode getLastNonWhitespaceToken() {
      return _thisKeyword;
   }

   @Override
   public final INodeLocation getHighlightPosition() {
      return getThisKeyword().getHighlightPosition();
   }

   @Override
   public final String getOutputString() {
      final IXTypeBinding tb = resolveTypeBinding();
      // Uses the name of the resolved type binding, so the output is null when the type cannot be
      // resolved.
      return (tb != null ? tb.getName() : null);
   }

   //==========================================================================
   // Private instance fields
   //==========================================================================
   private XDot _optionalDot;
   private XThisKeyword _thisKeyword;
   //=========================================================================
}
