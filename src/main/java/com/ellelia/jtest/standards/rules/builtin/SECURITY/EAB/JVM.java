/*
 * Supplies the dangerous-method test, cache name and cache lock that AbstractDangerousMethodRule
 * works with to find the banned calls.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.EAB;

import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.SECURITY.AbstractDangerousMethodRule;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

/**
 * Calls of system terminating methods are banned.
 */
public class JVM extends AbstractDangerousMethodRule {
   private static final String WSLR_JVM_CACHE = "WSLR_JVM_CACHE"; //$NON-NLS-1$
   /**
    * A single static lock shared by every JVM instance and handed out through getCacheLock.
    */
   private static final Object LOCK = new Object();

   public JVM(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   protected Object getCacheLock() {
      return LOCK;
   }

   protected String getCacheName() {
      return WSLR_JVM_CACHE; 
   }

   /**
    * The name is matched first, then the declaring class's qualified name must equal
    * JAVA_LANG_SYSTEM. An unresolved declaring class, or an exit method declared in any other
    * type, gives false.
    */
   protected boolean isDangerousMethod(IXMethodBinding ixmb) {
      final String name = ixmb.getName();
      
      if ("exit".equals(name)){ //$NON-NLS-1$
         final IXTypeBinding xTypeBinding = ixmb.getDeclaringClass();
         if (isNullBinding(xTypeBinding)){
            return false;
         }
   
         final String qn = xTypeBinding.getQualifiedName2();
         if (IJavaCommonTypeNames.JAVA_LANG_SYSTEM.equals(qn)){
            return true;
         }
      }
      return false;
   }
}
