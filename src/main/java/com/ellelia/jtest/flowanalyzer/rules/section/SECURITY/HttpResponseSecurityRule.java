/*
 * Tainted-data rule whose enforcer counts a method as dangerous only when it matches both of two
 * annotation matchers. Each matcher is built from a list parameter whose entries name annotation
 * types. getRuleParametersMap adds both lists from the test configuration once and caches the
 * resulting map, which later supplies the enforcer's parameters.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.SECURITY;

import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.checker.rule.RuleTestConfigParamsReader;
import com.ellelia.xtest.flowanalysis.rules.IRuleDescriptor;
import com.ellelia.xtest.flowanalysis.rules.IRuleEnforcer;
import com.ellelia.xtest.flowanalysis.rules.security.TaintedDataMatchersBundle;
import com.ellelia.xtest.flowanalysis.rules.security.TaintedDataRuleEnforcer;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.matchers.AbstractMethodMatcher;
import com.ellelia.xtest.language.api.matchers.CompositeOrMethodMatcher;
import com.ellelia.xtest.language.api.matchers.ControllerAnnotationsMatcher;
import com.ellelia.xtest.language.api.matchers.MethodAnnotationsMatcher;
import com.ellelia.xtest.language.api.models.IElementInfo;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

import java.util.ArrayList;
import java.util.List;

public class HttpResponseSecurityRule extends ParameterizableJavaTaintedDataRule {

  public static final String DANGEROUS_METHOD_ANNOTATIONS = "dangerousMethodAnnotations"; //$NON-NLS-1$
  public static final String DANGEROUS_CONTROLLER_ANNOTATIONS = "dangerousControllerAnnotations"; //$NON-NLS-1$
  private ParameterizableMap _parametersMap = null;

  public HttpResponseSecurityRule(String sAnalyzerId, IRuleDescription ruleDescription) {
    super(sAnalyzerId, ruleDescription);
  }

  private class HttpResponseRuleEnforcer extends TaintedDataRuleEnforcer {

    /**
     * Built from the "dangerousMethodAnnotations" list, so it holds method-annotation matchers.
     */
    private final AbstractMethodMatcher<IModelMethod> _dangerousControllerAnnotationMatcher;
    /**
     * Built from the "dangerousControllerAnnotations" list, so it holds controller-annotation
     * matchers.
     */
    private final AbstractMethodMatcher<IModelMethod>             _dangerousReturnStatementMatcher;

    protected HttpResponseRuleEnforcer(TaintedDataMatchersBundle matchersBundle,
      ParameterizableMap parameters, IRuleDescriptor descriptor) {
      super(matchersBundle, parameters, descriptor);
      _dangerousControllerAnnotationMatcher = createDangerousAnnotations(parameters, DANGEROUS_METHOD_ANNOTATIONS);
      _dangerousReturnStatementMatcher = createDangerousAnnotations(parameters, DANGEROUS_CONTROLLER_ANNOTATIONS);
    }

    @Override
    public boolean isDangerousMethod(IModelMethod modelMethod) {
      // Each matcher is an OR over its list, so a method qualifies when at least one entry from
      // each list matches it.
      return _dangerousControllerAnnotationMatcher.match(modelMethod)
        && _dangerousReturnStatementMatcher.match(modelMethod);
    }

    @Override
    protected int getMaxPenalty() {
      // Caps the penalty this enforcer can assign at 5.
      return 5;
    }
  }

  @Override
  public IRuleEnforcer getEnforcer(ParameterizableMap params) {
    return new HttpResponseRuleEnforcer(getMatchersBundle(params), params, this);
  }

  /**
   * Reads each entry's "type" property as an annotation name and wraps it in the matcher class
   * chosen by the list key. Keys other than the two constants add no matchers. The matchers are
   * then combined with OR.
   */
  private AbstractMethodMatcher<IModelMethod> createDangerousAnnotations(ParameterizableMap params,
    String annotationType) {

    List<IElementInfo> dangerousAnnotations = params.getListValue(annotationType);
    List<AbstractMethodMatcher<IModelMethod>> lists = new ArrayList<>();
    for (IElementInfo elementInfo : dangerousAnnotations) {
      String name = elementInfo.getProperty("type").getValue(); //$NON-NLS-1$
      if (DANGEROUS_METHOD_ANNOTATIONS.equals(annotationType)) {
        lists.add(new MethodAnnotationsMatcher(name));
      } else if (DANGEROUS_CONTROLLER_ANNOTATIONS.equals(annotationType)) {
        lists.add(new ControllerAnnotationsMatcher(name));
      }
    }

    return CompositeOrMethodMatcher.create(lists.toArray(new AbstractMethodMatcher[lists.size()]));
  }

  @Override
  protected ParameterizableMap getRuleParametersMap() {
    // Built only on the first call; later calls return the same map, including the two added
    // lists.
    if (_parametersMap != null) {
      return _parametersMap;
    }
    _parametersMap = super.getRuleParametersMap();
    // Adds both annotation lists from the test configuration to the inherited parameters, with the
    // final argument passed as false.
    RuleTestConfigParamsReader.addListParamFromTestConfig(this, _parametersMap, DANGEROUS_METHOD_ANNOTATIONS,
      false);
    RuleTestConfigParamsReader.addListParamFromTestConfig(this, _parametersMap, DANGEROUS_CONTROLLER_ANNOTATIONS,
      false);
    return _parametersMap;
  }
}
