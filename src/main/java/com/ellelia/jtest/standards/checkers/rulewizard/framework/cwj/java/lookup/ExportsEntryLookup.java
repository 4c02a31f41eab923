package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExportsDirective;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

/**
 * Searches for module name node in exports declarations.
 */
public class ExportsEntryLookup extends JavaLookup {

   public ExportsEntryLookup(String menu) {
      super(menu);
   }

   @Override
   protected JavaLookupVisitor getJavaLookupVisitor() {
      return _visitor;
   }

   /**
    * Both simple and qualified names are checked. In each case the name's own parent decides
    * whether it matches.
    */
   private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
      @Override
      public boolean visit(IXSimpleName node) {
         return setExports(node, node.getParent());
      }
      
      @Override
      public boolean visit(IXQualifiedName node) {
         return setExports(node, node.getParent());
      }
   };
   
   
   /**
    * Records the node and returns false only when its parent has node type EXPORTS_DIRECTIVE and
    * lists the node among its modules(). Any other name returns true. The cast relies on node type
    * EXPORTS_DIRECTIVE being carried only by IXExportsDirective nodes; otherwise it throws
    * ClassCastException.
    */
   private boolean setExports(IXName node, IXASTNode xParent) {
      if (IXASTNode.EXPORTS_DIRECTIVE == xParent.getNodeType()) {
         IXExportsDirective exportDirective = (IXExportsDirective) xParent;
         if (exportDirective.modules().contains(node)) {
            setValue(node);
            return false;
         }
      }
      return true;
   }
}
