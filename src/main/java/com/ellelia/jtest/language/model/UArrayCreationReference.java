/*
 * Static helpers that describe a creation reference over an array type, such as int[]::new, as if
 * it were a method. Its name comes from the node's hash code, its return type is the array type's
 * binding, and it takes one int parameter.
 */
package com.ellelia.jtest.language.model;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCreationReference;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;

public class UArrayCreationReference {

  public static boolean isArrayCreationReference(IXExpression node) {
    return node instanceof IXCreationReference &&
           ((IXCreationReference)node).getType().isArrayType();
  }

  public static IXTypeBinding getDeclaringClass(IXASTNode node) {
    // Walks up the parent links to the nearest enclosing type declaration and returns null if
    // there is none.
    while (node != null && !(node instanceof IXTypeDeclaration)) {
      node = node.getParent();
    }
    if (node != null) {
      return ((IXTypeDeclaration)node).resolveBinding();
    }
    return null;
  }

  /**
   * An array creation reference has no method declared in code,
   * so its name is derived from the hash code of the node.
   */
  public static String getName(IXExpression node) {
    return Integer.toString(node.hashCode());
  }

  public static IXTypeBinding getReturnType(IXCreationReference node) {
    return node.getType().resolveBinding();
  }


  public static IXTypeBinding[] getParameterTypes(IXASTNode node) {
    // The single parameter is the int array length; the node is used only to look up the
    // well-known int type.
    return new IXTypeBinding[]{node.resolveWellKnownType("int")};
  }

}
