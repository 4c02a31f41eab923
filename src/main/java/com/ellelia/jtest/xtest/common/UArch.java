package com.ellelia.jtest.xtest.common;

import java.io.File;

/**
 * Contains architecture-specific utilities.
 */
public final class UArch
{
  /** OS name as returned by {@link #getArch()}. */
  public static final String ARCH_WINDOWS = "win32";
  /** OS name as returned by {@link #getArch()}. */
  public static final String ARCH_LINUX   = "linux";
  /** OS name as returned by {@link #getArch()}. */
  public static final String ARCH_AIX = "aix";
  /** OS name as returned by {@link #getArch()}. */
  public static final String ARCH_MACOSX = "macosx";
  /** OS name as returned by {@link #getArch()}. */
  public static final String ARCH_SOLARIS = "solaris";

  public static final String OS_NAME = "os.name";
  
  
  /**
   * Name of the environment variable the OS searches for shared libraries; assigned once by the
   * static block below.
   */
  public static String ENV_PATH = null;
  
  static {
    // Windows is detected by path separator, Mac OS X and AIX by exact os.name; every other
    // system, Linux and Solaris included, falls through to LD_LIBRARY_PATH.
    if (UArch.archIsWindows()) {
      ENV_PATH = "PATH";
    } else if (UArch.archIsMacOSX()) {
      ENV_PATH = "DYLD_LIBRARY_PATH";
    } else if (UArch.archIsAIX()) {
      ENV_PATH = "LIBPATH";
    } else {
      ENV_PATH = "LD_LIBRARY_PATH";
    }
  }
  
  /** Prevents instances of this class */
  private UArch() {}

  /**
   * Indicates whether or not the current architecture is UNIX or UNIX-like.
   * @return "true" if it's UNIX, or "false" if not.
   */
  public static boolean archIsUnix() {
    // Decided only by the path separator, so every ':'-separated system counts, Mac OS X included.
    if( File.pathSeparatorChar == ':' ) { return true; }
    else { return false; }
  }


  /**
   * Indicates whether or not the current architecture is Windows or Windows-like.
   * @return "true" if it's Windows, or "false" if not.
   */
  public static boolean archIsWindows() {
    if( File.pathSeparatorChar == ';' ) { return true; }
    else { return false; }
  }


  /**
   * @return true if operating system is Windows NT.
   */
  public static boolean archIsNT() {
    // Suffix test on os.name: "Windows NT" matches, but names such as "Windows 10" do not. The
    // same applies to the checks below.
    return System.getProperty( OS_NAME ).endsWith( "NT" );
  }


  /**
   * @return true if operating system is Windows 2000.
   */
  public static boolean archIs2000() {
    return System.getProperty( OS_NAME ).endsWith( "2000" );
  }


  /**
   * @return true if operating system is Windows 95.
   */
  public static boolean archIs95() {
    return System.getProperty( OS_NAME ).endsWith( "95" );
  }


  /**
   * @return true if operating system is Windows 98.
   */
  public static boolean archIs98() {
    return System.getProperty( OS_NAME ).endsWith( "98" );
  }


  /**
   * Checks if OS is Linux.
   *
   * @return <code>true</code> if Linux, <code>false</code> otherwise
   */
  public static boolean archIsLinux() {
    // Exact, case-sensitive match on os.name.
    return "Linux".equals( System.getProperty( OS_NAME ) );
  }


  /**
   * Checks if OS is Mac OS X.
   *
   * @return <code>true</code> if Mac OS X, <code>false</code> otherwise
   */
  public static boolean archIsMacOSX() {
    return "Mac OS X".equals( System.getProperty( OS_NAME ) );
  }


  /**
   * Checks if OS is Solaris.
   *
   * @return <code>true</code> if Solaris, <code>false</code> otherwise
   */
  public static boolean archIsSolaris() {
    return "SunOS".equals( System.getProperty( OS_NAME ) );
  }

  /**
   * Checks if OS is AIX.
   *
   * @return <code>true</code> if AIX, <code>false</code> otherwise
   */
  public static boolean archIsAIX() {
    return "AIX".equals( System.getProperty( OS_NAME ) );
  }


  /**
   * Returns a short string identifying the architecture.
   *
   * @return String representing the current architecture. 
   */
  public static String getArch() {
    // Windows is tested first and by path separator, so it wins regardless of os.name.
    if( archIsWindows() ) {
      return ARCH_WINDOWS;
    } else if( archIsLinux() ) {
      return ARCH_LINUX;
    } else if( archIsMacOSX() ) {
      return ARCH_MACOSX;
    } else if( archIsSolaris() ) {
      return ARCH_SOLARIS;
    } else if( archIsAIX() ) {
      return ARCH_AIX;
    } else {
      return "unknown";
    }
  }

  /**
   * Returns a short string identifying the platform.
   *
   * @return String representing the current platform. 
   */
	public static String getPlatform() {
	    // Derived from the OS alone, not from os.arch, so every Windows, Linux or Mac OS X machine
	    // reports "x86"; USystem.getPlatformArch reads the architecture property instead.
	    if( archIsWindows() ) {
	      return "x86";
	    } else if( archIsLinux() ) {
	      return "x86";
	    } else if( archIsMacOSX() ) {
	      return "x86";
	    } else if( archIsSolaris() ) {
	      return "sparc";
	    } else if( archIsAIX() ) {
          return "ppc";
        } else {
	      return "unknown";
	    }
  }
}
