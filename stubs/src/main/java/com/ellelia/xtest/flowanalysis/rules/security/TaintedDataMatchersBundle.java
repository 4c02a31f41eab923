/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules.security;

import com.ellelia.xtest.flowanalysis.rules.matchers.IMethodCallMatcher;
import com.ellelia.xtest.flowanalysis.rules.matchers.MethodCallMatcher;
import com.ellelia.xtest.language.api.models.DefaultXmlModelElementFactory;
import com.ellelia.xtest.language.api.models.ModelAspectId;
import com.ellelia.xtest.language.api.models.ModelMethodDescriptor;
import com.ellelia.xtest.language.api.models.ParameterizableMap;
import com.ellelia.xtest.language.api.models.UElementInfo;
import com.ellelia.xtest.language.api.models.security.AbstractTaintedDataModelFactory;

/**
 * The call matchers of the tainted-data rules: the methods that the rule's list parameters name
 * ("taintingMethods", "validatingMethods", "dangerousMethods") first, then those of the models.
 */
public class TaintedDataMatchersBundle {

  private final IMethodCallMatcher<ModelMethodDescriptor> _taintingMethodsMatcher;
  private final IMethodCallMatcher<ModelMethodDescriptor> _validationMethodsMatcher;
  private final IMethodCallMatcher<ModelMethodDescriptor> _dangerousMethodsMatcher;
  private final boolean _bLegacyMessages;

  public TaintedDataMatchersBundle( ParameterizableMap params, AbstractTaintedDataModelFactory factory, boolean bLegacyMessages ) {
    DefaultXmlModelElementFactory elements = new DefaultXmlModelElementFactory();
    _taintingMethodsMatcher = new MethodCallMatcher<ModelMethodDescriptor>( UElementInfo.composeMethodMatcher(
        ModelAspectId.TAINTING_METHOD_MODEL, params.getListValue( "taintingMethods" ), factory.createTaintingMethodsMatcher( params ), "", elements ) );
    _validationMethodsMatcher = new MethodCallMatcher<ModelMethodDescriptor>( UElementInfo.composeMethodMatcher(
        ModelAspectId.VALIDATING_METHOD_MODEL, params.getListValue( "validatingMethods" ), factory.createValidatingMethodsMatcher( params ), "", elements ) );
    _dangerousMethodsMatcher = new MethodCallMatcher<ModelMethodDescriptor>( UElementInfo.composeMethodMatcher(
        ModelAspectId.DANGEROUS_METHOD_MODEL, params.getListValue( "dangerousMethods" ), factory.createDangerousMethodsMatcher( params ), "", elements ) );
    _bLegacyMessages = bLegacyMessages;
  }

  public IMethodCallMatcher<ModelMethodDescriptor> getTaintingMethodsMatcher() {
    return _taintingMethodsMatcher;
  }

  public IMethodCallMatcher<ModelMethodDescriptor> getValidationMethodsMatcher() {
    return _validationMethodsMatcher;
  }

  public IMethodCallMatcher<ModelMethodDescriptor> getDangerousMethodsMatcher() {
    return _dangerousMethodsMatcher;
  }

  public boolean usesLegacyMessages() {
    return _bLegacyMessages;
  }
}
