/*
 * Reports a test case error exactly when the type declaration has a test annotation; all other
 * rule behaviour is inherited from AbstractTestCaseRule.
 */
package com.ellelia.jtest.standards.rules.builtin.JUNIT;

import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

/**
 * <pre>
 * ETCTA-FIX
 * </pre>
 */
public class ETCTA extends AbstractTestCaseRule {

   public ETCTA( final JtestRuleTemplate ruleTemplate ) {
      super( ruleTemplate );
   }

   @Override
   boolean isTestCaseError( IXTypeDeclaration typeDecl ) {
      return hasTestAnnotation( typeDecl );
   }

}
