/*
 * Reports whether a variable is declared volatile by reading the modifier bits of its resolved
 * variable binding. Declarations, names and bindings each reach that binding in their own way.
 * They then share one helper that turns the bits into the recorded boolean, and an unresolved
 * binding records nothing.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

public class IsVolatileLookup extends JavaLookup {

   public IsVolatileLookup(String menu) {
      super(menu);
   }

   protected JavaLookupVisitor getJavaLookupVisitor() {
      return _visitor;
   }

   private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {

      // XModifierUtil.isVolatile tests the modifier bit set, so a field declared private volatile
      // gives true and one declared only final gives false.
      private void setVolatile(int modifier) {
         setBooleanValue(XModifierUtil.isVolatile(modifier));
      }

      public boolean visit(IXVariableDeclarationFragment node) {
         IXVariableBinding variableBinding = node.resolveBinding();
         if (!isNullBinding(variableBinding)) {
            setVolatile(variableBinding.getModifiers());
         }
         return false;
      }

      public boolean visit(IXSingleVariableDeclaration node) {
         IXVariableBinding variableBinding = node.resolveBinding();
         if (!isNullBinding(variableBinding)) {
            setVolatile(variableBinding.getModifiers());
         }
         return false;
      }

      public boolean visit(IXSimpleName node) {
         // The resolved binding passes through getVariableBinding first, and the null-binding
         // check covers both an unresolved name and whatever that helper returns.
         IXVariableBinding variableBinding = getVariableBinding(node.resolveBinding());
         if (!isNullBinding(variableBinding)) {
            setVolatile(variableBinding.getModifiers());
         }
         return false;
      }

      public boolean visit(IXVariableBinding binding) {
         // Only field bindings are tested here, so a binding for a local variable or parameter
         // records nothing, even though a declaration of one is still tested by the visits above.
         if (!isNullBinding(binding) && binding.isField()) {
            setVolatile(binding.getModifiers());
         }
         return false;
      }
   };
}
