/*
 * String constants for the two kinds of field that IGField.getKind reports.
 */
package com.ellelia.jtest.database.api;

/**
 * FIELD or ENUM_CONSTANT.
 *
 */
public class FieldKind {

  public static final String FIELD = "FIELD";

  public static final String ENUM_CONSTANT = "ENUM_CONSTANT";

}
