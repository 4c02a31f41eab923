/*
 * Maps the node property names used by rule-wizard rules on JSP pages to lookup objects, and
 * builds the displayer, comparator, output clients, node clients and enforcers that those rules
 * run with. createLookup normalizes the requested name with StringUtil.smush and compares it,
 * ignoring case, against a fixed list of names. On a match it returns a new lookup of that kind;
 * all but three of these classes come from the Java lookup package. An unknown name throws
 * IllegalArgumentException naming the current rule. The JspEnforcer given to the constructor is
 * the one piece of shared state: every output client receives it, getEnforcer returns it, and the
 * error path reads it. Node clients and deep enforcers are both created with ParserType.JSP_TYPE.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.jsp;

import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.CwjDeepEnforcer;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.CwjNodeComparator;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.CwjNodeDisplayer;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.CwjOutputClient;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.CwjVisitorNodeLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.ParserType;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.IClientCreator;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.AccessibilityLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.AnnotationsLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.ArgumentsLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.ArrowLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.BodyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.BracketBlockLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.BracketLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.CatchLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.ClassLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.ColonColonLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.CommentLinesLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.CommentLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.CommentPercentageLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.ConditionLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.ConstructorLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.ContextLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.DeclarationLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.DefaultExpressionLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.DimensionLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.DirectivesLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.ElseLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.EndColumnLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.EndLineLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.EndPositionLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.EnumConstantsLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.ExportsDirectiveLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.ExportsEntryLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.ExpressionLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.ExtendsLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.FalseChoiceLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.FieldLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.FileNameLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.FinallyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.FullTypeNameLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.GetOverriddenLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.HasCatchLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.HasDefaultLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.HasElseLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.HasFinallyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.HasJavadocLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.ImplementsLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IncrementLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IndexLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.InitLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.InitializerLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IntersectionLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsAbstractLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsAnonymousLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsArrayTypeLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsConstructorLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsCreationReferenceLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsDeclLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsDefaultLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsDirectlyExtendSuperClassLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsElseIfLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsEmptyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsEnhancedForStatementLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsExplicitlyExtendToObjectLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsExpressionMethodReferenceLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsFieldLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsFinalLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsGenericMethodLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsGenericTypeLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsImmutableLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsImplicitLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsInnerLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsLocalLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsMethodLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsNativeLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsOpenLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsOverridingLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsParameterizedMethodLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsParameterizedTypeLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsRawMethodLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsRawTypeLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsStaticLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsStrictfpLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsSuperMethodReferenceLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsSynchronizedLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsTopLevelLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsTransientLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsTypeLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsTypeMethodReferenceLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsTypeVariableLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsUpperBoundLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsVarargsLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsVolatileLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsWildCardLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsWildcardTypeLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.JavadocLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.JavadocPercentageLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.JavadocTagLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.LabelLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.LambdaExpressionLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.LeftHandSideLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.MessageLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.MethodLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.MethodReferenceLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.MethodSignatureLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.ModuleDeclarationLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.NameLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.NonParenthesizedExpressionLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.NonParenthesizedParentLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.NumberOfCatchLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.OpensDirectiveLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.OpensEntryLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.OperandLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.PackageLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.ParameterLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.ParameterSignatureLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.ParameterizedTypeLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.ParentLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.ParenthesizedExpressionLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.ProvidesDirectiveLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.ProvidesEntryLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.QualifiedNameLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.QualifierLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.ReferenceLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.RepresentationLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.RequiresDirectiveLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.ReturnTypeLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.RightHandSideLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.StartColumnWithoutJavadocLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.StartLineWithoutJavadocLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.StartPositionWithoutJavadocLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.StatementLinesLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.SuperTypeLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.TagArgumentLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.TagDescriptionLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.TagNameLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.ThenLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.ThrowsLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.ToLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.TotalLinesLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.TrueChoiceLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.TypeBoundsLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.TypeLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.TypeParametersLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.UsesDirectiveLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.ValueLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.VarLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.WithLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.StartColumnLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.StartLineLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.javatext.lookup.StartPositionLookup;
import com.ellelia.util.StringUtil;

import webtool.wizard.Chooser;
import webtool.wizard.EnforcerClient;
import webtool.wizard.GenericClientCreator;
import webtool.wizard.Lookup;
import webtool.wizard.NodeClient;
import webtool.wizard.NodeComparator;
import webtool.wizard.NodeDisplayer;
import webtool.wizard.OutputClient;
import webtool.wizard.SingleEnforcer;
import webtool.wizard.WizardEnforcer;
import webtool.wizard.WizardOutput;

import wizard.rule.NodeComponent;
import wizard.rule.OutputComponent;

/**
 * Keeps one enforcer reference for its whole life. Every factory method below builds a new object
 * on each call instead of caching one, so callers never share a displayer, comparator, client or
 * lookup instance through this creator.
 */
public class JspClientCreator extends GenericClientCreator implements IClientCreator {
	/**
	 * Names of JSP page properties such as tags, attributes, quoting, included files and Java line
	 * counts. These are private, so only code inside this class can read them, and changing their
	 * text affects nothing outside it.
	 */
	private static final String NL_JSP_ATTRIBUTE = "Attribute";
	private static final String NL_JSP_CLOSE_TAG = "CloseTag";
	private static final String NL_JSP_OPEN_TAG = "OpenTag";
	private static final String NL_JSP_TAG_CLASS = "TagClass";
	private static final String NL_JSP_PREFIX = "Prefix";
	private static final String NL_JSP_URI = "URI";
	private static final String NL_JSP_IS_XML = "IsXML";
	private static final String NL_JSP_IMPORTS = "imports";
	private static final String NL_JSP_IS_CDATA = "IsCDATA";
	private static final String NL_JSP_ATTRIBUTE_NAME = "AttributeName";
	private static final String NL_JSP_ATTRIBUTE_VALUE = "AttributeValue";
	private static final String NL_JSP_IS_IN_EXPRESSION_TAG = "IsInExpressionTag";
	private static final String NL_JSP_IS_WHITESPACES = "IsWhitespaces";
	private static final String NL_JSP_IS_HTML_TAG = "IsHtmlTag";
	private static final String NL_JSP_FIRST_NODE = "FirstNode";
	private static final String NL_JSP_FIRST_NON_WHITESPACE_NODE = "FirstNonWhitespaceNode";
	private static final String NL_JSP_LAST_NODE = "LastNode";
	private static final String NL_JSP_LAST_NON_WHITESPACE_NODE = "LastNonWhitespaceNode";
	private static final String NL_JSP_INCLUDED_FILE = "IncludedFile";
	private static final String NL_JSP_ABSOLUTE_INCLUDED_FILE_NAME = "AbsoluteIncludedFilename";
	private static final String NL_JSP_IS_INCLUDED = "IsIncluded";
	private static final String NL_JSP_ABSOLUTE_FILE_NAME = "AbsoluteFilename";
	private static final String NL_JSP_IS_INFINITE_LOOP = "IsInfiniteLoop";
	private static final String NL_JSP_TRACE_INFINITE_LOOP = "TraceInfiniteLoop";
	private static final String NL_JSP_JAVA_LINES = "JavaLines";
	private static final String NL_JSP_JAVA_LINES_PERCENTAGE = "JavaLinesPercentage";
	private static final String NL_JSP_IS_EMPTY_ELEMENT_TAG_FORMAT = "IsEmptyElementTagFormat";
	private static final String NL_JSP_IS_SINGLE_QUOTE = "IsSingleQuote";
	private static final String NL_JSP_IS_DOUBLE_QUOTE = "IsDoubleQuote";
	private static final String NL_JSP_HAS_QUOTE = "HasQuote";
	private static final String NL_JSP_IS_CLOSE_TAG = "IsCloseTag";
	
	/**
	 * Private like the JSP names above. Changing its text stays within this class.
	 */
	private static final String NL_JSP_REAL_NAME = "RealName";
	
	/**
	 * Unlike most constants here, these HTML names have package access, as do NL_CONTEXT and
	 * NL_NON_PARENTHESIZED_PARENT further down. Other classes in this package can use them, so
	 * making them private or renaming them would stop any such class from compiling.
	 */
	static final String NL_JSP_HTML_PARENT = "HTMLParent";
    static final String NL_JSP_HTML_BODY = "HTMLBody";
    static final String NL_JSP_HTML_OPEN_TAG = "HTMLOpenTag";
    static final String NL_JSP_HTML_CLOSE_TAG = "HTMLCloseTag";
    /**
     * Private, unlike the package-access HTML names next to it.
     */
    private static final String NL_JSP_HTML_IS_CLOSED = "IsClosed";
    private static final String NL_JSP_HTML_CHILDREN = "HTMLChildren";
	
	
	/**
	 * Has package access and is also the first name createLookup tests. Because that test ignores
	 * case, the capital letters in this value do not limit which spellings select ContextLookup.
	 */
	static final String NL_CONTEXT = "Context";
	/**
	 * NL_VALUE through NL_START_POSITION are tested directly in createLookup, so their text
	 * decides which request strings pick ValueLookup, StartLineLookup, StartColumnLookup,
	 * FileNameLookup and StartPositionLookup.
	 */
	private static final String NL_VALUE = "Value";
	private static final String NL_START_LINE = "StartLine";
	private static final String NL_START_COLUMN = "StartColumn";
	private static final String NL_FILENAME = "Filename";
	private static final String NL_START_POSITION = "StartPosition";
	/**
	 * From here down, each constant holds the same text as one of the string literals tested in
	 * createLookup, for example IsDefault, Arguments or IsRawType. The chain compares against
	 * those literals, so changing one of these values alone does not change which name selects
	 * which lookup.
	 */
	private static final String NL_IS_DEFAULT = "IsDefault";
	private static final String NL_IS_WILDCARD = "IsWildCard";
	private static final String NL_ARGUMENTS = "Arguments";
	private static final String NL_CONSTRUCTOR = "Constructor";
	private static final String NL_SUPER_TYPE = "SuperType";
	static final String NL_NON_PARENTHESIZED_PARENT = "NonParenthesizedParent";
	private static final String NL_NON_PARENTHESIZED_EXPRESSION = "NonParenthesizedExpression";
	private static final String NL_IS_IMMUTABLE = "IsImmutable";
	private static final String NL_IS_ARRAY_TYPE= "IsArrayType";
	private static final String NL_HAS_ELSE = "HasElse";
	private static final String NL_HAS_CATCH = "HasCatch";
	private static final String NL_NUMBER_OF_CATCH = "NumberOfCatch";
	private static final String NL_HAS_FINALLY = "HasFinally";
	/**
	 * getName returns this value, so it is the creator's fixed identifier, whatever enforcer an
	 * instance holds.
	 */
	private static final String NL_JSP_CLIENT_CREATOR = "JspClientCreator";
	private static final String NL_IS_ENHANCED_FOR_STATEMENT = "IsEnhancedForStatement";
	private static final String NL_PARAMETER = "Parameter";
	private static final String NL_HAS_DEFAULT = "HasDefault";
	private static final String NL_DEFAULT_EXPRESSION = "DefaultExpression";
	private static final String NL_ENUM_CONSTATNTS = "EnumConstants";
	private static final String NL_TYPE_PARAMETERS = "TypeParameters";
	private static final String NL_TYPE_BOUNDS = "TypeBounds";
	private static final String NL_PARAMETERIZED_TYPE = "ParameterizedType";
	private static final String NL_ANNOTATIONS = "Annotations";
	private static final String NL_REFERENCE = "Reference";
	private static final String NL_METHOD = "Method";
	private static final String NL_FIELD = "Field";
	private static final String NL_IS_TYPE = "IsType";
	private static final String NL_IS_METHOD = "IsMethod";
	private static final String NL_IS_FIELD = "IsField";
	private static final String NL_IS_GENERIC_TYPE = "IsGenericType";
	private static final String NL_IS_RAW_TYPE = "IsRawType";
	
	/**
	 * Assigned once in the constructor and never replaced. It is shared with every CwjOutputClient
	 * built here, returned by getEnforcer, and queried for the current rule when createLookup
	 * rejects a name.
	 */
	private final JspEnforcer _enforcer;
	
	/**
	 * Stores the enforcer without checking it. The createLookup error path and getEnforcer both
	 * depend on this reference, so a null here only shows up later, when those run.
	 */
	public JspClientCreator(final JspEnforcer enforcer) {
		_enforcer = enforcer;
	}
	
	/**
	 * Static, so a caller can get the identifier without an instance. Every call returns the same
	 * string constant.
	 */
	public static String getName() {
		return NL_JSP_CLIENT_CREATOR;
	}

	/**
	 * Returns a fresh CwjNodeDisplayer on every call. Two calls never give the same object, so
	 * per-instance state in a displayer is not shared through this method.
	 */
	public final NodeDisplayer getNodeDisplayer() {
		return new CwjNodeDisplayer();
	}

	/**
	 * Builds a new CwjNodeComparator on each call, always with the argument true. Every comparator
	 * from this creator is therefore set up the same way.
	 */
	public final NodeComparator getNodeComparator() {
		return new CwjNodeComparator(true);
	}
	
	/**
	 * Resolves a property name from a rule into a new Lookup. The name is normalized first, then
	 * compared against each name in turn until one matches; a request for Provides Entry runs
	 * through every earlier test before it matches. Each comparison covers the whole string, so
	 * BracketBlock and Bracket cannot capture each other, and since no name repeats, the order of
	 * the tests does not change the result. The normalized name, not the caller's original, goes
	 * to the lookup constructor and into the error message.
	 */
	public Lookup createLookup(String name) {
		// The parameter is reassigned, so from here on every comparison, constructor argument and
		// error message uses the smushed form, not the caller's original spelling.
		name = StringUtil.smush(name);
		
		// The first six names are tested through the NL_ constants, not through inline literals.
		// Because equalsIgnoreCase ignores case, the capital letters in those constants only
		// matter to readers.
		if (NL_CONTEXT.equalsIgnoreCase(name)) {
			return new ContextLookup(name);
		}
		if (NL_VALUE.equalsIgnoreCase(name)) {
			return new ValueLookup(name);
		}
		// StartLine, StartColumn and StartPosition resolve to the classes imported from the
		// javatext lookup package. The StartLineWithoutJavadoc, StartPositionWithoutJavadoc and
		// StartColumnWithoutJavadoc names further down use the Java lookup package.
		if (NL_START_LINE.equalsIgnoreCase(name)) {
			return new StartLineLookup(name);
		}
		if (NL_START_COLUMN.equalsIgnoreCase(name)) {
			return new StartColumnLookup(name);
		}
		if (NL_FILENAME.equalsIgnoreCase(name)) {
			return new FileNameLookup(name);
		}
		if (NL_START_POSITION.equalsIgnoreCase(name)) {
			return new StartPositionLookup(name);
		}
		// Written in lower case, but equalsIgnoreCase still matches Representation or
		// REPRESENTATION.
		if ("representation".equalsIgnoreCase(name)) {
			return new RepresentationLookup(name);
		}
		if ("Accessibility".equalsIgnoreCase(name)) {
			return new AccessibilityLookup(name);
		}	
		if ("Body".equalsIgnoreCase(name)) {
			return new BodyLookup(name);
		}	
		if ("Class".equalsIgnoreCase(name)) {
			return new ClassLookup(name);
		}
		if ("CommentLines".equalsIgnoreCase(name)) {
			return new CommentLinesLookup(name);
		}	
		if ("HasJavadoc".equalsIgnoreCase(name)) {
			return new HasJavadocLookup(name);
		}
		if ("IsSynchronized".equalsIgnoreCase(name)) {
			return new IsSynchronizedLookup(name);
		}
		if ("IsConstructor".equalsIgnoreCase(name)) {
			return new IsConstructorLookup(name);
		}
		if ("IsAbstract".equalsIgnoreCase(name)) {
			return new IsAbstractLookup(name);
		}
		if ("IsDecl".equalsIgnoreCase(name)) {
			return new IsDeclLookup(name);
		}
		if ("IsFinal".equalsIgnoreCase(name)) {
			return new IsFinalLookup(name);
		}
		if ("IsImplicit".equalsIgnoreCase(name)) {
			return new IsImplicitLookup(name);
		}
		if ("IsNative".equalsIgnoreCase(name)) {
			return new IsNativeLookup(name);
		}
		if ("IsOverriding".equalsIgnoreCase(name)) {
			return new IsOverridingLookup(name);
		}
		if ("IsStatic".equalsIgnoreCase(name)) {
			return new IsStaticLookup(name);
		}
		if ("Javadoc".equalsIgnoreCase(name)) {
			return new JavadocLookup(name);
		}
		if ("JavadocTag".equalsIgnoreCase(name)) {
			return new JavadocTagLookup(name);
		}
		if ("Name".equalsIgnoreCase(name)) {
			return new NameLookup(name);
		}
		// The menu name and the class differ: FullQualifiedName builds a QualifiedNameLookup. A
		// search for the class name will not find this entry.
		if ("FullQualifiedName".equalsIgnoreCase(name)) {
			return new QualifiedNameLookup(name);
		}
		if ("FullTypeName".equalsIgnoreCase(name)) {
			return new FullTypeNameLookup(name);
		}
		// Parameters here and Parameter further down both build a ParameterLookup, so either
		// spelling in a rule gives the same kind of lookup.
		if ("Parameters".equalsIgnoreCase(name)) {
			return new ParameterLookup(name);
		}
		if ("ReturnType".equalsIgnoreCase(name)) {
			return new ReturnTypeLookup(name);
		}
		if ("StatementLines".equalsIgnoreCase(name)) {
			return new StatementLinesLookup(name);
		}
		if ("Throws".equalsIgnoreCase(name)) {
			return new ThrowsLookup(name);
		}
		if ("TotalLines".equalsIgnoreCase(name)) {
			return new TotalLinesLookup(name);
		}
		// The menu name GetOverriding builds a GetOverriddenLookup; the two names differ.
		if ("GetOverriding".equalsIgnoreCase(name)) {
			return new GetOverriddenLookup(name);
		}
		if ("Type".equalsIgnoreCase(name)) {
			return new TypeLookup(name);
		}
		if ("Initializer".equalsIgnoreCase(name)) {
			return new InitializerLookup(name);
		}
		// The plural menu names LambdaExpressions and MethodReferences map to singular class
		// names. The menu text must be plural for these tests to match.
		if ("LambdaExpressions".equalsIgnoreCase(name)) {
			return new LambdaExpressionLookup(name);
		}
		if ("Arrow".equalsIgnoreCase(name)) {
			return new ArrowLookup(name);
		}
		if ("MethodReferences".equalsIgnoreCase(name)) {
			return new MethodReferenceLookup(name);
		}
		// A symbol rather than a word. It is compared like every other name, so the smushed
		// request must still be exactly these two colons.
		if ("::".equalsIgnoreCase(name)) {
			return new ColonColonLookup(name);
		}
		// Lower case in the code, but matching ignores case, so Var and VAR select VarLookup too.
		if ("var".equalsIgnoreCase(name)) {
			return new VarLookup(name);
		}
		// Whole-string comparison is why BracketBlock can sit in front of Bracket without taking
		// Bracket requests; neither name is a prefix test.
		if ("BracketBlock".equalsIgnoreCase(name)) {
			return new BracketBlockLookup(name);
		}
		if ("Bracket".equalsIgnoreCase(name)) {
			return new BracketLookup(name);
		}
		// The four method reference kinds, creation, expression, super and type, each get their
		// own lookup class and are matched by their full names.
		if ("IsCreationReference".equalsIgnoreCase(name)) {
			return new IsCreationReferenceLookup(name);
		}
		if ("IsExpressionMethodReference".equalsIgnoreCase(name)) {
			return new IsExpressionMethodReferenceLookup(name);
		}
		if ("IsSuperMethodReference".equalsIgnoreCase(name)) {
			return new IsSuperMethodReferenceLookup(name);
		}
		if ("IsTypeMethodReference".equalsIgnoreCase(name)) {
			return new IsTypeMethodReferenceLookup(name);
		}
		if ("Intersection".equalsIgnoreCase(name)) {
			return new IntersectionLookup(name);
		}
		if ("IsTransient".equalsIgnoreCase(name)) {
			return new IsTransientLookup(name);
		}
		if ("IsVolatile".equalsIgnoreCase(name)) {
			return new IsVolatileLookup(name);
		}
		if ("Qualifier".equalsIgnoreCase(name)) {
			return new QualifierLookup(name);
		}
		// Operand, LeftHandSide, RightHandSide, Condition and the two choice names each give one
		// part of an expression node, each through its own lookup class.
		if ("Operand".equalsIgnoreCase(name)) {
			return new OperandLookup(name);
		}
		if ("LeftHandSide".equalsIgnoreCase(name)) {
			return new LeftHandSideLookup(name);
		}
		if ("RightHandSide".equalsIgnoreCase(name)) {
			return new RightHandSideLookup(name);
		}
		if ("Condition".equalsIgnoreCase(name)) {
			return new ConditionLookup(name);
		}
		if ("FalseChoice".equalsIgnoreCase(name)) {
			return new FalseChoiceLookup(name);
		}
		if ("TrueChoice".equalsIgnoreCase(name)) {
			return new TrueChoiceLookup(name);
		}
		if ("ParenthesizedExpression".equalsIgnoreCase(name)) {
			return new ParenthesizedExpressionLookup(name);
		}
		// The three Javadoc tag properties, name, argument and description, each have their own
		// lookup.
		if ("TagName".equalsIgnoreCase(name)) {
			return new TagNameLookup(name);
		}
		if ("TagArgument".equalsIgnoreCase(name)) {
			return new TagArgumentLookup(name);
		}
		if ("TagDescription".equalsIgnoreCase(name)) {
			return new TagDescriptionLookup(name);
		}
		if ("IsEmpty".equalsIgnoreCase(name)) {
			return new IsEmptyLookup(name);
		}
		if ("Label".equalsIgnoreCase(name)) {
			return new LabelLookup(name);
		}
		if ("Index".equalsIgnoreCase(name)) {
			return new IndexLookup(name);
		}
		if ("Declaration".equalsIgnoreCase(name)) {
			return new DeclarationLookup(name);
		}
		// Increment and Init build different classes; Init is separate from Initializer, which is
		// tested earlier.
		if ("Increment".equalsIgnoreCase(name)) {
			return new IncrementLookup(name);
		}
		if ("Init".equalsIgnoreCase(name)) {
			return new InitLookup(name);
		}
		if ("Else".equalsIgnoreCase(name)) {
			return new ElseLookup(name);
		}
		if ("Then".equalsIgnoreCase(name)) {
			return new ThenLookup(name);
		}
		if ("Catch".equalsIgnoreCase(name)) {
			return new CatchLookup(name);
		}
		if ("Finally".equalsIgnoreCase(name)) {
			return new FinallyLookup(name);
		}
		// The plural menu name Dimensions builds a DimensionLookup.
		if ("Dimensions".equalsIgnoreCase(name)) {
			return new DimensionLookup(name);
		}
		if ("Extends".equalsIgnoreCase(name)) {
			return new ExtendsLookup(name);
		}
		if ("Implements".equalsIgnoreCase(name)) {
			return new ImplementsLookup(name);
		}
		if ("IsAnonymous".equalsIgnoreCase(name)) {
			return new IsAnonymousLookup(name);
		}
		if ("IsInner".equalsIgnoreCase(name)) {
			return new IsInnerLookup(name);
		}
		// JavadocPercentage and CommentPercentage each have their own lookup; CommentLines, tested
		// earlier, is a separate property again.
		if ("JavadocPercentage".equalsIgnoreCase(name)) {
			return new JavadocPercentageLookup(name);
		}
		if ("CommentPercentage".equalsIgnoreCase(name)) {
			return new CommentPercentageLookup(name);
		}
		if ("Package".equalsIgnoreCase(name)) {
			return new PackageLookup(name);
		}
		if ("IsLocal".equalsIgnoreCase(name)) {
			return new IsLocalLookup(name);
		}
		if ("IsTopLevel".equalsIgnoreCase(name)) {
			return new IsTopLevelLookup(name);
		}
		if ("IsExplicitlyExtendToObject".equalsIgnoreCase(name)) {
			return new IsExplicitlyExtendToObjectLookup(name);
		}
		if ("Message".equalsIgnoreCase(name)) {
			return new MessageLookup(name);
		}
		// The literal here is the same text as NL_IS_DEFAULT, which the comparison does not use.
		if ("IsDefault".equalsIgnoreCase(name)) {
			return new IsDefaultLookup(name);
		}
		// Spelled IsWildCard with a capital C. It is distinct from IsWildcardType further down,
		// and each builds its own lookup class.
		if ("IsWildCard".equalsIgnoreCase(name)) {
			return new IsWildCardLookup(name);
		}
		if ("IsDirectlyExtendSuperClass".equalsIgnoreCase(name)) {
			return new IsDirectlyExtendSuperClassLookup(name);
		}
		if ("IsElseIf".equalsIgnoreCase(name)) {
			return new IsElseIfLookup(name);
		}
		// Expression, ParenthesizedExpression and NonParenthesizedExpression are three separate
		// whole names. A request must match one exactly to reach its class.
		if ("Expression".equalsIgnoreCase(name)) {
			return new ExpressionLookup(name);
		}
		// Lower case like var and representation; equalsIgnoreCase makes that irrelevant to
		// matching.
		if ("comment".equalsIgnoreCase(name)) {
			return new CommentLookup(name);
		}
		// End positions take no Javadoc variant. Only the start line, position and column have a
		// WithoutJavadoc form below.
		if ("EndColumn".equalsIgnoreCase(name)) {
			return new EndColumnLookup(name);
		}
		if ("EndPosition".equalsIgnoreCase(name)) {
			return new EndPositionLookup(name);
		}
		if ("EndLine".equalsIgnoreCase(name)) {
			return new EndLineLookup(name);
		}
		if ("IsStrictfp".equalsIgnoreCase(name)) {
			return new IsStrictfpLookup(name);
		}
		if ("StartLineWithoutJavadoc".equalsIgnoreCase(name)) {
			return new StartLineWithoutJavadocLookup(name);
		}
		if ("StartPositionWithoutJavadoc".equalsIgnoreCase(name)) {
			return new StartPositionWithoutJavadocLookup(name);
		}
		if ("StartColumnWithoutJavadoc".equalsIgnoreCase(name)) {
			return new StartColumnWithoutJavadocLookup(name);
		}
		if ("Parent".equalsIgnoreCase(name)) {
			return new ParentLookup(name);
		}
		if ("ParameterSignature".equalsIgnoreCase(name)) {
			return new ParameterSignatureLookup(name);
		}
		if ("MethodSignature".equalsIgnoreCase(name)) {
			return new MethodSignatureLookup(name);
		}
		// Only this literal reaches ArgumentsLookup. NL_ARGUMENTS holds the same text but is not
		// used in the comparison.
		if ("Arguments".equalsIgnoreCase(name)) {
			return new ArgumentsLookup(name);
		}
		if ("SuperType".equalsIgnoreCase(name)) {
			return new SuperTypeLookup(name);
		}
		if ("NonParenthesizedParent".equalsIgnoreCase(name)) {
			return new NonParenthesizedParentLookup(name);
		}
		if ("NonParenthesizedExpression".equalsIgnoreCase(name)) {
			return new NonParenthesizedExpressionLookup(name);
		}
		if ("Constructor".equalsIgnoreCase(name)) {
			return new ConstructorLookup(name);
		}
		if ("IsImmutable".equalsIgnoreCase(name)) {
			return new IsImmutableLookup(name);
		}
		if ("IsArrayType".equalsIgnoreCase(name)) {
			return new IsArrayTypeLookup(name);
		}
		if ("HasElse".equalsIgnoreCase(name)) {
			return new HasElseLookup(name);
		}
		if ("HasCatch".equalsIgnoreCase(name)) {
			return new HasCatchLookup(name);
		}
		// NumberOfCatch sits between HasCatch and HasFinally, but position in the chain does not
		// affect which lookup it returns.
		if ("NumberOfCatch".equalsIgnoreCase(name)) {
 			return new NumberOfCatchLookup(name);
		}
		if ("HasFinally".equalsIgnoreCase(name)) {
			return new HasFinallyLookup(name);
		}
		if ("IsEnhancedForStatement".equalsIgnoreCase(name)) {
 			return new IsEnhancedForStatementLookup(name);
		}
		if ("HasDefault".equalsIgnoreCase(name)) {
 			return new HasDefaultLookup(name);
		}
		if ("DefaultExpression".equalsIgnoreCase(name)) {
			return new DefaultExpressionLookup(name);
		}
		if ("EnumConstants".equalsIgnoreCase(name)) {
			return new EnumConstantsLookup(name);
		}
		// Second spelling for ParameterLookup; see Parameters above.
		if ("Parameter".equalsIgnoreCase(name)) {
			return new ParameterLookup(name);
		}
		if ("TypeParameters".equalsIgnoreCase(name)) {
			return new TypeParametersLookup(name);
		}
		if ("TypeBounds".equalsIgnoreCase(name)) {
			return new TypeBoundsLookup(name);
		}
		if ("ParameterizedType".equalsIgnoreCase(name)) {
			return new ParameterizedTypeLookup(name);
		}
		if ("Annotations".equalsIgnoreCase(name)) {
			return new AnnotationsLookup(name);
		}
		if ("Reference".equalsIgnoreCase(name)) {
			return new ReferenceLookup(name);
		}
		if ("Method".equalsIgnoreCase(name)) {
			return new MethodLookup(name);
		}
		if ("Field".equalsIgnoreCase(name)) {
			return new FieldLookup(name);
		}
		if ("IsType".equalsIgnoreCase(name)) {
			return new IsTypeLookup(name);
		}
		if ("IsMethod".equalsIgnoreCase(name)) {
			return new IsMethodLookup(name);
		}
		if ("IsField".equalsIgnoreCase(name)) {
			return new IsFieldLookup(name);
		}
		if ("IsGenericType".equalsIgnoreCase(name)) {
			return new IsGenericTypeLookup(name);
		}
		if ("IsRawType".equalsIgnoreCase(name)) {
			return new IsRawTypeLookup(name);
		}
		// The remaining type and method shape checks, parameterized, type variable, upper bound,
		// wildcard type, varargs, generic and raw, each map one to one to a lookup class.
		if ("IsParameterizedType".equalsIgnoreCase(name)) {
			return new IsParameterizedTypeLookup(name);
		}
		if ("IsTypeVariable".equalsIgnoreCase(name)) {
			return new IsTypeVariableLookup(name);
		}
		if ("IsUpperBound".equalsIgnoreCase(name)) {
			return new IsUpperBoundLookup(name);
		}
		if ("IsWildcardType".equalsIgnoreCase(name)) {
			return new IsWildcardTypeLookup(name);
		}
		if ("IsVarargs".equalsIgnoreCase(name)) {
 			return new IsVarargsLookup(name);
		}
		if ("IsParameterizedMethod".equalsIgnoreCase(name)) {
 			return new IsParameterizedMethodLookup(name);
		}
		if ("IsGenericMethod".equalsIgnoreCase(name)) {
 			return new IsGenericMethodLookup(name);
		}
		if ("IsRawMethod".equalsIgnoreCase(name)) {
 			return new IsRawMethodLookup(name);
		}
		// The module names contain a space between words, and equalsIgnoreCase compares every
		// character. ModuleDeclaration without the space does not equal Module Declaration, so
		// these only match if the smushed request still has that space.
		if ("Module Declaration".equalsIgnoreCase(name)) {
			return new ModuleDeclarationLookup(name);
		}
		if ("Requires Directive".equalsIgnoreCase(name)) {
			return new RequiresDirectiveLookup(name);
		}
		if ("Opens Directive".equalsIgnoreCase(name)) {
			return new OpensDirectiveLookup(name);
		}
		if ("Uses Directive".equalsIgnoreCase(name)) {
			return new UsesDirectiveLookup(name);
		}
		if ("Provides Directive".equalsIgnoreCase(name)) {
			return new ProvidesDirectiveLookup(name);
		}
		if ("Exports Directive".equalsIgnoreCase(name)) {
			return new ExportsDirectiveLookup(name);
		}
		// Lower case i in the literal, but IsOpen matches as well because case is ignored.
		if ("isOpen".equalsIgnoreCase(name)) {
			return new IsOpenLookup(name);
		}
		if ("Directives".equalsIgnoreCase(name)) {
			return new DirectivesLookup(name);
		}
		// With and To are short, general words matched as whole strings. A name that merely
		// contains them, such as Without, does not select these lookups.
		if ("With".equalsIgnoreCase(name)) {
			return new WithLookup(name);
		}
		if ("To".equalsIgnoreCase(name)) {
			return new ToLookup(name);
		}
		// The entry names follow the same spaced two-word form as the directive names above, and
		// the same exact-character rule applies.
		if ("Exports Entry".equalsIgnoreCase(name)) {
			return new ExportsEntryLookup(name);
		}
		if ("Opens Entry".equalsIgnoreCase(name)) {
			return new OpensEntryLookup(name);
		}
		if ("Provides Entry".equalsIgnoreCase(name)) {
			return new ProvidesEntryLookup(name);
		}
		
		// Reached only when no name above matched. The message holds the smushed name; for a name
		// X the text starts as Invalid Node menu X in rule.
		String err = "Invalid Node menu " + name + " in rule";
		// The rule name is appended only when the enforcer reports a current rule. Outside a rule
		// run the message ends at in rule; inside rule R it ends with in rule R.
		if (_enforcer.getCurrentWebtoolRule() != null) {
			err += " " + _enforcer.getCurrentWebtoolRule().getName();
		}
		// An unchecked exception instead of a null return. An unknown name stops whatever code
		// asked for the lookup, and a caller must not count on a null to detect a bad name.
		throw new IllegalArgumentException(err);
	}
	
	/**
	 * Returns the same JspEnforcer given to the constructor, typed as WizardEnforcer. Final, so a
	 * subclass cannot substitute a different enforcer.
	 */
	public final WizardEnforcer getEnforcer() {
		return _enforcer;
	}

	/**
	 * Each call builds a new CwjOutputClient from the shared enforcer, the given component and
	 * this creator. It gives the client access back to this creator's lookups and factories.
	 */
	protected OutputClient createOutputClient(final OutputComponent oc, WizardOutput output) {
		return new CwjOutputClient(_enforcer, oc, this);
	}

	/**
	 * Builds exactly the same kind of client as the two-argument overload, with the same enforcer
	 * and creator, so both paths produce equivalent output clients.
	 */
	protected OutputClient createOutputClient(final OutputComponent oc) {
		return new CwjOutputClient(_enforcer, oc, this);
	}

	/**
	 * Wraps the visitor component and the lookup in a CwjVisitorNodeLookup tagged with
	 * ParserType.JSP_TYPE. Passing this creator lets the client reach the same factories that
	 * built it.
	 */
	protected NodeClient createNodeClient(final NodeComponent visitor, final Lookup lookup) {
		return new CwjVisitorNodeLookup(visitor, this, lookup, ParserType.JSP_TYPE);
	}

	/**
	 * Each enforcer client gets its own new CwjDeepEnforcer, tagged with the same JSP parser type
	 * as the node clients above, so both are built for JSP input.
	 */
	protected SingleEnforcer create(final EnforcerClient client) {
		return new CwjDeepEnforcer(client, ParserType.JSP_TYPE);
	}

	/**
	 * Returns null for every component. Any caller that asks this creator for a chooser must
	 * handle receiving no object.
	 */
	public final Chooser createChooser(final NodeComponent nodeComponent) {
		return null;
	}
}
