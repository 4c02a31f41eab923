package com.ellelia.jtest.xtest.common;

/**
 * Utility methods related to the JDK/JRE.
 */
public final class UJDK
{
  /** JVM argument that enables assertions (in JDK 1.4 and higher). */
  public static final String FLAG_ENABLE_ASSERTIONS = "-ea";
  /** JDK 1.4 is the Java version where assertions support was introduced. */
  public static final double JDK_VERSION_WITH_ASSERTS = 1.4;
  /**
   * The system property name for Java version
   */
  private static final String JAVA_VERSION = "java.version";

  /**
   * Version prefixes matched with startsWith against the java.version property.
   */
  public  static final String VERSION1_0 = "1.0";
  public  static final String VERSION1_1 = "1.1";
  public  static final String VERSION1_2 = "1.2";
  public  static final String VERSION1_3 = "1.3";
  public  static final String VERSION1_4 = "1.4";
  public  static final String VERSION1_5 = "1.5";
  public  static final String VERSION1_6 = "1.6";
  public  static final String VERSION1_7 = "1.7";
  
  
  private UJDK() {}


  /**
   * Checks if the JVM is of version 1.5 or higher
   * @return <code>true</code> if the JDK is version 1.5 or higher
   */
  public static boolean isJdk15orHigher() {
    // Defaults to true: any version not starting with a listed prefix passes, e.g. "1.8.0_292" or
    // "17.0.1". A missing property counts as older.
    boolean bJdk15 = true;
    String sJavaVersion = System.getProperty( JAVA_VERSION );
    if( sJavaVersion == null || sJavaVersion.startsWith( VERSION1_0 ) 
                             || sJavaVersion.startsWith( VERSION1_1 )
                             || sJavaVersion.startsWith( VERSION1_2 )
                             || sJavaVersion.startsWith( VERSION1_3 ) 
                             || sJavaVersion.startsWith( VERSION1_4 )) {
      bJdk15 = false;
    }

    return bJdk15;
  }
  
  /**
   * Checks if the JVM is of version 1.4 or higher
   * @return <code>true</code> if the JDK is version 1.4 or higher
   */
  public static boolean isJdk14orHigher() {
    boolean bJdk14 = true;
    String sJavaVersion = System.getProperty( JAVA_VERSION );
    if( sJavaVersion == null || sJavaVersion.startsWith( VERSION1_0 ) 
                             || sJavaVersion.startsWith( VERSION1_1 )
                             || sJavaVersion.startsWith( VERSION1_2 )
                             || sJavaVersion.startsWith( VERSION1_3 )) {
      bJdk14 = false;
    }

    return bJdk14;
  }


  /**
   * Checks if the JVM is of version 1.3 or above. It's important to note that it
   * doesn't return <code>true</code> if the JVM information can't be retrieved or
   * if the JVM is 1.0, 1.1 or 1.2.
   * @return <code>true</code> if the JDK version is 1.3 or higher, 1.4, 1.5, etc.
   */
  public static boolean isJdk13OrHigher() {
    String sJavaVersion = System.getProperty( JAVA_VERSION );
    // Inverse shape of the checks above: a null version yields false, anything not starting with
    // 1.0, 1.1 or 1.2 yields true.
    if( sJavaVersion != null && !sJavaVersion.startsWith( VERSION1_0 ) 
                             && !sJavaVersion.startsWith( VERSION1_1 )
                             && !sJavaVersion.startsWith( VERSION1_2 )) {
      return true;
    }
    return false;
  }


  /**
   * Runtime.addShutdownHook exists from JDK 1.3 on.
   */
  public static boolean hasShutdownHook() {
    return isJdk13OrHigher();
  }

  /**
   * Returns the name of the java executable command
   * @return String the java executable command
   */
  public static String getJavaExecutableCommand() {
    // Windows is decided by USystem's line-separator test, not by UArch.
    return ( USystem.isWindowsOS()) ? "java.exe" : "java";
  }



}
