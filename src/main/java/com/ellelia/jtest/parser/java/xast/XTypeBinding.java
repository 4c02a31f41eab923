/*
 * Wraps a JDT ITypeBinding behind the IXTypeBinding interface, converting every JDT binding it
 * returns through BindingUtil with the same parser preferences and context file. Several derived
 * values (names, bound, element type, wildcard, hierarchy) are computed on first use and cached,
 * most behind volatile flags with double-checked locking on this instance. Hierarchy questions all
 * go through getTypeHierarchyList, which on first call flattens the ancestors into superclass and
 * superinterface lists; findMethods, both findMethod overloads and the isSuper*Contain family
 * build on it. Declaration lookups go from getXCompilationUnit to a node search matched by binding
 * key or isEqualTo, and primitive checks compare the JDT key with one-letter signatures.
 */
package com.ellelia.jtest.parser.java.xast;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.parser.api.IParserPreferences;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.exception.SourceUnavailableException;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnonymousClassDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXPackageBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.ImmutabilityUtil;
import com.ellelia.jtest.parser.java.binding.BindingUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;
import com.ellelia.jtest.util.source.JavaSourceUtil;
import com.ellelia.jtest.xtest.common.text.UString;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.IPackageBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * XTypeBinding represents a Java type such as a class, interface, etc.
 */
public class XTypeBinding extends XBinding<ITypeBinding> implements IXTypeBinding, IJtestLogger
{
  /**
   * Cached JDT binary name; trusted only once _isBinaryNameSet is true, which also lets a null
   * answer be cached.
   */
  private String                    _binaryName;

  /**
   * Null both before the first getBound call and when JDT reports no bound; _isBoundSet tells the
   * two apart.
   */
  private IXTypeBinding             _bound            = null;
  private IXTypeBinding             _elementType      = null;

  private boolean                   _isBinaryNameSet  = false;
  /**
   * The volatile flags are read outside the lock in the double-checked getters, and each getter
   * writes its value field before setting its flag, so a reader that sees the flag set also sees
   * the value.
   */
  private volatile boolean                   _isBoundSet       = false;
  private volatile boolean                   _isElementTypeSet = false;
  private volatile boolean                   _isHierSet        = false;
  /**
   * Holds the answer of the first successful isImmutable call, whatever project was passed then.
   */
  private boolean                   _isImmutable      = false;
  private boolean                   _isImmutableSet   = false;
  private volatile boolean                   _isNameSet        = false;
  private volatile boolean                   _isNameSet2       = false;
  private boolean                   _isSunAPI         = false;
  private boolean                   _isSunAPISet      = false;
  private Boolean                   _isUsed           = false;
  private volatile boolean                   _isWildCardSet    = false;
  private Integer                   _maxAccessibility;
  private String                    _name;
  private String                    _name2;
  private Integer                   _numOfExtended;
  private Integer                   _numOfImplemented;
  /**
   * JDT key of a primitive type, filled by getPrimitiveType; it stays null for non-primitives, so
   * for those the isPrimitive check runs again on every call.
   */
  private String                    _primitiveType    = null;
  private String                    _qualifiedName;
  private String                    _qualifiedName2;
  private volatile boolean                   _qualifiedNameSet = false;

  private volatile boolean                   _qualifiedNameSet2;
  /**
   * An empty string means "not computed yet"; when the file location is null it stays empty, so
   * the lookup and warning repeat on each call.
   */
  private String                    _sLocation        = "";
  private final List<IXTypeBinding> _superClassHier = new ArrayList<>();
  private final List<IXTypeBinding> _superInterfaceHier = new ArrayList<>();
  private IXTypeBinding             _wildCard         = null;

  /**
   * Splits at the last dot: "java.util.List" gives package "java.util" and name "List", and
   * "a.B.C" gives package "a.B" and name "C". With no dot, or a dot only at index 0, the package
   * is "" and the whole trimmed string is the name. Callers must check for null first, because
   * trim is called unguarded.
   */
  private static void addTypeSetClass(TypeSet set, String fully_qualified_type) {
    fully_qualified_type = fully_qualified_type.trim();
    int sp = fully_qualified_type.lastIndexOf('.');
    String pkg = "";
    String name = fully_qualified_type;

    if (sp > 0) {
      pkg = fully_qualified_type.substring(0, sp);
      name = fully_qualified_type.substring(sp + 1);
    }

    set.addClass(pkg, name);
  }

  /**
   * Default Constructor
   * 
   * @param tb Internal binding
   */
  public XTypeBinding(IParserPreferences parserPreferences, IJavaFile contextFile, ITypeBinding tb) {
    super(parserPreferences, contextFile, tb);
  }

  /**
   * Asks JDT for the array type with the given number of dimensions and wraps it; returns null
   * when JDT gives none.
   */
  public IXTypeBinding createArrayType(int dimension) {
    ITypeBinding astTypeBinding = _astBinding.createArrayType(dimension);
    if (astTypeBinding != null) {
      return (IXTypeBinding) BindingUtil.getBinding(_parserPreferences, _contextFile, astTypeBinding);
    }
    return null;
  }

  @Override
  public IXMethodBinding findMethod(String name, String[] args, boolean indirect) {
    // A null name returns null at once; a null args array is treated as empty, so only
    // zero-parameter methods can match.
    if (name == null) {
      return null;
    }
    if (args == null) {
      args = UString.NO_LINES;
    }
    // Candidates come in hierarchy order with this type's own methods first, so the first full
    // match found wins over inherited ones.
    List<IXMethodBinding> methods = findMethods(name, indirect);

    for (Iterator<IXMethodBinding> iter = methods.iterator(); iter.hasNext();) {
      IXMethodBinding method = iter.next();
      IXTypeBinding[] params = method.getParameterTypes();

      if (params.length != args.length) {
        continue;
      }
      int length = params.length;
      int index = 0;
      for (index = 0; index < length; index++) {
        // An argument with a dot is compared with the parameter's qualified name, one without a
        // dot with its simple name. Both names come from the type declaration, so {"String",
        // "java.util.List"} matches (String s, List<Integer> l).
        int dot = args[index].lastIndexOf('.');
        if (dot == -1 ? !params[index].getName().equals(args[index]) : !params[index].getQualifiedName().equals(args[index])) {
          break;
        }
      }
      // index reaches length only when the loop ran without a break, meaning every parameter
      // matched.
      if (index >= length) {
        return method;
      }
    }
    return null;
  }

  /**
   * @see com.ellelia.jtest.parser.api.java.binding.IXTypeBinding#findMethod(java.lang.String,
   *      com.ellelia.jtest.parser.api.java.binding.IXTypeBinding[], boolean)
   */
  @Override
  public IXMethodBinding findMethod(String name, IXTypeBinding[] args, boolean indirect) {
    if (name == null) {
      return null;
    }

    if (args == null) {
      args = new IXTypeBinding[0];
    }

    List<IXMethodBinding> methods = findMethods(name, indirect);

    for (Iterator<IXMethodBinding> iter = methods.iterator(); iter.hasNext();) {
      IXMethodBinding method = iter.next();
      IXTypeBinding[] params = method.getParameterTypes();

      if (params.length != args.length) {
        continue;
      }
      int length = params.length;
      int index = 0;
      for (index = 0; index < length; index++) {
        if (!params[index].isEqualTo(args[index])) {
          break;
        }
      }
      if (index >= length) {
        return method;
      }
    }
    return null;
  }

  /**
   * Collects every method with this exact name declared in this type and its ancestors; with
   * indirect false only the direct superclass and interfaces are searched. There is no
   * deduplication, so overrides, and methods of interfaces reached twice in the hierarchy, can
   * each appear more than once. A null name yields an empty list.
   */
  public List<IXMethodBinding> findMethods(String method_name, boolean indirect) {
    List<IXMethodBinding> methods = new ArrayList<>();
    if (method_name == null) {
      return methods;
    }

    List<IXTypeBinding> tbs = getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, indirect);

    for (Iterator<IXTypeBinding> iter = tbs.iterator(); iter.hasNext();) {
      IXTypeBinding tb = iter.next();
      IXMethodBinding mbs[] = tb.getDeclaredMethods();
      for (int j = 0; j < mbs.length; j++) {
        if (method_name.equals(mbs[j].getName())) {
          methods.add(mbs[j]);
        }
      }
    }
    return methods;
  }

  /**
   * @see com.ellelia.jtest.parser.api.java.binding.IXTypeBinding#getAbstractTypeDeclaration()
   */
  @Override
  public IXAbstractTypeDeclaration getAbstractTypeDeclaration() throws ParseException, BigFileException {
    IXCompilationUnit xCompilationUnit = null;
    try {
      xCompilationUnit = getXCompilationUnit();
    }
    catch (SourceUnavailableException e) {
      debug(e.getMessage());
    }
    if (xCompilationUnit == null) {
      return null;
    }
    List<? extends IXASTNode> xTypes = xCompilationUnit.findNodes(new int[] { IXASTNode.TYPE_DECLARATION,
            IXASTNode.ENUM_DECLARATION, IXASTNode.ANNOTATION_TYPE_DECLARATION });
    for (IXASTNode abstractTypeDeclaration : xTypes) {
      IXTypeBinding xBinding = ((IXAbstractTypeDeclaration) abstractTypeDeclaration).resolveBinding();
      if (xBinding != null) {
        // With a single declaration in the unit the keys are compared directly; with several, the
        // match is by isEqualTo.
        if (xTypes.size() == 1) {
          if (xBinding != null && getKey().equals(xBinding.getKey())) {
            return (IXAbstractTypeDeclaration) abstractTypeDeclaration;
          }
        }
        else {
          if (isEqualTo(xBinding)) {
            return (IXAbstractTypeDeclaration) abstractTypeDeclaration;
          }
        }
      }
    }
    return null; // no declaration was found
  }

  @Override
  public IXAnonymousClassDeclaration getAnonymousClassDeclaration() {
    IXCompilationUnit xCompilationUnit = null;
    try {
      xCompilationUnit = getXCompilationUnit();
    }
    catch (SourceUnavailableException e) {
      debug(e.getMessage());
    }
    if (xCompilationUnit == null) {
      return null;
    }
    List<? extends IXASTNode> xTypes = xCompilationUnit.findNodes(new int[] { IXASTNode.ANONYMOUS_CLASS_DECLARATION });
    for (IXASTNode anonymousClassDeclaration : xTypes) {
      if (xTypes.size() == 1) {
        IXTypeBinding binding = ((IXAnonymousClassDeclaration) anonymousClassDeclaration).resolveBinding();
        if (binding != null && getKey().equals(binding.getKey())) {
          return (IXAnonymousClassDeclaration) anonymousClassDeclaration;
        }
      }
      else {
        if (isEqualTo(((IXAnonymousClassDeclaration) anonymousClassDeclaration).resolveBinding())) {
          return (IXAnonymousClassDeclaration) anonymousClassDeclaration;
        }
      }
    }
    return null; // no declaration was found
  }

  @Override
  public String getBinaryName() {
    if (!_isBinaryNameSet) {
      _binaryName = _astBinding.getBinaryName();
      _isBinaryNameSet = true;
    }
    return _binaryName;
  }

  /**
   * Double-checked lazy wrap of the JDT bound; once set, a null result is cached as well.
   */
  public IXTypeBinding getBound() {
    if (!_isBoundSet) {
      synchronized (this) {
        if (!_isBoundSet) {
          ITypeBinding astBound = _astBinding.getBound();
          if (astBound != null) {
            _bound = (IXTypeBinding) BindingUtil.getBinding(_parserPreferences, _contextFile, astBound);
          }
          _isBoundSet = true;
        }
      }
    }
    return _bound;
  }

  public IXTypeBinding getComponentType() {
    // Wraps JDT's component type directly, with no null check, unlike the neighbouring getters.
    return (IXTypeBinding) BindingUtil.getBinding(_parserPreferences, _contextFile, _astBinding.getComponentType());
  }

  public IXVariableBinding[] getDeclaredFields() {
    // BindingUtil.getBindings turns the JDT array into a list of wrappers, which is then copied to
    // a typed array; the same pattern is used for methods, member types, interfaces, type
    // arguments, bounds and parameters.
    List<IXVariableBinding> xDeclaredFieldBindings = BindingUtil.getBindings(_parserPreferences, _contextFile, _astBinding.getDeclaredFields());
    return xDeclaredFieldBindings.toArray(new IXVariableBinding[xDeclaredFieldBindings.size()]);
  }

  /**
   * @see com.ellelia.jtest.parser.api.java.binding.IXTypeBinding#getDeclaredMethods()
   */
  @Override
  public IXMethodBinding[] getDeclaredMethods() {
    IMethodBinding[] bindings = _astBinding.getDeclaredMethods();
    List<IXMethodBinding> xDeclaredMethodBindings = BindingUtil.getBindings(_parserPreferences, _contextFile, bindings);
    return xDeclaredMethodBindings.toArray(new IXMethodBinding[xDeclaredMethodBindings.size()]);
  }

  public IXTypeBinding[] getDeclaredTypes() {
    List<IXTypeBinding> xDeclaredTypeBindings = BindingUtil.getBindings(_parserPreferences, _contextFile, _astBinding.getDeclaredTypes());
    return xDeclaredTypeBindings.toArray(new IXTypeBinding[xDeclaredTypeBindings.size()]);
  }

  /**
   * Null when JDT reports no enclosing class, as for a top-level type.
   */
  public IXTypeBinding getDeclaringClass() {
    ITypeBinding astTypeBinding = _astBinding.getDeclaringClass();
    if (astTypeBinding != null) {
      return (IXTypeBinding) BindingUtil.getBinding(_parserPreferences, _contextFile, astTypeBinding);
    }
    return null;
  }

  public IXMethodBinding getDeclaringMethod() {
    IMethodBinding astMethodBinding = _astBinding.getDeclaringMethod();
    if (astMethodBinding != null) {
      return (IXMethodBinding) BindingUtil.getBinding(_parserPreferences, _contextFile, astMethodBinding);
    }
    return null;
  }

  /**
   * @see com.ellelia.jtest.parser.api.java.binding.IXTypeBinding#getDimensions()
   */
  @Override
  public int getDimensions() {
    return _astBinding.getDimensions();
  }

  /**
   * @see com.ellelia.jtest.parser.api.java.binding.IXTypeBinding#getElementType()
   */
  @Override
  public IXTypeBinding getElementType() {
    // Same double-checked caching as getBound; for non-array types JDT gives no element type, so
    // null is cached.
    if (!_isElementTypeSet) {
      synchronized (this) {
        if (!_isElementTypeSet) {
          ITypeBinding astElementBinding = _astBinding.getElementType();
          if (astElementBinding != null) {
            _elementType = (IXTypeBinding) BindingUtil.getBinding(_parserPreferences, _contextFile, astElementBinding);
          }
          _isElementTypeSet = true;
        }
      }
    }
    return _elementType;
  }

  @Override
  public IXTypeBinding getErasure() {
    // JDT is asked only for raw, parameterized, wildcard and type-variable bindings, so
    // List<String> yields the List binding. Every other binding, and any case where JDT returns
    // null, returns this same instance.
    if (isRawType() || isParameterizedType() || isWildcardType() || isTypeVariable()) {
      ITypeBinding astErasureBinding = getITypeBinding().getErasure();
      if (astErasureBinding != null) {
        return (IXTypeBinding) BindingUtil.getBinding(_parserPreferences, _contextFile, astErasureBinding);
      }
    }
    return this;
  }

  @Override
  public IXTypeBinding[] getInterfaces() {
    ITypeBinding[] bindings = _astBinding.getInterfaces();
    List<IXTypeBinding> xInterfaceBindings = BindingUtil.getBindings(_parserPreferences, _contextFile, bindings);
    return xInterfaceBindings.toArray(new IXTypeBinding[xInterfaceBindings.size()]);
  }

  public ITypeBinding getITypeBinding() {
    return _astBinding;
  }

  @Override
  public int getKind() {
    // Always reports the TYPE kind, whatever sort of type is wrapped.
    return IXBinding.TYPE;
  }

  public String getLocation() {
    if (_sLocation.length() == 0) {
      if (_contextFile.getFileLocation() == null) {
        warnTrace("Got null file location!!");
        _sLocation = "";
      }
      else {
        _sLocation = _contextFile.getFileLocation().getPath();
      }
    }
    return _sLocation;
  }

  /**
   * @see com.ellelia.jtest.parser.api.java.binding.IXTypeBinding#getName()
   */
  @Override
  public String getName() {
    // Takes the name from the generic type declaration, so List<String> gives "List"; getName2
    // returns JDT's own name for this binding, which keeps the type arguments.
    if (!_isNameSet) {
      synchronized (this) {
        if (!_isNameSet) {
          ITypeBinding tb = _astBinding.getTypeDeclaration();
          if (tb != null) {
            _name = tb.getName();
          }
          _isNameSet = true;
        }
      }
    }
    return _name;
  }

  @Override
  public String getName2() {
    if (!_isNameSet2) {
      synchronized (this) {
        if (!_isNameSet2) {
          _name2 = _astBinding.getName();
          _isNameSet2 = true;
        }
      }
    }
    return _name2;
  }

  @Override
  /**
   * @see com.ellelia.jtest.parser.api.java.binding.IXTypeBinding#getPackage()
   */
  public IXPackageBinding getPackage() {
    IPackageBinding astPackageBinding = getITypeBinding().getPackage();
    if (astPackageBinding != null) {
      return (IXPackageBinding) BindingUtil.getBinding(_parserPreferences, _contextFile, astPackageBinding);
    }
    return null;
  }

  public String getPrimitiveType() {
    // For primitives the JDT key is the one-letter signature, for example "I" for int, which is
    // what the is*Type checks compare against.
    if (_primitiveType == null && _astBinding.isPrimitive()) {
      _primitiveType = _astBinding.getKey();
    }
    return _primitiveType;
  }

  /**
   * @see com.ellelia.jtest.parser.api.java.binding.IXTypeBinding#getQualifiedName()
   */
  @Override
  public String getQualifiedName() {
    // Like getName, this works on the type declaration, so type arguments are dropped:
    // java.util.List<String> gives "java.util.List".
    if (!_qualifiedNameSet) {
      synchronized (this) {
        if (!_qualifiedNameSet) {
          ITypeBinding tb = _astBinding.getTypeDeclaration();
          if (tb != null) {
            // when we deal with local class or interface(which is defined in method)
            // tb.getQualifiedName() can not work well
            // for example:
            // package test;
            // public class Custom {
            // public void foo(final int p1) {
            // interface MyServer {}
            // }
            // }
            // tb.getQualifiedName()
            // will return {test.Custom.foo(int)}.MyServer
            // but tb.getName() will return the right name
            // So just use {@code tb.getName()} if the
            // binding is local class or interface
            if (tb.isLocal()) {
              _qualifiedName = tb.getName();
            }
            else {
              _qualifiedName = tb.getQualifiedName();
            }
            // An empty result, as JDT gives for anonymous classes, falls back to the binary name
            // such as "test.Custom$1".
            if (_qualifiedName.isEmpty()) {
              _qualifiedName = tb.getBinaryName();
            }
          }
          _qualifiedNameSet = true;
        }
      }
    }
    return _qualifiedName;
  }

  @Override
  public String getQualifiedName2() {
    // Raw JDT qualified name of this binding, without the local-type or empty-name fallback of
    // getQualifiedName.
    if (!_qualifiedNameSet2) {
      synchronized (this) {
        if (!_qualifiedNameSet2) {
          _qualifiedName2 = _astBinding.getQualifiedName();
          _qualifiedNameSet2 = true;
        }
      }
    }
    return _qualifiedName2;
  }

  @Override
  public IXTypeBinding getSuperclass() {
    ITypeBinding astSuperClassBinding = _astBinding.getSuperclass();
    if (astSuperClassBinding != null) {
      return (IXTypeBinding) BindingUtil.getBinding(_parserPreferences, _contextFile, astSuperClassBinding);
    }
    return null;
  }

  public IXTypeBinding[] getTypeArguments() {
    List<IXTypeBinding> xTypeArguments = BindingUtil.getBindings(_parserPreferences, _contextFile, _astBinding.getTypeArguments());
    return xTypeArguments.toArray(new IXTypeBinding[xTypeArguments.size()]);
  }

  public IXTypeBinding[] getTypeBounds() {
    List<IXTypeBinding> xTypeBounds = BindingUtil.getBindings(_parserPreferences, _contextFile, _astBinding.getTypeBounds());
    return xTypeBounds.toArray(new IXTypeBinding[xTypeBounds.size()]);
  }

  public IXTypeDeclaration getTypeDeclaration() throws ParseException, BigFileException {
    // Requires a context file. Only class and interface declarations are returned; enum and
    // annotation declarations found by getAbstractTypeDeclaration give null.
    if (_contextFile != null) {
      IXAbstractTypeDeclaration tdecl = getAbstractTypeDeclaration();
      if (tdecl != null && tdecl.getNodeType() == IXASTNode.TYPE_DECLARATION) {
        return (IXTypeDeclaration) tdecl;
      }
    }
    return null;
  }

  public IXTypeBinding getTypeDeclarationBinding() {
    // Wraps JDT's generic declaration, so for a parameterized type this is the binding of its
    // generic type.
    ITypeBinding astTypeDeclBinding = _astBinding.getTypeDeclaration();
    if (astTypeDeclBinding != null) {
      return (IXTypeBinding) BindingUtil.getBinding(_parserPreferences, _contextFile, astTypeDeclBinding);
    }
    return null;
  }

  @Override
  public List<IXTypeBinding> getTypeHierarchyList(IXTypeBinding.Type type, boolean bIncludeItself, boolean bIndirect) {
    return getTypeHierarchyList(type, null, bIncludeItself, bIndirect);
  }

  public List<IXTypeBinding> getTypeHierarchyList(IXTypeBinding.Type type, String[] exclude_list, boolean include_itself, boolean indirect) {
    if (type == null) {
      type = IXTypeBinding.ALL_TYPES;
    }

    if (exclude_list == null) {
      exclude_list = UString.NO_LINES;
    }

    Set<String> exclude_set = new HashSet<>();

    // Exclusions are matched against each entry's getQualifiedName, so they must be declaration
    // names without type arguments.
    for (int i = 0; i < exclude_list.length; i++) {
      exclude_set.add(exclude_list[i]);
    }

    // The flattened hierarchy is built once, under the lock, even when this call only needs the
    // direct ancestors.
    if (!_isHierSet) {
      synchronized (this) {
        if (!_isHierSet) {
          setHierarchy();
          _isHierSet = true;
        }
      }
    }

    List<IXTypeBinding> list = new ArrayList<>();

    // This type is added only when the type filter's interface acceptance matches whether this
    // binding is an interface, or when the filter accepts all types.
    if (include_itself && (type.isIntefaceAccept() == isInterface() || type.isAllAccept())) {
      list.add(this);
    }

    // In direct mode the type filter is not applied to ancestors: the superclass and all direct
    // interfaces are always included.
    if (!indirect) {
      IXTypeBinding sc = getSuperclass();
      if (sc != null) {
        list.add(sc);
      }

      IXTypeBinding[] sinterfaces = getInterfaces();
      for (int i = 0; i < sinterfaces.length; i++) {
        list.add(sinterfaces[i]);
      }
    }
    else {
      // In indirect mode the cached lists are filtered by kind; duplicates in them are passed
      // through unchanged.
      if (type.isClassAccept()) {
        list.addAll(_superClassHier);
      }
      if (type.isIntefaceAccept()) {
        list.addAll(_superInterfaceHier);
      }
    }

    List<IXTypeBinding> new_list = new ArrayList<>();
    for (Iterator<IXTypeBinding> iter = list.iterator(); iter.hasNext();) {
      IXTypeBinding t = iter.next();
      if (!exclude_set.contains(t.getQualifiedName())) {
        new_list.add(t);
      }
    }

    return new_list;
  }

  public IXTypeBinding[] getTypeParameters() {
    List<IXTypeBinding> xTypeParameters = BindingUtil.getBindings(_parserPreferences, _contextFile, _astBinding.getTypeParameters());
    return xTypeParameters.toArray(new IXTypeBinding[xTypeParameters.size()]);
  }

  public IXTypeBinding getWildcard() {
    // Double-checked cache of the wildcard binding, with null results cached as well.
    if (!_isWildCardSet) {
      synchronized (this) {
        if (!_isWildCardSet) {
          ITypeBinding astWildcard = _astBinding.getWildcard();
          if (astWildcard != null) {
            _wildCard = (IXTypeBinding) BindingUtil.getBinding(_parserPreferences, _contextFile, astWildcard);
          }
          _isWildCardSet = true;
        }
      }
    }
    return _wildCard;
  }

  /**
   * Gets the compilation unit for this type's declaration.
   * 
   * @return {@link IXCompilationUnit}
   * @throws SourceUnavailableException When the source is unavailable.
   */
  public IXCompilationUnit getXCompilationUnit() throws SourceUnavailableException {
    // Never returns null: a missing compilation unit becomes a SourceUnavailableException, whose
    // message includes the file path when it is known.
    IXCompilationUnit xCompilationUnit = BindingUtil.getXCompilationUnit(_parserPreferences, _contextFile);
    if (xCompilationUnit == null) {
      String message = _contextFile != null && _contextFile.getFileLocation() != null
          ? "Source for type declaration is unavailable for the " + _contextFile.getFileLocation().getAbsolutePath()
          : "Source for type declaration is unavailable.";
      throw new SourceUnavailableException(message);
    }
    return xCompilationUnit;
  }

  @Override
  public boolean isAnnotation() {
    return _astBinding.isAnnotation();
  }

  @Override
  public boolean isAnonymous() {
    return _astBinding.isAnonymous();
  }

  /**
   * @see com.ellelia.jtest.parser.api.java.binding.IXTypeBinding#isArray()
   */
  @Override
  public boolean isArray() {
    return _astBinding.isArray();
  }

  public boolean isAssignmentCompatible(IXTypeBinding type) {
    // The argument must be an XTypeBinding, because the cast is needed to reach its JDT binding;
    // the same applies to isCastCompatible and isSubTypeCompatible.
    return _astBinding.isAssignmentCompatible(((XTypeBinding) type).getITypeBinding());
  }

  /**
   * @see com.ellelia.jtest.parser.api.java.binding.IXTypeBinding#isBooleanType()
   */
  @Override
  public boolean isBooleanType() {
    return isSameSignatureType("Z");
  }

  /**
   * @see com.ellelia.jtest.parser.api.java.binding.IXTypeBinding#isByteType()
   */
  @Override
  public boolean isByteType() {
    return isSameSignatureType("B");
  }

  public boolean isCapture() {
    return _astBinding.isCapture();
  }

  public boolean isCastCompatible(IXTypeBinding type) {
    return _astBinding.isCastCompatible(((XTypeBinding) type).getITypeBinding());
  }

  /**
   * @see com.ellelia.jtest.parser.api.java.binding.IXTypeBinding#isCharType()
   */
  @Override
  public boolean isCharType() {
    return isSameSignatureType("C");
  }

  public boolean isClass() {
    return _astBinding.isClass();
  }

  @Override
  public boolean isDoubleType() {
    return isSameSignatureType("D");
  }

  @Override
  public boolean isEnum() {
    return _astBinding.isEnum();
  }

  @Override
  public boolean isRecord() {
    return _astBinding.isRecord();
  }

  /**
   * Returns true if the current type is a wrapper type of a primitive type specified in type2, or if the current type is a primitive of
   * the type specified in type2. Otherwise a value of false will be returned.
   * 
   * @param type2 a primitive or wrapper
   * @return true if type2 is a primitive or wrapper related to this type, false otherwise.
   */
  public boolean isEquivalentWrapperType(IXTypeBinding type2) {
    // Exactly one of the two must be primitive, in either order: int with java.lang.Integer is
    // true, while int with int, or int with java.lang.Long, is false. A void primitive matches no
    // branch and gives false.
    if (type2 == null) {
      return false;
    }

    IXTypeBinding primType;
    IXTypeBinding wrapperType;

    if (isPrimitive() && !type2.isPrimitive()) {
      primType = this;
      wrapperType = type2;
    }
    else if (type2.isPrimitive() && !isPrimitive()) {
      primType = type2;
      wrapperType = this;
    }
    // one of the objects must be a primitive and the second must be the wrapper object.
    else {
      return false;
    }
    // Allow for Integer, int to be true
    // Allow for Double, double to be true
    String qualName = wrapperType.getQualifiedName();
    if (primType.isBooleanType()) {
      if (IJavaCommonTypeNames.JAVA_LANG_BOOLEAN.equals(qualName)) {
        return true;
      }
    }
    else if (primType.isByteType()) {
      if (IJavaCommonTypeNames.JAVA_LANG_BYTE.equals(qualName)) {
        return true;
      }
    }
    else if (primType.isCharType()) {
      if (IJavaCommonTypeNames.JAVA_LANG_CHARACTER.equals(qualName)) {
        return true;
      }
    }
    else if (primType.isFloatType()) {
      if (IJavaCommonTypeNames.JAVA_LANG_FLOAT.equals(qualName)) {
        return true;
      }
    }
    else if (primType.isDoubleType()) {
      if (IJavaCommonTypeNames.JAVA_LANG_DOUBLE.equals(qualName)) {
        return true;
      }
    }
    else if (primType.isShortType()) {
      if (IJavaCommonTypeNames.JAVA_LANG_SHORT.equals(qualName)) {
        return true;
      }
    }
    else if (primType.isIntegerType()) {
      if (IJavaCommonTypeNames.JAVA_LANG_INTEGER.equals(qualName)) {
        return true;
      }
    }
    else if (primType.isLongType()) {
      if (IJavaCommonTypeNames.JAVA_LANG_LONG.equals(qualName)) {
        return true;
      }
    }
    return false;
  }

  /**
   * @see com.ellelia.jtest.parser.api.java.binding.IXTypeBinding#isFloatType()
   */
  @Override
  public boolean isFloatType() {
    return isSameSignatureType("F");
  }

  public boolean isFromSource() {
    return _astBinding.isFromSource();
  }

  public boolean isGenericType() {
    return _astBinding.isGenericType();
  }

  public boolean isHierarchyContain(List<IXTypeBinding> hier_list, TypeSet set) {
    // Null list or null set returns false; otherwise the first entry the set contains gives true.
    if (hier_list == null || set == null) {
      return false;
    }

    for (Iterator<IXTypeBinding> iter = hier_list.iterator(); iter.hasNext();) {
      IXTypeBinding tb = iter.next();
      if (set.contains(tb)) {
        return true;
      }
    }
    return false;
  }

  public boolean isHierarchyContain(List<IXTypeBinding> hier_list, String sFullyQualifiedType) {
    if (sFullyQualifiedType == null) {
      return false;
    }
    // A one-element COMPARE_EQUAL set is built from the name, split as addTypeSetClass does.
    TypeSet set = new TypeSet(COMPARE_EQUAL);
    addTypeSetClass(set, sFullyQualifiedType);
    return isHierarchyContain(hier_list, set);
  }

  public boolean isImmutable(IJtestProject project) {
    // A null project is not cached, so the warning appears on each such call.
    if (project == null) {
      warnTrace("Got null project, cannot determine type immutability!");
      return false;
    }
    // Cached after the first call, so later calls with a different project return the first
    // answer.
    if (!_isImmutableSet) {
      _isImmutable = ImmutabilityUtil.isImmutable(this, false, project);
      _isImmutableSet = true;
    }
    return _isImmutable;
  }

  @Override
  public boolean isIntegerType() {
    return isSameSignatureType("I");
  }

  @Override
  public boolean isInterface() {
    return _astBinding.isInterface();
  }

  public boolean isLocal() {
    return _astBinding.isLocal();
  }

  @Override
  public boolean isLongType() {
    return isSameSignatureType("J");
  }

  public boolean isMember() {
    return _astBinding.isMember();
  }

  public boolean isNested() {
    return _astBinding.isNested();
  }

  public boolean isNullType() {
    return _astBinding.isNullType();
  }

  public boolean isParameterizedType() {
    return _astBinding.isParameterizedType();
  }

  /** {@inheritDoc} */
  @Override
  public boolean isPrimitive() {
    return _astBinding.isPrimitive();
  }

  public boolean isPrimitiveOrWrapperBoolean() {
    // True for the primitive boolean or for a type whose declaration name is java.lang.Boolean;
    // the other isPrimitiveOrWrapper methods follow the same pattern.
    if (isBooleanType() || IJavaCommonTypeNames.JAVA_LANG_BOOLEAN.equals(getQualifiedName())) {
      return true;
    }
    return false;
  }

  public boolean isPrimitiveOrWrapperByte() {
    if (isByteType() || IJavaCommonTypeNames.JAVA_LANG_BYTE.equals(getQualifiedName())) {
      return true;
    }
    return false;
  }

  public boolean isPrimitiveOrWrapperChar() {
    if (isCharType() || IJavaCommonTypeNames.JAVA_LANG_CHARACTER.equals(getQualifiedName())) {
      return true;
    }
    return false;
  }

  public boolean isPrimitiveOrWrapperDouble() {
    if (isDoubleType() || IJavaCommonTypeNames.JAVA_LANG_DOUBLE.equals(getQualifiedName())) {
      return true;
    }
    return false;
  }

  public boolean isPrimitiveOrWrapperFloat() {
    if (isFloatType() || IJavaCommonTypeNames.JAVA_LANG_FLOAT.equals(getQualifiedName())) {
      return true;
    }
    return false;
  }

  public boolean isPrimitiveOrWrapperInteger() {
    if (isIntegerType() || IJavaCommonTypeNames.JAVA_LANG_INTEGER.equals(getQualifiedName())) {
      return true;
    }
    return false;
  }

  public boolean isPrimitiveOrWrapperLong() {
    if (isLongType() || IJavaCommonTypeNames.JAVA_LANG_LONG.equals(getQualifiedName())) {
      return true;
    }
    return false;
  }

  public boolean isPrimitiveOrWrapperShort() {
    if (isShortType() || IJavaCommonTypeNames.JAVA_LANG_SHORT.equals(getQualifiedName())) {
      return true;
    }
    return false;
  }

  public boolean isRawType() {
    return _astBinding.isRawType();
  }

  private boolean isSameSignatureType(String sSignature) {
    // Non-primitive bindings have no primitive signature, so every is*Type check returns false for
    // them.
    String thisSignature = getPrimitiveType();
    if (thisSignature != null) {
      return thisSignature.equals(sSignature);
    }
    return false;
  }

  @Override
  public boolean isShortType() {
    return isSameSignatureType("S");
  }

  public boolean isSubTypeCompatible(IXTypeBinding type) {
    return _astBinding.isSubTypeCompatible(((XTypeBinding) type).getITypeBinding());
  }

  public boolean isSunAPI() {
    // True only when the package name passes JavaSourceUtil.isJavaOrJavaxPackage; a binding
    // without a package gives false, and either result is cached.
    if (!_isSunAPISet) {
      IXPackageBinding pkg = getPackage();
      if (pkg != null && JavaSourceUtil.isJavaOrJavaxPackage(pkg.getName())) {
        _isSunAPI = true;
      }
      _isSunAPISet = true;
    }
    return _isSunAPI;
  }

  @Deprecated
  public boolean isSuperClassContain(String fully_qualified_class) {
    return isSuperClassContain(fully_qualified_class, true);
  }

  public boolean isSuperClassContain(String sFullyQualifiedClass, boolean bRecursive) {
    if (sFullyQualifiedClass == null) {
      return false;
    }
    // Same split rule as addTypeSetClass, written out here: trim, then split at the last dot only
    // when it is past index 0.
    sFullyQualifiedClass = sFullyQualifiedClass.trim();
    int sp = sFullyQualifiedClass.lastIndexOf('.');
    String pkg = "";
    String name = sFullyQualifiedClass;

    if (sp > 0) {
      pkg = sFullyQualifiedClass.substring(0, sp);
      name = sFullyQualifiedClass.substring(sp + 1);
    }

    TypeSet set = new TypeSet(COMPARE_EQUAL);
    set.addClass(pkg, name);
    return isSuperClassContain(set, bRecursive);
  }

  /**
   * @deprecated Use {@link #isSuperClassContain(TypeSet, boolean)} instead.
   */
  @Deprecated
  public boolean isSuperClassContain(TypeSet set) {
    // Delegates to the shared check with the CLASS filter, always recursive.
    return isSuperTypeContained0(set, IXTypeBinding.CLASS, true);
  }

  public boolean isSuperClassContain(TypeSet set, boolean bRecursive) {
    return isSuperTypeContained0(set, IXTypeBinding.CLASS, bRecursive);
  }

  @Deprecated
  public boolean isSuperInterfaceContain(String fully_qualified_interface) {
    return isSuperInterfaceContain(fully_qualified_interface, true);
  }

  public boolean isSuperInterfaceContain(String sFullyQualifiedInterface, boolean bRecursive) {
    if (sFullyQualifiedInterface == null) {
      return false;
    }
    TypeSet set = new TypeSet(COMPARE_EQUAL);
    // The interface name goes through addTypeSetClass into an exact-match set before the TypeSet
    // check.
    addTypeSetClass(set, sFullyQualifiedInterface);
    return isSuperInterfaceContain(set, bRecursive);
  }

  @Deprecated
  public boolean isSuperInterfaceContain(TypeSet set) {
    return isSuperTypeContained0(set, IXTypeBinding.INTERFACE, true);
  }

  public boolean isSuperInterfaceContain(TypeSet set, boolean bRecursive) {
    return isSuperTypeContained0(set, IXTypeBinding.INTERFACE, bRecursive);
  }

  @Deprecated
  public boolean isSuperTypeContained(String fully_qualified_class) {
    return isSuperTypeContained(fully_qualified_class, true);
  }

  public boolean isSuperTypeContained(String sFullyQualifiedClass, boolean bRecursive) {
    if (sFullyQualifiedClass == null) {
      return false;
    }
    sFullyQualifiedClass = sFullyQualifiedClass.trim();
    int sp = sFullyQualifiedClass.lastIndexOf('.');
    String sPkg = "";
    String sName = sFullyQualifiedClass;

    if (sp > 0) {
      sPkg = sFullyQualifiedClass.substring(0, sp);
      sName = sFullyQualifiedClass.substring(sp + 1);
    }

    TypeSet set = new TypeSet(COMPARE_EQUAL);
    set.addClass(sPkg, sName);
    return isSuperTypeContained(set, bRecursive);
  }

  /**
   * @deprecated Use {@link #isSuperTypeContained(TypeSet, boolean)} instead.
   */
  @Deprecated
  public boolean isSuperTypeContained(TypeSet set) {
    return isSuperTypeContained(set, true);
  }

  /**
   * Checks this type and its ancestors of every kind against the set.
   */
  public boolean isSuperTypeContained(TypeSet set, boolean bRecursive) {
    return isSuperTypeContained0(set, IXTypeBinding.ALL_TYPES, bRecursive);
  }

  private boolean isSuperTypeContained0(TypeSet set, IXTypeBinding.Type bindingType, boolean bRecursive) {
    if (set != null) {
      // include_itself is true, so this type itself is tested against the set. In non-recursive
      // mode the direct superclass and interfaces are tested whatever the filter, because
      // getTypeHierarchyList ignores the filter there.
      List<IXTypeBinding> hierarchy = getTypeHierarchyList(bindingType, true, bRecursive);
      for (Iterator<IXTypeBinding> bindings = hierarchy.iterator(); bindings.hasNext();) {
        IXTypeBinding typeBinding = bindings.next();
        if (set.contains(typeBinding)) {
          return true;
        }
      }
    }
    return false;
  }

  public boolean isTopLevel() {
    return _astBinding.isTopLevel();
  }

  @Override
  public boolean isTypeVariable() {
    return _astBinding.isTypeVariable();
  }

  public boolean isUpperbound() {
    return _astBinding.isUpperbound();
  }

  /**
   * @see com.ellelia.jtest.parser.api.java.binding.IXTypeBinding#isVoidType()
   */
  @Override
  public boolean isVoidType() {
    return isSameSignatureType("V");
  }

  public boolean isWildcardType() {
    return _astBinding.isWildcardType();
  }

  private void setHierarchy() {
    // An array uses the hierarchy of its element type, so String[] gets the ancestors of String.
    IXTypeBinding tb = this;
    if (tb.isArray()) {
      tb = tb.getElementType();
    }
    IXTypeBinding[] interfaces = tb.getInterfaces();
    // Interfaces are walked before the superclass; the two feed separate lists, so this only
    // affects the order within each list.
    for (int i = 0; interfaces != null && i < interfaces.length; i++) {
      setSuperHierarchy(interfaces[i]);
    }
    setSuperHierarchy(tb.getSuperclass());
  }

  /**
   * Depth-first walk that sorts each ancestor into the interface list or the class list, then
   * recurses into its superclass and interfaces. It stops when getSuperclass returns null, as it
   * does for java.lang.Object, and keeps no visited set.
   */
  private void setSuperHierarchy(IXTypeBinding tb) {
    if (tb != null) {
      if (tb.isInterface()) {
        _superInterfaceHier.add(tb);
      }
      else {
        _superClassHier.add(tb);
      }
      IXTypeBinding stb = tb.getSuperclass();
      setSuperHierarchy(stb);
      IXTypeBinding[] interfaces = tb.getInterfaces();
      for (int i = 0; interfaces != null && i < interfaces.length; i++) {
        setSuperHierarchy(interfaces[i]);
      }
    }
  }

  @Override
  public String toString() {
    // Uses getQualifiedName, so the text shows the declaration name without type arguments.
    return MessageFormat.format("XTypeBinding [{0}]", getQualifiedName());
  }

  /**
   * Get the TypeSet represent for this type binding
   * 
   * @param compare_type
   * @return ITypeSet
   */
  public TypeSet toTypeSet(CompareType compare_type) {
    // Builds a set holding only this type, using the given comparison type.
    return toTypeSet(new IXTypeBinding[] { this }, compare_type);
  }

  /**
   * Get the TypeSet represent for this type binding
   * 
   * @param compare_type
   * @return ITypeSet
   */
  public TypeSet toTypeSet(IXTypeBinding[] type_bindings, CompareType compare_type) {
    // Each binding is added by its qualified name, split into package and simple name; this
    // instance takes no part unless it is in the array, and the array must not be null.
    TypeSet set = new TypeSet(compare_type);

    for (int i = 0; i < type_bindings.length; i++) {
      addTypeSetClass(set, type_bindings[i].getQualifiedName());
    }

    return set;
  }
}
