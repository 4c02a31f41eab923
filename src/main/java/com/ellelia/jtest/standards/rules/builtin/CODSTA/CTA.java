/*
 * Reports one-argument toArray calls on a receiver whose type hierarchy contains
 * java.util.Collection. A call is not reported when its argument is a final variable initialized
 * with an empty array, or when IGNORE_NEW_ARRAY is on and the argument itself is an empty array.
 * build reads the option and installs ToArrayChecker on METHOD_INVOCATION head nodes, with a
 * DefaultJavaSingleErrorDisplay. The checker builds the error itself and stores it on the node
 * under ERROR.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.List;

/**
 * Implements rule CTA - reports <code>Collection.toArray(T[])</code> calls whose argument
 * is not a final empty array constant.
 */
public class CTA extends AbstractParameterizedRule {

   private static final int[] HEAD_NODES = new int[] { IXASTNode.METHOD_INVOCATION };
   private static final String JAVA_UTIL_COLLECTION    = IJavaCommonTypeNames.JAVA_UTIL_COLLECTION;
   public static final String IGNORE_NEW_ARRAY         = "IGNORE_NEW_ARRAY";
   public static final boolean IGNORE_NEW_ARRAY_DEFAULT= true;
   
   /**
    * Replaced in build by the stored IGNORE_NEW_ARRAY setting.
    */
   private boolean _ignoreNewArray = false;

   public CTA(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   @Override
   protected void build(Node headNode) {
      _ignoreNewArray = getBooleanStoreValue(IGNORE_NEW_ARRAY);

      headNode.setNodeChecker(new ToArrayChecker());
      headNode.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
   }

   @Override
   protected int[] getHeadNodeTypes() {
      return HEAD_NODES;
   }

   private final class ToArrayChecker implements IJavaNodeChecker {
      @Override
      public CheckType.CType check(Node node, IXASTNode javaNode) {
         IXMethodInvocation invocation = (IXMethodInvocation)javaNode;
         if (!isToArrayMethod(invocation)) return ICheckerType.FALSE;

         JtestError error = null;
         // Index 0 always exists here because isToArrayMethod accepts only calls with exactly one
         // argument.
         IXExpression arg = (IXExpression)invocation.arguments().get(0);
         
         // With the option on, an argument that RulesUtil.isEmptyArray accepts ends the check
         // without an error.
         if(_ignoreNewArray && RulesUtil.isEmptyArray(arg)) return ICheckerType.FALSE;
         
         IXVariableBinding variableBinding = getVariableBinding(arg);
         // An argument that does not resolve to a variable is reported, and so is a variable that
         // is not a final empty-array constant.
         if (isNullBinding(variableBinding) || !isEmptyArrayConstant(variableBinding)) {
            IXExpression expression = invocation.getExpression();
            // The position and message text come from the receiver expression, not from the
            // argument.
            error = new JtestError(getPosition(expression), getErrorMessage(1, expression.toString()));
         }
         if(error != null) {
            node.setAttribute("ERROR", error);
            return ICheckerType.TRUE; 
         } else {
            return ICheckerType.FALSE;
         }
      }

      /**
       * Returns null when RulesUtil.getSimpleName finds no name, or when the name resolves to
       * something other than a variable, such as a type or a method.
       */
      private IXVariableBinding getVariableBinding(IXExpression expression) {
         IXSimpleName simpleName = RulesUtil.getSimpleName(expression);
         if (simpleName != null) {
            IXBinding binding = simpleName.resolveBinding();
            if (!isNullBinding(binding) && binding.getKind() == IXBinding.VARIABLE)  {
               return (IXVariableBinding)binding;
            }
         }
         return null;
      }

      private boolean isCollection(IXExpression expression) {
         // An unqualified toArray call has no receiver expression and is never treated as a
         // Collection call.
         if (expression == null) return false;
         IXTypeBinding typeBinding = expression.resolveTypeBinding();
         if (!isNullBinding(typeBinding)) {
            List<IXTypeBinding> hier = typeBinding.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
            if (typeBinding.isHierarchyContain(hier, JAVA_UTIL_COLLECTION)) {
               return true;
            }
         }
         return false;
      }

      /**
       * A non-final variable is never a constant. A final one gives false only when its
       * declaration is found and is not initialized with an empty array. A null declaration, or a
       * BigFileException or ParseException while fetching it, counts as constant.
       */
      private boolean isEmptyArrayConstant(IXVariableBinding variableBinding) {
         int mods = variableBinding.getModifiers();
         if (XModifierUtil.isFinal(mods)) {
            try {
               IXVariableDeclaration declaration = variableBinding.getVariableDeclaration();
               if (declaration != null && !isInitEmptyArrayCreation(declaration)) return false;
            }
            catch (BigFileException e) {
               // declaration unavailable, treat as constant
            }
            catch (ParseException e) {
               // declaration unavailable, treat as constant
            }
            return true;
         }  
         return false;
      }

      private boolean isInitEmptyArrayCreation(IXVariableDeclaration declaration) {
         // Only a variable declaration fragment can carry an initializer here; any other
         // declaration node type returns false.
         if (declaration.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {
            IXVariableDeclarationFragment fragment = (IXVariableDeclarationFragment)declaration;
            IXExpression  initializer = fragment.getInitializer();
            // A NULL_LITERAL initializer is rejected before isEmptyArray is asked. A null
            // initializer is passed on to isEmptyArray.
            if(initializer != null && initializer.getNodeType() == IXASTNode.NULL_LITERAL) return false;
            return RulesUtil.isEmptyArray(initializer);
         }
         return false;
      }

      private boolean isToArrayMethod(IXMethodInvocation invocation) {
         // Matches on method name, argument count and receiver type only, so toArray(x) on any
         // type with Collection in its hierarchy qualifies.
         if ( "toArray".equals(invocation.getName().getIdentifier())                     //$NON-NLS-1$
            && invocation.arguments().size() == 1 && isCollection(invocation.getExpression())) {
            return true;
         }
         return false;
      }
   }
}
