/*
 * Wraps one parsed Eclipse JDT CompilationUnit together with its source text, parser preferences,
 * API level and compile errors, and builds a tree of X-prefixed wrapper nodes over the JDT nodes.
 * The static parse entry point reads the file and creates the XAST and its root XCompilationUnit.
 * It then sets up the resolver's line data, optionally re-lexes the file with an ANTLR JavaLexer
 * so XASTExpander can work with the raw tokens, and indexes every visited node in a
 * FastJavaNodeLookup. getXASTNode is the factory that maps each JDT node type to its wrapper.
 * Every wrapper receives this XAST, which is how nodes reach the shared resolver, content and
 * preferences.
 */
package com.ellelia.jtest.parser.java.xast;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.parser.ParsedUnitWrapper;
import com.ellelia.jtest.parser.api.FastJavaNodeLookup;
import com.ellelia.jtest.parser.api.IParserPreferences;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.SimpleXASTVisitor;
import com.ellelia.jtest.parser.api.java.ApiLevel;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.java.lexer.autogen.JavaLexer;
import com.ellelia.jtest.parser.java.xast.util.ASTTreeSizeCounter;
import com.ellelia.jtest.parser.service.ParserUtils;
import com.ellelia.jtest.parser.util.ConfiguredBOMInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.Lexer;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AnnotationTypeDeclaration;
import org.eclipse.jdt.core.dom.AnnotationTypeMemberDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.ArrayAccess;
import org.eclipse.jdt.core.dom.ArrayCreation;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.ArrayType;
import org.eclipse.jdt.core.dom.AssertStatement;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.BooleanLiteral;
import org.eclipse.jdt.core.dom.BreakStatement;
import org.eclipse.jdt.core.dom.CaseDefaultExpression;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.CatchClause;
import org.eclipse.jdt.core.dom.CharacterLiteral;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ConditionalExpression;
import org.eclipse.jdt.core.dom.ConstructorInvocation;
import org.eclipse.jdt.core.dom.ContinueStatement;
import org.eclipse.jdt.core.dom.CreationReference;
import org.eclipse.jdt.core.dom.Dimension;
import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.EmptyStatement;
import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.EnumConstantDeclaration;
import org.eclipse.jdt.core.dom.EnumDeclaration;
import org.eclipse.jdt.core.dom.ExportsDirective;
import org.eclipse.jdt.core.dom.ExpressionMethodReference;
import org.eclipse.jdt.core.dom.ExpressionStatement;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.GuardedPattern;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.InstanceofExpression;
import org.eclipse.jdt.core.dom.IntersectionType;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.LabeledStatement;
import org.eclipse.jdt.core.dom.LambdaExpression;
import org.eclipse.jdt.core.dom.MarkerAnnotation;
import org.eclipse.jdt.core.dom.MemberRef;
import org.eclipse.jdt.core.dom.MemberValuePair;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.MethodRef;
import org.eclipse.jdt.core.dom.MethodRefParameter;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.ModuleDeclaration;
import org.eclipse.jdt.core.dom.ModuleModifier;
import org.eclipse.jdt.core.dom.NameQualifiedType;
import org.eclipse.jdt.core.dom.NormalAnnotation;
import org.eclipse.jdt.core.dom.NullLiteral;
import org.eclipse.jdt.core.dom.NullPattern;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.OpensDirective;
import org.eclipse.jdt.core.dom.PackageDeclaration;
import org.eclipse.jdt.core.dom.ParameterizedType;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.PatternInstanceofExpression;
import org.eclipse.jdt.core.dom.PostfixExpression;
import org.eclipse.jdt.core.dom.PrefixExpression;
import org.eclipse.jdt.core.dom.PrimitiveType;
import org.eclipse.jdt.core.dom.ProvidesDirective;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.QualifiedType;
import org.eclipse.jdt.core.dom.RecordDeclaration;
import org.eclipse.jdt.core.dom.RecordPattern;
import org.eclipse.jdt.core.dom.RequiresDirective;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.SingleMemberAnnotation;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.SuperConstructorInvocation;
import org.eclipse.jdt.core.dom.SuperFieldAccess;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.SuperMethodReference;
import org.eclipse.jdt.core.dom.SwitchCase;
import org.eclipse.jdt.core.dom.SwitchExpression;
import org.eclipse.jdt.core.dom.SwitchStatement;
import org.eclipse.jdt.core.dom.SynchronizedStatement;
import org.eclipse.jdt.core.dom.TextBlock;
import org.eclipse.jdt.core.dom.ThisExpression;
import org.eclipse.jdt.core.dom.ThrowStatement;
import org.eclipse.jdt.core.dom.TryStatement;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclarationStatement;
import org.eclipse.jdt.core.dom.TypeLiteral;
import org.eclipse.jdt.core.dom.TypeMethodReference;
import org.eclipse.jdt.core.dom.TypeParameter;
import org.eclipse.jdt.core.dom.TypePattern;
import org.eclipse.jdt.core.dom.UnionType;
import org.eclipse.jdt.core.dom.UsesDirective;
import org.eclipse.jdt.core.dom.VariableDeclarationExpression;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;
import org.eclipse.jdt.core.dom.WhileStatement;
import org.eclipse.jdt.core.dom.WildcardType;
import org.eclipse.jdt.core.dom.YieldStatement;

/**
 * Per-file model shared by all wrapper nodes of one compilation unit; the debug calls below are
 * unqualified and come from the implemented interfaces, since the class extends nothing else.
 */
public class XAST implements IXAST, IJtestLogger {
  /**
   * Created once in the constructor and handed this instance; parse uses the same resolver to
   * build the line array and to update node locations, and cleans it up when parsing ends.
   */
  private final XJavaResolver _resolver;
  /**
   * Compile errors supplied by the caller; parse passes them on to
   * ParsedUnitWrapper.createWrapperWithError unchanged, so null or empty values reach it as given.
   */
  private final String _compilationError;
  /**
   * Full source text; getXASTNode takes Javadoc text from it using JDT offsets, so it must be the
   * same text the CompilationUnit was parsed from, or the substring may be wrong or throw
   * StringIndexOutOfBoundsException.
   */
  private final String _content;
  private final IJavaFile _contextFile;
  private final ApiLevel _apiLevel;

  private final IParserPreferences _preferenceStore;
  /**
   * Cached result of the preference lookup; it is meaningful only once the flag below is true,
   * because false is also its default.
   */
  private boolean _bisVirtualMode = false;

  /**
   * Separate flag because the cached boolean alone could not tell "not yet read" from "read as
   * false".
   */
  private boolean _bisVirtualModeInitialized = false;

  /**
   * Only contextFile is checked for null, and it fails with a NullPointerException carrying the
   * given message; ref_store is not checked here, but isVirtualMode dereferences it, so it must be
   * non-null before that is called.
   */
  public XAST(IParserPreferences ref_store, @Nonnull IJavaFile contextFile, String sContent, ApiLevel apiLevel, String sCompileErrors) {
    _preferenceStore = ref_store;
    Preconditions.checkNotNull(contextFile, "ContextFile is null");
    _contextFile = contextFile;
    _compilationError = sCompileErrors;
    _content = sContent;
    _resolver = new XJavaResolver(this);
    _apiLevel = apiLevel;
  }

  /**
   * Clean up the AST model.
   */
  @Override
  public void cleanup() {
    // Delegates to resolver.cleanupAll, which is a different call from the resolver.cleanup that
    // parse runs in its finally block.
    debug("Clean up AST parse tree: " + _contextFile);
    _resolver.cleanupAll();
  }

  @Override
  public ApiLevel getApiLevel() {
    return _apiLevel;
  }

  @Override
  public String getCompilationError() {
    return _compilationError;
  }

  @Override
  public String getContent() {
    return _content;
  }

  @Override
  public IJavaFile getContextJavaFile() {
    return _contextFile;
  }

  @Override
  public IParserPreferences getPreference() {
    return _preferenceStore;
  }

  @Override
  public XJavaResolver getResolver() {
    return _resolver;
  }

  @Override
  public IFile getResource() {
    // Returns the same object as getContextJavaFile, seen through its IFile type.
    return _contextFile;
  }

  @Override
  public boolean isVirtualMode() {
    // The preference is read only on the first call and the result is kept, so later changes to
    // the preference store are not seen by this instance.
    if (!_bisVirtualModeInitialized) {
      _bisVirtualMode = _preferenceStore.isVirtualMode();
      _bisVirtualModeInitialized = true;
    }
    return _bisVirtualMode;
  }

  @Override
  public XASTNode getXASTNode(XASTNode parent, ASTNode node) {
    XASTNode xastnode = null;
    if (node != null) {
      int type = node.getNodeType();
      // Only the COMPILATION_UNIT case uses this flag; it stays false when there is no parent or
      // the parent has no compilation unit, and otherwise inherits the parent unit's
      // isCreatedByBinding value.
      boolean is_created_by_binding = false;
      if ((parent != null) && (parent.getXCompilationUnit() != null)) {
        is_created_by_binding = parent.getXCompilationUnit().isCreatedByBinding();
      }
      // Fetched before the switch but read only by the Javadoc case.
      String content = getContent();
      switch (type) {
      case ASTNode.ANONYMOUS_CLASS_DECLARATION: // 1
        xastnode = new XAnonymousClassDeclaration(this, parent, (AnonymousClassDeclaration)node);
        break;
      case ASTNode.ARRAY_ACCESS: // 2
        xastnode = new XArrayAccess(this, parent, (ArrayAccess)node);
        break;
      case ASTNode.ARRAY_CREATION: // 3
        xastnode = new XArrayCreation(this, parent, (ArrayCreation)node);
        break;
      case ASTNode.ARRAY_INITIALIZER: // 4
        xastnode = new XArrayInitializer(this, parent, (ArrayInitializer)node);
        break;
      case ASTNode.ARRAY_TYPE: // 5
        xastnode = new XArrayType(this, parent, (ArrayType)node);
        break;
      case ASTNode.ASSERT_STATEMENT: // 6
        xastnode = new XAssertStatement(this, parent, (AssertStatement)node);
        break;
      case ASTNode.ASSIGNMENT: // 7
        xastnode = new XAssignment(this, parent, (Assignment)node);
        break;
      case ASTNode.BLOCK: // 8
        xastnode = new XBlock(this, parent, (Block)node);
        break;
      case ASTNode.BOOLEAN_LITERAL: // 9
        xastnode = new XBooleanLiteral(this, parent, (BooleanLiteral)node);
        break;
      case ASTNode.BREAK_STATEMENT: // 10
        xastnode = new XBreakStatement(this, parent, (BreakStatement)node);
        break;
      case ASTNode.CAST_EXPRESSION: // 11
        xastnode = new XCastExpression(this, parent, (CastExpression)node);
        break;
      case ASTNode.CATCH_CLAUSE: // 12
        xastnode = new XCatchClause(this, parent, (CatchClause)node);
        break;
      case ASTNode.CHARACTER_LITERAL: // 13
        xastnode = new XCharacterLiteral(this, parent, (CharacterLiteral)node);
        break;
      case ASTNode.CLASS_INSTANCE_CREATION: // 14
        xastnode = new XClassInstanceCreation(this, parent, (ClassInstanceCreation)node);
        break;
      case ASTNode.COMPILATION_UNIT: // 15
        xastnode = new XCompilationUnit(this, parent, (CompilationUnit)node, is_created_by_binding);
        break;
      case ASTNode.CONDITIONAL_EXPRESSION: // 16
        xastnode = new XConditionalExpression(this, parent, (ConditionalExpression)node);
        break;
      case ASTNode.CONSTRUCTOR_INVOCATION: // 17
        xastnode = new XConstructorInvocation(this, parent, (ConstructorInvocation)node);
        break;
      case ASTNode.CONTINUE_STATEMENT: // 18
        xastnode = new XContinueStatement(this, parent, (ContinueStatement)node);
        break;
      case ASTNode.DO_STATEMENT: // 19
        xastnode = new XDoStatement(this, parent, (DoStatement)node);
        break;
      case ASTNode.EMPTY_STATEMENT: // 20
        xastnode = new XEmptyStatement(this, parent, (EmptyStatement)node);
        break;
      case ASTNode.EXPRESSION_STATEMENT: // 21
        xastnode = new XExpressionStatement(this, parent, (ExpressionStatement)node);
        break;
      case ASTNode.FIELD_ACCESS: // 22
        xastnode = new XFieldAccess(this, parent, (FieldAccess)node);
        break;
      case ASTNode.FIELD_DECLARATION: // 23
        xastnode = new XFieldDeclaration(this, parent, (FieldDeclaration)node);
        break;
      case ASTNode.FOR_STATEMENT: // 24
        xastnode = new XForStatement(this, parent, (ForStatement)node);
        break;
      case ASTNode.IF_STATEMENT: // 25
        xastnode = new XIfStatement(this, parent, (IfStatement)node);
        break;
      case ASTNode.IMPORT_DECLARATION: // 26
        xastnode = new XImportDeclaration(this, parent, (ImportDeclaration)node);
        break;
      case ASTNode.INFIX_EXPRESSION: // 27
        xastnode = new XInfixExpression(this, parent, (InfixExpression)node);
        break;
      case ASTNode.INITIALIZER: // 28
        xastnode = new XInitializer(this, parent, (Initializer)node);
        break;
      case ASTNode.JAVADOC: // 29
        // The raw Javadoc text is the slice of the content covered by the node; for a node
        // starting at offset 100 with length 20 this is content.substring(100, 120).
        xastnode = new XJavadoc(this, parent, (Javadoc)node,
            content.substring(node.getStartPosition(), node.getStartPosition() + node.getLength()));
        break;
      case ASTNode.LABELED_STATEMENT: // 30
        xastnode = new XLabeledStatement(this, parent, (LabeledStatement)node);
        break;
      case ASTNode.METHOD_DECLARATION: // 31
        xastnode = new XMethodDeclaration(this, parent, (MethodDeclaration)node);
        break;
      case ASTNode.METHOD_INVOCATION: // 32
        xastnode = new XMethodInvocation(this, parent, (MethodInvocation)node);
        break;
      case ASTNode.NULL_LITERAL: // 33
        xastnode = new XNullLiteral(this, parent, (NullLiteral)node);
        break;
      case ASTNode.NUMBER_LITERAL: // 34
        xastnode = new XNumberLiteral(this, parent, (NumberLiteral)node);
        break;
      case ASTNode.PACKAGE_DECLARATION: // 35
        xastnode = new XPackageDeclaration(this, parent, (PackageDeclaration)node);
        break;
      case ASTNode.PARENTHESIZED_EXPRESSION: // 36
        xastnode = new XParenthesizedExpression(this, parent, (ParenthesizedExpression)node);
        break;
      case ASTNode.POSTFIX_EXPRESSION: // 37
        xastnode = new XPostfixExpression(this, parent, (PostfixExpression)node);
        break;
      case ASTNode.PREFIX_EXPRESSION: // 38
        xastnode = new XPrefixExpression(this, parent, (PrefixExpression)node);
        break;
      case ASTNode.PRIMITIVE_TYPE: // 39
        xastnode = new XPrimitiveType(this, parent, (PrimitiveType)node);
        break;
      case ASTNode.QUALIFIED_NAME: // 40
        xastnode = new XQualifiedName(this, parent, (QualifiedName)node);
        break;
      case ASTNode.RETURN_STATEMENT: // 41
        xastnode = new XReturnStatement(this, parent, (ReturnStatement)node);
        break;
      case ASTNode.SIMPLE_NAME: // 42
        xastnode = new XSimpleName(this, parent, (SimpleName)node);
        break;
      case ASTNode.SIMPLE_TYPE: // 43
        xastnode = new XSimpleType(this, parent, (SimpleType)node);
        break;
      case ASTNode.SINGLE_VARIABLE_DECLARATION: // 44
        xastnode = new XSingleVariableDeclaration(this, parent, (SingleVariableDeclaration)node);
        break;
      case ASTNode.STRING_LITERAL: // 45
        xastnode = new XStringLiteral(this, parent, (StringLiteral)node);
        break;
      case ASTNode.SUPER_CONSTRUCTOR_INVOCATION: // 46
        xastnode = new XSuperConstructorInvocation(this, parent, (SuperConstructorInvocation)node);
        break;
      case ASTNode.SUPER_FIELD_ACCESS: // 47
        xastnode = new XSuperFieldAccess(this, parent, (SuperFieldAccess)node);
        break;
      case ASTNode.SUPER_METHOD_INVOCATION: // 48
        xastnode = new XSuperMethodInvocation(this, parent, (SuperMethodInvocation)node);
        break;
      case ASTNode.SWITCH_CASE: // 49
        xastnode = new XSwitchCase(this, parent, (SwitchCase)node);
        break;
      case ASTNode.SWITCH_STATEMENT: // 50
        xastnode = new XSwitchStatement(this, parent, (SwitchStatement)node);
        break;
      case ASTNode.SYNCHRONIZED_STATEMENT: // 51
        xastnode = new XSynchronizedStatement(this, parent, (SynchronizedStatement)node);
        break;
      case ASTNode.THIS_EXPRESSION: // 52
        xastnode = new XThisExpression(this, parent, (ThisExpression)node);
        break;
      case ASTNode.THROW_STATEMENT: // 53
        xastnode = new XThrowStatement(this, parent, (ThrowStatement)node);
        break;
      case ASTNode.TRY_STATEMENT: // 54
        xastnode = new XTryStatement(this, parent, (TryStatement)node);
        break;
      case ASTNode.TYPE_DECLARATION: // 55
        xastnode = new XTypeDeclaration(this, parent, (TypeDeclaration)node);
        break;
      case ASTNode.TYPE_DECLARATION_STATEMENT: // 56
        xastnode = new XTypeDeclarationStatement(this, parent, (TypeDeclarationStatement)node);
        break;
      case ASTNode.TYPE_LITERAL: // 57
        xastnode = new XTypeLiteral(this, parent, (TypeLiteral)node);
        break;
      case ASTNode.VARIABLE_DECLARATION_EXPRESSION: // 58
        xastnode = new XVariableDeclarationExpression(this, parent, (VariableDeclarationExpression)node);
        break;
      case ASTNode.VARIABLE_DECLARATION_FRAGMENT: // 59
        xastnode = new XVariableDeclarationFragment(this, parent, (VariableDeclarationFragment)node);
        break;
      case ASTNode.VARIABLE_DECLARATION_STATEMENT: // 60
        xastnode = new XVariableDeclarationStatement(this, parent, (VariableDeclarationStatement)node);
        break;
      case ASTNode.WHILE_STATEMENT: // 61
        xastnode = new XWhileStatement(this, parent, (WhileStatement)node);
        break;
      case ASTNode.INSTANCEOF_EXPRESSION: // 62
        xastnode = new XInstanceofExpression(this, parent, (InstanceofExpression)node);
        break;
      // These four comment and doc-element types create no wrapper, so the method returns null for
      // them.
      case ASTNode.LINE_COMMENT: // 63
      case ASTNode.BLOCK_COMMENT: // 64
      case ASTNode.TAG_ELEMENT: // 65
      case ASTNode.TEXT_ELEMENT: // 66
        // since we don't currently support doc, just ignore them
        debug("Not yet implemented");
        break;
      case ASTNode.MEMBER_REF: // 67
        xastnode = new XMemberRef(this, parent, (MemberRef)node);
        break;
      case ASTNode.METHOD_REF: // 68
        xastnode = new XMethodRef(this, parent, (MethodRef)node);
        break;
      case ASTNode.METHOD_REF_PARAMETER: // 69
        xastnode = new XMethodRefParameter(this, parent, (MethodRefParameter)node);
        break;
      case ASTNode.ENHANCED_FOR_STATEMENT: // 70
        xastnode = new XEnhancedForStatement(this, parent, (EnhancedForStatement)node);
        break;
      case ASTNode.ENUM_DECLARATION: // 71
        xastnode = new XEnumDeclaration(this, parent, (EnumDeclaration)node);
        break;
      case ASTNode.ENUM_CONSTANT_DECLARATION: // 72
        xastnode = new XEnumConstantDeclaration(this, parent, (EnumConstantDeclaration)node);
        break;
      case ASTNode.TYPE_PARAMETER: // 73
        xastnode = new XTypeParameter(this, parent, (TypeParameter)node);
        break;
      case ASTNode.PARAMETERIZED_TYPE: // 74
        xastnode = new XParameterizedType(this, parent, (ParameterizedType)node);
        break;
      case ASTNode.QUALIFIED_TYPE: // 75
        xastnode = new XQualifiedType(this, parent, (QualifiedType)node);
        break;
      case ASTNode.WILDCARD_TYPE: // 76
        xastnode = new XWildcardType(this, parent, (WildcardType)node);
        break;
      case ASTNode.NORMAL_ANNOTATION: // 77
        xastnode = new XNormalAnnotation(this, parent, (NormalAnnotation)node);
        break;
      case ASTNode.MARKER_ANNOTATION: // 78
        xastnode = new XMarkerAnnotation(this, parent, (MarkerAnnotation)node);
        break;
      case ASTNode.SINGLE_MEMBER_ANNOTATION: // 79
        xastnode = new XSingleMemberAnnotation(this, parent, (SingleMemberAnnotation)node);
        break;
      case ASTNode.MEMBER_VALUE_PAIR: // 80
        xastnode = new XMemberValuePair(this, parent, (MemberValuePair)node);
        break;
      case ASTNode.ANNOTATION_TYPE_DECLARATION: // 81
        xastnode = new XAnnotationTypeDeclaration(this, parent, (AnnotationTypeDeclaration)node);
        break;
      case ASTNode.ANNOTATION_TYPE_MEMBER_DECLARATION: // 82
        xastnode = new XAnnotationTypeMemberDeclaration(this, parent, (AnnotationTypeMemberDeclaration)node);
        break;
      case ASTNode.MODIFIER: // 83
        xastnode = new XModifier(this, parent, (Modifier)node);
        break;
      case ASTNode.UNION_TYPE: // 84
        xastnode = new XUnionType(this, parent, (UnionType)node);
        break;
      case ASTNode.DIMENSION: // 85
        xastnode = new XDimension(this, parent, (Dimension)node);
        break;
      case ASTNode.LAMBDA_EXPRESSION: // 86
        xastnode = new XLambdaExpression(this, parent, (LambdaExpression)node);
        break;
      case ASTNode.INTERSECTION_TYPE: // 87
        xastnode = new XIntersectionType(this, parent, (IntersectionType)node);
        break;
      case ASTNode.NAME_QUALIFIED_TYPE: // 88
        xastnode = new XNameQualifiedType(this, parent, (NameQualifiedType)node);
        break;
      case ASTNode.CREATION_REFERENCE: // 89
        xastnode = new XCreationReference(this, parent, (CreationReference)node);
        break;
      case ASTNode.EXPRESSION_METHOD_REFERENCE: // 90
        xastnode = new XExpressionMethodReference(this, parent, (ExpressionMethodReference)node);
        break;
      case ASTNode.SUPER_METHOD_REFERENCE: // 91
        xastnode = new XSuperMethodReference(this, parent, (SuperMethodReference)node);
        break;
      case ASTNode.TYPE_METHOD_REFERENCE: // 92
        xastnode = new XTypeMethodReference(this, parent, (TypeMethodReference)node);
        break;
      case ASTNode.MODULE_DECLARATION: // 93
        xastnode = new XModuleDeclaration(this, parent, (ModuleDeclaration)node);
        break;
      case ASTNode.REQUIRES_DIRECTIVE: // 94
        xastnode = new XRequiresDirective(this, parent, (RequiresDirective)node);
        break;
      case ASTNode.EXPORTS_DIRECTIVE: // 95
        xastnode = new XExportsDirective(this, parent, (ExportsDirective)node);
        break;
      case ASTNode.OPENS_DIRECTIVE: // 96
        xastnode = new XOpensDirective(this, parent, (OpensDirective)node);
        break;
      case ASTNode.USES_DIRECTIVE: // 97
        xastnode = new XUsesDirective(this, parent, (UsesDirective)node);
        break;
      case ASTNode.PROVIDES_DIRECTIVE: // 98
        xastnode = new XProvidesDirective(this, parent, (ProvidesDirective)node);
        break;
      case ASTNode.MODULE_MODIFIER: // 99
        xastnode = new XModuleModifier(this, parent, (ModuleModifier)node);
        break;
      case ASTNode.SWITCH_EXPRESSION: // 100
        xastnode = new XSwitchExpression(this, parent, (SwitchExpression)node);
        break;
      case ASTNode.YIELD_STATEMENT: // 101
        xastnode = new XYieldStatement(this, parent, (YieldStatement)node);
        break;
      case ASTNode.TEXT_BLOCK: // 102
        xastnode = new XTextBlock(this, parent, (TextBlock)node);
        break;
      case ASTNode.RECORD_DECLARATION: // 103
        xastnode = new XRecordDeclaration(this, parent, (RecordDeclaration)node);
        break;
      case ASTNode.PATTERN_INSTANCEOF_EXPRESSION: // 104
        xastnode = new XPatternInstanceOfExpression(this, parent, (PatternInstanceofExpression)node);
        break;
      // Only the type constants listed here are handled; a constant with no case, including values
      // between the listed ones, reaches the default branch and throws.
      case ASTNode.TYPE_PATTERN: // 106
        xastnode = new XTypePattern(this, parent, (TypePattern)node);
        break;
      case ASTNode.GUARDED_PATTERN: // 107
        xastnode = new XGuardedPattern(this, parent, (GuardedPattern)node);
        break;
      case ASTNode.NULL_PATTERN: // 108
        xastnode = new XNullPattern(this, parent, (NullPattern)node);
        break;
      case ASTNode.CASE_DEFAULT_EXPRESSION: // 109
        xastnode = new XCaseDefaultExpression(this, parent, (CaseDefaultExpression)node);
        break;
      case ASTNode.RECORD_PATTERN: // 113
        xastnode = new XRecordPattern(this, parent, (RecordPattern)node);
        break;
      default:
        // The message names the JDT node's class rather than its numeric type, which identifies
        // the node kind that has no case above.
        throw new IllegalArgumentException("Unknown node type " + node.getClass().getName());
      }
    }
    return xastnode;
  }

  @Override
  public List<? extends IXASTNode> getXASTNodeList(XASTNode parent, List<? extends ASTNode> node) {
    // Maps each element in order, so the result has the same size and order as the input, with
    // null entries wherever getXASTNode returns null; the list is copied into a new ArrayList, so
    // the caller may modify it, and a null input list fails with a NullPointerException at
    // stream().
    return new ArrayList<>(node.stream()
        .map(astNode -> getXASTNode(parent, astNode))
        .collect(Collectors.toList()));
  }

  // The lexer input depends on the configured BOM handling mode ("recognize", "remove" or the default).
  static ParsedUnitWrapper<IXCompilationUnit> parse(@Nonnull IJavaFile file, @Nonnull CompilationUnit cunit, IParserPreferences preferences, boolean simpleMode, ApiLevel apiLevel, String sCompileErrors) throws IOException {
    // The content comes from ParserUtils with the file's encoding, passed as an absent Optional
    // when getEncoding returns null; this text becomes _content and feeds Javadoc extraction.
    String sContent = String.valueOf(ParserUtils.readFile(file.getFileLocation(), preferences, Optional.fromNullable(file.getEncoding())));
    XAST xast = new XAST(preferences, file, sContent, apiLevel, sCompileErrors);
    XJavaResolver resolver = xast.getResolver();
    try {
      // The root is built directly with no parent and false for created-by-binding, rather than
      // through getXASTNode, so nodes below it inherit false for that flag.
      XCompilationUnit xcunit = new XCompilationUnit(xast, null, cunit, false);
      // The line array is initialized from the root before the root's location is updated through
      // the same resolver on the next line, so this order must be kept.
      resolver.initLineNodeArray(xcunit);
      xcunit.getLocation().updateLines(xcunit.getXAST().getResolver());
      // In simple mode the file is not re-lexed and no token expansion happens; only the line
      // setup, optional size count and lookup are done.
      if (!simpleMode) {
        CharStream javaLexerStream = null;
        // Taken from the context's properties with "default" as fallback; any value other than
        // "recognize" or "remove" matches no case and leaves the stream null, so the plain file
        // read below is used.
        String bomMode = preferences.getContext().getPreferences().getProperty("jtest.parser.bom", "default");
        switch (bomMode) {
        case "recognize":
          // Recognize mode decodes the file with the charset named by its BOM; if the file has no
          // BOM, nothing is read here and the stream stays null.
          try (ConfiguredBOMInputStream recognizedBOMInputStream = new ConfiguredBOMInputStream(new FileInputStream(file.getFileLocation()))) {
            if (recognizedBOMInputStream.hasBOM()) {
              warnEncodingDifferences(recognizedBOMInputStream, file.getProjectRelativePath(), file.getEncoding());
              javaLexerStream = CharStreams.fromStream(recognizedBOMInputStream, Charset.forName(recognizedBOMInputStream.getBOMCharsetName()));
            }
          }
          break;
        case "remove":
          // Remove mode also checks for a BOM, but decodes the file with its configured encoding
          // instead of the BOM's charset; without a BOM the stream stays null.
          try (ConfiguredBOMInputStream excludedBOMInputStream = new ConfiguredBOMInputStream(new FileInputStream(file.getFileLocation()))) {
            if (excludedBOMInputStream.hasBOM()) {
              warnEncodingDifferences(excludedBOMInputStream, file.getProjectRelativePath(), file.getEncoding());
              javaLexerStream = CharStreams.fromStream(excludedBOMInputStream, Charset.forName(file.getEncoding()));
            }
          }
          break;
        }
        // Reached in default mode and whenever the file has no BOM; the file is read by absolute
        // path with its configured encoding, which must be a valid charset name, or
        // Charset.forName throws.
        if (javaLexerStream == null) {
          javaLexerStream = CharStreams.fromFileName(file.getFileLocation().getAbsolutePath(), Charset.forName(file.getEncoding()));
        }
        // The ANTLR lexer works on its own read of the file, separate from the content that was
        // read through ParserUtils.
        Lexer lexer = new JavaLexer(javaLexerStream);
        CommonTokenStream tokensStream = new CommonTokenStream(lexer);
         // The count is discarded; the call makes the buffered stream lex the whole input, so
         // getTokens on the next line returns every token up to EOF instead of only those buffered
         // so far.
         tokensStream.getNumberOfOnChannelTokens(); // Fill buffer
        // The expander receives the full token list, hidden-channel tokens included, together with
        // the root node.
        XASTExpander expander = new XASTExpander(tokensStream.getTokens(), xcunit);
        expander.expandNodes();
      }
      // Counting runs only when the JVM system property is "true" in any letter case, and it runs
      // after any expansion.
      if (isTreeSizeMeasuringEnabled()) {
        new ASTTreeSizeCounter().count(xcunit);
      }

      // Built after expansion and counting, so the lookup reflects the tree as it stands at the
      // end of parsing.
      setLookup(xcunit);

      // The wrapper gets the root, the compile errors given to the constructor, the preference for
      // ignoring parse errors, and the file.
      return ParsedUnitWrapper.createWrapperWithError(xcunit, xast.getCompilationError(), preferences.isIgnoreParseErrors(), file);

    } finally {
      // Runs on success and also when reading or lexing throws an IOException or any other
      // exception, so the resolver is cleaned up on every exit path.
      resolver.cleanup();
    }
  }

  /**
   * Compares the BOM's charset with the configured encoding after stripping hyphens and spaces and
   * upper-casing both, so "UTF-8" and "utf8" both become "UTF8" and only log at debug, while
   * "UTF-16BE" against "UTF-8" logs a warning; sFileEncoding must not be null, and the callers
   * pass a project-relative path as sFileLocation.
   */
  public static void warnEncodingDifferences(ConfiguredBOMInputStream configuredBOMInputStream, String sFileLocation, String sFileEncoding) throws IOException {
    String unifiedCharsetNameFromBOM = unifiedCharsetName(configuredBOMInputStream.getBOMCharsetName()).toUpperCase();
    String unifiedCharsetNameFromContext = unifiedCharsetName(sFileEncoding).toUpperCase();
    if (unifiedCharsetNameFromBOM.equals(unifiedCharsetNameFromContext)) {
      StaticLogger.debug("File: " + sFileLocation + " has BOM. This marker is removed by BOMInputStream");
    } else {
      StaticLogger.warn("File: " + sFileLocation + " has BOM and this marker is different than source folder encoding defined in JSON file");
    }
  }

  private static String unifiedCharsetName(String bomCharsetName) {
    // Only hyphens and spaces are removed, so "UTF_8" becomes "UTF_8" while "UTF-8" becomes
    // "UTF8", and those two are reported as different.
    return bomCharsetName.replace("-", "").replace(" ", "");
  }

  private static boolean isTreeSizeMeasuringEnabled() {
    // Off unless the JVM property is set to "true" in any case; a missing property or any other
    // value, such as "yes", returns false.
    return "true".equalsIgnoreCase(System.getProperty("jtest.tree.measure.enabled", "false"));
  }

  /**
   * Walks the finished tree once with a fresh visitor and attaches the collected lookup to the
   * root, replacing whatever lookup the root held before.
   */
  private static void setLookup(XCompilationUnit xcunit) {
    LookupVisitor visitor = new LookupVisitor();
    xcunit.accept(visitor);
    xcunit.setFastNodeLookup(visitor.getLookup());
  }

  /**
   * Collects nodes into one FastJavaNodeLookup per visitor instance, so each setLookup call starts
   * from an empty lookup.
   */
  static class LookupVisitor extends SimpleXASTVisitor {
    final FastJavaNodeLookup _lookup = new FastJavaNodeLookup();

    @Override
    public boolean checkNode(IXNode node) {
      // Only IXASTNode instances are added, and they are cast to XASTNode, so any IXASTNode met
      // during the walk must be an XASTNode or a ClassCastException is thrown; other IXNode kinds
      // are skipped.
      if (node instanceof IXASTNode) {
        _lookup.addNode((XASTNode)node);
      }
      // Returns true for every node, including the ones that are not added.
      return true;
    }

    FastJavaNodeLookup getLookup() {
      return _lookup;
    }
  }

  @Override
  public String toString() {
    // Identifies the instance only by its context file; content, API level and errors are left
    // out.
    return MoreObjects.toStringHelper(XAST.class).add("file", _contextFile).toString();
  }
}
