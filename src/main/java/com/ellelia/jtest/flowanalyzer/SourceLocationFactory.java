/*
 * Turns offset and length pairs within one Java file into source locations with start and end
 * lines and line offsets. The file text is read on first use and cached as a line table that both
 * public methods share. getSourceLocationSkipComments moves the start past leading comments and
 * whitespace, then delegates to getSourceLocation.
 */
package com.ellelia.jtest.flowanalyzer;

import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.parser.api.utils.LineInfo;
import com.ellelia.jtest.parser.api.utils.OffsetLengthSourceRange;
import com.ellelia.jtest.parser.util.ParserUtil;
import com.ellelia.xtest.flowanalysis.cfg.location.SourceLocation;
import com.ellelia.xtest.flowanalysis.common.cache.GlobalObjectPools;
import com.ellelia.jtest.xtest.common.text.UString;
import com.ellelia.xtest.flowanalysis.configuration.utils.UFileEncoding;

import java.io.File;
import java.io.IOException;

@SuppressWarnings("java:S6212")
public class SourceLocationFactory {
  
  private final IJavaFile _javaFile;
  /**
   * Null until getFileInfo first runs; after that it holds the cached line table for the rest of
   * this object's life.
   */
  private LineInfo.FileInfo _fileInfo = null;
  
  public SourceLocationFactory( IJavaFile javaFile ) {
    _javaFile = javaFile;
  }
  
  /**
   * Synchronized so that concurrent callers build the table only once. If reading fails, a warning
   * is logged and an empty content is cached, so later calls do not retry the read.
   */
  private synchronized LineInfo.FileInfo getFileInfo(){
    if( _fileInfo== null ) {
      String sFileContent = "";
      try {
        sFileContent = ParserUtil.getStringContent( _javaFile );
      } catch( IOException e ) {
        Logger.INSTANCE.warn( e );
      }
      _fileInfo = new LineInfo.FileInfo( _javaFile.getName(), sFileContent );
    }
    return _fileInfo;
  }
  
  public SourceLocation getSourceLocation( int offset, int length ) {
    OffsetLengthSourceRange sourceRange = new OffsetLengthSourceRange( offset, length, getFileInfo() );
    return new SourceLocation( (File)GlobalObjectPools.INSTANCE.files().get( _javaFile.getResource() ),
                               UFileEncoding.getEncoding( _javaFile ),
                               sourceRange.getStartLine(),
                               sourceRange.getStartLineOffset(),
                               sourceRange.getEndLine(),
                               sourceRange.getEndLineOffset() );
  }

  public SourceLocation getSourceLocationSkipComments( int offset, int length ) {
    // offset and offset + length must lie within the cached content, or substring throws. If
    // reading failed earlier, the content is empty and any nonzero range throws.
    String sSource = getFileInfo().sContent.substring( offset, offset + length );
    int skip = UString.skipComments( sSource, 0 );
    skip = UString.indexOfFirstNonWhite( sSource, skip );
    // The start moves forward by skip and the length shrinks by the same amount, so the end stays
    // put: offset 100, length 30 and skip 8 give offset 108, length 22, still ending at 130.
    return getSourceLocation( offset + skip, length - skip );
  }
}
