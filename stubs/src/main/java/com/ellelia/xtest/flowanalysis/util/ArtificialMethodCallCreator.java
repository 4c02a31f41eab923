/* Stand-in for the flow-analysis engine's Java helpers (com.ellelia.xtest.flowanalysis.util), which no part holds. */
package com.ellelia.xtest.flowanalysis.util;

import com.ellelia.xtest.flowanalysis.cfg.building.CfgBuilder;
import com.ellelia.xtest.flowanalysis.cfg.element.ControlFlowElement;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodCall;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ITyped;
import com.ellelia.xtest.flowanalysis.cfg.location.SourceLocation;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelType;

/**
 * Calls that the source does not write but the language implies (such as the close of a resource).
 */
public final class ArtificialMethodCallCreator {

  private ArtificialMethodCallCreator() {
  }

  /**
   * A call of the method of the name and parameter types on the target of the type; null when the
   * type has no such method.
   */
  public static ControlFlowElement createMethodCall( ILValue target, IModelGeneralType type, String sName, ITyped[] parameters,
                                                     String[] asParameterTypeNames, ILValue result,
                                                     SourceLocation location, CfgBuilder builder ) {
    IModelMethod method = findMethod( type == null ? null : type.getSimpleType(), sName, asParameterTypeNames );
    if( method == null ) {
      return null;
    }
    ISimpleExpression[] values = new ISimpleExpression[parameters.length];
    for( int i = 0; i < parameters.length; i++ ) {
      values[i] = (ISimpleExpression)parameters[i];
    }
    return builder.createMethodCall( location, new MethodCall.ComponentsBundle( method, target, values, result ), result != null, true );
  }

  private static IModelMethod findMethod( IModelType type, String sName, String[] asParameterTypeNames ) {
    if( type == null ) {
      return null;
    }
    IModelMethod result = findDeclared( type, sName, asParameterTypeNames );
    for( IModelType superType : type.getAllSupertypes() ) {
      if( result != null ) {
        break;
      }
      result = findDeclared( superType, sName, asParameterTypeNames );
    }
    return result;
  }

  private static IModelMethod findDeclared( IModelType type, String sName, String[] asParameterTypeNames ) {
    for( IModelMethod method : type.getMethods() ) {
      IModelGeneralType[] parameterTypes = method.getParameterGeneralTypes();
      if( !method.getName().equals( sName ) || parameterTypes.length != asParameterTypeNames.length ) {
        continue;
      }
      boolean bSame = true;
      for( int i = 0; i < parameterTypes.length && bSame; i++ ) {
        bSame = parameterTypes[i].getName().equals( asParameterTypeNames[i] );
      }
      if( bSame ) {
        return method;
      }
    }
    return null;
  }
}
