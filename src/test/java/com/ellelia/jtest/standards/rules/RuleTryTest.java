package com.ellelia.jtest.standards.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellelia.jtest.context.implementations.CompilationWrapper;
import com.ellelia.jtest.context.implementations.ContextProject;
import com.ellelia.jtest.context.implementations.ContextTree;
import com.ellelia.jtest.context.implementations.JavaFile;
import com.ellelia.jtest.controller.Controller;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.parser.api.IParserService;
import com.ellelia.jtest.standards.checkers.AbstractSingleTypeAnalyzer;
import com.ellelia.jtest.standards.checkers.java.internal.osgi.JavaRulesAnalyzerFactory;
import com.ellelia.jtest.util.tests.TestFramework;
import com.ellelia.xtest.common.console.StdoutConsoleService;
import com.ellelia.xtest.results.api.IResult;
import com.ellelia.xtest.results.api.IRuleViolation;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.launch.Framework;

/**
 * Java rules run by the Java rules analyzer on a small sample with the installed parameter defaults, behind the licence
 * check.
 */
class RuleTryTest {

  @TempDir
  Path _tmp;

  private Framework _framework;

  @AfterEach
  void uninstall() throws Exception {
    TestFramework.stop( _framework );
  }

  @Test
  void enabledRulesReportTheirLinesAndARuleSwitchedOffReportsNothing() throws Exception {
    assertEquals( List.of( "CODSTA.DIMAO:12:" + dimao( "act" ), "CODSTA.TODOJAVA:20:" + todo( "TODO: wire the payment bean" ),
        "NAMING.NM:4:" + nm( "Compute" ), "PB.AECB:18:Rule PB.AECB - (Try-)catch block should not be empty", "PB.UOL:5:" + uol( "010" ) ),
        violations( null ) );
    assertEquals( List.of( "CODSTA.DIMAO:12:" + dimao( "act" ), "CODSTA.TODOJAVA:20:" + todo( "TODO: wire the payment bean" ),
        "NAMING.NM:4:" + nm( "Compute" ), "PB.AECB:18:Rule PB.AECB - (Try-)catch block should not be empty" ), violations( "PB.UOL" ) );
  }

  @Test
  void initAndOopRulesGoOnPastALongZeroAndAnInstanceofOutsideMethods() throws Exception {
    Properties tc = enabled( "INIT.SF", "OOP.INSOF" );
    tc.setProperty( "INIT.SF.INITIALIZATION_OPTION", "1" );
    tc.setProperty( "OOP.INSOF.IGNORE_IN_EQUALS", "true" );
    // the long zero is read as a default, the grouped long as none; the instanceof in a field initializer is reported and
    // the one in equals is not
    assertEquals( List.of( "INIT.SF:4:Checks that the exact value a static field is initialized to is set in an initialization block or at "
        + "the time of its declaration: variable name total", "OOP.INSOF:10:Description:   Using the instanceof operator with a concrete class: "
        + "type name String" ), violations( tc, "g1/Fields.java" ) );
  }

  @Test
  void initOopAndJdbcRulesLeaveADefaultFieldALoopVariableAndAFetchSizeAlone() throws Exception {
    Properties tc = enabled( "INIT.DI", "OOP.CQS", "JDBC.UPSC" );
    // of the fields set again in the constructor only the one not declared with its default is reported; the reassigned
    // loop variable is no side effect and the fetch size no parameter
    assertEquals( List.of( "INIT.DI:15:Rule INIT.DI: size" ), violations( tc, "g1/Queries.java" ) );
  }

  @Test
  void codingStandardRulesReportOnlyTheirViolations() throws Exception {
    Properties tc = enabled( "CODSTA.AUTS", "CODSTA.CEB", "CODSTA.IBS", "CODSTA.ULIT" );
    // with non-private constructors ignored only the empty private one is reported; not the toString() giving the format
    // string, the shorts passed to a short varargs, nor the long literal grouped before its lowercase suffix
    assertEquals( List.of( "CODSTA.CEB:7:Purpose Ensure that all blocks contain content" ), violations( tc, "q/Mends.java" ) );
  }

  @Test
  void codingStandardRulesFollowTheirConfiguredRowsAndTypeLists() throws Exception {
    Properties tc = enabled( "CODSTA.IMP" );
    // two rows for one package: the later one, denying Vector, overrides the earlier one allowing all of java.util
    tc.setProperty( "CODSTA.IMP.TABLE_HEADER", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><table version=\"1.0\"><row remove=\"true\">"
        + "<column type=\"1\" value=\"true\" edit=\"true\"/><column type=\"2\" value=\"g11\" edit=\"true\"/>"
        + "<column type=\"2\" value=\"java\\.util\\..*\" edit=\"true\"/></row><row remove=\"true\">"
        + "<column type=\"1\" value=\"false\" edit=\"true\"/><column type=\"2\" value=\"g11\" edit=\"true\"/>"
        + "<column type=\"2\" value=\"java\\.util\\.Vector\" edit=\"true\"/></row></table>" );
    assertEquals( List.of( "CODSTA.IMP:4:Rule CODSTA.IMP: import name java.util.Vector" ), violations( tc, "g11/Imports.java" ) );

    tc = enabled( "CODSTA.MSF" );
    String sMsf = ":Adherence to CODSTA Rule Number/Designator = MSF  Reduce multiple static non-final fields: non final static fields 2 "
        + "and number non final static 3";
    // with the default ignored type both classes are reported; with Base ignored its subclass is not
    assertEquals( List.of( "CODSTA.MSF:10" + sMsf, "CODSTA.MSF:3" + sMsf ), violations( tc, "g11/Statics.java" ) );
    tc.setProperty( "CODSTA.MSF.IGNORE_TYPES", "g11.Base" );
    assertEquals( List.of( "CODSTA.MSF:3" + sMsf ), violations( tc, "g11/Statics.java" ) );
    // the cast to a type of the default list is counted
    assertEquals( List.of( "CODSTA.CAC:5:PurposeCast abstract collections sparingly: name Casts, number casts 1 and upper 0" ),
        violations( enabled( "CODSTA.CAC" ), "g11/Casts.java" ) );
  }

  @Test
  void optimizationRulesReportWhatTheirLoopsAndChainsShow() throws Exception {
    Properties tc = enabled( "OPT.ILUG", "OPT.MUNC", "OPT.SRA", "OPT.SWIF", "OPT.SI", "OPT.SDLS" );
    tc.setProperty( "OPT.SDLS.IGNORE_NON_TRIVIAL", "true" );
    // the get after an unrelated assignment and the chain around a nested if are found past the loop without a condition;
    // not the null test that the braceless loop repeats, the \PL pattern, the chains on two receivers or without an else,
    // nor the Vector that calls elementAt; the one calling ensureCapacity and trimToSize is, and the inner class
    // creating another type's static class could be static
    assertEquals( List.of( "OPT.ILUG:14:Do not use collection method \"get(i)\" as the loop index for generic collections other than ArrayList: "
        + "list name list", "OPT.SDLS:74:Reports local variables initialized with a synchronized Vector or Hashtable that never leave local "
        + "scope and could use ArrayList or HashMap instead: replacement ArrayList and type name Vector",
        "OPT.SI:89:Inner classes should be declared static where possible: type name Inner", "OPT.SWIF:40:Suggests a switch for an "
        + "if/else-if chain that compares one field access or method invocation against distinct literals and ends in an else" ),
        violations( tc, "g2/Opt.java" ) );
  }

  @Test
  void singletonAndSpellRulesGoOnPastAQualifiedOrArrayInstanceAndPassOverHexLiterals() throws Exception {
    // the instance assigned through a qualified name is found, and the one stored in an array is passed over
    assertEquals( List.of( "NAMING.SINGLETON:5:Rule NAMING.SINGLETON: name Registry and regular expression object ^.+Singleton$",
        "OOP.SNGL:11:Rule OOP.SNGL: first name Registry and second name get",
        "OOP.SNGL:24:Rule OOP.SNGL: first name PoolSingleton and second name get" ),
        violations( enabled( "OOP.SNGL", "NAMING.SINGLETON" ), "g10/Singles.java" ) );
    // the hex literals are not spell checked, and the word that begins the line after a blank line is reported from its
    // first letter
    assertEquals( List.of( "JAVADOC.SPELL:8:Spell-checks Javadoc headers, selected tag values and, unless disabled, string literals: "
        + "offset Wrtes" ), violations( enabled( "JAVADOC.SPELL" ), "g10/Spelling.java" ) );
  }

  @Test
  void formatRulesMeasureOnlyWhatTheirSettingsAskAndSuggestTheWholeModifierOrder() throws Exception {
    Properties tc = enabled( "FORMAT.MSP", "FORMAT.IND", "FORMAT.MO" );
    tc.setProperty( "FORMAT.IND.ADD_EXTRA_LEVEL", "false" );
    // the name broken from its parenthesis is not measured, the wrapped closing parenthesis keeps the declaration's
    // level, and the suggestion keeps the whole annotation
    assertEquals( List.of( "FORMAT.MO:5:This checks that multiple modifiers and modifiers/annotations are in order: correct order string "
        + "@SuppressWarnings( value = \"unused\" ) public static", "FORMAT.MSP:12:" + msp( "sum" ) ), violations( tc, "p/Layout.java" ) );
  }

  @Test
  void problemRulesPassOverCorrectChecksAndLookups() throws Exception {
    Properties tc = enabled( "PB.ASI", "PB.CAI", "PB.CC", "PB.CMMT", "PB.ICO", "PB.IIAE" );
    tc.setProperty( "PB.CAI.IGNORE_PRIVATE", "false" );
    // not the row of a checked two-dimensional index, the value looked up among a map's values, the constant zero, the
    // inequality that a "must be equal to" message asks for, nor the assignment inside the anonymous class of a condition;
    // a name set to true and joined by && or || with a literal reads as true
    assertEquals( List.of( "PB.ASI:39:PB-ASI Performing assignments in the conditional statements of an if, do while, while and one form of "
        + "the for statement can cause semantic errors", "PB.CAI:14:Rule PB.CAI: array name values and index name i",
        "PB.CC:52:" + cc( "true" ), "PB.CC:56:" + cc( "true" ),
        "PB.CMMT:18:Checks for incompatible method invocation: method argument type name Integer, mbind name containsKey, type name Map and "
            + "type argument name String",
        "PB.IIAE:31:Flags an if statement whose thrown IllegalArgumentException message, read as a requirement on a variable, does not give "
            + "the same ranges as the if condition: expected ranges width: [NEG_INF , 0]  and condition ranges width: [NEG_INF , 0) " ),
        violations( tc, "g3/Checks.java" ) );
  }

  @Test
  void problemRulesFollowNestedBodiesAndGoOnPastASwitchAndAnInitializer() throws Exception {
    Properties tc = enabled( "PB.AMCO", "PB.AMFSL", "PB.ATSF", "PB.AULV", "PB.BCTR", "PB.CNVC", "PB.EAR", "PB.EQUS" );
    tc.setProperty( "PB.ATSF.CHECK_BREAK", "true" );
    // a break leaves its switch, not the finally block, nor the loop of a for statement; a lambda's return is not the
    // method's; a list call in an initializer or before the fixed-size assignment is passed over
    assertEquals( List.of( "PB.AMCO:62:AMCO - Avoid multiple consecutive ops: xpe ~~x",
        "PB.AMFSL:58:AMFSL - Avoid modifying forever sized lists: ixvb name items", "PB.ATSF:38:" + atsf( "break" ),
        "PB.AULV:78:Rule PB.AULV: name j", "PB.AULV:85:Rule PB.AULV: name j", "PB.BCTR:38:Rule PB.BCTR: string rep break",
        "PB.CNVC:74:ConcatenationNonVisibleCharacters: 'x'", "PB.EAR:65:Empty Array Returned check: method name empty",
        "PB.EQUS:10:Runs on method invocations checks if the variable type and the argument type are compatible classes/interfaces: "
            + "operand int[] and argument String" ),
        violations( tc, "g3/Flow.java" ) );
  }

  @Test
  void staticInnerRuleReportsAClassReadingAnotherObjectsFieldThroughAQualifier() throws Exception {
    // the fields read through a parameter and through a new object are not the enclosing instance's; the class reading
    // its enclosing instance's field is not reported
    String s = "OPT.SI:%d:Inner classes should be declared static where possible: type name %s";
    assertEquals( List.of( String.format( s, 12, "Maker" ), String.format( s, 6, "Reader" ) ),
        violations( enabled( "OPT.SI" ), "g53/Inners.java" ) );
  }

  @Test
  void switchBreakRuleReportsACaseWhoseTryBlockCompletesThoughItsCatchReturns() throws Exception {
    // the first case falls into the next when the parse succeeds; the third returns from both blocks
    assertEquals( List.of( "PB.SBC:7:Rule : All switch statements must contain break/no fallthrough comment: casename case 1" ),
        violations( enabled( "PB.SBC" ), "g53/Cases.java" ) );
  }

  private static String cc( String s ) {
    return "Rule PB.CC - Checks for logical expressions that can be evaluated to true or false at compile time or reports constant loop "
        + "conditions: boolean value " + s;
  }

  private static String atsf( String s ) {
    return "Broken Finally  Description: This checker looks at finally blocks for statements that abruptly end the block or may throw "
        + "exceptions out of it: string rep " + s;
  }

  @Test
  void aThrowCaughtAndRethrownByItsOwnNestedTryIsLeftToThatTry() throws Exception {
    Properties tc = enabled( "EXCEPT.AEFC" );
    // only the rethrow reaches the outer catch
    assertEquals( List.of( "EXCEPT.AEFC:10:Rule EXCEPT.AEFC" ), violations( tc, "p/Nested.java" ) );
  }

  @Test
  void problemRulesPassCorrectCallsAndGoOnToTheViolationsAfterThem() throws Exception {
    Properties tc = enabled( "PB.IOSS", "PB.KOEH", "PB.UBD", "PB.VAFS" );
    // the escaped percent sign and the relative index take no argument, the Object key does not end the key check, the
    // literal factor is named, and indexOf and substring in the same else branch are paired
    assertEquals( List.of( "PB.IOSS:31:Rule PB.IOSS", "PB.KOEH:24:Reports keys passed to put on map types and to add on set types whose static "
        + "type keeps java.lang.Object's hashCode() or equals(Object): key argument type name Key, declaring class name HashMap and "
        + "missing methods 'equals()'", "PB.UBD:19:" + ubd( "0.5" ), "PB.UBD:19:" + ubd( "x" ) ), violations( tc, "g4/Mends.java" ) );
  }

  private static String ubd( String s ) {
    return "Checks if float or double values are used in arithmetic, increment/decrement or equality expressions: variable name " + s;
  }

  @Test
  void exceptionRulesGoOnPastARecordPatternAndANoArgumentParse() throws Exception {
    Properties tc = enabled( "EXCEPT.AIOC", "EXCEPT.NFE" );
    // the record pattern is passed over, the parse call without an argument is flagged, and the checks after them still run
    assertEquals( List.of( "EXCEPT.AIOC:19:Flags instanceof checks of a catch clause's exception variable against a Throwable type inside that catch clause",
        "EXCEPT.NFE:26:Rule EXCEPT.NFE: name parse", "EXCEPT.NFE:27:Rule EXCEPT.NFE: name parseInt" ), violations( tc, "p/Except.java" ) );
  }

  @Test
  void duplicateCatchRuleReadsACatchVariableNamedTwiceInAStatement() throws Exception {
    // the two clauses differ only in their variable's name, each named twice in the call
    assertEquals( List.of( "EXCEPT.CDUPL:5:CDUPL: reports catch clauses of one try statement that have identical bodies" ),
        violations( enabled( "EXCEPT.CDUPL" ), "g12/Catches.java" ) );
  }

  @Test
  void hiddenCatchRuleCountsOnlyWhatTheTryBlockThrows() throws Exception {
    // the IOException thrown by the first catch clause does not reach the second, which the first hides
    assertEquals( List.of( "EXCEPT.HCB:13:Checks the catch clauses of try statements against the exceptions thrown in them" ),
        violations( enabled( "EXCEPT.HCB" ), "g12/Hidden.java" ) );
  }

  @Test
  void loggingFieldLoopAndConnectionRulesReadATurkishInfoCallAndGoOnPastAnEndlessLoopAndAFieldAlias() throws Exception {
    Properties tc = enabled( "OPT.ILUG", "PB.FCBS", "PB.LLM" );
    // under a Turkish default locale the info call is still read as INFO; the fields set through a parenthesized
    // qualified name and a parenthesized name are set; the endless for loop is passed over and the get in the loop
    // after it is reported
    java.util.Locale locale = java.util.Locale.getDefault();
    java.util.Locale.setDefault( java.util.Locale.forLanguageTag( "tr-TR" ) );
    try {
      assertEquals( List.of( "OPT.ILUG:43:Do not use collection method \"get(i)\" as the loop index for generic collections other than "
          + "ArrayList: list name list", "PB.LLM:12:Check that the logging level tested in the condition of an if block matches the "
          + "level of the logging calls inside the block: log checked FINE and log called INFO" ), violations( tc, "g9/Levels.java" ) );
    } finally {
      java.util.Locale.setDefault( locale );
    }
    tc = enabled( "JDBC.CDBC" );
    tc.setProperty( "JDBC.CDBC.SKIP_LIST", "g9.Pool" );
    // the skipped pool assigned to a field ends its alias, and the open connection after it is reported
    assertEquals( List.of( "JDBC.CDBC:15:CDBC: Ensure that java.sql.Connection resources are closed: name c" ),
        violations( tc, "g9/Pools.java" ) );
  }

  @Test
  void serialRuleReportsFieldsWhoseTypesTurnNonSerializableInACycle() throws Exception {
    Properties tc = enabled( "SERIAL.NSFSC" );
    // the array of the class's own type, the second field of a non-serializable type already met in a cycle, and the
    // field whose type holds both the reported class and a serializable self-loop are reported with the plain fields
    String s = "Determine if the all field types of a serializable class are serializable: class ";
    assertEquals( List.of( "SERIAL.NSFSC:15:" + s + "Chain and message first", "SERIAL.NSFSC:16:" + s + "Chain and message second",
        "SERIAL.NSFSC:28:" + s + "Outer and message inner", "SERIAL.NSFSC:29:" + s + "Outer and message bare",
        "SERIAL.NSFSC:33:" + s + "Inner and message outer", "SERIAL.NSFSC:6:" + s + "Serial and message children",
        "SERIAL.NSFSC:7:" + s + "Serial and message bare" ), violations( tc, "g9/Serial.java" ) );
  }

  @Test
  void serialRulesPassOverAnInterfaceAndAReadGuardedByABooleanField() throws Exception {
    Properties tc = enabled( "SERIAL.ENNAC", "SERIAL.IRX" );
    // an interface has no constructor to miss, and a field read in only when a plain boolean field allows it is left
    // alone: only the class without a no-argument constructor is reported
    assertEquals( List.of( "SERIAL.ENNAC:27:An Externalizable class contains default constructor" ), violations( tc, "g5/Serial.java" ) );
  }

  private static String msp( String s ) {
    return "Checks the gap between a method or annotation member name and its opening parenthesis, in the mode chosen by METHOD_SPACE: method name " + s;
  }

  @Test
  void portAndMobileRulesFindTheLastPortArgumentAndAHugeArray() throws Exception {
    Properties tc = enabled( "PORT.HCNA", "MOBILE.J2ME.OOME" );
    // the port of the five-argument packet is its last argument, and the two dimensions' product passes the int range
    assertEquals( List.of( "MOBILE.J2ME.OOME:12:Rule MOBILE.J2ME.OOME", "PORT.HCNA:8:Reports hardcoded IPv4 literals and port numbers "
        + "passed to known java.net constructors and methods: hcv 8080" ), violations( tc, "g6/Net.java" ) );
  }

  private static String dimao( String s ) {
    return "Reports methods that are not constructors whose access level differs from the method they override: method name " + s;
  }

  @Test
  void threadRulesSeeABoundTypeParameterANestedLockALazySetAndTheLockedNullCheckAfterAGuard() throws Exception {
    Properties tc = enabled( "TRS.AUTG", "TRS.DCL", "TRS.LORD", "TRS.MRAV", "TRS.NSYN" );
    // the type parameter bounded by ThreadGroup is reported, the lock taken again inside itself and the wait on the monitor
    // of the inner of two nested synchronized blocks are not, the two lazySet calls are an update, and the null check
    // after the non-null guard inside the lock is the double check
    String sAutg = "Flags declarations that use java.lang.ThreadGroup: name ";
    assertEquals( List.of( "TRS.AUTG:15:" + sAutg + "group", "TRS.AUTG:7:" + sAutg + "T",
        "TRS.DCL:41:Implementation of rule: DCL - Any use of the double-checked locking pattern for lazy initialization is improper",
        "TRS.MRAV:34:Reports a method that updates two or more different atomic fields outside any lock: sorted high, low" ),
        violations( tc, "g7/Threads.java" ) );
  }

  @Test
  void threadRulesGoOnPastAMonitorCallOutsideAMethodAndAStartWithoutReceiver() throws Exception {
    Properties tc = enabled( "TRS.CSTART", "TRS.NSYN" );
    tc.setProperty( "TRS.CSTART.CHECK_TYPES", "1" );
    // the notify in the initializer and the inner class's start() of its outer thread are passed over, and the checks of
    // the constructor and the method after them still report
    assertEquals( List.of( "TRS.CSTART:19:Jtest Rule: TRS.CSTART Description: Reports calls to \"start()\" of \"Thread\" or its "
        + "subclasses made inside constructors: name Runner", "TRS.NSYN:23:Reports wait, notify or notifyAll declared by java.lang.Object "
        + "when the enclosing method does not visibly hold the receiver's monitor: ix simple name notify" ), violations( tc, "g7/Starts.java" ) );
  }

  private static String nm( String s ) {
    // the second argument is the expression the name fails
    return "Rule NAMING.NM: name " + s + " does not match the pattern ^[a-z][a-zA-Z0-9]*$";
  }

  @Test
  void unusedCodeRulesPassOverValidCodeAndFieldsNeverGivenAValueOrAnInsertedLeakAreReported() throws Exception {
    Properties tc = enabled( "GC.MML", "UC.AAI", "UC.AEEO", "UC.PF", "UC.PM", "UC.UES" );
    tc.setProperty( "UC.AEEO.ENFORCE_OR_AVOID", "1" );
    tc.setProperty( "UC.PF.CHECK_INIT_NULL", "true" );
    tc.setProperty( "UC.PM.IGNORE_JCONTRACT", "true" );
    // the interface's private method and the interface itself, the do loop left by its break, the switch left by a
    // braced case's break, and the method named in a JContract tag with empty parentheses are not reported; the fields
    // read only in a local's initializer or given a parenthesized null are, and so is the substring inserted at an index
    // into the returned list
    assertEquals( List.of( "GC.MML:63:Reports calls to configured methods (such as String.substring) whose results can escape the "
        + "enclosing method and so may keep memory alive: name substring", "UC.AEEO:6:Depending on ENFORCE_OR_AVOID, reports either "
        + "an explicit \"extends Object\" (AVOID) or a class that does not write it out: name Unused",
        "UC.PF:7:Reports private fields never read after their declaration: name count",
        "UC.PF:8:Reports private fields never read after their declaration: name label" ), violations( tc, "g8/Unused.java" ) );
  }

  @Test
  void hiddenFieldAndIntProductRulesKeepTryAndFinallyLocalsApartAndReadALambdasOwnReturnType() throws Exception {
    // the local of the finally block does not hide the same-named local of the try block; the product returned from the
    // int lambda in the long method is not reported, the one from the long lambda is; the lambda of a field initializer
    // is passed and the product returned from the long method after it is reported
    Properties tc = enabled( "OOP.HIF", "PB.IMOF" );
    assertEquals( List.of( "OOP.HIF:12:Built-in rule HIF: OOP.HIF.Hidden Field: hidden type local variable, id total and field field",
        "PB.IMOF:27:Rule PB.IMOF: infix expression c * c" ), violations( tc, "g13/Scopes.java" ) );
    // the rule's method name comes from the rules' message bundle
    assertEquals( List.of( "OOP.THRECL:16:Rule OOP.THRECL: method name getClassLoader", "PB.IMOF:12:Rule PB.IMOF: infix expression a * b" ),
        violations( enabled( "OOP.THRECL", "PB.IMOF" ), "g13/Fields.java" ) );
  }

  private static String todo( String s ) {
    return "Requires all tasks to be commented in code: rule tag TODO and java body " + s;
  }

  private static String uol( String s ) {
    return "Flags int and long literals written with a leading zero, which Java reads as octal: 010 is 8 and 017L is 15, not 10 and 17: number literal " + s;
  }


  private static Properties enabled( String... asRules ) {
    Properties tc = new Properties();
    for( String sRule : asRules ) {
      tc.setProperty( sRule, "true" );
    }
    return tc;
  }

  private List<String> violations( String sOff ) throws Exception {
    Properties tc = enabled( "NAMING.NM", "CODSTA.DIMAO", "PB.UOL", "PB.AECB", "CODSTA.TODOJAVA" );
    // the task-tag rule has no default tag: the configuration names TODO, as a plain tag
    tc.setProperty( "CODSTA.TODOJAVA.TABLE_HEADER", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><table version=\"1.0\"><row remove=\"true\">"
        + "<column type=\"1\" value=\"false\" edit=\"true\"/><column type=\"2\" value=\"TODO\" edit=\"true\"/></row></table>" );
    if( sOff != null ) {
      tc.setProperty( sOff, "false" );
    }
    return violations( tc, "p/Sample.java" );
  }

  private List<String> violations( Properties tc, String sFile ) throws Exception {
    File config = _tmp.resolve( "try.properties" ).toFile();
    try( FileOutputStream out = new FileOutputStream( config ) ) {
      tc.store( out, null );
    }
    // the run's context as the controller makes it (the run asks for a data file; the file is given below), with the
    // services as the launcher registers them
    Properties switches = new Properties();
    switches.setProperty( "jtest.configuration", config.getPath() );
    switches.setProperty( "jtest.data", "src/test/resources/sample/sample.json" );
    switches.setProperty( "jtest.parser.cache.mode", "disabled" );
    if( _framework != null ) {
      TestFramework.stop( _framework );
    }
    _framework = TestFramework.start( false );
    IJtestApplicationContext context = TestFramework.context( new Controller( new Properties() ), switches, new Properties() );
    IParserService parser = ServiceUtil.getService( IParserService.class, context );

    AbstractSingleTypeAnalyzer analyzer = (AbstractSingleTypeAnalyzer)new JavaRulesAnalyzerFactory().getService( context );
    // the licence stand-in refuses: the rules are loaded, the analyzer stays off
    assertFalse( analyzer.isEnabled( context, new StdoutConsoleService.StdoutConsole( "try" ) ) );

    File dir = new File( "src/test/resources/rules" ).getAbsoluteFile();
    ContextTree tree = new ContextTree();
    ContextProject project = new ContextProject( tree, "p", dir, path -> "UTF-8", null, null, null, null );
    List<String> none = Collections.emptyList();
    CompilationWrapper compilation = new CompilationWrapper( "c", "UTF-8", "21", List.of( dir.getPath() ), none, none, none,
        none, none, List.of( System.getProperty( "java.home" ) + "/lib/jrt-fs.jar" ), none, none, none, none, none );
    JavaFile file = new JavaFile( tree, project, project, new File( dir, sFile ), compilation );

    List<String> found = new ArrayList<String>();
    for( IResult result : analyzer.getUnitWorker().processUnit( parser.getNodeWrapper( file ) ) ) {
      assertTrue( result instanceof IRuleViolation, String.valueOf( result ) );
      IRuleViolation violation = (IRuleViolation)result;
      found.add( violation.getRuleId() + ":" + violation.getResultLocation().getSourceRange().getStartLine() + ":" + violation.getMessage() );
    }
    Collections.sort( found );
    return found;
  }
}
