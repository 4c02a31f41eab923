/*
 * Wraps a method reference of the form Type::name, possibly with type arguments between the colons
 * and the name. The name and type wrappers are created on first access and cached in volatile
 * fields, with a second check under the object's lock so concurrent first calls create only one
 * wrapper each. The double colon and the angle bracket block come from the inherited method
 * reference state.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeMethodReference;

import org.eclipse.jdt.core.dom.TypeMethodReference;

public class XTypeMethodReference extends XMethodReference implements IXTypeMethodReference {

  private volatile XSimpleName _name;
  private volatile IXType _type;

  XTypeMethodReference(IXAST ast, XASTNode parent, TypeMethodReference methodRef) {
    super(ast, parent, methodRef);
  }

  @Override
  public int getNodeType() {
    return TYPE_METHOD_REFERENCE;
  }

  @Override
  void accept0(XASTVisitor visitor, IXNode.VisitType visitType) {
    boolean visitChildren = visitor.visit(this);

    if (visitChildren) {
      // Children are visited in source order: type, ::, optional type arguments, then name.
      acceptChild(visitor, getType(), visitType);
      acceptChild(visitor, getColonColon(), visitType);
      acceptChild(visitor, getOptionalAngleBracketBlock(), visitType);
      acceptChild(visitor, getName(), visitType);
    }

    visitor.endVisit(this);
  }

  @Override
  public IXSimpleName getName() {
    // The unlocked check keeps later calls lock-free once the field is set.
    if (_name == null) {
      synchronized (this) {
        if (_name == null) {
          // The wrapper is created with this node as its parent.
          _name = (XSimpleName)getXAST().getXASTNode(this, ((TypeMethodReference)getASTNode()).getName());
        }
      }
    }

    return _name;
  }

  @Override
  public IXType getType() {
    if (_type == null) {
      synchronized (this) {
        if (_type == null) {
          // Same as the name: checked twice under the lock and attached to this node.
          _type = (IXType)getXAST().getXASTNode(this, ((TypeMethodReference)getASTNode()).getType());
        }
      }
    }

    return _type;
  }
}
