/*
 * Models an intersection type such as A & B as a type of its own. The constructor picks a parent
 * (the declaring method if there is one, else the declaring class, else none) and records each
 * member type's identifier. It builds a supertype list from the members and their direct
 * supertypes, and copies every JavaModelMethod of the members so the copies belong to this type.
 * Assignability, the display string and the unique key are then all derived from the recorded
 * member list.
 */
package com.ellelia.jtest.language.model;

import com.ellelia.jtest.parser.api.java.IXIntersectionType;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelParameterizableMember;
import com.ellelia.xtest.language.api.IModelProject;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.models.IModelId;
import com.ellelia.xtest.language.api.models.ModelIdFactory;
import com.ellelia.xtest.language.api.models.util.LanguageModelUtils;
import com.ellelia.xtest.language.api.util.LangKeyGenUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 *  Implementation of IModelType for JAVA intersection type (types joined with &).
 * 
 */
public class JavaModelIntersectionType extends JavaModelType {

  JavaModelIntersectionType( IXIntersectionType intersectionType, IModelProject project, LinkedHashMap<String, IXTypeBinding> bindingsToResolve ) {
    super( intersectionType.resolveBinding(), project, bindingsToResolve, false, true, true );
    IXTypeBinding typeBinding = intersectionType.resolveBinding();
    // A declaring method takes precedence over a declaring class when both are present.
    if( typeBinding.getDeclaringMethod() != null ) {
      _parentId = ModelIdFactory.<IModelParameterizableMember>getModelIdentifier( JavaModelFactory.INSTANCE.getMethod( typeBinding.getDeclaringMethod(), project ) );
    }
    else if( typeBinding.getDeclaringClass() != null ) {
      _parentId = ModelIdFactory.<IModelParameterizableMember>getModelIdentifier( JavaModelFactory.INSTANCE.getType( typeBinding.getDeclaringClass(), project, bindingsToResolve ) );
    }
    else {
      _parentId = ModelIdFactory.<IModelParameterizableMember>getModelIdentifier( (IModelParameterizableMember)null );
    }
    List<IXType> intersectionTypesList = intersectionType.getTypes();
    List<IModelType> result = new ArrayList<IModelType>();
    // For each member, the list receives its superclass if any, then its interfaces, then the
    // member itself. So A extends S implements I, followed by a B with no superclass or
    // interfaces, gives S, I, A, B. Entries are not deduplicated.
    for( IXType type : intersectionTypesList ) {
      IModelType modelType = JavaModelFactory.INSTANCE.getType( type.resolveBinding(), project, bindingsToResolve );
      _intersectingTypesListIds.add( ModelIdFactory.getModelIdentifier( modelType ) );

      IXTypeBinding superclass = type.resolveBinding().getSuperclass(); 
      if( superclass != null ) {
        result.add( JavaModelFactory.INSTANCE.getType( superclass, project, bindingsToResolve ) );
      }
      
      for( IXTypeBinding interfaceType : type.resolveBinding().getInterfaces() ) {
        result.add( JavaModelFactory.INSTANCE.getType( interfaceType, project, bindingsToResolve ) );
      }

      result.add( modelType );
    }
    _superTypesIds = ModelIdFactory.getArrayOfModelIdentifiers( result.toArray( new IModelType[result.size()] ) );

    // Only JavaModelMethod instances are copied, rebound to this intersection as their declaring
    // type, in member order. A method reachable through more than one member is added once per
    // member.
    LinkedList<IModelMethod> methodsList = new LinkedList<IModelMethod>();
    for(IModelId<IModelType> typeId:_intersectingTypesListIds) {
      IModelType type = typeId.getModel();
      IModelMethod[] methods = type.getMethods();
      for( int i = 0; i < methods.length; i++ ) {
        if(methods[i] instanceof JavaModelMethod) {
          methodsList.add( JavaModelFactory.getJavaModelMethod( (JavaModelMethod)methods[i], this ) );
        }
      }
    }
    _aIntersectionTypeMethodsIds = ModelIdFactory.getArrayOfModelIdentifiers( methodsList.toArray( new IModelMethod[methodsList.size()] ) );
  }

  @Override
  public boolean isAssignableFrom( IModelType type ) {
    // When the inherited check fails, the type is accepted only if every member type is assignable
    // from it.
    boolean isAssignableFrom = super.isAssignableFrom( type );
    // The type is accepted if the inherited check passes or if every member type is
    // assignable from it.
    if( !isAssignableFrom ) {
      IModelType[] intersectionTypesList = LanguageModelUtils.listOfIdentifiersToListOfModels( _intersectingTypesListIds ).
                                              toArray( new IModelType[_intersectingTypesListIds.size()] );
      // The result starts true only when there is at least one member, so an empty member list
      // never makes this check pass.
      isAssignableFrom = intersectionTypesList.length > 0;
      for(IModelType intersectingType : intersectionTypesList) {
        if( !intersectingType.isAssignableFrom( type ) ) {
          return false;
        }
      }
    }
    return isAssignableFrom;
  }
  
  @Override
  public IModelMethod[] getMethods() { // return all methods from intersecting types 
    // The method models are resolved from their identifiers on each call, in the order the
    // constructor collected them.
    return LanguageModelUtils.arrayOfIdentifiersToListOfModels( _aIntersectionTypeMethodsIds ).toArray( new IModelMethod[_aIntersectionTypeMethodsIds.length] );
  }

  @Override
  public String toString() {
    StringBuilder stringBuilder = new StringBuilder();
    // Member names are joined with " & ", for example "A & B"; an empty member list gives an empty
    // string.
    String sPrefix = "";
    IModelType[] intersectionTypesList = LanguageModelUtils.listOfIdentifiersToListOfModels( _intersectingTypesListIds ).
                                              toArray( new IModelType[_intersectingTypesListIds.size()] );
    for( IModelType intersectingType : intersectionTypesList ) {
      stringBuilder.append( sPrefix ).append( intersectingType.getName() );
      sPrefix = INTERSECTION_TYPE_MIDDLE_CHAR;
    }
    return stringBuilder.toString();
  }
  
  @Override
  protected String calculateUniqueKey() {
    // Member unique keys are appended in member order, so the order of the members affects the
    // final hash.
    StringBuilder sb = new StringBuilder( super.calculateUniqueKey() );
    IModelType[] intersectionTypesList = LanguageModelUtils.listOfIdentifiersToListOfModels( _intersectingTypesListIds ).
    toArray( new IModelType[_intersectingTypesListIds.size()] );
    for( IModelType modelType : intersectionTypesList ) {
      sb.append( modelType.getUniqueKey() );
    }
    return LangKeyGenUtil.hashLanguageElement(sb.toString());
  }

  public static final String INTERSECTION_TYPE_MIDDLE_CHAR = " & ";
  
  private static final long                   serialVersionUID           = -1972253003736139160L;
  /**
   * Filled only by the constructor, one identifier per member type, in source order.
   */
  private final List<IModelId<IModelType>>    _intersectingTypesListIds = new LinkedList<IModelId<IModelType>>();
  private IModelId<IModelMethod>[]            _aIntersectionTypeMethodsIds = ModelIdFactory.getArrayOfModelIdentifiers( IModelMethod.EMPTY );

}
