package com.ellelia.xtest.common.encoding;

import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Properties;

/**
 * Finds the encoding of source files for a context: the encoding that the file's byte order mark
 * names; else the project encoding of the context's settings (<code>jtest.project.encoding</code>);
 * else the encoding of the JVM.
 */
public class FileEncodingHelper
{
  private static final String _PROJECT_ENCODING_PROPERTY = "jtest.project.encoding"; //$NON-NLS-1$

  private final IParasoftServiceContext _context;

  public FileEncodingHelper( IParasoftServiceContext context )
  {
    _context = context;
  }

  /**
   * @return the encoding to read the file with
   */
  public String getEncoding( File file )
  {
    String sBomEncoding = file == null ? null : getBomEncoding( file );
    return sBomEncoding != null ? sBomEncoding : getDefaultEncoding();
  }

  /**
   * @return the encoding of files that name none themselves
   */
  private String getDefaultEncoding()
  {
    Properties preferences = _context == null ? null : _context.getPreferences();
    String sEncoding = preferences == null ? null : preferences.getProperty( _PROJECT_ENCODING_PROPERTY );
    if( sEncoding != null ) {
      sEncoding = sEncoding.trim();
      if( !sEncoding.isEmpty() && Charset.isSupported( sEncoding ) ) {
        return sEncoding;
      }
    }
    return Charset.defaultCharset().name();
  }

  /**
   * @return UTF-8, UTF-16BE or UTF-16LE when the file begins with that byte order mark, else null
   */
  static String getBomEncoding( File file )
  {
    byte[] aHead = new byte[3];
    int iRead = 0;
    try( InputStream in = new FileInputStream( file ) ) {
      int n;
      while( iRead < aHead.length && ( n = in.read( aHead, iRead, aHead.length - iRead ) ) > 0 ) {
        iRead += n;
      }
    } catch( IOException e ) {
      return null;
    }
    if( iRead >= 3 && ( aHead[0] & 0xFF ) == 0xEF && ( aHead[1] & 0xFF ) == 0xBB && ( aHead[2] & 0xFF ) == 0xBF ) {
      return "UTF-8"; //$NON-NLS-1$
    }
    if( iRead >= 2 && ( aHead[0] & 0xFF ) == 0xFE && ( aHead[1] & 0xFF ) == 0xFF ) {
      return "UTF-16BE"; //$NON-NLS-1$
    }
    if( iRead >= 2 && ( aHead[0] & 0xFF ) == 0xFF && ( aHead[1] & 0xFF ) == 0xFE ) {
      return "UTF-16LE"; //$NON-NLS-1$
    }
    return null;
  }
}
