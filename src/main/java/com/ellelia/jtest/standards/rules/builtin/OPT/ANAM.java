/*
 * Reports uses of private fields and methods that are declared in a type other than the nearest
 * enclosing type declaration, which Java only allows between types nested in one top-level type.
 * AccessChecker handles field accesses, super field accesses, qualified names and method
 * invocations. It resolves the variable or method binding and compares the qualified name of the
 * declaring class with that of the enclosing type. When the names differ and the member is
 * private, it stores the member name under ERR_NAME and returns TRUE. AccessError then picks the
 * method or field message from the node type and reports at the node's position.
 */
package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSuperFieldAccess;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

public final class ANAM extends JavaRule {

   // /////////////////////
   // INNER CLASS TYPES //
   // /////////////////////

   private static final class AccessChecker implements IJavaNodeChecker {

      public CheckType.CType check(Node node, IXASTNode javanode) {

         // Nodes with no enclosing type declaration are never reported.
         IXTypeDeclaration tdecl = javanode.getEnclosingNode(IXASTNode.TYPE_DECLARATION);
         if (tdecl == null) {
            return ICheckerType.FALSE;
         }

         IXTypeBinding tbind = tdecl.resolveBinding();
         // qualName is compared with each member's declaring class. A nested class reading a
         // private field count of its outer class sees two different names, so that access is
         // reported.
         String qualName = tbind.getQualifiedName();

         IXVariableBinding varBind = null;
         if (javanode.getNodeType() == IXASTNode.FIELD_ACCESS) {
            IXFieldAccess fieldAcc = (IXFieldAccess)javanode;

            IXBinding bind = fieldAcc.getName().resolveBinding();
            // Only bindings of kind VARIABLE are treated as variables. Any other kind leaves
            // varBind null, and the node is not reported.
            if (bind.getKind() == IXBinding.VARIABLE) {
               varBind = (IXVariableBinding)bind;
            }
         } else if (javanode.getNodeType() == IXASTNode.QUALIFIED_NAME) {

            IXQualifiedName qn = (IXQualifiedName)javanode;
            IXBinding bind = qn.resolveBinding();

            if (bind.getKind() == IXBinding.VARIABLE) {
               varBind = (IXVariableBinding)bind;
            }

         } else if (javanode.getNodeType() == IXASTNode.METHOD_INVOCATION) {

            IXMethodInvocation methInv = (IXMethodInvocation)javanode;
            IXMethodBinding mbind = methInv.resolveMethodBinding();
            if (isNullBinding(mbind)) {
               return ICheckerType.FALSE;
            }

            // A method declared in the same class leaves varBind null and ends at the final FALSE.
            boolean isSameClass = true;
            String declaredType = mbind.getDeclaringClass().getQualifiedName();
            if (!qualName.equals(declaredType)) {
               isSameClass = false;
            }

            // is the type qualified and the method not private,
            // then we don't care
            if (!isSameClass) {
               // Methods in other classes are decided here by modifiers alone. Private ones store
               // their name and return TRUE; all others return FALSE.
               int mods = mbind.getModifiers();
               if (XModifierUtil.isPrivate(mods)) {
                  // this node is private
                  // report the error
                  node.setAttribute(ANAM.ERR_NAME, mbind.getName());
                  return ICheckerType.TRUE;
               } else {
                  // this node is not private so we don't care
                  return ICheckerType.FALSE;
               }
            }

         } else {
            // SUPER FIELD ACCESS!!!
            IXSuperFieldAccess superAcc = (IXSuperFieldAccess)javanode;

            IXBinding bind = superAcc.getName().resolveBinding();
            if (bind.getKind() == IXBinding.VARIABLE) {
               varBind = (IXVariableBinding)bind;
            }
         }

         // varBind is set only when a field, qualified name or super field access resolves to a
         // variable binding.
         if (varBind != null) {
            boolean isSameClass = true;
            IXTypeBinding declClass = varBind.getDeclaringClass();
            String declaredType = null;

            // An unresolved declaring class leaves declaredType null. The equals test then fails,
            // so the field is treated as belonging to another class and is reported if it is
            // private.
            if (!isNullBinding(declClass)) {
               declaredType = declClass.getQualifiedName();
            }

            if (!qualName.equals(declaredType)) {
               isSameClass = false;
            }

            // is the type qualified and the field not private,
            // then we don't care
            if (!isSameClass) {
               // A field declared in the enclosing type itself never reaches this test and is not
               // reported.
               int mods = varBind.getModifiers();
               if (XModifierUtil.isPrivate(mods)) {
                  // this node is private
                  // report the error
                  node.setAttribute(ANAM.ERR_NAME, varBind.getName());
                  return ICheckerType.TRUE;
               } else {
                  // this node is not private so we don't care
                  return ICheckerType.FALSE;
               }
            }
         }

         return ICheckerType.FALSE;
      }
   }

   /**
    * Builds one error per reported node, using the first node in javanodes for both the choice of
    * message and the position.
    */
   private final class AccessError implements IJavaErrorDisplay {

      private static final int METHOD = 1;
      private static final int FIELD = 2;

      public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {

         // The initial 0 is always replaced. A method invocation uses message 1, and every other
         // node type uses message 2.
         int errType = 0;
         if (javanodes.get(0).getNodeType() == IXASTNode.METHOD_INVOCATION) {
            errType = METHOD;
         } else {
            errType = FIELD;
         }

         // Reads the member name that AccessChecker stored on this node, such as count, as the
         // message argument.
         String errName = (String)node.getAttribute(ANAM.ERR_NAME);
         JtestError err = new JtestError(getPosition(javanodes.get(0)), getErrorMessage(errType, errName));
         return toJtestErrorArray(err);
      }
   }

   // //////////
   // FIELDS //
   // //////////

   static final String ERR_NAME = "ERR_NAME";

   /**
    * Field accesses, qualified names and method invocations have their own branches in the
    * checker. Any other type listed here goes to the super field access branch.
    */
   private static final int[] NODE_TYPES = { IXASTNode.FIELD_ACCESS, IXASTNode.SUPER_FIELD_ACCESS,
           IXASTNode.QUALIFIED_NAME, IXASTNode.METHOD_INVOCATION };

   // //////////////////
   // CONSTRUCTORS //
   // //////////////////

   public ANAM(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   // ///////////
   // METHODS //
   // ///////////

   @SuppressWarnings("unchecked")
   @Override
   protected void build(Node head_node) {
      // CHECKERS
      head_node.setNodeChecker(new AccessChecker());

      // ERROR DISPLAY
      head_node.setErrorDisplay(new AccessError());
   }

   /**
    * All four node types start the rule. This is why the checker casts each node by its node type
    * before resolving bindings.
    */
   @Override
   protected int[] getHeadNodeTypes() {
      return NODE_TYPES;
   }
}
