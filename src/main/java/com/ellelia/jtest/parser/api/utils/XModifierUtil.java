package com.ellelia.jtest.parser.api.utils;

/**
 * Utilities to handle operations regarding modifier flags
 */
public final class XModifierUtil
{
  /**
   * Utility constructor should remain private
   */
  private XModifierUtil(){}

  /**
   * Levels grow with wider access, and compareAccessibility relies only on their order. Package
   * level sits between private and protected.
   */
  private static final int PUBLIC_ACCESS_LEVEL = 4;
  private static final int PROTECTED_ACCESS_LEVEL = 3;
  private static final int PACKAGE_ACCESS_LEVEL = 2;
  private static final int PRIVATE_ACCESS_LEVEL = 1;


  /**
   * Returns true in case modifier flags and value represent public access level
   * @param flags int flags with modifiers
   * @return true in case of public access level
   */
  public static boolean isPublic(int flags)
  {
    // The public, private and protected bits are the java.lang.reflect.Modifier values 0x1, 0x2
    // and 0x4.
    if ((flags & 0x1) != 0)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Compares the access levels of two modifier flag sets
   * @param modifier1 first int flags with modifiers
   * @param modifier2 second int flags with modifiers
   * @return -1, 0 or 1 if the first access level is lower, equal or higher than the second
   */
  public static int compareAccessibility(int modifier1, int modifier2) {
    
    int cmp = 0;
    int level1 = getAccessibilityLevel( modifier1 );
    int level2 = getAccessibilityLevel( modifier2 );
    
    // Only the sign of the difference is kept: public (4) against private (1) gives 3, returned as
    // 1.
    cmp = level1 - level2; 
    
    if( cmp < 0 ) {
      cmp = -1;
    } else if( cmp > 0 ) {
      cmp = 1;
    } else {
      cmp = 0;      
    }
    
    return cmp;    
  }

  /**
   * Returns a numeric access level, higher for wider access (public is highest, private lowest)
   * @param modifier int flags with modifiers
   * @return access level
   */
  public static int getAccessibilityLevel( int modifier ) {
    // Order matters when several access bits are set: public wins over protected, and protected
    // over private. For example, flags 0x3 count as public.
    if( isPublic( modifier ) ) {
      return PUBLIC_ACCESS_LEVEL;
    } else if( isProtected( modifier ) ) {
      return PROTECTED_ACCESS_LEVEL;
    } else if( isPrivate( modifier ) ) {
      return PRIVATE_ACCESS_LEVEL;      
    } else 
      return PACKAGE_ACCESS_LEVEL;
    
  }
  
  /**
   * Returns true if flags and value represent private access level
   * @param flags int flags with modifiers
   * @return true in case of private access level
   */
  public static boolean isPrivate(int flags)
  {
    if ((flags & 0x2) != 0)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  /**
   * Returns true in case modifier flags and value represent package-private access level
   * @param flags int flags with modifiers
   * @return true in case of package-private access level
   */
  public static boolean isPackagePrivate(int flags)
  {
    // True when none of the three access bits is set, e.g. flags 0x8 (static only) or 0.
    if (!isPublic(flags) && !isProtected(flags) && !isPrivate(flags))
    {
      return true;
    }
    else
    {
      return false;
    }    
  }

  /**
   * Returns true if flags and value represent protected access level
   * @param flags int flags with modifiers
   * @return true in case of protected access level
   */
  public static boolean isProtected(int flags)
  {
    if ((flags & 0x4) != 0)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Returns true if flags and value represent static access qualifier
   * @param flags int flags with modifiers
   * @return true in case of static qualifier
   */
  public static boolean isStatic(int flags)
  {
    if ((flags & 0x8) != 0)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Returns true if flags and value represent final access qualifier
   * @param flags int flags with modifiers
   * @return true in case of final qualifier
   */
  public static boolean isFinal(int flags)
  {
    if ((flags & 0x10) != 0)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Returns true if flags and value represent synchronized access qualifier
   * @param flags int flags with modifiers
   * @return true in case of synchronized qualifier
   */
  public static boolean isSynchronized(int flags)
  {
    if ((flags & 0x20) != 0)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Returns true if flags and value represent volatile access qualifier
   * @param flags int flags with modifiers
   * @return true in case of volatile qualifier
   */
  public static boolean isVolatile(int flags)
  {
    if ((flags & 0x40) != 0)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Returns true if flags and value represent transient access qualifier
   * @param flags int flags with modifiers
   * @return true in case of transient qualifier
   */
  public static boolean isTransient(int flags)
  {
    if ((flags & 0x80) != 0)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Returns true if flags and value represent native access qualifier
   * @param flags int flags with modifiers
   * @return true in case of native qualifier
   */
  public static boolean isNative(int flags)
  {
    if ((flags & 0x100) != 0)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Returns true if flags and value represent abstract access qualifier
   * @param flags int flags with modifiers
   * @return true in case of abstract qualifier
   */
  public static boolean isAbstract(int flags)
  {
    if ((flags & 0x400) != 0)
    {
      return true;
    }
    else
    {
      return false;
    }
  }  

  /**
   * Returns true if flags and value represent strictfp qualifier
   * @param flags int flags with modifiers
   * @return true in case of strictfp qualifier
   */
  public static boolean isStrictfp(int flags)
  {
    if ((flags & 0x800) != 0)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  /**
   * Returns true if flags and value represent default qualifier
   * @param flags int flags with modifiers
   * @return true in case of default qualifier
   */
  public static boolean isDefault(int flags)
  {
    if ((flags & 0x10000) != 0)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Returns true if flags and value represent sealed qualifier 
   * @param flags int flags with modifiers
   * @return true in case of sealed qualifier
   */
  public static boolean isSealed(int flags) {
    if((flags & 0x200) != 0) {
      return true;
    }
    else {
      return false;
    }
  }
  /**
   * Returns true if flags and value represent non sealed qualifier 
   * @param flags int flags with modifiers
   * @return true in case of non sealed qualifier
   */
  public static boolean isNonSealed(int flags) {
    if((flags & 0x1000) != 0) {
      return true;
    }
    else {
      return false;
    }
  }
  
  /**
   * Returns true if flags contain any modifier other than public, final, volatile, transient or abstract
   * @param flags int flags with modifiers 
   * @return true in case of invalid modifiers
   */
  public static boolean isInvalid(int flags)
  {
    // 0x4d1 combines public 0x1, final 0x10, volatile 0x40, transient 0x80 and abstract 0x400. Any
    // other bit makes the flags invalid. 0x11 (public final) is valid, 0x19 (adding static) is
    // not, and 0 is valid.
    if ((flags & ~0x4d1) != 0)
    {
      return true;
    }
    else
    {
      return false;
    }
 
  }

  /**
   * Returns string with accessibility for given modifiers
   * @param modifiers int flags with modifiers
   * @return  string with accessibility value
   */
  public static String getAccessibilityString( int modifiers ) {
    
      String string = null;
      // Same precedence as getAccessibilityLevel, so a non-null string is always returned.
      if( isPublic(modifiers)) 
        string = "public" ;
      else if( isProtected(modifiers))
        string = "protected";
      else if( isPrivate(modifiers))
        string = "private";
      else 
        string = "package-private" ;
       
      return string ;
    }


}
