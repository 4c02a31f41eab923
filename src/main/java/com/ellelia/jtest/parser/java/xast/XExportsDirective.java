/*
 * Models a module exports directive node; the handling of its package and module names comes from
 * XModulePackageAccess, and this class supplies only visitor dispatch and its node type.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXExportsDirective;

import org.eclipse.jdt.core.dom.ExportsDirective;

/**
 * Represents an exports directive of a module declaration.
 */
public class XExportsDirective extends XModulePackageAccess implements IXExportsDirective {

   public XExportsDirective(IXAST xast, XASTNode parent, ExportsDirective node) {
      super(xast, parent, node);
   }

   // AST visitor

   @Override
   void accept0(XASTVisitor visitor, IXNode.VisitType visit_type) {
      // Whether children are visited depends on the value visit returns; endVisit follows in every
      // case.
      boolean visitChildren = visitor.visit(this);
      acceptVisitChildren(visitChildren, visitor, visit_type);
      visitor.endVisit(this);
   }

   // Simple properties

   @Override
   public int getNodeType() {
      return EXPORTS_DIRECTIVE;
   }
}
