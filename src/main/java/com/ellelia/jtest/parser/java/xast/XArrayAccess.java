/*
 * Wraps a JDT array access such as a[i] and exposes its array and index as parser nodes, which are
 * resolved lazily from the JDT node on first request. The index is never visited or parsed on its
 * own. It is placed inside a synthesized bracket block, which getBracketBlock builds lazily or
 * parse1 builds eagerly. Parsing and visiting both handle the array expression first and the
 * bracket block second.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXArrayAccess;

import org.eclipse.jdt.core.dom.ArrayAccess;

/**
 * This class represents the array access node within source code's AST.
 */
public class XArrayAccess extends XExpression implements IXArrayAccess {
   /**
    * Null until getArray first resolves it from the JDT node.
    */
   private XExpression _arrayExpression;
   private XExpression _indexExpression;
   /**
    * Volatile so that the double-checked lock in getBracketBlock publishes a fully built block;
    * parse1 replaces it with a block positioned from the parse cursor.
    */
   private volatile XBracketBlock _bracketBlock;

   XArrayAccess(IXAST ast, XASTNode parent, ArrayAccess array_access) {
      super(ast, parent, array_access);
   }

   public final ArrayAccess getArrayAccess() {
      return (ArrayAccess)getASTNode();
   }
   
   @Override
   public final XExpression getIndex() {
      initIndex();
      return _indexExpression;
   }
   
   @Override
   public final XBracketBlock getBracketBlock() {
      if(_bracketBlock == null) {
         synchronized(this) {
           if(_bracketBlock == null) {
              XNodeLocation location = new XNodeLocation();
              // The bracket location is derived from this node's span: start is node start plus
              // one and end is node end, so a node at 10..14 yields a block at 11..14.
              location.setStartPosition(getLocation().getStartPosition() + 1, false);
              location.setEndPosition(getLocation().getEndPosition(), true);
              XBracketBlock bracketBlock = new XBracketBlock(getXAST(), this, location);
              // The index becomes the block's expression, which is how visitors and the parser
              // reach it.
              bracketBlock.setExpression(getIndex());
              _bracketBlock = bracketBlock;
           }
         }
      }
      return _bracketBlock;
   }
   
   @Override
   public int getNodeType() {
      return ARRAY_ACCESS;
   }

   @Override
   public final XExpression getArray() {
      initArray();
      return _arrayExpression;
   }

   /**
    * Get the output string representation of this instance. It is the string representation of this instance not including its potential comments.
    * @return
    */
   @Override
   public final String getOutputString() {
      return getArray().toString();
   }

   @Override
   protected final void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
      // Children are visited only when visit returns true, but endVisit is always called.
      boolean visitChildren = visitor.visit(this);

      if(visitChildren){
    	  acceptChild(visitor, getArray(), visit_type);
    	  acceptChild(visitor, getBracketBlock(), visit_type);
      }

      visitor.endVisit(this);
   }

   @Override
   final RecordPosition parse1(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
      // Parsing the array first advances current_position past it, so the bracket block that
      // follows starts at the next position.
      current_position = parse(resolver, this.getArray(), this, current_position, null, false, false, -1);

      // Build the bracket block after parsing its contained nodes, so its location is not built out-of-order
      _bracketBlock = new XBracketBlock(getXAST(), this, new XNodeLocation(current_position.getNextPosition(), false, current_position.getNextPosition(), false, 1, false));
      // The index must be attached before the block is parsed, so that parsing the block also
      // consumes the index.
      _bracketBlock.setExpression(getIndex());
      current_position = parse(resolver, this.getBracketBlock(), this, current_position, null, false, true, -1);
	  return current_position;
   }

   /**
    * @see com.ellelia.jtest.parser.api.IXNode#getFirstNonWhitespaceToken()
    */
   @Override
   public IXASTNode getFirstNonWhitespaceToken() {
      // Falls back to the bracket block field only when there is no array expression.
      return getArray() != null ? getArray().getFirstNonWhitespaceToken() : _bracketBlock.getFirstNonWhitespaceToken();
   }

   /**
    * @see com.ellelia.jtest.parser.api.IXNode#getLastNonWhitespaceToken()
    */
   @Override
   public IXASTNode getLastNonWhitespaceToken() {
      // Reads the field directly, so parse1 or getBracketBlock must have run first.
      return _bracketBlock.getLastNonWhitespaceToken();
   }

   private void initArray() {
      if (_arrayExpression == null) {
         _arrayExpression = (XExpression)getXAST().getXASTNode(this, getArrayAccess().getArray());
      }
   }

   /**
    * Unsynchronized lazy lookup; the cast assumes the JDT index maps to an XExpression.
    */
   private void initIndex() {
      if (_indexExpression == null) {
         _indexExpression = (XExpression)getXAST().getXASTNode(this, getArrayAccess().getIndex());
      }
   }
}
