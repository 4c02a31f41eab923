/*
 * Models the type of a lambda expression, a method reference or an array creation reference as a
 * type holding one reference method built by the factory. The constructor takes the expression's
 * resolved type as the lhs type. It then picks the declaring class and name according to the node
 * kind, and fills in the inherited general type, parent, super types and method ids. Both the name
 * and the unique key depend on a name extension. That extension is the given lambda method name if
 * there is one, otherwise the binding name plus the node's hash.
 */
package com.ellelia.jtest.language.model;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXLambdaExpression;
import com.ellelia.jtest.parser.api.java.IXMethodReference;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelMethodReferenceType;
import com.ellelia.xtest.language.api.IModelParameterizableMember;
import com.ellelia.xtest.language.api.IModelProject;
import com.ellelia.xtest.language.api.IModelReferenceMethod;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.models.IModelId;
import com.ellelia.xtest.language.api.models.ModelIdFactory;
import com.ellelia.xtest.language.api.util.LangKeyGenUtil;

import java.util.LinkedHashMap;

public class JavaModelMethodReferenceType extends JavaModelType implements IModelMethodReferenceType {

  private static final long serialVersionUID = 2307042906207222723L;

  /** Type of the lhs of the method reference expression */
  private final IModelId< IModelType > _lhsTypeId;
  /**
   * The single method of this type; it is also the only entry in _methodsIds.
   */
  private final IModelId< IModelReferenceMethod > _referenceMethodId;
  private final String _sNameExtension;
  /**
   * Stays an id of null unless the node is a method reference whose containing node is a type
   * declaration. calculateUniqueKey skips it while its model is null.
   */
  private IModelId< IModelType > _containingTypeId = ModelIdFactory.< IModelType > getModelIdentifier( (IModelType) null );

  /**
   * Without a lambda method name, the name extension is built from the binding name and the node
   * hash.
   */
  public JavaModelMethodReferenceType( IXExpression node, IModelProject project, LinkedHashMap< String, IXTypeBinding > bindingsToResolve ) {
    this( node, project, bindingsToResolve, false, null, null );
  }

  public JavaModelMethodReferenceType( IXExpression node, IModelProject project, LinkedHashMap< String, IXTypeBinding > bindingsToResolve,
                                       boolean bIsLambdaExpressionType, String sLambdaMethodName, String sLambdaMethodDeclaringTypeName ) {
    super( node.resolveTypeBinding(), project, bindingsToResolve, bIsLambdaExpressionType,
           false,
           false );
    IXTypeBinding typeBinding = node.resolveTypeBinding();
    _lhsTypeId = ModelIdFactory.getModelIdentifier( JavaModelFactory.INSTANCE.getType( typeBinding, project, bindingsToResolve ) );

    IXMethodBinding methodBinding = null;
    IXTypeBinding declaringClassBinding;
    String sBindingName;
    if( node instanceof IXLambdaExpression ) {
      methodBinding = ((IXLambdaExpression)node).resolveMethodBinding();
      declaringClassBinding = methodBinding.getDeclaringClass();
      sBindingName = methodBinding.getName();
    } else if( UArrayCreationReference.isArrayCreationReference( node ) ) {
      declaringClassBinding = UArrayCreationReference.getDeclaringClass( node );
      sBindingName = UArrayCreationReference.getName( node );
    } else {
      IXMethodReference methodReferenceNode = (IXMethodReference)node;
      methodBinding = methodReferenceNode.resolveMethodBinding();
      declaringClassBinding = methodBinding.getDeclaringClass();
      sBindingName = methodBinding.getName();
      IXASTNode containingTypeNode = methodReferenceNode.getContainingType();
      if( containingTypeNode instanceof IXAbstractTypeDeclaration ) {
        _containingTypeId =
          ModelIdFactory.getModelIdentifier( JavaModelFactory.INSTANCE.getType( ((IXAbstractTypeDeclaration)containingTypeNode).resolveBinding(),
                                                                                project, bindingsToResolve ) );
      }
    }

    _generalTypeId =
        ModelIdFactory.getModelIdentifier( JavaModelFactory.INSTANCE.getGeneralType( node,
                                                                                     declaringClassBinding,
                                                                                     sBindingName,
                                                                                     project, this, bindingsToResolve,
                                                                                     sLambdaMethodName, sLambdaMethodDeclaringTypeName ) );
    _referenceMethodId =
        ModelIdFactory.getModelIdentifier( JavaModelFactory.INSTANCE.getReferenceMethod( node, methodBinding, project, this ) );

    // The parent is chosen in this order: the enclosing method, then the declaring class's type
    // (given the method binding only for lambdas), then an id of null.
    if( node.getEnclosingMethod() != null ) {
      _parentId = ModelIdFactory.getModelIdentifier( JavaModelFactory.INSTANCE.getMethod( node.getEnclosingMethod()
          .resolveBinding(), project ) );
    } else if( declaringClassBinding != null ) {
      _parentId =
        ModelIdFactory.getModelIdentifier( JavaModelFactory.INSTANCE.getType( declaringClassBinding, project, bindingsToResolve,
                                                                              node instanceof IXLambdaExpression ? methodBinding : null ) );
    } else {
      _parentId = ModelIdFactory.getModelIdentifier( (IModelParameterizableMember) null );
    }

    // Super types are always java.lang.Object followed by the lhs type.
    _superTypesIds =
        ModelIdFactory.getArrayOfModelIdentifiers( JavaModelFactory.INSTANCE.getType( "java.lang.Object" ), //$NON-NLS-1$
                                                   _lhsTypeId.getModel() );
    // Example: with no lambda name, binding name apply and node hash 12345, the extension is
    // apply$12345.
    if( sLambdaMethodName != null ) {
      _sNameExtension = sLambdaMethodName;
    } else {
      _sNameExtension = sBindingName + "$" + node.hashCode(); //$NON-NLS-1$
    }

    _methodsIds = ModelIdFactory.< IModelMethod > getArrayOfModelIdentifiers( _referenceMethodId.getModel() );
  }

  /**
   * With a declaring type named Outer and extension apply$12345, the name is Outer#apply$12345.
   * Without a declaring type it is #apply$12345.
   */
  @Override
  public String getName() {
    // The declaring type may be null
    IModelType declaringType = getDeclaringType();
    if( declaringType == null ) {
      return "#" + _sNameExtension; //$NON-NLS-1$
    }
    return declaringType.getName() + "#" + _sNameExtension; //$NON-NLS-1$
  }

  public IModelReferenceMethod getMethod() {
    return _referenceMethodId.getModel();
  }

  @Override
  public IModelType getLhsType() {
    return _lhsTypeId.getModel();
  }

  /**
   * Adds the lhs and reference method identifiers, the name extension and, when present, the
   * containing type identifier to the base key before hashing. The node-hash extension thus
   * separates otherwise equal references.
   */
  @Override
  protected String calculateUniqueKey() {
    StringBuilder sb = new StringBuilder( super.calculateUniqueKey() );
    sb.append( _lhsTypeId.getModel().getIdentifier() );
    sb.append( _referenceMethodId.getModel().getIdentifier() );
    sb.append( _sNameExtension );
    if( _containingTypeId.getModel() != null ) {
      sb.append( _containingTypeId.getModel().getIdentifier() );
    }
    return LangKeyGenUtil.hashLanguageElement( sb.toString() );
  }
}
