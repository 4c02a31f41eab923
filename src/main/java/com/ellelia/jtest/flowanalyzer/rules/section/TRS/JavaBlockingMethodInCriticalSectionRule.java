/*
 * Specializes the generic blocking-method-in-critical-section check by handing the parent rule the
 * resource provider of one language model, fixed when the rule is built.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.TRS;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.checker.rule.BlockingMethodInCriticalSectionRule;
import com.ellelia.xtest.language.api.models.UModels;

/**
 * Creates java target rule.
 */
public class JavaBlockingMethodInCriticalSectionRule extends BlockingMethodInCriticalSectionRule {

  public JavaBlockingMethodInCriticalSectionRule(String analyzerId, IRuleDescription ruleDesc) {
    // The provider is looked up for language model 1 on each construction; analyzer id and rule
    // description pass through unchanged.
    super(analyzerId, ruleDesc, UModels.getResourceProviderForLanguageModel(1));
  }

}
