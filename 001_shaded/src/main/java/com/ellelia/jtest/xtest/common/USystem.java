package com.ellelia.jtest.xtest.common;

import com.ellelia.jtest.xtest.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Utilities related to the underlying system. 
 */
public final class USystem {

  private USystem() {}

  private static final Runtime RUNTIME = Runtime.getRuntime();
  private static long _maxMemoryUsage;
  private static long _lastTotalMemory;
  private static long _lastFreeMemory;
  private static long _maxMemoryUsageShown;
  
  /**
   * Gets the current memory usage amount.
   * 
   * @return The current amount of (heap) memory used by this Java process, in bytes. 
   */
  public static long getCurrentUsage() {
    // Each call stores both readings, and the getLastRecorded getters return them. Until the first
    // call, both getters return 0.
    _lastTotalMemory = RUNTIME.totalMemory();
    _lastFreeMemory = RUNTIME.freeMemory();
    // Bytes in use within the currently allocated heap, not within the maximum heap.
    long usage = _lastTotalMemory - _lastFreeMemory;
    if (usage > _maxMemoryUsage) { _maxMemoryUsage = usage; }
    return usage;
  }

  public static long getLastRecordedFreeMemory() {
    return _lastFreeMemory;
  }
  
  public static long getLastRecordedTotalMemory() {
    return _lastTotalMemory;
  }
  
  /**
   * Gets the recorded maximum memory usage.
   * 
   * @return The recorded maximum memory usage, in bytes. 
   */
  public static long getMaxMemoryUsage() {
    return _maxMemoryUsage;
  }

  public static long getMaxMegabytesUsage() {
    // Divides by 10^6, not 2^20, so 1,048,576 bytes reports as 1.
    return _maxMemoryUsage / 1000000L;
  }
  
  /** 
   * Gets a Java property value.  If the property does not exist, looks for an environment
   * variable of the same name.  If the environment variable does not exist, returns null.
   */
  public static String getPropOrEnv(String propName) {
    // A system property takes precedence over an environment variable with the same name.
    String result = getProperty(propName);
    if (result != null) { return result; }
    try {
      return System.getenv(propName);
    } catch (Throwable e) { // any failure reading the environment yields null
      return null; 
    }
  }
  
  /**
   * Gets a system property
   *
   * @param key the name of the system property
   */
  public static String getProperty(String key) {
    return System.getProperty(key);
  }
  
  /**
   * Gets an environment parameter
   *
   * @param key name of the environment parameter
   */
  public static String getenv(String key) {
    // Returns null without reading the environment when UJDK.isJdk15orHigher() is false.
    if (!UJDK.isJdk15orHigher()) {
      return null;
    }
    return System.getenv(key);
  }
  
  /**
   * Returns <code>true</code> if propName is "ON" or "true" (ignoring case).  If the Java property
   * propName is not specified, looks for an environment variable of the same name.
   */
  public static boolean isPropOrEnv(String propName) {
    String propertyValue = USystem.getPropOrEnv(propName);
    // Null-safe because the literal is the receiver. Any other value, such as "yes" or "1", counts
    // as false.
    return "ON".equalsIgnoreCase(propertyValue) || "true".equalsIgnoreCase(propertyValue); //$NON-NLS-1$ //$NON-NLS-2$
  }
  
  /**
   * Returns the int value for a Java property or environment variable.  Returns the integer
   * value of the specified property, or the integer value of the specified environment variable
   * if the property does not exist, or the specified default value if the environment variable
   * does not exist either.
   * 
   * @param propName the property propName
   * @param defaultVal the default value to return if the property and environment propName do not exist
   * @return default val if propName is not an int or no prop/env var exists
   */
  public static int getIntPropOrEnv(final String propName, final int defaultVal) {
    try {
      String propOrEnv = getPropOrEnv(propName);
      if (propOrEnv == null) {
        return defaultVal;
      }
      // Integer.parseInt does not trim, so " 5" or an out-of-range value falls back to defaultVal.
      return Integer.parseInt(propOrEnv);
    } catch (NumberFormatException e) {
      return defaultVal;
    }
  }

  public static String getUserName() {
    String value = System.getProperty(USER_NAME);
    // A missing property gives "" rather than null.
    return (value == null)? "" : value;
  }
  
  public static String getSystemUser() {
    return getUserName();
  }  
  
  public static String getJavaVMInfo() {
    // A missing property appears as the text "null" in the result.
    return System.getProperty("java.vm.name") + ' ' + System.getProperty("java.vm.version") + " (" + System.getProperty("java.home") + ')';
  }
  
  public static boolean isVStudio() {
    // does not know .net if not on windows platform
    if (!isWindowsOS()) { return false; } 
    // If we're running on .net, 'java.vm.name' system property will be pointing to something 
    // like IKVM.NET.
    String sVmName = System.getProperty("java.vm.name");
    if (sVmName != null) {
      sVmName = sVmName.toLowerCase();
      // The name is lowercased first, so "IKVM.NET" and "ikvm" both match.
      if (sVmName.indexOf("ikvm") >= 0) { return true; }
    }
    return false;  
  }
  
  /**
   * Returns whether the OS is Windows.
   * 
   * @return whether the OS is Windows. 
   */
  public static boolean isWindowsOS() {
    // Decided only by the line separator, not by os.name.
    return _IS_WINDOWS;
  }

  /**
   * Returns whether the OS is Unix based.
   * 
   * @return whether the OS is Unix based. 
   */
  public static boolean isUnixOS() {
    // Everything that is not Windows counts as Unix.
    return !_IS_WINDOWS;
  }
  
  /**
   * Returns the platform arch - x86, x86_64, sparc etc., null when error.
   */
  public static String getPlatformArch() {
    // osgi.arch takes precedence over the JVM's os.arch.
    String sOSArch = System.getProperty(FRAMEWORK_ARCH_PROPERTY);
    if (sOSArch == null) {
      // fall back to the JVM's os.arch property
      sOSArch = System.getProperty(OS_ARCH_PROPERTY);
    }
    if (sOSArch != null) {
      // Lowercased before lookup, so "AMD64" maps to "x86_64". An arch not in OS_ARCH_MAPPING
      // yields null.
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
      // Checks run in this order and the first substring match wins.
      if (sOSName.indexOf("win") >= 0) { return OS_NAME_WIN; }
      if (sOSName.indexOf("nux") >= 0) { return OS_NAME_LINUX; }
      if (sOSName.indexOf("mac") >= 0) { return OS_NAME_MAC; }
      if (sOSName.indexOf("sunos") >= 0 || sOSName.indexOf("solaris") >= 0) { return OS_NAME_SOLARIS; }
    }
    
    // Reached when no pattern matches or when both properties are absent, in which case the
    // message shows "null".
    Logger.getLogger().error("Unknown os name: " + sOSName);
    return null;
  }
  
  /**
   * The value is true only when the separator is exactly "\r\n".
   */
  private static final boolean _IS_WINDOWS = "\r\n".equals(IStringConstants.LINE_SEPARATOR);

  
  private static final String OS_ARCH_PROPERTY = "os.arch";
  private static final String OS_NAME_PROPERTY = "os.name";
  private static final String FRAMEWORK_ARCH_PROPERTY = "osgi.arch";
  private static final String FRAMEWORK_OS_NAME_PROPERTY = "osgi.os";
  private static final String USER_NAME = "user.name";
  
  public static final String ARCH_X86 = "x86";
  public static final String ARCH_X86_64 = "x86_64";
  public static final String ARCH_SPARC = "sparc";
  
  public static final String OS_NAME_WIN = "win32";
  public static final String OS_NAME_LINUX = "linux";
  public static final String OS_NAME_SOLARIS = "solaris";
  public static final String OS_NAME_MAC = "macosx";  
 
  /**
   * Filled once by the static block below and only read afterwards.
   */
  private static final Map<String, String> OS_ARCH_MAPPING = Collections.synchronizedMap(new HashMap<String, String>());
  static {
    OS_ARCH_MAPPING.put("x86_64", "x86_64");
    OS_ARCH_MAPPING.put("x86-64", "x86_64");
    OS_ARCH_MAPPING.put("amd64", "x86_64");
    OS_ARCH_MAPPING.put("em64t", "x86_64");
    OS_ARCH_MAPPING.put("x86", "x86");
    OS_ARCH_MAPPING.put("pentium", "x86");
    OS_ARCH_MAPPING.put("i386", "x86");
    OS_ARCH_MAPPING.put("i486", "x86");
    OS_ARCH_MAPPING.put("i586", "x86");
    OS_ARCH_MAPPING.put("i686", "x86");
    OS_ARCH_MAPPING.put("sparc", "sparc");
  }
}
