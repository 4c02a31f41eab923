/*
 * Builds the method matchers that the Java null-pointer enforcer uses, taken from the rule's
 * parameter map. One matcher finds methods that may return null, the other finds methods that must
 * not receive null. Both read method lists that the rule classes put into the map under shared
 * keys.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.EXCEPT;

import com.ellelia.xtest.flowanalysis.rules.npe.NullPointerRuleParametersManager;
import com.ellelia.xtest.language.api.matchers.AbstractMethodMatcher;
import com.ellelia.xtest.language.api.matchers.CompositeOrMethodMatcher;
import com.ellelia.xtest.language.api.models.IElementInfo;
import com.ellelia.xtest.language.api.models.ModelAspectId;
import com.ellelia.xtest.language.api.models.ModelMethodDescriptor;
import com.ellelia.xtest.language.api.models.ParameterizableMap;
import com.ellelia.xtest.language.api.models.UModels;

import java.util.List;

public class JavaNpeParametersManager extends NullPointerRuleParametersManager {

  public JavaNpeParametersManager(ParameterizableMap parameterizableMap) {
    super(parameterizableMap);
  }

  public AbstractMethodMatcher<ModelMethodDescriptor> createNullReturnersMatcher() {
    // Reads the list stored under the POTENTIAL_NULL_RETURNERS key that
    // AbstractJavaNullPointerRule adds from the test configuration.
    List<IElementInfo> nullNotAcceptors = this._parameterizableMap.getListValue(AbstractJavaNullPointerRule.POTENTIAL_NULL_RETURNERS);
    AbstractMethodMatcher<ModelMethodDescriptor> matcherBasedOnParamList =
        createMatcher(nullNotAcceptors, ModelAspectId.POTENTIAL_NULL_RETURNER);
    // A second source of candidates: the XML return-null model, built from the same parameter map.
    AbstractMethodMatcher<ModelMethodDescriptor> matcherBasedOnXmlModels =
        UModels.getModeler(ModelAspectId.RETURN_NULL_MODEL, this._parameterizableMap);
    // Combined with OR, so a method counts as a possible null returner if either the configured
    // list or the XML model matches it.
    return CompositeOrMethodMatcher.create(new AbstractMethodMatcher[] { matcherBasedOnParamList,
        matcherBasedOnXmlModels });
  }

  public AbstractMethodMatcher<ModelMethodDescriptor> createNullNotAcceptors() {
    // This literal key must equal the one NullPointerRule adds in its getRuleParametersMap; the
    // abstract base rule does not add it.
    List<IElementInfo> nullNotAcceptors = this._parameterizableMap.getListValue("nullNotAcceptors"); //$NON-NLS-1$
    return createMatcher(nullNotAcceptors, ModelAspectId.PARAMETER_NON_NULL);
  }
}
