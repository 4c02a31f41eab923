package com.ellelia.jtest.language.util;

import com.ellelia.jtest.parser.api.java.IXIntersectionType;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;
import com.ellelia.xtest.language.api.IModelType;

import java.util.List;

/**
 * Utility methods for referential comparison of classes.
 */
public abstract class JavaTypeUtil {
  
  private JavaTypeUtil() {
  }
  
  /**
   * Determines if a class name equals the given class or a class which is a superclass
   * of the given class.
   * @param type
   *          type of class
   * @param sFullyQualifiedName
   *          fully qualified name of a class
   * @return true if the given type is the named class or derives from it
   */
  public static boolean isAssignableFrom(IModelType type, String sFullyQualifiedName) {
    return isAssignableFrom(type, sFullyQualifiedName, true);
  }
  
  /**
   * With bConsiderGenerics true, names are compared exactly as given; with false, type arguments
   * are stripped from both sides before comparing.
   */
  public static boolean isAssignableFrom(IModelType type, String sFullyQualifiedNameParam, boolean bConsiderGenerics) {
    // Check the current class
    String sFullyQualifiedName = getName(sFullyQualifiedNameParam, bConsiderGenerics);
    if (sFullyQualifiedName.equals(getName(type.getFullyQualifiedName(), bConsiderGenerics))) {
      return true;
    }
    
    // Check the simple case of java.lang.Object at the root of the hierarchy
    if (IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(sFullyQualifiedName)) {
      return true;
    }
    
    // Check the supertypes
    IModelType[] allSupertypes = type.getAllSupertypes();
    // Compares names only, against every supertype returned by getAllSupertypes.
    for (int i = 0; i < allSupertypes.length; i++) {
      if (sFullyQualifiedName.equals(getName(allSupertypes[i].getFullyQualifiedName(), bConsiderGenerics))) {
        return true;
      }
    }
    
    return false;
  }
  
  private static String getName(String sName, boolean bConsiderGenerics) {
    return bConsiderGenerics ? sName : BindingsUtil.cutGenerics(sName);
  }

  /**
   * Resolves {@link IXIntersectionType} to string.
   * Result type contains value from binding of every type that is part of intersection type.
   * @param intersectionType Type to resolve name.
   * @return Name of intersection type in format: 'Type1' & 'Type2' & 'Type3'
   */
  public static String getIntersectionTypeFullyQualifiedName(IXIntersectionType intersectionType) {
    List<IXType> typesList = intersectionType.getTypes();
    StringBuilder stringBuilder = new StringBuilder();
    // The separator goes only between entries, e.g. "A & B"; an empty list gives "".
    String sPrefix = "";
    for (IXType type : typesList) {
      stringBuilder.append(sPrefix);
      stringBuilder.append(type.resolveBinding().getQualifiedName2());
      sPrefix = " & ";
    }

    return stringBuilder.toString();
  }

  /**
   * Builds the same " & "-separated form as getIntersectionTypeFullyQualifiedName, but from each
   * binding's binary name.
   */
  public static String getIntersectionTypeBinaryName(IXIntersectionType intersectionType) {
    List<IXType> typesList = intersectionType.getTypes();
    StringBuilder stringBuilder = new StringBuilder();
    String sPrefix = "";
    for (IXType type : typesList) {
      stringBuilder.append(sPrefix);
      stringBuilder.append(type.resolveBinding().getBinaryName());
      sPrefix = " & ";
    }

    return stringBuilder.toString();
  }
}
