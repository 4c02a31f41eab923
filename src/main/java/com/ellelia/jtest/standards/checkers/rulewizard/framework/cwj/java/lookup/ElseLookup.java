/*
 * Yields the body of an if statement's else branch. The visitor handles only IXIfStatement nodes.
 * When getOptionalElseStatement returns a branch, the handler passes that branch's
 * getBodyWithComment result to setValue.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXElseStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

/**
 * <p>Visits <code>IXIfStatement</code> nodes, collecting else-statements.</p>
 */
public class ElseLookup extends JavaLookup {

   public ElseLookup(String menu) {
      super(menu);
   }

   @Override
   protected JavaLookupVisitor getJavaLookupVisitor() {
      return _visitor;
   }

   private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
      @Override
      public boolean visit(IXIfStatement node) {
         IXElseStatement else_stat = node.getOptionalElseStatement();
         // An if with no else never reaches setValue, so that statement produces no value at all
         // instead of a null one.
         if(else_stat != null) {
            setValue(else_stat.getBodyWithComment());
         }
         
         return false;
      }
   };
}
