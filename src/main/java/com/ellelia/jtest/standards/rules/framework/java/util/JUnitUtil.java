package com.ellelia.jtest.standards.rules.framework.java.util;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.context.api.IJtestCompilation;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.context.api.MethodNotAvaialableYetException;
import com.ellelia.jtest.context.api.utils.ContextUtil;
import com.ellelia.jtest.parser.api.IParserService;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAnnotation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExtendedModifier;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXAnnotationBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.xtest.common.preferences.SortedProperties;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.stream.Stream;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * This class contains some procedures for JUnit
 */
public final class JUnitUtil implements IJtestLogger{

  private static final String PROJECT = "project_name"; //$NON-NLS-1$
  private static final String PROJECT_DESCR = Messages.PreferenceVariables_The_name_of_the_project_2;

  private static final String CLASS = "class_name"; //$NON-NLS-1$
  private static final String CLASS_DESCR = Messages.PreferenceVariables_The_name_of_the_class_4;

  private static final String PACKAGE = "package_name"; //$NON-NLS-1$
  private static final String PACKAGE_DESCR = Messages.PreferenceVariables_The_name_of_the_package_6;

  private static final String DOLLAR = "dollar"; //$NON-NLS-1$
  private static final String DOLLAR_DESCR = Messages.PreferenceVariables_A_literal_dollar_sign_8;

  private static final String SOURCE = "source_folder"; //$NON-NLS-1$
  private static final String SOURCE_DESCR = Messages.PreferenceVariables_The_source_folder_10;

  /**
   * Placeholders are the variable names defined above, written as ${name}. They are expanded by
   * replaceVars.
   */
  public static final String GENERATE_SAME_LOCATION = "${project_name}/${source_folder}/${package_name}.${class_name}Test"; //$NON-NLS-1$
  /**
   * Same layout as GENERATE_SAME_LOCATION, but the tests live in a project named after the source
   * project with a ".jtest" suffix.
   */
  public static final String GENERATE_JTEST_PROJECT = "${project_name}.jtest/${source_folder}/${package_name}.${class_name}Test"; //$NON-NLS-1$

  private static final String ORG_JUNIT = "org.junit"; //$NON-NLS-1$
  private static final String ORG_JUNIT_AFTER = "org.junit.After"; //$NON-NLS-1$
  private static final String ORG_JUNIT_BEFORE = "org.junit.Before"; //$NON-NLS-1$
  private static final String ORG_JUNIT_TEST = "org.junit.Test"; //$NON-NLS-1$
  private static final String ORG_JUNIT_BEFORE_CLASS_ANNOTATION = "org.junit.BeforeClass"; //$NON-NLS-1$
  private static final String ORG_JUNIT_AFTER_CLASS_ANNOTATION = "org.junit.AfterClass";  //$NON-NLS-1$
  private static final String ORG_JUNIT_RUN_WITH = "org.junit.runner.RunWith"; //$NON-NLS-1$
  private static final String ORG_JUNIT_PARAMETERS = "org.junit.runners.Parameterized.Parameters"; //$NON-NLS-1$
  private static final String JUNIT_PARAMS_PARAMETERS = "junitparams.Parameters"; //$NON-NLS-1$
  private static final String ORG_JUNIT_PARAMETRIZED = "org.junit.runners.Parameterized"; //$NON-NLS-1$
  private static final String JUNIT_PARAMS_RUNNER = "junitparams.JUnitParamsRunner"; //$NON-NLS-1$
  private static final String SETUP = "setUp"; //$NON-NLS-1$
  private static final String TEAR_DOWN = "tearDown"; //$NON-NLS-1$

  private static final Set<String> JUNIT4_PARAMETRIZED = Collections.unmodifiableSet(
          new HashSet<>(Arrays.asList(
                  ORG_JUNIT_PARAMETERS,
                  JUNIT_PARAMS_PARAMETERS,
                  ORG_JUNIT_PARAMETRIZED,
                  JUNIT_PARAMS_RUNNER
          ))
  );

  private static final Set<String> JUNIT4_ANNOTATIONS = Collections.unmodifiableSet(
          new HashSet<>(Arrays.asList(
                  "org.junit", //$NON-NLS-1$
                  "org.junit.After", //$NON-NLS-1$
                  "org.junit.Before", //$NON-NLS-1$
                  "org.junit.Test", //$NON-NLS-1$
                  "org.junit.BeforeClass", //$NON-NLS-1$
                  "org.junit.AfterClass",  //$NON-NLS-1$
                  "org.junit.runner.RunWith"))
  ); //$NON-NLS-1$
  private static final String ORG_JUNIT_JUPITER = "org.junit.jupiter"; //$NON-NLS-1$
  private static final String TEST_FACTORY = "org.junit.jupiter.api.TestFactory"; //$NON-NLS-1$
  private static final String TEST_TEMPLATE = "org.junit.jupiter.api.TestTemplate"; //$NON-NLS-1$
  private static final String TEST_PARAMETERIZED = "org.junit.jupiter.params.ParameterizedTest"; //$NON-NLS-1$
  private static final String TEST_REPEATED = "org.junit.jupiter.api.RepeatedTest"; //$NON-NLS-1$
  private static final String BEFORE_ALL = "org.junit.jupiter.api.BeforeAll"; //$NON-NLS-1$
  private static final String BEFORE_EACH = "org.junit.jupiter.api.BeforeEach"; //$NON-NLS-1$
  private static final String AFTER_ALL = "org.junit.jupiter.api.AfterAll"; //$NON-NLS-1$
  private static final String AFTER_EACH = "org.junit.jupiter.api.AfterEach"; //$NON-NLS-1$
  private static final String JUPITER_ASSERTIONS = "org.junit.jupiter.api.Assertions"; //$NON-NLS-1$
  private static final String JUNIT5_TEST = "org.junit.jupiter.api.Test"; //$NON-NLS-1$
  private static final Set<String> JUNIT5_ANNOTATIONS = Collections.unmodifiableSet(
          new HashSet<>(Arrays.asList(
                  TEST_FACTORY,
                  JUNIT5_TEST,
                  TEST_TEMPLATE,
                  TEST_PARAMETERIZED,
                  TEST_REPEATED))
  ); //$NON-NLS-1$

  /**
   * Exact-match comparison against constants, so a null qualified name yields false.
   */
  private static final Function<String, Boolean> _isAssertionClassName = (String qualifiedName) ->
  "junit.framework.Assert".equals(qualifiedName)
          || "org.junit.Assert".equals(qualifiedName) //$NON-NLS-1$ //$NON-NLS-2$
          || JUPITER_ASSERTIONS.equals(qualifiedName);

  /**
   * The keys of this table define the set of variables replaceVars substitutes. The descriptions
   * are the values.
   */
  private static final SortedProperties DESCRIPTIONS = new SortedProperties();

  static {
    DESCRIPTIONS.setProperty( DOLLAR,  DOLLAR_DESCR );
    DESCRIPTIONS.setProperty( CLASS,   CLASS_DESCR );
    DESCRIPTIONS.setProperty( PACKAGE,   PACKAGE_DESCR );
    DESCRIPTIONS.setProperty( SOURCE,   SOURCE_DESCR );
    DESCRIPTIONS.setProperty( PROJECT,   PROJECT_DESCR );
  }

  /**
   * This is the two characters backslash and dollar. replaceVars quotes it, so both characters
   * reach the expanded pattern.
   */
  private static String _dollar_replacement = "\\$"; //$NON-NLS-1$

  private JUnitUtil() {
    super();
  }

  public static boolean isSetupMethod( IXMethodDeclaration mdecl ){
    // An annotated method qualifies regardless of name, parameters or return type. Otherwise the
    // JUnit 3 convention applies: named setUp, no parameters, void return.
    if( RulesUtil.hasAnnotation( mdecl, ORG_JUNIT_BEFORE ) || RulesUtil.hasAnnotation( mdecl, BEFORE_EACH ) ){
      return true;
    }
    String name = mdecl.getName().getIdentifier();
    if( !SETUP.equals( name ) ){ return false; }
    if( mdecl.parameters().size() != 0 ){ return false; }

    IXType retType = mdecl.getReturnType2();
    if( retType == null ){ return false; }
    IXTypeBinding retTypeBind = retType.resolveBinding();
    // An unresolved return type binding does not count as void, so the method is rejected.
    if( !XASTNodeUtil.isNullBinding( retTypeBind ) && retTypeBind.isVoidType() ){  return true; }
    return false;
  }

  /**
   * Return true if the given method binding is JUnit 3 method for tear down.
   * @param mbind method for check
   * @return if a method is JUnit 3 method for tear down
   */
  public static boolean isJUnit3TearDownMethod( IXMethodBinding mbind ){
    String name = mbind.getName();
    if( !TEAR_DOWN.equals( name ) ){ return false; }
    if( mbind.getParameterTypes().length != 0 ){ return false; }

    IXTypeBinding retTypeBind = mbind.getReturnType();
    if( !XASTNodeUtil.isNullBinding( retTypeBind ) && retTypeBind.isVoidType() ){  return true; }
    return false;
  }

  public static boolean isTearDownMethod( IXMethodDeclaration mdecl ){
    // Same rule as isSetupMethod, with After/AfterEach annotations or the JUnit 3 name tearDown.
    if( RulesUtil.hasAnnotation( mdecl, ORG_JUNIT_AFTER ) || RulesUtil.hasAnnotation( mdecl, AFTER_EACH ) ){
      return true;
    }
    String name = mdecl.getName().getIdentifier();
    if( !TEAR_DOWN.equals( name ) ){ return false; }
    if( mdecl.parameters().size() != 0 ){ return false; }

    IXType retType = mdecl.getReturnType2();
    if( retType == null ){ return false; }
    IXTypeBinding retTypeBind = retType.resolveBinding();
    if( !XASTNodeUtil.isNullBinding( retTypeBind ) && retTypeBind.isVoidType() ){  return true; }
    return false;
  }

  /**
   * Return true if the given method binding is JUnit 3 method for setup.
   * @param mbind method for check
   * @return if a method is JUnit 3 method for setup
   */
  public static boolean isJUnit3SetupMethod( IXMethodBinding mbind ){
    String name = mbind.getName();
    if( !SETUP.equals( name ) ){ return false; }
    if( mbind.getParameterTypes().length != 0 ){ return false; }

    IXTypeBinding retTypeBind = mbind.getReturnType();
    if( !XASTNodeUtil.isNullBinding( retTypeBind ) && retTypeBind.isVoidType() ){  return true; }
    return false;
  }

  /**
   * True for a TestCase subclass, or for any class with at least one method carrying a JUnit 4 or
   * JUnit 5 test annotation.
   */
  public static boolean isTestCaseClass( IXTypeDeclaration tdecl, IXTypeBinding tbind ){
    //is extending class with name TestCase
    if( tbind.isSuperClassContain( "junit.framework.TestCase" ) ){//$NON-NLS-1$
      return true;
    }

    //checks for JUnit 4 and JUnit 5 test methods
    List<IXMethodDeclaration> meths = tdecl.findNodes( new int[]{ IXASTNode.METHOD_DECLARATION } );

    for( IXMethodDeclaration meth : meths ) {
      if( JUnitUtil.isJUnit4TestMethod( meth ) || isJunit5TestMethod(meth)){
        return true;
      }
    }

    return false;
  }

  /**
   * @param mdecl
   * @return true when mdecl method is annotated @org.junit.Test annotation.
   */
  public static boolean isJUnit4TestMethod( IXMethodDeclaration mdecl ){
    // The method reference adapts String.equals to Function<String, Boolean>, so only the exact
    // JUnit 4 Test annotation matches.
    if(getTestAnnotation( mdecl, ORG_JUNIT_TEST::equals ) != null){
      return true;
    }else{
      return false;
    }
  }

  /**
   * @param mdecl the method to check.
   * @return true if current method is a JUnit5 test method.
   */
  public static boolean isJunit5TestMethod( IXMethodDeclaration mdecl ){
    if (getTestAnnotation( mdecl, JUNIT5_ANNOTATIONS::contains ) != null){
      return true;
    }else{
      return false;
    }
  }

  /**
   * Tries to find a JUnit test annotation on given method.
   * @param mdecl the method to check.
   * @param fJunitCompare a function (which can be null) which will be used
   *        in order to determine which annotation will be considered as valid
   *        JUnit test annotation. If null - ORG_JUNIT_TEST and JUNIT5_ANNOTATIONS
   *        will be used.
   * @return test annotation found on the given method. Can be null if none.
   */
  public static IXAnnotation getTestAnnotation( IXMethodDeclaration mdecl, Function<String, Boolean> fJunitCompare){
    // Default test condition, used when the caller passes null: the JUnit 4 Test annotation or any
    // of JUNIT5_ANNOTATIONS.
    Function<String, Boolean> junitCondition = qualifiedName ->
    ORG_JUNIT_TEST.equals(qualifiedName) || JUNIT5_ANNOTATIONS.contains(qualifiedName);
    if(fJunitCompare != null){
      junitCondition = fJunitCompare;
    }

    if (mdecl == null){
      return null;
    }

    List<IXExtendedModifier> mods = mdecl.modifiers();
    if (mods == null) {
      return null;
    }
    // The modifiers are viewed as AST nodes so that non-annotation modifiers can be skipped by
    // instanceof. The first matching annotation is returned. Annotations whose type does not
    // resolve never match.
    for (IXASTNode mod : (List<IXASTNode>) (List) mods) {
      if (mod instanceof IXAnnotation) {
        IXTypeBinding annotType = ((IXAnnotation) mod).resolveTypeBinding();
        if( !XASTNodeUtil.isNullBinding( annotType ) && junitCondition.apply(annotType.getQualifiedName()) ) {
          return (IXAnnotation)mod;
        }
      }
    }
    return null;
  }

/**
 *
 * @param tdecl
 * @return true when tdecl type is a test case class
 */
  public static boolean isTestCaseClass( IXTypeDeclaration tdecl ){
    // An unresolved type binding returns false even if test annotations are present.
    IXTypeBinding tbind = tdecl.resolveBinding();
    if( XASTNodeUtil.isNullBinding( tbind ) ){
      return false;
    }
    return isTestCaseClass( tdecl, tbind );
  }

  public static boolean isTestCaseClass( IXAbstractTypeDeclaration aDecl ){
    // Declarations other than IXTypeDeclaration are never test case classes.
    if( aDecl instanceof IXTypeDeclaration ){
      return isTestCaseClass( (IXTypeDeclaration)aDecl );
    }
    return false;
  }

  public static boolean isJUnit3TestCaseClass( IXTypeDeclaration tdecl ){
    IXTypeBinding tbind = tdecl.resolveBinding();
    if( XASTNodeUtil.isNullBinding( tbind ) ){
      return false;
    }
    return tbind.isSuperClassContain( "junit.framework.TestCase", true ); //$NON-NLS-1$
  }

  /**
   * This method is similar to {@link JUnitUtil#isTestCaseClass} but only checks for TestCase, not JUnit 4 test annotations.
   * Clients of this method should check for annotations.
   *
   * @param tdecl
   * @return true if the type extends TestCase
   */
  public static Boolean isJUnit3Test(IXTypeDeclaration tdecl){
    // Returns a boxed Boolean so it can be passed as a Function<IXTypeDeclaration, Boolean> to
    // isJUnitTest.
    return isJUnit3TestCaseClass( tdecl );
  }

  /**
   * This method checks if type declaration contains methods with Test annotation.
   *
   * @param tdecl
   * @return  true if test is JUnit4 else false
   */
  public static Boolean isJUnit4Test(IXTypeDeclaration tdecl){
    List<IXMethodDeclaration> meths = tdecl.findNodes( new int[]{ IXASTNode.METHOD_DECLARATION } );

    for( IXMethodDeclaration meth : meths ) {
      if( JUnitUtil.isJUnit4TestMethod( meth ) ){
        return true;
      }
    }

    return false;
  }

  public static Boolean isJUnit5Test(IXTypeDeclaration tdecl){
    // Null input is logged and treated as not a test rather than throwing.
    if (tdecl == null){
      StaticLogger.warnTrace("Got null type IXTypeDeclaration to check"); //$NON-NLS-1$
      return false;
    }

    List< IXMethodDeclaration > meths = tdecl.findNodes( new int[]{ IXASTNode.METHOD_DECLARATION } );

    for( IXMethodDeclaration meth : meths ) {
      if( JUnitUtil.isJunit5TestMethod( meth ) ){
        return true;
      }
    }
    return false;
  }

  /**
   * Returns true if the given invocation represents JUnit assert method.
   *
   * @param methInv invocation to check
   * @return true if it is assert call
   */
  public static boolean isJUnitAssertMethod(IXMethodInvocation methInv){
    String name = methInv.getName().getIdentifier();
    // The cheap name filter runs before resolving the binding. Names starting with "fail" are
    // rejected here, unlike isAssertionMethod.
    if (!name.startsWith("assert")){ //$NON-NLS-1$
      return false;
    }

    return isMethodFromAssertClass(methInv.resolveMethodBinding());
  }

  /**
   * Checks if method binding is method of some assert class. This method is generic,
   * it uses method name stored in binding.
   */
  public static boolean isAssertionMethod( IXMethodBinding methodBinding ) {
    if( XASTNodeUtil.isNullBinding( methodBinding ) ){
      return false;
    }
    String methodName = methodBinding.getName();
    // Accepts both assert* and fail* names; the declaring class is still checked afterwards.
    if( !methodName.startsWith( "assert" ) && !methodName.startsWith( "fail" ) ){ //$NON-NLS-1$ //$NON-NLS-2$
      return false;
    }

    return isMethodFromAssertClass(methodBinding);
  }


  /**
   * Returns true if method binding is method of some assert class.
   * <br><br>
   * This method is more generic then {@link #isAssertionMethodFromTestCase(IXMethodBinding)}.
   * It should not be heavily dependent on method names (except TestCase) so it will also treat
   * assert{Equals|Null|NotNull} etc. methods.
   * @param methodBinding
   * @return true if it is known assert method
   * @see #isAssertionMethodFromTestCase(IXMethodBinding)
   */
  public static boolean isMethodFromAssertClass(IXMethodBinding methodBinding ){
    if( XASTNodeUtil.isNullBinding( methodBinding ) ){
      return false;
    }
    IXTypeBinding classBinding = methodBinding.getDeclaringClass();
    if( XASTNodeUtil.isNullBinding( classBinding ) ){
      return false;
    }

    String sClassQName = classBinding.getQualifiedName();
    // Any method declared on one of the assertion classes counts, whatever its name. On TestCase
    // only the names in _hsJUnit3TestCaseAssertMethods count, because TestCase also declares
    // non-assert methods.
    if(isAssertionClassName(sClassQName)){
      return true;
    }

    String sMethodName = methodBinding.getName();

    //check assert methods from TestCase JUnit3
    if( "junit.framework.TestCase".equals( sClassQName ) && _hsJUnit3TestCaseAssertMethods.contains( sMethodName )){ //$NON-NLS-1$
      return true;
    }

    //no more assert checks
    return false;
  }

  /**
   * Finds the compilation unit of the test class matching the given pattern.
   * @return the parsed test compilation unit or null if it cannot be found.
   */
  @CheckForNull
  public static IXCompilationUnit getMatchedUnit(
      @Nonnull IXCompilationUnit iunit,
      @Nonnull IFile file,
      @Nonnull String sPattern,
      @Nonnull IParasoftServiceContext context )
  {
    // Example with GENERATE_SAME_LOCATION: project "app", source folder "src/main/java", package
    // "com.x" and file "Foo.java" expand to "app/src/main/java/com.x.FooTest".
    TestClassPattern p = new TestClassPattern( expand(sPattern, iunit, file) );
    if( p.getClassName() == null ){
      return null;
    }

    IJtestProject projectContainingTests = null;
    // If the context tree cannot answer yet, projectContainingTests stays null and the lookup ends
    // at the null check below.
    try{
      projectContainingTests = iunit.getJavaProject().getContextTree().getProject( p.getProject() );
    }catch( MethodNotAvaialableYetException e ){
      StaticLogger.debug( "Method getProject is not available!" ); //$NON-NLS-1$
    }

    if( projectContainingTests == null ){
      StaticLogger.debug(MessageFormat.format( "Project: {0} was not found. Probably not in scope", p.getProject() )); //$NON-NLS-1$
      return null;
    }

    IJavaFile testClass = ContextUtil.findContextFileInProject(
        projectContainingTests,
        p.getFullyQualifiedClassName()
    );

    if( testClass == null ){
     StaticLogger.debug(MessageFormat.format( "Test file: {0} was not found in project: {1}", p.getFullyQualifiedClassName(), p.getProject() )); //$NON-NLS-1$
      return null;
    }
    IParserService service = ServiceUtil.getService(IParserService.class, context);
    if (service == null) {
      StaticLogger.warnTrace("Parser service is not available");
      return null;
    }
    // The parser service is looked up only after the test file is found.
    return (IXCompilationUnit)service.getNodeWrapper( testClass ).getParsedUnit();
  }

  private static String expand( String s, IXCompilationUnit unit, IFile file ){
    return replaceVars( s, expandVars( unit, file ) );
  }

  private static String replaceVars( String s, Properties props ){
    // Only the keys of DESCRIPTIONS are expanded. Any other ${...} in the pattern is left
    // untouched and passes through to TestClassPattern.
    for( Enumeration<?> e = DESCRIPTIONS.keys(); e.hasMoreElements(); ){
      String var = (String)e.nextElement();
      String value = props.getProperty( var );
      try {
        // quoteReplacement makes '$' and '\' in the value literal, so a value such as a path or
        // the dollar replacement is inserted as-is. A null value throws inside the try; the error
        // is logged and that placeholder stays in the string unchanged.
        s = s.replaceAll( "\\$\\{" + var + "\\}", Matcher.quoteReplacement(value) ); //$NON-NLS-1$
      } catch (Exception ex) {
        String em = "Exception replacing in: [" + s + "] var: [" + var + "] by: [" + value + "]";
        StaticLogger.error(em, ex);
      }
    }
    return s;
  }

  private static Properties expandVars( IXCompilationUnit unit, IFile file ){
    Properties props = new SortedProperties();

    props.setProperty( PROJECT, unit.getJavaProject().getName());

    String name = unit.getFileName();
    // Drops the extension after the last dot, so "Foo.java" becomes "Foo". A name with no dot is
    // kept whole.
    int lastDot = name.lastIndexOf( '.' );
    if( lastDot >= 0 ){
      name = name.substring( 0, lastDot );
    }
    props.setProperty( CLASS, name );

    List<IXAbstractTypeDeclaration> types = unit.types();
    // Requires at least one type in the unit. The package is taken from the first one, and a unit
    // with no types throws here.
    props.setProperty( PACKAGE, types.get(0).getPackageName() );

    String source = ""; //$NON-NLS-1$
    source = getSourceFolder( unit, file);

    props.setProperty( SOURCE, source );
    props.setProperty( DOLLAR, _dollar_replacement );
    return props;
  }

  private static String getSourceFolder( IXCompilationUnit unit, IFile file){
    // No compilation for the file, or an empty sourcepath, yields an empty source folder rather
    // than null. This keeps replaceVars from failing on ${source_folder}.
    IJtestCompilation compilation = unit.getJavaProject().getClasspathResolver().getCompilation(file.getFileLocation().getAbsolutePath());
    if (compilation == null) {
      return "";
    }
    List<String> sourcepath = compilation.getSourcepath();
    if (sourcepath == null || sourcepath.isEmpty()) {
      return "";
    }
    String sProjectPath = unit.getJavaProject().getResource().getAbsolutePath();
    // Only the first sourcepath entry is used. Example: project "/ws/app" and entry
    // "/ws/app/src/main/java" give "src/main/java". An entry outside the project gives "".
    String sSrcDirPath = sourcepath.get(0);
    if (sSrcDirPath.startsWith(sProjectPath)) {
      return cutOffLeadingSlash(sSrcDirPath.substring(sProjectPath.length()));
    }
    return "";
  }

  private static String cutOffLeadingSlash(String sPath) {
    return sPath.startsWith("/") ? sPath.substring(1) : sPath;
  }

  /**
   * This method checks if IXTypeDeclaration and methods contained inside this type contains any JUnit
   * annotation. To check if method is JUnit test method use
   * {@link JUnitUtil#isJUnit4TestMethod(IXMethodDeclaration)} or {@link #isJunit5TestMethod(IXMethodDeclaration)}
   * instead.
   *
   * @see #isJUnit4TestMethod(IXMethodDeclaration)
   * @see #isJunit5TestMethod(IXMethodDeclaration)
   * @param xTypeDeclaration to check
   * @return true when type declaration contains any JUnit annotation
   */
  public static boolean hasAnyJUnitAnnotation(IXTypeDeclaration xTypeDeclaration){
    List<IXExtendedModifier> xTypeModifiers = xTypeDeclaration.modifiers();
    if(checkExtendedModifiers(xTypeModifiers)){
      return true;
    }

    //JUnit annotations may also be placed on methods only, so check all methods too
    IXMethodDeclaration[] xMethods = xTypeDeclaration.getMethods();
    for (IXMethodDeclaration xMethod : xMethods) {
      List<IXExtendedModifier> xMethodModifiers = xMethod.modifiers();
      if (checkExtendedModifiers(xMethodModifiers)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Verifies that {@link IXTypeBinding} and {@link IXMethodBinding} contains annotation(s) from org.junit package.
   *
   * @param ixTypeBinding type binding to check
   * @param ixMethodBinding method binding to check
   * @return true if has any org.junit annotation. false otherwise.
   */
  public static boolean hasAnyJUnitAnnotation(IXTypeBinding ixTypeBinding, IXMethodBinding ixMethodBinding) {
    // Type and method annotations are merged into one array, so a JUnit annotation on either one
    // is enough.
    IXAnnotationBinding[] ixAnnotationBindings = Stream.of(
            ixTypeBinding.getAnnotations(),
            ixMethodBinding.getAnnotations()
    ).flatMap( bindings -> Stream.of( bindings ) )
     .toArray( IXAnnotationBinding[]::new );
    return checkAnnotations(ixAnnotationBindings);
  }

  private static boolean checkAnnotations( IXAnnotationBinding[] ixAnnotationBindings ) {
    for( IXAnnotationBinding ixAnnotationBinding : ixAnnotationBindings ) {
      IXTypeBinding annotationType = ixAnnotationBinding.getAnnotationType();
      // The prefix also matches org.junit.jupiter annotations, so JUnit 5 counts here too.
      // Annotations with a null type are skipped.
      if (annotationType!=null && annotationType.getQualifiedName().startsWith( "org.junit" )) {
        return true;
      }
    }
    return false;
  }

  private static boolean checkExtendedModifiers( List< IXExtendedModifier > xModifiers ) {
    for( IXExtendedModifier xModifier : xModifiers ) {
      if( !( xModifier instanceof IXAnnotation ) ) {
        continue;
      }
      IXAnnotation xAnnotation = (IXAnnotation)xModifier;
      IXTypeBinding xAnnotationBinding = xAnnotation.resolveTypeBinding();
      // Prefix match, so both JUnit 4 and Jupiter annotations on the type or its methods count.
      if( !XASTNodeUtil.isNullBinding( xAnnotationBinding ) && xAnnotationBinding.getQualifiedName().startsWith( ORG_JUNIT ) ) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns true if qualified name is assertion class.
   *
   * @param qualifiedName
   * @return true if it is assert class name
   */
  public static boolean isAssertionClassName(String qualifiedName) {

    return _isAssertionClassName.apply(qualifiedName);
  }

  /**
   * Returns true if the method binding represents assert method from TestCase JUnit 3 class.
   *
   * @param methodBinding
   * @return true if it is JUnit 3 assert method
   * @see #isMethodFromAssertClass(IXMethodBinding)
   */
  public static boolean isAssertionMethodFromTestCase( IXMethodBinding methodBinding ) {
    if( XASTNodeUtil.isNullBinding( methodBinding ) ) {
      return false;
    }

    // The name is checked before the declaring class, so most calls return without resolving the
    // class binding.
    String sMethodName = methodBinding.getName();
    if( !_hsJUnit3TestCaseAssertMethods.contains( sMethodName ) ) {
      return false;
    }

    IXTypeBinding classBinding = methodBinding.getDeclaringClass();
    if( XASTNodeUtil.isNullBinding( classBinding ) ) {
      return false;
    }

    String sClassFQName = classBinding.getQualifiedName();
    return "junit.framework.TestCase".equals( sClassFQName ); //$NON-NLS-1$
  }

  /**
   * Returns true iff java node belongs to type declaration which is JUnit class
   * @param xJavaNode node to check
   * @return true when is any kind of JUnit (traditional org.junit or new org.junit.jupiter)
   */

  public static boolean isJUnitTest(IXASTNode xJavaNode){
    // The checks run in this order, JUnit 4, then JUnit 5, then JUnit 3, and the first true result
    // wins.
    return isJUnitTest( xJavaNode, JUnitUtil::isJUnit4Test, JUnitUtil::isJUnit5Test, JUnitUtil::isJUnit3Test);
  }

  /**
   * Returns <code>true</code> if the type declaration enclosing the java node passes any of the given checks.
   * @param xJavaNode node to check
   * @param checkFunctions in here you can pass any check which returns node's declaration type
   * @return true when is JUnit type
   */
  public static boolean isJUnitTest(IXASTNode xJavaNode, Function<IXTypeDeclaration, Boolean>... checkFunctions ){
    IXAbstractTypeDeclaration xEnclosingType = xJavaNode.getEnclosingType2();
    if ( xEnclosingType != null && xEnclosingType.getNodeType() == IXASTNode.TYPE_DECLARATION ) {
      // Any other kind of enclosing type declaration returns false without running the checks.
      IXTypeDeclaration xTypeDeclaration = (IXTypeDeclaration) xEnclosingType;
      // A null varargs array gives false; null entries in it are skipped.
      if(checkFunctions == null){
        return false;
      }

      for( Function<IXTypeDeclaration, Boolean> function : checkFunctions ) {
        if (function != null && function.apply(xTypeDeclaration)){
          return true;
        }
      }
      return false;
    }else{
      return false;
    }
  }

  /**
   * Checks whether any declared method of the type has an annotation listed in JUNIT4_PARAMETRIZED.
   *
   * @param ixTypeBinding type to check
   * @return true if type contains at least one JUnit4 parametrized method, false otherwise
   */
  public static boolean isJunit4Parametrized(IXTypeBinding ixTypeBinding) {
    // Only annotations on declared methods are examined, not the annotations on the type itself.
    // An annotation whose type is null is skipped.
    return Stream.of( ixTypeBinding.getDeclaredMethods() )
            .flatMap( ixMethodBinding -> Stream.of( ixMethodBinding.getAnnotations() ) )
            .anyMatch( ixAnnotation -> {
              if(ixAnnotation.getAnnotationType() != null) {
                return JUNIT4_PARAMETRIZED.contains(ixAnnotation.getAnnotationType().getQualifiedName()) ;
              }
              return false;
            } );
  }

  /**
   * Names of possible JUnit 3 assert methods from TestCase.
   */
  private static final HashSet<String>     _hsJUnit3TestCaseAssertMethods = new HashSet<>();
  static {
    // This block runs after the earlier static initializers. The set is only read from methods,
    // which run after class initialization completes.
    _hsJUnit3TestCaseAssertMethods.add("assertTrue"); //$NON-NLS-1$
    _hsJUnit3TestCaseAssertMethods.add("assertFalse"); //$NON-NLS-1$
    _hsJUnit3TestCaseAssertMethods.add("fail"); //$NON-NLS-1$
    _hsJUnit3TestCaseAssertMethods.add("assertEquals"); //$NON-NLS-1$
    _hsJUnit3TestCaseAssertMethods.add("assertNotNull"); //$NON-NLS-1$
    _hsJUnit3TestCaseAssertMethods.add("assertNull"); //$NON-NLS-1$
    _hsJUnit3TestCaseAssertMethods.add("assertSame"); //$NON-NLS-1$
    _hsJUnit3TestCaseAssertMethods.add("assertNotSame"); //$NON-NLS-1$
    _hsJUnit3TestCaseAssertMethods.add("failSame"); //$NON-NLS-1$
    _hsJUnit3TestCaseAssertMethods.add("failNotSame"); //$NON-NLS-1$
    _hsJUnit3TestCaseAssertMethods.add("failNotEquals"); //$NON-NLS-1$
  }
}
