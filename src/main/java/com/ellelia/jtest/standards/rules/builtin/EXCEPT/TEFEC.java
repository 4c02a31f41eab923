/*
 * Reports constructors that declare thrown exceptions in classes whose direct superclass is
 * java.lang.Exception. NodeChecker visits each type declaration and collects one JtestError per
 * offending constructor into a list stored under the node attribute "ERRORS". It returns TRUE when
 * that list is non-empty. ErrorChecker reads the same list back for display.
 */
package com.ellelia.jtest.standards.rules.builtin.EXCEPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

public class TEFEC extends JavaRule {
   private static final int[] NODE_TYPES = new int[]{IXASTNode.TYPE_DECLARATION};

   public TEFEC(JtestRuleTemplate ruleTemplate){
      super(ruleTemplate);
   }

   protected int[] getHeadNodeTypes(){
      return NODE_TYPES;
   }

   protected void build(Node<IXASTNode, IXCompilationUnit> headNode){
      headNode.setNodeChecker(new NodeChecker());
      headNode.setErrorDisplay(new ErrorChecker());
   }

   private final class NodeChecker implements IJavaNodeChecker {

      public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
         if (javaNode.isVirtualNode()) {
            return ICheckerType.FALSE;
         }
         List<JtestError> errors = new ArrayList<JtestError>();
         IXTypeDeclaration typeDeclaration = (IXTypeDeclaration)javaNode;
         IXType superclassType = typeDeclaration.getSuperclassType();
         // Types with no written superclass are not checked.
         if (superclassType == null) {
            return ICheckerType.FALSE;
         }
         IXTypeBinding superClassBinding = superclassType.resolveBinding();
         if (XASTNodeUtil.isNullBinding(superClassBinding)) {
            return ICheckerType.FALSE;
         }
         String qualifiedName = superClassBinding.getQualifiedName();
         // Only a direct superclass of exactly java.lang.Exception matches, so a class extending
         // RuntimeException or IOException is not checked.
         if (!"java.lang.Exception".equals(qualifiedName)) {
            return ICheckerType.FALSE;
         }
         for (IXMethodDeclaration method : typeDeclaration.getMethods()) {
            IXMethodBinding methodBinding = method.resolveBinding();
            // One method with an unresolved binding ends the whole check as FALSE, dropping any
            // errors already gathered for earlier constructors.
            if (XASTNodeUtil.isNullBinding(methodBinding)) {
               return ICheckerType.FALSE;
            }
            if (method.isConstructor() && !method.thrownExceptionsTypes().isEmpty()) {
               // Message 1 is for a constructor declaring one thrown type and message 2 for two or
               // more, e.g. throws IOException, SQLException. Both are placed on the constructor's
               // name and given the binding's name.
               if (method.thrownExceptionsTypes().size() == 1) {
                  errors.add(new JtestError(getPosition(method.getName()), getErrorMessage(1, methodBinding.getName())));
               } else {
                  errors.add(new JtestError(getPosition(method.getName()), getErrorMessage(2, methodBinding.getName())));
               }
            }
         }
         // A matching class whose constructors declare no exceptions is not reported.
         if (!errors.isEmpty()) {
            node.setAttribute("ERRORS", errors);
            return ICheckerType.TRUE;
         }
         return ICheckerType.FALSE;
      }

   }

   private static final class ErrorChecker implements IJavaErrorDisplay {

      public List<IJtestError> getErrors(List<IXASTNode> javaNodes,
                  Node<IXASTNode, IXCompilationUnit> node) {
         // The unchecked cast relies on NodeChecker having stored this List, which it does on
         // every TRUE result.
         @SuppressWarnings("unchecked")
         List<JtestError> errors = (List<JtestError>)node.getAttribute("ERRORS");
         return toJtestErrorArray(errors);
      }

   }

}
