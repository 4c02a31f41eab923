/*
 * Wraps a module uses directive, whose only child is the service name. The name wrapper is created
 * in the constructor through initName, so it is ready before any visit.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXUsesDirective;

import org.eclipse.jdt.core.dom.UsesDirective;

public class XUsesDirective extends XModuleDirective implements IXUsesDirective {
  public XUsesDirective(IXAST xast, XASTNode parent, UsesDirective node) {
    super(xast, parent, node);
    initName();
  }

  @Override
  void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
    final boolean visitChildren = visitor.visit(this);
    if (visitChildren) {
      acceptChild(visitor, getName(), visit_type);
    }
    visitor.endVisit(this);
  }

  @Override
  public int getNodeType() {
    return USES_DIRECTIVE;
  }

  @Override
  protected void initName() {
    // The guard keeps a second call from replacing the name created in the constructor.
    if (_name == null) {
      final UsesDirective astNode = (UsesDirective)getASTNode();
      _name = (IXName)getXAST().getXASTNode(this, astNode.getName());
    }
  }
}
