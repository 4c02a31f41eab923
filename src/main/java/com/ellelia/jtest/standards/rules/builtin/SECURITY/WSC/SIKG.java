/*
 * Reports variables of KeyGenerator type that are initialized by KeyGenerator.getInstance(String)
 * and on which RulesUtil finds no init(...) call. The rule hands each variable declaration
 * fragment to the checker. The checker resolves the initializer call, compares its full signature
 * text with the getInstance constant, and confirms the variable's declared type. Only then does it
 * ask RulesUtil about the three init signatures, passing the generateKey signature as a second
 * set. At most one error per fragment is stored under the "ERRORS" attribute.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Checker for rule SIKG.
 */
public class SIKG extends LicensedJavaParameterizedRule {

   /**
    * Compared with the declared type's qualified name, so only a variable declared exactly as
    * KeyGenerator matches.
    */
   private static final String KEY_GENERATOR_QN = "javax.crypto.KeyGenerator";
   
   /**
    * Only the single-String overload matches, so getInstance calls that also name a provider give
    * a different signature string and are not checked.
    */
   private static final String KEY_GENERATOR_GET_INSTANCE_QN = 
                                  "javax.crypto.KeyGenerator$getInstance(java.lang.String)";
   
   private static final String KEY_GENERATOR_INIT_QN_1 = 
                                  "javax.crypto.KeyGenerator$init(int)";
   
   private static final String KEY_GENERATOR_INIT_QN_2 = 
               "javax.crypto.KeyGenerator$init(int,java.security.SecureRandom)";
   
   private static final String KEY_GENERATOR_INIT_QN_3 = 
                                  "javax.crypto.KeyGenerator$init(java.security.SecureRandom)";
   
   /**
    * Entries must match getFullyQualifiedName output exactly: class, '$', method name, then
    * parameter types separated by commas with no spaces.
    */
   private static final Set<String> KEY_GENERATOR_INIT_QN = 
      Collections.unmodifiableSet(new HashSet<String>(
         Arrays.asList(KEY_GENERATOR_INIT_QN_1, KEY_GENERATOR_INIT_QN_2, KEY_GENERATOR_INIT_QN_3)
      )
   );
   
   private static final String KEY_GENERATOR_GENERATE_KEY_QN_1 = 
                                 "javax.crypto.KeyGenerator$generateKey()";
   /**
    * Passed as the second set to RulesUtil alongside the init signatures.
    */
   private static final Set<String> KEY_GENERATOR_GENERATE_KEY_QN = 
      Collections.unmodifiableSet(new HashSet<String>(
         Arrays.asList(KEY_GENERATOR_GENERATE_KEY_QN_1)));

   /**
    * Checker that flags KeyGenerator variables on which init(...) is not called.
    */
   private final class SIKGJavaChecker implements IJavaNodeChecker {

      /**
       * Each early return yields FALSE, so a fragment is reported only after it passes every
       * filter below.
       */
      @Override
      public CheckType.CType check(Node node, IXASTNode javaNode) {
         List<JtestError> errors = new ArrayList<JtestError>();
         final IXVariableDeclarationFragment xVariableFragment =
                                                           (IXVariableDeclarationFragment) javaNode;

         // A declaration with no initializer, such as KeyGenerator g; assigned later, is never
         // checked.
         final IXExpression xInitializer = xVariableFragment.getInitializer();
         if (xInitializer != null) {
            if (xInitializer.getNodeType() == IXASTNode.METHOD_INVOCATION) {

               final IXMethodInvocation xiMethodInvocation = (IXMethodInvocation) xInitializer;
               final IXMethodBinding xMethodBinding = xiMethodInvocation.resolveMethodBinding();
               // An unresolved call cannot be matched by signature, so the fragment is skipped
               // rather than reported.
               if (xMethodBinding == null) {
                  return ICheckerType.FALSE;
               }

               // must be javax.crypto.KeyGenerator$getInstance(java.lang.String)
               if (!KEY_GENERATOR_GET_INSTANCE_QN.equals(xMethodBinding.getFullyQualifiedName())) {
                  return ICheckerType.FALSE;
               }
               //must be variable of KeyGenerator type
               final IXVariableBinding xVariableBinding = xVariableFragment.resolveBinding();
               if ( xVariableBinding == null ) {
                  return ICheckerType.FALSE;
               }
               // For example, Object g = KeyGenerator.getInstance("AES") is skipped because the
               // variable type differs.
               if ( !xVariableBinding.getType().getQualifiedName().equals(KEY_GENERATOR_QN) ) {
                  return ICheckerType.FALSE;
               }

               //we are sure it's KeyGenerator, because of expression and variable are of KeyGenerator
               //lets investigate does it has init(...) seed method called
               if ( RulesUtil.checkIfMethodIsCalledOnVariable(xVariableFragment, KEY_GENERATOR_INIT_QN, KEY_GENERATOR_GENERATE_KEY_QN) 
                     == RulesUtil.CallMethod.NOT_CALLED ) 
               {
                  // The error is placed on the whole fragment, and the message gets the variable
                  // name, for example g for KeyGenerator g = KeyGenerator.getInstance("AES").
                  errors.add(new JtestError(getPosition(xVariableFragment), getErrorMessage(1, xVariableFragment.getName().getFullyQualifiedName())));
               }

               // The list holds at most one error here.
               if (errors.size() > 0) {
                  node.setAttribute("ERRORS", errors);
                  return ICheckerType.TRUE;
               }
            }
         }

         return ICheckerType.FALSE;
      }
   }

   public SIKG(final JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   @Override
   protected int[] getHeadNodeTypes() {
      // A new array is built on each call, so callers cannot change a shared one.
      return new int[] { IXASTNode.VARIABLE_DECLARATION_FRAGMENT };
   }

   @Override
   protected void build(final Node headNode) {
      // The checker keeps no fields, so one instance can serve every fragment.
      headNode.setNodeChecker(new SIKGJavaChecker());
      headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
   }
}
