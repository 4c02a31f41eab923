/*
 * Answers whether a node is virtual. The visitor overrides the general check hook rather than
 * per-type visits, so every node kind meets this one test.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class IsVirtualLookup extends JavaLookup{
   public IsVirtualLookup(String menu) {
      super(menu);
   }

   @Override
   protected JavaLookupVisitor getJavaLookupVisitor() {
      return _visitor;
   }

   private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
      @Override
      protected boolean check(IXNode xNode) {
         // Only an IXASTNode carries the virtual flag, so any other IXNode falls through and
         // records nothing; the test records true or nothing and never false.
         if (xNode instanceof IXASTNode && ((IXASTNode) xNode).isVirtualNode()) {
            setBooleanValue(true);
         }

         return false;
      };
   };
}
