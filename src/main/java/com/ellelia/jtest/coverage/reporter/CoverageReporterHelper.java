package com.ellelia.jtest.coverage.reporter;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.IBaseJvmFile;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.coverage.api.ICoveragePreferences;
import com.ellelia.jtest.instrumentation.reporter.core.api.IChainedLanguageElement;
import com.ellelia.jtest.instrumentation.reporter.core.api.IClass;
import com.ellelia.jtest.instrumentation.reporter.core.api.IFile;
import com.ellelia.jtest.instrumentation.reporter.core.api.ILanguageElement;
import com.ellelia.xtest.common.api.IProjectFileTestableInput;
import com.ellelia.xtest.coverage.api.results.ICoverageInfo;
import com.ellelia.xtest.coverage.api.results.ICoverageInfoBuilderFactory;
import com.ellelia.xtest.coverage.api.results.ILineCoverageInfoBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Builds line coverage results for single files from the coverage report tree.
 */
class CoverageReporterHelper implements IJtestLogger {

  /**
   * Constructor creates and initiates reporter with configuration data.
   * 
   * @param builderFactory factory for import coverage into {@link ICoverageInfo} structures.
   * @param configuration of coverage.
   * @param instrumentationScope ids of instrumented classes; empty means no restriction.
   */
  CoverageReporterHelper( final ICoverageInfoBuilderFactory builderFactory,
      final ICoveragePreferences configuration,
      final Set<Long> instrumentationScope ) {
    _builderFactory = builderFactory;
    _configuration = configuration;
    _instrumentationScope = instrumentationScope;
  }

  /**
   * Builds line coverage infos for the classes of the given file. The ids of reported classes are stored as an
   * attribute of the input and, for java files, symbol hashes are filled in.
   * 
   * @param file root collection of classes for import
   * @param fileToCover input wrapper for which result is stored or to which result is imported.
   * @return list of static and dynamic coverage infos, never null.
   */
  List<ICoverageInfo> reportFile( final IFile file, final IProjectFileTestableInput fileToCover ) {
    // Only children are visited, so the file element itself is never taken as a class.
    Set<Long> hsClassId = collectClassId( file );
    String sCoverageIdValue = createAttribute( hsClassId );
    // The attribute is set even when no class is reported, and then holds an empty string.
    fileToCover.addAttribute( COVERAGE_IDS_ATTRIBUTE, sCoverageIdValue );
    if( fileToCover instanceof IJavaFile ) {
      String sNameSpace = ((com.ellelia.jtest.context.api.IFile)fileToCover).getNamespace();
      fillSymbolHashes( file, sNameSpace, (IJavaFile)fileToCover );
    }
    //Filling results builder.
    ILineCoverageInfoBuilder builder = (ILineCoverageInfoBuilder)_builderFactory.getBuilder( "LC", fileToCover );

    // Each top-level child starts its id chain from the file's qualified name.
    for( ILanguageElement child : file.getChilds()) {
      CoverableItemBuilder.buildCoverableItems( child, builder, file.getQualifiedName(), _configuration );
    }

    //Adding covered lines after coverables are set.
    for( ILanguageElement child : file.getChilds()) {
      // Every top-level child is merged separately, so one test's lines from two top-level classes
      // reach the builder in two calls.
      CoveredItemBuilder.buildCoveredElements( child, builder, _configuration );
    }

    List<ICoverageInfo> resultList = new ArrayList<ICoverageInfo>();
    // Static infos come before dynamic ones in the returned list.
    resultList.addAll( builder.getStaticInfos() );
    resultList.addAll( builder.getDynamicInfos() );
    return resultList;
  }

  /**
   * Looks up the project, then the namespace, then the file name. A missing level is warned about
   * and yields a new empty list.
   */
  List<ICoverageInfo> reportCoverageForFile( final ILanguageElement project, final IBaseJvmFile fileToCover ) {
    String sNamespace = fileToCover.getNamespace();
    ILanguageElement filePackage = project.getChild( sNamespace );
    if( filePackage == null ) {
      warn( Messages.bind( Messages.COULD_NOT_FIND_COVERAGE_INFO_FOR_FILES, fileToCover.getQualifiedName() ) );
      return new ArrayList<ICoverageInfo>( 0 );
    }
    ILanguageElement file = filePackage.getChild( fileToCover.getName() );
    if( file == null ) {
      warn( Messages.bind( Messages.COULD_NOT_FIND_COVERAGE_INFO_FOR_FILES, fileToCover.getQualifiedName() ) );
      return new ArrayList<ICoverageInfo>( 0 );
    }
    // chained elements may still be needed for files from other projects
    if( !(file instanceof IChainedLanguageElement) ) {
      // Non-chained files are taken out of their package here, while chained ones stay reachable
      // for later inputs.
      filePackage.removeChild( fileToCover.getName() );
    }
    // The matched element must be an IFile, or the cast fails.
    IFile candidate = (IFile)ProjectMatcher.matchFileByProject( file, fileToCover );
    // The shared constant is returned here, so callers only read the result, as reportFromRoot
    // does with addAll.
    return isAllowed( candidate ) ? reportFile( candidate, fileToCover ) : _EMPTY_COVERAGE;
  }

  boolean isAllowed( final IFile candidate ) {
    // An empty scope allows every file. Otherwise only direct class children are checked. With
    // scope {7}, a file whose top class has id 3 and whose nested class has id 7 is not allowed.
    if( _instrumentationScope.isEmpty() ) {
      return true;
    }
    for( ILanguageElement child : candidate.getChilds() ) {
      if( (child instanceof IClass) && _instrumentationScope.contains( ((IClass)child).getClassId() ) ) {
        return true;
      }
    }
    return false;
  }

  /**
   * Collects ids of reported classes from the given element and its children recursively.
   * 
   * @param element for collecting classes
   * @return mutable set of class ids in visiting order.
   */
  Set<Long> collectClassId( ILanguageElement element ) {
    // Ids are kept in depth-first order with duplicates dropped, so a class id comes before those
    // of its nested classes. Recursion also enters classes that are not reported, so their
    // reported nested classes still count.
    LinkedHashSet<Long> cClassId = new LinkedHashSet<Long>();
    List<ILanguageElement> cLanguageElement = element.getChilds();
    for( ILanguageElement le : cLanguageElement ) {
      if( (le instanceof IClass)
          && CoverageReporter.shouldReport( le, _configuration ) ) {
        cClassId.add( ((IClass)le).getClassId() );
      }
      cClassId.addAll( collectClassId( le ) );
    }
    return cClassId;
  }

  /**
   * Stores class id and CRC of every reported class, keyed by its namespace qualified name, in the java file.
   * 
   * @param element for filling symbol hashes from coverage symbols
   * @param sNameSpace package name for testable input
   * @param javaFile testable input to store symbol hashes
   */
  void fillSymbolHashes( final ILanguageElement element, final String sNameSpace, final IJavaFile javaFile ) {
    List<ILanguageElement> cLanguageElement = element.getChilds();
    for( ILanguageElement le : cLanguageElement ) {
      if( (le instanceof IClass)
          && CoverageReporter.shouldReport( le, _configuration ) ) {
        // With namespace "pkg" and qualified name "Outer", the symbol is "pkg.Outer".
        String sSymbol = sNameSpace + "." + le.getQualifiedName();
        Long lClassId = ((IClass)le).getClassId();
        Long lClassCRC = ((IClass)le).getCRC();
        javaFile.addSymbolHashes( sSymbol, lClassId, lClassCRC );
      }
      // Recursion also covers the children of skipped classes.
      fillSymbolHashes( le, sNameSpace, javaFile );
    }
  }

  /**
   * Returns class ids joined with ',' separator. If collection is null or empty, returns empty string.
   * 
   * @param cClassId class ids to join.
   * @return coverage ids attribute string
   */
  String createAttribute( final Collection<Long> cClassId ) {
    String sAttributeValue = "";
    if( (cClassId == null) || cClassId.isEmpty() ) {
      return sAttributeValue;
    }
    // For ids 12, 7 and 30 the result is "12,7,30".
    for( Long l : cClassId ) {
      long classId = l.longValue();
      if( sAttributeValue.length() > 0 ) {
        sAttributeValue += ",";
      }
      sAttributeValue += classId;
    }
    return sAttributeValue;
  }

  /**
   * Returns collection of symbols as one string with ';' separator.
   * 
   * @param symbols list of symbols to join.
   * @return list of symbols separated with ';' or empty string.
   */
  String createSymbolAttribute( final Collection<String> symbols ) {
    String sAttributeValue = "";
    if( (symbols == null) || symbols.isEmpty() ) {
      return sAttributeValue;
    }
    // For symbols "a.B" and "a.C" the result is "a.B;a.C".
    for( String symbol : symbols ) {
      if( sAttributeValue.length() > 0 ) {
        sAttributeValue += ";";
      }
      sAttributeValue += symbol;
    }
    return sAttributeValue;
  }

  private final ICoveragePreferences _configuration;
  private final ICoverageInfoBuilderFactory _builderFactory;
  /**
   * An empty set means no restriction on reported files.
   */
  private final Set<Long> _instrumentationScope;

  private static final Object UNMATCHED_COV_WORKAROUND = new Object();

  /** Constant for empty coverage list */
  public static final List<ICoverageInfo> _EMPTY_COVERAGE = new ArrayList<ICoverageInfo>( 0 );

  public static String ADD_LOCATION_SYMBOLS = "parasoft.jtest.coverage.report.symbols";

  /**
   * reportFile still writes this attribute, and readers find the class ids under this key.
   */
  @Deprecated
  public static final String COVERAGE_IDS_ATTRIBUTE = "covId";

}
