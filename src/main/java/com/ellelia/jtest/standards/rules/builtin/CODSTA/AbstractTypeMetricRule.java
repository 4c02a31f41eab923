package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.JavaMetricRule;

/**
 * Abstract class of check type metric.
 */
abstract class AbstractTypeMetricRule extends JavaMetricRule {

   /** {@inheritDoc} */
   AbstractTypeMetricRule(JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   // Override //
   /** {@inheritDoc} */
   protected int[] getHeadNodeTypes() {
      // Subclass metrics are evaluated once for each type declaration node listed in TYPE_DECLS.
      return TYPE_DECLS;
   }

   /** Type declaration nodes to start with */
   private static final int[] TYPE_DECLS = {IXASTNode.TYPE_DECLARATION, IXASTNode.ENUM_DECLARATION, IXASTNode.ANNOTATION_TYPE_DECLARATION};
}
