/*
 * Integer codes in three separate groups: scope boundaries (each beginning code odd, its end code
 * the next even number), declaration kinds, and ignore-lookup kinds. The groups reuse the same
 * numbers, so a value means something only within its group.
 */
package com.ellelia.jtest.standards.dupcode;

public interface IJtestDupCodeConstants {

  public int BEGINNING_FILE_SCOPE = 1;
  public int END_FILE_SCOPE = 2;
  public int BEGINNING_CLASS_SCOPE = 3;
  public int END_CLASS_SCOPE = 4;
  public int BEGINNING_METHOD_SCOPE = 5;
  public int END_METHOD_SCOPE = 6;
  public int BEGINNING_LOGIC_SCOPE = 7;
  public int END_LOGIC_SCOPE = 8;

  public int TYPE_DECLARATION = 1;
  public int METHOD_DECLARATION = 2;
  public int CONSTRUCTOR_DECLARATION = 3;

  public int IGNORE_LITERAL_LOOKUP = 1;
  public int IGNORE_NUM_LITERAL_LOOKUP = 2;
  public int IGNORE_BOOL_LITERAL_LOOKUP = 3;
  public int IGNORE_ID_IN_DECL_LOOKUP = 4;
  public int IGNORE_CONSTANT_IN_DECL_LOOKUP = 5;
  public int IGNORE_ID_IN_REF_LOOKUP = 6;
  public int IGNORE_CONSTANT_IN_REF_LOOKUP = 7;

}
