/*
 * Builds control flow graphs for the top-level classes, enums and records of a parsed Java file.
 * The interface create parses the input through a parser service that is fetched on first use. It
 * then passes the compilation unit to the second create, which wraps every failure except
 * OutOfMemoryError in a fatal exception. processCompilationUnit sets up the language model
 * project, runs one declaration analyzer per supported type, and collects each analyzer's results
 * keyed by method. finalizeFactory clears the caches held by ClassFieldsDescriptor and the model
 * factory.
 */
package com.ellelia.jtest.flowanalyzer.cfgbuilder;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.flowanalyzer.SourceLocationFactory;
import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.flowanalyzer.internal.analysers.AbstractDeclarationAnalyzer;
import com.ellelia.jtest.flowanalyzer.internal.analysers.EnumDeclarationAnalyzer;
import com.ellelia.jtest.flowanalyzer.internal.analysers.RecordTypeDeclarationAnalyzer;
import com.ellelia.jtest.flowanalyzer.internal.analysers.TypeDeclarationAnalyzer;
import com.ellelia.jtest.language.model.JavaModelFactory;
import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.IParserService;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.common.IParsedUnit;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.xtest.common.api.IFileTestableInput;
import com.ellelia.xtest.common.api.progress.IProgressMonitor;
import com.ellelia.xtest.flowanalysis.cfg.building.ICfgBuildingListener;
import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.ClassFieldsDescriptor;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.FatalGraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.factory.IControlFlowGraphBundleFactory;
import com.ellelia.xtest.flowanalysis.cfg.factory.IControlFlowGraphFactory;
import com.ellelia.xtest.flowanalysis.cfg.result.IGraphCreationResult;
import com.ellelia.xtest.flowanalysis.cfg.result.UGraphCreationResult;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelProject;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.LanguageModelException;
import com.ellelia.xtest.language.api.UFlags;
import com.ellelia.xtest.language.api.models.LanguageModelRepository;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ControlFlowGraphFactory implements IControlFlowGraphFactory, IControlFlowGraphBundleFactory {

  /**
   * A shared empty array is returned whenever there is nothing to build, so callers get an empty
   * array rather than null.
   */
  private final static IGraphCreationResult[] _EMPTY_RESULT = new IGraphCreationResult[0];

  private final IParasoftServiceContext _context;
  /**
   * Looked up from the service context on the first create call, not in the constructor; that
   * create is synchronized, so the lookup happens once.
   */
  private IParserService _parser;

  public ControlFlowGraphFactory( IParasoftServiceContext context ) {
    _parser = null;
    _context = context;
  }

  @Override
  public synchronized IGraphCreationResult[] create( IFileTestableInput file, ICfgBuildingListener buildingListener )
    throws FatalGraphCreationException {
    // Inputs that are not files yield no graphs rather than an error.
    if( !(file instanceof IFile) ) {
      return _EMPTY_RESULT;
    }
    if( _parser == null ) {
      _parser = ServiceUtil.getService( IParserService.class, _context );
    }
    IParsedUnitWrapper<IParsedUnit> node = null;
    try {
      node = _parser.getNodeWrapper( (IFile)file, false );
    } catch( Throwable ex ) {
      throw new FatalGraphCreationException( "Cannot create node due to parser exception", ex );
    }
    // A null wrapper, or one that failed to parse, yields an empty result. The parsed unit is cast
    // to a compilation unit, so the parser must return one for Java files.
    if( node != null && node.isParsedSuccesfully() ) {
      return create( (IXCompilationUnit)node.getParsedUnit(), buildingListener );
    } else {
      return _EMPTY_RESULT;
    }
  }

  public IGraphCreationResult[] create( IXCompilationUnit rootNode, ICfgBuildingListener buildingListener )
    throws FatalGraphCreationException {
    // The cast sits outside the try, so a resource that is not a Java file raises
    // ClassCastException unwrapped.
    IJavaFile javaFile = (IJavaFile) rootNode.getResource();
    try {
      SourceLocationFactory sourceFactory = new SourceLocationFactory( javaFile );
      return processCompilationUnit( rootNode, sourceFactory, buildingListener, javaFile );
    } catch( OutOfMemoryError e ) {
      throw e;
    } catch( Throwable t ) {
      throw new FatalGraphCreationException( t );
    }
  }

  private static IGraphCreationResult[] processCompilationUnit( IXCompilationUnit compilationUnit,
                                                                SourceLocationFactory sourceFactory,
                                                                ICfgBuildingListener buildingListener,
                                                                IJavaFile file ) throws FatalGraphCreationException {
    // The model project is stored in the repository and its well-known types are initialised from
    // this unit before any analyzer receives it.
    IModelProject modelProject = JavaModelFactory.INSTANCE.getModelProject( file.getProject(), file );
    LanguageModelRepository.store( modelProject );
    JavaModelFactory.INSTANCE.initWellKnownTypes( compilationUnit, modelProject );

    // A LinkedHashMap keeps results in the order they were added. A later result for the same
    // method replaces the earlier value but keeps its original position.
    Map<IModelMethod, IGraphCreationResult> result = new LinkedHashMap<IModelMethod, IGraphCreationResult>();
    try {
      for( Iterator<IXAbstractTypeDeclaration> iter = compilationUnit.types().iterator(); iter.hasNext(); ) {
        IXASTNode node = (IXASTNode)iter.next();
        AbstractDeclarationAnalyzer analyzer = null;
        if( node instanceof IXTypeDeclaration ) {
          // Each analyzer gets its own fresh CfgBuildingContext; declarations of any other kind
          // leave analyzer null and are skipped.
          analyzer = new TypeDeclarationAnalyzer( (IXTypeDeclaration)node, sourceFactory, buildingListener,
                                                  modelProject, new CfgBuildingContext() );
        } else if( node instanceof IXEnumDeclaration ) {
          analyzer = new EnumDeclarationAnalyzer( (IXEnumDeclaration)node, sourceFactory, modelProject,
                                                  buildingListener, new CfgBuildingContext() );
        } else if( node instanceof IXRecordDeclaration ) {
          analyzer = new RecordTypeDeclarationAnalyzer( (IXRecordDeclaration)node, sourceFactory, buildingListener,
                                                        modelProject, new CfgBuildingContext() );
        }
        if( analyzer != null ) {
          addGraphCreationResults( result, analyzer );
        }
      }
    } catch( GraphCreationException e ) {
      throw new FatalGraphCreationException( e );
    } catch( LanguageModelException e ) {
      throw new FatalGraphCreationException( e );
    }

    return UGraphCreationResult.toArray( result.values() );
  }

  @Override
  public void finalizeFactory( IProgressMonitor progress ) {
    ClassFieldsDescriptor.clear();
    JavaModelFactory.INSTANCE.clearCache();
  }

  @Override
  public IGraphCreationResult create( IModelMethod method, ICfgBuildingListener buildingListener )
    throws GraphCreationException {
    // Returns null for every method; graphs come only from the file-level create methods.
    return null;
  }

  /**
   * Returns the first supertype, in getSupertypes order, whose flags do not mark an interface. If
   * there are none or all are interfaces, it logs a warning and falls back to the project's root
   * type.
   */
  public static IModelType getNonInterfaceSuperType( IModelType type ) throws LanguageModelException {
    IModelType[] aSuperTypes = type.getSupertypes();
    for( int i = 0; i < aSuperTypes.length; i++ ) {
      if( !UFlags.isInterface( aSuperTypes[i].getFlags() ) ) {
        return aSuperTypes[i];
      }
    }
    Logger.INSTANCE.warn( "non-interface super type can not be resolved for type:" + type );
    return type.getProject().getRootType();
  }

  private static void addGraphCreationResults( Map<IModelMethod, IGraphCreationResult> map,
                                               AbstractDeclarationAnalyzer analyzer )
    throws GraphCreationException, LanguageModelException {
    IGraphCreationResult graphCreationResult;
    for( Iterator<IGraphCreationResult> iterator = analyzer.analyse().iterator(); iterator.hasNext(); ) {
      graphCreationResult = iterator.next();
      // Results are keyed by method, so duplicates within one analyzer or across analyzers
      // collapse to the last one put.
      map.put( graphCreationResult.getMethod(), graphCreationResult );
    }

  }

}
