/* Stand-in for the flow-analysis engine's Java helpers (com.ellelia.xtest.flowanalysis.util), which no part holds. */
package com.ellelia.xtest.flowanalysis.util;

import com.ellelia.xtest.language.api.IModelAnnotation;
import com.ellelia.xtest.language.api.IModelField;
import com.ellelia.xtest.language.api.IModelMethod;

import java.util.Arrays;
import java.util.List;

/**
 * Dependency-injection annotations: a field or method so annotated gets its value from the
 * container.
 */
public final class UAnnotation {

  private static final List<String> _INJECTION_ANNOTATIONS =
    Arrays.asList( "javax.inject.Inject", "jakarta.inject.Inject", "org.springframework.beans.factory.annotation.Autowired",
                   "javax.annotation.Resource", "jakarta.annotation.Resource" );

  private UAnnotation() {
  }

  public static boolean isInjectedField( IModelField field ) {
    return field != null && hasInjectionAnnotation( field.getAnnotations() );
  }

  public static boolean isInjectingMethod( IModelMethod method ) {
    return method != null && hasInjectionAnnotation( method.getAnnotations() );
  }

  private static boolean hasInjectionAnnotation( IModelAnnotation[] annotations ) {
    for( IModelAnnotation annotation : annotations ) {
      if( annotation.getType() != null && _INJECTION_ANNOTATIONS.contains( annotation.getType().getName() ) ) {
        return true;
      }
    }
    return false;
  }
}
