/*
 * Reports method declarations whose return type is a parameterized type with a wildcard type
 * argument, such as List<? extends Number>. Each method declaration is checked unless
 * StandardsUtil.isJdk14OrPrevious reports true for it. A constructor is judged by the class that
 * declares it in place of a return type. A hit stores a JtestError at the return type position,
 * with the method name as message argument, under the ERROR attribute.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.utils.StandardsUtil;

/**
 * Return type with a wildcard
 * 
 */
public class AWRT extends JavaRule {

   /** {@inheritDoc} */
   public AWRT(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   // Override //
   /** {@inheritDoc} */
   protected int[] getHeadNodeTypes() {
      return HEAD_NODES;
   }

   /** {@inheritDoc} */
   protected void build(Node headNode) {
      headNode.setNodeChecker(new WildcardChecker());
      headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
   }


   private final class WildcardChecker implements IJavaNodeChecker {

      public CheckType.CType check(Node node, IXASTNode javanode) {

         if (StandardsUtil.isJdk14OrPrevious(javanode)) {
            return FALSE;
         }

         IXMethodDeclaration xmd = (IXMethodDeclaration) javanode;
         IXType xt = xmd.getReturnType2();
         IXTypeBinding ixtb = null;
         // For a constructor, the declaring class binding is tested in place of a return type
         // binding.
         if (xmd.isConstructor()) {
            ixtb = xmd.resolveBinding().getDeclaringClass();
         } else {
            ixtb = xt.resolveBinding();
         }
         if (isNullBinding(ixtb)) {
            return FALSE;
         }

         if (hasWildcardParameter(ixtb)) {
            String name = xmd.getName().getIdentifier();
            JtestError error = new JtestError(
               getPosition(xt),
               getErrorMessage(1, name));
            node.setAttribute("ERROR", error);
            return TRUE;
         }
         return FALSE;
      }

      /**
       * Only top-level type arguments are examined: Map<String, ?> is a hit, but List<List<?>> is
       * not, because its argument is itself parameterized rather than a wildcard; a raw or
       * non-generic type gives false.
       */
      private boolean hasWildcardParameter(IXTypeBinding ixtb) {
         if (ixtb.isParameterizedType()) {
            IXTypeBinding[] ixtbs = ixtb.getTypeArguments();
            for (int i = 0; i < ixtbs.length; i++) {
               if (ixtbs[i].isWildcardType()) {
                  return true;
               }
            }
            return false;
         }
         return false;
      }

   }


   /** Nodes to start with: method declarations */
   private final static int[] HEAD_NODES = {IXASTNode.METHOD_DECLARATION};

}
