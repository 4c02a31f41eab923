/*
 * Extends type-declaration analysis for records: after the base analysis, it adds a graph for each
 * record component that has no declared method of the same name and, when no equals(Object) is
 * declared, a graph for the implicit equals method. The default constructor graph comes from a
 * record-specific director, and a declared constructor counts as replacing it when it is compact
 * or its parameter types match the components in order. The added directors are built in the order
 * collected, and their results are appended to the base result collection.
 */
package com.ellelia.jtest.flowanalyzer.internal.analysers;

import com.ellelia.jtest.flowanalyzer.SourceLocationFactory;
import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingContext;
import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.CfgBuildingDirector;
import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.RecordAccessorCfgBuildingDirector;
import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.RecordConstructorCfgBuildingDirector;
import com.ellelia.jtest.flowanalyzer.cfgbuilder.internal.RecordEqualCfgBuildingDirector;
import com.ellelia.jtest.flowanalyzer.utils.UAstNode;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.xtest.flowanalysis.cfg.building.ICfgBuildingListener;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.GraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.exceptions.InternalGraphCreationException;
import com.ellelia.xtest.flowanalysis.cfg.result.IGraphCreationResult;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelProject;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.LanguageModelException;
import com.ellelia.xtest.language.api.UModelGeneralType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class RecordTypeDeclarationAnalyzer extends AbstractTypeDeclarationAnalyzer {
  
  /**
   * Kept separately from the base class so record components can be read when matching
   * constructors and creating accessors.
   */
  private IXRecordDeclaration _recordDeclaration;
  
  public RecordTypeDeclarationAnalyzer(IXRecordDeclaration recordDeclaration, CfgBuildingContext context) {
    super(recordDeclaration, context);
    
    _recordDeclaration = recordDeclaration;
  }
  
  public RecordTypeDeclarationAnalyzer(IXRecordDeclaration recordDeclaration, SourceLocationFactory sourceFactory, ICfgBuildingListener buildingListener, IModelProject project,
      CfgBuildingContext enclosingContext) {
    super(recordDeclaration, sourceFactory, project, buildingListener, enclosingContext);
    
    _recordDeclaration = recordDeclaration;
  }
  
  @Override
  public Collection<IGraphCreationResult> analyse() throws GraphCreationException, LanguageModelException {
    // The collection returned by the base analysis is extended in place and returned.
    Collection<IGraphCreationResult> result = super.analyse();
    
    List<CfgBuildingDirector> additionalCfgDirectors = new ArrayList<CfgBuildingDirector>();
    
    additionalCfgDirectors.addAll(collectRecordAccessorCfgBuildingDirectors());
    // The equals graph is added only when the source declares no equals with a single parameter of
    // type java.lang.Object; an overload such as equals(Point) does not suppress it.
    if(!existsExplicitEqualsMethod()) {
      additionalCfgDirectors.add(createRecordEqualCfgBuildingDirector());
    }

    // Accessor graphs are built before the equals graph; a GraphCreationException thrown here
    // aborts the whole analysis, unlike failures while creating accessor directors.
    for(CfgBuildingDirector cfgDirector : additionalCfgDirectors) {
      IGraphCreationResult graph = cfgDirector.buildGraph();
      result.add(graph);
    }
    
    return result;
  }
  
  @Override
  protected CfgBuildingDirector getDefaultConstructorBuilder(List<IXBodyDeclaration> initiazersBodies, CfgBuildingContext enclosingContext) throws GraphCreationException {
    // Builds the implicit canonical constructor from the record declaration and its model type.
    return new RecordConstructorCfgBuildingDirector(_recordDeclaration,
                                                    getModelType(),
                                                    getSourceLocationFactory(),
                                                    getBuildingListener(),
                                                    enclosingContext);
  }
  
  @Override
  protected boolean existConstructor(IXMethodDeclaration[] aMethods) {
    // Returns true as soon as one declared method stands in for the canonical constructor; an
    // empty array gives false.
    for(int i = 0; i < aMethods.length; ++i) {
      if(isDefaultConstructor(aMethods[i])) {
        return true;
      }
    }
    return false;
  }
  
  private boolean isDefaultConstructor(IXMethodDeclaration methodDeclaration) {
    // special case for compact constructor
    if(methodDeclaration.isCompactConstructor()) {
      // A compact constructor is accepted without any parameter check, since it takes the
      // component list implicitly.
      return true;
    }
    if(!methodDeclaration.isConstructor()) {
      return false;
    }
    
    List<IXSingleVariableDeclaration> methodParams = methodDeclaration.parameters();
    List<IXSingleVariableDeclaration> recordComponents = _recordDeclaration.getRecordComponents();
    // Example: for record P(int x, int y), a constructor P(int a) fails here on count, and P(int
    // a, long b) fails on the second type in the loop below; parameter names are ignored.
    if(methodParams.size() != recordComponents.size()) {
      return false;
    }
    
    for(int i = 0; i < recordComponents.size(); ++i) {
      IXSingleVariableDeclaration methodParam = methodParams.get(i);
      IXSingleVariableDeclaration recordComponent = recordComponents.get(i);
      
      if(!matchTypes(methodParam, recordComponent)) {
        return false;
      }
    }
    
    return true;
  }
  
  private CfgBuildingDirector createRecordEqualCfgBuildingDirector() throws GraphCreationException {
    IModelMethod equalMethod = findEqualsMethod();
    return new RecordEqualCfgBuildingDirector(equalMethod,
                                              getSourceLocationFactory(),
                                              getBuildingListener(),
                                              getEnclosingContext());
  }
  
  private IModelMethod findEqualsMethod() throws GraphCreationException {
    // Searches the declared methods of the model type for equals taking one parameter whose type
    // is the project's root type; a null model type or no such method raises an
    // InternalGraphCreationException.
    IModelType type = getModelType();

    if(type == null) {
      throw new InternalGraphCreationException("Cannot find equals(java.lang.Object) method. Model type is null!.");
    }
    IModelMethod[] aMethods = type.getMethods();
    
    
    IModelType javaLangObjectType = getProject().getRootType();
    for(IModelMethod method : aMethods) {
      IModelGeneralType[] params = method.getParameterGeneralTypes();
      if("equals".equals(method.getName()) && params.length == 1 &&
          UModelGeneralType.isModelTypeOfModelGeneralType(params[0], javaLangObjectType)) {
        return method;
      }
    }
    
    throw new InternalGraphCreationException("Cannot find equals(java.lang.Object)  method in type: " + type.getFullyQualifiedName());
  }
  
  private boolean matchTypes(IXSingleVariableDeclaration first, IXSingleVariableDeclaration second) {
    IXType firstType = first.getType();
    IXType secondType = second.getType();
    // Types are compared only by equality of their output strings, not by resolved bindings.
    return firstType.getOutputString().equals(secondType.getOutputString());
  }
  
  private List<CfgBuildingDirector> collectRecordAccessorCfgBuildingDirectors() {
    List<CfgBuildingDirector> result = new ArrayList<CfgBuildingDirector>();
    
    for(IXSingleVariableDeclaration varDeclaration : _recordDeclaration.getRecordComponents()) {
      IXSimpleName varName = varDeclaration.getName();
      // A component whose name already appears among the declared methods is skipped, so an
      // explicit accessor keeps precedence over a generated one.
      if(UAstNode.existMethodNameInMethods(getMethods(), varName)) {
        continue;
      }

      String sFieldName = UAstNode.getParameterName(varDeclaration);

      try {
        CfgBuildingDirector cfgDirector = new RecordAccessorCfgBuildingDirector(sFieldName,
                                                                                getModelType(),
                                                                                getSourceLocationFactory(),
                                                                                getBuildingListener(),
                                                                                getEnclosingContext());
        result.add(cfgDirector);
      } catch(GraphCreationException e) {
        Logger.INSTANCE.error(e.getMessage());
      }
    }
    return result;
  }
  
  private boolean existsExplicitEqualsMethod() {
    IXMethodDeclaration[] aMethods = getMethods();
    // Checks the declared AST methods, not the model type, and matches the parameter type against
    // the qualified name java.lang.Object.
    boolean matched = Arrays.stream(aMethods).anyMatch(method -> 
      UAstNode.matchMethodName(method, "equals") &&
      method.parameters().size() == 1 &&
      UAstNode.matchTypeQualifiedNames(method.parameters().get(0).getType(), "java.lang.Object")
    );
    return matched;
  }
}
