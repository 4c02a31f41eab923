package com.ellelia.jtest.standards.rules.builtin.SECURITY;

import com.ellelia.jtest.standards.rules.framework.java.JtestRule;

/**
 * Method description class.
 *
 */
public class MethodInfo {

  private final String _sMethodName;
  private final String _sClassName;

  public static final MethodInfo EMPTY = new MethodInfo("", "");
  private static final String TYPE_NAME_SEPARATOR = "#";

  /**
   * Return true if String is valid method description 
   */
  static boolean isValidDescription(String sMethodDescription) {
    if( sMethodDescription == null ) {
      return false;
    }
    int separatorIndex = sMethodDescription.indexOf(TYPE_NAME_SEPARATOR);
    // Invalid when there is no '#' or it is the last character; "Foo#" fails, while "#bar" passes
    // with an empty class name.
    if( separatorIndex == -1 || separatorIndex >= (sMethodDescription.length()-1) ) {
      return false;
    }else{
      return true;
    }
  }
  
  /**
   * Creates Method description from specified String
   */
  public static MethodInfo createFromDescription(String sStringMethodDescription) {
    // Null or invalid input gives the shared EMPTY instance, never null. Validity is judged on the
    // trimmed text, so "Foo# " is invalid.
    if( sStringMethodDescription == null ) {
      return EMPTY;
    }

    String sTrimmedDescription = sStringMethodDescription.trim();
    if( !isValidDescription(sTrimmedDescription) ) {
      return EMPTY;
    }
    // The first '#' splits the text: "java.lang.Runtime#exec" gives class "java.lang.Runtime" and
    // method "exec". Any later '#' stays in the method part.
    int separatorIndex = sTrimmedDescription.indexOf(TYPE_NAME_SEPARATOR);
    String sClassName = sTrimmedDescription.substring(0, separatorIndex);
    String sMethodName = sTrimmedDescription.substring(separatorIndex+1);

    // The constructor takes the method name first, then the class name.
    return new MethodInfo(sMethodName, sClassName);
  }

  /**
   * Method created new instance for specified parameters
   */
  public static MethodInfo newInstance(String sMethodName, String sClassName) {
    return new MethodInfo(sMethodName, sClassName);
  }

  /**
   * Creates Method description from method and class names
   */
  public MethodInfo(String sMethodName, String sClassName) {
    _sMethodName = sMethodName;
    _sClassName = sClassName;
  }

  /**
   * Creates Method description from specified String
   */
  public MethodInfo(String sMethod) {
    // A null argument throws here, unlike createFromDescription. Bad input leaves both names empty
    // instead of failing.
    sMethod = sMethod.trim();
    int separatorIndex = sMethod.indexOf( TYPE_NAME_SEPARATOR );

    if( separatorIndex == -1 || separatorIndex >= (sMethod.length()-1) ) {
      _sMethodName = ""; // no '#' or '#' is last symbol - Wrong initializing
      _sClassName = "";
    }
    else {
      _sClassName = sMethod.substring(0, separatorIndex);
      _sMethodName = sMethod.substring(separatorIndex + 1);
    }
  }

  final public boolean matches( MethodInfo other ) {
    // Both the method name and the class name must match; this instance's values are passed as the
    // first argument.
    return JtestRule.isValidRegExp(_sMethodName, other._sMethodName, false) && JtestRule.isValidRegExp(_sClassName, other._sClassName, false);
  }
}
