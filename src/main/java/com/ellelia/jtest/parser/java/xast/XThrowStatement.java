/*
 * Represents a throw statement on top of a JDT ThrowStatement, holding the throw keyword, the
 * thrown expression and the closing semicolon. The expression node is looked up lazily from the
 * JDT tree. The keyword and semicolon come from parse0 or from the acceptor setters. Visiting and
 * parsing both follow source order: keyword, expression, semicolon.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.NodeLocation;
import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXThrowStatement;
import com.ellelia.jtest.parser.java.xast.acceptors.ISemiColonAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ISyntaxKeywordAcceptor;

import org.eclipse.jdt.core.dom.ThrowStatement;

public class XThrowStatement extends XStatement implements IXThrowStatement, ISyntaxKeywordAcceptor, ISemiColonAcceptor {
   private XExpression _expression = null;

   /* package */ XThrowStatement(final IXAST ast, final XASTNode parent, final ThrowStatement throw_stat) {
      super(ast, parent, throw_stat);
   }

   public final ThrowStatement getThrowStatement() {
      return (ThrowStatement)getASTNode();
   }

   @Override
   public int getNodeType() {
      return THROW_STATEMENT;
   }

   @Override
   protected void accept0(final XASTVisitor visitor, final IXNode.VisitType visit_type) {
      final boolean visitChildren = visitor.visit(this);
      if(visitChildren){
         acceptChild(visitor, getThrowKeyword(), visit_type);
         acceptChild(visitor, getExpression(), visit_type);
         acceptChild(visitor, getSemiColon(), visit_type);
      }
      visitor.endVisit(this);
   }

   @Override
   public final XSyntaxKeyword getThrowKeyword() {
      return _throwKeyword;
   }

   @Override
   public void addSyntaxKeyword(final XSyntaxKeyword syntaxKeyword) {
      _throwKeyword = syntaxKeyword;
   }

   @Override
   public final XSemiColon getSemiColon() {
      return _semiColon;
   }

   @Override
   public void setSemiColon(final XSemiColon semiColon) {
      _semiColon = semiColon;
   }

   @Override
   public final XExpression getExpression() {
      initExpression();
      return _expression;
   }

   private void initExpression() {
      // Null doubles as the not-yet-loaded marker, so if the mapping yields null the lookup is
      // repeated on the next call.
      if(_expression == null){
         _expression =
            (XExpression)getXAST().getXASTNode(this, getThrowStatement().getExpression());
      }
   }

   // ======= IXNodeParser implementation =====//

   @Override
   protected RecordPosition parse0(final XJavaResolver resolver,
                                   final RecordPosition current_position) throws InvalidSyntaxException {

      traceAccessToRemovedMethod();

      RecordPosition new_position = current_position;

      // Only the expression parse advances new_position. The keyword and the expression are
      // therefore both read from current_position, and the semicolon from the position after the
      // expression, which is also the value returned.
      _throwKeyword = XKeywordParser.parseXSyntaxKeyword(resolver, new_position, this, this, "throw");
      new_position = parse(resolver, getExpression(), this, new_position, null, false, false, -1);
      _semiColon = XSymbolParser.parseXSemiColon(resolver, new_position, this, this, false);

      return new_position;
   }

   //==========================================================================
   // IXNode methods
   //==========================================================================

   @Override
   public IXASTNode getFirstNonWhitespaceToken() {
      // Both boundary tokens are fields set by parse0 or the setters, so they are null until one
      // of those has run.
      return _throwKeyword;
   }

   @Override
   public IXASTNode getLastNonWhitespaceToken() {
      return _semiColon;
   }

   @Override
   public final INodeLocation getHighlightPosition() {
      // Without a parsed keyword, the highlight covers the whole statement from its start line and
      // column to its end line and column.
      if(_throwKeyword != null){
         return _throwKeyword.getHighlightPosition();
      } else {
         return new NodeLocation(getStartLine(), getStartColumn(), getEndLine(), getEndColumn());
      }
   }

   @Override
   public final String getOutputString() {
      // Constant label, independent of the thrown expression.
      return "throw";
   }

   //==========================================================================
   // Private instance fields
   //==========================================================================
   private XSyntaxKeyword _throwKeyword;
   private XSemiColon _semiColon;
   //=========================================================================
}
