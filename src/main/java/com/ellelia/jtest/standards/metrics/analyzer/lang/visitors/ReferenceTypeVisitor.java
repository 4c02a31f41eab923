/*
 * Collects the distinct binary names of non-primitive types outside java.* packages that one base
 * type's code refers to, and reports how many there are. Traversal descends only into the class or
 * record declaration whose binary name matches the base type. Inside it, simple and qualified
 * types, qualified names, method invocations and member annotations all feed addBinaryTypeName,
 * which filters each type and stores it in one shared set. getTypeReferencesCount belongs after
 * the traversal, because it strips the base type and its supertypes from that set before counting.
 */
package com.ellelia.jtest.standards.metrics.analyzer.lang.visitors;

import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXAnnotation;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXQualifiedType;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleType;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXAnnotationBinding;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXPackageBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.metrics.analyzer.IStatistics;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ReferenceTypeVisitor extends XASTVisitor {
  /**
   * Matched against package names with startsWith, so java.util and java.lang are filtered out,
   * while javax.swing is not, because its fifth character is x rather than a dot.
   */
  private static final String _JAVA_PREFIX = "java."; //$NON-NLS-1$

  /**
   * Its binary name decides which declaration is descended into and which subclasses are filtered
   * out.
   */
  private final IXTypeBinding _basedTypeBinding;
  /**
   * A set, so a type referenced many times counts once.
   */
  private final Set<String> _typeReferences = new HashSet<>();
  private IStatistics _statistics;

  public int getTypeReferencesCount()
  {
    // Removing here means the base type, its superclasses and its interfaces never count, however
    // they were reached; the set is pruned in place, so later calls see the pruned set.
    VisitorsUtil.removeCurrentType(_basedTypeBinding, _typeReferences);
    if (_statistics != null) {
      StringBuilder sb = new StringBuilder();
      for (String s : _typeReferences) {
        sb.append(s);
        sb.append(System.lineSeparator());
      }
      _statistics.add("METRIC: type references: " + System.lineSeparator() + sb.toString());
      _statistics.add("METRIC.FO: current METRIC.FO value: " + _typeReferences.size());
    }
    return _typeReferences.size();
  }

  public ReferenceTypeVisitor(IXTypeBinding xTypeBinding, IStatistics statistics)
  {
    _basedTypeBinding = xTypeBinding;
    _statistics = statistics;
  }

  /* --------------------------- Types declaration ------------------ */

  public boolean visit(IXTypeDeclaration xTypeDeclaration)
  {
    // A declaration without a resolved binding cannot be compared, so its subtree is skipped.
    IXTypeBinding xTypeBinding = xTypeDeclaration.resolveBinding();
    if (xTypeBinding == null) {
      return false;
    }
    String sTypeBinaryName = xTypeBinding.getBinaryName();
    // Only the base type's own declaration is descended into; any other type declaration, such as
    // a sibling or nested class, returns false and contributes nothing.
    if (sTypeBinaryName != null && sTypeBinaryName.equals(_basedTypeBinding.getBinaryName())) {
      return true;
    }
    return false;
  }

  public boolean visit(IXRecordDeclaration xRecordDeclaration)
  {
    IXTypeBinding xTypeBinding = xRecordDeclaration.resolveBinding();
    if (xTypeBinding == null) {
      return false;
    }
    String sTypeBinaryName = xTypeBinding.getBinaryName();
    if (sTypeBinaryName != null && sTypeBinaryName.equals(_basedTypeBinding.getBinaryName())) {
      return true;
    }
    return false;
  }

  public boolean visit(IXSimpleType type)
  {
    // addBinaryTypeName always returns true, so the children of the type node are still visited.
    return addBinaryTypeName(type.resolveBinding());
  }

  /* ----------------------------- msc ------- */

  @Override
  public boolean visit(IXMethodInvocation invocation)
  {
    // An unresolved call adds nothing, but returning true still lets its arguments be visited.
    IXMethodBinding methodBinding = invocation.resolveMethodBinding();
    if (methodBinding == null) {
      return true;
    }
    // Every type in the signature counts: a call to com.x.Repo.find(com.x.Key) declared to throw
    // java.io.IOException adds com.x.Repo and com.x.Key, while the exception is dropped by its
    // package.
    addBinaryTypeName(methodBinding.getDeclaringClass());

    for (IXTypeBinding typeBinding : methodBinding.getExceptionTypes()) {
      addBinaryTypeName(typeBinding);
    }

    for (IXTypeBinding typeBinding : methodBinding.getParameterTypes()) {
      addBinaryTypeName(typeBinding);
    }

    IXTypeBinding returnType = methodBinding.getReturnType(); 
    addBinaryTypeName(returnType);
    return true;
  }

  /* ------------------------ names ------------------------ */

  public boolean visit(IXQualifiedType qualifedType)
  {
    // Records the qualifier's type, e.g. Outer in Outer.Inner; a null binding is dropped by the
    // filter chain.
    IXType qualifier = qualifedType.getQualifier();
    IXTypeBinding binding = qualifier.resolveBinding();
    addBinaryTypeName(binding);
    return true;
  }

  public boolean visit(IXQualifiedName name)
  {
    IXBinding resolvedBinding = name.resolveBinding();
    if (resolvedBinding == null) {
      return true;
    }

    // A type adds itself, a field or method adds its declaring class, and any other kind, such as
    // a package, yields null and adds nothing.
    addBinaryTypeName(getTypeBinding(resolvedBinding));
    return true;
  }

  /* ------------------------------ handle JavaDoc --------------------- */
  public boolean visit(IXJavadoc javadoc)
  {
    // javadoc content is not visited
    return false;
  }

  /* ------------------------ handle @annotations ---------------------- */

  public boolean visit(IXMethodDeclaration methDecl)
  {
    return checkAnnotation(methDecl);
  }

  public boolean visit(IXFieldDeclaration fieldDecl)
  {
    return checkAnnotation(fieldDecl);
  }

  public boolean visit(IXInitializer initializer)
  {
    return checkAnnotation(initializer);
  }

  private boolean checkAnnotation(IXBodyDeclaration body)
  {
    List<IXAnnotation> annotations = body.getAnnotations();
    for (IXAnnotation annotation : annotations) {
      IXAnnotationBinding annotationBinding = annotation.resolveAnnotationBinding();
      if (annotationBinding != null) {
        IXTypeBinding annotationType = annotationBinding.getAnnotationType();
        addBinaryTypeName(annotationType);
      }
    }
    return true;
  }

  /* ------------------------- handle lookup ------------------------------ */

  /**
   * Adds the binary type names to type references. Primitive types, types from java.* packages
   * and subclasses of the base type are skipped.
   */
  protected boolean addBinaryTypeName(IXTypeBinding xTypeBinding)
  {
    // The filters run primitive, then package, then subclass; a null from one passes through the
    // next, so a java.util type never reaches the superclass walk.
    IXTypeBinding binding = cutSubClass(cutJavaClass(cutPrimitive(xTypeBinding)));

    if (binding != null) {
      _typeReferences.add(binding.getBinaryName());
    }
    return true;
  }

  /**
   * Retrieves the type itself, or the declaring class of a variable or method binding.
   */
  private static IXTypeBinding getTypeBinding(IXBinding binding)
  {
    switch (binding.getKind()) {
    case IXBinding.TYPE:
      return (IXTypeBinding) binding;

    case IXBinding.VARIABLE:
      IXVariableBinding xVariableBinding = (IXVariableBinding) binding;
      return xVariableBinding.getDeclaringClass();

    case IXBinding.METHOD:
      IXMethodBinding xMethodBinding = (IXMethodBinding) binding;
      return xMethodBinding.getDeclaringClass();
    default:
      return null;
    }
  }

  /**
   * Checks if given type binding is primitive.
   */
  private static IXTypeBinding cutPrimitive(IXTypeBinding binding)
  {
    if (binding == null) {
      return null;
    }
    return binding.isPrimitive() ? null : binding;
  }

  /**
   * Checks if given type binding is a java class.
   * 
   * @param binding
   *          the type binding
   * @return null - if type binding represents a java class, else <code>binding</code>
   */
  private static IXTypeBinding cutJavaClass(IXTypeBinding binding)
  {
    if (binding == null) {
      return null;
    }
    IXPackageBinding xPackage = binding.getPackage();
    // A type with no package binding is rejected as well.
    if (xPackage == null) {
      return null;
    }

    if (xPackage.getName().startsWith(_JAVA_PREFIX)) {
      return null;
    }
    return binding;
  }

  /**
   * Checks if given type is a subclass of base type. If yes - returns null - do not add this type.
   * 
   * @param binding
   *          the type binding
   * @return null - if type binding is a subtype of base type, else <code>binding</code>
   */
  private IXTypeBinding cutSubClass(IXTypeBinding binding)
  {
    if (binding == null) {
      return null;
    }
    // Walks the candidate's superclass chain, not its interfaces: Child extends Middle extends
    // Base is rejected when Base is measured. Base itself passes because the walk starts at its
    // superclass; getTypeReferencesCount removes it later.
    String sBaseType = _basedTypeBinding.getBinaryName();
    for (IXTypeBinding classToCheck = binding.getSuperclass(); classToCheck != null; classToCheck = classToCheck.getSuperclass()) {
      if (sBaseType != null && sBaseType.equals(classToCheck.getBinaryName())) {
        return null;
      }
    }
    return binding;
  }
}
