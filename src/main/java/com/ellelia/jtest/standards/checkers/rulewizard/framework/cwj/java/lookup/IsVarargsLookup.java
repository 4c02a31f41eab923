package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.JavaLookupVisitor;

import java.util.List;

/**
 * Boolean lookup for whether a declaration, name or binding is variadic. Nothing is set when a
 * binding is null or the node kind doesn't apply, so the value stays unset rather than false.
 */
public class IsVarargsLookup extends JavaLookup implements IJtestLogger {

   public IsVarargsLookup(String menu) {
      super(menu);
   }

   protected JavaLookupVisitor getJavaLookupVisitor() {
      return _visitor;
   }

   private final JavaLookupVisitor _visitor = new JavaLookupVisitor() {

      // Shared by the name, method declaration and method binding visits. A null binding leaves
      // the value unset.
      private void setMethodKind(IXMethodBinding node) {
         if (!isNullBinding(node)) {
            setBooleanValue(node.isVarargs());
         }
      }

      public boolean visit(IXSingleVariableDeclaration node) {
         // A parameter declaration answers directly from its own varargs flag, so no binding needs
         // to resolve.
         setBooleanValue(node.isVarargs());
         return false;
      }

      public boolean visit(IXSimpleName node) {
         IXBinding binding = node.resolveBinding();
         // Names derived from a parameter go through the parameter check below. Any other name
         // counts only when it resolves to a method.
         if (node.isDerivedFromParameter() && !isNullBinding(binding)) {
            // If the name node is derived from a parameter node, check if the generated binding
            // is a variable binding. If it is, then visit the variable binding which actually represents
            // a parameter. So it is equivalent to visiting a name node which is a parameter node.
            if (binding.getKind() == IXBinding.VARIABLE) {
               IXVariableBinding variableBinding = (IXVariableBinding)binding;
               // The cast makes this call the IXVariableBinding overload below, not a general
               // binding visit.
               visit(variableBinding);
            }
         } else if (!isNullBinding(binding) && binding.getKind() == IXBinding.METHOD) {
            setMethodKind((IXMethodBinding)binding);
         }
         return false;
      }

      public boolean visit(IXMethodDeclaration node) {
         setMethodKind(node.resolveBinding());
         return false;
      }

      public boolean visit(IXMethodBinding binding) {
         if (!isNullBinding(binding)) {
            setMethodKind(binding);
         }
         return false;
      }

      // Only a parameter binding can produce a value here. Fields, locals and parameters of
      // non-varargs methods leave it unset.
      public boolean visit(IXVariableBinding node) {
         // If the variable binding represents a parameter and it belongs to a varargs
         // method, retrieve the method declaration node for that varargs method. Then
         // find the last parameter of the declaration node, and compare the variable
         // binding of this last parameter with this variable binding. If they are the
         // same, set the boolean value.
         if(node.isParameter()){
            IXMethodBinding xMethodBinding = node.getDeclaringMethod();
            // Only the last parameter of a varargs method can be the variadic one. For other
            // methods the value stays unset.
            if(xMethodBinding.isVarargs()){
               try {
                  IXMethodDeclaration xMethodDeclaration = xMethodBinding.getMethodDeclaration();
                  // With no declaration available, the parameter list can't be inspected and
                  // nothing is set.
                  if(xMethodDeclaration != null){
                     // Take the last entry of parameters(). equals() compares the variable
                     // binding of the node parameter and the last parameter.
                     List<IXSingleVariableDeclaration> xParameters = xMethodDeclaration.parameters();
                     // A varargs method has at least one parameter, so size() - 1 is never
                     // negative here.
                     IXSingleVariableDeclaration xParameter = xParameters.get(xParameters.size() - 1);
                     IXVariableBinding xParameterBinding = xParameter.resolveBinding();
                     // In void m(int a, String... rest), the binding for rest gives true and the
                     // binding for a gives false.
                     setBooleanValue(xParameterBinding.equals(node));
                  }
               } catch (ParseException e) {
                  debug(e);
               } catch (BigFileException e) {
                  debug(e);
               }
            }
         }
         return false;
      }
   };
}
