package com.ellelia.jtest.globals.collector;

import com.ellelia.jtest.common.basic.cache.JDiskCache;
import com.ellelia.jtest.globals.api.AccessModifier;
import com.ellelia.jtest.globals.data.SDType;

import java.util.Optional;

/**
 * Picks the narrowest access modifier that still lets sdUsedByType reach sdType. The checks run in
 * order and the first match wins, so moving a check changes the results.
 */
public class AccessibilityHandler {

  private final SDTypeProvider _sdTypeProvider;

  /**
   * Constructs a new AccessibilityHandler instance.
   *
   * @param sdTypeProvider provider for superclass data
   */
  public AccessibilityHandler(SDTypeProvider sdTypeProvider) {
    _sdTypeProvider = sdTypeProvider;
  }

  /**
   * Calculates the minimal accessibility required for a type to be used by another type.
   *
   * @param sdType the type being used
   * @param sdEnclosingType the enclosing type
   * @param sdUsedByType the type that uses sdType
   * @param bFromExtendedType whether the usage is from an extended type
   * @param bCheckTopLevel whether to check top level classes for accessibility
   * @param bCheckInterfaces whether to check interfaces for accessibility
   * @return the required accessibility
   * @throws JDiskCache.JDiskCacheException if an error occurs while accessing the cache
   */
  public AccessModifier getAccessibility(SDType sdType,
                                         SDType sdEnclosingType,
                                         SDType sdUsedByType,
                                         boolean bFromExtendedType,
                                         boolean bCheckTopLevel,
                                         boolean bCheckInterfaces)
      throws JDiskCache.JDiskCacheException {
    // if either used type or used by type is interface then use public accessibility
    if (sdType.getTypeKind() == ETypeKind.INTERFACE ||
        sdUsedByType.getTypeKind() == ETypeKind.INTERFACE) {
      // An interface on either side forces public. The only exception is same-package use when
      // bCheckInterfaces is set.
      if (bCheckInterfaces && sdType.getPackage().equals(sdUsedByType.getPackage())) {
        return AccessModifier.PACKAGE_PRIVATE;
      }
      return AccessModifier.PUBLIC;
    }
    // if type is used by the same type it is declared but not extended then we will set it to be private
    if (sdType.getTypeQName().equals(sdUsedByType.getTypeQName()) && !bFromExtendedType) {
      return AccessModifier.PRIVATE;
    }
    // check if the used by is in the used type top level class
    String sEnclosingFQType = sdEnclosingType.getTypeQName() + ".";
    // The trailing dot limits matches to nested types. With enclosing "p.Outer" the prefix is
    // "p.Outer.", so "p.Outer.Inner" matches but "p.OuterX" does not.
    if (bCheckTopLevel &&
        sdUsedByType.getTypeQName()
            .startsWith(sEnclosingFQType) && !bFromExtendedType) {
      return AccessModifier.PRIVATE;
    }
    // set private if a field in the used by top level sdType is used by its inner sdType
    String sUsedByFQType = sdUsedByType.getTypeQName() + ".";
    if (sdType.getTypeQName().startsWith(sUsedByFQType) && !bFromExtendedType) {
      return AccessModifier.PRIVATE;
    }
    // set package private if both in same package
    if (sdType.getPackage().equals(sdUsedByType.getPackage())) {
      return AccessModifier.PACKAGE_PRIVATE;
    }
    // if used type is extended by used by type then return protected accessibility
    if (isSuperOf(sdUsedByType, sdType)) {
      return AccessModifier.PROTECTED;
    }
    // otherwise set it as public
    return AccessModifier.PUBLIC;
  }

  /**
   * Walks sdSuperType's superclass chain through the provider. It is true once any type in the chain
   * lists sdSubType in its extends, and false when the chain ends.
   */
  private boolean isSuperOf(SDType sdSuperType, SDType sdSubType) throws JDiskCache.JDiskCacheException {
    if (sdSuperType.getExtends().contains(sdSubType.getTypeQName())) {
      return true;
    }
    Optional<SDType> directSuperType = _sdTypeProvider.getSuperSDType(sdSuperType);
    if (!directSuperType.isPresent()) {
      return false;
    }
    return isSuperOf(directSuperType.get(), sdSubType);
  }
}
