/*
 * Exposes the statements of a Java module declaration as the lookup's value. The only handler
 * reacts to an IXModuleDeclaration and passes its moduleStatements result to setValue.
 * getJavaLookupVisitor gives the base the same visitor instance on every call.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXModuleDeclaration;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class DirectivesLookup extends JavaLookup{

   public DirectivesLookup(String menu) {
      super(menu);
   }

   @Override
   protected JavaLookupVisitor getJavaLookupVisitor() {
      return _visitor;
   }

   private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
      @Override
      public boolean visit(IXModuleDeclaration node) {
         setValue(node.moduleStatements());
         
         return false;
      }
   };
}
