/*
 * Models access levels as ints ordered by widening visibility, private 1 through public 4, with
 * predicates for each level, a comparison against a member's modifier bits, and a formatter for
 * display.
 */
package com.ellelia.jtest.globals.api;

import com.ellelia.jtest.parser.api.utils.XModifierUtil;

public final class GlobalsAccessModifiers {

  public static final int PRIVATE_ACCESS = 1;
  public static final int PACKAGE_ACCESS = 2;
  public static final int PROTECTED_ACCESS = 3;
  public static final int PUBLIC_ACCESS = 4;

  private GlobalsAccessModifiers(){
    // Utility class
  }

  public static boolean isPrivate(int access){
    return PRIVATE_ACCESS == access;
  }
  
  public static boolean isPackagePrivate(int access){
    return PACKAGE_ACCESS == access;
  }
  
  public static boolean isProtected(int access){
    return PROTECTED_ACCESS == access;
  }
  
  public static boolean isPublic(int access){
    return PUBLIC_ACCESS == access;
  }
  
  /**
   * Maps the member's modifier bits to its level and returns whether access is at least that
   * level; with protected modifiers, access 4 gives true and access 2 gives false.
   */
  public static boolean isLessAccessible(int access, final int modifiers){
    if(XModifierUtil.isPublic(modifiers)){
      return access >= PUBLIC_ACCESS;
    }
    else if(XModifierUtil.isProtected(modifiers)){
      return access >= PROTECTED_ACCESS;
    }
    else if(XModifierUtil.isPrivate(modifiers)){
      return access >= PRIVATE_ACCESS;
    }
    else{
      // default visibility
      return access >= PACKAGE_ACCESS;
    }
  }

  /**
   * Known levels come back wrapped in double quotes.
   */
  public static String getAccessString(int accessModifier) {
      switch (accessModifier) {
          case PUBLIC_ACCESS:
              return "\"public\"";

          case PROTECTED_ACCESS:
              return "\"protected\"";

          case PRIVATE_ACCESS:
              return "\"private\"";

          // Any unrecognised number is also reported as package-private, without quotes.
          default:
              return "package-private";
      }
  }
}
