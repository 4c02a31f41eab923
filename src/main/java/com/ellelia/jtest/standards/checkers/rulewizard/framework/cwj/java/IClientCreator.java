/*
 * Declares only String constants, each implicitly public, static and final, whose values are
 * property and node-kind names such as IsStatic, Parameters, Module Declaration and
 * PermittedTypes. With no methods, implementing or importing it only brings these names into
 * scope.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java;

/**
 * Every field is a compile-time constant, so classes that read one inline its value when they are
 * compiled, and a changed value reaches them only after they are recompiled.
 */
public interface IClientCreator {
  /**
   * Values do not share one case style: representation and comment are all lower case and isOpen
   * starts lower case, unlike the capitalized rest, and Java string equality is case-sensitive.
   */
  String NL_REPRESENTATION = "representation";
  String NL_ACCESSIBILITY = "Accessibility";
  String NL_BODY = "Body";
  String NL_CLASS = "Class";
  String NL_COMMENT_LINES = "CommentLines";
  String NL_HAS_JAVADOC = "HasJavadoc";
  String NL_IS_SYNCHRONIZED = "IsSynchronized";
  String NL_IS_CONSTRUCTOR = "IsConstructor";
  String NL_IS_ABSTRACT = "IsAbstract";
  String NL_IS_DECL = "IsDecl";
  String NL_IS_FINAL = "IsFinal";
  String NL_IS_IMPLICIT = "IsImplicit";
  String NL_IS_NATIVE = "IsNative";
  String NL_IS_OVERRIDING = "IsOverriding";
  String NL_IS_STATIC = "IsStatic";
  String NL_JAVADOC = "Javadoc";
  String NL_JAVADOC_TAG = "JavadocTag";
  String NL_NAME = "Name";
  String NL_PARAMETERS = "Parameters";
  String NL_RETURN_TYPE = "ReturnType";
  String NL_STATEMENT_LINES = "StatementLines";
  String NL_THROWS = "Throws";
  String NL_TOTAL_LINES = "TotalLines";
  String NL_GET_OVERRIDING = "GetOverriding";
  String NL_TYPE = "Type";
  String NL_INITIALIZER = "Initializer";
  String NL_IS_TRANSIENT = "IsTransient";
  String NL_IS_VOLATILE = "IsVolatile";
  String NL_QUALIFIER = "Qualifier";
  String NL_OPERAND = "Operand";
  String NL_LEFT_HAND_SIDE = "LeftHandSide";
  String NL_RIGHT_HAND_SIDE = "RightHandSide";
  String NL_CONDITION = "Condition";
  String NL_FALSE_CHOICE = "FalseChoice";
  String NL_TRUE_CHOICE = "TrueChoice";
  String NL_PARENTHESIZED_EXPRESSION = "ParenthesizedExpression";
  String NL_TAG_NAME = "TagName";
  String NL_TAG_ARG = "TagArgument";
  String NL_TAG_DESC = "TagDescription";
  String NL_IS_EMPTY = "IsEmpty";
  String NL_LABEL = "Label";
  String NL_INDEX = "Index";
  String NL_DECLARATION = "Declaration";
  String NL_INCREMENT = "Increment";
  String NL_INIT = "Init";
  String NL_ELSE = "Else";
  String NL_THEN = "Then";
  String NL_CATCH = "Catch";
  String NL_FINALLY = "Finally";
  String NL_DIMENSION = "Dimensions";
  String NL_EXTENDS = "Extends";
  String NL_IMPLEMENTS = "Implements";
  String NL_IS_ANONYMOUS = "IsAnonymous";
  String NL_IS_INNER = "IsInner";
  String NL_JAVADOC_PERCENTAGE = "JavadocPercentage";
  String NL_COMMENT_PERCENTAGE = "CommentPercentage";
  String NL_PACKAGE = "Package";
  String NL_IS_LOCAL = "IsLocal";
  String NL_IS_TOP_LEVEL = "IsTopLevel";
  String NL_IS_EXPLICITLY_EXTEND_TO_OBJECT = "IsExplicitlyExtendToObject";
  String NL_MESSAGE = "Message";
  String NL_IS_DIRECTLY_EXTEND_SUPER_CLASS = "IsDirectlyExtendSuperClass";  
  String NL_IS_ELSEIF = "IsElseIf";
  String NL_EXPRESSION = "Expression";  
  /**
   * Constant names do not always match their values: this one holds FullQualifiedName,
   * NL_DIMENSION holds Dimensions and NL_TAG_ARG holds TagArgument, so search by value when
   * tracing where a string comes from.
   */
  String NL_QUALIFIED_NAME = "FullQualifiedName";
  String NL_FULL_TYPE_NAME = "FullTypeName";
  String NL_COMMENT = "comment";
  /**
   * The constant is named NL_END_CLOUMN while its value is EndColumn; code refers to it by that
   * name.
   */
  String NL_END_CLOUMN = "EndColumn";
  String NL_END_POSITION = "EndPosition";
  String NL_END_LINE = "EndLine";
  String NL_STRICTFP = "IsStrictfp";
  String NL_START_LINE_WITHOUT_JAVADOC = "StartLineWithoutJavadoc";
  String NL_START_POSITION_WITHOUT_JAVADOC = "StartPositionWithoutJavadoc";
  String NL_START_COLUMN_WITHOUT_JAVADOC = "StartColumnWithoutJavadoc";  
  String NL_PARENT = "Parent";
  String NL_PARAMETER_SIGNATURE = "ParameterSignature";
  String NL_METHOD_SIGNATURE = "MethodSignature";
  String NL_IS_PARAMETERIZED_TYPE = "IsParameterizedType";
  String NL_IS_WILDCARD_TYPE = "IsWildcardType";
  String NL_IS_TYPE_VARIABLE = "IsTypeVariable";
  String NL_IS_UPPER_BOUND = "IsUpperBound";
  String NL_IS_VARARGS = "IsVarargs";
  String NL_IS_GENERIC_METHOD = "IsGenericMethod";
  String NL_IS_RAW_METHOD = "IsRawMethod";
  String NL_IS_PARAMETERIZED_METHOD = "IsParameterizedMethod";
  String NL_HAS_PARENTHESIZED_RESOURCES = "HasParenthesizedResources";
  String NL_PARENTHESIZED_RESOURCES = "ParenthesizedResources";
  
  String NL_LAMBDA_EXPRESSIONS = "LambdaExpressions";
  String NL_ARROW = "Arrow";
  String NL_METHOD_REFERENCES = "MethodReferences";
  /**
   * Unlike most entries, this value and NL_VAR below are Java source tokens rather than
   * capitalized words.
   */
  String NL_COLONCOLON = "::";
  
  String NL_VAR = "var";
  
  String NL_IS_CREATION_REFERENCE = "IsCreationReference";
  String NL_IS_EXPRESSION_METHOD_REFERENCE = "IsExpressionMethodReference";
  String NL_IS_SUPER_METHOD_REFERENCE = "IsSuperMethodReference";
  String NL_IS_TYPE_METHOD_REFERENCE = "IsTypeMethodReference";
  String NL_BRACKET_BLOCK = "BracketBlock";

  String NL_BRACKET = "Bracket";
  String NL_INTERSECTION = "Intersection";
  String NL_ANNOTABLE_TYPE = "Annotable Type";
  
  /* Module */
  String NL_MODULE_DECLARATION = "Module Declaration";
  /**
   * Module entries have values with embedded spaces, such as Requires Directive, unlike most
   * values above; NL_ANNOTABLE_TYPE is the one earlier value that also has a space.
   */
  String NL_REQUIRES_DIRECTIVE = "Requires Directive";
  String NL_OPENS_DIRECTIVE = "Opens Directive";
  String NL_PROVIDES_DIRECTIVE = "Provides Directive";
  String NL_USES_DIRECTIVE = "Uses Directive";
  String NL_EXPORTS_DIRECTIVE = "Exports Directive";
  String NL_IS_OPEN = "isOpen";
  String NL_DIRECTIVES = "Directives";
  String NL_WITH = "With";
  String NL_TO = "To";
  
  String NL_EXPORTS_ENTRY = "Exports Entry";
  String NL_OPENS_ENTRY = "Opens Entry";
  String NL_PROVIDES_ENTRY = "Provides Entry";
  
  String NL_ISTRANSITIVE = "IsTransitive";

  /**
   * Nothing checks that values stay distinct, so a new constant can reuse an existing value
   * without any compile error.
   */
  String NL_IS_SEALED = "IsSealed";
  String NL_IS_NON_SEALED = "IsNonSealed";
  String NL_PERMITTED_TYPES = "PermittedTypes";
}
