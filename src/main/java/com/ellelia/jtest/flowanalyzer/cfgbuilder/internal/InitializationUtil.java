/*
 * Builds initialization graphs from a class's body declarations. It keeps only the static or only
 * the instance declarations and processes them in declaration order. Field fragments go through
 * the field declaration analyser, and initializer blocks are analysed as statements.
 * Initialization runs in two passes: the default pass analyses every fragment as a default
 * definition and skips initializer blocks, while the non-default pass analyses only the fragments
 * that have an initializer, plus the initializer blocks. Helpers also build JDT parameter
 * signatures and pick fake fields out of a type's field descriptor.
 */
package com.ellelia.jtest.flowanalyzer.cfgbuilder.internal;

import com.ellelia.jtest.flowanalyzer.internal.analysers.StatementAnalyser;
import com.ellelia.jtest.flowanalyzer.internal.analysers.VariableDeclarationFragmentsAnalyser;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.xtest.flowanalysis.cfg.IRWCfg;
import com.ellelia.xtest.flowanalysis.cfg.RWCfg;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;
import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleExpression;
import com.ellelia.xtest.flowanalysis.cfg.expression.ITyped;
import com.ellelia.xtest.flowanalysis.cfg.expression.lvalue.FieldAccess;
import com.ellelia.jtest.xtest.common.text.UString;
import com.ellelia.xtest.language.api.FakeModelField;
import com.ellelia.xtest.language.api.IModelField;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.LanguageModelException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.Signature;

public final class InitializationUtil {

  private InitializationUtil() {}

  /**
   * Static side: the default-value pass comes first and the initializer pass is appended, so
   * defaults always precede static initializers in the combined graph.
   */
  public static IRWCfg getTypeInitializationGraph( CfgBuildingContext context,
                                                   List<IXBodyDeclaration> bodyDeclarations )
    throws GraphCreationException, LanguageModelException {
    IRWCfg graph = getInitializationGraph( context, bodyDeclarations, true /*only static */,
                                           true /*only default definitions */ );
    graph.append( getInitializationGraph( context, bodyDeclarations, true /*only static */,
                                          false /*not only default definitions */ ) );
    return graph;
  }

  /**
   * An empty array gives the UString.NO_LINES constant. Otherwise each ITyped entry becomes an
   * unresolved JDT type signature of its type name, for example "int" gives "I".
   */
  public static String[] createParametersSignature( ISimpleExpression[] aParameters ) {
    if( aParameters.length == 0 ) {
      return UString.NO_LINES;
    }
    String[] result = new String[ aParameters.length ];
    for( int i = 0; i < aParameters.length; i++ ) {
      if( aParameters[ i ] instanceof ITyped ) {
        result[ i ] = Signature.createTypeSignature( ((ITyped)aParameters[ i ]).getType().getName(),
                                                     false );
      }
    }
    return result;
  }

  /**
   * Keeps only the descriptor's variables that are field accesses to a FakeModelField, in
   * descriptor order; all others are dropped.
   */
  public static Collection<IModelField> getFakeFields( IModelType superType ) {
    ClassFieldsDescriptor superTypeFields = ClassFieldsDescriptor.getDescriptor( superType );
    ILValue[] variables = superTypeFields.getVariables();
    Collection<IModelField> result = new LinkedList<>();
    for( int i = 0; i < variables.length; i++ ) {
      IModelField field = getFakeField( variables[ i ] );
      if( field != null ) {
        result.add( field );
      }
    }
    return result;
  }

  private static IModelField getFakeField( ILValue variable ) {
    if( variable instanceof FieldAccess ) {
      IModelField field = ((FieldAccess)variable).getField();
      if( field instanceof FakeModelField ) {
        return field;
      }
    }
    return null;
  }

  /**
   * Each analysed part is appended in source order. Example: for "int a, b = 1;" the default pass
   * analyses a and b, and the non-default pass analyses only b.
   */
  public static IRWCfg getInitializationGraph( CfgBuildingContext context,
                                               Collection<IXBodyDeclaration> bodyDeclarations,
                                               boolean isStatic, boolean isDefaultDefinition )
    throws GraphCreationException, LanguageModelException {
    IRWCfg graph = new RWCfg( context.getBuilder() );
    Iterator<IXBodyDeclaration> iter = bodyDeclarations.iterator();
    while( iter.hasNext() ) {
      IXBodyDeclaration bodyDeclaration = iter.next();
      // Declarations on the other side of the static/instance split are ignored entirely.
      if( (Flags.isStatic( bodyDeclaration.getModifiers() ) != isStatic) ) {
        continue;
      }
      if( bodyDeclaration instanceof IXFieldDeclaration ) {
        IXFieldDeclaration fieldDeclaration = (IXFieldDeclaration)bodyDeclaration;
        List<IXVariableDeclarationFragment> fragments =
          getFieldsFragments( fieldDeclaration, isDefaultDefinition );
        graph.append( VariableDeclarationFragmentsAnalyser.FIELD_DECLARATION_ANALYSER.analyse( context,
                                                                                               fragments,
                                                                                               fieldDeclaration.getType(),
                                                                                               isDefaultDefinition,
                                                                                               true,
                                                                                               0L ) );
      }
      else if( !isDefaultDefinition && (bodyDeclaration instanceof IXInitializer) ) {
        // Each initializer block gets its own scope block with no source range provider, so locals
        // declared in one block stay inside it.
        graph.enterScopeBlock( null /* no scoping in initializers */);
        graph.append( StatementAnalyser.analyseStatement( ((IXInitializer)bodyDeclaration).getBody(),
                                                          null, context ) );// only non-default init appended
        graph.leaveScopeBlock();
      }
    }
    return graph;
  }

  private static List<IXVariableDeclarationFragment> getFieldsFragments(
                                                                         IXFieldDeclaration fieldDeclaration,
                                                                         boolean isDefaultDefinition ) {
    // The default pass needs every fragment, because each field gets a default value whether or
    // not it has an initializer.
    if( isDefaultDefinition ) {
      return fieldDeclaration.fragments();
    }
    List<IXVariableDeclarationFragment> result = new ArrayList<>();
    Iterator<IXVariableDeclarationFragment> iterator = fieldDeclaration.fragments().iterator();
    while( iterator.hasNext() ) {
      IXVariableDeclarationFragment fragment = iterator.next();
      // Fragments without an initializer are left out, since their only value comes from the
      // default pass.
      if( fragment.getInitializer() != null ) {
        result.add( fragment );
      }
    }
    return result;
  }
}
