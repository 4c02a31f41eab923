package com.ellelia.jtest.xtest.common;

import com.ellelia.jtest.xtest.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Static utility methods related to the underlying system.
 */
public final class USystem
{
  private USystem() {}

  private static final Runtime RUNTIME = Runtime.getRuntime();
	/**
	 * Plain static fields shared by all threads without synchronization; getCurrentUsage
	 * overwrites the last-recorded pair on every call.
	 */
	private static long _maxMemoryUsage, _lastTotalMemory, _lastFreeMemory, _maxMemoryUsageShown;

  /**
   * Returns the amount of memory we are currently
   * using.  Basically the total amount less the
   * free amount.
   *
   * @return The current amount of memory usage.
   */
  public static long getCurrentUsage() {
	  // The two reads are separate calls, so the heap can change between them and the difference
	  // is approximate.
	  _lastTotalMemory = RUNTIME.totalMemory();
	  _lastFreeMemory = RUNTIME.freeMemory() ;
	  // E.g. total 256 MB with 200 MB free gives 56 MB in use.
	  long usage = _lastTotalMemory - _lastFreeMemory  ;
	  if (usage > _maxMemoryUsage) { _maxMemoryUsage = usage; }
	  return usage;
  }

  /**
   * Returns the last recorded free memory.
   *
   * @return The last recorded amount of free memory.
   */
  public static long getLastRecordedFreeMemory() { return _lastFreeMemory; }

  /**
   * Returns the last recorded total memory.
   *
   * @return The last recorded amount of total memory.
   */
  public static long getLastRecordedTotalMemory() { return _lastTotalMemory; }

  /**
   * Returns the maximum amount of memory that we have
   * successfully used.
   *
   * @return The maximum amount of memory that we have
   * been using.  Zero if the user has not been keeping
   * track.
   */
  public static long getMaxMemoryUsage() { return _maxMemoryUsage; }

  /**
   * Returns the maximum amount of memory that we have
   * successfully used, in megabytes.
   *
   * @return The maximum amount of memory that we have
   * been using in megabytes.  Zero if the user has not been keeping
   * track.
   */
  public static long getMaxMegabytesUsage() { return _maxMemoryUsage / 1000000 ; }

  /**
   * Get a property by name, using the {@link #getProperty(String)} method. If
   * the property is not found, get the environment variable using
   * {@link System#getenv(String)}.
   *
   * @param key
   *          Name of property or environment variable.
   * @return <code>String</code> with the property value, or
   *         <code>null</code> if neither a property nor an environment variable
   *         with the given name is set.
   */
  public static String getPropOrEnv( String key ) {
    // A system property wins over an environment variable of the same name.
    String result = getProperty( key );
    if( result != null ) {
      return result;
    }
    // Calls System.getenv directly rather than through getenv below, relying on this catch on old
    // JDKs.
    try {
      return System.getenv( key );
    }
    catch( Throwable t ) {
      /*
       * SystemException and security-related throwables (in JDK < 1.5)
       */
      return null;
    }
  }

  /**
   * Get a system property value.
   *
   * <p>Note: Wrapper method for purposes of package encapsulation and
   * testability.</p>
   *
   * @param key
   *          Name of the system property.
   * @return <code>String</code> containing the system property value, or
   *         <code>null</code> if a property with the given name is not set.
   *
   * @see System#getProperty(String)
   */
  public static String getProperty( String key ) {
    return System.getProperty( key );
  }

  /**
   * Get an environment variable.
   *
   * <p>Note: Wrapper method for purposes of package encapsulation and
   * testability.</p>
   *
   * <p>Note: Returns <code>null</code> in JDK &lt; 1.5.</p>
   *
   * @param key
   *          Name of the the environment variable.
   * @return <code>String</code> containing the environment variable value, or
   *         <code>null</code> if an environment variable with the given name
   *         is not set.
   *
   * @see System#getenv(String)
   */
  public static String getenv( String key ) {
    // Skips the call entirely on JDKs older than 1.5, so nothing is thrown there.
    if( !UJDK.isJdk15orHigher() ) {
      return null;
    }
    return System.getenv( key );
  }

  /**
   * Check a property or environment variable for matching the strings "ON" or
   * "true" (ignoring case).
   *
   * @param key
   *          Name of property or environment variable.
   * @return <code>true</code> if the value is "ON" or "TRUE" (ignoring case);
   *         otherwise <code>false</code>.
   * @see #getPropOrEnv(String)
   */
  public static boolean isPropOrEnv( String key ) {
    String result = getPropOrEnv( key );
    // Constant-first comparison makes a null result false. "On" and "TRUE" give true; "yes" and
    // "1" give false.
    return (IStringConstants.ON.equalsIgnoreCase( result ) || IStringConstants.TRUE.equalsIgnoreCase( result ));
  }

  /**
   * Get an integer property or environment variable, ignoring bad values.
   *
   * @param key
   *        The name of the system property or environment variable.
   * @param defaultValue
   *        The default value to return if the property does not exist or
   *        if the value is set but do not contain a valid integer.
   * @return integer value of the property, or the default value.
   *
   * @see #getPropOrEnv(String)
   * @see Integer#parseInt(String)
   */
  public static int getIntPropOrEnv( String key, int defaultValue ) {
    try {
      String propOrEnv = getPropOrEnv( key );
      if( propOrEnv == null ) {
        return defaultValue;
      }
      // Values with spaces (" 5") or beyond int range ("3000000000") throw NumberFormatException
      // and fall back to the default.
      return Integer.parseInt( propOrEnv );
    }
    catch( NumberFormatException nfe ) {
      return defaultValue;
    }
  }

  /**
   * Get the user name for the user who started the VM (Virtual Machine).
   * 
   * @return String user name
   */
  public static String getUserName() {
    // Reads the system property only, never the environment; when unset, returns EMPTY rather than
    // null.
    String value = System.getProperty(USER_NAME); 
    return value == null ? IStringConstants.EMPTY : value;
  }
  
  public static String getSystemUser() {
    return getUserName();
  }
  
  /**
   * @return VM's version plus VM's name
   */
  public static String getJavaVMInfo() {
    // A missing property is written as the text "null". Output shape: name, space, version, space,
    // home in parentheses.
    return new StringBuilder(String.valueOf(System.getProperty("java.vm.name")))
              .append(' ').append(System.getProperty("java.vm.version"))
              .append(" (").append(System.getProperty("java.home")).append(')').toString();
  }
  
  public static boolean isVStudio()
  {
    // True only on Windows and only when the VM name contains "ikvm" in any case; a missing VM
    // name gives false.
    if (!isWindowsOS()) {
      return false;
    }
    
    String sVmName = System.getProperty("java.vm.name");
    if (sVmName != null) {
      if (sVmName.toLowerCase().indexOf("ikvm") >= 0) {
        return true;
      }
      else {
        return false;
      }
    }
    else {
      return false;
    }
  }
  
  public static boolean isWindowsOS() {
    // Based on the line separator, not os.name; see _IS_WINDOWS.
    return _IS_WINDOWS;
  }

  public static boolean isUnixOS() {
    // Anything whose line separator is not CR LF counts as Unix.
    return !_IS_WINDOWS;
  }
  
  public static String getPlatformArch() {
    // The OSGi framework property takes precedence over os.arch.
    String sOSArch = System.getProperty(FRAMEWORK_ARCH_PROPERTY);
    if (sOSArch == null) {
      sOSArch = System.getProperty(OS_ARCH_PROPERTY);
    }
    if (sOSArch != null) {
      // Lowercased before lookup, so "AMD64" maps to "x86_64"; an architecture absent from the
      // table, such as "aarch64", gives null.
      return OS_ARCH_MAPPING.get(sOSArch.toLowerCase());
    }
    return null;
  }
  
  public static boolean isOSArch_x86() {
    return ARCH_X86.equals(getPlatformArch());
  }
  
  public static boolean isOSArch_x86_64() {
    return ARCH_X86_64.equals(getPlatformArch());
  }
  
  public static boolean isOSArch_sparc() {
    return ARCH_SPARC.equals(getPlatformArch());
  }
  
  public static String getOSName() {
    String sOSName = System.getProperty(FRAMEWORK_OS_NAME_PROPERTY);
    if (sOSName == null) {
      sOSName = System.getProperty(OS_NAME_PROPERTY);
    }
    if (sOSName != null) {
      sOSName = sOSName.toLowerCase();
      // Checked in order, so any name containing "win" is reported as Windows before the "mac"
      // test runs.
      if (sOSName.indexOf("win") >= 0) {
        return OS_NAME_WIN;
      }
      else if (sOSName.indexOf("nux") >= 0) {
        return OS_NAME_LINUX;
      }
      else if (sOSName.indexOf("mac") >= 0) {
        return OS_NAME_MAC;
      }
      else if (sOSName.indexOf("sunos") >= 0 || sOSName.indexOf("solaris") >= 0) {
        return OS_NAME_SOLARIS;
      }
    }
    // Also reached when neither property is set, in which case the message ends in "null". Callers
    // get null.
    Logger.getLogger().error("Unknown os name: " + sOSName);
    return null;
  }
  
  /**
   * Static fields initialize in text order; this one reads IStringConstants, which initializes
   * that interface first.
   */
  private static final boolean _IS_WINDOWS = IStringConstants.CARRIAGE_RETURN.equals(IStringConstants.LINE_SEPARATOR);
  private static final String OS_ARCH_PROPERTY = "os.arch";
  private static final String OS_NAME_PROPERTY = "os.name";
  private static final String FRAMEWORK_ARCH_PROPERTY = "osgi.arch";
  private static final String FRAMEWORK_OS_NAME_PROPERTY = "osgi.os";
  private static final String USER_NAME = "user.name";
  
  public static final String ARCH_X86 = "x86";
  public static final String ARCH_X86_64 = "x86_64";
  public static final String ARCH_SPARC = "sparc";
  /**
   * Same strings as UArch's ARCH_ constants, so getOSName and UArch.getArch results compare
   * directly.
   */
  public static final String OS_NAME_WIN = "win32";
  public static final String OS_NAME_LINUX = "linux";
  public static final String OS_NAME_SOLARIS = "solaris";
  public static final String OS_NAME_MAC = "macosx";
  
  /**
   * Keys must be lowercase because getPlatformArch lowercases before lookup. Only the static block
   * below writes to it.
   */
  private static final Map<String,String> OS_ARCH_MAPPING = Collections.synchronizedMap(new HashMap<String,String>());
  static {
    OS_ARCH_MAPPING.put("x86_64"  , ARCH_X86_64);
    OS_ARCH_MAPPING.put("x86-64"  , ARCH_X86_64);
    OS_ARCH_MAPPING.put("amd64"   , ARCH_X86_64);
    OS_ARCH_MAPPING.put("em64t"   , ARCH_X86_64);
    OS_ARCH_MAPPING.put("x86"     , ARCH_X86);
    OS_ARCH_MAPPING.put("pentium" , ARCH_X86);
    OS_ARCH_MAPPING.put("i386"    , ARCH_X86);
    OS_ARCH_MAPPING.put("i486"    , ARCH_X86);
    OS_ARCH_MAPPING.put("i586"    , ARCH_X86);
    OS_ARCH_MAPPING.put("i686"    , ARCH_X86);
    OS_ARCH_MAPPING.put("sparc"   , ARCH_SPARC);
  }
}
