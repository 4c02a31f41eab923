/*
 * Same fragment layout as the map-lookup enforcer, but the assertion fragment matches Map.remove
 * calls instead of Map.get. The state-managing fragments match Map.keySet, Set.iterator and
 * Iterator.next, so removals can be checked against keys drawn from a map's own key set. Each
 * fragment holds a MethodCallMatcher built from one static model-type array. The class is
 * abstract; JavaInefficientMapUsageRemoveRule supplies getDescriptor through an anonymous
 * subclass.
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

public abstract class JavaInefficientMapUsageRemove extends InefficientMapUsage {

  /**
   * Shared by the assertion and initialization model types, so both match methods declared on the
   * same map interface.
   */
  public static final String JAVA_UTIL_MAP = "java.util.Map";

  public static final IModelType[] ASSERTION_RULE_METHODS = {
      UModels.createModelType( JAVA_UTIL_MAP, new String[] { "remove" }, UString.NO_LINES )
  };
  /**
   * Receives this while the object is still being built; the field is set only after the
   * superclass constructor has finished.
   */
  private final AssertionRuleFragment _removeEntryByKeyAssertion
    = new Assertion( this, "Remove element from collection", new MethodCallMatcher( new MethodMatcher( ASSERTION_RULE_METHODS ) ) );

  public static final IModelType[] INITIALIZATION_RULE_METHODS = {
      UModels.createModelType( JAVA_UTIL_MAP, new String[] { "keySet" }, UString.NO_LINES )
  };
  private final InitializationRuleFragment _initialization
    = new Initialization( this, "Get keys set", new MethodCallMatcher( new MethodMatcher( INITIALIZATION_RULE_METHODS ) ) );

  public static final IModelType[] PROPAGATION_FROM_KEY_TO_ITERATOR_METHODS = {
      UModels.createModelType( "java.util.Iterator", new String[] { "next" }, UString.NO_LINES )
  };
  /**
   * Matches Iterator.next; the label describes propagation between a key and the iterator it came
   * from.
   */
  private final PropagationRuleFragment _propagationFromKeyToIterator
    =  new PropagationFromTargetObjectToDefinedVariable( "Propagation from key to iterator", new MethodCallMatcher( new MethodMatcher( PROPAGATION_FROM_KEY_TO_ITERATOR_METHODS ) ) );

  public static final IModelType[] PROPAGATION_FROM_ITERATOR_TO_KEY_SET_METHODS = {
      UModels.createModelType( "java.util.Set", new String[] { "iterator" }, UString.NO_LINES )
  };
  private final PropagationRuleFragment _propagationFromIteratorToKeySet
    =  new PropagationFromTargetObjectToDefinedVariable( "Propagation from iterator to key set", new MethodCallMatcher( new MethodMatcher( PROPAGATION_FROM_ITERATOR_TO_KEY_SET_METHODS ) ) );

  protected JavaInefficientMapUsageRemove( ParameterizableMap parameters ) {
    super( parameters );
  }

  @Override
  public AssertionRuleFragment[] getAssertionFragments() {
    // A new single-element array on each call, holding only the remove assertion.
    return new AssertionRuleFragment[] {
        _removeEntryByKeyAssertion
    };
  }

  @Override
  public StateManagingRuleFragment[] getStateManagingFragments() {
    // Initialization comes first, followed by the two propagations; callers get a fresh array each
    // time.
    return new StateManagingRuleFragment[] {
        _initialization, _propagationFromKeyToIterator, _propagationFromIteratorToKeySet
    };
  }

}
