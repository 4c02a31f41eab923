/*
 * Reports concrete, non-final, non-abstract, non-anonymous classes that are not Serializable and
 * lack a final writeObject(ObjectOutputStream) that throws. The checker resolves the type binding,
 * filters the class, then looks up the method declared in the class. It records at most one error
 * per class under the node's "ERROR" attribute. The message index tells why: 1 for a missing
 * method, 2 for a non-final one, 3 for a final one with no throw.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

/**
 *
 * This class handles SER rule.
 *
 */
public class SER extends JavaRule {

   /**
    * NodeChecker casts each head node to IXTypeDeclaration, so only type declarations are
    * registered.
    */
   private static final int[] HEAD_NODE_TYPES = new int[] { IXASTNode.TYPE_DECLARATION };

   private static final String WRITE_OBJECT_METHOD_NAME = "writeObject";
   
   public SER(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   @Override
   protected void build(Node<IXASTNode,IXCompilationUnit> headNode) {
      headNode.setNodeChecker(new NodeChecker());
      headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
   }

   @Override
   protected int[] getHeadNodeTypes() {
      return HEAD_NODE_TYPES;
   }
   
   private class NodeChecker implements IJavaNodeChecker {
   
      @Override
      public CheckType.CType check(Node<IXASTNode,IXCompilationUnit> node, IXASTNode javaNode) {
         IXTypeDeclaration xTypeDeclaration = (IXTypeDeclaration) javaNode;
         IXTypeBinding xTypeBinding = xTypeDeclaration.resolveBinding();
         // Unresolved types are skipped rather than reported.
         if (SER.isNullBinding(xTypeBinding)) {
            return ICheckerType.FALSE;
         }
         
         int modifiers = xTypeBinding.getModifiers();
         // Interfaces, anonymous, final and abstract classes are all exempt, since the class test
         // and modifiers come from the resolved binding.
         if (!xTypeBinding.isClass() || xTypeBinding.isAnonymous() || 
             XModifierUtil.isFinal(modifiers) || XModifierUtil.isAbstract(modifiers)) {
            return ICheckerType.FALSE;
         }
         
         // Serializable classes are not flagged by this rule
         if (xTypeBinding.isSuperInterfaceContain("java.io.Serializable", true)) {
            return ICheckerType.FALSE;
         }
         
         JtestError error = null;
         // The lookup matches writeObject by name and a single java.io.ObjectOutputStream
         // parameter in this declaration.
         IXMethodDeclaration writeObjectMethod = xTypeDeclaration.findMethod(
            WRITE_OBJECT_METHOD_NAME, new String[] {IJavaCommonTypeNames.JAVA_IO_OBJECT_OUTPUT_STREAM});
         
         // A missing method is reported at the class name; the other two cases are reported at the
         // method name.
         if (writeObjectMethod == null) {
            error = createError(xTypeDeclaration.getName(), 1);
         }
         else if (!XModifierUtil.isFinal(writeObjectMethod.getModifiers())) {
            error = createError(writeObjectMethod.getName(), 2);
         }
         else {
            // a final writeObject must throw to prevent serialization
            IXBlock xBlock = writeObjectMethod.getBody();
            
            // A final writeObject with a non-void return type or no body is accepted without
            // looking for a throw.
            if (writeObjectMethod.hasVoidReturnType() && xBlock != null) {
               // Any throw statement anywhere in the body satisfies the rule, even one inside a
               // branch.
               if (xBlock.findNodes(new int[] { IXASTNode.THROW_STATEMENT }).isEmpty()) {
                  error = createError(writeObjectMethod.getName(), 3);
               }
            }
         }
         
         if (error != null) {
            // A single error goes under "ERROR", matching DefaultJavaSingleErrorDisplay set in
            // build.
            node.setAttribute("ERROR", error);
            return ICheckerType.TRUE;
         }
         
         return ICheckerType.FALSE;
      }
   
      /**
       * Builds the error at the name node's position, using the message at the given index.
       */
      private JtestError createError(IXSimpleName xSimpleName, int iErrorMessageIndex) {
         return new JtestError(getPosition(xSimpleName), getErrorMessage(iErrorMessageIndex));
      }
   }

}
