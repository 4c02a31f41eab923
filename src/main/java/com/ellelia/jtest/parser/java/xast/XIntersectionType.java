/*
 * Represents an intersection type such as A & B as a node in the wrapped syntax tree. The
 * component types come from the underlying IntersectionType and are built on first request. The
 * '&' operator nodes are supplied from outside through setOperator. When the node is visited, each
 * component type is visited in order, and the next stored operator is visited after it.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXIntersectionType;
import com.ellelia.jtest.parser.api.java.IXOperator;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.java.xast.acceptors.IOperatorAcceptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.IntersectionType;

public class XIntersectionType extends XType implements IXIntersectionType, IOperatorAcceptor {

  XIntersectionType( IXAST xast, XASTNode parent, IntersectionType type) {

    super( xast, parent, type);
  }

  public int getNodeType() {

    return INTERSECTION_TYPE;
  }

  /**
   * If there are fewer operators than types, the trailing types are visited alone. For example, A
   * & B & C with two operators visits A, &, B, &, C.
   */
  protected void accept0( XASTVisitor visitor, IXNode.VisitType visit_type) {
    boolean continue_visit = visitor.visit( this);
    if( continue_visit && getTypes() != null) {
      Iterator<IXOperator> op_iter = _andOperators != null ?
                          _andOperators.iterator()
                        : Collections.<IXOperator>emptyList().iterator();
      for( IXType type : _types) {
        acceptChild( visitor, type, visit_type);
        if( op_iter.hasNext()) {
          acceptChild( visitor, op_iter.next(), visit_type);
        }
      }
    }
    visitor.endVisit( this);
  }

  /**
   * Uses double-checked locking on the volatile field, so the list is built at most once even with
   * concurrent callers.
   */
  public List<IXType> getTypes() {
    if( _types == null) {
      synchronized( this) {
        if( _types == null) {
          _types = getXAST().getXASTNodeList( this, ((IntersectionType)getType()).types());
        }
      }
    }
    return _types;
  }

  /**
   * Operators are kept in the order they are added, and accept0 pairs them with types by that
   * order.
   */
  public void setOperator( XOperator operator) {
    if( _andOperators == null) {
      _andOperators = new ArrayList<IXOperator>();
    }
    _andOperators.add( operator);
  }

  private List<IXOperator> _andOperators = null;
  private volatile List<IXType> _types = null;
}
