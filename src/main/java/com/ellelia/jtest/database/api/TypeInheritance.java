/*
 * One-letter codes for how a child type relates to its parent in an IGInheritance link.
 */
package com.ellelia.jtest.database.api;

/**
 * EXTEND , IMPLEMENT or ANONYMOUS.
 *
 */
public class TypeInheritance {

  public static final String EXTEND = "E";

  public static final String IMPLEMENT = "I";

  public static final String ANONYMOUS = "A";
}
