/*
 * Wraps a JDT Dimension, one array dimension `[]` with optional type annotations, as an XAST node.
 * The annotation list and the bracket block are both created lazily under double-checked locking
 * on volatile fields. The bracket block spans the node's whole location and carries the optional
 * expression supplied through setOptionalExpression. parse0 parses only the bracket block, while
 * accept0 visits the annotations before it.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.exception.InvalidSyntaxException;
import com.ellelia.jtest.parser.api.java.IXAnnotation;
import com.ellelia.jtest.parser.api.java.IXBracketBlock;
import com.ellelia.jtest.parser.api.java.IXDimension;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Dimension;

public class XDimension extends XASTNode implements IXDimension {

  /**
   * Both lazy fields are volatile because their getters read them outside the lock.
   */
  private volatile List<IXAnnotation> _annotations;
  private volatile XBracketBlock _bracketBlock;  
  private XExpression _optionalExpression;
  
  XDimension(IXAST xast, XASTNode parent, Dimension node) {
    super(xast, parent, node);
  }

  @Override
  public int getNodeType() {
    return ASTNode.DIMENSION;
  }

  @Override
  void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
    final boolean visitChildren = visitor.visit(this);
    if ( visitChildren ) {
      acceptChildren(visitor, annotations(), visit_type);
      acceptChild(visitor, getBracketBlock(), visit_type);
    }
    visitor.endVisit(this);
  }

  @Override
  RecordPosition parse0(XJavaResolver resolver, RecordPosition current_position) throws InvalidSyntaxException {
    // Only the bracket block is parsed here. Annotations are reached by visitors but do not move
    // the cursor.
    return parse(resolver, getBracketBlock(), this, current_position, null, false, false, -1);
  }
  
  public List<IXAnnotation> annotations() {
    if(_annotations == null) {
      synchronized (this) {
        if(_annotations == null) {
          _annotations = getXAST().getXASTNodeList(this, ((Dimension)getASTNode()).annotations());
        }
      }
    }
    return _annotations;
  }
  
  @Override
  public final IXBracketBlock getBracketBlock() {
    if (_bracketBlock == null) {
      synchronized (this) {
        if (_bracketBlock == null ) {
          // The block reuses the dimension's own start and end positions, so the brackets cover
          // the full dimension text.
          final XNodeLocation location = new XNodeLocation();
          location.setStartPosition(getLocation().getStartPosition(), false);
          location.setEndPosition(getLocation().getEndPosition(), true);
          XBracketBlock bracketBlock = new XBracketBlock(getXAST(), this, location);
          // The expression is copied only when the block is first created, so
          // setOptionalExpression must be called before the first getBracketBlock call to take
          // effect.
          bracketBlock.setExpression(getExpression());          
          // Published to the volatile field only after it is fully set up, so other threads never
          // see a half-built block.
          _bracketBlock = bracketBlock;
        }
      }
    }
    return _bracketBlock;
  }

  private XExpression getExpression() {
    return _optionalExpression;
  }

  void setOptionalExpression(XExpression expression) {
    _optionalExpression = expression;
  }
  
}
