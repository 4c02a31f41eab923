/*
 * Tells whether an import is on demand: true for an import such as java.util.*, false for a
 * single-type import such as java.util.List.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXImportDeclaration;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class IsWildCardLookup extends JavaLookup {

   public IsWildCardLookup(String menu) {
      super(menu);
   }

   protected JavaLookupVisitor getJavaLookupVisitor() {
      return _visitor;
   }

   private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {

      public boolean visit(IXImportDeclaration node) {
         setBooleanValue(node.isOnDemand());
         return false;
      }      
   };
}
