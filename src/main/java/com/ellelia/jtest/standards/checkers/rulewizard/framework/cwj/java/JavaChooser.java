/*
 * Decides whether a Java syntax tree node or a resolved binding falls into any of a set of
 * categories chosen by label. setBit turns each label string into one boolean flag, and the flags
 * only ever go from false to true. accept clears the inherited _accept field and hands the input
 * to one of two visit overloads. Each overload maps the kind of node or binding, and sometimes its
 * operator, parent or resolved meaning, to one flag or an OR of flags. It writes the result to
 * _accept and returns it. Labels must therefore be set before accept is asked about any node.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXExportsDirective;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXOpensDirective;
import com.ellelia.jtest.parser.api.java.IXPostfixExpression;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.parser.api.java.IXPrimitiveType;
import com.ellelia.jtest.parser.api.java.IXProvidesDirective;
import com.ellelia.jtest.parser.api.java.IXQMark;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSimpleType;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.CwjChooser;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import wizard.rule.NodeComponent;

/**
 * Each instance holds its own flag set, so two choosers built with different labels judge the same
 * node independently. IJtestLogger supplies the error method that the binding visit uses for
 * primitive types it cannot classify.
 */
public final class JavaChooser extends CwjChooser implements IJtestLogger {

  /**
   * Java starts every boolean field at false, so a chooser built here accepts nothing until setBit
   * has been called.
   */
  public JavaChooser() {
  }

  /**
   * The NodeComponent goes straight to CwjChooser, and no flag is set here. A new chooser still
   * accepts nothing until setBit runs.
   */
  public JavaChooser(NodeComponent nc) {
    super(nc);
  }

  /**
   * Each label constant below pairs with the flag declared after it. setBit compares the label
   * ignoring case and sets that flag to true, and a visit method reads the flag when it meets the
   * matching node or binding.
   */
  private static final String NL_STRING_CONSTANT = "String Constant"; //$NON-NLS-1$
  private boolean _accept_string_constant;
  
  private static final String NL_TEXT_BLOCK = "Text Block"; //$NON-NLS-1$
  private boolean _accept_text_block;

  private static final String NL_BOOLEAN_CONSTANT = "boolean Constant"; //$NON-NLS-1$
  private boolean _accept_boolean_constant;

  private static final String NL_CHAR_CONST = "char Constant"; //$NON-NLS-1$
  private boolean _accept_char_constant;

  private static final String NL_DOUBLE_CONST = "double Constant"; //$NON-NLS-1$
  private boolean _accept_double_constant;

  private static final String NL_FLOAT_CONST = "float Constant"; //$NON-NLS-1$
  private boolean _accept_float_constant;

  private static final String NL_INT_CONST = "int Constant"; //$NON-NLS-1$
  private boolean _accept_int_constant;

  /**
   * The label is lower case, unlike its neighbours, but setBit compares ignoring case, so "Long
   * Constant" matches it just as well.
   */
  private static final String NL_LONG_CONST = "long constant"; //$NON-NLS-1$
  private boolean _accept_long_constant;

  /**
   * This label is the four-letter text "null" and is matched as a string. A Java null passed to
   * setBit is dropped before any comparison, so it never sets this flag.
   */
  private static final String NL_NULL_CONST = "null"; //$NON-NLS-1$
  private boolean _accept_null;
  
  private static final String NL_TYPE_CONST = "Type Constant"; //$NON-NLS-1$
  private boolean _accept_type_constant;

  /**
   * The Method flag is read for method declarations, for names that resolve to a method, for
   * method bindings and for node code -137.
   */
  private static final String NL_METHOD = "Method"; //$NON-NLS-1$
  private boolean _accept_method;

  /**
   * The Parameter flag is read for simple names derived from a parameter, for parameter bindings
   * and for single variable declarations. In that last case it can be ORed with the Local Variable
   * flag.
   */
  private static final String NL_PARAMETER = "Parameter"; //$NON-NLS-1$
  private boolean _accept_parameter;

  private static final String NL_METHOD_ARGUMENT = "Method Argument"; //$NON-NLS-1$
  private boolean _accept_method_argument;

  private static final String NL_STATIC_INIT = "Static Initializer"; //$NON-NLS-1$
  private boolean _accept_static_initializer;

  private static final String NL_INIT = "Initializer"; //$NON-NLS-1$
  private boolean _accept_initializer;

  private static final String NL_FIELD_DECL = "Field Declaration"; //$NON-NLS-1$
  private boolean _accept_field_decl;

  private static final String NL_FIELD = "Field"; //$NON-NLS-1$
  private boolean _accept_field;

  private static final String NL_LOCAL_VAR = "Local Variable"; //$NON-NLS-1$
  private boolean _accept_local_variable;

  /**
   * The "super" label is read only for node code -113. Calls written as super(...) are governed by
   * the separate "super(b)" label.
   */
  private static final String NL_SUPER = "super"; // //$NON-NLS-1$
  private boolean _accept_super;

  private static final String NL_THIS = "this"; // //$NON-NLS-1$
  private boolean _accept_this;

  /**
   * Operator labels are written as small sample expressions. setBit compares the exact text
   * ignoring case, so a caller must pass "a+=b" with no spaces for the plus-assign flag to be set.
   */
  private static final String NL_PRE_INC = "++a"; //$NON-NLS-1$
  private boolean _accept_prefix_inc;

  private static final String NL_PRE_DEC = "--a"; //$NON-NLS-1$
  private boolean _accept_prefix_dec;

  private static final String NL_REMAINDER_ASSIGN = "a%=b"; //$NON-NLS-1$
  private boolean _accept_remainder_assign;

  private static final String NL_BIT_AND_ASSIGN = "a&=b"; //$NON-NLS-1$
  private boolean _accept_bit_and_assign;

  private static final String NL_TIMES_ASSIGN = "a*=b"; //$NON-NLS-1$
  private boolean _accept_times_assign;

  private static final String NL_POST_INC = "a++"; //$NON-NLS-1$
  private boolean _accept_posfix_inc;

  private static final String NL_PLUS_ASSIGN = "a+=b"; //$NON-NLS-1$
  private boolean _accept_plus_assign;

  private static final String NL_POST_DEC = "a--"; //$NON-NLS-1$
  private boolean _accept_postfix_dec;

  private static final String NL_MIUS_ASSIGN = "a-=b"; //$NON-NLS-1$
  private boolean _accept_mius_assign;

  private static final String NL_DIVIDE_ASSIGN = "a/=b"; //$NON-NLS-1$
  private boolean _accept_divide_assign;

  private static final String NL_LEFT_SHIFT_ASSIGN = "a<<=b"; //$NON-NLS-1$
  private boolean _accept_left_shift_assign;

  private static final String NL_ASSIGN = "a=b"; //$NON-NLS-1$
  private boolean _accept_assign;

  private static final String NL_RIGHT_SHIFT_SIGNED_ASSIGN = "a>>=b"; //$NON-NLS-1$
  private boolean _accept_right_shift_signed_assign;

  private static final String NL_RIGHT_SHIFT_UNSIGNED_ASSIGN = "a>>>=b"; //$NON-NLS-1$
  private boolean _accept_right_shift_unsigned_assign;

  private static final String NL_BIT_XOR_ASSIGN = "a^=b"; //$NON-NLS-1$
  private boolean _accept_bit_xor_assign;

  private static final String NL_BIT_OR_ASSIGN = "a|=b"; //$NON-NLS-1$
  private boolean _accept_bit_or_assign;

  /**
   * "a&b", "a^b" and "a|b" are the single-character infix operators. The doubled forms "a&&b" and
   * "a||b" have flags of their own, so accepting one never accepts the other.
   */
  private static final String NL_AMP = "a&b"; //$NON-NLS-1$
  private boolean _accept_bit_and;

  private static final String NL_CARET = "a^b"; //$NON-NLS-1$
  private boolean _accept_bit_xor;

  private static final String NL_BAR = "a|b"; //$NON-NLS-1$
  private boolean _accept_bit_or;

  private static final String NL_TIL = "~a"; //$NON-NLS-1$
  private boolean _accept_complement;

  private static final String NL_NOT_EQ = "a!=b"; //$NON-NLS-1$
  private boolean _accept_not_eq;

  private static final String NL_LT_EQ = "a<=b"; //$NON-NLS-1$
  private boolean _accept_lt_and_eq;

  private static final String NL_LT = "a<b"; //$NON-NLS-1$
  private boolean _accept_lt;

  private static final String NL_EQUAL = "a==b"; //$NON-NLS-1$
  private boolean _accept_eq;

  private static final String NL_GT_EQ = "a>=b"; //$NON-NLS-1$
  private boolean _accept_gt_and_eq;

  private static final String NL_GT = "a>b"; //$NON-NLS-1$
  private boolean _accept_gt;

  private static final String NL_NOT = "!a"; //$NON-NLS-1$
  private boolean _accept_not;

  private static final String NL_AND = "a&&b"; //$NON-NLS-1$
  private boolean _accept_conditional_and;

  private static final String NL_OR = "a||b"; // //$NON-NLS-1$
  private boolean _accept_conditional_or;

  /**
   * The Cast flag is read only for cast expression nodes. Nothing in the binding path consults it.
   */
  private static final String NL_CAST = "Cast"; //$NON-NLS-1$
  private boolean _accept_cast;

  /**
   * The method invocation flag also takes part in the OR for this(...) and super(...) constructor
   * calls, so setting "a(b)" alone accepts those calls too.
   */
  private static final String NL_OF = "a(b)"; //$NON-NLS-1$
  private boolean _accept_method_inv;

  /**
   * The "a.b" flag covers field accesses and super field accesses. It is also the fallback for
   * qualified names that get no module directive entry flag.
   */
  private static final String NL_DOT = "a.b"; //$NON-NLS-1$
  private boolean _accept_a_dot_b;

  private static final String NL_BOOL_EXP = "a?b:c"; //$NON-NLS-1$
  private boolean _accept_cond_exp;

  private static final String NL_INDEX = "a[b]"; //$NON-NLS-1$
  private boolean _accept_array_access;

  private static final String NL_INSTANCE_OF = "instanceof"; //$NON-NLS-1$
  private boolean _accept_instanceof;

  private static final String NL_NEW = "new"; //$NON-NLS-1$
  private boolean _accept_new;

  /**
   * The two constructor invocation flags are never read alone. Each is ORed with the method
   * invocation and Simple flags.
   */
  private static final String NL_CONSTRUCTOR = "this(b)"; //$NON-NLS-1$
  private boolean _accept_constructor_inv;

  private static final String NL_SUPER_CONSTRUCTOR = "super(b)"; //$NON-NLS-1$
  private boolean _accept_super_constructor_inv;

  private static final String NL_PARENTHEIZED_EXP = "(a)"; //$NON-NLS-1$
  private boolean _accept_parentheized_exp;

  /**
   * The "+a" and "-a" flags govern unary sign expressions. When the operand is a number literal,
   * the numeric constant check is ORed in as well.
   */
  private static final String NL_POS = "+a"; //$NON-NLS-1$
  private boolean _accept_positive_num;

  private static final String NL_NEG = "-a"; //$NON-NLS-1$
  private boolean _accept_negative_num;

  private static final String NL_REMAIN = "a%b"; //$NON-NLS-1$
  private boolean _accept_remainder;

  private static final String NL_PROD = "a*b"; //$NON-NLS-1$
  private boolean _accept_multiple;

  private static final String NL_SUM = "a+b"; //$NON-NLS-1$
  private boolean _accept_sum;

  private static final String NL_DIFF = "a-b"; //$NON-NLS-1$
  private boolean _accept_minus;

  private static final String NL_RATIO = "a/b"; //$NON-NLS-1$
  private boolean _accept_div;

  private static final String NL_L_SH = "a<<b"; //$NON-NLS-1$
  private boolean _accept_left_shift;

  private static final String NL_Z_R_SH = "a>>>b"; //$NON-NLS-1$
  private boolean _accept_right_shift_unsigned;

  private static final String NL_R_SH = "a>>b"; //$NON-NLS-1$
  private boolean _accept_right_shift_signed;

  private static final String NL_COMPILATION_UNIT = "Compilation Unit"; //$NON-NLS-1$
  private boolean _accept_compilation_unit;

  private static final String NL_JAVADOC = "Javadoc"; //$NON-NLS-1$
  private boolean _accept_javadoc;

  /**
   * The Header and Tags flags are read for node codes -117 and -118.
   */
  private static final String NL_HEADER = "Header"; // //$NON-NLS-1$
  private boolean _accept_javadoc_header;

  private static final String NL_TAGS = "Tags"; //$NON-NLS-1$
  private boolean _accept_javadoc_tag;

  /**
   * The comment flags are read for node codes -119 and -120. They are separate from the Javadoc
   * flag, which is read only for JAVADOC nodes.
   */
  private static final String NL_C_STYLE_COMMENT = "/*"; //$NON-NLS-1$
  private boolean _accept_c_style_comment;

  private static final String NL_SINGLE_LINE_COMMENT = "//"; //$NON-NLS-1$
  private boolean _accept_single_line_comment;

  private static final String NL_IMPORT = "import"; //$NON-NLS-1$
  private boolean _accept_import_stat;

  /**
   * The package flag serves both PACKAGE_DECLARATION nodes and package bindings.
   */
  private static final String NL_PACKAGE = "package"; //$NON-NLS-1$
  private boolean _accept_package_stat;

  private static final String NL_BLOCK = "Block"; //$NON-NLS-1$
  private boolean _accept_block_stat;

  private static final String NL_ARRAY_INITIALIZER = "Array Initializer"; //$NON-NLS-1$
  private boolean _accept_array_initializer;

  /**
   * The Simple flag covers both empty and expression statements, and it is also ORed into both
   * constructor invocation cases.
   */
  private static final String NL_SIMPLE = "Simple"; //$NON-NLS-1$
  private boolean _accept_simple_stat;

  private static final String NL_BREAK = "break"; //$NON-NLS-1$
  private boolean _accept_break_stat;

  private static final String NL_CASE = "case"; //$NON-NLS-1$
  private boolean _accept_switch_case;

  private static final String NL_CATCH = "catch"; //$NON-NLS-1$
  private boolean _accept_catch_clause;
  
  private static final String NL_YIELD = "yield"; //$NON-NLS-1$
  private boolean _accept_yield;

  private static final String NL_CONTINUE = "continue"; //$NON-NLS-1$
  private boolean _accept_continue_stat;

  private static final String NL_DECL_STMT = "Local Declaration Statement"; //$NON-NLS-1$
  private boolean _accept_decl_stat;

  private static final String NL_DO_WHILE = "do while"; //$NON-NLS-1$
  private boolean _accept_do_while_stat;

  private static final String NL_ELSE = "else"; //$NON-NLS-1$
  private boolean _accept_else_stat;

  private static final String NL_FOR = "for"; //$NON-NLS-1$
  private boolean _accept_for_stat;

  private static final String NL_IF = "if"; //$NON-NLS-1$
  private boolean _accept_if_stat;

  private static final String NL_RETURN = "return"; //$NON-NLS-1$
  private boolean _accept_return_stat;

  private static final String NL_SWITCH = "switch"; //$NON-NLS-1$
  private boolean _accept_switch_stat;
  
  /**
   * This flag has no label of its own. setBit sets it together with the switch statement flag when
   * it sees "switch", so switch statements and switch expressions are always accepted together.
   */
  private boolean _accept_switch_expr;

  private static final String NL_SYNCHRONIZED = "synchronized"; //$NON-NLS-1$
  private boolean _accept_synchronized_stat;

  private static final String NL_THROW = "throw"; //$NON-NLS-1$
  private boolean _accept_throw_stat;

  private static final String NL_TRY = "try"; //$NON-NLS-1$
  private boolean _accept_try_stat;

  private static final String NL_WHILE = "while"; // //$NON-NLS-1$
  private boolean _accept_while_stat;

  private static final String NL_LABEL = "Label"; //$NON-NLS-1$
  private boolean _accept_label_stat;

  private static final String NL_FINALLY = "finally"; //$NON-NLS-1$
  private boolean _accept_finally_block;

  private static final String NL_ASSERT = "assert"; //$NON-NLS-1$
  private boolean _accept_assert_stat;

  /**
   * The Array flag is read for ARRAY_TYPE nodes and for array type bindings. In both places it is
   * checked before any primitive classification.
   */
  private static final String NL_ARRAY = "Array"; //$NON-NLS-1$
  private boolean _accept_array_type;

  private static final String NL_CLASS = "Class"; //$NON-NLS-1$
  private boolean _accept_class_type;

  private static final String NL_INTERFACE = "Interface"; //$NON-NLS-1$
  private boolean _accept_interface_type;

  private static final String NL_EMPTY_DECL = "Empty Declaration"; //$NON-NLS-1$
  private boolean _accept_empty_declaration;

  /**
   * The primitive type labels come from IJavaCommonTypeNames rather than literals here. Their
   * flags are read both for PRIMITIVE_TYPE nodes and for primitive type bindings.
   */
  private static final String NL_BOOLEAN = IJavaCommonTypeNames.PRIMITIVE_BOOLEAN;
  private boolean _accept_bool_type;

  private static final String NL_BYTE = IJavaCommonTypeNames.PRIMITIVE_BYTE;
  private boolean _accept_byte_type;

  private static final String NL_CHAR = IJavaCommonTypeNames.PRIMITIVE_CHAR;
  private boolean _accept_char_type;

  private static final String NL_DOUBLE = IJavaCommonTypeNames.PRIMITIVE_DOUBLE;
  private boolean _accept_double_type;

  private static final String NL_FLOAT = IJavaCommonTypeNames.PRIMITIVE_FLOAT;
  private boolean _accept_float_type;

  private static final String NL_INT = IJavaCommonTypeNames.PRIMITIVE_INT;
  private boolean _accept_int_type;

  private static final String NL_LONG = IJavaCommonTypeNames.PRIMITIVE_LONG;
  private boolean _accept_long_type;

  private static final String NL_SHORT = IJavaCommonTypeNames.PRIMITIVE_SHORT;
  private boolean _accept_short_type;

  private static final String NL_VOID = IJavaCommonTypeNames.PRIMITIVE_VOID;
  private boolean _accept_void_type;

  private static final String NL_ENUM_TYPE = "Enum"; // //$NON-NLS-1$
  private boolean _accept_enum_type;

  /**
   * The Enum Constant flag is read for enum constant declarations, for simple names that report an
   * enum constant and for variable bindings that report one. In each of those places it is tested
   * before field.
   */
  private static final String NL_ENUM_CONSTANT = "Enum Constant"; // //$NON-NLS-1$
  private boolean _accept_enum_constant;

  private static final String NL_ANNOTATION_TYPE = "Annotation"; // //$NON-NLS-1$
  private boolean _accept_annotation_type;

  /**
   * Besides annotation type member declarations, this flag accepts any simple name whose parent is
   * a member value pair.
   */
  private static final String NL_ANNOTATION_TYPE_MEMBER = "Annotation Type Member"; // //$NON-NLS-1$
  private boolean _accept_annotation_type_member;

  private static final String NL_REFERENCE_LINK = "Reference Link"; // //$NON-NLS-1$
  private boolean _accept_reference_link;
  
  private static final String NL_LAMBDA_EXPRESSION = "Lambda Expression"; // //$NON-NLS-1$
  private boolean _accept_lambda_expression_link;
  
  private static final String NL_ARROW = "Arrow"; // //$NON-NLS-1$
  private boolean _accept_arrow_link;
  
  private static final String NL_METHOD_REFERENCE = "Method Reference"; // //$NON-NLS-1$
  private boolean _accept_method_ref_link;
  
  private static final String NL_COLONCOLON = "::"; // //$NON-NLS-1$
  private boolean _accept_coloncolon_link;

  /**
   * The var flag is read only for SIMPLE_TYPE nodes whose isVar is true. Other simple types get no
   * flag at all.
   */
  private static final String NL_VAR = "var"; // //$NON-NLS-1$
  private boolean _accept_var_link;
  
  private static final String NL_DIMENSION = "Dimension"; // //$NON-NLS-1$
  private boolean _accept_dimension_link;
  
  private static final String NL_BRACKET_BLOCK = "Bracket Block"; // //$NON-NLS-1$
  private boolean _accept_bracketblock_link;
  
  private static final String NL_BRACKET = "Bracket"; // //$NON-NLS-1$
  private boolean _accept_bracket_link;
  
  private static final String NL_INTERSECTION = "Intersection"; // //$NON-NLS-1$
  private boolean _accept_intersection_link;
  
  private static final String NL_ANNOTABLE_TYPE = "Annotable Type"; // //$NON-NLS-1$
  private boolean _accept_annotabletype_link;
  
  private static final String NL_MODULE_DECLARATION = "Module Declaration"; // //$NON-NLS-1$
  private boolean _accept_module_declaration_link;
  
  private static final String NL_REQUIRES_DIRECTIVE = "Requires Directive"; // //$NON-NLS-1$
  private boolean _accept_requires_directive_link;
  
  private static final String NL_OPENS_DIRECTIVE = "Opens Directive"; // //$NON-NLS-1$
  private boolean _accept_opens_directive_link;
  
  private static final String NL_PROVIDES_DIRECTIVE = "Provides Directive"; // //$NON-NLS-1$
  private boolean _accept_provides_directive_link;
  
  private static final String NL_EXPORTS_DIRECTIVE = "Exports Directive"; // //$NON-NLS-1$
  private boolean _accept_exports_directive_link;
  
  private static final String NL_USES_DIRECTIVE = "Uses Directive"; // //$NON-NLS-1$
  private boolean _accept_uses_directive_link;
  
  /**
   * The three entry flags apply only to a name that sits in its parent directive's modules or
   * implementations list. They are distinct from the flags for the directive nodes themselves.
   */
  private static final String NL_EXPORTS_ENTRY = "Exports Entry"; // //$NON-NLS-1$
  private boolean _accept_exports_entry_link;
  
  private static final String NL_OPENS_ENTRY = "Opens Entry"; // //$NON-NLS-1$
  private boolean _accept_opens_entry_link;
  
  private static final String NL_PROVIDES_ENTRY = "Provides Entry"; // //$NON-NLS-1$
  private boolean _accept_provides_entry_link;
  
  private static final String NL_RECORD = "Record"; // //$NON-NLS-1$
  private boolean _accept_record_type;

  /**
   * Sorts a binding into a category and returns the flag for it. Null bindings and synthetic ones
   * are rejected before any flag is read. A kind other than PACKAGE, TYPE, VARIABLE and
   * METHOD leaves _accept as it was. When called from accept, that means false.
   */
  private boolean visit(IXBinding binding) {
    // accept already screens out null bindings before calling here, so from that path the test
    // that can still reject is the synthetic one. Returning false here leaves _accept as accept
    // set it.
    if (XASTNodeUtil.isNullBinding(binding) || binding.isSynthetic())
      return false;

    final int kind = binding.getKind();
    switch (kind) {
    case IXBinding.PACKAGE: // package
      // A package binding reuses the flag that package declaration nodes use, so one "package"
      // label accepts both.
      _accept = _accept_package_stat;
      break;
    case IXBinding.TYPE: { // type
      IXTypeBinding tb = (IXTypeBinding)binding;
      // The array test comes first, so an array whose element type is int gets the Array flag and
      // never reaches the primitive tests.
      if (tb.isArray())
        _accept = _accept_array_type;
      else if (tb.isPrimitive()) {
        // These branches OR into _accept rather than assign to it. Because accept has just cleared
        // _accept, the result equals the single flag. For example, an int binding with only "int"
        // set gives false|true = true. Only the first test that reports true is used.
        if (tb.isIntegerType())
          _accept |= _accept_int_type;
        else if (tb.isVoidType())
          _accept |= _accept_void_type;
        else if (tb.isBooleanType())
          _accept |= _accept_bool_type;
        else if (tb.isByteType())
          _accept |= _accept_byte_type;
        else if (tb.isCharType())
          _accept |= _accept_char_type;
        else if (tb.isDoubleType())
          _accept |= _accept_double_type;
        else if (tb.isFloatType())
          _accept |= _accept_float_type;
        else if (tb.isLongType())
          _accept |= _accept_long_type;
        else if (tb.isShortType())
          _accept |= _accept_short_type;
        else
          error("Unknown primitive type: " + tb.getKey(), new Throwable()); //$NON-NLS-1$
      }
      else {
        // Interface is tested before annotation, enum and record, so a binding that reports both
        // isInterface and isAnnotation is judged by the Interface flag alone. Any reference type
        // that reports none of these falls to the Class flag.
        if (tb.isInterface())
          _accept |= _accept_interface_type;
        else if (tb.isAnnotation())
          _accept |= _accept_annotation_type;
        else if (tb.isEnum())
          _accept |= _accept_enum_type;
        else if (tb.isRecord())
          _accept |= _accept_record_type;
        else
          _accept |= _accept_class_type;
      }
      break;
    }
    case IXBinding.VARIABLE: { // variable
      IXVariableBinding vb = (IXVariableBinding)binding;
      // The order is enum constant, then field, then parameter. Any variable that reports none of
      // these is treated as a local variable.
      if(vb.isEnumConstant())
        _accept = _accept_enum_constant;
      else if (vb.isField())
        _accept = _accept_field;
      else if (vb.isParameter())
        _accept = _accept_parameter;
      else
        _accept = _accept_local_variable;
      break;
    }
    // Method bindings use the same flag as method declarations and method names.
    case IXBinding.METHOD: // method
      _accept = _accept_method;
      break;
    // Binding kinds not listed above set no flag, so from accept they come out false.
    default:
      break;
    }
    // The result is also left in _accept, which is the value accept returns.
    return _accept;
  }

  /**
   * Maps a syntax node to a flag by its node code. Some cases look further, at the operator, the
   * literal, the parent or what a name resolves to. Each handled case assigns _accept. Unhandled
   * codes, and operator chains where no operator matches, leave it false as accept set it. A null
   * node returns false without touching _accept.
   */
  private boolean visit(IXASTNode node) {
    if (node == null) {
      return false;
    }

    final int node_type = node.getNodeType();
    switch (node_type) {

    case IXASTNode.IMPORT_DECLARATION:
      _accept = _accept_import_stat;
      break;

    case IXASTNode.PACKAGE_DECLARATION:
      _accept = _accept_package_stat;
      break;

    case IXASTNode.BLOCK:
      _accept = _accept_block_stat;
      break;

    case IXASTNode.ARRAY_INITIALIZER:
      _accept = _accept_array_initializer;
      break;

    // Empty statements and expression statements share the Simple flag.
    case IXASTNode.EMPTY_STATEMENT:
    case IXASTNode.EXPRESSION_STATEMENT:
      _accept = _accept_simple_stat;
      break;

    case IXASTNode.BREAK_STATEMENT:
      _accept = _accept_break_stat;
      break;

    case IXASTNode.SWITCH_CASE:
      _accept = _accept_switch_case;
      break;

    // This can only be true when the "switch" label was set, because that is the only place setBit
    // raises the switch expression flag.
    case IXASTNode.SWITCH_EXPRESSION:
      _accept = _accept_switch_expr;
      break;
      
    case IXASTNode.CATCH_CLAUSE:
      _accept = _accept_catch_clause;
      break;
      
    case IXASTNode.YIELD_STATEMENT:
      _accept = _accept_yield;
      break;  
      
    case IXASTNode.CONTINUE_STATEMENT:
      _accept = _accept_continue_stat;
      break;

    case IXASTNode.VARIABLE_DECLARATION_STATEMENT:
      _accept = _accept_decl_stat;
      break;

    case IXASTNode.DO_STATEMENT:
      _accept = _accept_do_while_stat;
      break;

    case IXASTNode.FOR_STATEMENT:
    // Classic and enhanced for loops share one flag, so a rule cannot tell them apart.
    case IXASTNode.ENHANCED_FOR_STATEMENT:
      _accept = _accept_for_stat;
      break;

    case IXASTNode.IF_STATEMENT:
      _accept = _accept_if_stat;
      break;

    // Node code -125 has no named constant here. It selects the flag for the "else" label.
    case -125:
      _accept = _accept_else_stat;
      break;

    case IXASTNode.RETURN_STATEMENT:
      _accept = _accept_return_stat;
      break;

    case IXASTNode.SWITCH_STATEMENT:
      _accept = _accept_switch_stat;
      break;

    case IXASTNode.SYNCHRONIZED_STATEMENT:
      _accept = _accept_synchronized_stat;
      break;

    case IXASTNode.THROW_STATEMENT:
      _accept = _accept_throw_stat;
      break;

    case IXASTNode.TRY_STATEMENT:
      _accept = _accept_try_stat;
      break;

    // Node code -126 selects the flag for the "finally" label.
    case -126:
      _accept = _accept_finally_block;
      break;

    case IXASTNode.WHILE_STATEMENT:
      _accept = _accept_while_stat;
      break;

    case IXASTNode.LABELED_STATEMENT:
      _accept = _accept_label_stat;
      break;

    case IXASTNode.ANNOTATION_TYPE_MEMBER_DECLARATION:
      _accept = _accept_annotation_type_member;
      break;
      
    case IXASTNode.ASSERT_STATEMENT:
      _accept = _accept_assert_stat;
      break;

    case IXASTNode.TEXT_BLOCK:
      _accept = _accept_text_block;
      break;
      
      // constants
    case IXASTNode.STRING_LITERAL:
      _accept = _accept_string_constant;
      break;
      
    case IXASTNode.CHARACTER_LITERAL:
      _accept = _accept_char_constant;
      break;

    case IXASTNode.BOOLEAN_LITERAL:
      _accept = _accept_boolean_constant;
      break;

    // The inherited checkIsAcceptNumberLiteral gets the four numeric constant flags in the order
    // int, double, long, float. The same call is reused below for literals under a unary plus or
    // minus.
    case IXASTNode.NUMBER_LITERAL: {
      IXNumberLiteral nl = ((IXNumberLiteral)node);
      _accept = checkIsAcceptNumberLiteral(nl, _accept_int_constant, _accept_double_constant, _accept_long_constant, _accept_float_constant);
      break;
    }

    case IXASTNode.NULL_LITERAL:
      _accept = _accept_null;
      break;

    case IXASTNode.TYPE_LITERAL:
      _accept = _accept_type_constant;
      break;
      
      // operators
    case IXASTNode.ARRAY_ACCESS:
      _accept = _accept_array_access;
      break;

    // Each assignment operator maps to its own flag. An operator absent from this chain leaves
    // _accept false.
    case IXASTNode.ASSIGNMENT: {
      IXAssignment assign = ((IXAssignment)node);
      IXAssignment.Operator assign_op = assign.getOperator();
      if (IXAssignment.Operator.ASSIGN.equals(assign_op)) {
        _accept = _accept_assign;
      }
      else if (IXAssignment.Operator.BIT_AND_ASSIGN.equals(assign_op)) {
        _accept = _accept_bit_and_assign;
      }
      else if (IXAssignment.Operator.BIT_OR_ASSIGN.equals(assign_op)) {
        _accept = _accept_bit_or_assign;
      }
      else if (IXAssignment.Operator.BIT_XOR_ASSIGN.equals(assign_op)) {
        _accept = _accept_bit_xor_assign;
      }
      else if (IXAssignment.Operator.DIVIDE_ASSIGN.equals(assign_op)) {
        _accept = _accept_divide_assign;
      }
      else if (IXAssignment.Operator.LEFT_SHIFT_ASSIGN.equals(assign_op)) {
        _accept = _accept_left_shift_assign;
      }
      else if (IXAssignment.Operator.MINUS_ASSIGN.equals(assign_op)) {
        _accept = _accept_mius_assign;
      }
      else if (IXAssignment.Operator.PLUS_ASSIGN.equals(assign_op)) {
        _accept = _accept_plus_assign;
      }
      else if (IXAssignment.Operator.REMAINDER_ASSIGN.equals(assign_op)) {
        _accept = _accept_remainder_assign;
      }
      else if (IXAssignment.Operator.RIGHT_SHIFT_SIGNED_ASSIGN.equals(assign_op)) {
        _accept = _accept_right_shift_signed_assign;
      }
      else if (IXAssignment.Operator.RIGHT_SHIFT_UNSIGNED_ASSIGN.equals(assign_op)) {
        _accept = _accept_right_shift_unsigned_assign;
      }
      else if (IXAssignment.Operator.TIMES_ASSIGN.equals(assign_op)) {
        _accept = _accept_times_assign;
      }
      break;
    }

    case IXASTNode.CONDITIONAL_EXPRESSION:
      _accept = _accept_cond_exp;
      break;

    // AND here is the bitwise & and CONDITIONAL_AND is &&. They are tied to the labels "a&b" and
    // "a&&b" respectively, and the same split holds for OR and CONDITIONAL_OR.
    case IXASTNode.INFIX_EXPRESSION: {
      IXInfixExpression infix = ((IXInfixExpression)node);
      IXInfixExpression.Operator infix_op = infix.getOperator();
      if (IXInfixExpression.Operator.AND.equals(infix_op)) {
        _accept = _accept_bit_and;
      }
      else if (IXInfixExpression.Operator.CONDITIONAL_AND.equals(infix_op)) {
        _accept = _accept_conditional_and;
      }
      else if (IXInfixExpression.Operator.CONDITIONAL_OR.equals(infix_op)) {
        _accept = _accept_conditional_or;
      }
      else if (IXInfixExpression.Operator.DIVIDE.equals(infix_op)) {
        _accept = _accept_div;
      }
      else if (IXInfixExpression.Operator.EQUALS.equals(infix_op)) {
        _accept = _accept_eq;
      }
      else if (IXInfixExpression.Operator.GREATER.equals(infix_op)) {
        _accept = _accept_gt;
      }
      else if (IXInfixExpression.Operator.GREATER_EQUALS.equals(infix_op)) {
        _accept = _accept_gt_and_eq;
      }
      else if (IXInfixExpression.Operator.LEFT_SHIFT.equals(infix_op)) {
        _accept = _accept_left_shift;
      }
      else if (IXInfixExpression.Operator.LESS.equals(infix_op)) {
        _accept = _accept_lt;
      }
      else if (IXInfixExpression.Operator.LESS_EQUALS.equals(infix_op)) {
        _accept = _accept_lt_and_eq;
      }
      else if (IXInfixExpression.Operator.MINUS.equals(infix_op)) {
        _accept = _accept_minus;
      }
      else if (IXInfixExpression.Operator.NOT_EQUALS.equals(infix_op)) {
        _accept = _accept_not_eq;
      }
      else if (IXInfixExpression.Operator.OR.equals(infix_op)) {
        _accept = _accept_bit_or;
      }
      else if (IXInfixExpression.Operator.PLUS.equals(infix_op)) {
        _accept = _accept_sum;
      }
      else if (IXInfixExpression.Operator.REMAINDER.equals(infix_op)) {
        _accept = _accept_remainder;
      }
      else if (IXInfixExpression.Operator.RIGHT_SHIFT_SIGNED.equals(infix_op)) {
        _accept = _accept_right_shift_signed;
      }
      else if (IXInfixExpression.Operator.RIGHT_SHIFT_UNSIGNED.equals(infix_op)) {
        _accept = _accept_right_shift_unsigned;
      }
      else if (IXInfixExpression.Operator.TIMES.equals(infix_op)) {
        _accept = _accept_multiple;
      }
      else if (IXInfixExpression.Operator.XOR.equals(infix_op)) {
        _accept = _accept_bit_xor;
      }
      break;
    }

    // Plain and pattern-matching instanceof share one flag.
    case IXASTNode.INSTANCEOF_EXPRESSION:
    case IXASTNode.PATTERN_INSTANCEOF_EXPRESSION:
      _accept = _accept_instanceof;
      break;

    case IXASTNode.POSTFIX_EXPRESSION: {
      IXPostfixExpression postfix = ((IXPostfixExpression)node);
      IXPostfixExpression.Operator postfix_op = postfix.getOperator();
      if (IXPostfixExpression.Operator.DECREMENT.equals(postfix_op)) {
        _accept = _accept_postfix_dec;
      }
      else if (IXPostfixExpression.Operator.INCREMENT.equals(postfix_op)) {
        _accept = _accept_posfix_inc;
      }
      break;
    }

    case IXASTNode.PREFIX_EXPRESSION: {
      IXPrefixExpression prefix = ((IXPrefixExpression)node);
      // The operand is fetched up front because both sign branches below test whether it is a
      // number literal.
      IXExpression prefix_operand = prefix.getOperand();
      IXPrefixExpression.Operator prefix_op = prefix.getOperator();
      if (IXPrefixExpression.Operator.COMPLEMENT.equals(prefix_op)) {
        _accept = _accept_complement;
      }
      else if (IXPrefixExpression.Operator.DECREMENT.equals(prefix_op)) {
        _accept = _accept_prefix_dec;
      }
      else if (IXPrefixExpression.Operator.INCREMENT.equals(prefix_op)) {
        _accept = _accept_prefix_inc;
      }
      else if (IXPrefixExpression.Operator.MINUS.equals(prefix_op)) {
        // The result is the "-a" flag ORed with the literal check. With only "-a" set, both -5 and
        // -x are accepted. With only numeric constant flags set, -5 is accepted when the literal
        // check passes, and -x is not, because its operand is not a NUMBER_LITERAL.
        _accept = _accept_negative_num;
        if(prefix_operand.getNodeType() == IXASTNode.NUMBER_LITERAL) {
          _accept |= checkIsAcceptNumberLiteral((IXNumberLiteral)prefix_operand, _accept_int_constant, _accept_double_constant, _accept_long_constant, _accept_float_constant);
        }
      }
      else if (IXPrefixExpression.Operator.NOT.equals(prefix_op)) {
        _accept = _accept_not;
      }
      else if (IXPrefixExpression.Operator.PLUS.equals(prefix_op)) {
        // This mirrors the minus branch: the "+a" flag, ORed with the literal check when the
        // operand is a number literal.
        _accept = _accept_positive_num;
        if(prefix_operand.getNodeType() == IXASTNode.NUMBER_LITERAL) {
          _accept |= checkIsAcceptNumberLiteral((IXNumberLiteral)prefix_operand, _accept_int_constant, _accept_double_constant, _accept_long_constant, _accept_float_constant);
        }
      }

      break;
    }
    // Array creation and class instance creation both use the "new" flag.
    case IXASTNode.ARRAY_CREATION:
    case IXASTNode.CLASS_INSTANCE_CREATION:
      _accept = _accept_new;
      break;

    case IXASTNode.PARENTHESIZED_EXPRESSION:
      _accept = _accept_parentheized_exp;
      break;

      // types
    case IXASTNode.SIMPLE_TYPE:
      // Only a var type gets a flag. A simple type such as String in a declaration leaves _accept
      // false.
      if (((IXSimpleType)node).isVar())
      {
        _accept = _accept_var_link;
      }
      break;

    case IXASTNode.PRIMITIVE_TYPE: {
      IXPrimitiveType ptype = (IXPrimitiveType)node;
      IXPrimitiveType.Code pcode = ptype.getPrimitiveTypeCode();
      if (IXPrimitiveType.BOOLEAN.equals(pcode)) {
        _accept = _accept_bool_type;
      }
      else if (IXPrimitiveType.BYTE.equals(pcode)) {
        _accept = _accept_byte_type;
      }
      else if (IXPrimitiveType.CHAR.equals(pcode)) {
        _accept = _accept_char_type;
      }
      else if (IXPrimitiveType.DOUBLE.equals(pcode)) {
        _accept = _accept_double_type;
      }
      else if (IXPrimitiveType.FLOAT.equals(pcode)) {
        _accept = _accept_float_type;
      }
      else if (IXPrimitiveType.INT.equals(pcode)) {
        _accept = _accept_int_type;
      }
      else if (IXPrimitiveType.LONG.equals(pcode)) {
        _accept = _accept_long_type;
      }
      else if (IXPrimitiveType.SHORT.equals(pcode)) {
        _accept = _accept_short_type;
      }
      else if (IXPrimitiveType.VOID.equals(pcode)) {
        _accept = _accept_void_type;
      }
      break;
    }

    case IXASTNode.ARRAY_TYPE:
      _accept = _accept_array_type;
      break;

    // Only interface versus class is decided here. Enums, records and annotation types have their
    // own node codes further down.
    case IXASTNode.TYPE_DECLARATION: {
      IXTypeDeclaration tdecl = (IXTypeDeclaration)node;
      if (tdecl.isInterface()) {
        _accept = _accept_interface_type;
      }
      else {
        _accept = _accept_class_type;
      }
      break;
    }

    // An anonymous class body counts as a class, so the Class label accepts it with no separate
    // setting.
    case IXASTNode.ANONYMOUS_CLASS_DECLARATION:
      _accept = _accept_class_type;
      break;

      // method declaration
    case IXASTNode.METHOD_DECLARATION:
    // METHOD_DECLARATION and node code -137 both answer to the Method flag.
    case -137:
      _accept = _accept_method;
      break;

    // Node code -138 answers to the Method Argument flag, the only place in this file that reads
    // that flag.
    case -138:
      _accept = _accept_method_argument;
      break;

    // Static and instance initializers have separate flags, decided by isStaticInitializer.
    case IXASTNode.INITIALIZER: {
      IXInitializer initializer = (IXInitializer)node;
      if (initializer.isStaticInitializer()) {
        _accept = _accept_static_initializer;
      }
      else {
        _accept = _accept_initializer;
      }
      break;
    }

    case IXASTNode.FIELD_DECLARATION:
      _accept = _accept_field_decl;
      break;

    case IXASTNode.ANNOTATION_TYPE_DECLARATION:
      _accept = _accept_annotation_type;
      break;
      
    case IXASTNode.ENUM_DECLARATION:
      _accept = _accept_enum_type;
      break;
      
    case IXASTNode.ENUM_CONSTANT_DECLARATION:
      _accept = _accept_enum_constant;
      break;
    
    case -136:
      _accept = _accept_empty_declaration;
      break;

    case IXASTNode.RECORD_DECLARATION:
      _accept = _accept_record_type;
      break;

      // method invocation
    case IXASTNode.METHOD_INVOCATION:
    case IXASTNode.SUPER_METHOD_INVOCATION:
      _accept = _accept_method_inv;
      break;

    // The | operator evaluates all three flags. For example, with only "Simple" set, a super(...)
    // call is accepted as false|false|true = true.
    case IXASTNode.SUPER_CONSTRUCTOR_INVOCATION:
      _accept = _accept_super_constructor_inv | _accept_method_inv | _accept_simple_stat;
      break;

    case IXASTNode.CONSTRUCTOR_INVOCATION:
      _accept = _accept_constructor_inv | _accept_method_inv | _accept_simple_stat;
      break;

      // names
    case IXASTNode.MODULE_DECLARATION:
      _accept = _accept_module_declaration_link; 
      break;
      
    case IXASTNode.REQUIRES_DIRECTIVE:
      _accept = _accept_requires_directive_link; 
      break;

    case IXASTNode.OPENS_DIRECTIVE:
      _accept = _accept_opens_directive_link;
      break;
        
    case IXASTNode.PROVIDES_DIRECTIVE:
      _accept = _accept_provides_directive_link;
      break;
        
    case IXASTNode.EXPORTS_DIRECTIVE:
      _accept = _accept_exports_directive_link;
      break;
      
    case IXASTNode.USES_DIRECTIVE:
      _accept = _accept_uses_directive_link;
      break;

    // A qualified name gets an entry flag only when it is an element of its parent's list: modules
    // for exports and opens, implementations for provides. A name in a provides directive that is
    // not in its implementations list gets no entry flag here.
    case IXASTNode.QUALIFIED_NAME: {
      IXQualifiedName qualified_name = (IXQualifiedName)node;
      IXASTNode qualified_parent = qualified_name.getParent();
      if(qualified_parent != null) {
        if(qualified_parent.getNodeType() == IXASTNode.EXPORTS_DIRECTIVE) {
          if(((IXExportsDirective)qualified_parent).modules().contains(node)) {
            _accept = _accept_exports_entry_link;
          }
        } else if(qualified_parent.getNodeType() == IXASTNode.OPENS_DIRECTIVE) {
          if(((IXOpensDirective)qualified_parent).modules().contains(node)) {
            _accept = _accept_opens_entry_link;
          }
        } else if(qualified_parent.getNodeType() == IXASTNode.PROVIDES_DIRECTIVE) {
          if(((IXProvidesDirective)qualified_parent).implementations().contains(node)) {
            _accept = _accept_provides_entry_link;
          }
        }
      }
        
      // If no entry flag applied, or the applied one was off, the name falls back to the "a.b"
      // flag. For example, a module name in an exports list with only "a.b" set is still accepted.
      if(!_accept) _accept = _accept_a_dot_b;
      break;
    }

    // Simple names first get the same directive checks as qualified names. Any simple name whose
    // parent is a member value pair gets the annotation member flag, whichever child of the pair
    // it is.
    case IXASTNode.SIMPLE_NAME: {
      IXSimpleName simple_name = (IXSimpleName)node;
      IXASTNode simple_parent = simple_name.getParent();
      
      if(simple_parent != null) {
        if(simple_parent.getNodeType() == IXASTNode.EXPORTS_DIRECTIVE) {
          if(((IXExportsDirective)simple_parent).modules().contains(node)) {
            _accept = _accept_exports_entry_link;
          }
        } else if(simple_parent.getNodeType() == IXASTNode.OPENS_DIRECTIVE) {
          if(((IXOpensDirective)simple_parent).modules().contains(node)) {
            _accept = _accept_opens_entry_link;
          }
        } else if(simple_parent.getNodeType() == IXASTNode.PROVIDES_DIRECTIVE) {
          if(((IXProvidesDirective)simple_parent).implementations().contains(node)) {
            _accept = _accept_provides_entry_link;
          }
        } else if(simple_parent.getNodeType() == IXASTNode.MEMBER_VALUE_PAIR) {
            _accept = _accept_annotation_type_member;
        } 
      }

      // A parent-based flag that came out true ends the case. If it came out false, classification
      // continues by what the name resolves to, so a name inside a directive can still be
      // accepted, for example as a type.
      if (_accept)
        break;
      
      // Type names are tested in the order interface, record, class, enum, annotation, and the
      // first true test decides the flag. A type name that reports none of them leaves _accept
      // false.
      if (simple_name.isType()) {
        if(simple_name.isInterface()) {
          _accept = _accept_interface_type;
          break;
        }
        if(simple_name.isRecord()) {
          _accept = _accept_record_type;
          break;
        }
        if (simple_name.isClass()) {
          _accept = _accept_class_type;
          break;
        }
        if(simple_name.isEnum()) {
          _accept = _accept_enum_type;
          break;
        }
        if (simple_name.isAnnotation()) {
          _accept = _accept_annotation_type;
          break;
        }
      }
      else if (simple_name.isMethod()) {
        _accept = _accept_method;
        break;
      }
      else if (simple_name.isVariable()) {
        // Variable names are tested in the order enum constant, field, derived-from-parameter, and
        // any other variable counts as local. A name that is none of type, method or variable
        // leaves _accept false.
        if(simple_name.isEnumConstant()){
          _accept = _accept_enum_constant;
          break;
        }
        if (simple_name.isField()) {
          _accept = _accept_field;
          break;
        }
        if(simple_name.isDerivedFromParameter()) {
          _accept = _accept_parameter;
          break;
        }
          _accept = _accept_local_variable;
      }
      break;
    }

    case IXASTNode.SINGLE_VARIABLE_DECLARATION: {
      IXSingleVariableDeclaration variableDecl = (IXSingleVariableDeclaration) node;
      IXVariableBinding variableBinding = variableDecl.resolveBinding();
      // If the binding resolves and reports a parameter, only the Parameter flag counts. With no
      // binding, or a binding that is not a parameter, either flag accepts the declaration. For
      // example, with only "Local Variable" set, an unresolved declaration gives false|true =
      // true.
      if(variableBinding != null && variableBinding.isParameter()) {
        _accept = _accept_parameter;
      } 
      else {
        _accept = _accept_parameter | _accept_local_variable;
      }
      break;
    }

    case IXASTNode.VARIABLE_DECLARATION_FRAGMENT:
      // This case has no braces, so vdf and parent are in scope for the rest of the switch block.
      // A later case that declares a local with either name would not compile.
      IXVariableDeclarationFragment vdf = (IXVariableDeclarationFragment)node;
      IXASTNode parent = vdf.getParent();
      // A fragment under a field declaration is a field, and under any other parent it is a local
      // variable. A fragment with no parent is left false.
      if(parent != null) {
        if (parent.getNodeType() == IXASTNode.FIELD_DECLARATION) {
          _accept = _accept_field;
        }
        else {
          _accept = _accept_local_variable;
        }
      }
      break;

    case -113: 
      _accept = _accept_super;
      break;

    case IXASTNode.THIS_EXPRESSION:
    // THIS_EXPRESSION and node code -114 share the "this" flag.
    case -114:
      _accept = _accept_this;
      break;

    case IXASTNode.FIELD_ACCESS:
      _accept = _accept_a_dot_b;
      break;

    // Super field accesses and node codes -122 and -123 join plain field accesses under the "a.b"
    // flag.
    case IXASTNode.SUPER_FIELD_ACCESS:
    case -122:
    case -123:
      _accept = _accept_a_dot_b;
      break;

    case IXASTNode.INTERSECTION_TYPE:
      _accept = _accept_intersection_link;
      break;

    case IXASTNode.DIMENSION:
      _accept = _accept_dimension_link;
      break;

    // NAME_QUALIFIED_TYPE answers to the Annotable Type flag, the only node code that reads it.
    case IXASTNode.NAME_QUALIFIED_TYPE:
      _accept = _accept_annotabletype_link;
      break;

    case IXASTNode.COMPILATION_UNIT:
      _accept = _accept_compilation_unit;
      break;

      // javadoc and comments
    case IXASTNode.JAVADOC:
      _accept = _accept_javadoc;
      break;

    case -117:
      _accept = _accept_javadoc_header;
      break;

    case -118:
      _accept = _accept_javadoc_tag;
      break;

    case -119:
      _accept = _accept_c_style_comment;
      break;

    case -120:
      _accept = _accept_single_line_comment;
      break;

    case IXASTNode.CAST_EXPRESSION:
      _accept = _accept_cast;
      break;

    // All four method reference node kinds share one flag. The "::" token itself is governed
    // separately through node code -149.
    case IXASTNode.CREATION_REFERENCE:
    case IXASTNode.EXPRESSION_METHOD_REFERENCE:
    case IXASTNode.SUPER_METHOD_REFERENCE:
    case IXASTNode.TYPE_METHOD_REFERENCE:
      _accept = _accept_method_ref_link;
      break;

    case IXASTNode.LAMBDA_EXPRESSION:
      _accept = _accept_lambda_expression_link;
      break;

    case -148: 
      _accept = _accept_arrow_link;
      break;

    case -149:
      _accept = _accept_coloncolon_link;
      break;

    case IXASTNode.MEMBER_REF:
    case IXASTNode.METHOD_REF:
      _accept = _accept_reference_link;
      break;

    case -106:
      _accept = _accept_bracket_link;
      break;

    case -139:
      _accept = _accept_bracketblock_link;
      break;

    // A question mark is accepted only when its parent has node code WILDCARD_TYPE. It is then
    // accepted if either the Class or the Interface flag is on. With any other parent, or none, it
    // is not accepted.
    case -111:
      IXQMark qmark = (IXQMark)node;
      IXASTNode qmark_parent = qmark.getParent();
      if(qmark_parent != null) {
        if(qmark_parent.getNodeType() == IXASTNode.WILDCARD_TYPE) {
          _accept = _accept_class_type;
          _accept |= _accept_interface_type;
        }
      }
      break;

    default:
      break;
    }
    // The return value also stays in _accept, which is the field accept reads.
    return _accept;
  }

  /**
   * Turns one label into one flag. Labels are compared ignoring case against the constants in a
   * fixed order, and the first match wins. A label equal, ignoring case, to an earlier one would
   * never reach its own branch. Flags are only ever set to true, so a repeated label has no effect
   * and labels from successive calls add up.
   */
  @Override
  public void setBit(String nl) {
    // A null label is ignored silently, unlike an unknown label, which throws.
    if (nl == null)
      return;

    // For example, "A+=B" fails every test up to the plus-assign one, which matches ignoring case
    // and raises only that flag.
    if (NL_STRING_CONSTANT.equalsIgnoreCase(nl)) {
      _accept_string_constant = true;
    }
    else if (NL_TEXT_BLOCK.equalsIgnoreCase(nl)) {
      _accept_text_block = true;
    }
    else if (NL_BOOLEAN_CONSTANT.equalsIgnoreCase(nl)) {
      _accept_boolean_constant = true;
    }
    else if (NL_CHAR_CONST.equalsIgnoreCase(nl)) {
      _accept_char_constant = true;
    }
    else if (NL_DOUBLE_CONST.equalsIgnoreCase(nl)) {
      _accept_double_constant = true;
    }
    else if (NL_FLOAT_CONST.equalsIgnoreCase(nl)) {
      _accept_float_constant = true;
    }
    else if (NL_INT_CONST.equalsIgnoreCase(nl)) {
      _accept_int_constant = true;
    }
    else if (NL_LONG_CONST.equalsIgnoreCase(nl)) {
      _accept_long_constant = true;
    }
    else if (NL_NULL_CONST.equalsIgnoreCase(nl)) {
      _accept_null = true;
    }
    else if (NL_TYPE_CONST.equalsIgnoreCase(nl)) {
      _accept_type_constant = true;
    }
    else if (NL_METHOD.equalsIgnoreCase(nl)) {
      _accept_method = true;
    }
    else if (NL_PARAMETER.equalsIgnoreCase(nl)) {
      _accept_parameter = true;
    }
    else if (NL_METHOD_ARGUMENT.equalsIgnoreCase(nl)) {
      _accept_method_argument = true;
    }
    else if (NL_STATIC_INIT.equalsIgnoreCase(nl)) {
      _accept_static_initializer = true;
    }
    else if (NL_INIT.equalsIgnoreCase(nl)) {
      _accept_initializer = true;
    }
    else if (NL_FIELD_DECL.equalsIgnoreCase(nl)) {
      _accept_field_decl = true;
    }
    else if (NL_FIELD.equalsIgnoreCase(nl)) {
      _accept_field = true;
    }
    else if (NL_LOCAL_VAR.equalsIgnoreCase(nl)) {
      _accept_local_variable = true;
    }
    else if (NL_SUPER.equalsIgnoreCase(nl)) {
      _accept_super = true;
    }
    else if (NL_THIS.equalsIgnoreCase(nl)) {
      _accept_this = true;
    }
    else if (NL_PRE_INC.equalsIgnoreCase(nl)) {
      _accept_prefix_inc = true;
    }
    else if (NL_PRE_DEC.equalsIgnoreCase(nl)) {
      _accept_prefix_dec = true;
    }
    else if (NL_REMAINDER_ASSIGN.equalsIgnoreCase(nl)) {
      _accept_remainder_assign = true;
    }
    else if (NL_BIT_AND_ASSIGN.equalsIgnoreCase(nl)) {
      _accept_bit_and_assign = true;
    }
    else if (NL_TIMES_ASSIGN.equalsIgnoreCase(nl)) {
      _accept_times_assign = true;
    }
    else if (NL_POST_INC.equalsIgnoreCase(nl)) {
      _accept_posfix_inc = true;
    }
    else if (NL_PLUS_ASSIGN.equalsIgnoreCase(nl)) {
      _accept_plus_assign = true;
    }
    else if (NL_POST_DEC.equalsIgnoreCase(nl)) {
      _accept_postfix_dec = true;
    }
    else if (NL_MIUS_ASSIGN.equalsIgnoreCase(nl)) {
      _accept_mius_assign = true;
    }
    else if (NL_DIVIDE_ASSIGN.equalsIgnoreCase(nl)) {
      _accept_divide_assign = true;
    }
    else if (NL_LEFT_SHIFT_ASSIGN.equalsIgnoreCase(nl)) {
      _accept_left_shift_assign = true;
    }
    else if (NL_ASSIGN.equalsIgnoreCase(nl)) {
      _accept_assign = true;
    }
    else if (NL_RIGHT_SHIFT_SIGNED_ASSIGN.equalsIgnoreCase(nl)) {
      _accept_right_shift_signed_assign = true;
    }
    else if (NL_RIGHT_SHIFT_UNSIGNED_ASSIGN.equalsIgnoreCase(nl)) {
      _accept_right_shift_unsigned_assign = true;
    }
    else if (NL_BIT_XOR_ASSIGN.equalsIgnoreCase(nl)) {
      _accept_bit_xor_assign = true;
    }
    else if (NL_BIT_OR_ASSIGN.equalsIgnoreCase(nl)) {
      _accept_bit_or_assign = true;
    }
    else if (NL_AMP.equalsIgnoreCase(nl)) {
      _accept_bit_and = true;
    }
    else if (NL_CARET.equalsIgnoreCase(nl)) {
      _accept_bit_xor = true;
    }
    else if (NL_BAR.equalsIgnoreCase(nl)) {
      _accept_bit_or = true;
    }
    else if (NL_TIL.equalsIgnoreCase(nl)) {
      _accept_complement = true;
    }
    else if (NL_NOT_EQ.equalsIgnoreCase(nl)) {
      _accept_not_eq = true;
    }
    else if (NL_LT_EQ.equalsIgnoreCase(nl)) {
      _accept_lt_and_eq = true;
    }
    else if (NL_LT.equalsIgnoreCase(nl)) {
      _accept_lt = true;
    }
    else if (NL_EQUAL.equalsIgnoreCase(nl)) {
      _accept_eq = true;
    }
    else if (NL_GT_EQ.equalsIgnoreCase(nl)) {
      _accept_gt_and_eq = true;
    }
    else if (NL_GT.equalsIgnoreCase(nl)) {
      _accept_gt = true;
    }
    else if (NL_NOT.equalsIgnoreCase(nl)) {
      _accept_not = true;
    }
    else if (NL_AND.equalsIgnoreCase(nl)) {
      _accept_conditional_and = true;
    }
    else if (NL_OR.equalsIgnoreCase(nl)) {
      _accept_conditional_or = true;
    }
    else if (NL_CAST.equalsIgnoreCase(nl)) {
      _accept_cast = true;
    }
    else if (NL_OF.equalsIgnoreCase(nl)) {
      _accept_method_inv = true;
    }
    else if (NL_DOT.equalsIgnoreCase(nl)) {
      _accept_a_dot_b = true;
    }
    else if (NL_BOOL_EXP.equalsIgnoreCase(nl)) {
      _accept_cond_exp = true;
    }
    else if (NL_INDEX.equalsIgnoreCase(nl)) {
      _accept_array_access = true;
    }
    else if (NL_INSTANCE_OF.equalsIgnoreCase(nl)) {
      _accept_instanceof = true;
    }
    else if (NL_NEW.equalsIgnoreCase(nl)) {
      _accept_new = true;
    }
    else if (NL_CONSTRUCTOR.equalsIgnoreCase(nl)) {
      _accept_constructor_inv = true;
    }
    else if (NL_SUPER_CONSTRUCTOR.equalsIgnoreCase(nl)) {
      _accept_super_constructor_inv = true;
    }
    else if (NL_PARENTHEIZED_EXP.equalsIgnoreCase(nl)) {
      _accept_parentheized_exp = true;
    }
    else if (NL_POS.equalsIgnoreCase(nl)) {
      _accept_positive_num = true;
    }
    else if (NL_NEG.equalsIgnoreCase(nl)) {
      _accept_negative_num = true;
    }
    else if (NL_REMAIN.equalsIgnoreCase(nl)) {
      _accept_remainder = true;
    }
    else if (NL_PROD.equalsIgnoreCase(nl)) {
      _accept_multiple = true;
    }
    else if (NL_SUM.equalsIgnoreCase(nl)) {
      _accept_sum = true;
    }
    else if (NL_DIFF.equalsIgnoreCase(nl)) {
      _accept_minus = true;
    }
    else if (NL_RATIO.equalsIgnoreCase(nl)) {
      _accept_div = true;
    }
    else if (NL_L_SH.equalsIgnoreCase(nl)) {
      _accept_left_shift = true;
    }
    else if (NL_Z_R_SH.equalsIgnoreCase(nl)) {
      _accept_right_shift_unsigned = true;
    }
    else if (NL_R_SH.equalsIgnoreCase(nl)) {
      _accept_right_shift_signed = true;
    }
    else if (NL_COMPILATION_UNIT.equalsIgnoreCase(nl)) {
      _accept_compilation_unit = true;
    }
    else if (NL_JAVADOC.equalsIgnoreCase(nl)) {
      _accept_javadoc = true;
    }
    else if (NL_HEADER.equalsIgnoreCase(nl)) {
      _accept_javadoc_header = true;
    }
    else if (NL_TAGS.equalsIgnoreCase(nl)) {
      _accept_javadoc_tag = true;
    }
    else if (NL_C_STYLE_COMMENT.equalsIgnoreCase(nl)) {
      _accept_c_style_comment = true;
    }
    else if (NL_SINGLE_LINE_COMMENT.equalsIgnoreCase(nl)) {
      _accept_single_line_comment = true;
    }
    else if (NL_IMPORT.equalsIgnoreCase(nl)) {
      _accept_import_stat = true;
    }
    else if (NL_PACKAGE.equalsIgnoreCase(nl)) {
      _accept_package_stat = true;
    }
    else if (NL_BLOCK.equalsIgnoreCase(nl)) {
      _accept_block_stat = true;
    }
    else if (NL_ARRAY_INITIALIZER.equalsIgnoreCase(nl)) {
      _accept_array_initializer = true;
    }
    else if (NL_SIMPLE.equalsIgnoreCase(nl)) {
      _accept_simple_stat = true;
    }
    else if (NL_BREAK.equalsIgnoreCase(nl)) {
      _accept_break_stat = true;
    }
    else if (NL_CASE.equalsIgnoreCase(nl)) {
      _accept_switch_case = true;
    }
    else if (NL_CATCH.equalsIgnoreCase(nl)) {
      _accept_catch_clause = true;
    }
    else if (NL_YIELD.equalsIgnoreCase(nl)) {
      _accept_yield = true;
    }
    else if (NL_CONTINUE.equalsIgnoreCase(nl)) {
      _accept_continue_stat = true;
    }
    else if (NL_DECL_STMT.equalsIgnoreCase(nl)) {
      _accept_decl_stat = true;
    }
    else if (NL_DO_WHILE.equalsIgnoreCase(nl)) {
      _accept_do_while_stat = true;
    }
    else if (NL_ELSE.equalsIgnoreCase(nl)) {
      _accept_else_stat = true;
    }
    else if (NL_FOR.equalsIgnoreCase(nl)) {
      _accept_for_stat = true;
    }
    else if (NL_IF.equalsIgnoreCase(nl)) {
      _accept_if_stat = true;
    }
    else if (NL_RETURN.equalsIgnoreCase(nl)) {
      _accept_return_stat = true;
    }
    else if (NL_SWITCH.equalsIgnoreCase(nl)) {
      // One label raises two flags, so switch statements and switch expressions cannot be chosen
      // separately.
      _accept_switch_stat = true;
      _accept_switch_expr = true;
    }
    else if (NL_SYNCHRONIZED.equalsIgnoreCase(nl)) {
      _accept_synchronized_stat = true;
    }
    else if (NL_THROW.equalsIgnoreCase(nl)) {
      _accept_throw_stat = true;
    }
    else if (NL_TRY.equalsIgnoreCase(nl)) {
      _accept_try_stat = true;
    }
    else if (NL_WHILE.equalsIgnoreCase(nl)) {
      _accept_while_stat = true;
    }
    else if (NL_LABEL.equalsIgnoreCase(nl)) {
      _accept_label_stat = true;
    }
    else if (NL_FINALLY.equalsIgnoreCase(nl)) {
      _accept_finally_block = true;
    }
    else if (NL_ASSERT.equalsIgnoreCase(nl)) {
      _accept_assert_stat = true;
    }
    else if (NL_ARRAY.equalsIgnoreCase(nl)) {
      _accept_array_type = true;
    }
    else if (NL_CLASS.equalsIgnoreCase(nl)) {
      _accept_class_type = true;
    }
    else if (NL_INTERFACE.equalsIgnoreCase(nl)) {
      _accept_interface_type = true;
    }
    else if (NL_BOOLEAN.equalsIgnoreCase(nl)) {
      _accept_bool_type = true;
    }
    else if (NL_BYTE.equalsIgnoreCase(nl)) {
      _accept_byte_type = true;
    }
    else if (NL_CHAR.equalsIgnoreCase(nl)) {
      _accept_char_type = true;
    }
    else if (NL_DOUBLE.equalsIgnoreCase(nl)) {
      _accept_double_type = true;
    }
    else if (NL_FLOAT.equalsIgnoreCase(nl)) {
      _accept_float_type = true;
    }
    else if (NL_INT.equalsIgnoreCase(nl)) {
      _accept_int_type = true;
    }
    else if (NL_LONG.equalsIgnoreCase(nl)) {
      _accept_long_type = true;
    }
    else if (NL_SHORT.equalsIgnoreCase(nl)) {
      _accept_short_type = true;
    }
    else if (NL_VOID.equalsIgnoreCase(nl)) {
      _accept_void_type = true;
    }
    else if (NL_EMPTY_DECL.equalsIgnoreCase(nl)) {
      _accept_empty_declaration = true;
    }
    else if (NL_ENUM_TYPE.equalsIgnoreCase(nl)) {
      _accept_enum_type = true;
    }
    else if (NL_ENUM_CONSTANT.equalsIgnoreCase(nl)) {
      _accept_enum_constant = true;
    }
    else if (NL_ANNOTATION_TYPE.equalsIgnoreCase(nl)) {
      _accept_annotation_type = true;
    }
    else if (NL_ANNOTATION_TYPE_MEMBER.equalsIgnoreCase(nl)) {
      _accept_annotation_type_member = true;
    }
    else if (NL_REFERENCE_LINK.equalsIgnoreCase(nl)) {
      _accept_reference_link = true;
    }
    else if (NL_LAMBDA_EXPRESSION.equalsIgnoreCase(nl)) {
      _accept_lambda_expression_link = true;
    }
    else if (NL_ARROW.equalsIgnoreCase(nl)) {
      _accept_arrow_link = true;
    }
    else if (NL_METHOD_REFERENCE.equalsIgnoreCase(nl)) {
      _accept_method_ref_link = true;
    }
    else if (NL_COLONCOLON.equalsIgnoreCase(nl)) {
      _accept_coloncolon_link = true;
    }
    else if (NL_VAR.equalsIgnoreCase(nl)) {
      _accept_var_link = true;
    }
    else if (NL_BRACKET_BLOCK.equalsIgnoreCase(nl)) {
      _accept_bracketblock_link = true;
    }
    else if (NL_BRACKET.equalsIgnoreCase(nl)) {
      _accept_bracket_link = true;
    }
    else if (NL_DIMENSION.equalsIgnoreCase(nl)) {
      _accept_dimension_link = true;
    }
    else if (NL_INTERSECTION.equalsIgnoreCase(nl)) {
      _accept_intersection_link = true;
    }
    else if (NL_ANNOTABLE_TYPE.equalsIgnoreCase(nl)) {
      _accept_annotabletype_link = true;
    }
    else if (NL_REQUIRES_DIRECTIVE.equalsIgnoreCase(nl)) {
      _accept_requires_directive_link = true;
    }
    else if (NL_OPENS_DIRECTIVE.equalsIgnoreCase(nl)) {
      _accept_opens_directive_link = true;
    }
    else if (NL_EXPORTS_DIRECTIVE.equalsIgnoreCase(nl)) {
      _accept_exports_directive_link = true;
    }
    else if (NL_PROVIDES_DIRECTIVE.equalsIgnoreCase(nl)) {
      _accept_provides_directive_link = true;
    }
    else if (NL_USES_DIRECTIVE.equalsIgnoreCase(nl)) {
      _accept_uses_directive_link = true;
    }
    else if (NL_MODULE_DECLARATION.equalsIgnoreCase(nl)) {
      _accept_module_declaration_link = true;
    }
    else if (NL_EXPORTS_ENTRY.equalsIgnoreCase(nl)) {
      _accept_exports_entry_link = true;
    }
    else if (NL_OPENS_ENTRY.equalsIgnoreCase(nl)) {
      _accept_opens_entry_link = true;
    }
    else if (NL_PROVIDES_ENTRY.equalsIgnoreCase(nl)) {
      _accept_provides_entry_link = true;
    }
    else if (NL_RECORD.equalsIgnoreCase(nl)) {
      _accept_record_type = true;
    }
    else {
      // Any text matching no label ends up here. No flag has changed, and the exception message
      // carries the rejected text.
      throw new IllegalArgumentException("Unknown Node type " + nl); //$NON-NLS-1$
    }
  }

  /**
   * Entry point for the rule engine. It clears _accept, routes bindings and syntax nodes to their
   * visit overload and returns the resulting flag. Any object that is neither a binding nor a
   * syntax node is rejected.
   */
  @Override
  public boolean accept(Object node) {
    // When _bits is zero, no visit happens: only a null input is accepted and every other input is
    // rejected.
    if (_bits == 0) {
      if (node == null)
        return true;
      return false;
    }

    // Once _bits is nonzero, a null input is always rejected.
    if (node == null)
      return false;

    // This reset is required. The visits assign _accept only in matched cases, and some
    // type-binding branches OR into it. Without the reset, a node with an unhandled code would
    // return whatever the previous call produced.
    _accept = false;

    // Bindings are tested before syntax nodes. A null binding is skipped here, so it returns the
    // false set just above.
    if (node instanceof IXBinding)
    {
      IXBinding b = (IXBinding)node;
      if (!XASTNodeUtil.isNullBinding(b))
        visit(b);
    }
    else if (node instanceof IXASTNode) {
      visit((IXASTNode)node);
    }
    // This returns the field, not the visit's return value. The two are equal, because both visits
    // return _accept.
    return _accept;
  }
}
