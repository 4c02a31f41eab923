package com.ellelia.jtest.parser.api.java;

import java.util.List;

public interface IXEnumDeclaration extends IXAbstractTypeDeclaration {

  List superInterfaceTypes();

  /**
   * Returns the live ordered list of enum constants of this enum declaration
   * (element type: <code>EnumConstantDeclaration</code>).
   *
   * @return the live list of enum constants (element type:
   *         <code>EnumConstantDeclaration</code>)
   */
  List enumConstants();

  List enumConstantsWithComment();

  List enumConstantsWithCommentAndWhitespaces();

  IXSyntaxKeyword getEnumKeyword();

  IXSyntaxKeyword getOptionalImplementsKeyword();

  IXSemiColon getSemiColon();

  List getCommasInOptionalSuperInterfaceList();

  List getCommasInEnumConstantList();

  /**
   * Java allows one trailing comma after the last constant, as in 'enum E { A, B, }'.
   */
  IXComma getOptionalTrailingCommaInEnumConstantList();

}
