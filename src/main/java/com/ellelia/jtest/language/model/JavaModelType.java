package com.ellelia.jtest.language.model;

import com.ellelia.jtest.language.util.JavaTypeUtil;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.xtest.flowanalysis.common.nls.UFormat;
import com.ellelia.xtest.language.api.IModelAnnotation;
import com.ellelia.xtest.language.api.IModelElement;
import com.ellelia.xtest.language.api.IModelField;
import com.ellelia.xtest.language.api.IModelGeneralType;
import com.ellelia.xtest.language.api.IModelMethod;
import com.ellelia.xtest.language.api.IModelPackage;
import com.ellelia.xtest.language.api.IModelParameterizableMember;
import com.ellelia.xtest.language.api.IModelProject;
import com.ellelia.xtest.language.api.IModelType;
import com.ellelia.xtest.language.api.models.IModelId;
import com.ellelia.xtest.language.api.models.ModelIdFactory;
import com.ellelia.xtest.language.api.models.util.LanguageModelUtils;
import com.ellelia.xtest.language.api.util.LangKeyGenUtil;
import com.ellelia.xtest.logging.api.ParasoftLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import org.eclipse.jdt.core.Signature;

/**
 * The representation of JDT type.
 */
public class JavaModelType extends JavaModelParameterizableMember implements IModelType {

  /** Logger */
  public static final ParasoftLogger _LOGGER =
                                             ParasoftLogger.getLogger(JavaModelType.class);

  /** Version number for serialization */
  private static final long serialVersionUID = -55695053000440721L;

  /**
   * id of general type which identifies this type.
   */
  protected IModelId<IModelGeneralType>   _generalTypeId;

  /**
   * List of methods of this type.
   */
  protected IModelId<IModelMethod>[]      _methodsIds        =
                                                      ModelIdFactory.getArrayOfModelIdentifiers(IModelMethod.EMPTY);
  /**
   * List of fields of this type.
   */
  private IModelId<IModelField>[]         _fieldsIds         =
                                                     ModelIdFactory
                                                                   .getArrayOfModelIdentifiers(IModelField.EMPTY);
  /**
   * Id of parent element. It can be either method in case of local or anonymous type (then type is
   * nested in method) or type in case of member type (then type is nested in
   * type).
   */
  protected IModelId<IModelParameterizableMember> _parentId          =
                                                            ModelIdFactory
                                                                          .getModelIdentifier((IModelParameterizableMember)null);
  /**
   * Array of ids of supertypes (superclass, or implemented interfaces).
   */
  protected IModelId<IModelType>[]        _superTypesIds     = null;

  /**
   * Flag indicates if this type is interface.
   */
  private final boolean                   _bIsInterface;
  /**
   * Flag indicates if this type is anonymous.
   */
  private final boolean                   _bIsAnonymous;
  /**
   * Flag indicates if this type is enum.
   */
  private final boolean                   _bIsEnum;
  /**
   * Flag indicates if this type is declared in source of analysed project.
   */
  private boolean                         _bIsFromSource;

  /**
   * Flag indicates if this type is a synthetic type introduced by the compiler to represent a
   * lambda expression.
   */
  private final boolean                   _bIsLambdaExpressionType;

  /**
   * Flag indicating if this type is a synthetic intersection type introduced by the compiler to
   * represent a set of specific types.
   */
  private final boolean                   _bIsIntersectionType;

  /**
   * Modifiers of this type.
   */
  private final int                       _modifiers;

  /**
   * Qualified name.
   */
  private final String                    _sQualifiedName;

  /**
   * Binary name.
   */
  private final String                    _sBinaryName;

  /**
   * Flag indicating if this type binding has been resolved or not. False if it was just created,
   * but no resolve() has been executed yet.
   */
  private boolean                         _bIsResolved;

  /**
   * Recognized annotations.
   */
  private final IModelId<IModelAnnotation>[]   _annotations;

  /** Fully qualified name cached */
  private String                          _sFullyQualifiedName  = null;
  
  /** All supertypes cached */
  private IModelType[]                    _allSupertypes     = null;

  /**
   * Constructor.
   */
  JavaModelType(IXTypeBinding typeBinding,
                IModelProject project,
                LinkedHashMap<String, IXTypeBinding> bindingsToResolve) {
    // This constructor fixes the lambda and intersection flags to false and takes the interface
    // flag from the binding. Only the other constructor lets a caller set them.
    this(typeBinding, project, bindingsToResolve, false, typeBinding.isInterface(), false);

    // The declaring method is checked before the declaring class. A type that has both gets the
    // method as its parent, and getDeclaringType then reaches the class through that method.
    if (typeBinding.getDeclaringMethod() != null) {
      _parentId =
          ModelIdFactory.getModelIdentifier(JavaModelFactory.INSTANCE.getMethod(typeBinding.getDeclaringMethod(),
                                                                                project));
    } else if (typeBinding.getDeclaringClass() != null) {
      _parentId =
          ModelIdFactory.getModelIdentifier(JavaModelFactory.INSTANCE.getType(typeBinding.getDeclaringClass(),
                                                                              project,
                                                                              bindingsToResolve));
    } else {
      // A top-level type keeps an id holding null, which getParent returns and getDeclaringType
      // reports as no declaring type.
      _parentId =
          ModelIdFactory.getModelIdentifier((IModelParameterizableMember)null);
    }
  }

  /**
   * Constructor.
   */
  JavaModelType(IXTypeBinding typeBinding,
                IModelProject project,
                LinkedHashMap<String, IXTypeBinding> bindingsToResolve,
                boolean bIsLambdaExpressionType,
                boolean bIsInterface,
                boolean bIsIntersectionType) {
    super(project, typeBinding.getName(), typeBinding.getTypeParameters(), bindingsToResolve);

    // getGeneralType receives this instance before the remaining fields are assigned. When called
    // from the three-argument constructor, _parentId is not set yet either, so it must not rely on
    // them.
    _generalTypeId =
        ModelIdFactory.getModelIdentifier(JavaModelFactory.INSTANCE.getGeneralType(typeBinding,
                                                                                   project,
                                                                                   this,
                                                                                   bindingsToResolve,
                                                                                   false));
    _sQualifiedName = typeBinding.getQualifiedName2();
    _bIsInterface = bIsInterface;
    _bIsAnonymous = typeBinding.isAnonymous();
    _bIsEnum = typeBinding.isEnum();
    _bIsFromSource = typeBinding.isFromSource();
    _bIsLambdaExpressionType = bIsLambdaExpressionType;
    _modifiers = typeBinding.getModifiers();
    _sBinaryName = typeBinding.getBinaryName();
    _bIsIntersectionType = bIsIntersectionType;
    _annotations =
        ModelIdFactory.getArrayOfModelIdentifiers(JavaModelFactory.INSTANCE.getModelAnnotations(typeBinding.getAnnotations(),
                                                                                                project));

  }

  /**
   * Methods count as available once resolve has run or the id array is non-empty. A type that
   * declares no methods stays unresolved until resolve runs, so every getMethods call before that
   * looks the binding up again.
   */
  boolean areMethodsResolved() {
    return _bIsResolved || (_methodsIds.length != 0);
  }

  boolean areFieldsResolved() {
    return _bIsResolved || (_fieldsIds.length != 0);
  }
  
  /**
   * Null, not an empty array, marks supertypes as not yet created. An empty array means the type
   * has none.
   */
  boolean areSuperTypesResolved(){
    return _bIsResolved || (_superTypesIds != null);
  }

  /**
   * Resolves supertypes, methods and fields of this type from the given JDT type binding.
   * @param binding
   * @param bindingsToResolve
   */
  void resolve(IXTypeBinding binding, LinkedHashMap<String, IXTypeBinding> bindingsToResolve) {

    // A null binding leaves the type unresolved, so a later call can still fill it in.
    if (binding == null) {
      return;
    }

    // This is checked before the resolved test, so a later source binding still marks an already
    // resolved type as from source. It is never reset to false here.
    if (binding.isFromSource()) {
      _bIsFromSource = true;
    }

    if (_bIsResolved) {
      return;
    }

    // Supertypes are created once, and an existing array is kept.
    if (_superTypesIds == null) {
      _superTypesIds =
          ModelIdFactory.getArrayOfModelIdentifiers(createSupertypes(binding, getProject(), bindingsToResolve));
    }

    // create methods for this type.
    IXMethodBinding[] aDeclaredMethods = binding.getDeclaredMethods();
    // The method array is replaced as a whole, not merged, and only when the binding declares more
    // methods than are already held. Method reference types always keep what they have.
    if (aDeclaredMethods != null &&
        aDeclaredMethods.length > _methodsIds.length &&
        ! (this instanceof JavaModelMethodReferenceType)) {
      // created methods for whole type, not for separate methods
      _methodsIds =
          ModelIdFactory.getArrayOfModelIdentifiers(createDeclaredMethods(binding, this, bindingsToResolve));

    }

    // create fields for this type.
    IXVariableBinding[] aDeclaredFields = binding.getDeclaredFields();
    // Same rule as for methods: fields are rebuilt only when the binding declares more than are
    // already held.
    if (aDeclaredFields != null && aDeclaredFields.length > _fieldsIds.length) {
      _fieldsIds =
          ModelIdFactory.getArrayOfModelIdentifiers(createFields(binding, this, bindingsToResolve));
    }
    // This is set even when the method or field arrays stayed empty, so later getters do not look
    // the binding up again.
    _bIsResolved = true;
  }

  private void resolve() {

    // The lookup uses the fully qualified name, which for nested types is joined with '$' (see
    // getFullyQualifiedName). The project must be a JavaModelProject or the cast fails.
    IXTypeBinding binding =
        ((JavaModelProject)getProject()).findTypeBinding(getFullyQualifiedName());

    // The type stays unresolved, so each later getter retries the lookup and logs again.
    if (binding == null) {
      Logger.INSTANCE.debug("Can't find type binding for " + getFullyQualifiedName());
      return;
    }
    // This collects bindings reached while creating members. They are turned into types only after
    // this type is marked resolved.
    LinkedHashMap<String, IXTypeBinding> bindingsToResolve =
        new LinkedHashMap<String, IXTypeBinding>();
    resolve(binding, bindingsToResolve);
    _bIsResolved = true;
    // Only collected bindings from source get model types here; binary ones are dropped.
    for (IXTypeBinding typeBinding : bindingsToResolve.values()) {
      if (typeBinding.isFromSource()) {
        JavaModelFactory.INSTANCE.getType(typeBinding, getProject());
      }
    }
  }

  /**
   * Creates array of field model element (IXVariableBinding elements) gathered from given
   * typeBinding and set them to generate model type( this )
   */
  private static IModelField[] createFields(IXTypeBinding binding,
                                            IModelType declaringType,
                                            LinkedHashMap<String, IXTypeBinding> bindingsToResolve) {
    IXVariableBinding[] fields = binding.getDeclaredFields();
    IModelField[] modelFields = new IModelField[fields.length];
    // Sorted by variable id.
    Arrays.sort(fields, new Comparator<IXVariableBinding>() {
      @Override
      public int compare(IXVariableBinding b1, IXVariableBinding b2) {
        return b1.getVariableId() - b2.getVariableId();
      }
    });
    for (int i = 0; i < fields.length; i++) {
      modelFields[i] = JavaModelFactory.getJavaModelField(fields[i], declaringType, bindingsToResolve);
    }
    return modelFields;
  }

  /**
   * Creates array of method model element (IMethodBinding elements) gathered from given
   * typeBinding and set them to generate model type( this )
   *
   */
  private static IModelMethod[] createDeclaredMethods(IXTypeBinding binding,
                                                      IModelType declaringType,
                                                      LinkedHashMap<String, IXTypeBinding> bindingsToResolve) {
    IXMethodBinding[] declaredMethods = binding.getDeclaredMethods();
    IModelMethod[] methods = new IModelMethod[declaredMethods.length];
    // Methods keep the binding's order. Each one is a new JavaModelMethod, not one obtained from
    // JavaModelFactory.
    for (int i = 0; i < declaredMethods.length; i++) {
      methods[i] =
          new JavaModelMethod(declaredMethods[i], declaringType.getProject(), bindingsToResolve);
    }
    return methods;
  }

  /**
   * Creates array of IModelType elements ( super classes and interfaces) for supertypes binding
   * elements.
   */
  private static IModelType[] createSupertypes(IXTypeBinding binding,
                                               IModelProject project,
                                               LinkedHashMap<String, IXTypeBinding> bindingsToResolve) {
    // The superclass comes first, then the interfaces in binding order. A null superclass is
    // skipped.
    IXTypeBinding superclass = binding.getSuperclass();
    List<IModelType> result = new ArrayList<IModelType>();
    if (superclass != null) {
      result.add(JavaModelFactory.INSTANCE.getType(superclass, project, bindingsToResolve));
    }
    // getInterfaces is iterated directly, so it must return an array, possibly empty, never null.
    for (IXTypeBinding interfaceType : binding.getInterfaces()) {
      result.add(JavaModelFactory.INSTANCE.getType(interfaceType, project, bindingsToResolve));
    }
    return result.toArray(new IModelType[result.size()]);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  protected int getModifiers() {
    return _modifiers;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public IModelType getDeclaringType() {
    if (_parentId.getModel() == null) {
      // it is a top level type
      return null;
    }
    if (_parentId.getModel() instanceof IModelType) {
      // it is a member type
      return (IModelType)_parentId.getModel();
    }
    // it is a local or anonymous type
    return _parentId.getModel().getDeclaringType();
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public IModelMethod[] getMethods() {

    if (!areMethodsResolved()) {
      resolve();
    }
    return LanguageModelUtils.arrayOfIdentifiersToListOfModels(_methodsIds)
                             .toArray(new IModelMethod[_methodsIds.length]);
  }

  /**
   * Returns the method with the given name and parameter types of the given signature.
   */
  public IModelMethod getMethod(String name, String methodSignature) throws IllegalArgumentException {
    // Signature.getParameterTypes throws IllegalArgumentException for a malformed signature. For
    // example, "(ILjava/lang/String;)V" yields "I" and "Ljava/lang/String;". The return type is
    // not compared, and the first method matching name and parameters wins.
    String[] parameterSignatures = Signature.getParameterTypes(methodSignature);
    for (IModelMethod method : getMethods()) {
      if (name.equals(method.getName()) && areSameParameters(parameterSignatures, method)) {
        return method;
      }
    }
    // Null when no method has this name with matching parameters.
    return null;
  }

  /**
   * Compares parameter signatures with parameter types of the method.
   * @param parameterSignatures
   * @param method
   * @return true if parameters are same
   */
  private static boolean areSameParameters(String[] parameterSignatures,
                                           IModelMethod method) {
    IModelGeneralType[] methodParameterTypes = method.getParameterGeneralTypes();

    if(parameterSignatures.length != methodParameterTypes.length) {
      return false;
    }

    for(int i = 0; i < parameterSignatures.length; i++) {
      // Both sides are converted to readable names before comparing. "Ljava/lang/String;" becomes
      // "java.lang.String", and a model name "java.lang.String" goes through createTypeSignature
      // and back to the same text. A simple name on one side and a qualified name on the other
      // never match.
      String parameterType = Signature.toString(parameterSignatures[i]);
      String methodParameterType = Signature.toString(Signature.createTypeSignature(methodParameterTypes[i].getName(), false));
      if(!methodParameterType.equals(parameterType)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns fields of this type.
   */
  public IModelField[] getFields() {

    if (!areFieldsResolved()) {
      resolve();
    }

    return LanguageModelUtils.arrayOfIdentifiersToListOfModels(_fieldsIds)
                             .toArray(new IModelField[_fieldsIds.length]);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public IModelType[] getSupertypes() {

    if (!areSuperTypesResolved()) {
      resolve();
    }

    // This is still null when resolve could not find a binding, and then an empty array is
    // returned.
    if (_superTypesIds == null) {
      return IModelType.EMPTY;
    }

    return LanguageModelUtils.arrayOfIdentifiersToListOfModels(_superTypesIds)
                             .toArray(new IModelType[_superTypesIds.length]);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public IModelType[] getAllSupertypes() {
    // Computed on the first call and cached, so later changes to the supertype ids are not
    // reflected.
    if (_allSupertypes == null) {
      LinkedHashSet<IModelType> result = new LinkedHashSet<IModelType>();
      getAllSupertypes(this, result);
      _allSupertypes = result.toArray(new IModelType[result.size()]);
    }
    return _allSupertypes;

  }

  /**
   * Depth-first, each supertype added before its own supertypes. The LinkedHashSet drops types
   * reached through several paths but keeps first-seen order. Shared ancestors are still walked
   * again each time.
   */
  private static void getAllSupertypes(IModelType type, LinkedHashSet<IModelType> result) {
    if (type == null) {
      return;
    }
    for (IModelType modelType : type.getSupertypes()) {
      result.add(modelType);
      getAllSupertypes(modelType, result);
    }
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public IModelPackage getPackage() {
    return null;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public String getTypeQualifiedName() {
    // A member type Inner of top-level Outer gives "Outer$Inner". A local or anonymous type takes
    // its prefix from its enclosing method's declaring type.
    IModelType declaringType = getDeclaringType();
    if (declaringType == null) {
      return getName();
    }
    return declaringType.getTypeQualifiedName() + "$" + getName0(); //$NON-NLS-1$
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public String getFullyQualifiedName() {
    // Cached after the first call. A top-level type uses the binding's qualified name. A nested
    // type appends to its declaring type's name, so "p.Outer" with member Inner gives
    // "p.Outer$Inner".
    if (_sFullyQualifiedName == null) {
      IModelType declaringType = getDeclaringType();
      _sFullyQualifiedName =
          (declaringType == null) ? _sQualifiedName : declaringType.getFullyQualifiedName() +
                                  "$" + getName0(); //$NON-NLS-1$
    }
    return _sFullyQualifiedName;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public boolean isAssignableFrom(IModelType type) {
    // Assignability is decided from the fully qualified name, not from this model instance.
    return JavaTypeUtil.isAssignableFrom(type, getFullyQualifiedName(), false);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public IModelGeneralType toGeneralType() {
    return _generalTypeId.getModel();
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public long getFlags() {
    // The type-specific bits are OR'ed onto the inherited flags, and several can be set together.
    long result = super.getFlags();
    if (_bIsAnonymous) {
      // Anonymous
      result |= 0x80010L;
    }
    if (_bIsInterface) {
      // interface is abstract form
      result |= 0x60L;
    }
    if (_bIsEnum) {
      result |= 0x80L;
    }
    if (_bIsLambdaExpressionType) {
      result |= 0x80000000L;
    }
    if (_bIsIntersectionType) {
      result |= 0x100000000L;
    }
    return result;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public IModelElement getParent() {
    // parent is method or type
    return _parentId.getModel();
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public boolean isBinary() {
    // This can change after construction, through resolve or setIsFromSource.
    return !_bIsFromSource;
  }

  /**
   * @param bIsFromSource the _bIsFromSource to set
   */
  public void setIsFromSource(boolean bIsFromSource) {
    _bIsFromSource = bIsFromSource;
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public String toString() {
    return UFormat.format("{0}'{'type={1}'}'", getClass().getSimpleName(), getName()); //$NON-NLS-1$
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  protected String calculateIdentifier() {

    // The fully qualified name is the identifier, so it also keys type parameters and other
    // elements built from it.
    return getFullyQualifiedName();
  }

  /**
   * Returns simple name of the type.
   */
  private String getName0() {
    String name = null;
    // For an anonymous type the name is the part of the binary name after the last '$', so
    // "p.Outer$1" gives "1". Without a '$' the whole binary name is used.
    if (_bIsAnonymous) {
      name = _sBinaryName;
      if (name != null) {
        int dollarPosition = name.lastIndexOf('$');
        if (dollarPosition != -1) {
          dollarPosition++;
          name = name.substring(dollarPosition);
        }
      }
    }
    // Non-anonymous types, and anonymous ones without a binary name, use getName.
    if (name == null) {
      name = getName();
    }
    return name;
  }

  /**
   * Returns annotations of this type.
   */
  public IModelAnnotation[] getAnnotations() {
    return LanguageModelUtils.arrayOfIdentifiersToListOfModels(_annotations)
                             .toArray(new IModelAnnotation[_annotations.length]);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  protected String calculateUniqueKey() {
    // The key depends on the current method and field arrays and their order. It differs before
    // and after resolve fills them, and every id must yield a model.
    StringBuilder sb = new StringBuilder(super.calculateUniqueKey());
    sb.append(_generalTypeId.getId());

    for (IModelId<IModelMethod> methodId : _methodsIds) {
      sb.append(methodId.getModel().getIdentifier());
    }
    for (IModelId<IModelField> fieldId : _fieldsIds) {
      sb.append(fieldId.getModel().getIdentifier());
    }
    sb.append(LangKeyGenUtil.booleanToKey(_bIsInterface));
    sb.append(LangKeyGenUtil.booleanToKey(_bIsAnonymous));
    sb.append(LangKeyGenUtil.booleanToKey(_bIsEnum));
    sb.append(LangKeyGenUtil.booleanToKey(_bIsFromSource));
    sb.append(LangKeyGenUtil.booleanToKey(_bIsLambdaExpressionType));
    sb.append(LangKeyGenUtil.booleanToKey(_bIsIntersectionType));
    sb.append(LangKeyGenUtil.intToKey(_modifiers));
    sb.append(_sQualifiedName);
    sb.append(_sBinaryName);

    // The literal "null" stands in for a missing parent, so top-level types still contribute a
    // parent part.
    sb.append(((_parentId.getModel() == null) ? "null" : _parentId.getModel().getIdentifier()));
    return LangKeyGenUtil.hashLanguageElement(sb.toString());
  }

}
