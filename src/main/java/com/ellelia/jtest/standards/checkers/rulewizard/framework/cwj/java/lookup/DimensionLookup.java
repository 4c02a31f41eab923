/*
 * Reports the array dimensions a Java node carries, through one visitor that getJavaLookupVisitor
 * hands to the JavaLookup base. Brackets written on a type go through the array-type handler.
 * Brackets written after a parameter or variable name go through the two declaration handlers.
 * Each handler passes what the node returns to setValue and then returns false.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXArrayType;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

/**
 * <p>Visits array types and variable declarations, collecting their dimensions.</p>
 */
public class DimensionLookup extends JavaLookup {

   public DimensionLookup(String menu) {
      super(menu);
   }

   @Override
   protected JavaLookupVisitor getJavaLookupVisitor() {
      return _visitor;
   }

   private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {
      @Override
      public boolean visit(IXArrayType node) {
         //i.e. Object[] obj2 = new Object[1];
         setValue(node.dimensions());
         
         return false;
      }

      //I.e public boolean isNull(String arr[]) {}
      @Override
      public boolean visit(IXSingleVariableDeclaration node) {
         // This reads extraDimensions rather than dimensions, because here the brackets follow the
         // name and not the type.
         setValue(node.extraDimensions());
         
         return false;
      }

      //I.e. int arr [];
      @Override
      public boolean visit(IXVariableDeclarationFragment node) {
         setValue(node.extraDimensions());
         
         return false;
      }
   };
}
