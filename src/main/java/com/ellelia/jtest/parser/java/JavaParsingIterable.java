/*
 * Iterates over a stream of inputs and turns them into parsed Java compilation units. The outer
 * iterable holds the parser, cache and preferences, and each call to iterator() builds a fresh
 * JavaParsingIterator over the inherited inputs. Each parseNext call takes the next Java file and
 * prepares the parser for its compilation data. It then either parses that file alone or gathers a
 * batch of neighbouring files sharing that compilation and hands them to the cache together.
 */
package com.ellelia.jtest.parser.java;

import com.google.common.collect.Iterators;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.context.api.IJtestCompilation;
import com.ellelia.jtest.parser.AbstractParsingIterable;
import com.ellelia.jtest.parser.IParser;
import com.ellelia.jtest.parser.IParsingCache;
import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.IParserPreferences;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.xtest.common.api.ITestableInput;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Assist parsing java source files by providing the way to parse java source file iteratively.
 */
public class JavaParsingIterable
  extends AbstractParsingIterable<IXCompilationUnit>
{
  public JavaParsingIterable( IParserPreferences preferences, IParsingCache cache )
  {
    _cache = cache;
    _preferences = preferences;
    // The parser is built once here and shared by every iterator this iterable creates.
    _parser = new JavaParser( _preferences );
  }

  @Override
  public Iterator<IParsedUnitWrapper<IXCompilationUnit>> iterator()
  {
    // The batch limit is read from the preferences each time an iterator is created, not once at
    // construction.
    return new JavaParsingIterator( _inputs, _parser, _cache, _preferences.getJavaBatchParseLimit() );
  }

  private final IParsingCache _cache;
  private final JavaParser _parser;
  private final IParserPreferences _preferences;

  private static final class JavaParsingIterator extends AbstractParsingIterable.AbstractParsingIterator<IXCompilationUnit>
  {
    @Override
    protected Iterator<IParsedUnitWrapper<IXCompilationUnit>> parseNext()
    {
      if( !_inputs.hasNext() ) {
        return Collections.emptyIterator();
      }

      ITestableInput file = _inputs.peek();
      if( !( file instanceof IJavaFile ) ) {
        return Collections.emptyIterator();
      }
      IJavaFile javaFile = (IJavaFile) _inputs.next();
      IJtestCompilation compilation = javaFile.getCompilationData();
      _parser.prepare( compilation );

      // With a limit of 3 and inputs A(c1), B(c1), C(c2), the loop adds B, then peeks C, sees a
      // different compilation and stops, so A and B go to the cache together and C starts the next
      // batch.
      int batchParsingLimit = _javaBatchParseLimit;
      if( batchParsingLimit > 1 ) {
        List<IJavaFile> javaFiles = new ArrayList<IJavaFile>( batchParsingLimit );
        javaFiles.add( javaFile );
        // The batch stops at the first input that is not a Java file or has different compilation
        // data, because the parser was prepared only for this compilation.
        while( --batchParsingLimit > 0 && _inputs.hasNext() ) {
          file = _inputs.peek();
          if( !( file instanceof IJavaFile ) || !compilation.equals( ( (IJavaFile) file ).getCompilationData() ) ) {
            break;
          }
          javaFiles.add( ( (IJavaFile) _inputs.next() ) );
        }
        Iterator<IParsedUnitWrapper<IXCompilationUnit>> parsedFiles = _cache.getAll( javaFiles, _parser );
        return parsedFiles;
      }
      else {
        // A limit of 1 or less parses the single file directly, without going through the cache.
        return Iterators.singletonIterator( _parser.parse( javaFile ) );
      }
    }

    private JavaParsingIterator(
      Iterator<? extends ITestableInput> inputs, JavaParser parser, IParsingCache cache, int javaBatchParseLimit )
    {
      super( inputs );
      _javaBatchParseLimit = javaBatchParseLimit;
      _cache = cache;
      _parser = parser;
    }

    private final int _javaBatchParseLimit;
    private final IParser<IJavaFile, IXCompilationUnit> _parser;
    private final IParsingCache _cache;
  }
}
