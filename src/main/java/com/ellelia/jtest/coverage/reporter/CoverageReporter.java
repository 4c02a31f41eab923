package com.ellelia.jtest.coverage.reporter;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.IBaseJvmFile;
import com.ellelia.jtest.coverage.api.ICoveragePreferences;
import com.ellelia.jtest.instrumentation.data.api.BytecodeAttributes;
import com.ellelia.jtest.instrumentation.reporter.core.api.ILanguageElement;
import com.ellelia.jtest.instrumentation.reporter.core.api.IRoot;
import com.ellelia.jtest.xtest.common.IStringConstants;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.coverage.api.results.ICoverageInfo;
import com.ellelia.xtest.coverage.api.results.ICoverageInfoBuilderFactory;
import com.ellelia.xtest.coverage.api.results.IStaticCoverageInfo;
import com.ellelia.xtest.results.api.IResult;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns the coverage report tree into coverage results for the requested jvm files.
 */
public class CoverageReporter implements IJtestLogger {

  private final CoverageReporterHelper _coverageFileReporter;
  private final IRoot _coverageRoot;

  /**
   * Orders coverage infos.
   */
  private static class CoverageInfoComparator implements Comparator<ICoverageInfo> {
    /**
     * {@inheritDoc}
     */
    @Override
    public int compare( final ICoverageInfo o1, final ICoverageInfo o2 ) {
      if( o1 == null ) {
        return -1; //arbitrary clip of null value to the beginning.
      }
      // Static infos sort before all others. Inside each group the order is by input name.
      if( o1 instanceof IStaticCoverageInfo ) {
        if( o2 instanceof IStaticCoverageInfo ) {
          return o1.getInput().getName().compareTo( o2.getInput().getName() );
        }
        return -1;
      }
      if( o2 instanceof IStaticCoverageInfo ) {
        return 1;
      }
      return o1.getInput().getName().compareTo( o2.getInput().getName() );
    }
  }

  /**
   * Create input data with coverage configuration.
   * 
   * @param builderFactory coverage info factory
   * @param instrumentationDataMap instrumentation data whose values make up the runtime scope of class ids
   * @param coverageRoot report root
   * @param configuration coverage configuration.
   */
  public CoverageReporter( final ICoverageInfoBuilderFactory builderFactory,
      final IRoot coverageRoot,
      final ICoveragePreferences configuration,
      final Map<String, List<Long>> instrumentationDataMap ) {
    // The runtime scope is the union of all id lists. Map keys are dropped and duplicate ids
    // collapse. An empty map gives an empty scope, which places no restriction on reported files.
    _coverageFileReporter = new CoverageReporterHelper( builderFactory, configuration, toRuntimeScope( instrumentationDataMap ) );
    _coverageRoot = coverageRoot;
  }

  private HashSet<Long> toRuntimeScope( final Map<String, List<Long>> instrumentationDataMap ) {
    final HashSet<Long> runtimeScope = new HashSet<Long>();
    for( final List<Long> value : instrumentationDataMap.values() ) {
      runtimeScope.addAll( value );
    }
    return runtimeScope;
  }

  /**
   * Returns coverage info for the given inputs, static infos sorted first.
   * 
   * @param inputs list of jvm files or classes.
   * @return list of coverage information.
   */
  public List<IResult> report( final List<ITestableInput> inputs ) {

    List<ICoverageInfo> results = new ArrayList<ICoverageInfo>();
    reportFromRoot( _coverageRoot, results, inputs );

    // Results are sorted once over all inputs, so the static infos of every file come before any
    // dynamic ones.
    Collections.sort( results, _COMPARATOR );

    // A new list is made because a List of ICoverageInfo cannot be returned as a List of IResult.
    return new ArrayList<IResult>( results );
  }

  /**
   * A null root adds nothing. An input whose project is not a child of the root is warned about
   * and skipped. Every input must be an IBaseJvmFile, or the cast fails.
   */
  void reportFromRoot( final IRoot root, final List<ICoverageInfo> resultList, final List<ITestableInput> filesToCover ) {
    if( root == null ) {
      debug( "Got null root" );
      return;
    }
    for( ITestableInput fileToCover : filesToCover ) {
      IBaseJvmFile input = (IBaseJvmFile)fileToCover;
      ILanguageElement project = root.getChild( input.getProjectName() );
      if( project != null ) {
        resultList.addAll( _coverageFileReporter.reportCoverageForFile( project, input ) );
      } else {
        warn( MessageFormat.format( Messages.COULD_NOT_FIND_COVERAGE_INFO_FOR_FILES, input.getQualifiedName() ) );
      }
    }
  }

  /*** Helper methods for development. ***/

  /**
   * Print child elements recursively.
   * 
   * @param child Child language element.
   * @param builder String builder for recursive building element.
   * @param sIndent String indent separator for child.
   */
  static void printChild( final ILanguageElement child, final StringBuilder builder, final String sIndent ) {
    // The indent is written twice while each level adds two spaces, so depth 1 is indented by 4
    // spaces and depth 2 by 8.
    builder.append( sIndent ).append( sIndent ).append( child.getQualifiedName() ).append( IStringConstants.LINE_SEPARATOR );
    for( ILanguageElement el : child.getChilds()) {
      printChild( el, builder, sIndent + "  " );
    }
  }

  /**
   * Print element and subelements for test and debug.
   * 
   * @param element language element for print.
   * @return String with all elements.
   */
  static String printElement( final ILanguageElement element ) {
    final StringBuilder builder = new StringBuilder();
    printChild( element, builder, "" );
    return builder.toString();
  }

  /**
   * Checks if coverage is reported for given element.
   * 
   * @param element language element for store coverage info
   * @param configuration configuration of coverage
   * @return boolean true if coverage is reported for element, otherwise false
   */
  static boolean shouldReport( final ILanguageElement element, final ICoveragePreferences configuration ) {
    // When synthetic methods are shown, every element is reported. Otherwise only elements marked
    // SYNTHETIC are left out, and callers skip their subtrees as well.
    if( configuration.showSyntheticMethods() ) {
      return true; //no matter what attributes element has, just show something
    }
    Set<BytecodeAttributes> bytecodeAttributes = element.getBytecodeAttributes();
    if( bytecodeAttributes.contains( BytecodeAttributes.SYNTHETIC ) ) {
      return false;
    }
    return true;
  }

  /**
   * The comparator keeps no state, so one instance serves all sorts.
   */
  private static Comparator<ICoverageInfo> _COMPARATOR = new CoverageInfoComparator();
}
