/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api), which no part holds. */
package com.ellelia.xtest.language.api.models;

import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.UModelMethod;
import com.ellelia.xtest.language.api.matchers.AbstractMethodMatcher;

import com.ellelia.xtest.common.matchers.ISimpleMatcher;
import com.ellelia.xtest.language.api.models.interpreters.IModelInterpreter;
import com.ellelia.xtest.language.api.models.interpreters.SimpleModelAspectInterpreter;
import com.ellelia.xtest.language.api.models.security.LanguageTaintedDataModelFactory;

import com.ellelia.xtest.language.api.models.security.TaintedDataCategory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * The knowledge-base models: for each aspect, a table of modelled methods and what the model says
 * of each. A table stays empty until models are loaded into it, and then matches no method.
 */
public final class UModels {

  private static final Map<ModelAspectId, DescriptorTableMatcher> _MODELERS = new EnumMap<ModelAspectId, DescriptorTableMatcher>( ModelAspectId.class );

  /** The parsed model files by the stream they were read from: a rule hands the same streams to each of its enforcers. */
  private static final Map<InputStream, Element> _PARSED = Collections.synchronizedMap( new WeakHashMap<InputStream, Element>() );

  private static volatile ILanguageModelProvider _modelProvider;

  private UModels() {
  }

  public static void registerModelProvider( ILanguageModelProvider provider ) {
    _modelProvider = provider;
  }

  /**
   * The provider of the model files of the language model of the number (one language is
   * registered here, so every number gives its provider; null before one is registered).
   */
  public static ILanguageModelProvider getResourceProviderForLanguageModel( int iLanguageModel ) {
    return _modelProvider;
  }

  /**
   * The model files of the registered language for the aspects (none without a provider).
   */
  public static InputStream[] getXmlModels( ModelAspectId... aspects ) {
    ILanguageModelProvider provider = _modelProvider;
    InputStream[] streams = provider == null ? null : provider.getXmlModels( aspects, new HashMap<String, Object>() );
    return streams == null ? new InputStream[0] : streams;
  }

  /**
   * The classes whose constants are the tainted-data categories: the common ones and those of the
   * registered language.
   */
  public static Class<?>[] getTaintedDataCategoryEnums() {
    ILanguageModelProvider provider = _modelProvider;
    Class<?> languageCategories = provider == null ? null : provider.getTaintedDataCategoryEnum();
    return languageCategories == null || languageCategories == TaintedDataCategory.class ? new Class<?>[] { TaintedDataCategory.class }
        : new Class<?>[] { TaintedDataCategory.class, languageCategories };
  }

  /**
   * A model type of the name, without methods.
   */
  public static XmlModelType createModelType( String sTypeName ) {
    return new XmlModelType( sTypeName );
  }

  /**
   * A model type of the name with the methods of the patterns (a name, or "regex:" and a pattern
   * of names; any number of parameters, in subtypes too) except those of the excluded patterns.
   */
  public static XmlModelType createModelType( String sTypeName, String[] aMethods, String[] aExcludedMethods ) {
    final List<String> excluded = Arrays.asList( aExcludedMethods );
    XmlModelType type = new XmlModelType( sTypeName );
    for( String sMethod : aMethods ) {
      if( !excluded.contains( sMethod ) ) {
        type.addMethod( new MatchedMethodPattern( sMethod, -1, true ) );
      }
    }
    return type;
  }

  /**
   * The tainted-data models of the rule group that the matcher selects.
   */
  public static LanguageTaintedDataModelFactory getTaintedDataModelFactory( ISimpleMatcher<?> groupMatcher ) {
    ILanguageModelProvider provider = _modelProvider;
    return provider != null ? provider.createTaintedDataModelFactory( groupMatcher ) : new LanguageTaintedDataModelFactory( groupMatcher );
  }

  /**
   * The method tables of the interpreters' aspects, read from the model files (a null stream is
   * skipped).
   */
  public static IModelersBuilder<ModelMethodDescriptor> buildModel( InputStream[] streams, IModelInterpreter[] interpreters ) {
    final Map<ModelAspectId, ModelMethodTable> tables = new EnumMap<ModelAspectId, ModelMethodTable>( ModelAspectId.class );
    for( IModelInterpreter interpreter : interpreters ) {
      ModelMethodTable table = readTable( streams, interpreter );
      ModelMethodTable known = tables.get( interpreter.getAspect() );
      if( known != null ) {
        known.addAll( table );
      } else {
        tables.put( interpreter.getAspect(), table );
      }
    }
    return new IModelersBuilder<ModelMethodDescriptor>() {
      @Override
      public AbstractMethodMatcher<ModelMethodDescriptor> getModeler( ModelAspectId aspect ) {
        ModelMethodTable table = tables.get( aspect );
        return table != null ? table : new ModelMethodTable();
      }
    };
  }

  /**
   * The method table of one interpreter's aspect, read from the model files.
   */
  public static IModelersBuilder<ModelMethodDescriptor> buildModel( InputStream[] streams, IModelInterpreter interpreter ) {
    return buildModel( streams, new IModelInterpreter[] { interpreter } );
  }

  /**
   * The method table of the interpreter's aspect, of the entries whose group (category) the
   * matcher selects; an entry without group is always taken.
   */
  public static IModelersBuilder<ModelMethodDescriptor> buildModel( InputStream[] streams, IModelInterpreter interpreter,
                                                                    final ISimpleMatcher<?> groupsMatcher ) {
    final IModelersBuilder<ModelMethodDescriptor> built = buildModel( streams, new IModelInterpreter[] { interpreter } );
    return new IModelersBuilder<ModelMethodDescriptor>() {
      @Override
      public AbstractMethodMatcher<ModelMethodDescriptor> getModeler( ModelAspectId aspect ) {
        final AbstractMethodMatcher<ModelMethodDescriptor> modeler = built.getModeler( aspect );
        return new AbstractMethodMatcher<ModelMethodDescriptor>() {
          @Override
          public ModelMethodDescriptor getMaskedAssociatedObject( IModelMethod method, IModelType type ) {
            ModelMethodDescriptor descriptor = modeler.getMaskedAssociatedObject( method, type );
            return descriptor == null || descriptor.getCategory() == null || groupsMatcher.matches( descriptor.getCategory() ) ? descriptor : null;
          }
        };
      }
    };
  }

  public static ModelMethodTable readTable( InputStream[] streams, IModelInterpreter interpreter ) {
    ModelMethodTable table = new ModelMethodTable();
    for( Element root : parse( streams ) ) {
      interpreter.interpret( root, table );
    }
    return table;
  }

  private static List<Element> parse( InputStream[] streams ) {
    List<Element> roots = new ArrayList<Element>();
    for( int i = 0; streams != null && i < streams.length; i++ ) {
      InputStream stream = streams[i];
      if( stream == null ) {
        continue;
      }
      synchronized( _PARSED ) {
        Element root = _PARSED.get( stream );
        if( root == null ) {
          try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( stream ).getDocumentElement();
          } catch( Exception e ) {
            throw new IllegalArgumentException( "Cannot read a model file: " + e.getMessage(), e );
          }
          _PARSED.put( stream, root );
        }
        roots.add( root );
      }
    }
    return roots;
  }

  /**
   * The matcher of the aspect's table: it matches the methods that the table models.
   */
  public static synchronized AbstractMethodMatcher<IModelDescriptor> getModeler( ModelAspectId aspect ) {
    DescriptorTableMatcher modeler = _MODELERS.get( aspect );
    if( modeler == null ) {
      modeler = new DescriptorTableMatcher();
      _MODELERS.put( aspect, modeler );
    }
    return modeler;
  }

  /**
   * The table of the aspect read from the registered language's model files that the rule's
   * parameters select (their entries are elements "method" with type, name and affected); an empty
   * table without a provider or files.
   */
  public static AbstractMethodMatcher<ModelMethodDescriptor> getModeler( ModelAspectId aspect, ParameterizableMap params ) {
    ILanguageModelProvider provider = _modelProvider;
    InputStream[] streams = provider == null ? null : provider.getXmlModels( new ModelAspectId[] { aspect }, params );
    return readTable( streams, new SimpleModelAspectInterpreter( aspect, "method" ) );
  }

  /**
   * Matches a method by its full name with parameter types, or by its full name alone.
   */
  private static final class DescriptorTableMatcher extends AbstractMethodMatcher<IModelDescriptor> {

    private final Map<String, IModelDescriptor> _descriptors = new ConcurrentHashMap<String, IModelDescriptor>();

    @Override
    public IModelDescriptor getMaskedAssociatedObject( IModelMethod method, IModelType associatedType ) {
      if( _descriptors.isEmpty() || method == null ) {
        return null;
      }
      IModelDescriptor descriptor = _descriptors.get( UModelMethod.getFullMethodName( method, true ) );
      return descriptor != null ? descriptor : _descriptors.get( UModelMethod.getFullMethodName( method, false ) );
    }
  }
}
