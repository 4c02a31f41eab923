/*
 * Records every place a field or enum constant is referenced by a simple name, grouped by an id
 * made from the declaring type's name and the field's name. collectFields takes one AST node at a
 * time: it only records simple-name nodes that resolve to a field, are not in a field declaration
 * and pass shouldSkip. For each such name it works out the receiver type when the name is
 * qualified or reached through a field access, whether it sits in a constructor or initializer,
 * and the id of the type that encloses it. The usages build up across calls in one map that
 * getFields exposes.
 */
package com.ellelia.jtest.globals.collector;

import com.google.common.collect.Maps;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.globals.data.CUFieldUsage;
import com.ellelia.jtest.globals.util.PTMFId;
import com.ellelia.jtest.globals.util.XUtil;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FieldUsageCollector implements IJtestLogger {

  // key field id, value field usage
  private Map<String, Set<CUFieldUsage>> _hFieldIdToFieldUsages = new HashMap<>();

  /**
   * Returns the live map rather than a copy, so later collectFields calls show up in it and
   * callers can change it.
   */
  public Map<String, Set<CUFieldUsage>> getFields() {
    return _hFieldIdToFieldUsages;
  }

  public void collectFields(IXASTNode xNode) {
    IXVariableBinding xFieldBinding = null;
    String sInstanceQualifiedName = null;
    boolean bIsReadAccess = false;
    String sEnclosedByConstructor = null;
    boolean bIsEnclosedByStaticInititalizer = false;
    boolean bIsEnclosedByInititalizer = false;
    // A node outside any type declaration returns at once, before any binding is resolved.
    IXAbstractTypeDeclaration xEnclosingNode = xNode.getEnclosingType2();
    // skip any node that is not within a class
    if (xEnclosingNode == null) {
      return;
    }

    // simple name node
    if (xNode.getNodeType() == IXASTNode.SIMPLE_NAME) {
      IXSimpleName xSimpleName = (IXSimpleName)xNode;
      bIsReadAccess = xSimpleName.isVariableReadAccess();
      // Constructor and initializer context are worked out before the skip checks, so they are
      // computed even for names that end up ignored.
      sEnclosedByConstructor = getEnclosedConstructor(xSimpleName);
      Map.Entry<Boolean, Boolean> entry = getEnclosedInititalizer(xSimpleName);
      bIsEnclosedByStaticInititalizer = entry.getKey();
      bIsEnclosedByInititalizer = entry.getValue();
      IXASTNode xParent = xSimpleName.getParent();
      // The empty branch leaves xFieldBinding null, so the method later returns at the null check
      // without recording anything.
      if (shouldSkip(xParent)) {
        // ignore
      } else if (xSimpleName.isField() || xSimpleName.isEnumConstant()) {

        // The cast relies on isField or isEnumConstant meaning the binding is a variable binding.
        xFieldBinding = (IXVariableBinding) xSimpleName.resolveBinding();
        IXASTNode xGrandPa = null;
        xGrandPa = xParent.getParent();
        // A name whose grandparent is a field declaration is the field being declared, not a use
        // of it.
        if (xGrandPa != null && xGrandPa.getNodeType() == IXASTNode.FIELD_DECLARATION) {
          // ignore
          return;
        }

        // field access parent
        if (xParent.getNodeType() == IXASTNode.FIELD_ACCESS) {
          IXFieldAccess xFieldAccess = (IXFieldAccess)xParent;
          IXExpression xExpression = xFieldAccess.getExpression();
          // The receiver type is the static type of the expression before the dot; for
          // getFoo().count it is the return type of getFoo.
          sInstanceQualifiedName = xExpression.resolveTypeBinding().getQualifiedName();
        }

        // qualified name parent
        if (xParent.getNodeType() == IXASTNode.QUALIFIED_NAME) {
          IXQualifiedName xQualifiedName = (IXQualifiedName) xParent;
          IXName xQualifier = xQualifiedName.getQualifier();
          IXBinding xBinding = xQualifier.getXSimpleName().resolveBinding();
          int kind = xBinding.getKind();
          // variable binding
          if (kind == IXBinding.VARIABLE) {
            IXVariableBinding xVariableBinding = (IXVariableBinding) xBinding;
            // As for a field access, the instance type is the type of the qualifying variable.
            IXTypeBinding xType = xVariableBinding.getType();
            if (xType != null) {
              sInstanceQualifiedName = xType.getQualifiedName();
            }
          // type binding
          } else if (kind == IXBinding.TYPE) {
            IXTypeBinding xTypeBinding = (IXTypeBinding) xBinding;
            sInstanceQualifiedName = xTypeBinding.getQualifiedName();
          }
        }

      }
    }
    // Reached with null for any node that is not a simple name, was skipped, or does not name a
    // field or enum constant.
    if (xFieldBinding == null) {
      return;
    }
    IXTypeBinding xDeclaringClass = xFieldBinding.getDeclaringClass();
    if (xDeclaringClass == null) {
      return;
    }
    String sQualifiedName = null;
    // Local types use their binary name in the id; all other types use their qualified name.
    if (xDeclaringClass.isLocal()) {
      sQualifiedName = xDeclaringClass.getBinaryName();
    } else {
      sQualifiedName = xDeclaringClass.getQualifiedName();
    }

    IXTypeBinding xEnclosingTypeBinding = xEnclosingNode.resolveBinding();
    if (xEnclosingTypeBinding == null) {
      return;
    }
    // A type with no project name gets an empty project part in its id.
    String sEnclosingTypeProjectName = XUtil.getProjectName(xEnclosingTypeBinding).orElse("");
    String sEnclosingTypeQualifiedName = XUtil.getTypeQualifiedName(xEnclosingTypeBinding);
    String sEnclosingProjectTypeId =
        PTMFId.builder()
            .project(sEnclosingTypeProjectName)
            .type(sEnclosingTypeQualifiedName)
            .build().sId;

    // A receiver of the declaring type itself is dropped, so only a different receiver type is
    // kept: with count declared in Base, s.count on a Sub s stores Sub, while b.count on a Base b
    // stores null.
    if (sQualifiedName.equals(sInstanceQualifiedName)) {
      sInstanceQualifiedName = null;
    }
    // The field id has a type and a field part but no project part, unlike the enclosing type id
    // above.
    String sFieldQId = PTMFId.builder()
        .type(sQualifiedName)
        .field(xFieldBinding.getName())
        .build().sId;
    CUFieldUsage fieldUsage =
        new CUFieldUsage(sEnclosingProjectTypeId, sInstanceQualifiedName, bIsReadAccess, sEnclosedByConstructor,
            bIsEnclosedByStaticInititalizer, bIsEnclosedByInititalizer);
    // The set is created the first time a field id is seen.
    Set<CUFieldUsage> hsFieldUsages = _hFieldIdToFieldUsages.get(sFieldQId);
    if (hsFieldUsages == null) {
      hsFieldUsages = new HashSet<>();
      _hFieldIdToFieldUsages.put(sFieldQId, hsFieldUsages);
    }
    hsFieldUsages.add(fieldUsage);
  }

  private static boolean shouldSkip(IXASTNode xParent) {
    // True when there is no parent, when the name is used as a type or a type parameter, or when
    // getEnclosingNode finds an ancestor for the kind code passed.
    return (xParent == null || (xParent.getNodeType() == IXASTNode.SIMPLE_TYPE || xParent.getNodeType() == IXASTNode.TYPE_PARAMETER) || xParent.getEnclosingNode(-117) != null);
  }

  /**
   * Walks up from the name and stops at the first type declaration or compilation unit; the first
   * initializer met decides the result: static gives (true, false), instance gives (false, true),
   * none gives (false, false).
   */
  private Map.Entry<Boolean, Boolean> getEnclosedInititalizer(IXSimpleName xSimpleName) {
    IXASTNode xParent = xSimpleName.getParent();
    while (xParent != null && (xParent.getNodeType() != IXASTNode.TYPE_DECLARATION && xParent.getNodeType() != IXASTNode.COMPILATION_UNIT)) {
      // initializer node
      if (xParent.getNodeType() == IXASTNode.INITIALIZER) {
        IXInitializer xInitializer = (IXInitializer)xParent;
        if (xInitializer.isStaticInitializer()) {
          return Maps.immutableEntry(true, false);
        }
        return Maps.immutableEntry(false, true);
      }
      xParent = xParent.getParent();
    }
    return Maps.immutableEntry(false, false);
  }

  /**
   * Gives the type-and-signature id of the nearest enclosing method only when it is a constructor;
   * otherwise, or when no id can be built, null.
   */
  private String getEnclosedConstructor(IXSimpleName xSimpleName) {
    IXMethodDeclaration xMethod = xSimpleName.getEnclosingMethod();
    if (xMethod != null && xMethod.isConstructor()) {
      return XUtil.getTypeAndMethodSignatureId(xMethod.resolveBinding()).orElse(null);
    }
    return null;
  }
}
