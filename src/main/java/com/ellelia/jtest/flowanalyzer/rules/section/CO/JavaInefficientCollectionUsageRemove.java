/*
 * Defines the enforcer fragments for flagging removal from a collection. Calls to
 * Collection.iterator are matched for initialization, calls to Iterator.next for propagation, and
 * calls to Collection.remove for assertion. Each fragment wraps a MethodCallMatcher over a
 * MethodMatcher built from a one-entry model type array. The class is abstract, so a subclass has
 * to supply the rule descriptor, as the rule class does with an anonymous subclass.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.CO;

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

/**
 * Contains definitions and fragments common for similar rules.
 */
public abstract class JavaInefficientCollectionUsageRemove extends InefficientMapUsage {

  /**
   * The parameter map is passed through unchanged. The instance field initializers below run after
   * this super call, so all three fragments are set by the time the constructor returns.
   */
  protected JavaInefficientCollectionUsageRemove( ParameterizableMap parameters ) {
    super( parameters );
  }



  // assertion methods - removal from the collection
  public static final IModelType[] ASSERTION_RULE_METHODS = new IModelType[] {
                                                                              UModels.createModelType( "java.util.Collection",
                                                                                                       new String[] { "remove" },
                                                                                                       UString.NO_LINES ) };

  /**
   * Built per instance with this enforcer as its owner. Its matcher accepts calls to remove on
   * java.util.Collection, the single entry in the static array just above.
   */
  private final AssertionRuleFragment _removeEntryByKeyAssertion = new Assertion( this,
                                                                                 "Remove element from collection",
                                                                                 new MethodCallMatcher( new MethodMatcher( ASSERTION_RULE_METHODS ) ) );



  // initialization - extraction from collection - typicall initializer is collection.iterator
  public static final IModelType[] INITIALIZATION_RULE_METHODS = new IModelType[] {
                                                                                   UModels.createModelType( "java.util.Collection",
                                                                                                            new String[] { "iterator" },
                                                                                                            UString.NO_LINES ) };

  /**
   * Its matcher accepts calls to iterator on java.util.Collection, the one entry in
   * INITIALIZATION_RULE_METHODS, and it is owned by this enforcer like the assertion.
   */
  private final InitializationRuleFragment _initialization = new Initialization( this,
                                                                                "Get elements iterator",
                                                                                new MethodCallMatcher( new MethodMatcher( INITIALIZATION_RULE_METHODS ) ) );



  // propagation - is invoked on iterator - elements
  public final static IModelType[] PROPOGATION_RULE_METHODS = new IModelType[] {
                                                                                UModels.createModelType( "java.util.Iterator",
                                                                                                         new String[] { "next" },
                                                                                                         UString.NO_LINES ) };

  /**
   * Unlike the other two fragments, this one is not given the enclosing enforcer. It matches calls
   * to next on java.util.Iterator.
   */
  private final PropagationRuleFragment _propagationFromElementToIterator = new PropagationFromTargetObjectToDefinedVariable( "Propagation from element to iterator",
                                                                                                                             new MethodCallMatcher( new MethodMatcher( PROPOGATION_RULE_METHODS ) ) );



  /**
   * A new one-element array is built on every call, so changing the returned array does not change
   * the fragments this instance holds.
   */
  public AssertionRuleFragment[] getAssertionFragments() {
    return new AssertionRuleFragment[] { _removeEntryByKeyAssertion };
  }



  /**
   * Gives the initialization fragment first and the propagation fragment second, again in a fresh
   * array on each call.
   */
  public StateManagingRuleFragment[] getStateManagingFragments() {
    return new StateManagingRuleFragment[] { _initialization, _propagationFromElementToIterator };
  }
}
