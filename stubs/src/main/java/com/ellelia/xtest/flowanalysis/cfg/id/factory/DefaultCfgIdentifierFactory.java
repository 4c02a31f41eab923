/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analyzer service support), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.id.factory;

import com.ellelia.xtest.flowanalysis.cfg.IMethodCfg;
import com.ellelia.xtest.language.api.IModelMethod;

/**
 * The identifier of a graph: the declaring type, the method name and the parameter types, for
 * example <code>p.Sec#check(java.lang.String)</code>.
 */
public final class DefaultCfgIdentifierFactory implements ICfgIdentifierFactory {

  public static final DefaultCfgIdentifierFactory INSTANCE = new DefaultCfgIdentifierFactory();

  private DefaultCfgIdentifierFactory() {
  }

  @Override
  public String createIdentifier( IMethodCfg graph ) {
    IModelMethod method = graph.getMethod();
    if( method == null ) {
      return "?#" + System.identityHashCode( graph );
    }
    StringBuilder sb = new StringBuilder();
    sb.append( method.getDeclaringType() == null ? "?" : method.getDeclaringType().getIdentifier() );
    sb.append( '#' ).append( method.getName() ).append( '(' );
    String[] aTypes = method.getParameterGeneralTypeNames();
    for( int i = 0; aTypes != null && i < aTypes.length; i++ ) {
      sb.append( i == 0 ? "" : "," ).append( aTypes[i] );
    }
    return sb.append( ')' ).toString();
  }
}
