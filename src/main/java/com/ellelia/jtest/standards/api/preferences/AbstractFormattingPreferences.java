/*
 * Maps each formatting question about a file onto one preference key, and leaves key naming and
 * value lookup to subclasses. Every public getter passes a fixed key name through decorate with
 * key type 1. It then hands the decorated key to one of a few typed readers, and each reader
 * obtains the raw string from getPreferenceStoreValue. The readers turn that string into an int, a
 * boolean or the string itself, and map a missing value to -1, false or null respectively. The
 * store given to the constructor is only kept here for subclasses to read from.
 */
package com.ellelia.jtest.standards.api.preferences;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.xtest.common.math.UInteger;
import com.ellelia.xtest.preference.api.IParasoftPreferenceStore;

/**
 * Basis for formatting preferences implementations.
 */
public abstract class AbstractFormattingPreferences implements IFormattingPreferences {

  /**
   * Initialisation constructor.
   * 
   * @param store
   *          Preference store backing this object.
   */
  protected AbstractFormattingPreferences(IParasoftPreferenceStore store) {
    // Stored as given with no null check; subclasses reach it through the protected field declared
    // at the end of the class.
    _store = store;
  }

  // PUBLIC METHODS
  //////////////////////////////////////////////////////////////////////////////  

  @Override
  public int getBlankLineBeforeFieldDeclaration(IFile file) {
    // All blank line counts follow one pattern: a fixed key is decorated and read through
    // getBlankLineValue. A missing or non-numeric value yields -1 rather than an exception. For
    // example, a stored " 2 " is trimmed and becomes 2.
    return getBlankLineValue(file, decorate("blank_lines_before_field", 1));
  }

  @Override
  public int getBlankLineBeforeImport(IFile file) {
    return getBlankLineValue(file, decorate("blank_lines_before_imports", 1));
  }

  @Override
  public int getBlankLineBeforeInnerClassDeclaration(IFile file) {
    return getBlankLineValue(file, decorate("blank_lines_before_member_type", 1));
  }

  @Override
  public int getBlankLineBeforeMethodDeclaration(IFile file) {
    return getBlankLineValue(file, decorate("blank_lines_before_method", 1));
  }

  @Override
  public int getBlankLineBeforePackage(IFile file) {
    return getBlankLineValue(file, decorate("blank_lines_before_package", 1));
  }

  @Override
  public int getBlankLineBeforeSameKindDeclaration(IFile file) {
    return getBlankLineValue(file, decorate("blank_lines_before_new_chunk", 1));
  }

  @Override
  public int getBlankLineBetweenType(IFile file) {
    return getBlankLineValue(file, decorate("blank_lines_between_type_declarations", 1));
  }

  @Override
  public String getBracePositionforAnnotationDeclaration(IFile file) {
    // Brace positions come back as the raw stored string with no validation, or null when the
    // subclass finds no value for the key.
    return getBracePosition(file, decorate("brace_position_for_annotation_type_declaration", 1));
  }

  @Override
  public String getBracePositionforAnonymousDeclaration(IFile file) {
    return getBracePosition(file, decorate("brace_position_for_anonymous_type_declaration", 1));
  }

  @Override
  public String getBracePositionforArrayInitializer(IFile file) {
    return getBracePosition(file, decorate("brace_position_for_array_initializer", 1));
  }

  @Override
  public String getBracePositionforBlock(IFile file) {
    return getBracePosition(file, decorate("brace_position_for_block", 1));
  }

  @Override
  public String getBracePositionforCaseBlock(IFile file) {
    return getBracePosition(file, decorate("brace_position_for_block_in_case", 1));
  }

  @Override
  public String getBracePositionforConstructorDeclaration(IFile file) {
    return getBracePosition(file, decorate("brace_position_for_constructor_declaration", 1));
  }

  @Override
  public String getBracePositionforEnumConstantDeclaration(IFile file) {
    return getBracePosition(file, decorate("brace_position_for_enum_constant", 1));
  }

  @Override
  public String getBracePositionforEnumDeclaration(IFile file) {
    return getBracePosition(file, decorate("brace_position_for_enum_declaration", 1));
  }

  @Override
  public String getBracePositionforMethodDeclaration(IFile file) {
    return getBracePosition(file, decorate("brace_position_for_method_declaration", 1));
  }

  @Override
  public String getBracePositionforSwitchStatement(IFile file) {
    return getBracePosition(file, decorate("brace_position_for_switch", 1));
  }

  @Override
  public String getBracePositionForSynchronizedStatement(IFile file) {
    return getBracePosition(file, decorate("brace_position_for_synchronized_statement", 1));
  }

  @Override
  public String getBracePositionforTypeDeclaration(IFile file) {
    return getBracePosition(file, decorate("brace_position_for_type_declaration", 1));
  }

  @Override
  public int getIndentationSize(IFile file) {
    // Reads the same key as getTabSize, but parses it here with Integer.parseInt on the untrimmed
    // text. Only a missing value maps to -1; a value such as " 4" or "four" throws
    // NumberFormatException.
    String value = getPreferenceStoreValue(file, decorate("tabulation.size", 1));
    if (value == null) {
      return -1;
    } else {
      return Integer.parseInt(value);
    }
  }

  @Override
  public int getLineWrappingArrayIndentation(IFile file) {
    // Line wrapping values go through getLineWrapValue, which trims and parses the text and
    // returns -1 when the value is missing or cannot be parsed.
    return getLineWrapValue(file, decorate("continuation_indentation_for_array_initializer", 1));
  }

  @Override
  public int getLineWrappingIndentation(IFile file) {
    return getLineWrapValue(file, decorate("continuation_indentation", 1));
  }

  @Override
  public int getMaxCommentLineWidth(IFile file) {
    // Handled the same way as getIndentationSize: null gives -1, and any other value must be a
    // plain integer string or parsing throws.
    String value = getPreferenceStoreValue(file, decorate("comment.line_length", 1));
    if (value == null) {
      return -1;
    } else {
      return Integer.parseInt(value);
    }
  }

  @Override
  public int getSplitLength(IFile file) {
    // Read as a line wrap value, so it shares the -1 result for missing or bad input.
    return getLineWrapValue(file, decorate("lineSplit", 1));
  }

  @Override
  public String getTabPolicy(IFile file) {
    // Returned without any conversion; interpreting the stored string is left to callers.
    return getPreferenceStoreValue(file, decorate("tabulation.char", 1));
  }

  @Override
  public int getTabSize(IFile file) {
    // Uses the same key as getIndentationSize but parses with UInteger.parseInt. Its handling of
    // missing or bad values therefore follows that helper, not the -1 rule used elsewhere in this
    // class.
    final String value = getPreferenceStoreValue(file, decorate("tabulation.size", 1));
    return UInteger.parseInt(value);
  }

  @Override
  public boolean indentBodyDeclaration(IFile file) {
    // Indentation flags are true only when the stored value is exactly the lowercase string true.
    // Any other text, a different case, or a missing key reads as false.
    return indent(file, decorate("indent_body_declarations_compare_to_type_header", 1));
  }

  @Override
  public boolean indentBodyDeclarationsInAnnotation(IFile file) {
    return indent(file, decorate("indent_body_declarations_compare_to_annotation_declaration_header", 1));
  }

  @Override
  public boolean indentBodyDeclarationsInEnumConstant(IFile file) {
    return indent(file, decorate("indent_body_declarations_compare_to_enum_constant_header", 1));
  }

  @Override
  public boolean indentBodyDeclarationsInEnumDeclaration(IFile file) {
    return indent(file, decorate("indent_body_declarations_compare_to_enum_declaration_header", 1));
  }

  @Override
  public boolean indentBreakCompareToCase(IFile file) {
    return indent(file, decorate("indent_breaks_compare_to_cases", 1));
  }

  @Override
  public boolean indentCasesInSwitchBody(IFile file) {
    return indent(file, decorate("indent_switchstatements_compare_to_switch", 1));
  }

  @Override
  public boolean indentEmptyLines(IFile file) {
    return indent(file, decorate("indent_empty_lines", 1));
  }

  @Override
  public boolean indentStatementsInBlock(IFile file) {
    return indent(file, decorate("indent_statements_compare_to_block", 1));
  }

  @Override
  public boolean indentStatementsInCaseBody(IFile file) {
    return indent(file, decorate("indent_switchstatements_compare_to_cases", 1));
  }

  @Override
  public boolean indentStatementsInMethodBody(IFile file) {
    return indent(file, decorate("indent_statements_compare_to_body", 1));
  }

  @Override
  public boolean insertSpaceAfterAssignmentOperator(IFile file) {
    // Whitespace flags are true only for the exact value insert; anything else, including a
    // missing key, gives false.
    return isInsertWhitespace(file, decorate("insert_space_after_assignment_operator", 1));
  }

  @Override
  public boolean insertSpaceAfterBinaryOperator(IFile file) {
    return isInsertWhitespace(file, decorate("insert_space_after_binary_operator", 1));
  }

  @Override
  public boolean insertSpaceAfterCastingType(IFile file) {
    return isInsertWhitespace(file, decorate("insert_space_after_closing_paren_in_cast", 1));
  }

  @Override
  public boolean insertSpaceAfterPostfixOperator(IFile file) {
    return isInsertWhitespace(file, decorate("insert_space_after_postfix_operator", 1));
  }

  @Override
  public boolean insertSpaceAfterPrefixOperator(IFile file) {
    return isInsertWhitespace(file, decorate("insert_space_after_prefix_operator", 1));
  }

  @Override
  public boolean insertSpaceAfterQuestionOperator(IFile file) {
    return isInsertWhitespace(file, decorate("insert_space_after_question_in_conditional", 1));
  }

  @Override
  public boolean insertSpaceAfterUnaryOperator(IFile file) {
    return isInsertWhitespace(file, decorate("insert_space_after_unary_operator", 1));
  }

  @Override
  public boolean insertSpaceBeforeAssignmentOperator(IFile file) {
    return isInsertWhitespace(file, decorate("insert_space_before_assignment_operator", 1));
  }

  @Override
  public boolean insertSpaceBeforeBinaryOperator(IFile file) {
    return isInsertWhitespace(file, decorate("insert_space_before_binary_operator", 1));
  }

  @Override
  public boolean insertSpaceBeforeMethodOpeningParenthesis(IFile file) {
    return isInsertWhitespace(file, decorate("insert_space_before_opening_paren_in_method_declaration", 1));
  }

  @Override
  public boolean insertSpaceBeforePostfixOperator(IFile file) {
    return isInsertWhitespace(file, decorate("insert_space_before_postfix_operator", 1));
  }

  @Override
  public boolean insertSpaceBeforePrefixOperator(IFile file) {
    return isInsertWhitespace(file, decorate("insert_space_before_prefix_operator", 1));
  }

  @Override
  public boolean insertSpaceBeforeQuestionOperator(IFile file) {
    return isInsertWhitespace(file, decorate("insert_space_before_question_in_conditional", 1));
  }

  @Override
  public boolean insertSpaceBeforeUnaryOperator(IFile file) {
    return isInsertWhitespace(file, decorate("insert_space_before_unary_operator", 1));
  }

  // PROTECTED METHODS
  //////////////////////////////////////////////////////////////////////////////  

  /**
   * Calculates decorated key name.
   * 
   * @param sKey
   *          Name of formatting key.
   * @param keyType
   *          Type of the key.
   * @return decorated key string.
   */
  protected abstract String decorate(String sKey, int keyType);

  /**
   * Return the value for a blank line preference.
   * 
   * @param file
   *          context file.
   * @param sDecoratedKey
   *          preference key name (decorated).
   * @return value for the given key or <code>-1</code> if key not found.
   */
  protected final int getBlankLineValue(IFile file, String sDecoratedKey) {
    // A null from the store means the key was not found, and it is mapped to -1 before any parsing
    // is tried.
    String value = getPreferenceStoreValue(file, sDecoratedKey);
    if (value == null) {
      return -1;
    } else {
      // Surrounding whitespace is trimmed first. Any parsing failure, such as non-numeric text or
      // a number outside the int range, is caught and also gives -1, so callers cannot tell a bad
      // value from a missing one.
      try {
        return Integer.parseInt(value.trim());
      } catch (Exception e) {
        return -1;
      }
    }
  }

  /**
   * Return the position for the left brace.
   * 
   * @param file
   *          context file.
   * @param sDecoratedKey
   *          preference key name (decorated).
   * @return the position for the left brace or <code>null</code> if key not found.
   */
  protected final String getBracePosition(IFile file, String sDecoratedKey) {
    // Performs no conversion: the decorated key is looked up and the string is passed back as is.
    return getPreferenceStoreValue(file, sDecoratedKey);
  }

  /**
   * Return the value for a line wrapping preference.
   * 
   * @param file
   *          context file.
   * @param sDecoratedKey
   *          preference key name (decorated).
   * @return value for the given key or <code>-1</code> if key not found.
   */
  protected final int getLineWrapValue(IFile file, String sDecoratedKey) {
    // Follows the same steps as getBlankLineValue: null gives -1; otherwise the trimmed text is
    // parsed and any failure also gives -1. For example, "  8" yields 8.
    String value = getPreferenceStoreValue(file, sDecoratedKey);
    if (value == null) {
      return -1;
    } else {
      try {
        return Integer.parseInt(value.trim());
      } catch (Exception e) {
        return -1;
      }
    }
  }

  /**
   * Return the value for the given preference key.
   * 
   * @param file
   *          context file.
   * @param sDecoratedKey
   *          preference key name (decorated).
   * @return value for the given key or <code>null</code> if key not found.
   */
  protected abstract String getPreferenceStoreValue(IFile file, String sDecoratedKey);

  /**
   * Return the value for indentation preference.
   * 
   * @param file
   *          context file.
   * @param sDecoratedKey
   *          preference key name (decorated).
   * @return <code>true</code> if the matching element should be indented.
   */
  protected boolean indent(IFile file, String sDecoratedKey) {
    // Putting the literal first makes the check null-safe: a missing key returns null, which never
    // equals true, so the flag reads as false.
    return "true".equals(getPreferenceStoreValue(file, sDecoratedKey));
  }

  /**
   * Return the value for insert space preference.
   * 
   * @param file
   *          context file.
   * @param sDecoratedKey
   *          preference key name (decorated).
   * @return <code>true</code> if space should be inserted.
   */
  protected boolean isInsertWhitespace(IFile file, String sDecoratedKey) {
    // The constant-first comparison means a null result from the store simply gives false instead
    // of throwing.
    String sValue = getPreferenceStoreValue(file, sDecoratedKey);
    return "insert".equals(sValue);
  }

  // PROTECTED MEMBERS
  //////////////////////////////////////////////////////////////////////////////

  protected final IParasoftPreferenceStore _store;

}
