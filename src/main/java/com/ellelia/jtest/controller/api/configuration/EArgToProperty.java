package com.ellelia.jtest.controller.api.configuration;

import static com.ellelia.jtest.controller.api.configuration.IConfigurationConsts.ARG_VALUES_AMP;
import static com.ellelia.jtest.controller.api.configuration.IConfigurationConsts.ARG_VALUES_ENCODED_AMP;
import static com.ellelia.jtest.controller.api.configuration.IConfigurationConsts.ARG_VALUES_ENCODED_SEPARATOR;

import java.util.Arrays;
import java.util.EnumSet;

/**
 * Property keys to controller cmdline arguments.
 */
public enum EArgToProperty {
  CONFIGURATION("config", "jtest.configuration", EArgType.ONE_VALUE),
  DATA("data", "jtest.data", EArgType.ONE_VALUE, EArgType.FILE_VALUE),
  DATAUPDATE("data.update", "jtest.data.update", EArgType.MULTIPLE_VALUE),
  LOCALSETTINGS("localsettings", "jtest.localsettings", EArgType.MULTIPLE_VALUE, EArgType.FILE_VALUE),
  SETTINGS("settings", "jtest.settings", EArgType.MULTIPLE_VALUE, EArgType.FILE_VALUE),
  PROPERTY("property", "jtest.settings.property", EArgType.MULTIPLE_VALUE),
  RESOURCE("resource", "jtest.resource", EArgType.MULTIPLE_VALUE),
  REPORT("report", "report.location", EArgType.ONE_VALUE, EArgType.FILE_VALUE),
  PUBLISH("publish", "report.dtp.publish", EArgType.BOOLEAN_VALUE),
  LISTCONFIGS("listconfigs", "jtest.listconfigs", EArgType.OPTIONAL_ONE_VALUE),
  SHOWSETTINGS("showsettings", "jtest.showsettings", EArgType.BOOLEAN_VALUE),
  FAIL("fail", "jtest.fail", EArgType.BOOLEAN_VALUE),
  MONITOR("monitor", "jtest.monitor", EArgType.BOOLEAN_VALUE),
  SHOWDETAILS("showdetails", "jtest.showdetails", EArgType.BOOLEAN_VALUE),
  ENCODEPASS("encodepass", "jtest.encodepass", EArgType.OPTIONAL_ONE_VALUE),
  INCLUDE("include", "jtest.include", EArgType.MULTIPLE_VALUE),
  EXCLUDE("exclude", "jtest.exclude", EArgType.MULTIPLE_VALUE),
  AUTOCONFIG("autoconfig", "jtest.autoconfig", EArgType.ONE_VALUE),
  MACHINEID("machineid", "jtest.machineid", EArgType.BOOLEAN_VALUE),
  STATICCOVERAGE( "staticcoverage", "jtest.staticcoverage", EArgType.ONE_VALUE, EArgType.FILE_VALUE ),
  RUNTIMECOVERAGE( "runtimecoverage", "jtest.runtimecoverage", EArgType.ONE_VALUE, EArgType.FILE_VALUE ),

  PROJECT_LOCATION("project.location", "jtest.project.location", EArgType.ONE_VALUE),
  PROJECT_NAME("project.name", "jtest.project.name", EArgType.ONE_VALUE),
  PROJECT_ENCODING("project.encoding", "jtest.project.encoding", EArgType.ONE_VALUE),
  PROJECT_SOURCEPATH("project.sourcepath", "jtest.project.sourcepath", EArgType.MULTIPLE_VALUE),
  PROJECT_SOURCELEVEL("project.sourcelevel", "jtest.project.sourcelevel", EArgType.ONE_VALUE),
  PROJECT_CLASSPATH("project.classpath", "jtest.project.classpath", EArgType.ONE_VALUE),
  PROJECT_CLASSPATH_JARS("project.classpath.jars.dir", "jtest.project.classpath.jars.dir", EArgType.MULTIPLE_VALUE),
  PROJECT_JAVAHOME("project.javahome", "jtest.project.javahome", EArgType.ONE_VALUE),
  PROJECT_JUNITOUTCOMES("project.junit.outcomes", "jtest.project.junit.outcomes", EArgType.MULTIPLE_VALUE),

  /**
   * Entries built with only a property key get the bare dash as their cmdline argument, because
   * the empty name is still prefixed with ARG_CHAR.
   */
  @Deprecated
  JTESTHOME( "jtest.jtesthome", EArgType.ONE_VALUE, EArgType.FILE_VALUE ),
  HOME( "jtest.home", EArgType.ONE_VALUE, EArgType.FILE_VALUE ),
  INSTALLDIR( "jtest.installdir", EArgType.ONE_VALUE, EArgType.FILE_VALUE ),
  WORKSPACE_DIR( "workspace", "jtest.workspace.dir", EArgType.ONE_VALUE, EArgType.FILE_VALUE ),

  RUNTIME_CMDLINE("runtime.command_line", EArgType.ONE_VALUE),
  LAUNCHER_IDE("jtest.launcher.ide", EArgType.ONE_VALUE);


  /**
   * An entry may carry several of these at once, such as ONE_VALUE together with FILE_VALUE.
   */
  private enum EArgType {
    ONE_VALUE, MULTIPLE_VALUE, NO_VALUE, BOOLEAN_VALUE, OPTIONAL_ONE_VALUE, FILE_VALUE
  };

  /** Prefix for controllers arguments. */
  public static final String ARG_CHAR = "-";

  private final String _sCmdlineArg;
  private final String _sPropertyKey;
  private final EnumSet<EArgType> _types;

  /** Property without a cmdline argument name. */
  private EArgToProperty( String sPropertyKey, EArgType... types ) {
    this("", sPropertyKey, types);
  }

  private EArgToProperty( String sCmdlineArg, String sPropertyKey, EArgType... types ) {
    // Names are stored with the dash already attached, so lookups must compare against the
    // prefixed form, such as "-config".
    _sCmdlineArg = ARG_CHAR+sCmdlineArg;
    _sPropertyKey = sPropertyKey;
    // EnumSet.copyOf throws IllegalArgumentException on an empty collection, so every constant
    // must declare at least one type.
    _types = EnumSet.copyOf(Arrays.asList(types));
  }

  /**
   * Returns the cmdline argument with the <b>dash</b> ( {@value #ARG_CHAR} ) prefix.
   */
  public String getCmdlineArg() {
    return _sCmdlineArg;
  }

  /**
   * Returns key for a property value.
   */
  public String getPropertyKey(){
    return _sPropertyKey;
  }

  /**
   * Should the value of this argument be parsed as list?
   */
  public boolean isMultiple(){
    return _types.contains(EArgType.MULTIPLE_VALUE);
  }

  /**
   * Argument than doesn't need any values.
   */
  public boolean isFlag(){
    return _types.contains(EArgType.NO_VALUE);
  }

  /**
   * Is the value of this argument optional?
   */
  public boolean isOptional(){
    return _types.contains(EArgType.OPTIONAL_ONE_VALUE);
  }

  /**
   * Argument than have associated values equal true of false, but it also can stand as just a flag
   * specifying true.
   */
  public boolean isBooleanFlag(){
    return _types.contains(EArgType.BOOLEAN_VALUE);
  }

  public boolean isFile() {
    return _types.contains(EArgType.FILE_VALUE);
  }

  /** Characters removed from cmdline switches before matching. */
  private static final String[] _CMD_LINE_SWITCH_CHARS_TO_SKIP;
  static {
    // These are passed to replaceAll as regular expressions. A dash or underscore outside brackets
    // matches only itself.
    _CMD_LINE_SWITCH_CHARS_TO_SKIP = new String[] { "-", "_" };
  }

  /**
   * Encode for the given separator.
   */
  public static String encodeMultiplePart( String value, String separator ) {
    // Ampersands are escaped before the separator is, so that the "&" in the separator token is
    // not escaped again. With separator ",", "a&b,c" becomes "a&amp;b&separator;c". The separator
    // is read as a regular expression here.
    return value.replaceAll(ARG_VALUES_AMP, ARG_VALUES_ENCODED_AMP).replaceAll(separator, ARG_VALUES_ENCODED_SEPARATOR);
  }

  /**
   * Decode for the given separator.
   */
  public static String decodeMultiplePart( String value, String separator ) {
    // This undoes the encoding in reverse order. The separator token goes first, and "&amp;" goes
    // last. An encoded literal "&amp;separator;" then returns as "&separator;" rather than turning
    // into the separator. For example, "a&amp;b&separator;c" becomes "a&b,c".
    return value.replace(ARG_VALUES_ENCODED_SEPARATOR, separator).replaceAll(ARG_VALUES_ENCODED_AMP, ARG_VALUES_AMP);
  }

  /**
   * Remove not valid, but used parts from cmdline argument.
   */
  public static String cleanCmdLineArg( String arg ) {
    // Null and empty input are returned unchanged.
    if (arg != null && arg.length() != 0) {
      // Only switches are normalized. Values without a leading dash come back as given, including
      // ones with leading blanks.
      if (!arg.startsWith(ARG_CHAR)) {
        return arg;
      }

      // Dots are kept, while every dash and underscore is removed, even a leading repeated dash.
      // For example, "-Show_Settings" becomes "-showsettings" and "--config" becomes "-config".
      String cleaned = arg.trim().toLowerCase();
      for (String chars : _CMD_LINE_SWITCH_CHARS_TO_SKIP) {
        cleaned = cleaned.replaceAll(chars, "");
      }

      return ARG_CHAR + cleaned;
    }
    return arg;

  }

}
