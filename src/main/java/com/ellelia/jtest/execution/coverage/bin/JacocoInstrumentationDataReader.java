/*
 * Builds the class name to ids map by walking a directory of dumped class files instead of reading
 * the data file. Each file name carries the class path followed by a dot and a hexadecimal id;
 * only names the include patterns accept are kept, and ids that fail to parse are logged and the
 * file skipped.
 */
package com.ellelia.jtest.execution.coverage.bin;

import com.ellelia.jtest.common.globs.AntPathMatcherHelper;
import com.ellelia.jtest.common.globs.IMatcher;
import com.ellelia.jtest.common.logging.IJtestLogger;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JacocoInstrumentationDataReader extends InstrumentationDataReader implements IJtestLogger {

  private final File _dir;
  private final IMatcher _matcher;

  public JacocoInstrumentationDataReader(File file, File dir, List<String> includes) {
    super( file );
    _dir = dir;
    // Exclusions are empty, so only the include patterns decide a match.
    _matcher = AntPathMatcherHelper.instance( includes, Collections.<String>emptyList() );
  }

  @Override
  public Map<String, List<Long>> readInstrumentationData() {
    final Map<String, List<Long>> map = new HashMap<String, List<Long>>();

    final String absolutePath = _dir.getAbsolutePath();
    try {
      Files.walkFileTree( _dir.toPath(), new SimpleFileVisitor<Path>() {

        @Override
        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs)
            throws IOException {
          if( !file.toString().endsWith( ".class" ) ) {
            return FileVisitResult.CONTINUE;
          }

          File ioFile = file.toFile();
          String fileAbsPath = ioFile.getAbsolutePath();
          // Drops the directory prefix and its separator, then the .class suffix.
          String relPath = fileAbsPath.substring( absolutePath.length() + 1 );
          relPath = relPath.substring( 0, relPath.length() - ".class".length() );
          String classIdAsString = relPath.substring( relPath.lastIndexOf( '.' ) + 1 );
          try {
            // Example: a suffix of 00000000000000ff parses to id 255; a non-hex suffix throws and
            // the file is skipped.
            final long classId = new BigInteger( classIdAsString, 16 ).longValue();
            // Removes 17 characters, the dot plus a 16-digit hex id, so
            // dir/com/x/A.00000000000000ff.class ends as com/x/A.
            relPath = relPath.substring( 0, relPath.length() - 17 );
            String className = relPath.replace( '\\', '/' );

            // The matcher sees the path with .class put back, so include patterns are written
            // against class file paths.
            IMatcher.MatchType match = _matcher.match( className + ".class" );
            if( match == IMatcher.MatchType.Include ) {
              List<Long> ids = map.get( className );
              if( ids != null ) {
                ids.add( classId );
              } else {
                map.put( className, new ArrayList<Long>() {

                  { add( classId ); }
                } );
              }
            }
          } catch( NumberFormatException nfe ) {
            warn( nfe );
          }

          return FileVisitResult.CONTINUE;
        }
      } );
    } catch( IOException e ) {
      warn( e );
    }
    return map;
  }
}
