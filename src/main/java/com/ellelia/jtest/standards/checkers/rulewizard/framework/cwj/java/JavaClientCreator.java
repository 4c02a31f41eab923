/*
 * Turns the node menu names used in wizard rules into Java-specific Lookup objects, and supplies
 * the other Java-side pieces the generic client framework asks for: node displayer, node
 * comparator, choosers, output clients, node clients and the single enforcer. The JavaEnforcer
 * given at construction is the only shared state. It is returned by getEnforcer, handed to each
 * output client, and read in createLookup's error path to name the current rule. createLookup
 * passes the menu name through StringUtil.smush, then walks one long chain of case-insensitive
 * whole-string comparisons and returns a fresh lookup for the first match. Node clients and the
 * deep enforcer are both built with ParserType.JAVA_TYPE.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java;

import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.CwjDeepEnforcer;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.CwjNodeComparator;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.CwjNodeDisplayer;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.CwjOutputClient;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.CwjVisitorNodeLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.ParserType;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.AccessibilityLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.AnnotableTypeLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.AnnotationsLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.ArgumentsLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.ArrowLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.BodyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.BracketBlockLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.BracketLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.CatchLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.ClassLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.ColonColonLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.ColumnLookup;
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
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.FileHeaderLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.FileNameLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.FinallyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.FullTypeNameLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.GetOverriddenLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.HasArrowLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.HasCatchLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.HasDefaultLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.HasElseLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.HasFileHeaderLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.HasFinallyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.HasJavadocLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.HasParenthesizedResourcesLookup;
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
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsDirectlyImplementInterfaceLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsElseIfLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsEmptyLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsEnhancedForStatementLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsExplicitlyExtendToObjectLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsExpressionLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsExpressionMethodReferenceLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsFieldLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsFinalLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsGenericMethodLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsGenericTypeLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsImmutableLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsImplicitLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsInnerLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsLocalLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsMarkerAnnotationTypeLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsMethodLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsNativeLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsNonSealedLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsOpenLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsOverridingLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsParameterizedMethodLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsParameterizedTypeLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsPatternMatchingLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsRawMethodLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsRawTypeLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsSealedLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsSingleMemberAnnotationTypeLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsStaticLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsStrictfpLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsSuperMethodReferenceLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsSynchronizedLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsTopLevelLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsTransientLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsTransitiveLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsTypeLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsTypeMethodReferenceLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsTypeVariableLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsUpperBoundLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsVarargsLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsVirtualLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsVolatileLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsWildCardLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.IsWildcardTypeLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.JavadocLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.JavadocPercentageLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.JavadocTagLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.LabelLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.LambdaExpressionLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.LeftHandSideLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.LineLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.MessageLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.MethodLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.MethodReferenceLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.MethodSignatureLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.ModuleDeclarationLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.NameLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.NonParenthesizedExpressionLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.NonParenthesizedParentLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.NumberOfCatchLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.OpenLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.OpensDirectiveLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.OpensEntryLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.OperandLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.PackageLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.ParameterLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.ParameterSignatureLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.ParameterizedTypeLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.ParentLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.ParenthesizedExpressionLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.ParenthesizedResourcesLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.PatternVariableLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.PermittedTypesLookup;
import com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj.java.lookup.PositionLookup;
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
 * Every factory method here returns a new object on each call, and the only field is the enforcer,
 * so an instance keeps no cache and no per-rule state of its own. The this reference is passed
 * into each output client and node client, so those clients hold a reference back to this creator.
 */
public class JavaClientCreator extends GenericClientCreator implements IClientCreator {

  /**
   * Package-private, unlike most of the names below, so other classes in this package can read the
   * same menu text. Changing its value changes which menu name createLookup accepts for
   * ContextLookup.
   */
  static final String NL_CONTEXT = "Context";

  /**
   * Each NL_ constant holds the exact menu text that createLookup compares against. Because the
   * comparison ignores case, the capitalisation of these values does not matter, but the letters
   * and any spaces must match the normalized choice.
   */
  private static final String NL_VALUE = "Value";

  private static final String NL_LINE = "Line";

  private static final String NL_COLUMN = "Column";

  private static final String NL_FILENAME = "Filename";

  private static final String NL_POSITION = "Position";

  /**
   * NL_FILE_HEADER and NL_HAS_FILE_HEADER are separate menu names mapped to different lookups,
   * FileHeaderLookup and HasFileHeaderLookup. The 'Has' prefix is part of the text that must
   * match.
   */
  private static final String NL_FILE_HEADER = "FileHeader";

  private static final String NL_HAS_FILE_HEADER = "HasFileHeader";

  private static final String NL_IS_DEFAULT = "IsDefault";

  private static final String NL_IS_WILDCARD = "IsWildCard";

  private static final String NL_IS_DIRECTLY_IMPLEMENT_INTERFACE = "IsDirectlyImplementInterface";

  private static final String NL_CONSTRUCTOR = "Constructor";

  private static final String NL_ARGUMENTS = "Arguments";

  private static final String NL_OPEN = "Open";

  private static final String NL_SUPRE_TYPE = "SuperType";

  /**
   * Package-private like NL_CONTEXT, so it is visible to other classes in this package; the
   * remaining NL_ names are private to this class.
   */
  static final String NL_NON_PARENTHESIZED_PARENT = "NonParenthesizedParent";

  private static final String NL_NON_PARENTHESIZED_EXPRESSION = "NonParenthesizedExpression";

  private static final String NL_IS_IMMUTABLE = "IsImmutable";

  private static final String NL_IS_ARRAY_TYPE = "IsArrayType";

  private static final String NL_HAS_ELSE = "HasElse";

  private static final String NL_HAS_CATCH = "HasCatch";

  private static final String NL_NUMBER_OF_CATCH = "NumberOfCatch";

  private static final String NL_HAS_FINALLY = "HasFinally";

  /**
   * Returned by the static getName, so callers can identify this creator without holding an
   * instance.
   */
  private static final String NL_JAVA_CLIENT_CREATOR = "JavaClientCreator";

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
   * The menu text is 'IsVirtualNode', and createLookup maps it to IsVirtualLookup. A rule that
   * says only 'IsVirtual' matches no branch and ends in the IllegalArgumentException.
   */
  private static final String NL_IS_VIRTUAL_NODE = "IsVirtualNode";

  private static final String NL_HAS_ARROW = "HasArrow";

  private static final String NL_IS_EXPRESSION = "IsExpression";
  
  /**
   * Starts in lower case, while most menu names start in upper case. Because createLookup uses
   * equalsIgnoreCase, 'isMarkerAnnotationType' and 'IsMarkerAnnotationType' both select
   * IsMarkerAnnotationTypeLookup; the same holds for the single-member constant below.
   */
  private static final String NL_IS_MARKER_ANNOTATION_TYPE = "isMarkerAnnotationType";
  
  private static final String NL_IS_SINGLE_MEMBER_ANNOTATION_TYPE = "isSingleMemberAnnotationType";

  private static final String NL_PATTERN_VARIABLE = "PatternVariable";
  
  private static final String NL_ISPATTERNMATCHING = "IsPatternMatching";

  /**
   * Set once in the constructor and never reassigned. It is returned by getEnforcer, passed into
   * every CwjOutputClient, and dereferenced in createLookup's error path. A null value there would
   * make an unknown menu name fail with NullPointerException rather than IllegalArgumentException.
   */
  private final JavaEnforcer _enforcer;

  /**
   * The enforcer is stored as given, with no check, and later shared with every output client this
   * creator builds.
   */
  public JavaClientCreator(JavaEnforcer enforcer_) {
    _enforcer = enforcer_;
  }

  /**
   * Static, so it needs no instance. It returns the fixed text 'JavaClientCreator', not the
   * runtime class name, so a subclass reports the same value unless it declares its own static
   * getName.
   */
  public static String getName() {
    return NL_JAVA_CLIENT_CREATOR;
  }

  /**
   * Builds a new CwjNodeDisplayer on every call, so callers never share displayer state through
   * this creator. Being final, subclasses cannot swap the displayer.
   */
  public final NodeDisplayer getNodeDisplayer() {
    return (new CwjNodeDisplayer());
  }

  /**
   * Returns a new CwjNodeComparator on each call, always constructed with the argument true. Being
   * final, subclasses cannot change that argument or the comparator type.
   */
  public final NodeComparator getNodeComparator() {
    return new CwjNodeComparator(true);
  }

  /**
   * Maps a rule's node menu name to a new Lookup. The result of StringUtil.smush replaces the
   * parameter, so every lookup constructor and the error message receive the normalized text, not
   * the caller's original. Matching is whole-string and ignores case. For example, a choice that
   * normalizes to 'isstatic' matches 'IsStatic' and yields an IsStaticLookup, while 'Bracket'
   * never matches 'BracketBlock'. Nothing is cached, so two calls with the same name give two
   * distinct lookup objects. A name that matches no branch throws IllegalArgumentException.
   */
  public Lookup createLookup(String choice) {
    // Reassigning the parameter is what makes the normalized form flow into both the comparisons
    // and each lookup's constructor argument.
    choice = StringUtil.smush(choice);
    // The menu text is always the receiver of equalsIgnoreCase. If the normalized choice were
    // null, every test would return false and control would reach the final else, instead of
    // throwing NullPointerException inside this chain.
    if (NL_CONTEXT.equalsIgnoreCase(choice)) {
      return new ContextLookup(choice);
    } else if (NL_VALUE.equalsIgnoreCase(choice)) {
      return new ValueLookup(choice);
    } else if (NL_LINE.equalsIgnoreCase(choice)) {
      return new LineLookup(choice);
    } else if (NL_COLUMN.equalsIgnoreCase(choice)) {
      return new ColumnLookup(choice);
    } else if (NL_FILENAME.equalsIgnoreCase(choice)) {
      return new FileNameLookup(choice);
    } else if (NL_POSITION.equalsIgnoreCase(choice)) {
      return new PositionLookup(choice);
    } else if ("representation".equalsIgnoreCase(choice)) {
      // The 'representation' literal here and the 'comment' literal further down are lower case.
      // Since case is ignored, 'Representation' or 'Comment' select the same lookups.
      return new RepresentationLookup(choice);
    } else if ("Accessibility".equalsIgnoreCase(choice)) {
      return new AccessibilityLookup(choice);
    } else if ("Body".equalsIgnoreCase(choice)) {
      return new BodyLookup(choice);
    } else if ("Class".equalsIgnoreCase(choice)) {
      return new ClassLookup(choice);
    } else if ("CommentLines".equalsIgnoreCase(choice)) {
      return new CommentLinesLookup(choice);
    } else if ("HasJavadoc".equalsIgnoreCase(choice)) {
      return new HasJavadocLookup(choice);
    } else if ("IsSynchronized".equalsIgnoreCase(choice)) {
      return new IsSynchronizedLookup(choice);
    } else if ("IsConstructor".equalsIgnoreCase(choice)) {
      return new IsConstructorLookup(choice);
    } else if ("IsAbstract".equalsIgnoreCase(choice)) {
      return new IsAbstractLookup(choice);
    } else if ("IsDecl".equalsIgnoreCase(choice)) {
      return new IsDeclLookup(choice);
    } else if ("IsFinal".equalsIgnoreCase(choice)) {
      return new IsFinalLookup(choice);
    } else if ("IsImplicit".equalsIgnoreCase(choice)) {
      return new IsImplicitLookup(choice);
    } else if ("IsNative".equalsIgnoreCase(choice)) {
      return new IsNativeLookup(choice);
    } else if ("IsOverriding".equalsIgnoreCase(choice)) {
      return new IsOverridingLookup(choice);
    } else if ("IsStatic".equalsIgnoreCase(choice)) {
      return new IsStaticLookup(choice);
    } else if ("Javadoc".equalsIgnoreCase(choice)) {
      return new JavadocLookup(choice);
    } else if ("JavadocTag".equalsIgnoreCase(choice)) {
      return new JavadocTagLookup(choice);
    } else if ("Name".equalsIgnoreCase(choice)) {
      return new NameLookup(choice);
    } else if ("FullQualifiedName".equalsIgnoreCase(choice)) {
      // The menu text FullQualifiedName is served by QualifiedNameLookup, so the menu string and
      // the class name differ. Searching for the class name alone will not find this menu.
      return new QualifiedNameLookup(choice);
    } else if ("FullTypeName".equalsIgnoreCase(choice)) {
      return new FullTypeNameLookup(choice);
    } else if ("Parameters".equalsIgnoreCase(choice)) {
      // Both 'Parameters' here and NL_PARAMETER ('Parameter') further down build a
      // ParameterLookup, so either spelling in a rule yields the same kind of lookup. Removing one
      // branch would break rules that use that spelling.
      return new ParameterLookup(choice);
    } else if ("ReturnType".equalsIgnoreCase(choice)) {
      return new ReturnTypeLookup(choice);
    } else if ("StatementLines".equalsIgnoreCase(choice)) {
      return new StatementLinesLookup(choice);
    } else if ("Throws".equalsIgnoreCase(choice)) {
      return new ThrowsLookup(choice);
    } else if ("TotalLines".equalsIgnoreCase(choice)) {
      return new TotalLinesLookup(choice);
    } else if ("GetOverriding".equalsIgnoreCase(choice)) {
      // The menu text is GetOverriding, while the class built is GetOverriddenLookup. Rules depend
      // only on the string, so renaming the class does not affect them, but changing the string
      // does.
      return new GetOverriddenLookup(choice);
    } else if ("Type".equalsIgnoreCase(choice)) {
      return new TypeLookup(choice);
    } else if ("Initializer".equalsIgnoreCase(choice)) {
      return new InitializerLookup(choice);
    } else if ("LambdaExpressions".equalsIgnoreCase(choice)) {
      // The lambda and method-reference menu names use plural forms, 'LambdaExpressions' and
      // 'MethodReferences'. The singular forms appear nowhere in this chain and would reach the
      // error branch.
      return new LambdaExpressionLookup(choice);
    } else if ("MethodReferences".equalsIgnoreCase(choice)) {
      return new MethodReferenceLookup(choice);
    } else if ("Arrow".equalsIgnoreCase(choice)) {
      return new ArrowLookup(choice);
    } else if ("::".equalsIgnoreCase(choice)) {
      // The menu name is the two-character token itself rather than a word. Ignoring case changes
      // nothing for symbols, and the branch matches only if the normalized choice still holds
      // exactly these two characters.
      return new ColonColonLookup(choice);
    } else if ("var".equalsIgnoreCase(choice)) {
      // Matched in any case, so 'VAR' or 'Var' also selects VarLookup.
      return new VarLookup(choice);
    } else if ("BracketBlock".equalsIgnoreCase(choice)) {
      // BracketBlock and Bracket are distinct entries. Because matching is whole-string, their
      // order relative to each other does not matter.
      return new BracketBlockLookup(choice);
    } else if ("Bracket".equalsIgnoreCase(choice)) {
      return new BracketLookup(choice);
    } else if ("IsCreationReference".equalsIgnoreCase(choice)) {
      return new IsCreationReferenceLookup(choice);
    } else if ("IsExpressionMethodReference".equalsIgnoreCase(choice)) {
      return new IsExpressionMethodReferenceLookup(choice);
    } else if ("IsSuperMethodReference".equalsIgnoreCase(choice)) {
      return new IsSuperMethodReferenceLookup(choice);
    } else if ("IsTypeMethodReference".equalsIgnoreCase(choice)) {
      return new IsTypeMethodReferenceLookup(choice);
    } else if ("Intersection".equalsIgnoreCase(choice)) {
      return new IntersectionLookup(choice);
    } else if ("Annotable Type".equalsIgnoreCase(choice)) {
      // This menu name contains a space, as do the module names further down such as 'Module
      // Declaration' and 'Exports Entry'. They match only when the normalized choice still
      // contains that single space between the words.
      return new AnnotableTypeLookup(choice);
    } else if ("IsTransient".equalsIgnoreCase(choice)) {
      return new IsTransientLookup(choice);
    } else if ("IsVolatile".equalsIgnoreCase(choice)) {
      return new IsVolatileLookup(choice);
    } else if ("Qualifier".equalsIgnoreCase(choice)) {
      return new QualifierLookup(choice);
    } else if ("Operand".equalsIgnoreCase(choice)) {
      return new OperandLookup(choice);
    } else if ("LeftHandSide".equalsIgnoreCase(choice)) {
      return new LeftHandSideLookup(choice);
    } else if ("RightHandSide".equalsIgnoreCase(choice)) {
      return new RightHandSideLookup(choice);
    } else if ("Condition".equalsIgnoreCase(choice)) {
      return new ConditionLookup(choice);
    } else if ("FalseChoice".equalsIgnoreCase(choice)) {
      return new FalseChoiceLookup(choice);
    } else if ("TrueChoice".equalsIgnoreCase(choice)) {
      return new TrueChoiceLookup(choice);
    } else if ("ParenthesizedExpression".equalsIgnoreCase(choice)) {
      return new ParenthesizedExpressionLookup(choice);
    } else if ("TagName".equalsIgnoreCase(choice)) {
      return new TagNameLookup(choice);
    } else if ("TagArgument".equalsIgnoreCase(choice)) {
      return new TagArgumentLookup(choice);
    } else if ("TagDescription".equalsIgnoreCase(choice)) {
      return new TagDescriptionLookup(choice);
    } else if ("IsEmpty".equalsIgnoreCase(choice)) {
      return new IsEmptyLookup(choice);
    } else if ("Label".equalsIgnoreCase(choice)) {
      return new LabelLookup(choice);
    } else if ("Index".equalsIgnoreCase(choice)) {
      return new IndexLookup(choice);
    } else if ("Declaration".equalsIgnoreCase(choice)) {
      return new DeclarationLookup(choice);
    } else if ("Increment".equalsIgnoreCase(choice)) {
      return new IncrementLookup(choice);
    } else if ("Init".equalsIgnoreCase(choice)) {
      return new InitLookup(choice);
    } else if ("Else".equalsIgnoreCase(choice)) {
      return new ElseLookup(choice);
    } else if ("Then".equalsIgnoreCase(choice)) {
      return new ThenLookup(choice);
    } else if ("Catch".equalsIgnoreCase(choice)) {
      return new CatchLookup(choice);
    } else if ("Finally".equalsIgnoreCase(choice)) {
      return new FinallyLookup(choice);
    } else if ("Dimensions".equalsIgnoreCase(choice)) {
      return new DimensionLookup(choice);
    } else if ("Extends".equalsIgnoreCase(choice)) {
      return new ExtendsLookup(choice);
    } else if ("Implements".equalsIgnoreCase(choice)) {
      return new ImplementsLookup(choice);
    } else if ("IsAnonymous".equalsIgnoreCase(choice)) {
      return new IsAnonymousLookup(choice);
    } else if ("IsInner".equalsIgnoreCase(choice)) {
      return new IsInnerLookup(choice);
    } else if ("JavadocPercentage".equalsIgnoreCase(choice)) {
      return new JavadocPercentageLookup(choice);
    } else if ("CommentPercentage".equalsIgnoreCase(choice)) {
      return new CommentPercentageLookup(choice);
    } else if ("Package".equalsIgnoreCase(choice)) {
      return new PackageLookup(choice);
    } else if ("IsLocal".equalsIgnoreCase(choice)) {
      return new IsLocalLookup(choice);
    } else if ("IsTopLevel".equalsIgnoreCase(choice)) {
      return new IsTopLevelLookup(choice);
    } else if ("IsExplicitlyExtendToObject".equalsIgnoreCase(choice)) {
      return new IsExplicitlyExtendToObjectLookup(choice);
    } else if ("Message".equalsIgnoreCase(choice)) {
      return new MessageLookup(choice);
    } else if (NL_FILE_HEADER.equalsIgnoreCase(choice)) {
      // From here on, several branches compare against NL_ constants instead of literals; the two
      // styles match identically. If the same text ever appears twice in the chain, only the
      // earlier branch is reached and the later one is dead.
      return new FileHeaderLookup(choice);
    } else if (NL_HAS_FILE_HEADER.equalsIgnoreCase(choice)) {
      return new HasFileHeaderLookup(choice);
    } else if (NL_IS_DEFAULT.equalsIgnoreCase(choice)) {
      return new IsDefaultLookup(choice);
    } else if (NL_IS_WILDCARD.equalsIgnoreCase(choice)) {
      // NL_IS_WILDCARD is 'IsWildCard' and selects IsWildCardLookup, while the separate
      // 'IsWildcardType' menu further down selects IsWildcardTypeLookup. The names differ only by
      // the trailing 'Type', and whole-string matching keeps them apart.
      return new IsWildCardLookup(choice);
    } else if (NL_IS_DIRECTLY_IMPLEMENT_INTERFACE.equalsIgnoreCase(choice)) {
      return new IsDirectlyImplementInterfaceLookup(choice);
    } else if ("IsDirectlyExtendSuperClass".equalsIgnoreCase(choice)) {
      return new IsDirectlyExtendSuperClassLookup(choice);
    } else if ("IsElseIf".equalsIgnoreCase(choice)) {
      return new IsElseIfLookup(choice);
    } else if ("Expression".equalsIgnoreCase(choice)) {
      return new ExpressionLookup(choice);
    } else if ("comment".equalsIgnoreCase(choice)) {
      return new CommentLookup(choice);
    } else if ("EndColumn".equalsIgnoreCase(choice)) {
      return new EndColumnLookup(choice);
    } else if ("EndPosition".equalsIgnoreCase(choice)) {
      return new EndPositionLookup(choice);
    } else if ("EndLine".equalsIgnoreCase(choice)) {
      return new EndLineLookup(choice);
    } else if ("IsStrictfp".equalsIgnoreCase(choice)) {
      return new IsStrictfpLookup(choice);
    } else if ("StartLineWithoutJavadoc".equalsIgnoreCase(choice)) {
      return new StartLineWithoutJavadocLookup(choice);
    } else if ("StartPositionWithoutJavadoc".equalsIgnoreCase(choice)) {
      return new StartPositionWithoutJavadocLookup(choice);
    } else if ("StartColumnWithoutJavadoc".equalsIgnoreCase(choice)) {
      return new StartColumnWithoutJavadocLookup(choice);
    } else if ("Parent".equalsIgnoreCase(choice)) {
      return new ParentLookup(choice);
    } else if ("ParameterSignature".equalsIgnoreCase(choice)) {
      return new ParameterSignatureLookup(choice);
    } else if ("MethodSignature".equalsIgnoreCase(choice)) {
      return new MethodSignatureLookup(choice);
    } else if (NL_ARGUMENTS.equalsIgnoreCase(choice)) {
      return new ArgumentsLookup(choice);
    } else if (NL_OPEN.equalsIgnoreCase(choice)) {
      // NL_OPEN ('Open') and the later 'isOpen' menu are separate entries that give OpenLookup and
      // IsOpenLookup respectively.
      return new OpenLookup(choice);
    } else if (NL_SUPRE_TYPE.equalsIgnoreCase(choice)) {
      return new SuperTypeLookup(choice);
    } else if (NL_NON_PARENTHESIZED_PARENT.equalsIgnoreCase(choice)) {
      return new NonParenthesizedParentLookup(choice);
    } else if (NL_NON_PARENTHESIZED_EXPRESSION.equalsIgnoreCase(choice)) {
      return new NonParenthesizedExpressionLookup(choice);
    } else if (NL_CONSTRUCTOR.equalsIgnoreCase(choice)) {
      return new ConstructorLookup(choice);
    } else if (NL_IS_IMMUTABLE.equalsIgnoreCase(choice)) {
      return new IsImmutableLookup(choice);
    } else if (NL_IS_ARRAY_TYPE.equalsIgnoreCase(choice)) {
      return new IsArrayTypeLookup(choice);
    } else if (NL_HAS_ELSE.equalsIgnoreCase(choice)) {
      return new HasElseLookup(choice);
    } else if (NL_HAS_CATCH.equalsIgnoreCase(choice)) {
      return new HasCatchLookup(choice);
    } else if (NL_NUMBER_OF_CATCH.equalsIgnoreCase(choice)) {
      return new NumberOfCatchLookup(choice);
    } else if (NL_HAS_FINALLY.equalsIgnoreCase(choice)) {
      return new HasFinallyLookup(choice);
    } else if (NL_IS_ENHANCED_FOR_STATEMENT.equalsIgnoreCase(choice)) {
      return new IsEnhancedForStatementLookup(choice);
    } else if (NL_HAS_DEFAULT.equalsIgnoreCase(choice)) {
      return new HasDefaultLookup(choice);
    } else if (NL_DEFAULT_EXPRESSION.equalsIgnoreCase(choice)) {
      return new DefaultExpressionLookup(choice);
    } else if (NL_ENUM_CONSTATNTS.equalsIgnoreCase(choice)) {
      return new EnumConstantsLookup(choice);
    } else if (NL_PARAMETER.equalsIgnoreCase(choice)) {
      // Second path to ParameterLookup, for the singular spelling; see the 'Parameters' branch
      // above.
      return new ParameterLookup(choice);
    } else if (NL_TYPE_PARAMETERS.equalsIgnoreCase(choice)) {
      return new TypeParametersLookup(choice);
    } else if (NL_TYPE_BOUNDS.equalsIgnoreCase(choice)) {
      return new TypeBoundsLookup(choice);
    } else if (NL_PARAMETERIZED_TYPE.equalsIgnoreCase(choice)) {
      return new ParameterizedTypeLookup(choice);
    } else if (NL_ANNOTATIONS.equalsIgnoreCase(choice)) {
      return new AnnotationsLookup(choice);
    } else if (NL_REFERENCE.equalsIgnoreCase(choice)) {
      return new ReferenceLookup(choice);
    } else if (NL_METHOD.equalsIgnoreCase(choice)) {
      return new MethodLookup(choice);
    } else if (NL_FIELD.equalsIgnoreCase(choice)) {
      return new FieldLookup(choice);
    } else if (NL_IS_TYPE.equalsIgnoreCase(choice)) {
      return new IsTypeLookup(choice);
    } else if (NL_IS_METHOD.equalsIgnoreCase(choice)) {
      return new IsMethodLookup(choice);
    } else if (NL_IS_FIELD.equalsIgnoreCase(choice)) {
      return new IsFieldLookup(choice);
    } else if (NL_IS_GENERIC_TYPE.equalsIgnoreCase(choice)) {
      return new IsGenericTypeLookup(choice);
    } else if (NL_IS_RAW_TYPE.equalsIgnoreCase(choice)) {
      return new IsRawTypeLookup(choice);
    } else if ("IsParameterizedType".equalsIgnoreCase(choice)) {
      return new IsParameterizedTypeLookup(choice);
    } else if ("IsTypeVariable".equalsIgnoreCase(choice)) {
      return new IsTypeVariableLookup(choice);
    } else if ("IsUpperBound".equalsIgnoreCase(choice)) {
      return new IsUpperBoundLookup(choice);
    } else if ("IsWildcardType".equalsIgnoreCase(choice)) {
      return new IsWildcardTypeLookup(choice);
    } else if ("IsVarargs".equalsIgnoreCase(choice)) {
      return new IsVarargsLookup(choice);
    } else if ("IsParameterizedMethod".equalsIgnoreCase(choice)) {
      return new IsParameterizedMethodLookup(choice);
    } else if ("IsGenericMethod".equalsIgnoreCase(choice)) {
      return new IsGenericMethodLookup(choice);
    } else if ("IsRawMethod".equalsIgnoreCase(choice)) {
      return new IsRawMethodLookup(choice);
    } else if (NL_IS_MARKER_ANNOTATION_TYPE.equalsIgnoreCase(choice)) {
      return new IsMarkerAnnotationTypeLookup(choice);
    } else if (NL_IS_SINGLE_MEMBER_ANNOTATION_TYPE.equalsIgnoreCase(choice)) {
      return new IsSingleMemberAnnotationTypeLookup(choice);
    } else if ("HasParenthesizedResources".equalsIgnoreCase(choice)) {
      return new HasParenthesizedResourcesLookup(choice);
    } else if ("ParenthesizedResources".equalsIgnoreCase(choice)) {
      return new ParenthesizedResourcesLookup(choice);
    } else if ("Module Declaration".equalsIgnoreCase(choice)) {
      // Module menu names such as 'Requires Directive' contain spaces, while short ones such as
      // 'Directives', 'With', 'To' and 'isOpen' do not. The spacing must appear exactly in the
      // normalized choice for these branches to match.
      return new ModuleDeclarationLookup(choice);
    } else if ("Requires Directive".equalsIgnoreCase(choice)) {
      return new RequiresDirectiveLookup(choice);
    } else if ("Opens Directive".equalsIgnoreCase(choice)) {
      return new OpensDirectiveLookup(choice);
    } else if ("Uses Directive".equalsIgnoreCase(choice)) {
      return new UsesDirectiveLookup(choice);
    } else if ("Provides Directive".equalsIgnoreCase(choice)) {
      return new ProvidesDirectiveLookup(choice);
    } else if ("Exports Directive".equalsIgnoreCase(choice)) {
      return new ExportsDirectiveLookup(choice);
    } else if ("isOpen".equalsIgnoreCase(choice)) {
      return new IsOpenLookup(choice);
    } else if ("Directives".equalsIgnoreCase(choice)) {
      return new DirectivesLookup(choice);
    } else if ("With".equalsIgnoreCase(choice)) {
      return new WithLookup(choice);
    } else if ("To".equalsIgnoreCase(choice)) {
      return new ToLookup(choice);
    } else if ("Exports Entry".equalsIgnoreCase(choice)) {
      return new ExportsEntryLookup(choice);
    } else if ("Opens Entry".equalsIgnoreCase(choice)) {
      return new OpensEntryLookup(choice);
    } else if ("Provides Entry".equalsIgnoreCase(choice)) {
      return new ProvidesEntryLookup(choice);
    } else if ("IsTransitive".equalsIgnoreCase(choice)) {
      return new IsTransitiveLookup(choice);
    } else if(NL_HAS_ARROW.equalsIgnoreCase(choice)) {
      return new HasArrowLookup(choice);
    } else if(NL_IS_EXPRESSION.equalsIgnoreCase(choice)) {
      return new IsExpressionLookup(choice);
    } else if(NL_IS_VIRTUAL_NODE.equalsIgnoreCase(choice)) {
      // The menu text comes from NL_IS_VIRTUAL_NODE, so a rule must say 'IsVirtualNode' to reach
      // IsVirtualLookup.
      return new IsVirtualLookup(choice);
    } else if (NL_PATTERN_VARIABLE.equalsIgnoreCase(choice)) {
      return new PatternVariableLookup(choice);
    } else if(NL_ISPATTERNMATCHING.equalsIgnoreCase(choice)) {
      return new IsPatternMatchingLookup(choice);
    } else if("IsSealed".equalsIgnoreCase(choice)) {
      // This and the two sealed-type branches after it are the last in the chain. A new menu name
      // must be added as another else if before the final else, because that else throws for
      // anything not matched above it.
      return new IsSealedLookup(choice);
    } else if("IsNonSealed".equalsIgnoreCase(choice)) {
      return new IsNonSealedLookup(choice);
    } else if("PermittedTypes".equalsIgnoreCase(choice)) {
      return new PermittedTypesLookup(choice);
    } else {
      // Reached only when no branch matched. For example, a normalized choice 'Foo' while the
      // current rule is named 'R1' gives 'Invalid Node menu Foo in rule R1'. With no current rule,
      // the message ends at 'in rule' with nothing after.
      String error_ = "Invalid Node menu " + choice + " in rule";
      // The current rule is fetched twice, once for the null test and once for its name. The name
      // is appended only when a rule is set, so the error can still be built when no rule is
      // current.
      if(_enforcer.getCurrentWebtoolRule() != null) {
        // The char ' ' followed by + and the rule name yields string concatenation, so a space and
        // then the rule name are appended.
        error_ += (' ' + _enforcer.getCurrentWebtoolRule().getName());
      }
      // IllegalArgumentException is unchecked, so callers of createLookup are not forced to handle
      // it. An unrecognised menu name propagates upward unless some caller catches it.
      throw new IllegalArgumentException(error_);
    }
  }

  /**
   * Returns the same JavaEnforcer given to the constructor, typed as WizardEnforcer. Being final,
   * subclasses cannot return a different one.
   */
  public final WizardEnforcer getEnforcer() {
    return _enforcer;
  }

  /**
   * Both overloads build the same kind of client from the shared enforcer, the output component
   * and this creator. Each call yields a new CwjOutputClient.
   */
  protected OutputClient createOutputClient(OutputComponent outComp_, WizardOutput output_) {
    return new CwjOutputClient(_enforcer, outComp_, this);
  }

  /**
   * Built the same way as the overload above, with a new client per call.
   */
  protected OutputClient createOutputClient(OutputComponent outComp_) {
    return new CwjOutputClient(_enforcer, outComp_, this);
  }
  
  /**
   * Pairs one rule node with the given lookup in a new CwjVisitorNodeLookup. Passing
   * ParserType.JAVA_TYPE keeps the node client on the Java parser, and passing this lets it refer
   * back to the creator.
   */
  protected NodeClient createNodeClient(NodeComponent node, Lookup lookup_) {
    return new CwjVisitorNodeLookup(node, this, lookup_, ParserType.JAVA_TYPE);
  }
  
  /**
   * Creates the SingleEnforcer for a client as a CwjDeepEnforcer, using the same
   * ParserType.JAVA_TYPE as createNodeClient so both work on the same parser type.
   */
  protected SingleEnforcer create(EnforcerClient client_) {
    return new CwjDeepEnforcer(client_, ParserType.JAVA_TYPE);
  }

  /**
   * Returns a new JavaChooser bound to the given node on each call. Being final, every subclass
   * uses this chooser type.
   */
  public final Chooser createChooser(NodeComponent node) {
    return new JavaChooser(node);
  }

}
