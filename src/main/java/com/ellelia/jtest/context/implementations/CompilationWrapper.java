/*
 * Holds one compilation unit's settings: encoding, source level, the source, resource, binary,
 * boot and class paths with their rejected entries, and include/exclude filters. The nested
 * Factory builds it from compilation data. Each path list passes through an updator, entries
 * missing on disk move to an invalid list, and the class path then runs through dependency
 * resolvers. The hash and earlier comparison results are both cached, and both caches are reset
 * when the source level changes.
 */
package com.ellelia.jtest.context.implementations;

import com.google.common.base.Strings;
import com.ellelia.jtest.context.api.IJtestCompilation;
import com.ellelia.jtest.context.controller.classpath.CompilationDataUpdator;
import com.ellelia.jtest.context.controller.classpath.resolver.IDependencyResolver;
import com.ellelia.jtest.data.api.ICompilationData;
import com.ellelia.xtest.common.PathUtil;
import com.ellelia.xtest.logging.api.ParasoftLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Wrapper for runtime information about compilation paths. Only existing
 * paths are kept as path elements; the others are collected as invalid.
 */

@SuppressWarnings("nls")
public class CompilationWrapper
  implements IJtestCompilation
{
  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger( IJtestCompilation.class );
  private static final String _ENCODING_DEFAULT = "UTF-8";
  private static final char _SEPARATOR = File.separatorChar;
  /**
   * The slash that is not the platform separator: backslash where the separator is '/', otherwise
   * '/'.
   */
  private static final char _NOT_SEPARATOR = CompilationWrapper._SEPARATOR == "/".charAt( 0 ) ? "\\".charAt( 0 ) : "/".charAt( 0 );

  private final String _id;
  /**
   * Cached hash, where 0 means not yet computed.
   */
  private int _hashCode;
  @SuppressWarnings("boxing")
  private final Map< Integer, Boolean > _comparisonMap = new HashMap<>();
  private final String _encoding;
  private String _sourcelevel;
  private final List< String > _sourcepath;
  private final List< String > _resourcepath;
  private final Map< String, FilterType > _filters;
  private final List< String > _binarypath;
  private final List< String > _bootpath;
  private final List< String > _classpath;
  private final List< String > _sourcepathInvalid;
  private final List< String > _resourcepathInvalid;
  private final List< String > _binarypathInvalid;
  private final List< String > _bootpathInvalid;
  private final List< String > _classpathInvalid;

  public CompilationWrapper( String id,
                             String sEncoding,
                             String sSourceLevel,
                             List< String > sourcePath,
                             List< String > invalidSourcePath,
                             List< String > resourcePath,
                             List< String > invalidResourcePath,
                             List< String > includes,
                             List< String > excludes,
                             List< String > bootPath,
                             List< String > invalidBootPath,
                             List< String > binaryPath,
                             List< String > invalidBinaryPath,
                             List< String > classPath,
                             List< String > invalidClassPath )
  {
    _id = id;
    _encoding = sEncoding;
    _sourcelevel = sSourceLevel;
    // The lists are stored as given, without copying, and the getters return them directly, so
    // later changes by the caller show through.
    _sourcepath = sourcePath;
    _resourcepath = resourcePath;
    _sourcepathInvalid = invalidSourcePath;
    _resourcepathInvalid = invalidResourcePath;
    _binarypath = binaryPath;
    _binarypathInvalid = invalidBinaryPath;
    _bootpath = bootPath;
    _bootpathInvalid = invalidBootPath;
    _classpath = classPath;
    _classpathInvalid = invalidClassPath;

    // Includes are added before excludes, so a pattern listed in both ends up as Exclude.
    _filters = new HashMap<>( includes.size() + excludes.size() );
    for( String include : includes ) {
      addFiltersWithCorrectSeparators( _filters, FilterType.Include, include );
    }
    for( String exclude : excludes ) {
      addFiltersWithCorrectSeparators( _filters, FilterType.Exclude, exclude );
    }
  }

  /**
   * With '/' as separator, a/b\c contains both slashes, so both it and the swapped form a\b/c are
   * stored. a/b is stored as is. a\b contains no native separator and becomes a/b.
   */
  private static void addFiltersWithCorrectSeparators( Map< String, FilterType > filters,
                                                       FilterType type,
                                                       String pattern )
  {
    if( pattern.indexOf( _SEPARATOR ) >= 0 ) {
      if( pattern.indexOf( _NOT_SEPARATOR ) != -1 ) {
        StringBuilder altPattern = new StringBuilder( pattern.length() );
        for( int i = 0; i < pattern.length(); i++ ) {
          char c = pattern.charAt( i );
          switch( c ) {
            case '/':
              altPattern.append( "\\" );
              break;
            case '\\':
              altPattern.append( "/" );
              break;
            default:
              altPattern.append( c );
              break;
          }
        }
        filters.put( pattern, type );
        filters.put( altPattern.toString(), type );
      }
      else {
        filters.put( pattern, type );
      }
    }
    else {
      filters.put( pattern.replace( _NOT_SEPARATOR, _SEPARATOR ), type );
    }
  }

  @Override
  public boolean equals( Object obj )
  {
    // Any IJtestCompilation can compare equal, not only this class, and the type check makes null
    // give false.
    if( !(obj instanceof IJtestCompilation) ) {
      return false;
    }
    if( obj == this ) {
      return true;
    }

    IJtestCompilation compilation = (IJtestCompilation)obj;

    // The cache is consulted only when the two hash codes differ; with equal hashes the full
    // comparison always runs.
    if( obj.hashCode() != hashCode() ) {
      Boolean equals = _comparisonMap.get( compilation.hashCode() );
      if( equals != null ) {
        return equals.booleanValue();
      }
    }

    // Filters, id and invalid lists take no part in equality.
    boolean equals = getSourcepath().equals( compilation.getSourcepath() ) &&
        getResourcepath().equals( compilation.getResourcepath() ) &&
        getBinarypath().equals( compilation.getBinarypath() ) &&
        getClasspath().equals( compilation.getClasspath() ) &&
        getBootpath().equals( compilation.getBootpath() ) &&
        getEncoding().equals( compilation.getEncoding() ) &&
        getSourcelevel().equals( compilation.getSourcelevel() );

    // Stored under the other object's hash, so any later object with the same hash reuses this
    // result whenever hashes differ.
    _comparisonMap.put( compilation.hashCode(), equals );
    return equals;
  }

  @Override
  public List< String > getSourcepath()
  {
    return _sourcepath;
  }

  @Override
  public List< String > getResourcepath()
  {
    return _resourcepath;
  }

  @Override
  public Map< String, FilterType > getFilters()
  {
    return _filters;
  }

  @Override
  public List< String > getClasspath()
  {
    return _classpath;
  }

  @Override
  public List< String > getBinarypath()
  {
    return _binarypath;
  }

  @Override
  public List< String > getBootpath()
  {
    return _bootpath;
  }

  @Override
  public String getEncoding()
  {
    return _encoding;
  }

  @Override
  public String getSourcelevel()
  {
    return _sourcelevel;
  }

  /**
   * The source level feeds both the hash and equality, so both caches are reset here.
   */
  public void setSourcelevel( String sSourceLevel )
  {
    _sourcelevel = sSourceLevel;
    _hashCode = 0;
    _comparisonMap.clear();
  }

  public List< String > getInvalidBinarypath()
  {
    return _binarypathInvalid;
  }

  @Override
  public List< String > getInvalidBootpath()
  {
    return _bootpathInvalid;
  }

  @Override
  public List< String > getInvalidClasspath()
  {
    return _classpathInvalid;
  }

  @Override
  public List< String > getInvalidSourcepath()
  {
    return _sourcepathInvalid;
  }

  @Override
  public List< String > getInvalidResourcepath()
  {
    return _resourcepathInvalid;
  }

  public List< String > getTestSourcepath()
  {
    // Test source paths are not supported
    return Collections.emptyList();
  }

  public List< String > getTestResourcepath()
  {
    // Test resource paths are not supported
    return Collections.emptyList();
  }

  /**
   * Only the unit with id test reports test binaries, and it returns its own binary path list for
   * them.
   */
  public List< String > getTestBinarypath()
  {
    // Binary path of the "test" compilation unit is used as test binary path
    return "test".equals( _id ) ? _binarypath : Collections.< String > emptyList();
  }

  @Override
  public String getId()
  {
    return _id;
  }


  @Override
  public int hashCode()
  {
    // Covers every field that equals compares except the resource path. A computed hash of exactly
    // 0 is recomputed on each call.
    if( _hashCode == 0 ) {
      _hashCode = Objects.hash( getSourcepath(), getBinarypath(), getClasspath(), getBootpath(), getEncoding(), getSourcelevel() );
    }
    return _hashCode;
  }

  public static class Factory
  {
    /**
     * For each path list the updator runs first, then the check against the file system. Source
     * level and encoding also go through the updator, while includes and excludes are passed on
     * unchecked.
     */
    public static CompilationWrapper fromCompilationData( ICompilationData compilationData,
                                                          List< IDependencyResolver > resolvers,
                                                          CompilationDataUpdator updator )
    {
      String sSourceLevel = updator.updateSourceLevel( getSourceLevel( compilationData ) );
      String sEncoding = updator.updateEncoding( getEncoding( compilationData ) );

      List<String> invalidSourcepath = new ArrayList<>();
      List<String> sourcepath = updator.updateSourcepath( compilationData.getSourcepath() );
      sourcepath = validateAndReplacePaths( sourcepath, invalidSourcepath );

      List<String> invalidResourcepath = new ArrayList<>();
      List<String> resourcepath = updator.updateResourcepath( compilationData.getResourcepath() );
      resourcepath = validateAndReplacePaths( resourcepath, invalidResourcepath );

      List<String> includes = compilationData.getIncludes();
      List<String> excludes = compilationData.getExcludes();

      List<String> invalidBinaryPath = new ArrayList<>();
      List< String > binaryPath = updator.updateBinarypath( compilationData.getBinarypath() );
      binaryPath = validateAndReplacePaths( binaryPath, invalidBinaryPath );

      List<String> invalidBootPath = new ArrayList<>();
      List< String > bootPath = updator.updateBootpath( compilationData.getBootpath() );
      bootPath = validateAndReplacePaths( bootPath, invalidBootPath );

      List<String> invalidClassPath = new ArrayList<>();
      List< String > classPath = updator.updateClasspath( compilationData.getClasspath() );
      // Resolvers only see class path entries that passed validation.
      classPath = resolveDependencies( validateAndReplacePaths( classPath, invalidClassPath ), resolvers );

      return new CompilationWrapper( compilationData.getId(),
                              sEncoding, sSourceLevel,
                              sourcepath, invalidSourcepath,
                              resourcepath, invalidResourcepath,
                              includes, excludes,
                              bootPath, invalidBootPath,
                              binaryPath, invalidBinaryPath,
                              classPath, invalidClassPath );
    }

    /**
     * A null or empty encoding is logged as an error and replaced with UTF-8.
     */
    private static String getEncoding( ICompilationData compilationData ) {
      String sEncoding = compilationData.getEncoding();
      if( Strings.isNullOrEmpty( sEncoding ) ) {
        _LOGGER.error( "Compilation data without encoding. Using default " + _ENCODING_DEFAULT );
        sEncoding = _ENCODING_DEFAULT;
      }
      return sEncoding;
    }

    private static String getSourceLevel( ICompilationData compilationData ) {
      return compilationData.getSourcelevel();
    }

    /**
     * A null list gives an immutable empty list and leaves invalidPaths untouched. Invalid entries
     * are recorded in their original form, and valid ones are replaced by their validated absolute
     * form.
     */
    private static List<String> validateAndReplacePaths( List< String > paths, List< String > invalidPaths ) {
      if( paths == null ) {
        return Collections.emptyList();
      }
      List<String> result = new ArrayList<>( paths.size() );
      for( String path : paths ) {
        String validatedPath = validatePath( path );
        if( !"".equals( validatedPath ) ) {
          result.add( validatedPath );
        }
        else {
          invalidPaths.add( path );
        }
      }
      return result;
    }

    private static List<String> resolveDependencies( List<String> source, List<IDependencyResolver> resolverList ) {
      List<String> result = source;
      // Applied in list order, each resolver gets the previous one's output; an empty resolver
      // list returns the input unchanged.
      for( IDependencyResolver resolver : resolverList ){
        result = resolver.resolve( result );
      }
      return result;
    }

    /**
     * An empty result marks a path invalid. This happens for null input, a canonical path that
     * does not exist, or an IOException, which is also logged. Canonicalising resolves relative
     * parts first, e.g. /w/lib/../a.jar becomes /w/a.jar before PathUtil.convertPathToNativeOS and
     * the existence check.
     */
    private static String validatePath( String path )
    {
      if( path != null ) {
        try {
          String canonicalPath = new File( path ).getCanonicalPath();
          File canonicalFile = new File( PathUtil.convertPathToNativeOS( canonicalPath ) );
          if( !canonicalFile.exists() ) {
            return "";
          }
          return canonicalFile.getAbsolutePath();
        }
        catch( IOException ioe ) {
          _LOGGER.error( "Failed to validate path: " + path );
          _LOGGER.error( ioe );
          return "";
        }
      }
      return "";

    }
  }
}
