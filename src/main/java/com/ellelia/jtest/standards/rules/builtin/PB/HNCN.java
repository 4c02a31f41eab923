/*
 * Reports `next()` calls made inside a `hasNext()` method of a type that implements
 * `java.util.Iterator`, whether directly or through superinterfaces or superclasses. Only calls
 * that resolve to a `next` declared by that same type are reported. Each method declaration goes
 * to `HasNextChecker`, which filters by name, gathers the enclosing type's interface names with
 * `getAllInterfaces`, then scans the method body for matching invocations. Errors are stored in
 * the node's "ERRORS" attribute and shown by `DefaultJavaErrorDisplay`.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class HNCN extends JavaRule {
   
   private final class HasNextChecker implements IJavaNodeChecker {
      @SuppressWarnings("unchecked")
      public CheckType.CType check(Node node, IXASTNode javanode) {
         IXMethodDeclaration methDecl = (IXMethodDeclaration)javanode;
         List<JtestError> errors = new ArrayList<JtestError>();

         // Any method named `hasNext` is considered, whatever its parameters or return type.
         String methName = methDecl.getName().getIdentifier();
         if (!"hasNext".equals(methName) ) //$NON-NLS-1$
            return FALSE;

         IXASTNode enclType = methDecl.getContainingType();

         // If the containing node is not a `TYPE_DECLARATION`, nothing is scanned and the empty
         // error list leads to FALSE.
         if (enclType.getNodeType() == IXASTNode.TYPE_DECLARATION) {
            IXTypeDeclaration type = (IXTypeDeclaration)enclType;
            IXTypeBinding typeBind = type.resolveBinding();
            
            Set<String> interfaces = getAllInterfaces(typeBind);
	        // Matching uses the fully qualified name, so an unrelated interface that is also
	        // called Iterator does not qualify.
	        if (!interfaces.contains("java.util.Iterator"))
               return FALSE;

            List<IXMethodInvocation> methInvs = methDecl.findSubNodes(new int[] { IXASTNode.METHOD_INVOCATION });
            Iterator<IXMethodInvocation> iter = methInvs.iterator();
            while (iter.hasNext()) {
               IXMethodInvocation methInv = iter.next(); 
	           String name = methInv.getName().getIdentifier();
               // Calls are first matched by name only. The binding test below then keeps just the
               // `next` methods whose declaring class is this same type.
               if ("next".equals(name)) { //$NON-NLS-1$
                  IXMethodBinding mbind = methInv.resolveMethodBinding();
                  if (isNullBinding(mbind))
                     continue;
                  IXTypeBinding typeBind2 = mbind.getDeclaringClass();
                  // A `next` inherited from a superclass has that superclass as its declaring
                  // class, so it is not reported. A call to this type's own `next`, on this or
                  // another instance, is reported.
                  if (typeBind != null && typeBind.equals(typeBind2)) {
                     errors.add(new JtestError(getPosition(methInv), getErrorMessage(1)));
                  }
	           }
	        }
         }
         
         if (errors.size() == 0)
            return FALSE;

         node.setAttribute("ERRORS", errors);
         return TRUE;
      }
      
      /**
       * Recursively collects the qualified names of the type's interfaces, their superinterfaces,
       * and the interfaces of every superclass; a null binding gives an empty set. Example: A
       * extends B, and B implements `ListIterator`. A adds nothing itself; the recursion into B
       * adds "java.util.ListIterator", and the recursion into that interface adds
       * "java.util.Iterator".
       */
      private Set<String> getAllInterfaces(IXTypeBinding typeBinding) {
         Set<String> implementSet = new HashSet<String>();
         if (typeBinding == null) {
            return implementSet;
         }
         IXTypeBinding[] tempArray = typeBinding.getInterfaces();
         for(int i = 0; i < tempArray.length; i++) {
            // add fully qualified name
            implementSet.add(tempArray[i].getQualifiedName());
            implementSet.addAll(getAllInterfaces(tempArray[i]));
         }
         IXTypeBinding superClass = typeBinding.getSuperclass();
         // The walk up the superclass chain stops at the first type whose superclass binding is
         // null.
         if (!isNullBinding(superClass)) {
            implementSet.addAll(getAllInterfaces(superClass));
         }
         return implementSet;
      }
   }

   private static final int[] METH_DECLS = new int[] { IXASTNode.METHOD_DECLARATION };
   

   public HNCN(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   @Override
   protected void build(Node head_node) {
      head_node.setNodeChecker(new HasNextChecker());
      head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
   }

   @Override
   protected int[] getHeadNodeTypes() {
      return METH_DECLS;
   }
}
