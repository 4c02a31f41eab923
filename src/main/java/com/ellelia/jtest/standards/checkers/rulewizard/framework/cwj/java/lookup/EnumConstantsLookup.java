/*
 * Stores, through setValue, the enumConstants() result of the enum declaration the visitor
 * reaches, then returns false. The visitor is created once and returned on every call.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

/**
 * Searches for enum constants declaration node
 */
public class EnumConstantsLookup extends JavaLookup {

   public EnumConstantsLookup(String menu) {
      super(menu);
   }

   @Override
   protected JavaLookupVisitor getJavaLookupVisitor() {
      return _visitor;
   }

   private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
      @Override
      public boolean visit(IXEnumDeclaration node) {
         // The constants are stored as returned, with no copying, filtering or empty check here.
         setValue(node.enumConstants());
         return false;
      }
   };

}
