/*
 * Records which kinds of Java source text a chooser should accept, as a set of boolean flags
 * filled in from display names. Each private NL_ constant holds the exact text, compared ignoring
 * case, that setBit maps to the boolean field declared right after it. setBit sets one flag per
 * call, silently ignores null and throws IllegalArgumentException for any name it does not know.
 * Flags begin false through Java field defaults, and nothing in this class turns one back to
 * false, so repeated calls only add to the accepted set. The flags other than _accept_backslash
 * are package-private, so same-package subclasses of this abstract class can read them.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext;

import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.CwjChooser;

import wizard.rule.NodeComponent;

/**
 * JtestTextAbstractChooser defines class constants for different text tokens 
 * used for adding filtering matching text criteria to a query.
 */
public abstract class JtestTextAbstractChooser extends CwjChooser
{
  /**
   * Each constant and flag pair below follows one pattern: setBit compares its argument with the
   * constant and sets the flag on a match. Labels such as "Compilation Unit" are descriptive names
   * rather than source text, so a caller must pass the label itself.
   */
  private static final String NL_COMPILATION_UNIT="Compilation Unit"; /*NON-NLS-1*/
  /**
   * Stays false until setBit receives "Compilation Unit" in any letter case; no code here clears
   * it again.
   */
  boolean _accept_compilation_unit;
  /**
   * setBit("(") does not touch this flag; only ")" sets it, because each label is compared as a
   * whole string.
   */
  private static final String NL_CLOSE_PRAENTHESIS=")"; /*NON-NLS-1*/
  boolean _accept_close_parenthesis;
  private static final String NL_CLOSE_BRACKET="]"; /*NON-NLS-1*/
  boolean _accept_close_bracket;
  private static final String NL_CLOSE_BRACE="}"; /*NON-NLS-1*/
  boolean _accept_close_brace;
  private static final String NL_OPEN_PARENTHESIS="("; /*NON-NLS-1*/
  /**
   * Set by "(" and read under this name as it stands.
   */
  boolean _accept_optn_parenthesis;
  private static final String NL_OPEN_BRACKET="["; /*NON-NLS-1*/
  boolean _accept_open_bracket;
  private static final String NL_OPEN_BRACE="{"; /*NON-NLS-1*/
  boolean _accept_open_brace;
  /**
   * The two angle-bracket labels are worded differently from the bare "<" and ">" used by NL_LT
   * and NL_GT, so setBit("<") sets _accept_lt and never this flag.
   */
  private static final String NL_OPEN_ANGLE_BRACKET="open angle bracket(<)"; /*NON-NLS-1*/
  boolean _accept_open_angle_bracket;
  private static final String NL_CLOSE_ANGLE_BRACKET="close angle bracket(>)"; /*NON-NLS-1*/
  boolean _accept_close_angle_bracket;
  /**
   * The literal-value labels are separate names, so accepting "String Constant" leaves char,
   * number, identifier, null and boolean literals unaccepted.
   */
  private static final String NL_CHAR_CONSTANT="Char Constant"; /*NON-NLS-1*/
  boolean _accept_char_constant;
  private static final String NL_NUMBER_CONSTANT="Number Constant"; /*NON-NLS-1*/
  boolean _accept_number_constant;
  private static final String NL_STRING_CONSTANT="String Constant"; /*NON-NLS-1*/
  boolean _accept_string_constant;
  private static final String NL_IDENTIFIER_CONSTANT="Identifier Constant"; /*NON-NLS-1*/
  boolean _accept_identifier_constant;
  /**
   * Compared ignoring case like every other label, so "NULL" or "Null" also sets _accept_null.
   */
  private static final String NL_NULL="null"; /*NON-NLS-1*/
  boolean _accept_null;
  private static final String NL_BOOLEAN_CONSTANT="Boolean Constant"; /*NON-NLS-1*/
  boolean _accept_boolean_constant;
  
  private static final String NL_SINGLE_LINE_COMMENT="//"; /*NON-NLS-1*/
  boolean _accept_single_line_comment;
  private static final String NL_C_STYLE_COMMENT="/*"; /*NON-NLS-1*/
  boolean _accept_c_style_comment;
  /**
   * "Comment Line" and "Line" (NL_LINE) are different strings, so each sets only its own flag.
   */
  private static final String NL_COMMENT_LINE="Comment Line"; /*NON-NLS-1*/
  boolean _accept_comment_line;
  private static final String NL_JAVADOC_COMMENT="/**"; /*NON-NLS-1*/
  boolean _accept_javadoc_comment;
  private static final String NL_JAVADOC_HEADER="Javadoc Header"; /*NON-NLS-1*/
  boolean _accept_javadoc_header;
  /**
   * The Javadoc tag labels are independent: accepting "Javadoc Tag" does not set the tag type, tag
   * name or tag value flags.
   */
  private static final String NL_JAVADOC_TAG="Javadoc Tag"; /*NON-NLS-1*/
  boolean _accept_javadoc_tag;
  private static final String NL_JAVADOC_TAG_TYPE="Javadoc Tag Type"; /*NON-NLS-1*/
  boolean _accept_javadoc_tag_type;
  private static final String NL_JAVADOC_TAG_NAME="Javadoc Tag Name"; /*NON-NLS-1*/
  boolean _accept_javadoc_tag_name;
  private static final String NL_JAVADOC_TAG_VALUE="Javadoc Tag Value"; /*NON-NLS-1*/
  boolean _accept_javadoc_tag_value;
  /**
   * The bare "#" label belongs only to the Javadoc reference separator; no other label uses it.
   */
  private static final String NL_JAVADOC_REF_SEPARATOR="#"; /*NON-NLS-1*/
  boolean _accept_javadoc_ref_separator;
  
  /**
   * Keyword labels end in " keyword", which keeps them apart from the declaration labels:
   * setBit("CLASS") sets _accept_class, while setBit("class keyword") sets _accept_class_key.
   */
  private static final String NL_IMPORT_KEYWORD="import keyword"; /*NON-NLS-1*/
  boolean _accept_import_key;
  private static final String NL_PACKAGE_KEYWORD="package keyword"; /*NON-NLS-1*/
  boolean _accept_package_key;
  private static final String NL_CLASS="Class"; /*NON-NLS-1*/
  boolean _accept_class;
  private static final String NL_INTERFACE="Interface"; /*NON-NLS-1*/
  boolean _accept_interface;
  private static final String NL_ARRAY="Array"; /*NON-NLS-1*/
  boolean _accept_array;
  private static final String NL_PRIMITIVE="Primitive"; /*NON-NLS-1*/
  boolean _accept_primitive;
  private static final String NL_CLASS_KEYWORD="class keyword"; /*NON-NLS-1*/
  boolean _accept_class_key;
  /**
   * Set by "record keyword"; no plain "Record" label exists, so only the keyword form can be
   * accepted.
   */
  private static final String NL_RECORD_KEYWORD="record keyword";
  boolean _accept_record_key;
  private static final String NL_INTERFACE_KEYWORD="interface keyword"; /*NON-NLS-1*/
  boolean _accept_interface_key;
  private static final String NL_EXTENDS_KEYWORD="extends keyword"; /*NON-NLS-1*/
  boolean _accept_extends_key;
  private static final String NL_IMPLEMENTS_KEYWORD="implements keyword"; /*NON-NLS-1*/
  boolean _accept_implements_key;
  /**
   * "Static Initializer" and "Initializer" are different strings from each other and from the
   * modifier label "static", so each of the three sets only its own flag.
   */
  private static final String NL_STATIC_INITIALIZER="Static Initializer"; /*NON-NLS-1*/
  boolean _accept_static_initializer;
  private static final String NL_INITIALIZER="Initializer"; /*NON-NLS-1*/
  boolean _accept_initializer;
  private static final String NL_METHOD="Method"; /*NON-NLS-1*/
  boolean _accept_method;
  private static final String NL_THROWS_KEYWORD="throws keyword"; /*NON-NLS-1*/
  boolean _accept_throws_key;
  /**
   * The lowercase label "return type" differs from the statement label "return", so the two flags
   * are set independently.
   */
  private static final String NL_RETURN_TYPE="return type"; /*NON-NLS-1*/
  boolean _accept_return_type;
  private static final String NL_FIELD="Field"; /*NON-NLS-1*/
  boolean _accept_field;
  private static final String NL_LOCAL_VARIABLE="Local Variable"; /*NON-NLS-1*/
  boolean _accept_local_variable;
  private static final String NL_PARAMETER="Parameter"; /*NON-NLS-1*/
  boolean _accept_parameter;
  private static final String NL_ANNOTATION_INTERFACE_KEYWORD="@interface keyword"; /*NON-NLS-1*/
  boolean _accept_annotation_interface_key;
  /**
   * "annotation sign(@)" is written out in full, so callers must pass the whole label, not a bare
   * "@".
   */
  private static final String NL_ANNOTATION_SIGN="annotation sign(@)"; /*NON-NLS-1*/
  boolean _accept_annotation_sign;
  private static final String NL_ANNOTATION="Annotation"; /*NON-NLS-1*/
  boolean _accept_annotation;
  private static final String NL_ANNOTATION_MEMBER="Annotation Member"; /*NON-NLS-1*/
  boolean _accept_annotation_member;
  /**
   * The enum keyword, enum declaration and enum constant each have their own label and flag.
   */
  private static final String NL_ENUM_KEYWORD="enum keyword";  /*NON-NLS-1*/
  boolean _accept_enum_key;
  private static final String NL_ENUM="Enum"; /*NON-NLS-1*/
  boolean _accept_enum;
  private static final String NL_ENUM_CONSTANT="Enum Constant"; /*NON-NLS-1*/
  boolean _accept_enum_constant;

  /**
   * Modifier labels are the bare keywords. "synchronized" sets _accept_synchronized, while the
   * statement form needs the full "synchronized statement" label.
   */
  private static final String NL_PUBLIC="public"; /*NON-NLS-1*/
  boolean _accept_public;
  private static final String NL_PROTECTED="protected"; /*NON-NLS-1*/
  boolean _accept_protected;
  private static final String NL_PRIVATE="private"; /*NON-NLS-1*/
  boolean _accept_private;
  private static final String NL_STATIC="static"; /*NON-NLS-1*/
  boolean _accept_static;
  private static final String NL_ABSTRACT="abstract"; /*NON-NLS-1*/
  boolean _accept_abstract;
  private static final String NL_FINAL="final"; /*NON-NLS-1*/
  boolean _accept_final;
  private static final String NL_NATIVE="native"; /*NON-NLS-1*/
  boolean _accept_native;
  private static final String NL_SYNCHRONIZED="synchronized"; /*NON-NLS-1*/
  boolean _accept_synchronized;
  private static final String NL_TRANSIENT="transient"; /*NON-NLS-1*/
  boolean _accept_transient;
  private static final String NL_VOLATILE="volatile"; /*NON-NLS-1*/
  boolean _accept_volatile;
  private static final String NL_STRICTFP="strictfp"; /*NON-NLS-1*/
  boolean _accept_strictfp;

  /**
   * "modifier keywords" is a flag of its own; setBit does not turn on the individual modifier
   * flags above when it receives this label.
   */
  private static final String NL_MODIFIER_KEYWORDS="modifier keywords"; /*NON-NLS-1*/
  boolean _accept_modifier_keywords;
  
  /**
   * Compound assignment labels are matched whole, so "+=" sets _accept_plus_equal and neither
   * _accept_plus nor _accept_assign.
   */
  private static final String NL_ASSIGN="="; /*NON-NLS-1*/
  boolean _accept_assign;
  private static final String NL_INC="++"; /*NON-NLS-1*/
  boolean _accept_inc;
  private static final String NL_DEC="--"; /*NON-NLS-1*/
  boolean _accept_dec;
  private static final String NL_MOD_EQUAL="%="; /*NON-NLS-1*/
  boolean _accept_mod_equal;
  /**
   * Set by "&=" and read as _accept_bitwise_and_equal, even though the constant name differs in
   * spelling.
   */
  private static final String NL_BITEWISE_AND_EQUAL="&="; /*NON-NLS-1*/
  boolean _accept_bitwise_and_equal;
  private static final String NL_MUL_EQUAL="*="; /*NON-NLS-1*/
  boolean _accept_mul_equal;
  private static final String NL_DIV_EQUAL="/="; /*NON-NLS-1*/
  boolean _accept_div_equal;
  private static final String NL_PLUS_EQUAL="+="; /*NON-NLS-1*/
  boolean _accept_plus_equal;
  private static final String NL_MINUS_EQUAL="-="; /*NON-NLS-1*/
  boolean _accept_minus_equal;
  private static final String NL_SHIFT_LEFT_EQUAL="<<="; /*NON-NLS-1*/
  boolean _accept_shift_left_equal;
  private static final String NL_SHIFT_RIGHT_EQUAL=">>="; /*NON-NLS-1*/
  boolean _accept_shift_right_equal;
  private static final String NL_XOR_EQUAL="^="; /*NON-NLS-1*/
  boolean _accept_xor_equal;
  private static final String NL_BITWISE_OR_EQUAL="|="; /*NON-NLS-1*/
  boolean _accept_bitwise_or_equal;
  /**
   * ">>>=" has its own branch; since matching is by equality, ">>=" and ">>>=" can never set each
   * other's flag.
   */
  private static final String NL_SHIFT_UN_SIGNED_RIGHT_EQUAL=">>>="; /*NON-NLS-1*/
  boolean _accept_shift_unsigned_right_equal;

  /**
   * "&" is the bitwise operator label; the generic-bounds use of the same character is reached
   * only through "multiple bounds(&)".
   */
  private static final String NL_BITWISE_AND="&"; /*NON-NLS-1*/
  boolean _accept_bitwise_and;
  private static final String NL_XOR="^"; /*NON-NLS-1*/
  boolean _accept_xor;
  private static final String NL_BITWISE_OR="|"; /*NON-NLS-1*/
  boolean _accept_bitwise_or;
  private static final String NL_COMPLEMENT="~"; /*NON-NLS-1*/
  boolean _accept_complement;
  private static final String NL_NOT_EQUAL="!="; /*NON-NLS-1*/
  boolean _accept_not_equal;
  /**
   * "<=" and "<" are separate labels; setBit("<=") sets only _accept_lt_and_eq.
   */
  private static final String NL_LT__EQ="<="; /*NON-NLS-1*/
  boolean _accept_lt_and_eq;
  private static final String NL_LT="<"; /*NON-NLS-1*/
  boolean _accept_lt;
  private static final String NL_GT_EQ=">="; /*NON-NLS-1*/
  boolean _accept_gt_and_eq;
  private static final String NL_GT=">"; /*NON-NLS-1*/
  boolean _accept_gt;
  private static final String NL_EQUAL="=="; /*NON-NLS-1*/
  boolean _accept_equal;
  private static final String NL_NOT="!"; /*NON-NLS-1*/
  boolean _accept_not;
  /**
   * These two flags have no NL_ constants; setBit compares against the literals "&&" and "||"
   * directly.
   */
  boolean _accept_conditional_and;
  boolean _accept_conditional_or;
  private static final String NL_QMARK="?"; /*NON-NLS-1*/
  boolean _accept_qmark;
  private static final String NL_DOT="."; /*NON-NLS-1*/
  boolean _accept_dot;
  /**
   * The import wildcard label is "wild card(*)", distinct from "*", which sets _accept_mul.
   */
  private static final String NL_WILD_CARD="wild card(*)"; /*NON-NLS-1*/
  boolean _accept_wild_card;
  private static final String NL_NEW_KEYWORD="new keyword"; /*NON-NLS-1*/
  boolean _accept_new_key;
  private static final String NL_SUPER_KEYWORD="super keyword"; /*NON-NLS-1*/
  boolean _accept_super_key;
  private static final String NL_THIS_KEYWORD="this keyword"; /*NON-NLS-1*/
  boolean _accept_this_key;
  private static final String NL_INSTANCEOF_KEYWORD="instanceof keyword"; /*NON-NLS-1*/
  boolean _accept_instanceof_key;
  /**
   * "..." and "." are different whole strings, so varargs and member access are accepted
   * separately.
   */
  private static final String NL_VARARGS="..."; /*NON-NLS-1*/
  boolean _accept_varargs;
  /**
   * Set by "multiple bounds(&)"; the constant name is used as it stands.
   */
  private static final String NL_MUTLIPLE_BOUNDS="multiple bounds(&)"; /*NON-NLS-1*/
  boolean _accept_multiple_bounds;

  /**
   * Arithmetic labels are single operators; "-" sets _accept_minus and does not affect "--" or
   * "->".
   */
  private static final String NL_MINUS="-"; /*NON-NLS-1*/
  boolean _accept_minus;
  private static final String NL_MOD="%"; /*NON-NLS-1*/
  boolean _accept_mod;
  private static final String NL_PLUS="+"; /*NON-NLS-1*/
  boolean _accept_plus;
  private static final String NL_MUL="*"; /*NON-NLS-1*/
  boolean _accept_mul;
  private static final String NL_DIVIDE="/"; /*NON-NLS-1*/
  boolean _accept_divide;
  private static final String NL_SHIFT_LEFT="<<"; /*NON-NLS-1*/
  boolean _accept_shift_left;
  private static final String NL_SHIFT_RIGHT=">>"; /*NON-NLS-1*/
  boolean _accept_shift_right;
  /**
   * ">>>" is compared as a whole, so passing it sets _accept_shift_unsigned_right and leaves
   * _accept_shift_right false.
   */
  private static final String NL_SHIFT_UN_SIGNED_RIGHT=">>>"; /*NON-NLS-1*/
  boolean _accept_shift_unsigned_right;

  /**
   * "Line" is its own label and is unrelated to "NewLine" or "Comment Line".
   */
  private static final String NL_LINE="Line"; /*NON-NLS-1*/
  boolean _accept_line;
  private static final String NL_BREAK="break"; /*NON-NLS-1*/
  boolean _accept_break;
  private static final String NL_CASE="case"; /*NON-NLS-1*/
  boolean _accept_case;
  private static final String NL_CATCH="catch"; /*NON-NLS-1*/
  boolean _accept_catch;
  private static final String NL_CONTINUE="continue"; /*NON-NLS-1*/
  boolean _accept_continue;
  private static final String NL_DEFAULT="default"; /*NON-NLS-1*/
  boolean _accept_default;
  private static final String NL_DO="do"; /*NON-NLS-1*/
  boolean _accept_do;
  private static final String NL_WHILE="while"; /*NON-NLS-1*/
  boolean _accept_while;
  private static final String NL_FOR="for"; /*NON-NLS-1*/
  boolean _accept_for;
  private static final String NL_IF="if"; /*NON-NLS-1*/
  boolean _accept_if;
  private static final String NL_ELSE="else"; /*NON-NLS-1*/
  boolean _accept_else;
  /**
   * "goto" has a label and a flag like the other statement keywords, so setBit accepts it without
   * throwing.
   */
  private static final String NL_GOTO="goto"; /*NON-NLS-1*/
  boolean _accept_goto;
  private static final String NL_RETURN="return"; /*NON-NLS-1*/
  boolean _accept_return;
  private static final String NL_SWITCH="switch"; /*NON-NLS-1*/
  boolean _accept_switch;
  private static final String NL_TRY="try"; /*NON-NLS-1*/
  boolean _accept_try;
  private static final String NL_FINALLY="finally"; /*NON-NLS-1*/
  boolean _accept_finally;
  /**
   * Written with the word "statement" so it stays distinct from the modifier label "synchronized".
   */
  private static final String NL_SYNCHRONIZED_STATEMENT="synchronized statement"; /*NON-NLS-1*/
  boolean _accept_synchronized_statement;
  /**
   * "throw statement" differs from "throws keyword", so throw statements and throws clauses are
   * accepted separately.
   */
  private static final String NL_THROW_STATEMENT="throw statement"; /*NON-NLS-1*/
  boolean _accept_throw_statement;
  private static final String NL_ASSERT="assert"; /*NON-NLS-1*/
  boolean _accept_assert;
  private static final String NL_LABEL="Label"; /*NON-NLS-1*/
  boolean _accept_label;

  /**
   * "Token", "NonWhitespaceToken" and "NonWhitespaceAndCommentToken" are separate labels; setting
   * one does not imply the others.
   */
  private static final String NL_TOKEN="Token"; /*NON-NLS-1*/
  boolean _accept_token;
  private static final String NL_NON_WHITESPACE_TOKEN="NonWhitespaceToken"; /*NON-NLS-1*/
  boolean _accept_non_whitespace_token;
  private static final String NL_NON_WHITESPACE_AND_COMMENT_TOKEN="NonWhitespaceAndCommentToken"; /*NON-NLS-1*/
  boolean _accept_non_whitespace_and_comment_token;
  /**
   * The label is the word "BackSlash", not the character. Unlike the other flags this one is
   * private, so subclasses cannot read it directly.
   */
  private static final String NL_BACKSLASH="BackSlash"; /*NON-NLS-1*/
  private boolean _accept_backslash;
  private static final String NL_COLON=":"; /*NON-NLS-1*/
  boolean _accept_colon;
  private static final String NL_SEMI_COLON=";"; /*NON-NLS-1*/
  boolean _accept_semi_colon;
  /**
   * "::" and ":" are matched whole, so method-reference and colon flags are independent.
   */
  private static final String NL_COLONCOLON="::"; /*NON-NLS-1*/
  boolean _accept_coloncolon;
  /**
   * "->" sets only _accept_lambda; it is not split into "-" and ">".
   */
  private static final String NL_LAMBDA="->"; /*NON-NLS-1*/
  boolean _accept_lambda;
  private static final String NL_COMMA=","; /*NON-NLS-1*/
  boolean _accept_comma;
  /**
   * Whitespace is named by words, "Space", "Tab" and "NewLine", so callers pass these labels
   * rather than the characters.
   */
  private static final String NL_SPACE="Space"; /*NON-NLS-1*/
  boolean _accept_space;
  private static final String NL_TAB="Tab"; /*NON-NLS-1*/
  boolean _accept_tab;
  private static final String NL_NEWLINE="NewLine"; /*NON-NLS-1*/
  boolean _accept_newline;
  /**
   * Set by "var" in any letter case.
   */
  private static final String NL_VAR="var";
  boolean _accept_var;
  /**
   * Set by "module" in any letter case.
   */
  private static final String NL_MODULE="module";
  boolean _accept_module;

  /**
   * Leaves every flag at its default false; accepted kinds come only from later setBit calls.
   */
  protected JtestTextAbstractChooser()
  {
  }
  
  /**
   * Passes nc on to CwjChooser; this class does nothing else with it, and all flags still start
   * false.
   */
  protected JtestTextAbstractChooser(NodeComponent nc)
  {
    super(nc);
  }

  
  /**
   * set chooser set nodes
   * @param name
   */
  @Override
  public final void setBit( String name )
  {
    // A null name changes nothing and raises no error. Without this guard, every equalsIgnoreCase
    // test would return false for null and the call would end in the unknown-name exception.
    if (name == null) {
      return;
    }

    // Each branch compares the whole name with one label ignoring case, and the first match sets
    // one flag and ends the call. Every constant appears in exactly one branch, and no two labels
    // are equal ignoring case, so branch order never changes which flag is set. Example:
    // setBit("Static") fails every earlier test and then matches NL_STATIC, which sets
    // _accept_static. A new label needs a constant, a flag and a branch placed before the final
    // else; without the branch, it ends in the exception.
    if( NL_COMPILATION_UNIT.equalsIgnoreCase(name) )
      _accept_compilation_unit = true;
    else if( NL_CLOSE_PRAENTHESIS.equalsIgnoreCase(name) )
      _accept_close_parenthesis = true;
    else if( NL_CLOSE_BRACKET.equalsIgnoreCase(name) )
      _accept_close_bracket = true;
    else if( NL_CLOSE_BRACE.equalsIgnoreCase(name) )
      _accept_close_brace = true;
    else if( NL_OPEN_PARENTHESIS.equalsIgnoreCase(name) )
      _accept_optn_parenthesis = true;
    else if( NL_OPEN_BRACKET.equalsIgnoreCase(name) )
      _accept_open_bracket = true;
    else if( NL_OPEN_BRACE.equalsIgnoreCase(name) )
      _accept_open_brace = true;
    else if( NL_CHAR_CONSTANT.equalsIgnoreCase(name) )
      _accept_char_constant = true;
    else if( NL_NUMBER_CONSTANT.equalsIgnoreCase(name) )
      _accept_number_constant = true;
    else if( NL_STRING_CONSTANT.equalsIgnoreCase(name) )
      _accept_string_constant = true;
    else if( NL_IDENTIFIER_CONSTANT.equalsIgnoreCase(name) )
      _accept_identifier_constant = true;
    else if( NL_SINGLE_LINE_COMMENT.equalsIgnoreCase(name) )
      _accept_single_line_comment = true;
    else if( NL_C_STYLE_COMMENT.equalsIgnoreCase(name) )
      _accept_c_style_comment = true;
    else if( NL_ASSIGN.equalsIgnoreCase(name) )
      _accept_assign = true;
    else if( NL_INC.equalsIgnoreCase(name) )
      _accept_inc = true;
    else if( NL_DEC.equalsIgnoreCase(name) )
      _accept_dec = true;
    else if( NL_MOD_EQUAL.equalsIgnoreCase(name) )
      _accept_mod_equal = true;
    else if( NL_BITEWISE_AND_EQUAL.equalsIgnoreCase(name) )
      _accept_bitwise_and_equal = true;
    else if( NL_MUL_EQUAL.equalsIgnoreCase(name) )
      _accept_mul_equal = true;
    else if( NL_DIV_EQUAL.equalsIgnoreCase(name) )
      _accept_div_equal = true;
    else if( NL_PLUS_EQUAL.equalsIgnoreCase(name) )
      _accept_plus_equal = true;
    else if( NL_MINUS_EQUAL.equalsIgnoreCase(name) )
      _accept_minus_equal = true;
    else if( NL_SHIFT_LEFT_EQUAL.equalsIgnoreCase(name) )
      _accept_shift_left_equal = true;
    else if( NL_SHIFT_RIGHT_EQUAL.equalsIgnoreCase(name) )
      _accept_shift_right_equal = true;
    else if( NL_XOR_EQUAL.equalsIgnoreCase(name) )
      _accept_xor_equal = true;
    else if( NL_BITWISE_OR_EQUAL.equalsIgnoreCase(name) )
      _accept_bitwise_or_equal = true;
    else if( NL_BITWISE_AND.equalsIgnoreCase(name) )
      _accept_bitwise_and = true;
    else if( NL_XOR.equalsIgnoreCase(name) )
      _accept_xor = true;
    else if( NL_BITWISE_OR.equalsIgnoreCase(name) )
      _accept_bitwise_or = true;
    else if( NL_COMPLEMENT.equalsIgnoreCase(name) )
      _accept_complement = true;
    else if( NL_NOT_EQUAL.equalsIgnoreCase(name) )
      _accept_not_equal = true;
    else if( NL_LT__EQ.equalsIgnoreCase(name) )
      _accept_lt_and_eq = true;
    else if( NL_LT.equalsIgnoreCase(name) )
      _accept_lt = true;
    else if( NL_GT_EQ.equalsIgnoreCase(name) )
      _accept_gt_and_eq = true;
    else if( NL_GT.equalsIgnoreCase(name) )
      _accept_gt = true;
    else if( NL_EQUAL.equalsIgnoreCase(name) )
      _accept_equal = true;
    else if( NL_NOT.equalsIgnoreCase(name) )
      _accept_not = true;
    else if( "&&".equalsIgnoreCase(name) )
      _accept_conditional_and = true;
    else if( "||".equalsIgnoreCase(name) )
      _accept_conditional_or = true;
    else if( NL_QMARK.equalsIgnoreCase(name) )
      _accept_qmark = true;
    else if( NL_DOT.equalsIgnoreCase(name) )
      _accept_dot = true;
    else if( NL_MINUS.equalsIgnoreCase(name) )
      _accept_minus = true;
    else if( NL_MOD.equalsIgnoreCase(name) )
      _accept_mod = true;
    else if( NL_PLUS.equalsIgnoreCase(name) )
      _accept_plus = true;
    else if( NL_MUL.equalsIgnoreCase(name) )
      _accept_mul = true;
    else if( NL_DIVIDE.equalsIgnoreCase(name) )
      _accept_divide = true;
    else if( NL_SHIFT_LEFT.equalsIgnoreCase(name) )
      _accept_shift_left = true;
    else if( NL_SHIFT_RIGHT.equalsIgnoreCase(name) )
      _accept_shift_right = true;
    else if( NL_LINE.equalsIgnoreCase(name) )
      _accept_line = true;
    else if( NL_BREAK.equalsIgnoreCase(name) )
      _accept_break = true;
    else if( NL_CASE.equalsIgnoreCase(name) )
      _accept_case = true;
    else if( NL_CATCH.equalsIgnoreCase(name) )
      _accept_catch = true;
    else if( NL_CONTINUE.equalsIgnoreCase(name) )
      _accept_continue = true;
    else if( NL_DEFAULT.equalsIgnoreCase(name) )
      _accept_default = true;
    else if( NL_DO.equalsIgnoreCase(name) )
      _accept_do = true;
    else if( NL_WHILE.equalsIgnoreCase(name) )
      _accept_while = true;
    else if( NL_FOR.equalsIgnoreCase(name) )
      _accept_for = true;
    else if( NL_IF.equalsIgnoreCase(name) )
      _accept_if = true;
    else if( NL_ELSE.equalsIgnoreCase(name) )
      _accept_else = true;
    else if( NL_GOTO.equalsIgnoreCase(name) )
      _accept_goto = true;
    else if( NL_RETURN.equalsIgnoreCase(name) )
      _accept_return = true;
    else if( NL_SWITCH.equalsIgnoreCase(name) )
      _accept_switch = true;
    else if( NL_TRY.equalsIgnoreCase(name) )
      _accept_try = true;
    else if( NL_TOKEN.equalsIgnoreCase(name) )
      _accept_token = true;
    else if( NL_BACKSLASH.equalsIgnoreCase(name) )
      _accept_backslash = true;
    else if( NL_COLON.equalsIgnoreCase(name) )
      _accept_colon = true;
    else if( NL_SEMI_COLON.equalsIgnoreCase(name) )
      _accept_semi_colon = true;
    else if( NL_COLONCOLON.equalsIgnoreCase(name) )
      _accept_coloncolon = true;
    else if( NL_LAMBDA.equalsIgnoreCase(name) )
      _accept_lambda = true;
    else if( NL_COMMA.equalsIgnoreCase(name) )
      _accept_comma = true;
    else if( NL_SPACE.equalsIgnoreCase(name) )
      _accept_space = true;
    else if( NL_TAB.equalsIgnoreCase(name) )
      _accept_tab = true;
    else if( NL_NULL.equalsIgnoreCase(name) )
      _accept_null = true;
    else if( NL_BOOLEAN_CONSTANT.equalsIgnoreCase(name) )
      _accept_boolean_constant = true;
    else if( NL_COMMENT_LINE.equalsIgnoreCase(name) )
      _accept_comment_line = true;
    else if( NL_JAVADOC_COMMENT.equalsIgnoreCase(name) )
      _accept_javadoc_comment = true;
    else if( NL_JAVADOC_HEADER.equalsIgnoreCase(name) )
      _accept_javadoc_header = true;
    else if( NL_JAVADOC_TAG.equalsIgnoreCase(name) )
      _accept_javadoc_tag = true;
    else if( NL_JAVADOC_TAG_TYPE.equalsIgnoreCase(name) )
      _accept_javadoc_tag_type = true;
    else if( NL_JAVADOC_TAG_NAME.equalsIgnoreCase(name) )
      _accept_javadoc_tag_name = true;
    else if( NL_JAVADOC_TAG_VALUE.equalsIgnoreCase(name) )
      _accept_javadoc_tag_value = true;
    else if( NL_IMPORT_KEYWORD.equalsIgnoreCase(name) )
      _accept_import_key = true;
    else if( NL_PACKAGE_KEYWORD.equalsIgnoreCase(name) )
      _accept_package_key = true;
    else if( NL_CLASS.equalsIgnoreCase(name) )
      _accept_class = true;
    else if( NL_INTERFACE.equalsIgnoreCase(name) )
      _accept_interface = true;
    else if( NL_ARRAY.equalsIgnoreCase(name) )
      _accept_array = true;
    else if( NL_PRIMITIVE.equalsIgnoreCase(name) )
      _accept_primitive = true;
    else if( NL_CLASS_KEYWORD.equalsIgnoreCase(name) )
      _accept_class_key = true;
    else if( NL_RECORD_KEYWORD.equalsIgnoreCase(name) )
      _accept_record_key = true;
    else if( NL_INTERFACE_KEYWORD.equalsIgnoreCase(name) )
      _accept_interface_key = true;
    else if( NL_EXTENDS_KEYWORD.equalsIgnoreCase(name) )
      _accept_extends_key = true;
    else if( NL_IMPLEMENTS_KEYWORD.equalsIgnoreCase(name) )
      _accept_implements_key = true;
    else if( NL_STATIC_INITIALIZER.equalsIgnoreCase(name) )
      _accept_static_initializer = true;
    else if( NL_INITIALIZER.equalsIgnoreCase(name) )
      _accept_initializer = true;
    else if( NL_METHOD.equalsIgnoreCase(name) )
      _accept_method = true;
    else if( NL_THROWS_KEYWORD.equalsIgnoreCase(name) )
      _accept_throws_key = true;
    else if( NL_RETURN_TYPE.equalsIgnoreCase(name) )
      _accept_return_type = true;
    else if( NL_FIELD.equalsIgnoreCase(name) )
      _accept_field = true;
    else if( NL_LOCAL_VARIABLE.equalsIgnoreCase(name) )
      _accept_local_variable = true;
    else if( NL_PARAMETER.equalsIgnoreCase(name) )
      _accept_parameter = true;
    else if( NL_PUBLIC.equalsIgnoreCase(name) )
      _accept_public = true;
    else if( NL_PROTECTED.equalsIgnoreCase(name) )
      _accept_protected = true;
    else if( NL_PRIVATE.equalsIgnoreCase(name) )
      _accept_private = true;
    else if( NL_STATIC.equalsIgnoreCase(name) )
      _accept_static = true;
    else if( NL_ABSTRACT.equalsIgnoreCase(name) )
      _accept_abstract = true;
    else if( NL_FINAL.equalsIgnoreCase(name) )
      _accept_final = true;
    else if( NL_NATIVE.equalsIgnoreCase(name) )
      _accept_native = true;
    else if( NL_SYNCHRONIZED.equalsIgnoreCase(name) )
      _accept_synchronized = true;
    else if( NL_TRANSIENT.equalsIgnoreCase(name) )
      _accept_transient = true;
    else if( NL_VOLATILE.equalsIgnoreCase(name) )
      _accept_volatile = true;
    else if( NL_STRICTFP.equalsIgnoreCase(name) )
      _accept_strictfp = true;
    else if( NL_MODIFIER_KEYWORDS.equalsIgnoreCase(name) )
      _accept_modifier_keywords = true;
    else if( NL_WILD_CARD.equalsIgnoreCase(name) )
      _accept_wild_card = true;
    else if( NL_NEW_KEYWORD.equalsIgnoreCase(name) )
      _accept_new_key = true;
    else if( NL_SUPER_KEYWORD.equalsIgnoreCase(name) )
      _accept_super_key = true;
    else if( NL_THIS_KEYWORD.equalsIgnoreCase(name) )
      _accept_this_key = true;
    else if( NL_INSTANCEOF_KEYWORD.equalsIgnoreCase(name) )
      _accept_instanceof_key = true;
    else if( NL_SHIFT_UN_SIGNED_RIGHT.equalsIgnoreCase(name) )
      _accept_shift_unsigned_right = true;
    else if( NL_SHIFT_UN_SIGNED_RIGHT_EQUAL.equalsIgnoreCase(name) )
      _accept_shift_unsigned_right_equal = true;
    else if( NL_FINALLY.equalsIgnoreCase(name) )
      _accept_finally = true;
    else if( NL_SYNCHRONIZED_STATEMENT.equalsIgnoreCase(name) )
      _accept_synchronized_statement = true;
    else if( NL_THROW_STATEMENT.equalsIgnoreCase(name) )
      _accept_throw_statement = true;
    else if( NL_ASSERT.equalsIgnoreCase(name) )
      _accept_assert = true;
    else if( NL_LABEL.equalsIgnoreCase(name) )
      _accept_label = true;
    else if( NL_NON_WHITESPACE_TOKEN.equalsIgnoreCase(name) )
      _accept_non_whitespace_token = true;
    else if( NL_NON_WHITESPACE_AND_COMMENT_TOKEN.equalsIgnoreCase(name) )
      _accept_non_whitespace_and_comment_token = true;
    else if( NL_NEWLINE.equalsIgnoreCase(name) )
      _accept_newline = true;
    else if ( NL_OPEN_ANGLE_BRACKET.equalsIgnoreCase(name) )
      _accept_open_angle_bracket = true;
    else if ( NL_CLOSE_ANGLE_BRACKET.equalsIgnoreCase(name) )
      _accept_close_angle_bracket = true;
    else if(NL_ANNOTATION.equalsIgnoreCase(name))
      _accept_annotation = true;
    else if(NL_ANNOTATION_INTERFACE_KEYWORD.equalsIgnoreCase(name))
      _accept_annotation_interface_key = true;
    else if(NL_ANNOTATION_SIGN.equalsIgnoreCase(name))
      _accept_annotation_sign = true;
    else if(NL_ANNOTATION_MEMBER.equalsIgnoreCase(name))
      _accept_annotation_member = true;
    else if ( NL_ENUM.equalsIgnoreCase(name) )
      _accept_enum = true;
    else if ( NL_ENUM_CONSTANT.equalsIgnoreCase(name) )
      _accept_enum_constant = true;
    else if ( NL_ENUM_KEYWORD.equalsIgnoreCase(name) )
      _accept_enum_key = true;
    else if( NL_JAVADOC_REF_SEPARATOR.equalsIgnoreCase(name) )
      _accept_javadoc_ref_separator = true;
    else if (NL_VARARGS.equalsIgnoreCase(name))
      _accept_varargs = true;
    else if (NL_MUTLIPLE_BOUNDS.equalsIgnoreCase(name))
      _accept_multiple_bounds = true;
    else if(NL_VAR.equalsIgnoreCase(name)) {
      // The var and module branches sit last, just before the exception, and each sets only its
      // own flag.
      _accept_var = true;
    }
    else if(NL_MODULE.equalsIgnoreCase(name)) {
      // Matches "module" ignoring case; for example "MODULE" also sets _accept_module.
      _accept_module = true;
    }
    else {
      // Any non-null name that matches no label ends here. There is no trimming, so "Space " with
      // a trailing blank throws. Flags set by earlier successful calls stay set after this throw.
      throw new IllegalArgumentException("Unknown Node type " + name); //__NON-NLS__
    }
  }
  
}
