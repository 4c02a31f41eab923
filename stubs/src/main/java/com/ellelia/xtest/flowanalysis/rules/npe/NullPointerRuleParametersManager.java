/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: null-pointer rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules.npe;

import com.ellelia.xtest.flowanalysis.FAExtensions;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.matchers.AbstractMethodMatcher;
import com.ellelia.xtest.language.api.models.IElementInfo;
import com.ellelia.xtest.language.api.models.ModelAspectId;
import com.ellelia.xtest.language.api.models.ModelMethodDescriptor;
import com.ellelia.xtest.language.api.models.ParameterizableMap;
import com.ellelia.xtest.language.api.models.UElementInfo;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Makes the method matchers of a null-pointer rule from its parameters: the methods that may
 * return null, and those that do not accept a null argument. The language's subclass says which
 * lists and models they come from.
 */
public abstract class NullPointerRuleParametersManager {

  protected final ParameterizableMap _parameterizableMap;

  protected NullPointerRuleParametersManager( ParameterizableMap parameterizableMap ) {
    _parameterizableMap = parameterizableMap;
  }

  /**
   * The methods whose result may be null.
   */
  public abstract AbstractMethodMatcher<ModelMethodDescriptor> createNullReturnersMatcher();

  /**
   * The methods that do not accept null for (the places the entries name among) their arguments.
   */
  public abstract AbstractMethodMatcher<ModelMethodDescriptor> createNullNotAcceptors();

  /**
   * What the method returns when its first argument is null, if the rule's null-checking methods
   * (parameter "nullCheckingMethods": entries with "name", "type" (a name, or "regex:" and a
   * pattern), "active" and "valueReturnedWhenParameterIsNull") name it; else null.
   */
  Boolean getResultForNullArgument( IModelMethod method ) {
    IModelType type = method == null ? null : method.getDeclaringType();
    if( type == null ) {
      return null;
    }
    for( IElementInfo entry : _parameterizableMap.getListValue( "nullCheckingMethods" ) ) {
      IElementInfo.Property active = entry.getProperty( "active" );
      IElementInfo.Property result = entry.getProperty( "valueReturnedWhenParameterIsNull" );
      String sType = entry.getTypeName().getValue();
      if( ( active != null && !Boolean.parseBoolean( active.getValue() ) ) || result == null || sType == null
          || !method.getName().equals( entry.getName() ) ) {
        continue;
      }
      String sTypeName = type.getFullyQualifiedName();
      if( sType.startsWith( "regex:" ) ? Pattern.matches( sType.substring( "regex:".length() ), sTypeName ) : sType.equals( sTypeName ) ) {
        return Boolean.valueOf( result.getValue() );
      }
    }
    return null;
  }

  /**
   * A matcher of the methods of the list's entries, for the aspect.
   */
  protected AbstractMethodMatcher<ModelMethodDescriptor> createMatcher( List<IElementInfo> entries, ModelAspectId aspect ) {
    return UElementInfo.composeMethodMatcher( aspect, entries, null, "", FAExtensions.getXmlModelElementFactory() );
  }
}
