/*
 * Builds the NPE parameter manager used by the string-null rule. It replaces the inherited set of
 * methods that reject null arguments with one read from a supplied model stream.
 */
package com.ellelia.jtest.flowanalyzer.rules.section.PB;

import com.ellelia.jtest.flowanalyzer.rules.section.EXCEPT.JavaNpeParametersManager;
import com.ellelia.xtest.language.api.matchers.AbstractMethodMatcher;
import com.ellelia.xtest.language.api.models.ModelAspectId;
import com.ellelia.xtest.language.api.models.ModelMethodDescriptor;
import com.ellelia.xtest.language.api.models.ParameterizableMap;
import com.ellelia.xtest.language.api.models.UModels;
import com.ellelia.xtest.language.api.models.interpreters.SimpleModelAspectInterpreter;

import java.io.InputStream;

public class JavaStrNpeParametersManager extends JavaNpeParametersManager {
  /**
   * Supplied by the caller and read only when createNullNotAcceptors builds the model.
   */
  private InputStream _notNullAceptorModels;

  public JavaStrNpeParametersManager( InputStream notNullAceptorModels, ParameterizableMap parameterizableMap ) {
    super( parameterizableMap );
    _notNullAceptorModels = notNullAceptorModels;
  }

  @Override
  public AbstractMethodMatcher<ModelMethodDescriptor> createNullNotAcceptors() {
    // Only model entries tagged "non-null" are read, into the parameter non-null aspect.
    SimpleModelAspectInterpreter interpreter = new SimpleModelAspectInterpreter( ModelAspectId.PARAMETER_NON_NULL,
                                                                                 "non-null" );
    // The matcher for that same aspect is taken from the built models and returned.
    return UModels.buildModel( new InputStream[]{_notNullAceptorModels}, interpreter )
                  .getModeler( ModelAspectId.PARAMETER_NON_NULL );
  }
}
