/*
 * Represents a type written as a qualified name, then optional annotations, then a simple name, by
 * wrapping a JDT NameQualifiedType. The qualifier and the name are created lazily from the JDT
 * node, using double-checked locking over volatile fields. The dot separator is supplied
 * separately through setDot. Visiting goes qualifier, dot, annotations, then name, which is the
 * order these parts are written.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXDot;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXNameQualifiedType;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.java.xast.acceptors.IDotAcceptor;

import org.eclipse.jdt.core.dom.NameQualifiedType;

public class XNameQualifiedType extends XAnnotableType implements IXNameQualifiedType, IDotAcceptor
{
  private IXDot _dot = null;
  private volatile IXName _qualifier;
  private volatile IXSimpleName _name;
  
  public XNameQualifiedType( IXAST ast, XASTNode parent, NameQualifiedType type )
  {
    super(ast, parent, type);
  }

  public int getNodeType()
  {
    return NAME_QUALIFIED_TYPE;
  }
  
  void accept0( XASTVisitor visitor, IXNode.VisitType visit_type )
  {
    boolean visitChildren = visitor.visit(this);
    if (visitChildren){
      acceptChild(visitor, getQualifier (), visit_type);
      acceptChild(visitor, _dot, visit_type);
      acceptChildren(visitor, annotations(), visit_type);
      acceptChild(visitor, getName (), visit_type);
    }
    visitor.endVisit(this);
  }

  public IXName getQualifier()
  {
    if (_qualifier == null) {
      // The second null check inside the lock stops two threads from both creating the child, and
      // volatile makes the assigned node visible to readers that skip the lock.
      synchronized (this) {
        if (_qualifier == null) {
          _qualifier = (IXName)getXAST().getXASTNode(this, ((NameQualifiedType)getASTNode()).getQualifier());
        }
      }
    }
    return _qualifier;
  }
  
  public IXSimpleName getName()
  {
    if (_name == null) {
      synchronized (this) {
        if (_name == null) {
          _name = (IXSimpleName)getXAST().getXASTNode(this, ((NameQualifiedType)getASTNode()).getName());
        }
      }
    }
    return _name;
  }

  @Override
  public void setDot(XDot dot)
  {
    _dot = dot;
  }
}
