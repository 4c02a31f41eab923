/*
 * Models a super method reference such as Outer.super::m as a method reference whose qualifier and
 * name are looked up lazily from the JDT node. The super keyword and dot are not created here;
 * they arrive only through the acceptor setters setSuperKeyword and setDot. accept0 visits the
 * qualifier, dot, keyword, '::', type arguments and name in source order.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXDot;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSuperKeyword;
import com.ellelia.jtest.parser.api.java.IXSuperMethodReference;
import com.ellelia.jtest.parser.java.xast.acceptors.IDotAcceptor;
import com.ellelia.jtest.parser.java.xast.acceptors.ISuperKeywordAcceptor;

import org.eclipse.jdt.core.dom.SuperMethodReference;

/**
 * Super method reference such as <code>Outer.super::method</code>.
 */
public class XSuperMethodReference extends XMethodReference implements IXSuperMethodReference, ISuperKeywordAcceptor,
    IDotAcceptor {
  
  /**
   * Volatile so that the double-checked locking in getQualifier and getName publishes the
   * looked-up node; each field is filled on the first call and then cached.
   */
  private volatile IXName _qualifier;
  private volatile IXSimpleName _name;
  private IXSuperKeyword _superKeyword;
  /**
   * Only one dot exists here, so setDot overwrites it rather than shifting an earlier dot aside.
   */
  private IXDot _dot;

  XSuperMethodReference(IXAST ast, XASTNode parent, SuperMethodReference methodRef) {
    super(ast, parent, methodRef);
  }

  @Override
  public int getNodeType() {
    return SUPER_METHOD_REFERENCE;
  }

  @Override
  void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
    final boolean children = visitor.visit(this);
    if (children) {
      acceptChild(visitor, getQualifier(), visit_type);
      acceptChild(visitor, _dot, visit_type);
      acceptChild(visitor, getSuperKeyword(), visit_type);
      acceptChild(visitor, getColonColon(), visit_type);
      acceptChild(visitor, getOptionalAngleBracketBlock(), visit_type);
      acceptChild(visitor, getName(), visit_type);
    }
    visitor.endVisit(this);
  }

  @Override
  public IXName getQualifier() {
    // The unlocked test skips the lock once the value is cached, and the second test under the
    // lock keeps two threads from both performing the lookup.
    if (_qualifier == null) {
      synchronized (this) {
        if (_qualifier == null) {
          // Looked up with this node as owner. The name below is looked up the same way.
          _qualifier = (IXName)getXAST().getXASTNode(this, ((SuperMethodReference)getASTNode()).getQualifier());
        }
      }
    }
    return _qualifier;
  }

  @Override
  public IXSimpleName getName() {
    if (_name == null) {
      synchronized (this) {
        if (_name == null) {
          _name = (IXSimpleName)getXAST().getXASTNode(this, ((SuperMethodReference)getASTNode()).getName());
        }
      }
    }
    return _name;
  }

  @Override
  public void setSuperKeyword(XSuperKeyword superKeyword) {
    _superKeyword = superKeyword;
  }

  @Override
  public IXSuperKeyword getSuperKeyword() {
    return _superKeyword;
  }

  @Override
  public void setDot(XDot dot) {
     _dot = dot;
  }
}
