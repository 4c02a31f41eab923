/*
 * Assembles a constructor's graph inside one scope block, in Java's initialization order: default
 * field values, the call to the super constructor, field initializers and instance initializer
 * blocks, then the body. The super call is looked up on the nearest non-interface supertype, first
 * by exact signature and then by parameter count. A missing constructor yields a no-op call graph
 * rather than an error. Subclasses provide the method and the body declarations, and may override
 * the body graph, which is empty by default.
 */
package com.ellelia.jtest.flowanalyzer.cfgbuilder.internal;

import com.ellelia.jtest.flowanalyzer.SourceLocationFactory;
import com.ellelia.jtest.flowanalyzer.cfgbuilder.ControlFlowGraphFactory;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.xtest.flowanalysis.cfg.IMethodCfg;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.RWCfg;
import com.ellelia.xtest.flowanalysis.cfg.building.CfgBuilder;
import com.ellelia.xtest.flowanalysis.cfg.building.ICfgBuildingListener;
import com.ellelia.xtest.flowanalysis.cfg.element.MethodCall;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.IParameter;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ITyped;
import com.ellelia.xtest.flowanalysis.cfg.expression.USimpleExpression;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.LanguageModelException;
import com.ellelia.xtest.language.api.UFlags;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.Signature;

abstract class ConstructorCfgBuildingDirector extends CfgBuildingDirector {

  protected ConstructorCfgBuildingDirector( SourceLocationFactory sourceFactory, ICfgBuildingListener buildingListener,
                                            CfgBuildingContext enclosingContext ) {
    super( sourceFactory, buildingListener, enclosingContext );
  }

  /**
   * The builder's parameters with an index of zero or more are forwarded unchanged as the super
   * call's arguments, and the rest are dropped. Example: parameters with indexes -1, 0 and 1 give
   * two arguments.
   */
  protected ISimpleExpression[] getSuperConstructorParams( CfgBuildingContext context ) {
    IParameter[] allParameters = context.getBuilder().getParameters();
    ArrayList<ISimpleExpression> parameters = new ArrayList<>( allParameters.length );
    for( IParameter parameter : allParameters ) {
      if( parameter.getIndex() >= 0 ) {
        parameters.add( parameter );
      }
    }
    return parameters.toArray( USimpleExpression.EMPTY );
  }

  protected abstract List<IXBodyDeclaration> bodyDeclarations();

  @Override
  protected final IMethodCfg internalBuild( CfgBuildingContext context )
    throws LanguageModelException, GraphCreationException {
    CfgBuilder builder = context.getBuilder();
    IRWCfg result = new RWCfg( builder );

    result.enterScopeBlock( getScopeSourceRangeProvider() );

    IRWCfg superConstructorCallGraph = createSuperCallGraph( context );
    IRWCfg bodyGraph = createConstructorBodyGraph( context );

    IRWCfg defaultFieldsInitGraph;
    IRWCfg fieldsInitGraph;

    // A super call graph that exists but is empty also empties both field-initialization graphs. A
    // null one, meaning there is no non-interface supertype, still gets its field defaults and
    // initializers.
    if( superConstructorCallGraph != null && superConstructorCallGraph.isEmpty() ) {
      defaultFieldsInitGraph = new RWCfg( builder );
      fieldsInitGraph = new RWCfg( builder );
    }
    else {
      defaultFieldsInitGraph = getDefaultFieldsInitGraph( context );
      fieldsInitGraph = getFieldsInitGraph( context );
    }

    // Defaults go first and initializers after the super call, matching Java, where fields hold
    // their default values before the super constructor runs.
    result.append( defaultFieldsInitGraph );
    IModelMethod method = getMethod();
    // A type with no supertypes, or with no super-call graph, gets no super call appended.
    if( superConstructorCallGraph != null && !isRootType( method.getDeclaringType() ) ) {
      result.append( superConstructorCallGraph );
    }
    result.append( fieldsInitGraph );
    result.append( bodyGraph );

    // Closes the scope opened at the start; it must happen before the builder produces the result.
    result.leaveScopeBlock();

    return builder.getResult( "Java", 0, result );
  }

  /**
   * Instance side only: every field fragment is analysed as a default definition, and initializer
   * blocks are skipped.
   */
  protected IRWCfg getDefaultFieldsInitGraph( CfgBuildingContext context )
    throws GraphCreationException, LanguageModelException {
    List<IXBodyDeclaration> bodyDeclarations = bodyDeclarations();
    return InitializationUtil.getInitializationGraph( context,
                                                      bodyDeclarations,
                                                      false /*not static*/,
                                                      true /*only default definitions */ );
  }

  /**
   * Instance side only: analyses just the fragments that have an initializer, together with the
   * instance initializer blocks, in declaration order.
   */
  protected IRWCfg getFieldsInitGraph( CfgBuildingContext context )
    throws GraphCreationException, LanguageModelException {
    List<IXBodyDeclaration> bodyDeclarations = bodyDeclarations();
    return InitializationUtil.getInitializationGraph( context, bodyDeclarations, false /*not static*/,
                                                      false /*not only default definitions */ );
  }

  /**
   * Constructors without a body in source keep this empty graph.
   */
  protected IRWCfg createConstructorBodyGraph( CfgBuildingContext context )
    throws GraphCreationException, LanguageModelException {
    return new RWCfg( context.getBuilder() );
  }

  /**
   * The super call is given the constructor's own non-negative-index parameters as its arguments.
   */
  protected IRWCfg createSuperCallGraph( CfgBuildingContext context )
    throws LanguageModelException, GraphCreationException {
    return getSuperCtorCall( getMethod().getDeclaringType(), getSuperConstructorParams( context ), context );
  }

  /**
   * Only parameter counts are compared, never types. The first constructor in getMethods order
   * wins if it has the same count, or one more when it is varargs. Example: two arguments match a
   * two-parameter constructor, or a three-parameter varargs one.
   */
  private static IModelMethod GetBaseConstructor( IModelType type,
                                                  IModelGeneralType[] originalParameterGeneralTypes ) {
    for( IModelMethod method : type.getMethods() ) {
      if( method.isConstructor() ) {
        if( method.getParameterGeneralTypes().length == originalParameterGeneralTypes.length ) {
          return method;
        }
        else if( method.getParameterGeneralTypes().length == originalParameterGeneralTypes.length + 1 &&
          UFlags.isVarargs( method.getFlags() ) ) {
          return method;
        }
      }
    }
    return null;
  }

  protected static IRWCfg getSuperCtorCall( IModelType declaringType, ISimpleExpression[] factParameters,
                                            CfgBuildingContext context )
    throws LanguageModelException {
    CfgBuilder builder = context.getBuilder();
    IModelType modelSuperType = ControlFlowGraphFactory.getNonInterfaceSuperType( declaringType );
    // No non-interface supertype means no super call; the caller then skips appending it.
    if( modelSuperType == null ) {
      return null;
    }
    // Enum supertypes get a no-op graph instead of a resolved constructor call.
    if( "java.lang.Enum".equals( modelSuperType.getFullyQualifiedName() ) ) {
      return builder.createNoOpCfg( null );
    }

    // The exact-signature lookup uses the argument types' names. Example: a single argument of
    // type int gives the JDT signature "(I)V".
    String[] paramsSignatures = InitializationUtil.createParametersSignature( factParameters );
    String signature = Signature.createMethodSignature( paramsSignatures, "V" );
    IModelMethod constructor = modelSuperType.getMethod( modelSuperType.getName(), signature );
    if( constructor == null ) {
      // The count-based fallback runs only if every argument is ITyped; a single untyped argument
      // disables it.
      boolean search = true;
      IModelGeneralType[] originalParameterGeneralTypes = new IModelGeneralType[ factParameters.length ];
      for( int i = 0; i < factParameters.length; i++ ) {
        if( factParameters[ i ] instanceof ITyped ) {
          originalParameterGeneralTypes[ i ] = ((ITyped)factParameters[ i ]).getType();
        }
        else {
          search = false;
        }
      }
      if( search ) {
        constructor = GetBaseConstructor( modelSuperType, originalParameterGeneralTypes );
      }
    }
    // An unresolved constructor degrades to a no-op graph, so the build still succeeds.
    if( constructor == null ) {
      return builder.createNoOpCfg( null );
    }

    // The call targets the builder's this reference and passes the same argument expressions that
    // were used to look up the signature.
    MethodCall.ComponentsBundle bundle =
      new MethodCall.ComponentsBundle( constructor, builder.getThisReference(), factParameters, null );
    MethodCall callToSuperCtor = builder.createMethodCall( null, bundle, false );
    return builder.createOneElementGraph( callToSuperCtor );
  }

  /**
   * True for a type with no supertypes at all; such a type gets no super call appended.
   */
  private static boolean isRootType( IModelType type )
    throws LanguageModelException {
    return type.getSupertypes().length == 0;
  }

}
