package com.ellelia.jtest.parser.api;

/**
 * Defines String values for the various Java keywords, separators, and
 * operators.
 */
public interface IJavaSyntax {

  /**
   * The {@code public} keyword.
   */
  public static final String PUBLIC = "public";

  /**
   * The {@code protected} keyword.
   */
  public static final String PROTECTED = "protected";

  /**
   * The {@code private} keyword.
   */
  public static final String PRIVATE = "private";

  /**
   * The {@code static} keyword.
   */
  public static final String STATIC = "static";

  /**
   * The {@code final} keyword.
   */
  public static final String FINAL = "final";

  /**
   * The {@code abstract} keyword.
   * Used to declare abstract classes, interfaces and methods.
   */
  public static final String ABSTRACT = "abstract";

  /**
   * The {@code volatile} keyword.
   * Used to declare fields than can be modified in concurrently executing
   * threads
   */
  public static final String VOLATILE = "volatile";

  /**
   * The {@code transient} keyword.
   * Used to specify fields that are not serialized.
   */
  public static final String TRANSIENT = "transient";

  /**
   * The {@code synchronized} keyword.
   * Used declare methods that can only be executed by one thread at a time per
   * object of that type.
   */
  public static final String SYNCHRONIZED = "synchronized";

  /**
   * The {@code native} keyword. Used to declare platform-specific methods.
   */
  public static final String NATIVE = "native";

  /**
   * The {@code strictfp} keyword. Used to declare floating-point formats that are
   * platform-independent.
   */
  public static final String STRICTFP = "strictfp";

  /**
   * The {@code class} keyword. Used to declare classes.
   */
  public static final String CLASS = "class";

  /**
   * The {@code interface} keyword. Used to declare interfaces.
   */
  public static final String INTERFACE = "interface";

  /**
   * The {@code extends} keyword; used to declare superclasses.
   */
  public static final String EXTENDS = "extends";

  /**
   * The {@code implements} keyword; used to declare interfaces implemented by
   * classes and enumerations.
   */
  public static final String IMPLEMENTS = "implements";

  /**
   * The {@code package} keyword; used at the beginning of each file or compilation unit
   */
  public static final String PACKAGE = "package";

  /**
   * The {@code import} keyword; used to import packages, classes, fields and methods.
   */
  public static final String IMPORT = "import";

  /** The {@code throws} keyword. Used to declare method exceptions */
  public static final String THROWS = "throws";

  /**
   * The {@code break} keyword. Used to declare the premature end of a loop.
   */
  public static final String BREAK = "break";

  /**
   * The {@code continue} keyword; used to specify continuing a loop's control.
   */
  public static final String CONTINUE = "continue";

  /**
   * The {@code new} keyword; used to instantiate a new instance of a class.
   */
  public static final String NEW = "new";

  /**
   * The {@code this} keyword. Used refer to the current class or instance
   */
  public static final String THIS = "this";

  /**
   * The {@code super} keyword. Used refer to the superclass of the current
   * instance
   */
  public static final String SUPER = "super";

  /**
   * The {@code instanceof} keyword. Used to test if a reference is an instance
   * of an object
   */
  public static final String INSTANCEOF = "instanceof";

  /**
   * The {@code return} keyword. Used to return from a method.
   */
  public static final String RETURN = "return";

  /** The {@code if} keyword; used to specify conditional statements. */
  public static final String IF = "if";

  /** The {@code else} keyword; used to specify conditional statements. */
  public static final String ELSE = "else";

  /** The {@code do} keyword; used to specify iteration statements. */
  public static final String DO = "do";

  /** The {@code while} keyword; used to specify iteration statements. */
  public static final String WHILE = "while";

  /** The {@code for} keyword; used to specify iteration statements. */
  public static final String FOR = "for";

  /** The {@code switch} keyword; used to specify selection statements. */
  public static final String SWITCH = "switch";

  /** The {@code case} keyword; used to specify selection statements. */
  public static final String CASE = "case";

  /** The {@code default} keyword; used to specify selection statements. */
  public static final String DEFAULT = "default";

  /** The {@code throw} keyword; used to explicitly throw an exception. */
  public static final String THROW = "throw";

  /** The {@code assert} keyword; used to explicitly throw an error. */
  public static final String ASSERT = "assert";

  /** The {@code try} keyword; used to catch exceptions. */
  public static final String TRY = "try";

  /** The {@code catch} keyword; used to catch exceptions. */
  public static final String CATCH = "catch";

  /** The {@code finally} keyword; used to wrap up exceptions. */
  public static final String FINALLY = "finally";

  /** The open curly brace separator string */
  public static final String OPEN_BRACE = "{";

  /** The closed curly brace separator string */
  public static final String CLOSE_BRACE = "}";

  /** The open square brace separator string */
  public static final String OPEN_BRACKET = "[";

  /** The closed square brace separator string */
  public static final String CLOSE_BRACKET = "]";

  /** The open parenthesis separator string */
  public static final String OPEN_PARENTHESIS = "(";

  /** The closed parenthesis separator string */
  public static final String CLOSE_PARENTHESIS = ")";

  /** The wild card. */
  public static final String WILD_CARD = "*";

  /** The dot separator string */
  public static final String DOT = ".";

  /** The semi-colon separator string */
  public static final String SEMI_COLON = ";";

  /** The comma separator string */
  public static final String COMMA = ",";

  /** The colon separator string */
  public static final String COLON = ":";

  /** The question mark string */
  public static final String QMARKER = "?";

  /** The plus operator string */
  public static final String PLUS = "+";

  /** The minus operator string */
  public static final String MINUS = "-";

  /** The times operator string */
  public static final String TIMES = "*";

  /** The divide operator string */
  public static final String DIVIDE = "/";

  /** The remainder (modulo) operator string */
  public static final String REMAINDER = "%";

  /** The left shift operator string */
  public static final String LEFT_SHIFT = "<<";

  /** The signed right shift operatior string */
  public static final String RIGHT_SHIFT_SIGNED = ">>";

  /** The unsigned right shift operator string */
  public static final String RIGHT_SHIFT_UNSIGNED = ">>>";

  /** The less than operator string */
  public static final String LESS = "<";

  /** The greater than operator string */
  public static final String GREATER = ">";

  /** The less than or equal operator string */
  public static final String LESS_EQUALS = "<=";

  /** The greater than or equal operator string */
  public static final String GREATER_EQUALS = ">=";

  /** The equals operator string */
  public static final String EQUALS = "==";

  /** The not equals operator string */
  public static final String NOT_EQUALS = "!=";

  /** The xor bitwise operator string */
  public static final String XOR = "^";

  /** The and bitwise operator string */
  public static final String AND = "&";

  /** The or bitwise operator string */
  public static final String OR = "|";

  /** The conditional and operator string */
  public static final String CONDITIONAL_AND = "&&";

  /** The conditional or operator string */
  public static final String CONDITIONAL_OR = "||";

  /** The assignment operator string */
  public static final String ASSIGN = "=";

  /** The plus assign operator string */
  public static final String PLUS_ASSIGN = "+=";

  /** The minus assign operator string */
  public static final String MINUS_ASSIGN = "-=";

  /** The times assign operator string */
  public static final String TIMES_ASSIGN = "*=";

  /** The divide assign operator string */
  public static final String DIVIDE_ASSIGN = "/=";

  /** The bitwise and assign operator string */
  public static final String BIT_AND_ASSIGN = "&=";

  /** The bitwise or assign operator string */
  public static final String BIT_OR_ASSIGN = "|=";

  /** The bitwise xor assign operator string */
  public static final String BIT_XOR_ASSIGN = "^=";

  /** The remainder (modulo) assign operator string */
  public static final String REMAINDER_ASSIGN = "%=";

  /** The left shift assign operator string */
  public static final String LEFT_SHIFT_ASSIGN = "<<=";

  /** The signed right shift assign operator string */
  public static final String RIGHT_SHIFT_SIGNED_ASSIGN = ">>=";

  /** The unsigned right shift assign operator string */
  public static final String RIGHT_SHIFT_UNSIGNED_ASSIGN = ">>>=";

  /** The increment operator string */
  public static final String INCREMENT = "++";

  /** The decrement operator string */
  public static final String DECREMENT = "--";

  /** The complement operator string */
  public static final String COMPLEMENT = "~";

  /** The logical 'NOT' operator string */
  public static final String NOT = "!";

  /** The space character */
  public static final String SPACE = " ";

  /** The horizontal tab character */
  public static final String TAB = "\t";

  /** The Windows line break characters */
  public static final String WIN_NEWLINE = "\r\n";

  /** The Mac line break character */
  public static final String MAC_NEWLINE = "\r";

  /** The UNIX line break character */
  public static final String UNIX_NEWLINE = "\n";

  /** The {@code goto} keyword, goto isn't actually implemented */
  public static final String GOTO = "goto";

  /** Used for declaring and referring to generic type parameters */
  public static final String OPEN_ANGLE_BRACKET = "<";

  /** Used for declaring and referring to generic type parameters */
  public static final String CLOSE_ANGLE_BRACKET = ">";

  /** Used for declaring varags parameters */
  public static final String VAR_ARGS = "...";

  /** Used for declaring new annotations types */
  public static final String ANNOTATION_INTERFACE = "@interface";

  /** Introduced in Java 1.5 for declaring enumerations */
  public static final String ENUM = "enum";

  /** Used to describe a Java Annotation */
  public static final String ANNOTATION_SIGN = "@";

  /** Used in javadoc to annotate a reference. */
  public static final String JAVADOC_REF_SEPARATOR = "#";

  /**
   * Introduced in Java 9, used for declaring a module.
   */
  public static final String MODULE = "module";

  /**
   * {@code &} will be used to separate parameters in a type parameter list.
   */
  public static final String TYPE_PARAMETER_SEPARATOR = "&";

  /**
   * Introduced in Java 13, used in a {@code switch} statement to return a result
   * value.
   */
  public static final String YIELD = "yield";

  /**
   * The arrow token used in lambda expressions and switch rules.
   */
  public static final String ARROW = "->";

  /**
   * The {@code record} keyword. Used to declare a record.
   */
  public static final String RECORD = "record";

  /**
   * The {@code sealed} keyword. Used to declare a sealed class or interface.
   */
  public static final String SEALED = "sealed";

  /**
   * The {@code non-sealed} keyword. Used to declare a nonsealed class or interface.
   */
  public static final String NON_SEALED = "non-sealed";

  /**
   * The {@code permits} keyword. Lists the permitted subclasses of a sealed
   * class or interface.
   */
  public static final String PERMITS = "permits";

}
