/*
 * Wraps a module `provides` directive, holding the service name and the implementation names as
 * wrapper nodes. The implementation list is built lazily from the JDT node, and comma tokens
 * arrive separately through addComma. Traversal interleaves them: the name, then each
 * implementation followed by the next comma if any remain. With three implementations and two
 * commas, the order is impl, comma, impl, comma, impl.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXComma;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXProvidesDirective;
import com.ellelia.jtest.parser.java.xast.acceptors.ICommaAcceptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.ProvidesDirective;

/**
 * The XProvidesDirective class wrapper
 */
public class XProvidesDirective extends XModuleDirective implements IXProvidesDirective, ICommaAcceptor {

  /**
   * Null until implementations() first builds it; after that the same list instance is returned.
   */
  private List<IXName> _implementations = null;

  /**
   * Filled by addComma in call order; accept0 pairs the commas with implementations by position.
   */
  protected List<IXComma> _commas = new ArrayList<>();

  public XProvidesDirective(IXAST xast, XASTNode parent, ProvidesDirective node) {
    super(xast, parent, node);
  }

  void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
    boolean visitChildren = visitor.visit(this);
    if (visitChildren) {
      acceptChild(visitor, getName(), visit_type);
      Iterator<IXName> implementationIterator = implementations().iterator();
      Iterator<IXComma> commasIterator = _commas.iterator();

        while (implementationIterator.hasNext()) {
          acceptChild(visitor, implementationIterator.next(), visit_type);

          // Implementations beyond the comma count are visited without a comma, and commas beyond
          // the implementation count are never visited.
          if (commasIterator.hasNext()) {
            acceptChild(visitor, commasIterator.next(), visit_type);
          }
        }
    }

    visitor.endVisit(this);
  }

  @SuppressWarnings("unchecked")
  public List<IXName> implementations() {
    if (_implementations == null) {
      List<Name> implementations = getProvidesDirective().implementations();
      // Sized to the JDT list, but elements that are not ASTNode are skipped, so the result can be
      // shorter.
      _implementations = new ArrayList<IXName>(implementations.size());
      Iterator<Name> itr = implementations.iterator();
      while(itr.hasNext()) {
        Object obj = itr.next();
        if (obj instanceof ASTNode) {
          _implementations.add((IXName)getXAST().getXASTNode(this, (ASTNode)obj));
        }
      }
    }
    return _implementations;
  }

  private ProvidesDirective getProvidesDirective() {
    return (ProvidesDirective)getASTNode();
  }

  public int getNodeType() {
    return PROVIDES_DIRECTIVE;
  }

  @Override
  protected void initName() {
    if (_name == null) {
      _name = (IXName)getXAST().getXASTNode(this, getProvidesDirective().getName());
    }
  }

  public void addComma(XComma comma) {
    _commas.add(comma);
  }

}
