/*
 * Reports static final fields that are public, protected or package-private, in each type
 * declaration whose binding resolves to a class. build installs NodeChecker with a
 * DefaultJavaErrorDisplay on TYPE_DECLARATION head nodes. The checker collects one error per
 * offending variable name and stores the list on the node under ERRORS. It returns TRUE only when
 * that list is not empty.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements rule DCI - reports non-private static final fields declared in classes.
 */
public class DCI extends JavaRule {

   private static final int[] NODE_TYPES = new int[]{IXASTNode.TYPE_DECLARATION};
   
   public DCI(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   @Override
   protected int[] getHeadNodeTypes() {
      return NODE_TYPES;
   }

   @Override
   protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
      headNode.setNodeChecker(new NodeChecker());
      headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
   }
   
   private final class NodeChecker implements IJavaNodeChecker {
      @Override
      public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) {
         IXTypeDeclaration typeDeclaration = (IXTypeDeclaration) javaNode;
         
         IXTypeBinding typeBinding = typeDeclaration.resolveBinding();
         // An unresolved binding or a type that is not a class yields FALSE with no errors.
         if(!isNullBinding(typeBinding) && typeBinding.isClass()){
            List<JtestError> errors = new ArrayList<JtestError>();
            // Only the fields that getFields returns for this declaration are examined.
            for(IXFieldDeclaration field: typeDeclaration.getFields()){
               int modifiers = field.getModifiers();
               boolean isFinal = XModifierUtil.isFinal(modifiers); 
               boolean isStatic = XModifierUtil.isStatic(modifiers); 
               // Private static final fields are the only static final ones left out.
               if(isFinal && isStatic &&  (XModifierUtil.isPublic(modifiers) || XModifierUtil.isProtected(modifiers) || XModifierUtil.isPackagePrivate(modifiers))){
                  // One error per declarator: public static final int A = 1, B = 2; yields two
                  // errors, each at its own name and with that name in message 1.
                  for(IXVariableDeclarationFragment fieldFrag : field.fragments() ){
                     IXSimpleName fragName = fieldFrag.getName();
                     errors.add(new JtestError(getPosition(fragName), getErrorMessage(1, fragName.getIdentifier())));
                  }
               }
            }
            // The list is built anew on each call, so errors from one class never carry over to
            // another.
            if (!errors.isEmpty()) {
               node.setAttribute("ERRORS", errors);
               return ICheckerType.TRUE;
            }
         }
         return ICheckerType.FALSE;
      }
   }
}
