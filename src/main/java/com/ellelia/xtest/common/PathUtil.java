package com.ellelia.xtest.common;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Path helpers.
 */
public final class PathUtil
{
  /** Longest path that {@link #skipMiddle(String)} leaves whole. */
  private static final int _MAX_DISPLAY_LENGTH = 80;

  private static final String _ELLIPSIS = "..."; //$NON-NLS-1$

  private PathUtil()
  {}

  /**
   * @return true on file systems that do not tell names apart by case (Windows, macOS)
   */
  public static boolean caseInsensitiveFileSystem()
  {
    String sOs = System.getProperty( "os.name", "" ).toLowerCase( Locale.ENGLISH ); //$NON-NLS-1$ //$NON-NLS-2$
    return sOs.startsWith( "windows" ) || sOs.startsWith( "mac" ); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * @return the path with the separators of this system
   */
  public static String convertPathToNativeOS( String sPath )
  {
    if( sPath == null ) {
      return null;
    }
    char cOther = File.separatorChar == '/' ? '\\' : '/';
    return sPath.replace( cOther, File.separatorChar );
  }

  /**
   * Splits at both '/' and '\'; empty segments are left out.
   */
  public static String[] splitPath( String sPath )
  {
    return split( sPath, "/\\" ); //$NON-NLS-1$
  }

  /**
   * Splits at the given separator; empty segments are left out.
   */
  public static String[] splitPath( String sPath, String sSeparator )
  {
    return split( sPath, sSeparator );
  }

  private static String[] split( String sPath, String sSeparatorChars )
  {
    List<String> segments = new ArrayList<String>();
    StringBuilder sb = new StringBuilder();
    for( int i = 0; i < sPath.length(); i++ ) {
      char c = sPath.charAt( i );
      if( sSeparatorChars.indexOf( c ) >= 0 ) {
        if( sb.length() > 0 ) {
          segments.add( sb.toString() );
          sb.setLength( 0 );
        }
      } else {
        sb.append( c );
      }
    }
    if( sb.length() > 0 ) {
      segments.add( sb.toString() );
    }
    return segments.toArray( new String[segments.size()] );
  }

  /**
   * Shortens a long path for display by putting "..." in place of its middle; the start and the
   * end (the file name) stay.
   */
  public static String skipMiddle( String sPath )
  {
    if( sPath == null || sPath.length() <= _MAX_DISPLAY_LENGTH ) {
      return sPath;
    }
    int iKeep = _MAX_DISPLAY_LENGTH - _ELLIPSIS.length();
    int iHead = iKeep / 3;
    int iTail = iKeep - iHead;
    return sPath.substring( 0, iHead ) + _ELLIPSIS + sPath.substring( sPath.length() - iTail );
  }

  /**
   * @return the path of the file below the base folder with '/' separators, or the absolute path
   *         of the file when it is not below the base
   */
  public static String resolveRelativePath( File base, File file )
  {
    String sBase = base.getAbsoluteFile().toPath().normalize().toString();
    String sFile = file.getAbsoluteFile().toPath().normalize().toString();
    boolean bIgnoreCase = caseInsensitiveFileSystem();
    String sBaseCmp = bIgnoreCase ? sBase.toLowerCase( Locale.ENGLISH ) : sBase;
    String sFileCmp = bIgnoreCase ? sFile.toLowerCase( Locale.ENGLISH ) : sFile;
    if( sFileCmp.equals( sBaseCmp ) ) {
      return ""; //$NON-NLS-1$
    }
    String sPrefix = sBaseCmp.endsWith( File.separator ) ? sBaseCmp : sBaseCmp + File.separator;
    if( !sFileCmp.startsWith( sPrefix ) ) {
      return sFile.replace( '\\', '/' );
    }
    return sFile.substring( sPrefix.length() ).replace( '\\', '/' );
  }

  /**
   * @return a path in the folder, <code>prefix + number + suffix</code>, that no file has yet
   */
  public static String makeUniqueFilePath( String sDir, String sPrefix, String sSuffix )
  {
    String sStart = sPrefix != null ? sPrefix : ""; //$NON-NLS-1$
    String sEnd = sSuffix != null ? sSuffix : ""; //$NON-NLS-1$
    File candidate = new File( sDir, sStart + sEnd );
    for( int i = 1; candidate.exists(); i++ ) {
      candidate = new File( sDir, sStart + i + sEnd );
    }
    return candidate.getPath();
  }

  /**
   * Makes an empty file in the temporary folder of this JVM.
   *
   * @param bDeleteOnExit true to delete the file when the JVM ends
   */
  public static File createTempFile( String sName, String sExtension, boolean bDeleteOnExit ) throws IOException
  {
    String sPrefix = sName == null || sName.length() < 3 ? (sName == null ? "" : sName) + "tmp" : sName; //$NON-NLS-1$ //$NON-NLS-2$
    File file = File.createTempFile( sPrefix, sExtension );
    if( bDeleteOnExit ) {
      file.deleteOnExit();
    }
    return file;
  }
}
