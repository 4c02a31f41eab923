/*
 * Prunes a type and all its ancestors from a set of binary names, for the visitors to call before
 * they count.
 */
package com.ellelia.jtest.standards.metrics.analyzer.lang.visitors;

import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;

import java.util.Set;

import javax.annotation.Nonnull;

public class VisitorsUtil
{
  static void removeCurrentType(@Nonnull IXTypeBinding xTypeBinding, @Nonnull Set<String> typeReferences)
  {
    if (xTypeBinding == null) {
      return;
    }
    typeReferences.remove(xTypeBinding.getBinaryName());

    IXTypeBinding superType = xTypeBinding.getSuperclass();
    removeCurrentType(superType, typeReferences);

    IXTypeBinding[] interfaces = xTypeBinding.getInterfaces();
    for (int i = 0; i < interfaces.length; i++) {
      removeCurrentType(interfaces[i], typeReferences);
    }
  }
}
