/*
 * Configures the array-index rule to report indexes that come from unvalidated input. The
 * tainted-data extension is built by a static helper while the constructor's arguments are
 * evaluated, before the parent constructor runs. The helper draws on a factory keyed by the rule
 * id and on matchers for tainting calls, tainted parameters, tainted types and validating calls.
 * The parent then receives that extension, the tainted-index dumping context and the
 * zero-to-infinity starting interval.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.PB;

import com.ellelia.jtest.flowanalyzer.rules.FABuiltinRulesProvider;
import com.ellelia.xtest.common.matchers.ISimpleMatcher;
import com.ellelia.xtest.common.matchers.InverseMatcher;
import com.ellelia.xtest.common.matchers.StartsWithMatcher;
import com.ellelia.xtest.configuration.api.rules.IRuleDescription;
import com.ellelia.xtest.flowanalysis.rules.backward.array.IBoundsCheckingRuleExtension;
import com.ellelia.xtest.flowanalysis.rules.backward.array.TaintedDataExtension;
import com.ellelia.xtest.flowanalysis.rules.backward.array.presentation.TaintedIndexDumpingContext;
import com.ellelia.xtest.flowanalysis.rules.matchers.IMethodCallMatcher;
import com.ellelia.xtest.flowanalysis.rules.matchers.MethodCallMatcher;
import com.ellelia.xtest.flowanalysis.rules.security.TaintedDataMatchersBundle;
import com.ellelia.xtest.flowanalysis.rules.util.UIntegerInterval;
import com.ellelia.xtest.language.api.matchers.AbstractMethodMatcher;
import com.ellelia.xtest.language.api.matchers.ITypeMatcher;
import com.ellelia.xtest.language.api.models.DefaultXmlModelElementFactory;
import com.ellelia.xtest.language.api.models.ParameterizableMap;
import com.ellelia.xtest.language.api.models.security.LanguageTaintedDataModelFactory;
import com.ellelia.xtest.language.api.models.security.TaintedDataCategory;

public final class ArrayUnvalidatedInputIndexRule extends JavaExtendableArrayIndexOutOfBoundsRule{
  
  private static final String _RULE_ID = "ARRAYINP";

  private static IBoundsCheckingRuleExtension createTaintedIndexExtension() {
    LanguageTaintedDataModelFactory factory = FABuiltinRulesProvider.createTaintedDataModelFactory( _RULE_ID );
    // Without a factory for this rule the helper returns null, and that null is what the parent
    // constructor receives as its extension.
    if ( factory == null ) {
      return null;
    }
    
    String ruleId = "BD.SECURITY.SENS";
    
    // Sources come from every rule group whose name does not start with "BD.SECURITY.SENS", the
    // same prefix TaintedDataEngine treats as sensitive.
    final ISimpleMatcher taintedSourceGroupsMatcher = new InverseMatcher( new StartsWithMatcher( ruleId ) );
    final IMethodCallMatcher taintingMethodsMatcher = 
        new MethodCallMatcher( factory.createTaintingMethodsMatcher( taintedSourceGroupsMatcher ) );
    
    final AbstractMethodMatcher taintedParametersMatcher = 
        factory.createTaintedParametersMatcher( taintedSourceGroupsMatcher );

    ParameterizableMap params = new ParameterizableMap();
    // Turns on the servlet, file and pipe source categories by id. The same map drives both the
    // tainted-types matcher and the validation matcher.
    params.setBooleanValue( TaintedDataCategory.TAINTED_DATA_SOURCE_SERVLET.getId(), Boolean.TRUE );
    params.setBooleanValue( TaintedDataCategory.TAINTED_DATA_SOURCE_FILES.getId(), Boolean.TRUE );
    params.setBooleanValue( TaintedDataCategory.TAINTED_DATA_SOURCE_PIPES.getId(), Boolean.TRUE );

    final IMethodCallMatcher validationMethodsMatcher = new MethodCallMatcher( 
        factory.createValidationMethodsMatcher( params, new DefaultXmlModelElementFactory() ) );

    // Bundle argument order is tainting calls, tainted types, validating calls, FALSE_MATCHER as
    // the fourth type matcher, tainted parameters, then null.
    final TaintedDataMatchersBundle matchersBundle = new TaintedDataMatchersBundle( 
        taintingMethodsMatcher, factory.createTaintedTypesMatcher( params ), 
        validationMethodsMatcher, ITypeMatcher.FALSE_MATCHER, 
        taintedParametersMatcher, null );

    // The extension is tagged with the string held in ruleId, which is the sensitive prefix rather
    // than ARRAYINP.
    return new TaintedDataExtension( matchersBundle, ruleId );
  }
   
  public ArrayUnvalidatedInputIndexRule( final String sAnalyzerId, 
                                         final IRuleDescription ruleDescription ) {
    super( sAnalyzerId, ruleDescription, createTaintedIndexExtension(), 
           TaintedIndexDumpingContext.INSTANCE, UIntegerInterval.ZERO_INFINITY_INTERVAL );    
  }
  
  public boolean showingIncompletePathsDefaultValue() {
    return true;
  }  
}
