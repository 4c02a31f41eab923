package com.ellelia.jtest.standards.rules.builtin.share;

/**
 * Stores the declaring class and the name of a method.
 */
public class MethodInfo
{
  /**
   * Store the ClassName of the Method.
   */
  private final String _sDeclaringClass;
  /**
   * Store name of the method.
   */
  private final String _sMethodName;

  /**
   * Constructor.
   * @param sDeclaringClass
   * @param sMethodName
   */
  public MethodInfo(final String sDeclaringClass,final String sMethodName)
  {
    // Immutable pair of declaring class and method name; either may be null, as the constructor
    // does not check.
    super();

    this._sDeclaringClass = sDeclaringClass;
    this._sMethodName = sMethodName;
  }

  /**
   * Returns the declaringClass.
   * @return the declaringClass.
   */
  public String getDeclaringClass()
  {
    // equals and hashCode are not overridden, so two instances with the same strings stay distinct
    // in sets and maps.
    return this._sDeclaringClass;
  }

  /**
   * Returns the methodName.
   * @return the methodName.
   */
  public String getMethodName()
  {
    return this._sMethodName;
  }
}
