/*
 * Builds a context project over a JUnit temp directory and a parser service with the cache mode
 * preference set to disabled. Each test then writes a small file, wraps it as a Java, properties,
 * manifest or XML context file, and asks the service for a parsed-unit wrapper. Java sources go
 * through parseJava, which also builds a compilation over the temp directory and the running JDK's
 * jrt-fs.jar and demands a successful parse. XML sources can go through parseXml, which does not
 * check success. Assertions walk the trees by node type, per-line tokens and visitors. A few tests
 * exercise the expression evaluator, the read-access helper and the small pattern-string parser.
 */
package com.ellelia.jtest.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellelia.jtest.context.api.IJtestCompilation;
import com.ellelia.jtest.context.implementations.CompilationWrapper;
import com.ellelia.jtest.context.implementations.ContextProject;
import com.ellelia.jtest.context.implementations.ContextTree;
import com.ellelia.jtest.context.implementations.JavaFile;
import com.ellelia.jtest.context.implementations.ManifestFile;
import com.ellelia.jtest.context.implementations.PropertyFile;
import com.ellelia.jtest.context.implementations.XmlFile;
import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.IParserService;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.SimpleXASTVisitor;
import com.ellelia.jtest.parser.api.exception.ValueCannotBeResolvedException;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXExtendedModifierKeyword;
import com.ellelia.jtest.parser.api.java.IXGuardedPattern;
import com.ellelia.jtest.parser.api.java.IXJavadoc;
import com.ellelia.jtest.parser.api.java.IXJavadocTag;
import com.ellelia.jtest.parser.api.java.IXLine;
import com.ellelia.jtest.parser.api.java.IXNodeType;
import com.ellelia.jtest.parser.api.java.IXNumberLiteral;
import com.ellelia.jtest.parser.api.java.IXParenthesizedBlock;
import com.ellelia.jtest.parser.api.java.IXPattern;
import com.ellelia.jtest.parser.api.java.IXPatternInstanceOfExpression;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleLineComment;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.IXSwitchCase;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXWhitespaces;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.prop.IXPropEntry;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItem;
import com.ellelia.jtest.parser.api.prop.IXPropEntryValueItemAttribute;
import com.ellelia.jtest.parser.api.prop.IXPropFile;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
import com.ellelia.jtest.parser.api.utils.regex.AbstractExprNode;
import com.ellelia.jtest.parser.api.utils.regex.SimpleStringParser;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.parser.api.xml.IXMLProcessingInstruction;
import com.ellelia.jtest.parser.service.ParserServiceFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Parses Java, properties and XML files through the parser service and checks the nodes, tokens,
 * comments and lines it finds.
 */
public class ParserServiceTest {

  /**
   * A fresh directory per test serves as the project root and as the home of every written file.
   */
  @TempDir
  File _dir;

  private ContextTree _tree;
  private ContextProject _project;
  private IParserService _service;

  @BeforeEach
  void setUp() {
    // All three fields are rebuilt before each test, so no parsed state is shared between tests.
    _tree = new ContextTree();
    // The charset function answers "UTF-8" for every path, matching the bytes that write produces.
    // The remaining null arguments are left unset.
    _project = new ContextProject( _tree, "p", _dir, path -> "UTF-8", null, null, null, null );
    Properties prefs = new Properties();
    prefs.setProperty( "jtest.parser.cache.mode", "disabled" );
    // The preferences supplier hands back the same Properties object on every call.
    _service = new ParserServiceFactory().getService( () -> prefs );
  }

  @Test
  void parsesJavaRecordSwitchExpressionAndLambda() throws IOException {
    String source = String.join( "\n",
        "package p;",                                                          // 1
        "",                                                                    // 2
        "/**",                                                                 // 3
        " * A point.",                                                         // 4
        " * @param x the x",                                                   // 5
        " */",                                                                 // 6
        "public record Point(int x, int y) {",                                 // 7
        "  int kind(Object o) {",                                              // 8
        "    // pick the kind",                                                // 9
        "    return switch (o) {",                                             // 10
        "      case Point q when q.x() > 0 -> 1;",                             // 11
        "      default -> 0;",                                                 // 12
        "    };",                                                              // 13
        "  }",                                                                 // 14
        "  String label() {",                                                  // 15
        "    java.util.function.UnaryOperator<String> f = s -> s + \"!\"; //$NON-NLS-1$", // 16
        "    return f.apply(\"p\");",                                          // 17
        "  }",                                                                 // 18
        "}",                                                                   // 19
        "" );
    IXCompilationUnit unit = parseJava( "Point.java", source );
    // The source ends with "\n" after the closing brace, so the count is 19 text lines plus the
    // empty line after the last separator: 20.
    assertEquals( 20, unit.getTotalLines() );

    List<IXASTNode> records = unit.findNodes( IXNodeType.RECORD_DECLARATION );
    assertEquals( 1, records.size() );
    // a declaration starts with its javadoc
    assertEquals( 3, records.get( 0 ).getStartLine() );
    assertEquals( 19, records.get( 0 ).getEndLine() );
    List<IXASTNode> switches = unit.findNodes( IXNodeType.SWITCH_EXPRESSION );
    assertEquals( 1, switches.size() );
    assertEquals( 10, switches.get( 0 ).getStartLine() );
    assertEquals( 12, switches.get( 0 ).getStartColumn() );
    List<IXASTNode> lambdas = unit.findNodes( IXNodeType.LAMBDA_EXPRESSION );
    assertEquals( 1, lambdas.size() );
    assertEquals( 16, lambdas.get( 0 ).getStartLine() );

    // tokens from the lexer: the switch keyword, the arrows of the cases and the lambda
    assertEquals( List.of( "return", "switch" ), texts( unit.getLineNode( 10 ), -116 ) );
    assertEquals( List.of( "->" ), texts( unit.getLineNode( 11 ), -148 ) );
    assertEquals( List.of( "->" ), texts( unit.getLineNode( 16 ), -148 ) );
    assertEquals( List.of( "case", "when" ), texts( unit.getLineNode( 11 ), -116 ) );

    // comments: the line comment, and the javadoc broken into its header and tag
    List<IXASTNode> comments = unit.findNodes( -120 );
    assertEquals( 2, comments.size() );
    assertEquals( 9, comments.get( 0 ).getStartLine() );
    assertEquals( "// pick the kind", ( (IXSingleLineComment) comments.get( 0 ) ).getComment() );
    IXJavadoc javadoc = (IXJavadoc) unit.findNodes( IXNodeType.JAVADOC ).get( 0 );
    assertEquals( 3, javadoc.getStartLine() );
    // The header text comes back without the leading " * " and without the tag that follows it.
    assertEquals( "A point.", javadoc.getHeader().getHeader() );
    List<IXJavadocTag> tags = javadoc.getTags( "@param" );
    assertEquals( 1, tags.size() );
    assertEquals( "x", tags.get( 0 ).getName().getName() );
    assertEquals( "the x", tags.get( 0 ).getValue().getValue() );
    assertEquals( 5, tags.get( 0 ).getStartLine() );

    // the NON-NLS marker belongs to the first string literal of its line only
    List<IXASTNode> literals = unit.findNodes( IXNodeType.STRING_LITERAL );
    assertEquals( 2, literals.size() );
    assertNotNull( ( (IXStringLiteral) literals.get( 0 ) ).getNonNLSComment() );
    assertNull( ( (IXStringLiteral) literals.get( 1 ) ).getNonNLSComment() );
  }

  @Test
  void givesLastTokenOfArrayCreationWithoutInitializer() throws IOException {
    // With no initializer, the dimension's closing bracket ends the creation; the semicolon
    // belongs to the field declaration.
    IXCompilationUnit unit = parseJava( "A.java", "class A {\n  int[] f = new int[3];\n}\n" );
    IXASTNode creation = unit.findNodes( IXNodeType.ARRAY_CREATION ).get( 0 );
    assertEquals( "]", creation.getLastNonWhitespaceToken().toString() );
  }

  @Test
  void givesLastTokenOfAssignment() throws IOException {
    // The assignment ends at its right operand, so the last token is the 2 of 1 + 2, and the
    // semicolon belongs to the statement.
    IXCompilationUnit unit = parseJava( "B.java", "class B {\n  void m(int x) { x = 1 + 2; }\n}\n" );
    IXASTNode assignment = unit.findNodes( IXNodeType.ASSIGNMENT ).get( 0 );
    assertEquals( "2", assignment.getLastNonWhitespaceToken().toString() );
  }

  @Test
  void givesAnnotationAsFirstExtendedModifier() throws IOException {
    IXCompilationUnit unit = parseJava( "C.java", "class C {\n  @Deprecated public void m() {}\n}\n" );
    IXBodyDeclaration method = (IXBodyDeclaration) unit.findNodes( IXNodeType.METHOD_DECLARATION ).get( 0 );
    // Modifiers are kept in source order: the annotation first, the public keyword last.
    IXExtendedModifierKeyword modifiers = method.getOptionalExtendedModifierKeyword();
    assertTrue( modifiers.getFirstExtendedModifier().isAnnotation() );
    assertFalse( modifiers.getLastExtendedModifier().isAnnotation() );
  }

  @Test
  void givesOneCharacterTokenLengthOne() throws IOException {
    IXCompilationUnit unit = parseJava( "D.java", "class D {\n  int f;\n}\n" );
    IXASTNode semicolon = (IXASTNode) unit.getLineNode( 2 ).getTokens().stream().filter( t -> t.getNodeType() == -107 )
        .findFirst().get();
    assertEquals( 1, semicolon.getLength() );
    // End positions are inclusive: length = end - start + 1, so a one-character token has start
    // equal to end.
    assertEquals( semicolon.getStartPosition(), semicolon.getEndPosition() );
  }

  @Test
  void parsesGuardThatIsAMethodCall() throws IOException {
    IXCompilationUnit unit = parseJava( "E.java",
        "class E {\n  int k(Object o) {\n    return switch (o) {\n      case String s when s.isEmpty() -> 1;\n"
            + "      default -> 0;\n    };\n  }\n}\n" );
    IXSwitchCase guarded = (IXSwitchCase) unit.findNodes( IXNodeType.SWITCH_CASE ).get( 0 );
    // The guard s.isEmpty() is reached through the guarded pattern, the first expression of the
    // first case.
    IXASTNode guard = ( (IXGuardedPattern) guarded.getExpressions().get( 0 ) ).getExpression();
    assertEquals( IXNodeType.METHOD_INVOCATION, guard.getNodeType() );
  }

  @Test
  void typePatternPassesItsVisitTypeToThePatternVariable() throws IOException {
    // Three spaces separate String from s, so the pattern's variable has whitespace that a visit
    // over all areas could report.
    IXCompilationUnit unit = parseJava( "K.java", "class K {\n  boolean m(Object o) { return o instanceof String   s; }\n}\n" );
    IXPattern pattern = ( (IXPatternInstanceOfExpression) unit.findNodes( IXNodeType.PATTERN_INSTANCEOF_EXPRESSION ).get( 0 ) )
        .getPattern();
    // A one-element array gives the anonymous visitor a counter it can change, since it can only
    // capture effectively final locals.
    int[] whitespaces = new int[1];
    pattern.accept( new SimpleXASTVisitor() {
      @Override
      public boolean checkNode( IXNode node ) {
        if( node instanceof IXWhitespaces ) {
          whitespaces[0]++;
        }
        return true;
      }
    }, IXNode.AST_VISIT_TYPE, IXNode.ALL_AREA );
    // Visiting with AST_VISIT_TYPE yields no whitespace nodes, which holds only if the pattern
    // hands that visit type down to its variable.
    assertEquals( 0, whitespaces[0] );
  }

  @Test
  void findsOperandTypesOfIntersectionCast() throws IOException {
    // Each operand of & is found as its own type, the qualified java.io.Serializable included,
    // next to the field's Object.
    IXCompilationUnit unit = parseJava( "H.java", "class H {\n  Object r = (Runnable & java.io.Serializable) () -> {};\n}\n" );
    // Object, Runnable and Serializable
    assertEquals( 3, unit.findNodes( IXNodeType.SIMPLE_TYPE ).size() );
  }

  @Test
  void givesJavadocInlineTagColumnAfterLoneCarriageReturns() throws IOException {
    IXCompilationUnit unit = parseJava( "F.java", "class F {\r  /**\r   * See {@link String} here.\r   */\r  void m() {}\r}\r" );
    IXJavadoc javadoc = (IXJavadoc) unit.findNodes( IXNodeType.JAVADOC ).get( 0 );
    IXJavadocTag link = (IXJavadocTag) javadoc.getHeader().getTags( "@link" ).get( 0 );
    assertEquals( 3, link.getStartLine() );
    // Three spaces plus "* See " make 9 characters, so the brace that opens the inline tag is at
    // offset 9, which is column 10.
    assertEquals( 10, link.getStartColumn() );
  }

  @Test
  void givesParenthesizedBlockItsFullSpan() throws IOException {
    String source = "class E {\n  void m(int a, int b) { m(a, b); }\n}\n";
    IXCompilationUnit unit = parseJava( "E.java", source );
    // Index 1 is the second node of code -134 in source order. The position checks that follow
    // show it is the one written as "(a, b)".
    IXASTNode block = unit.findNodes( -134 ).get( 1 );
    assertEquals( source.indexOf( "(a, b)" ), block.getStartPosition() );
    // "(a, b)" has 6 characters. With an inclusive end the span runs from its start to start + 5,
    // giving length 6.
    assertEquals( source.indexOf( "(a, b)" ) + 5, block.getEndPosition() );
    assertEquals( 6, block.getLength() );
  }

  @Test
  void givesBodyOfSingleArgumentBlock() throws IOException {
    IXCompilationUnit unit = parseJava( "F.java", "class F {\n  void m(int a) { m(a); }\n}\n" );
    // Every node of this code in "void m(int a) { m(a); }" holds exactly one body element, the
    // single parameter or the single argument.
    for( IXASTNode block : unit.findNodes( -134 ) ) {
      assertEquals( 1, ( (IXParenthesizedBlock) block ).getBodyWithComment().size() );
    }
  }

  @Test
  void readsHexLiteralEndingInFAndByteWithUnderscore() throws IOException {
    IXCompilationUnit unit = parseJava( "G.java", "class G {\n  long h = 0x1F; byte b = 1_0;\n}\n" );
    List<IXNumberLiteral> literals = unit.findNodes( IXNodeType.NUMBER_LITERAL );
    // The trailing F of 0x1F must read as a hex digit, not a float suffix: 0x1F = 16 + 15 = 31.
    assertEquals( 31L, literals.get( 0 ).getLongValue() );
    // 1_0 reads as 10 once the underscore is dropped, and is expected to count as a byte value.
    assertTrue( literals.get( 1 ).isByteValue() );
  }

  @Test
  void readsQualifierOfAssignedField() throws IOException {
    IXCompilationUnit unit = parseJava( "H.java", "class H {\n  int f; H o;\n  void m() { o.f = 1; }\n}\n" );
    // On "  void m() { o.f = 1; }" the simple names in order are m, o and f, so index 1 is o and
    // index 2 is f.
    List<IXSimpleName> names = unit.getLineNode( 3 ).getTokens().stream().filter( t -> t.getNodeType() == IXNodeType.SIMPLE_NAME )
        .map( t -> (IXSimpleName) t ).collect( Collectors.toList() );
    assertEquals( "o", names.get( 1 ).getIdentifier() );
    // o is read to reach its field, while f is the assignment target, so f is not a read access.
    assertTrue( names.get( 1 ).isVariableReadAccess() );
    assertFalse( names.get( 2 ).isVariableReadAccess() );
  }

  @Test
  void evaluatesDivisionByZeroStringConcatenationAndSignedZero() throws Exception {
    IXCompilationUnit unit = parseJava( "F.java",
        "class F {\n  int q = 1 / 0;\n  String s = \"a\" + \"b\";\n  boolean z = 0.0 == -0.0;\n}\n" );
    // The fragments come back in declaration order: q, s, z.
    List<IXASTNode> fields = unit.findNodes( IXNodeType.VARIABLE_DECLARATION_FRAGMENT );
    // Integer division by zero cannot be folded, so the evaluator throws instead of returning a
    // value.
    assertThrows( ValueCannotBeResolvedException.class, () -> ExprEvaluateUtil.evaluate( initializer( fields.get( 0 ) ) ) );
    assertEquals( "ab", ExprEvaluateUtil.evaluate( initializer( fields.get( 1 ) ) ) );
    // 0.0 == -0.0 is true under Java floating-point equality, although the two values differ in
    // sign.
    assertEquals( Boolean.TRUE, ExprEvaluateUtil.evaluate( initializer( fields.get( 2 ) ) ) );
  }

  @Test
  void givesFieldAssignedThroughQualifiedNameAsNotRead() throws IOException {
    IXCompilationUnit unit = parseJava( "G.java", "class G {\n  int f;\n  void m(G o) { o.f = 1; }\n}\n" );
    IXSimpleName f = (IXSimpleName) unit.findNodes( IXNodeType.SIMPLE_NAME ).stream()
        .filter( n -> n.getStartLine() == 3 && "f".equals( n.toString() ) ).findFirst().get();
    // The helper gives the same answer as isVariableReadAccess on the qualified assignment: not
    // read.
    assertFalse( XDomUtil.isVariableReadAccess( f ) );
  }

  @Test
  void typeSetOfATypeContainsItInTheDefaultPackageAndWhenNested() throws IOException {
    IXCompilationUnit unit = parseJava( "H.java", "class H {\n  static class In {}\n}\n" );
    // Both types are covered: H in the default package and the nested In. The qualified name is
    // the failure message, showing which of the two broke.
    for( IXASTNode type : unit.findNodes( IXNodeType.TYPE_DECLARATION ) ) {
      IXTypeBinding binding = ( (IXAbstractTypeDeclaration) type ).resolveBinding();
      assertTrue( binding.toTypeSet( IXTypeBinding.COMPARE_EQUAL ).contains( binding ), binding.getQualifiedName() );
    }
  }

  @Test
  void simpleVisitorEndsARecordItStarts() throws IOException {
    IXCompilationUnit unit = parseJava( "J.java", "class J {\n  record R(int x) {}\n}\n" );
    int[] counts = new int[2];
    unit.accept( new SimpleXASTVisitor() {
      @Override
      public boolean checkNode( IXNode node ) {
        counts[0]++;
        return true;
      }

      @Override
      public void endCheckNode( IXNode node ) {
        counts[1]++;
      }
    } );
    // Every node the visitor starts, the nested record included, must also be ended, so the two
    // counters match.
    assertEquals( counts[0], counts[1] );
  }

  @Test
  void parsesPropertiesFile() throws IOException {
    File file = write( "app_en_US.properties", "# settings\nname = value\nmulti=a\\\n  b\nuni=\\u0041\n" );
    PropertyFile propertyFile = new PropertyFile( _tree, _project, _project, file );

    IParsedUnitWrapper<IXPropFile> wrapper = _service.getNodeWrapper( propertyFile );
    assertTrue( wrapper.isParsedSuccesfully() );
    IXPropFile unit = wrapper.getParsedUnit();
    // The _en_US locale suffix is dropped from the real file name: app_en_US.properties becomes
    // app.properties.
    assertEquals( "app.properties", unit.getRealPropertyFileName() );
    IXPropEntry name = unit.findEntry( "name" );
    assertEquals( 2, name.getStartLine() );
    assertEquals( "value", name.getValue().toEntryValue() );
    // The operator keeps the spaces around "=", so it reads " = " while the value is just "value".
    assertEquals( " = ", name.getOperator().toString() );
    IXPropEntry multi = unit.findEntry( "multi" );
    assertEquals( 3, multi.getStartLine() );
    assertEquals( 4, multi.getEndLine() );
    assertEquals( "A", unit.findEntry( "uni" ).getValue().toEntryValue() );
    assertEquals( 1, unit.findNodes( new int[] { 2 } ).size() );
  }

  @Test
  void keepsPropertyWhoseNameEndsWithBlankContinuationLine() throws IOException {
    // The backslash after key joins the next line, which is blank. The key is therefore left with
    // an empty continuation before next=b, and must still be found as an entry.
    File file = write( "cont.properties", "key\\\n\nnext=b\n" );
    IXPropFile unit = _service.<IXPropFile> getNodeWrapper( new PropertyFile( _tree, _project, _project, file ) ).getParsedUnit();
    assertNotNull( unit.findEntry( "key" ) );
  }

  @Test
  void givesManifestAttributeTextAndColumns() throws IOException {
    File file = write( "MANIFEST.MF", "Manifest-Version: 1.0\nExport-Package: a.b;version=\"1.0\";uses:=\"c\",d\n" );
    IXPropFile unit = _service.<IXPropFile> getNodeWrapper( new ManifestFile( _tree, _project, _project, file ) ).getParsedUnit();
    // Item 0 is everything before the comma: a.b with its version and uses attributes. Attribute 1
    // is uses, after version.
    IXPropEntryValueItem item = (IXPropEntryValueItem) unit.findEntry( "Export-Package" ).getValue().getEntryValueItems().get( 0 );
    IXPropEntryValueItemAttribute uses = (IXPropEntryValueItemAttribute) item.getEntryValueItemAttributes().get( 1 );
    assertEquals( "uses:=\"c\"", uses.getAttributeString() );
    // "Export-Package: " is 16 characters, "a.b;" brings the count to 20, and version="1.0"; adds
    // 14, reaching 34. So uses begins at column 35.
    assertEquals( 35, uses.getStartColumn() );
    // uses:="c" has 9 characters and spans columns 35 to 43 inclusive. The item ends with it,
    // before the comma.
    assertEquals( 43, item.getEndColumn() );
  }

  @Test
  void parsesXmlFile() throws IOException {
    File file = write( "beans.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!-- c -->\n<root a=\"1\">\n"
        + "  <child b=\"2\"/>\n</root>\n" );
    XmlFile xmlFile = new XmlFile( _tree, _project, _project, file );

    IParsedUnitWrapper<IXMLDocument> wrapper = _service.getNodeWrapper( xmlFile );
    // On failure, the message shows the parse exception the wrapper recorded.
    assertTrue( wrapper.isParsedSuccesfully(), () -> String.valueOf( wrapper.getParseException() ) );
    IXMLDocument document = wrapper.getParsedUnit();
    assertNull( document.getParsingError() );

    IXMLProcessingInstruction declaration =
        (IXMLProcessingInstruction) document.findNodes( new int[] { IXMLNodeType.PROCESSING_INSTRUCTION } ).get( 0 );
    assertTrue( declaration.isXMLDeclaration() );
    // The declaration carries two attributes, version and encoding.
    assertEquals( 2, declaration.getAttributes().length );
    List<?> xmlComments = document.findNodes( new int[] { IXMLNodeType.COMMENT } );
    assertEquals( 1, xmlComments.size() );
    assertEquals( 2, ( (IXMLNode) xmlComments.get( 0 ) ).getStartLine() );

    IXMLElement root = document.findElementsByTagNames( "root" ).get( 0 );
    assertEquals( 3, root.getStartLine() );
    assertEquals( 5, root.getEndLine() );
    // getName on the attribute's value node yields the value text, here "1".
    assertEquals( "1", root.findAttributeWithValue( "a" ).getValue().getName() );
    assertNotNull( root.getCloseTag() );
    IXMLElement child = document.findElementsByTagNames( "child" ).get( 0 );
    assertEquals( 4, child.getStartLine() );
    // Two spaces of indent put the opening < of child at column 3.
    assertEquals( 3, child.getStartColumn() );
    // A self-closing element has no close tag, unlike root above.
    assertNull( child.getCloseTag() );
  }

  @Test
  void parsesAttributeAfterValueHoldingGreaterThan() throws IOException {
    // The > inside the quoted value "1>2" must not end the tag, or attribute b would be lost.
    IXMLDocument document = parseXml( "gt.xml", "<r><e a=\"1>2\" b=\"3\"/></r>\n" );
    assertEquals( "3", document.findElementsByTagNames( "e" ).get( 0 ).findAttributeWithValue( "b" ).getValue().getName() );
  }

  @Test
  void endsUpperCaseScriptAtItsClosingTag() throws IOException {
    // The < in "a < b" inside the script must not open a tag. Only after </SCRIPT> does parsing
    // resume, so exactly one p is found.
    IXMLDocument document = parseXml( "page.html", "<html><SCRIPT>if (a < b) x();</SCRIPT><p/></html>\n" );
    assertEquals( 1, document.findElementsByTagNames( "p" ).size() );
  }

  @Test
  void givesNamespaceOfPrefixedAttribute() throws Exception {
    IXMLDocument document = parseXml( "ns.xml", "<beans xmlns:p=\"x\"><bean p:name=\"v\"/></beans>\n" );
    // The namespace reported is the prefix "p", not the "x" bound to it.
    assertEquals( "p", document.findElementsByTagNames( "bean" ).get( 0 ).findAttributeWithValue( "p:name" ).getKey().getNamespace() );
  }

  @Test
  void printsDtdGroupOfOneMember() throws IOException {
    IXMLDocument document = parseXml( "dtd.xml", "<?xml version=\"1.0\"?>\n<!DOCTYPE r [\n<!ELEMENT r (a)>\n"
        + "<!ELEMENT a (#PCDATA)>\n<!ELEMENT b (a|r)>\n]>\n<r><a>x</a></r>\n" );
    List<?> nodes = document.findNodes( new int[] { IXMLNodeType.DTD_GROUP_TYPE } );
    List<String> groups = nodes.stream().map( Object::toString ).collect( Collectors.toList() );
    // Each member is printed followed by a space, and alternatives are joined by |. A one-member
    // group like (a) prints as "(a )".
    assertEquals( List.of( "(a )", "(#PCDATA )", "(a |r )" ), groups );
  }

  @Test
  void continuesAfterTheAlternativeThatMatched() throws Exception {
    // the first alternative consumes "b c" before it fails on the missing "d"
    AbstractExprNode expression = SimpleStringParser.parse( "( b c d | b ) c" );
    // After the first alternative fails, matching resumes from the second alternative's "b", and
    // the trailing c then matches the c of the input.
    assertTrue( SimpleStringParser.match( expression, "b c" ).isMatch() );
    // The first alternative fails at c, and the second consumes only "a", leaving " b" unmatched,
    // so the result is no match.
    assertFalse( SimpleStringParser.match( SimpleStringParser.parse( "( a b c | a )" ), "a b" ).isMatch() );
  }

  @Test
  void reportsUnclosedXmlTag() throws IOException {
    // The child tag is never closed with >, so the closing root tag falls inside it.
    File file = write( "broken.xml", "<root>\n  <child a=\"1\"\n</root>\n" );
    XmlFile xmlFile = new XmlFile( _tree, _project, _project, file );

    IParsedUnitWrapper<IXMLDocument> wrapper = _service.getNodeWrapper( xmlFile );
    assertFalse( wrapper.isParsedSuccesfully() );
    assertNotNull( wrapper.getParseException() );
    // Even a failed parse returns a document, and that document records the parsing error itself.
    assertNotNull( wrapper.getParsedUnit().getParsingError() );
  }

  private static IXExpression initializer( IXASTNode fragment ) {
    // The fragment must be a variable declaration; the cast throws for any other node.
    return ( (IXVariableDeclaration) fragment ).getInitializer();
  }

  /**
   * Writes the source and compiles nothing. It builds a compilation whose source path is the temp
   * directory and whose one library is the running JDK's jrt-fs.jar, so bindings to JDK types can
   * be resolved. The parse must succeed, and the parse exception becomes the failure message.
   */
  private IXCompilationUnit parseJava( String name, String source ) throws IOException {
    File file = write( name, source );
    List<String> none = Collections.emptyList();
    IJtestCompilation compilation = new CompilationWrapper( "c", "UTF-8", "21", List.of( _dir.getAbsolutePath() ), none,
        none, none, none, none, List.of( System.getProperty( "java.home" ) + "/lib/jrt-fs.jar" ), none, none, none, none,
        none );
    IParsedUnitWrapper<IXCompilationUnit> wrapper = _service.getNodeWrapper( new JavaFile( _tree, _project, _project, file,
        compilation ) );
    assertTrue( wrapper.isParsedSuccesfully(), () -> String.valueOf( wrapper.getParseException() ) );
    return wrapper.getParsedUnit();
  }

  private IXMLDocument parseXml( String name, String content ) throws IOException {
    // Unlike parseJava, this helper does not check the parse succeeded, so the tests using it only
    // assert on the document.
    return _service.<IXMLDocument> getNodeWrapper( new XmlFile( _tree, _project, _project, write( name, content ) ) ).getParsedUnit();
  }

  /**
   * Writes UTF-8 bytes, matching the charset the project reports for every path. An existing file
   * of the same name is replaced.
   */
  private File write( String name, String content ) throws IOException {
    File file = new File( _dir, name );
    Files.write( file.toPath(), content.getBytes( StandardCharsets.UTF_8 ) );
    return file;
  }

  private static List<String> texts( IXLine line, int nodeType ) {
    // Keeps the line's tokens of the given node type in their line order and maps each to its
    // text.
    return line.getTokens().stream().filter( t -> t.getNodeType() == nodeType ).map( Object::toString )
        .collect( Collectors.toList() );
  }
}
