package com.ellelia.xtest.common;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Input and output helpers.
 */
public final class UIO
{
  private static final int _BUFFER_SIZE = 8192;

  private UIO()
  {}

  /**
   * Closes the stream and ignores a failure; null is allowed.
   */
  public static void close( Closeable closeable )
  {
    if( closeable == null ) {
      return;
    }
    try {
      closeable.close();
    } catch( IOException e ) {
      // nothing to do: the stream is given up either way
    }
  }

  /**
   * Reads the stream to its end; the stream stays open.
   */
  public static byte[] toByteArray( InputStream in ) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[_BUFFER_SIZE];
    int iRead;
    while( (iRead = in.read( buffer )) != -1 ) {
      out.write( buffer, 0, iRead );
    }
    return out.toByteArray();
  }

  public static byte[] toByteArray( File file ) throws IOException
  {
    return Files.readAllBytes( file.toPath() );
  }

  /**
   * Reads the file in the default charset of this JVM.
   */
  public static String readFileIntoString( File file ) throws IOException
  {
    return new String( toByteArray( file ), Charset.defaultCharset() );
  }

  /**
   * Splits the text into lines at "\n", "\r\n" and "\r". A text that ends with a terminator has no
   * empty last line.
   *
   * @param bKeepTerminators true to keep each line's terminator at its end
   */
  public static String[] toLines( String sText, boolean bKeepTerminators )
  {
    List<String> lines = new ArrayList<String>();
    int iLength = sText.length();
    int iStart = 0;
    int i = 0;
    while( i < iLength ) {
      char c = sText.charAt( i );
      if( c == '\n' || c == '\r' ) {
        int iEnd = i;
        if( c == '\r' && i + 1 < iLength && sText.charAt( i + 1 ) == '\n' ) {
          i++;
        }
        i++;
        lines.add( sText.substring( iStart, bKeepTerminators ? i : iEnd ) );
        iStart = i;
      } else {
        i++;
      }
    }
    if( iStart < iLength ) {
      lines.add( sText.substring( iStart ) );
    }
    return lines.toArray( new String[lines.size()] );
  }

  /**
   * Makes the folder and its missing parents.
   *
   * @return the folder
   */
  public static File mkdirs( String sPath )
  {
    File dir = new File( sPath );
    dir.mkdirs();
    return dir;
  }

  /**
   * Makes the missing parent folders of the file.
   */
  public static void mkParentDirs( File file )
  {
    File parent = file.getAbsoluteFile().getParentFile();
    if( parent != null ) {
      parent.mkdirs();
    }
  }
}
