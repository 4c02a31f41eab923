/*
 * Holds, as compile-time constants, the strings needed to describe code formatter settings: the
 * XML element and attribute names of a formatter profile, the option keys grouped under the tab
 * headings they belong to, and the fixed values that brace and spacing options take. Nothing here
 * runs; every class that implements or references the interface shares the same literals, so
 * editing one changes every reader and writer of that setting at once. The option keys mirror
 * Eclipse JDT formatter option names with their common prefix left off.
 */
package com.ellelia.jtest.standards.api;

/**
 * Stores details about the Formatter options returned from
 * <code>DefaultCodeFormatterOptions</code>.
 * 
 */
public interface ICoreFormatterLabelConstants
{
  /**
   * This ID indicates what the constants are associated with.
   */
  int CORE_CONSTANTS_ID           = 1;

  /**
   * Name of the formatter profile element.
   */
  String ECLIPSE_2_FORMATTER_PROFILE = "formatter_profile";

  // Constants to identify XML tags
  String ID              = "id";
  /**
   * ID and VALUE name the attributes of a setting tag, and FORMATTER_TEMPLATE names the tag
   * itself.
   */
  String VALUE           = "value";
  String FORMATTER_TEMPLATE = "setting";
  /**
   * Repeats the literals of ID and VALUE, in that order, instead of referencing those constants,
   * so editing either constant leaves this array unchanged and the two must be kept in step by
   * hand.
   */
  String[] ATTRIBUTES    = {"id", "value"};

  /**
   * The keys below omit this prefix; joined to it they give full option names, e.g. PREFIX_ID +
   * TAB_SIZE is "org.eclipse.jdt.core.formatter.tabulation.size". The trailing dot belongs to the
   * prefix, so no key may start with one.
   */
  String PREFIX_ID = "org.eclipse.jdt.core.formatter.";
  // Constants for Code Formatter

  // Constants for field IDs
  // -- style tab --
  String INDENT_SIZE     = "indentation.size";
  /**
   * Width that one tab character stands for, distinct from INDENT_SIZE, the width of one
   * indentation level; the two can differ, e.g. an indent of 4 with tabs of 8.
   */
  String TAB_SIZE        = "tabulation.size";
  /**
   * Selects which character indentation is written with; this interface defines no value constants
   * for it, unlike the brace and spacing keys.
   */
  String TAB_POLICY      = "tabulation.char";
  /**
   * The INDENT_* keys from here to INDENT_EMPTY_LINES are on/off switches, each naming what gets
   * indented relative to what, here body declarations relative to the type header.
   */
  String INDENT_DECL_COMPARE_TO_TYPE            = "indent_body_declarations_compare_to_type_header";
  /**
   * Indents break statements relative to the case labels they follow.
   */
  String INDENT_BREAK_COMPARE_TO_CASES          = "indent_breaks_compare_to_cases";
  String INDENT_STATS_COMPARE_TO_BLOCK          = "indent_statements_compare_to_block";
  String INDENT_STATS_COMPARE_TO_BODY           = "indent_statements_compare_to_body";
  /**
   * Easy to confuse with the next key: this one indents the statements under each case label,
   * while INDENT_SWITCH_COMPARE_TO_SWITCH indents the case labels under the switch.
   */
  String INDENT_SWITCH_COMPARE_TO_CASES         = "indent_switchstatements_compare_to_cases";
  String INDENT_SWITCH_COMPARE_TO_SWITCH        = "indent_switchstatements_compare_to_switch";
  /**
   * This and the next two extend the body-declaration indent to annotation declarations, enum
   * constants and enum declarations; their key strings are spelled out in full and must match
   * exactly.
   */
  String INDENT_DECL_COMPARE_TO_ANNOTATION      = "indent_body_declarations_compare_to_annotation_declaration_header";
  String INDENT_DECL_COMPARE_TO_ENUM_CONSTANT   = "indent_body_declarations_compare_to_enum_constant_header";
  String INDENT_DECL_COMPARE_TO_ENUM_DECL       = "indent_body_declarations_compare_to_enum_declaration_header";
  /**
   * Decides whether otherwise empty lines still receive indentation whitespace.
   */
  String INDENT_EMPTY_LINES                     = "indent_empty_lines";

  // -- braces tab --
  /**
   * Value constant for brace locations. This indicates that they will appear on
   * the same line with a space between them.
   */
  String BRACE_VALUE_SAME_LINE = "end_of_line";
  /** Value constant for brace locations. This indicates that they will appear
  * on
  * the next line all by themselves.
  */
  String BRACE_VALUE_NEXT_LINE = "next_line";
  /** Value constant for brace locations. This indicates that they will appear
  * on
  * the next line, but indented one level.
  */
  String BRACE_VALUE_NEXT_INDENT = "next_line_shifted";
  /** Value constant for brace locations. This indicates that they will appear
  * on the next line when the declaration is wrapped.
  */
  String BRACE_VALUE_NEXT_WRAP_LINE = "next_line_on_wrap";
  /**
   * The BRACE_POSITION_* keys take their values from the BRACE_VALUE_* strings above; e.g.
   * BRACE_POSITION_FOR_METHOD set to BRACE_VALUE_NEXT_LINE puts a method's opening brace on a line
   * by itself.
   */
  String BRACE_POSITION_FOR_ANONYMOUS = "brace_position_for_anonymous_type_declaration";
  String BRACE_POSITION_FOR_ARRAY_INIT = "brace_position_for_array_initializer";
  String BRACE_POSITION_FOR_BLOCK = "brace_position_for_block";
  /**
   * Covers a block opened inside a case clause, kept apart from BRACE_POSITION_FOR_BLOCK, which
   * covers ordinary blocks.
   */
  String BRACE_POSITION_FOR_CASE_BLOCK = "brace_position_for_block_in_case";
  /**
   * BracePositionType has constants FOR_CONSTRUCTOR, FOR_METHOD and FOR_BLOCK whose names line up
   * with this key, BRACE_POSITION_FOR_METHOD and BRACE_POSITION_FOR_BLOCK.
   */
  String BRACE_POSITION_FOR_CONSTRUCTOR = "brace_position_for_constructor_declaration";
  String BRACE_POSITION_FOR_ENUM_DECLARATION = "brace_position_for_enum_declaration";
  /**
   * Applies to the body of a single enum constant, while BRACE_POSITION_FOR_ENUM_DECLARATION
   * applies to the enum type's own body.
   */
  String BRACE_POSITION_FOR_ENUM_CONSTANT = "brace_position_for_enum_constant";
  String BRACE_POSITION_FOR_ANNOTATION_DECLARATION = "brace_position_for_annotation_type_declaration";
  String BRACE_POSITION_FOR_METHOD = "brace_position_for_method_declaration";
  String BRACE_POSITION_FOR_SWITCH = "brace_position_for_switch";
  String BRACE_POSITION_FOR_TYPE = "brace_position_for_type_declaration";
  String BRACE_POSITION_FOR_SYNCHRONIZED_STATEMENT = "brace_position_for_synchronized_statement";

  // -- white space tab --

  /** Value constant for spacing around operators. This indicates that a space
  * should appear. Used for all operator values in the white-space tab.
  */
  String SPACE_VALUE         = "insert";
  /** Value constant for spacing around operators. This indicates that a space
  * should NOT appear. Used for all operator values in the white-space tab.
  */
  String SPACE_NO_VALUE      = "do not insert";

  /**
   * Each SPACE_* key from here to SPACE_BETWEEN_EMPTY_PAREN_IN_METHOD_INV takes SPACE_VALUE or
   * SPACE_NO_VALUE; the latter contains spaces, so "do not insert" must be written and compared as
   * the whole string.
   */
  String SPACE_AFTER_ASSIGNMENT_OP = "insert_space_after_assignment_operator";
  String SPACE_AFTER_BINARY_OP = "insert_space_after_binary_operator";
  String SPACE_AFTER_CLOSE_BRACE_IN_BLOCK = "insert_space_after_closing_brace_in_block";
  String SPACE_AFTER_CLOSE_PAREN_IN_CAST = "insert_space_after_closing_paren_in_cast";
  String SPACE_AFTER_COLON_IN_ASSERT = "insert_space_after_colon_in_assert";
  String SPACE_AFTER_COLON_IN_CASE = "insert_space_after_colon_in_case";
  String SPACE_AFTER_COLON_IN_CONDITIONAL = "insert_space_after_colon_in_conditional";
  String SPACE_AFTER_COLON_IN_LABEL = "insert_space_after_colon_in_labeled_statement";
  /**
   * EXP here means an allocation expression, i.e. the commas between arguments of a new call, not
   * commas in arbitrary expressions.
   */
  String SPACE_AFTER_COMMA_IN_EXP = "insert_space_after_comma_in_allocation_expression";
  String SPACE_AFTER_COMMA_IN_ARRAY_INIT = "insert_space_after_comma_in_array_initializer";
  String SPACE_AFTER_COMMA_IN_CONSTRUCTOR_PARAM = "insert_space_after_comma_in_constructor_declaration_parameters";
  String SPACE_AFTER_COMMA_IN_CONSTRUCTOR_THROWS = "insert_space_after_comma_in_constructor_declaration_throws";
  /**
   * INV_ARG for constructors means arguments of explicit constructor calls such as this(...) or
   * super(...); the key writes explicitconstructorcall as one word.
   */
  String SPACE_AFTER_COMMA_IN_CONSTRUCTOR_INV_ARG = "insert_space_after_comma_in_explicitconstructorcall_arguments";
  String SPACE_AFTER_COMMA_IN_FOR_INC = "insert_space_after_comma_in_for_increments";
  String SPACE_AFTER_COMMA_IN_FOR_INIT = "insert_space_after_comma_in_for_inits";
  String SPACE_AFTER_COMMA_IN_METHOD_PARAM = "insert_space_after_comma_in_method_declaration_parameters";
  String SPACE_AFTER_COMMA_IN_METHOD_THROW = "insert_space_after_comma_in_method_declaration_throws";
  String SPACE_AFTER_COMMA_IN_METHOD_INV_ARG = "insert_space_after_comma_in_method_invocation_arguments";
  String SPACE_AFTER_COMMA_IN_MULT_FIELD = "insert_space_after_comma_in_multiple_field_declarations";
  String SPACE_AFTER_COMMA_IN_MULT_LOCAL = "insert_space_after_comma_in_multiple_local_declarations";
  /**
   * Same subject as SPACE_BEFORE_COMMA_IN_SUPER_INTERFACE further down, though that constant's
   * name is singular and this one's is plural.
   */
  String SPACE_AFTER_COMMA_IN_SUPER_INTERFACES = "insert_space_after_comma_in_superinterfaces";
  String SPACE_AFTER_OPEN_BRACE_IN_ARRAY_INIT = "insert_space_after_opening_brace_in_array_initializer";
  /**
   * ARRAY_EXP is an array allocation such as new int[ n ], while ARRAY_REF is an element access
   * such as a[ i ].
   */
  String SPACE_AFTER_OPEN_BRACKET_IN_ARRAY_EXP = "insert_space_after_opening_bracket_in_array_allocation_expression";
  String SPACE_AFTER_OPEN_BRACKET_IN_ARRAY_REF = "insert_space_after_opening_bracket_in_array_reference";
  String SPACE_AFTER_OPEN_PAREN_IN_CAST = "insert_space_after_opening_paren_in_cast";
  String SPACE_AFTER_OPEN_PAREN_IN_CATCH = "insert_space_after_opening_paren_in_catch";
  String SPACE_AFTER_OPEN_PAREN_IN_CONSTRUCTOR = "insert_space_after_opening_paren_in_constructor_declaration";
  String SPACE_AFTER_OPEN_PAREN_IN_FOR = "insert_space_after_opening_paren_in_for";
  String SPACE_AFTER_OPEN_PAREN_IN_IF = "insert_space_after_opening_paren_in_if";
  String SPACE_AFTER_OPEN_PAREN_IN_METHOD = "insert_space_after_opening_paren_in_method_declaration";
  String SPACE_AFTER_OPEN_PAREN_IN_METHOD_INV = "insert_space_after_opening_paren_in_method_invocation";
  /**
   * PEXP stands for a parenthesized expression such as ( a + b ).
   */
  String SPACE_AFTER_OPEN_PAREN_IN_PEXP = "insert_space_after_opening_paren_in_parenthesized_expression";
  String SPACE_AFTER_OPEN_PAREN_IN_SWITCH = "insert_space_after_opening_paren_in_switch";
  String SPACE_AFTER_OPEN_PAREN_IN_SYN = "insert_space_after_opening_paren_in_synchronized";
  String SPACE_AFTER_OPEN_PAREN_IN_WHILE = "insert_space_after_opening_paren_in_while";
  /**
   * Postfix and prefix keys cover ++ and --, kept separate from SPACE_AFTER_UNARY_OP further down.
   */
  String SPACE_AFTER_POSTFIX_OP = "insert_space_after_postfix_operator";
  String SPACE_AFTER_PREFIX_OP = "insert_space_after_prefix_operator";
  String SPACE_AFTER_QUESTION_OP = "insert_space_after_question_in_conditional";
  String SPACE_AFTER_SEMI_COLON_IN_FOR = "insert_space_after_semicolon_in_for";
  String SPACE_AFTER_UNARY_OP = "insert_space_after_unary_operator";
  String SPACE_BEFORE_ASSIGNMENT_OP = "insert_space_before_assignment_operator";
  String SPACE_BEFORE_BINARY_OP = "insert_space_before_binary_operator";
  String SPACE_BEFORE_CLOSE_BRACE_IN_ARRAY_INIT = "insert_space_before_closing_brace_in_array_initializer";
  String SPACE_BEFORE_CLOSE_BRACKET_IN_ARRAY_EXP = "insert_space_before_closing_bracket_in_array_allocation_expression";
  /**
   * Although the name says BRACE, the key string targets the closing bracket of an array
   * reference, pairing with SPACE_AFTER_OPEN_BRACKET_IN_ARRAY_REF.
   */
  String SPACE_BEFORE_CLOSE_BRACE_IN_ARRAY_REF = "insert_space_before_closing_bracket_in_array_reference";
  String SPACE_BEFORE_CLOSE_PAREN_IN_CAST = "insert_space_before_closing_paren_in_cast";
  String SPACE_BEFORE_CLOSE_PAREN_IN_CATCH = "insert_space_before_closing_paren_in_catch";
  String SPACE_BEFORE_CLOSE_PAREN_IN_CONSTRUCTOR = "insert_space_before_closing_paren_in_constructor_declaration";
  String SPACE_BEFORE_CLOSE_PAREN_IN_FOR = "insert_space_before_closing_paren_in_for";
  String SPACE_BEFORE_CLOSE_PAREN_IN_IF = "insert_space_before_closing_paren_in_if";
  String SPACE_BEFORE_CLOSE_PAREN_IN_METHOD = "insert_space_before_closing_paren_in_method_declaration";
  String SPACE_BEFORE_CLOSE_PAREN_IN_METHOD_INV = "insert_space_before_closing_paren_in_method_invocation";
  String SPACE_BEFORE_CLOSE_PAREN_IN_PEXP = "insert_space_before_closing_paren_in_parenthesized_expression";
  String SPACE_BEFORE_CLOSE_PAREN_IN_SWITCH = "insert_space_before_closing_paren_in_switch";
  String SPACE_BEFORE_CLOSE_PAREN_IN_SYN = "insert_space_before_closing_paren_in_synchronized";
  String SPACE_BEFORE_CLOSE_PAREN_IN_WHILE = "insert_space_before_closing_paren_in_while";
  String SPACE_BEFORE_COLON_IN_ASSERT = "insert_space_before_colon_in_assert";
  String SPACE_BEFORE_COLON_IN_CASE = "insert_space_before_colon_in_case";
  String SPACE_BEFORE_COLON_IN_CONDITIONAL = "insert_space_before_colon_in_conditional";
  /**
   * The default label has a before-colon key only; no after-colon key for it exists in this
   * interface.
   */
  String SPACE_BEFORE_COLON_IN_DEFAULT = "insert_space_before_colon_in_default";
  String SPACE_BEFORE_COLON_IN_LABEL = "insert_space_before_colon_in_labeled_statement";
  String SPACE_BEFORE_COMMA_IN_EXP = "insert_space_before_comma_in_allocation_expression";
  String SPACE_BEFORE_COMMA_IN_ARRAY_INIT = "insert_space_before_comma_in_array_initializer";
  String SPACE_BEFORE_COMMA_IN_CONSTRUCTOR_PARAM = "insert_space_before_comma_in_constructor_declaration_parameters";
  String SPACE_BEFORE_COMMA_IN_CONSTRUCTOR_THROWS = "insert_space_before_comma_in_constructor_declaration_throws";
  String SPACE_BEFORE_COMMA_IN_CONSTRUCTOR_INV_ARG = "insert_space_before_comma_in_explicitconstructorcall_arguments";
  String SPACE_BEFORE_COMMA_IN_FOR_INC = "insert_space_before_comma_in_for_increments";
  String SPACE_BEFORE_COMMA_IN_FOR_INIT = "insert_space_before_comma_in_for_inits";
  String SPACE_BEFORE_COMMA_IN_METHOD_PARAM = "insert_space_before_comma_in_method_declaration_parameters";
  String SPACE_BEFORE_COMMA_IN_METHOD_THROWS = "insert_space_before_comma_in_method_declaration_throws";
  String SPACE_BEFORE_COMMA_IN_METHOD_INV_ARG = "insert_space_before_comma_in_method_invocation_arguments";
  String SPACE_BEFORE_COMMA_IN_MULT_FIELD = "insert_space_before_comma_in_multiple_field_declarations";
  String SPACE_BEFORE_COMMA_IN_MULT_LOCAL = "insert_space_before_comma_in_multiple_local_declarations";
  String SPACE_BEFORE_COMMA_IN_SUPER_INTERFACE = "insert_space_before_comma_in_superinterfaces";
  /**
   * ANONY is the anonymous type declaration, e.g. the brace after new Runnable().
   */
  String SPACE_BEFORE_OPEN_BRACE_ANONY = "insert_space_before_opening_brace_in_anonymous_type_declaration";
  String SPACE_BEFORE_OPEN_BRACE_ARRAY_INIT = "insert_space_before_opening_brace_in_array_initializer";
  String SPACE_BEFORE_OPEN_BRACE_IN_BLOCK = "insert_space_before_opening_brace_in_block";
  String SPACE_BEFORE_OPEN_BRACE_IN_CONSTRUCTOR = "insert_space_before_opening_brace_in_constructor_declaration";
  String SPACE_BEFORE_OPEN_BRACE_IN_METHOD = "insert_space_before_opening_brace_in_method_declaration";
  String SPACE_BEFORE_OPEN_BRACE_IN_SWITCH = "insert_space_before_opening_brace_in_switch";
  String SPACE_BEFORE_OPEN_BRACE_IN_TYPE = "insert_space_before_opening_brace_in_type_declaration";
  String SPACE_BEFORE_OPEN_BRACKET_IN_ARRAY_EXP = "insert_space_before_opening_bracket_in_array_allocation_expression";
  String SPACE_BEFORE_OPEN_BRACKET_IN_ARRAY_REF = "insert_space_before_opening_bracket_in_array_reference";
  /**
   * Array type reference means a type such as String[], as opposed to the element access covered
   * by SPACE_BEFORE_OPEN_BRACKET_IN_ARRAY_REF.
   */
  String SPACE_BEFORE_OPEN_BRACKET_IN_ARRAY_TYPE_REF = "insert_space_before_opening_bracket_in_array_type_reference";
  String SPACE_BEFORE_OPEN_PAREN_IN_CATCH = "insert_space_before_opening_paren_in_catch";
  String SPACE_BEFORE_OPEN_PAREN_IN_CONSTRUCTOR = "insert_space_before_opening_paren_in_constructor_declaration";
  String SPACE_BEFORE_OPEN_PAREN_IN_FOR = "insert_space_before_opening_paren_in_for";
  String SPACE_BEFORE_OPEN_PAREN_IN_IF = "insert_space_before_opening_paren_in_if";
  String SPACE_BEFORE_OPEN_PAREN_IN_METHOD = "insert_space_before_opening_paren_in_method_declaration";
  String SPACE_BEFORE_OPEN_PAREN_IN_METHOD_INV = "insert_space_before_opening_paren_in_method_invocation";
  String SPACE_BEFORE_OPEN_PAREN_IN_PEXP = "insert_space_before_opening_paren_in_parenthesized_expression";
  String SPACE_BEFORE_OPEN_PAREN_IN_SWITCH = "insert_space_before_opening_paren_in_switch";
  String SPACE_BEFORE_OPEN_PAREN_IN_SYNC = "insert_space_before_opening_paren_in_synchronized";
  String SPACE_BEFORE_OPEN_PAREN_IN_WHILE = "insert_space_before_opening_paren_in_while";
  String SPACE_BEFORE_POSTFIX_OP = "insert_space_before_postfix_operator";
  String SPACE_BEFORE_PREFIX_OP = "insert_space_before_prefix_operator";
  String SPACE_BEFORE_QUESTION_OP = "insert_space_before_question_in_conditional";
  /**
   * Applies to semicolons in general; SPACE_BEFORE_SEMICOLON_IN_FOR covers those inside a for
   * header.
   */
  String SPACE_BEFORE_SEMICOLON = "insert_space_before_semicolon";
  String SPACE_BEFORE_SEMICOLON_IN_FOR = "insert_space_before_semicolon_in_for";
  String SPACE_BEFORE_UNARY_OP = "insert_space_before_unary_operator";
  /**
   * Covers the empty bracket pair of an array type such as int[], despite the constant's name
   * ending in ARRAY_REF.
   */
  String SPACE_BETWEEN_BRACKET_IN_ARRAY_REF = "insert_space_between_brackets_in_array_type_reference";
  /**
   * The SPACE_BETWEEN_EMPTY_* keys decide whether an empty pair is written with a space inside,
   * e.g. {} versus { } in an array initializer.
   */
  String SPACE_BETWEEN_EMPTY_BRACE_IN_ARRAY_INIT = "insert_space_between_empty_braces_in_array_initializer";
  String SPACE_BETWEEN_EMPTY_BRACKET_IN_ARRAY_EXP = "insert_space_between_empty_brackets_in_array_allocation_expression";
  String SPACE_BETWEEN_EMPTY_PAREN_IN_CONSTRUCTOR = "insert_space_between_empty_parens_in_constructor_declaration";
  String SPACE_BETWEEN_EMPTY_PAREN_IN_METHOD = "insert_space_between_empty_parens_in_method_declaration";
  String SPACE_BETWEEN_EMPTY_PAREN_IN_METHOD_INV = "insert_space_between_empty_parens_in_method_invocation";

  // -- blank lines tab --

  String BLINE_AFTER_IMPORT   = "blank_lines_after_imports";
  /**
   * Blank-line keys take a count rather than insert or do not insert; e.g. a value of 1 here
   * leaves one empty line after the package statement.
   */
  String BLINE_AFTER_PACKAGE = "blank_lines_after_package";
  String BLINE_BEFORE_FIELD = "blank_lines_before_field";
  /**
   * Despite FIRST_TYPE in the name, the key counts blank lines before the first declaration inside
   * a class body.
   */
  String BLINE_BEFORE_FIRST_TYPE = "blank_lines_before_first_class_body_declaration";
  String BLINE_BEFORE_IMPORT   = "blank_lines_before_imports";
  String BLINE_BEFORE_MEMBER_TYPE   = "blank_lines_before_member_type";
  String BLINE_BEFORE_METHOD = "blank_lines_before_method";
  String BLINE_BEFORE_NEW_CHUNK = "blank_lines_before_new_chunk";
  String BLINE_BEFORE_PACKAGE = "blank_lines_before_package";
  /**
   * Counts blank lines between separate type declarations in one file, not between members.
   */
  String BLINE_BETWEEN_TYPE = "blank_lines_between_type_declarations";

  // -- alignment tab --
  String ALIGNMENT_DEFAULT_INDENTATION_LEVEL = "continuation_indentation";
  /**
   * Continuation indents are given in indentation levels; this key is the general one and
   * ALIGNMENT_DEFAULT_ARRAY_INDENTATION_LEVEL overrides it for array initializers.
   */
  String ALIGNMENT_DEFAULT_ARRAY_INDENTATION_LEVEL = "continuation_indentation_for_array_initializer";
  /**
   * The key is camelCase "lineSplit", unlike the underscore style around it, so its exact case
   * must be kept.
   */
  String ALIGNMENT_LINE_SPLIT                = "lineSplit";
  /**
   * Only covers arguments of allocation expressions, not method invocation arguments, despite the
   * general name.
   */
  String ALIGNMENT_FOR_ARGUMENT            = "alignment_for_arguments_in_allocation_expression";
  String ALIGNMENT_FOR_BINARY_EXP         = "alignment_for_binary_expression";
  String ALIGNMENT_FOR_COND_EXP           = "alignment_for_conditional_expression";
  String ALIGNMENT_FOR_EXP_IN_ARRAY   = "alignment_for_expressions_in_array_initializer";
  String ALIGNMENT_FOR_PARAMETER_IN_METHOD_DECL   = "alignment_for_parameters_in_method_declaration";
  String ALIGNMENT_FOR_SUPER_CLASS_IN_TYPE_DECL   = "alignment_for_superclass_in_type_declaration";
  String ALIGNMENT_FOR_SUPER_INTERFACE_IN_TYPE_DECL   = "alignment_for_superinterfaces_in_type_declaration";
  String ALIGNMENT_FOR_THROW_CLAUSE_IN_METHOD_DECL   = "alignment_for_throws_clause_in_method_declaration";
  /**
   * Covers how chained calls such as a.b().c() are wrapped.
   */
  String ALIGNMENT_FOR_SELECTOR_IN_METHOD_INV   = "alignment_for_selector_in_method_invocation";

  // -- line wrapping tab --
  String COMMENT_LINE_LENGTH = "comment.line_length";

  /**
   * Also camelCase like ALIGNMENT_LINE_SPLIT, so the exact spelling "taskTags" must be kept.
   */
  String TASK_TAGS = "taskTags";
}
