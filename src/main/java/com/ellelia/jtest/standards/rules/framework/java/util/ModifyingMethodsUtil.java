package com.ellelia.jtest.standards.rules.framework.java.util;

import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.ImmutabilityUtil;
import com.ellelia.jtest.standards.rules.framework.java.JtestRule;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.List;

/****************************************************************
 * ModifyingMethodsUtil - Miscellaneous utilities for methods related to the modifying functionality
 */
public final class  ModifyingMethodsUtil
{

  private ModifyingMethodsUtil()
  {
  }

  /**
   * The prefixes are lower case because the method name is lower-cased before comparison. addAll,
   * putIfAbsent, readLine and nextInt all count, as does Iterator.next, which advances state.
   */
  private static final List<String>  MODIFY_PREFIXES  = new ArrayList<String>();
  static {
    MODIFY_PREFIXES.add("add"); //$NON-NLS-1$
    MODIFY_PREFIXES.add("remove"); //$NON-NLS-1$
    MODIFY_PREFIXES.add("clear"); //$NON-NLS-1$
    MODIFY_PREFIXES.add("retain"); //$NON-NLS-1$
    MODIFY_PREFIXES.add("put"); //$NON-NLS-1$
    MODIFY_PREFIXES.add("next"); //$NON-NLS-1$
    MODIFY_PREFIXES.add("offer"); //$NON-NLS-1$
    MODIFY_PREFIXES.add("push"); //$NON-NLS-1$
    MODIFY_PREFIXES.add("append"); //$NON-NLS-1$
    MODIFY_PREFIXES.add("read"); //$NON-NLS-1$
    MODIFY_PREFIXES.add("write"); //$NON-NLS-1$
    MODIFY_PREFIXES.add("previous"); //$NON-NLS-1$
    MODIFY_PREFIXES.add("load"); //$NON-NLS-1$
    MODIFY_PREFIXES.add("pop"); //$NON-NLS-1$
    MODIFY_PREFIXES.add("set"); //$NON-NLS-1$
    MODIFY_PREFIXES.add("getnext"); //$NON-NLS-1$
  }

  /**
   * Checks to see if the invoked method modifies the state of an object.
   *
   * @param mbind The IXMethodBinding (associated with the method being invoked) to
   *              check whether the method being referenced modifies an object.
   *
   * @return true if the method being invoked modifies the state of a particular object.
   */
  public static boolean isModifyingMethod( IXMethodBinding mbind ) {
    if(JtestRule.isNullBinding(mbind)) {
      return false;
    }
    // tbind is used without a null check, so the declaring class must be resolved.
    IXTypeBinding tbind = mbind.getDeclaringClass();
    String name = mbind.getName().toLowerCase();
    // Matcher.find advances the matcher but matches no prefix, so it is handled first. This also
    // keeps the immutability check below from affecting it.
    if ("find".equals(name)) { //$NON-NLS-1$
      if ("java.util.regex.Matcher".equals(tbind.getQualifiedName())) { //$NON-NLS-1$
        return true;
      }
    }

    // Skip immutable classes & interfaces...
    final Boolean trivialImmutable = ImmutabilityUtil.isTrivialImmutable(tbind);
    // A null result means immutability is unknown; the class is then treated as possibly mutable
    // and the prefix check still runs.
    if(trivialImmutable != null && trivialImmutable.booleanValue()) {
      return false;
    }

    // Then, simply check for common modifying method prefixes...
    for(int i = 0, size = MODIFY_PREFIXES.size(); i < size; i++) {

      if( name.startsWith(MODIFY_PREFIXES.get(i)) ) {
        // matched
        return true;
      }
    }

    return false;
  }

  /**
   * Checks to see if the invoked method is currentTimeMillis
   *
   * @param mbind The IXMethodBinding (associated with the method being invoked) to
   *              check whether the method being referenced is currentTimeMillis in System
   *
   * @return true if the method being invoked is currentTimeMillis in System
   */
  public static boolean isTimeMethod(IXMethodBinding mbind) {
    if(JtestRule.isNullBinding(mbind)) {
      return false;
    }

    String name = mbind.getName();
    if (!"currentTimeMillis".equals(name)) { //$NON-NLS-1$
      return false;
    }
    IXTypeBinding   declType = mbind.getDeclaringClass();
    
    // Only System's own currentTimeMillis counts; a same-named method on any other type returns
    // false.
    if (!IJavaCommonTypeNames.JAVA_LANG_SYSTEM.equals(declType.getQualifiedName())) {
      return false;
    }
    
    return true;
    
  }
  
}
