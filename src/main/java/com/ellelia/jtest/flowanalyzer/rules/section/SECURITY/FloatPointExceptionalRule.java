/*
 * Composite rule for floating-point exceptional cases that supplies two error-message patterns
 * plus its cause and point messages. It builds its enforcer from the floating-point XML models.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.SECURITY;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.rules.CompositeRule;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.Messages;
import com.ellelia.xtest.language.api.models.ModelAspectId;
import com.ellelia.xtest.language.api.models.ParameterizableMap;
import com.ellelia.xtest.language.api.models.UModels;

public class FloatPointExceptionalRule extends CompositeRule {
  
  public FloatPointExceptionalRule(String sAnalyzerId, IRuleDescription ruleDescription) {
    super(sAnalyzerId, ruleDescription);
  }
  
  @Override
  public String[] getErrorMessagePatterns() {
    return new String[]{Messages.FPEXC_ERROR_MESSAGE_1, Messages.FPEXC_ERROR_MESSAGE_2};
  }
  
  @Override
  public String getDefaultCauseMessage() {
    return Messages.FPEXC_CAUSE_MESSAGE;
  }
  
  @Override
  public String getDefaultPointMessage() {
    return Messages.FPEXC_POINT_MESSAGE;
  }
  
  @Override
  public IRuleEnforcer getEnforcer(ParameterizableMap params) {
    // Uses only the first model returned for the floating-point aspect; an empty array would throw
    // ArrayIndexOutOfBoundsException here.
    return new FloatPointExceptionalEnforcer(UModels.getXmlModels(ModelAspectId.FLOATING_POINT_MODELS)[0], params,
        this);
  }
}
