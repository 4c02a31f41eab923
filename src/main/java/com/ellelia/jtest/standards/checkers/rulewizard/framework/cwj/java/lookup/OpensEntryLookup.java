/*
 * Sets as value any simple or qualified name that appears in the module list of the opens
 * directive directly enclosing it. Both name handlers share setOpens, which checks the parent
 * node.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXOpensDirective;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class OpensEntryLookup extends JavaLookup {
  public OpensEntryLookup(String menu) {
    super(menu);
  }

  protected JavaLookupVisitor getJavaLookupVisitor() {
    return _visitor;
  }

  private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
    public boolean visit(IXSimpleName node) {
      return setOpens(node, node.getParent());
    }

    public boolean visit(IXQualifiedName node) {
      return setOpens(node, node.getParent());
    }
  };

  /**
   * Returns false once a name matches and true otherwise, so an unlisted name lets the visit go
   * on. xParent is dereferenced without a check, so every name passed here must have a parent.
   */
  private boolean setOpens(IXName node, IXASTNode xParent) {
    if (IXASTNode.OPENS_DIRECTIVE == xParent.getNodeType() &&
        ((IXOpensDirective)xParent).modules().contains(node)) {
      setValue(node);
      return false;
    }
    return true;
  }
}
