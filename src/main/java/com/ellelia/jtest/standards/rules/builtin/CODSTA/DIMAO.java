/*
 * Reports overriding methods whose access level differs from the method they override. build
 * installs a MethodsAccessibilityChecker and a single-error display on each METHOD_DECLARATION
 * head node. The checker skips constructors, resolves the method binding and asks it for the
 * overridden method. It then compares the two access levels taken from their modifiers, and on a
 * mismatch stores a JtestError under the node's ERROR attribute and returns TRUE.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

/**
 * Reports methods that are not constructors whose access level differs from the method they
 * override.
 */
public class DIMAO extends JavaRule {
   private static final int[] HEAD_NODES = new int[]{IXASTNode.METHOD_DECLARATION}; 

   public DIMAO(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   @Override
   protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
      headNode.setNodeChecker(new MethodsAccessibilityChecker());
      headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
   }

   @Override
   protected int[] getHeadNodeTypes() {
      return HEAD_NODES;
   }

   class MethodsAccessibilityChecker implements IJavaNodeChecker {
      @Override
      public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) throws Exception {
         IXMethodDeclaration methodDeclaration = (IXMethodDeclaration)javaNode;
         // Constructors are skipped before any binding is resolved.
         if (methodDeclaration.isConstructor()) return FALSE;
         
         IXMethodBinding methodBinding = methodDeclaration.resolveBinding();
         IXMethodBinding overriddenMethodBinding = methodBinding.getOverriddenMethodBinding(true, false);
         // A method that overrides nothing is never reported.
         if(overriddenMethodBinding == null){
            return FALSE;
         }
         
         // The levels are tested only for equality, so the numeric order that
         // getAccessibilityLevel gives to the access levels does not affect the result.
         int level = XModifierUtil.getAccessibilityLevel(methodBinding.getModifiers());
         int overriddenLevel  = XModifierUtil.getAccessibilityLevel(overriddenMethodBinding.getModifiers());
         // Any difference is reported, widening as well as narrowing, e.g. a protected method
         // overridden as public.
         if (level != overriddenLevel) {
            // The error is positioned on the whole method declaration, not on its name, and the
            // message takes the method's simple identifier as its argument.
            JtestError error = new JtestError(getPosition(methodDeclaration), getErrorMessage(1, methodDeclaration.getName().getIdentifier()));
            // Each reported method gets exactly one error, stored under ERROR. A FALSE result
            // leaves the attribute unset.
            node.setAttribute("ERROR", error);
            return TRUE;
         }
         
         return FALSE;
      }
   }
}
