/*
 * Flow-analysis enforcer for map lookups. It supplies one assertion fragment that matches Map.get
 * calls and three state-managing fragments that match Map.keySet, Set.iterator and Iterator.next
 * calls, so a key set, its iterator and each key drawn from it can be tied together before a get
 * is checked. Each fragment pairs a label with a MethodCallMatcher built from one static
 * model-type array. The class is abstract; JavaInefficientMapUsageRule creates it through an
 * anonymous subclass that supplies getDescriptor.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.OPT;

import com.ellelia.jtest.xtest.common.text.UString;
import com.ellelia.xtest.flowanalysis.lang.java.rules.deprecated.AssertionRuleFragment;
import com.ellelia.xtest.flowanalysis.lang.java.rules.deprecated.InefficientMapUsage;
import com.ellelia.xtest.flowanalysis.lang.java.rules.deprecated.InitializationRuleFragment;
import com.ellelia.xtest.flowanalysis.lang.java.rules.deprecated.PropagationFromTargetObjectToDefinedVariable;
import com.ellelia.xtest.flowanalysis.lang.java.rules.deprecated.PropagationRuleFragment;
import com.ellelia.xtest.flowanalysis.lang.java.rules.deprecated.StateManagingRuleFragment;
import com.ellelia.xtest.flowanalysis.rules.matchers.MethodCallMatcher;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.matchers.MethodMatcher;
import com.ellelia.xtest.language.api.models.ParameterizableMap;
import com.ellelia.xtest.language.api.models.UModels;

public abstract class JavaInefficientMapUsage extends InefficientMapUsage {

  /**
   * Each model type gives a declaring type, the method names to match and UString.NO_LINES; the
   * instance fields below wrap these arrays in matchers.
   */
  public static final IModelType[] ASSERTION_RULE_METHODS = {
      UModels.createModelType( "java.util.Map", new String[] { "get" }, UString.NO_LINES )
  };
  /**
   * Instance initializers such as this one run only after super(parameters) returns, so the base
   * constructor sees this field as null.
   */
  private final AssertionRuleFragment _getValueByKeyAssertion
    = new Assertion( this, "Get value by key method call", new MethodCallMatcher( new MethodMatcher( ASSERTION_RULE_METHODS ) ) );

  public static final IModelType[] INITIALIZATION_RULE_METHODS = new IModelType[] {
      UModels.createModelType( "java.util.Map", new String[] { "keySet" }, UString.NO_LINES )
  };
  private final InitializationRuleFragment _initialization
    = new Initialization( this, "Get keys set", new MethodCallMatcher( new MethodMatcher( INITIALIZATION_RULE_METHODS ) ) );

  public static final IModelType[] PROPOGATION_FROM_KEY_TO_ITERATOR_METHODS = {
      UModels.createModelType( "java.util.Iterator", new String[] { "next" }, UString.NO_LINES )
  };
  /**
   * Unlike the Assertion and Initialization fragments, the propagation fragments take no reference
   * to this enforcer, only a label and a matcher.
   */
  private final PropagationRuleFragment _propagationFromKeyToIterator
    =  new PropagationFromTargetObjectToDefinedVariable( "Propagation from key to iterator", new MethodCallMatcher( new MethodMatcher( PROPOGATION_FROM_KEY_TO_ITERATOR_METHODS ) ) );

  public static final IModelType[] PROPOGATION_FROM_ITERATOR_TO_KEY_SET_METHODS = {
      UModels.createModelType( "java.util.Set", new String[] { "iterator" }, UString.NO_LINES )
  };
  private final PropagationRuleFragment _propagationFromIteratorToKeySet
    =  new PropagationFromTargetObjectToDefinedVariable( "Propagation from iterator to key set", new MethodCallMatcher( new MethodMatcher( PROPOGATION_FROM_ITERATOR_TO_KEY_SET_METHODS ) ) );

  protected JavaInefficientMapUsage( ParameterizableMap parameters ) {
    super( parameters );
  }

  @Override
  public AssertionRuleFragment[] getAssertionFragments() {
    // Builds a new array on each call, so a caller that changes the returned array cannot replace
    // the stored fragment.
    return new AssertionRuleFragment[] {
        _getValueByKeyAssertion
    };
  }

  @Override
  public StateManagingRuleFragment[] getStateManagingFragments() {
    // Returns initialization first, then the two propagations, as a new array on each call.
    return new StateManagingRuleFragment[] {
        _initialization, _propagationFromKeyToIterator, _propagationFromIteratorToKeySet
    };
  }

}
