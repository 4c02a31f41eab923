package com.ellelia.jtest.standards.api.preferences;

import com.ellelia.jtest.context.api.IFile;

/**
 * Formatting preferences for a given file.
 */
public interface IFormattingPreferences {

  /**
   * Return the number of blank lines before a field declaration.
   * 
   * @param file
   *          context file.
   * @return desired blank lines.
   */
  int getBlankLineBeforeFieldDeclaration(IFile file);

  /**
   * Return the number of blank lines before an import.
   * 
   * @param file
   *          context file.
   * @return desired blank line.
   */
  int getBlankLineBeforeImport(IFile file);

  /**
   * Return the number of blank lines before an inner class declaration.
   * 
   * @param file
   *          context file.
   * @return desired vertical positions.
   */
  int getBlankLineBeforeInnerClassDeclaration(IFile file);

  /**
   * Return the number of blank lines before a method declaration.
   * 
   * @param file
   *          context file.
   * @return desired blank line.
   */
  int getBlankLineBeforeMethodDeclaration(IFile file);

  /**
   * Return the number of blank lines before a package.
   * 
   * @param file
   *          context file.
   * @return desired blank line.
   */
  int getBlankLineBeforePackage(IFile file);

  /**
   * Return the number of blank lines before same kinds of declarations.
   * 
   * @param file
   *          context file.
   * @return desired vertical positions.
   */
  int getBlankLineBeforeSameKindDeclaration(IFile file);

  /**
   * Return the number of blank lines between two type declaration.
   * 
   * @param file
   *          context file.
   * @return desired vertical positions.
   */
  int getBlankLineBetweenType(IFile file);

  /**
   * Return the position for the left brace of an annotation declaration.
   * 
   * @param file
   *          context file.
   * @return the position for the left brace.
   */
  String getBracePositionforAnnotationDeclaration(IFile file);

  /**
   * Return the position for the left brace of an anonymous declaration.
   * 
   * @param file
   *          context file.
   * @return the position for the left brace.
   */
  String getBracePositionforAnonymousDeclaration(IFile file);

  /**
   * Return the position for the left brace of an array initializer.
   * 
   * @param file
   *          context file.
   * @return the position for the left brace.
   */
  String getBracePositionforArrayInitializer(IFile file);

  /**
   * Return the position for the left brace.
   * 
   * @param file
   *          context file.
   * @return the position for the left brace.
   */
  String getBracePositionforBlock(IFile file);

  /**
   * Return the position for the left brace.
   * 
   * @param file
   *          context file.
   * @return the position for the left brace.
   */
  String getBracePositionforCaseBlock(IFile file);

  /**
   * Return the position for the left brace.
   * 
   * @param file
   *          context file.
   * @return the position for the left brace.
   */
  String getBracePositionforConstructorDeclaration(IFile file);

  /**
   * Return the position for the left brace of an enum constant.
   * 
   * @param file
   *          context file.
   * @return the position for the left brace.
   */
  String getBracePositionforEnumConstantDeclaration(IFile file);

  /**
   * Return the position for the left brace of an enum declaration.
   * 
   * @param file
   *          context file.
   * @return the position for the left brace.
   */
  String getBracePositionforEnumDeclaration(IFile file);

  /**
   * Return the position for the left brace of a method declaration.
   * 
   * @param file
   *          context file.
   * @return the position for the left brace.
   */
  String getBracePositionforMethodDeclaration(IFile file);

  /**
   * Return the position for the left brace of a switch statement.
   * 
   * @param file
   *          context file.
   * @return the position for the left brace.
   */
  String getBracePositionforSwitchStatement(IFile file);

  /**
   * Return the position for the left brace of a synchronized statement.
   * 
   * @param file
   *          context file.
   * @return the position for the left brace.
   */
  String getBracePositionForSynchronizedStatement(IFile file);

  /**
   * Return the position for the left brace of a type declaration.
   * 
   * @param file
   *          context file.
   * @return the position for the left brace.
   */
  String getBracePositionforTypeDeclaration(IFile file);

  /**
   * Return the indent size in characters.
   * 
   * @param file
   *          context file.
   * @return indentation size.
   */
  int getIndentationSize(IFile file);

  /**
   * Return the line split preference for an array initializer.
   * 
   * @param file
   *          context file.
   * @return indentation size measured in the selected tabulation char.
   */
  int getLineWrappingArrayIndentation(IFile file);

  /**
   * Return the line split preference for line continuation.
   * 
   * @param file
   *          context file.
   * @return indentation size measured in the selected tabulation char.
   */
  int getLineWrappingIndentation(IFile file);

  /**
   * Return the maximum number of characters in a comment line.
   * 
   * @param file
   *          context file.
   * @return the maximum number of characters before a split.
   */
  int getMaxCommentLineWidth(IFile file);

  /**
   * Return the maximum line width
   * 
   * @param file
   *          context file.
   * @return the maximum number of characters before a split.
   */
  int getSplitLength(IFile file);

  /**
   * Returns the preferred tabulation character.
   * 
   * @param file
   *          context file.
   * @return the tabulation character preference.
   */
  String getTabPolicy(IFile file);

  /**
   * Return the tab size in number of white space.
   * 
   * @param file
   *          context file.
   * @return tab size.
   */
  int getTabSize(IFile file);

  /**
   * Return <code>true</code> if body is to be indented.
   * 
   * @param file
   *          context file.
   * @return <code>true</code> if the body should be indented.
   */
  boolean indentBodyDeclaration(IFile file);

  /**
   * Return <code>true</code> if the body of annotation declaration should be indented.
   * 
   * @param file
   *          context file.
   * @return <code>true</code> if the body of annotation declaration should be indented.
   */
  boolean indentBodyDeclarationsInAnnotation(IFile file);

  /**
   * Return <code>true</code> if the body of enum constant should be indented.
   * 
   * @param file
   *          context file.
   * @return <code>true</code> if the body of enum constant should be indented.
   */
  boolean indentBodyDeclarationsInEnumConstant(IFile file);

  /**
   * Return <code>true</code> if the body of enum declaration should be indented.
   * 
   * @param file
   *          context file.
   * @return <code>true</code> if the body of enum declaration should be indented.
   */
  boolean indentBodyDeclarationsInEnumDeclaration(IFile file);

  /**
   * Return <code>true</code> if the break statements should be indented compared to the case.
   * 
   * @param file
   *          context file.
   * @return <code>true</code> if the break statements should be indented compared to the case.
   */
  boolean indentBreakCompareToCase(IFile file);

  /**
   * Return <code>true</code> if the cases should be indented compared to the switch declaration.
   * 
   * @param file
   *          context file.
   * @return <code>true</code> if the cases should be indented compared to the switch declaration.
   */
  boolean indentCasesInSwitchBody(IFile file);

  /**
   * Return <code>true</code> if the empty lines should be indented.
   * 
   * @param file
   *          context file.
   * @return <code>true</code> if the empty lines should be indented.
   */
  boolean indentEmptyLines(IFile file);

  /**
   * Return <code>true</code> if the statement in a block should be indented.
   * 
   * @param file
   *          context file.
   * @return <code>true</code> if the statement in a block should be indented.
   */
  boolean indentStatementsInBlock(IFile file);

  /**
   * Return <code>true</code> if the statements in a case body should be indented.
   * 
   * @param file
   *          context file.
   * @return <code>true</code> if the statements in a case body should be indented.
   */
  boolean indentStatementsInCaseBody(IFile file);

  /**
   * Return <code>true</code> if the statements in a method body should be indented.
   * 
   * @param file
   *          context file.
   * @return <code>true</code> if the statements in a method body should be indented.
   */
  boolean indentStatementsInMethodBody(IFile file);

  /**
   * Return <code>true</code> if a space should be inserted after an assignment operator or not.
   * 
   * @param file
   *          context file.
   * @return <code>true</code> if a space should be inserted after an assignment operator or not.
   */
  boolean insertSpaceAfterAssignmentOperator(IFile file);

  /**
   * Return <code>true</code> if a space should be inserted after a binary operator or not.
   * 
   * @param file
   *          context file.
   * @return <code>true</code> if a space should be inserted after a binary operator or not.
   */
  boolean insertSpaceAfterBinaryOperator(IFile file);

  /**
   * Return <code>true</code> if a space should be inserted after a closing casting type.
   * 
   * @param file
   *          context file.
   * @return <code>true</code> if a space should be inserted after a closing casting type.
   */
  boolean insertSpaceAfterCastingType(IFile file);

  /**
   * Return <code>true</code> if a space should be inserted after a postfix operator.
   * 
   * @param file
   *          context file.
   * @return <code>true</code> if a space should be inserted after a postfix operator.
   */
  boolean insertSpaceAfterPostfixOperator(IFile file);

  /**
   * Return <code>true</code> if a space should be inserted after a prefix operator.
   * 
   * @param file
   *          context file.
   * @return <code>true</code> if a space should be inserted after a prefix operator.
   */
  boolean insertSpaceAfterPrefixOperator(IFile file);

  /**
   * Return <code>true</code> if a space should be inserted after a question.
   * 
   * @param file
   *          context file.
   * @return <code>true</code> if a space should be inserted after a question.
   */
  boolean insertSpaceAfterQuestionOperator(IFile file);

  /**
   * Return <code>true</code> if a space should be inserted after an unary operator.
   * 
   * @param file
   *          context file.
   * @return <code>true</code> if a space should be inserted after an unary operator.
   */
  boolean insertSpaceAfterUnaryOperator(IFile file);

  /**
   * Return <code>true</code> if a space should be inserted before an assignment operator.
   * 
   * @param file
   *          context file.
   * @return <code>true</code> if a space should be inserted before an assignment operator.
   */
  boolean insertSpaceBeforeAssignmentOperator(IFile file);

  /**
   * Return <code>true</code> if a space should be inserted before a binary operator.
   * 
   * @param file
   *          context file.
   * @return <code>true</code> if a space should be inserted before a binary operator.
   */
  boolean insertSpaceBeforeBinaryOperator(IFile file);

  /**
   * Return <code>true</code> if a space should be inserted before the opening parenthesis of a method declaration.
   * 
   * @param file
   *          context file.
   * @return <code>true</code> if a space should be inserted before the opening parenthesis of a method declaration.
   */
  boolean insertSpaceBeforeMethodOpeningParenthesis(IFile file);

  /**
   * Return <code>true</code> if a space should be inserted before a postfix operator.
   * 
   * @param file
   *          context file.
   * @return <code>true</code> if a space should be inserted before a postfix operator.
   */
  boolean insertSpaceBeforePostfixOperator(IFile file);

  /**
   * Return <code>true</code> if a space should be inserted before a prefix operator.
   * 
   * @param file
   *          context file.
   * @return <code>true</code> if a space should be inserted before a prefix operator.
   */
  boolean insertSpaceBeforePrefixOperator(IFile file);

  /**
   * Return <code>true</code> if a space should be inserted before a question operator.
   * 
   * @param file
   *          context file.
   * @return <code>true</code> if a space should be inserted before a question operator.
   */
  boolean insertSpaceBeforeQuestionOperator(IFile file);

  /**
   * Return <code>true</code> if a space should be inserted before an unary operator.
   * 
   * @param file
   *          context file.
   * @return <code>true</code> if a space should be inserted before an unary operator.
   */
  boolean insertSpaceBeforeUnaryOperator(IFile file);
}
