/*
 * Builds control flow graphs for every member of a declaration body and collects them into one
 * list. One pass over the body declarations sorts fields and initializer blocks into one list and
 * methods into another. Nested type, record and enum declarations are analysed at once by new
 * analyzers that share this one's source factory, listener, project and enclosing context. After
 * the pass, each method gets its graphs, then the constructor hook and the static initializer
 * director run. Subclasses supply the body declarations, the model type and the constructor
 * graphs.
 */
package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.SourceLocationFactory;
import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingDirector;
import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.MethodCfgBuildingDirector;
import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.RecordCompactConstructorCfgBuildingDirector;
import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.SourceConstructorCfgBuildingDirector;
import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.StaticInitializerCfgBuildingDirector;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXEnumDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.xtest.flowanalysis.cfg.building.ICfgBuildingListener;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.result.IGraphCreationResult;
import com.ellelia.xtest.language.api.IModelProject;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.LanguageModelException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractDeclarationAnalyzer {

  private final SourceLocationFactory _sourceFactory;

  private final IModelProject _project;

  private final ICfgBuildingListener _buildingListener;

  protected final CfgBuildingContext _enclosingContext;

  protected AbstractDeclarationAnalyzer(CfgBuildingContext context) {
    // The project is reached through context.getBuilder().getMethod(), so the context's builder
    // must already have a method.
    this(context.getSourceLocationFactory(), context.getBuilder().getMethod().getProject(),
      context.getBuildingListener(), context);
  }

  protected AbstractDeclarationAnalyzer(SourceLocationFactory sourceFactory, IModelProject project,
      ICfgBuildingListener buildingListener, CfgBuildingContext enclosingContext) {
    _sourceFactory = sourceFactory;
    _project = project;
    _buildingListener = buildingListener;
    _enclosingContext = enclosingContext;
  }

  /**
   * @return
   * @throws GraphCreationException
   * @throws LanguageModelException
   */
  public Collection<IGraphCreationResult> analyse() throws GraphCreationException, LanguageModelException {
    Collection<IGraphCreationResult> graphResults = new ArrayList<IGraphCreationResult>();
    List<IXBodyDeclaration> typeInitializers = new ArrayList<IXBodyDeclaration>();
    // Source order is kept, so graph results follow the order in which members are declared.
    List<IXBodyDeclaration> bodies = bodyDeclarations();
    Collection<IXMethodDeclaration> methodDeclarations = new ArrayList<IXMethodDeclaration>();
    for (Iterator<IXBodyDeclaration> iter = bodies.iterator(); iter.hasNext();) {
      IXASTNode node = iter.next();
      // Node kinds not named below, such as annotation type declarations, fall to the empty
      // default and get no graph.
      switch (node.getNodeType()) {

        case IXASTNode.FIELD_DECLARATION:
        case IXASTNode.INITIALIZER:
        // ==================== fields ================
        {
          // Field declarations and initializer blocks share one list, and that same list is handed
          // to both the constructor hook and the static initializer director.
          typeInitializers.add((IXBodyDeclaration) node);
          break;
        }

        // ===================== methods ================
        case IXASTNode.METHOD_DECLARATION: {
          methodDeclarations.add((IXMethodDeclaration) node);
          break;
        }

        // ===================== types ================
        case IXASTNode.TYPE_DECLARATION: {
          // Nested types are analysed during the pass, so their graphs land in the result before
          // any graph for this declaration's own methods.
          TypeDeclarationAnalyzer typeAnalyzer =
            new TypeDeclarationAnalyzer((IXTypeDeclaration) node, getSourceLocationFactory(), _buildingListener,
              getProject(), _enclosingContext);
          graphResults.addAll(typeAnalyzer.analyse());
          break;
        }
        case IXASTNode.RECORD_DECLARATION: {
          RecordTypeDeclarationAnalyzer recordTypeAnalyzer =
            new RecordTypeDeclarationAnalyzer((IXRecordDeclaration) node, getSourceLocationFactory(),
              _buildingListener, getProject(), _enclosingContext);
          graphResults.addAll(recordTypeAnalyzer.analyse());
          break;
        }
        case IXASTNode.ENUM_DECLARATION: {
          EnumDeclarationAnalyzer enumAnalyzer =
            new EnumDeclarationAnalyzer((IXEnumDeclaration) node, getSourceLocationFactory(), getProject(),
              _buildingListener, _enclosingContext);
          graphResults.addAll(enumAnalyzer.analyse());
          break;
        }

        // ==================== others ================
        default: {
        }
      }
    }

    // methods
    Iterator<IXMethodDeclaration> iterator = methodDeclarations.iterator();
    // Methods are processed only after the pass, and each one goes through processMethodNode,
    // which subclasses may override.
    while (iterator.hasNext()) {
      graphResults.addAll(processMethodNode(iterator.next()));
    }

    // The constructor hook runs before the static initializer graph. Its result may be empty, for
    // example when a type declares its own constructors.
    graphResults.addAll(createGraphForConstructor(typeInitializers, _enclosingContext));

    // initalizers: fields and initializers
    graphResults.addAll(createGraphForStaticInitializer(typeInitializers));

    return graphResults;
  }

  protected final IModelProject getProject() {
    return _project;
  }

  protected final SourceLocationFactory getSourceLocationFactory() {
    return _sourceFactory;
  }

  protected CfgBuildingContext getEnclosingContext() {
    return _enclosingContext;
  }

  protected final ICfgBuildingListener getBuildingListener() {
    return _buildingListener;
  }

  /**
   * Builds the graphs through the director that findMethodNodeCfgBuildingDirector picks for the
   * node's kind.
   */
  protected Collection<IGraphCreationResult> processMethodNode(IXMethodDeclaration node) {
    CfgBuildingDirector director = findMethodNodeCfgBuildingDirector(node);
    return director.buildGraphs();
  }

  /**
   * Picks a director. A compact constructor whose parent is a record gets the record compact
   * constructor director. Any other constructor, including a compact one whose parent is not a
   * record, gets the source constructor director. Everything else gets the method director.
   */
  private CfgBuildingDirector findMethodNodeCfgBuildingDirector(IXMethodDeclaration node) {
    if (node.isConstructor()) {
      if (node.isCompactConstructor() && node.getParent() instanceof IXRecordDeclaration) {
        IXRecordDeclaration recordDeclaration = (IXRecordDeclaration) node.getParent();
        return new RecordCompactConstructorCfgBuildingDirector(recordDeclaration, getSourceLocationFactory(),
          getBuildingListener(), node, getProject(), _enclosingContext);
      }

      return new SourceConstructorCfgBuildingDirector(getSourceLocationFactory(), getBuildingListener(), node,
        getProject(), _enclosingContext);
    }

    return new MethodCfgBuildingDirector(node, getSourceLocationFactory(), getBuildingListener(), _enclosingContext,
      getProject());
  }

  /**
   * Calls getModelType first, so a GraphCreationException from resolving the type stops the build
   * before any graph is made.
   */
  protected Collection<IGraphCreationResult> createGraphForStaticInitializer(List<IXBodyDeclaration> initiazersBodies)
      throws GraphCreationException {
    CfgBuildingDirector director =
      new StaticInitializerCfgBuildingDirector(initiazersBodies, getModelType(), getSourceLocationFactory(),
        getBuildingListener(), _enclosingContext);
    return director.buildGraphs();
  }

  /**
   * Receives the combined field and initializer list. Implementations decide whether a synthesized
   * constructor graph is needed.
   */
  protected abstract Collection<IGraphCreationResult> createGraphForConstructor(
      List<IXBodyDeclaration> initiazersBodies, CfgBuildingContext enclosingContext) throws GraphCreationException;

  protected abstract IModelType getModelType() throws GraphCreationException;

  /**
   * The list whose order decides the order of the results in analyse.
   */
  protected abstract List<IXBodyDeclaration> bodyDeclarations();
}
