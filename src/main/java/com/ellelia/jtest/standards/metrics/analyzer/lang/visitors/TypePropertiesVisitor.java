/*
 * Counts the distinct other types a base type is coupled to, leaving out java.* types and the base
 * type's own supertypes. Traversal descends only into the declaration that matches the base type.
 * Inside it, instance creations contribute the created type, and simple names that resolve to
 * fields or methods contribute their declaring class. Both paths filter through
 * getBinaryNameWithoutJavaLang and a primitive check into one set, which getNumberTypeUsed prunes
 * before counting, so it belongs after the traversal.
 */
package com.ellelia.jtest.standards.metrics.analyzer.lang.visitors;

import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXRecordDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXPackageBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.metrics.analyzer.IStatistics;

import java.util.HashSet;
import java.util.Set;

public class TypePropertiesVisitor extends XASTVisitor {
  private static final String _JAVA_PREFIX = "java."; //$NON-NLS-1$

  private final IXTypeBinding _sBasedTypeBinding;
  /**
   * Distinct binary names; repeated uses of a type count once.
   */
  private final Set<String> _usedType = new HashSet<>(0);
  private IStatistics _statistics;

  public Integer getNumberTypeUsed() {
    // Prunes the set in place, so the base type and every ancestor reached through superclass and
    // interface links are left out of the count.
    removeCurrentType(_sBasedTypeBinding);
    if (_statistics != null) {
      StringBuilder sb = new StringBuilder();
      for (String type : _usedType) {
        sb.append(type).append(System.lineSeparator());
      }
      _statistics.add("METRIC.CBO: types: " + System.lineSeparator() + sb.toString());
      _statistics.add("METRIC.CBO: current METRIC.CBO value: " + _usedType.size());
    }
    return _usedType.size();
  }

  public TypePropertiesVisitor(IXTypeBinding xTypeBinding, IStatistics statistics) {
    _sBasedTypeBinding = xTypeBinding;
    _statistics = statistics;
  }

  @Override
  public boolean visit(IXClassInstanceCreation xNode) {
    IXTypeBinding xTypeBinding = xNode.resolveTypeBinding();
    if (xTypeBinding == null) {
      return true;
    }
    // For an array type, its element type is what gets counted.
    if (xTypeBinding.isArray()) {
      xTypeBinding = xTypeBinding.getElementType();
    }
    String sBinaryType = getBinaryNameWithoutJavaLang(xTypeBinding);
    if (sBinaryType == null) {
      return true;
    }
    if (!xTypeBinding.isPrimitive()) {
      _usedType.add(sBinaryType);
    }
    return true;
  }

  public boolean visit(IXTypeDeclaration xTypeDeclaration) {
    IXTypeBinding xTypeBinding = xTypeDeclaration.resolveBinding();
    if (xTypeBinding == null) {
      return false;
    }
    String sTypeBinaryName = xTypeBinding.getBinaryName();
    // Only the base type's declaration is descended into; other type declarations, nested ones
    // included, contribute nothing.
    if (sTypeBinaryName != null && sTypeBinaryName.equals(_sBasedTypeBinding.getBinaryName())) {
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
    if (sTypeBinaryName != null && sTypeBinaryName.equals(_sBasedTypeBinding.getBinaryName())) {
      return true;
    }
    return false;
  }

  public boolean visit(IXSimpleName xNode) {
    IXBinding xBinding = xNode.resolveBinding();
    if (xBinding == null) {
      return true;
    }
    boolean bIsVariable = (xBinding.getKind() == IXBinding.VARIABLE);
    boolean bIsMethod = (xBinding.getKind() == IXBinding.METHOD);
    // Names of types, packages and other kinds are ignored; only references to fields and methods
    // count.
    if (!bIsVariable && !bIsMethod) {
      return true;
    }
    // Local variables and parameters are skipped: in helper.run() the local helper adds nothing,
    // while run adds its declaring class.
    if (bIsVariable && !((IXVariableBinding) xBinding).isField()) {
      return true;
    }
    // The declaring class is counted, not the member's own type, so a field of type Foo declared
    // in Bar adds Bar.
    IXTypeBinding xTypeBinding = getTypeBinding(xBinding);
    if (xTypeBinding == null) {
      return true;
    }
    if (xTypeBinding.isArray()) {
      xTypeBinding = xTypeBinding.getElementType();
    }
    String sBinaryType = getBinaryNameWithoutJavaLang(xTypeBinding);
    if (sBinaryType == null) {
      return true;
    }
    if (!xTypeBinding.isPrimitive()) {
      _usedType.add(sBinaryType);
    }
    return true;
  }

  private static String getBinaryNameWithoutJavaLang(IXTypeBinding xTypeBinding) {
    if (xTypeBinding == null) {
      return null;
    }
    IXPackageBinding xPackage = xTypeBinding.getPackage();
    if (xPackage == null) {
      return null;
    }

    // Every package starting with java. is excluded, so java.util.List and java.lang.String both
    // yield null.
    if (xPackage.getName().startsWith(_JAVA_PREFIX)) {
      return null;
    }

    return xTypeBinding.getBinaryName();
  }

  /**
   * Only the variable and method branches are reachable from visit(IXSimpleName), because it
   * filters out other kinds first.
   */
  private static IXTypeBinding getTypeBinding(IXBinding binding) {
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
   * The same recursive pruning as VisitorsUtil.removeCurrentType, applied to this class's own set;
   * the null check ends the recursion above the top of the superclass chain.
   */
  private void removeCurrentType(IXTypeBinding xTypeBinding) {
    if (xTypeBinding == null) {
      return;
    }
    _usedType.remove(xTypeBinding.getBinaryName());

    IXTypeBinding superType = xTypeBinding.getSuperclass();
    removeCurrentType(superType);

    IXTypeBinding[] interfaces = xTypeBinding.getInterfaces();
    for (int i = 0; i < interfaces.length; i++) {
      removeCurrentType(interfaces[i]);
    }
  }
}
