/*
 * Parses Java sources with the Eclipse JDT ASTParser and turns each resulting CompilationUnit into
 * an XAST unit wrapped in a ParsedUnitWrapper. prepare must run first, because setupParser reads
 * the compiler options it builds; without them a single-file parse ends as a null wrapper. A
 * single file goes parse, then parseAST, then parseXAST. A batch goes through parseAll, which
 * hands readable files to createASTs; XParsingRequestorWrapper collects the units by path, and
 * parseXASTs converts each one and passes it to the caller's requestor. The one ASTParser is
 * shared, so the methods that configure it are synchronized on the instance.
 */
package com.ellelia.jtest.parser.java;

import com.google.common.base.Optional;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.context.api.IJtestCompilation;
import com.ellelia.jtest.parser.IParser;
import com.ellelia.jtest.parser.ParsedUnitWrapper;
import com.ellelia.jtest.parser.api.IParserPreferences;
import com.ellelia.jtest.parser.api.java.ApiLevel;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.java.xast.XASTParser;
import com.ellelia.jtest.parser.java.xast.util.XAST2BindingCreator;
import com.ellelia.jtest.parser.service.ParserUtils;
import com.ellelia.jtest.parser.util.ConfiguredBOMInputStream;
import com.ellelia.jtest.parser.util.ParserUtil;
import com.ellelia.jtest.util.profiler.JProfiler;
import com.ellelia.xtest.common.api.inputs.IJavaTestableInput;
import com.ellelia.xtest.common.profiler.PerformanceMeter;
import com.ellelia.xtest.common.profiler.Profiler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FileASTRequestor;

public class JavaParser implements IParser<IJavaFile, IXCompilationUnit>, IJtestLogger {

  /** Profiler for this class and its nested classes. */
  static final Profiler PROFILER = Profiler.getProfiler(
      "parser.java.profiler.id");

  /** Version of Java API the parser will use. */
  static final int API_LEVEL = 21;

  /**
   * Parser for all compilation units, created for {@link #API_LEVEL}.
   */
  private final ASTParser _parser;
  /**
   * Builds a CompilerOptions for each compilation passed to prepare.
   */
  private final CompilerOptions.Provider _optionsProvider = new CompilerOptions.Provider();
  /**
   * Null until prepare runs, and replaced on every later prepare.
   */
  private CompilerOptions _compilerOptions;

  private final IParserPreferences _parserPreferences;

  /**
   * Creates JavaParser configured by the given preferences.
   * @param preferences the user preferences
   */
  public JavaParser(IParserPreferences preferences) {
    // Created once and reused; JDT resets a parser after each createAST or createASTs call, so
    // setupParser must run before every use.
    _parser = ASTParser.newParser(API_LEVEL);
    _parserPreferences = preferences;
  }

  /**
   * Parses given source file and generates a compilation unit.
   * @return parser wrapper;
   */
  @Override
  public ParsedUnitWrapper<IXCompilationUnit> parse(IJavaFile file) {

    PerformanceMeter meter = PROFILER.getMeter(this.getClass(), "Parse single file");
    JProfiler.Token token = JProfiler.beginTrace("Parser", "singlefile");
    // The finally block stops the meter and the trace token on every path, including failures.
    meter.start();
    try {
      CompilationUnit cunit = parseAST(file);
      // Compile errors and XAST failures come back as wrappers from parseXAST rather than as
      // exceptions.
      return parseXAST(file, cunit, _parserPreferences, _parserPreferences.isXASTSimpleMode(), ApiLevel.getApiLevel(API_LEVEL));
    } catch (final IOException ioe) {
      error("Source read exception ", ioe);
      return ParsedUnitWrapper.createNullWrapper(file, ioe, _parserPreferences.isIgnoreParseErrors());
    } catch (final Throwable th) {
      error("Parse error! Runtime exception caught ", th);
      return ParsedUnitWrapper.createNullWrapper(file, th, _parserPreferences.isIgnoreParseErrors());
    } finally {
      token.finished();
      meter.stop();
    }
  }

  @Override
  public synchronized void parseAll(final List<IJavaFile> files, final IParser.IRequestor<IJavaFile, IXCompilationUnit> p_requestor) {
    debug(MessageFormat.format("JavaParser.parseAll method invoked, number of files to parse:{0} threadId={1}", files.size(), Thread.currentThread().getId()));
    PerformanceMeter meter = PROFILER.getMeter(this.getClass(), "Parse many files");
    JProfiler.Token token = JProfiler.beginTrace("Parser", "manyfiles");
    meter.start();

    // Configures the parser once for the whole batch; createASTs below uses that configuration.
    this.setupParser();
    final int size = files.size();
    final List<String> sourceFiles = new ArrayList<String>(size);
    final List<String> sourceEncodings = new ArrayList<String>(size);
    for (IJavaFile cFile : files) {
      File fileLocation = cFile.getFileLocation();
      // Files with no location, non-files and unreadable files are skipped. Those with a location
      // still sit in the requestor's map, so parseXASTs reports them as not parsed.
      if (fileLocation != null && fileLocation.isFile() && fileLocation.canRead()) {
        sourceFiles.add(fileLocation.getAbsolutePath());
        // Keeps the two lists the same length, so each file starts with the project's default
        // encoding.
        sourceEncodings.add(_compilerOptions.getEncoding());
      }
    }
    checkBoms(sourceFiles, sourceEncodings);
    final XParsingRequestorWrapper xParsingRequestor = new XParsingRequestorWrapper(files, p_requestor);
    try {
      // No binding keys and no progress monitor are passed; JDT delivers each built AST through
      // acceptAST on the wrapper.
      _parser.createASTs(sourceFiles.toArray(new String[sourceFiles.size()]),
          sourceEncodings.toArray(new String[sourceEncodings.size()]),
          new String[0], xParsingRequestor, null);
      xParsingRequestor.parseXASTs();
    } catch (Exception e) {
      error(e);
    } finally {
      token.finished();
      meter.stop();
    }
  }
  
  /**
   * When BOM recognition is enabled, replaces the encoding of each source file that starts with a BOM.
   */
  private void checkBoms( final List<String> sourceFiles, final List<String> sourceEncodings ) {
    // Defaults to "default"; only the value "recognize" turns on BOM detection.
    String parserBomProperty = _parserPreferences.getContext().getPreferences().getProperty( "jtest.parser.bom", "default" );
    if( "recognize".equals( parserBomProperty ) ){
      int i = 0;
      for( String sourceFile: sourceFiles ) {
        try( ConfiguredBOMInputStream is = new ConfiguredBOMInputStream( new FileInputStream( new File( sourceFile ) ) ) ) {
          if( is.hasBOM() ) {
            // The charset named by the BOM overrides the default encoding for this file.
            sourceEncodings.set( i, is.getBOMCharsetName() );
          }
          i++;
        } catch( IOException e ) {
          error( e );
        }
      }
    }
  }

  @Override
  public synchronized void prepare(IJtestCompilation compilation) {
    // Options depend on the compilation and the preferences, so a new compilation must be prepared
    // before parsing its files.
    _compilerOptions = _optionsProvider.forCompilation(compilation, _parserPreferences);
  }

  private void setupParser() {
    _parser.setCompilerOptions(_compilerOptions.getOptions());
    // The final false keeps the running VM's boot classpath out of the environment, so only the
    // configured classpath is used.
    _parser.setEnvironment(_compilerOptions.getClasspath(),
        _compilerOptions.getSourcepath(), _compilerOptions.getEncodings(),
        false);
    _parser.setResolveBindings(_parserPreferences.isResolveBindings());
  }

  private synchronized CompilationUnit parseAST(IJavaFile file) throws IOException {
    setupParser(); // reset parser configuration for each parsing
    // Uses the file's own encoding when it has one; otherwise ParserUtils gets an absent value.
    _parser.setSource(
        ParserUtils.readFile(file.getResource(), _parserPreferences, Optional.fromNullable(file.getEncoding())));
    // JDT needs a unit name to resolve bindings for source given as characters.
    _parser.setUnitName(makeUnitName(file));
    return (CompilationUnit) _parser.createAST(null);
  }

  /**
   * Get binding creator instance for creating bindings out of xast.
   * @return an instance of binding creator
   */
  public static IXBindingCreator getBindingCreator() {
    return _BINDING_CREATOR;
  }

  /**
   * Generate AST compilation Unit name;
   * @return unique name
   */
  static String makeUnitName(IJavaFile file) {
    // For project "core" and relative path "src/A.java", this gives "/core/src/A.java".
    return "/" + file.getProjectName() + "/" + file.getProjectRelativePath();
  }

  /**
   * Unified parse xast method.
   *
   * @param cunit  AST compilation Unit
   * @return new parser wrapper.
   */
  private static ParsedUnitWrapper<IXCompilationUnit> parseXAST(IJavaFile file, CompilationUnit cunit,
      IParserPreferences preferences, final boolean xastParserDisabled, ApiLevel apiLevel) {

    if ((cunit != null) && (file != null)) {
      final String sCompileErrors = ParserUtil.getCompileError(cunit, 1);
      boolean isModuleInfo = false;
      // When parse errors are not ignored, any compile error rejects the file, except for
      // module-info.java. That file is flagged so its errors are not passed on to XASTParser.
      if (!preferences.isIgnoreParseErrors()) {
        if (sCompileErrors != null && !file.getName().endsWith( "module-info.java" )) {
          return ParsedUnitWrapper.createNullWrapper(file, sCompileErrors, preferences.isIgnoreParseErrors());
        } else if (file.getName().endsWith( "module-info.java" )){
          isModuleInfo = true;
        }
      }
      try {
        // When errors are ignored, isModuleInfo stays false and the compile errors, if any, go to
        // XASTParser with the unit.
        return XASTParser.parse(file, cunit, preferences, preferences.isXASTSimpleMode(), apiLevel,
            isModuleInfo ? null : sCompileErrors);
      } catch (final Throwable cause) {
        StaticLogger.error("Parsing error in file: " + file.getQualifiedName() + ':' + cause.getMessage(), cause);
        // If XAST conversion throws, the compile error text is reported instead of the exception
        // whenever there is one.
        if (sCompileErrors != null) {
          return ParsedUnitWrapper.createNullWrapper(file, sCompileErrors, preferences.isIgnoreParseErrors());
        }
        return ParsedUnitWrapper.createNullWrapper(file, cause, preferences.isIgnoreParseErrors());
      }
    }

    // Reached only when the file or the unit is null.
    final String sExceptionMesg = getErrorMessage(file, cunit);

    return ParsedUnitWrapper.createNullWrapper(file, sExceptionMesg, preferences.isIgnoreParseErrors());
  }

  private static String getErrorMessage(IJavaFile file, CompilationUnit cunit) {
    boolean isNullCunit = (cunit == null);
    boolean isNullFile = (file == null);

    if (isNullCunit) {
      if (isNullFile) {
        return "Cannot parse null file"; //NON-NLS
      }
      return "Cannot create a compilation unit of file " + file.getQualifiedName(); //NON-NLS
    }

    // Reached when the file is null but the unit is not.
    return "Given null file for compilation unit" + cunit.toString(); //NON-NLS
  }

  /**
   * Generate AST with bindings and then XAST.
   *
   */
  private class XParsingRequestorWrapper extends FileASTRequestor implements IJtestLogger {

    private final IParser.IRequestor<IJavaFile, IXCompilationUnit> _requestor;
    /**
     * Maps each absolute path to its file, so paths that createASTs reports back can be matched to
     * files.
     */
    private Map<String, IJavaFile> _pathsOfFiles;
    /**
     * Filled by acceptAST in the order JDT delivers the units.
     */
    private Map<IJavaFile, CompilationUnit> _compilationUnits;

    /**
     * @param files list of files with parsing data
     * @param requestor a requestor used to return parsing results
     */
    XParsingRequestorWrapper(List<IJavaFile> files, IParser.IRequestor<IJavaFile, IXCompilationUnit> requestor) {
      _requestor = requestor;
      final int size = files.size();

      _pathsOfFiles = new HashMap<String, IJavaFile>(size);
      for (IJavaFile file : files) {
        if (file.getFileLocation() != null) {
          // Keys use the same absolute paths that parseAll passes to createASTs; files without a
          // location are left out entirely.
          _pathsOfFiles.put(file.getFileLocation().getAbsolutePath(), file);
        }
      }

      _compilationUnits = new HashMap<IJavaFile, CompilationUnit>(size);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void acceptAST(final String sourceFilePath, final CompilationUnit ast) {
      // A path not in the map gives null, which is stored as a null key; parseXAST then returns a
      // null wrapper for it.
      IJavaFile file = _pathsOfFiles.get(sourceFilePath);
      _compilationUnits.put(file, ast);
    }

    /**
     * Parse xasts from the list of compilation units.
     *
     */
    void parseXASTs() {
      // _pathsOfFiles is nulled below, so any call after the first returns at once.
      if (_pathsOfFiles == null) {
        return;
      }

      // check if there is some file that wasn't parsed
      List<String> notParsedFiles = _pathsOfFiles.values().stream()
          .filter((it) -> !_compilationUnits.containsKey(it))
          .map(IJavaTestableInput::getQualifiedName)
          .collect(Collectors.toList());

      if (!notParsedFiles.isEmpty()) {
        error(new StringBuilder()
            .append("Cannot parse the following files: ")
            .append(notParsedFiles.toString()).toString());
      }

      // Drops the path map, which is no longer needed once the unparsed check is done.
      _pathsOfFiles = null;

      for (Map.Entry<IJavaFile, CompilationUnit> entry : _compilationUnits.entrySet()) {

        IJavaFile file = entry.getKey();
        CompilationUnit cUnit = entry.getValue();

        // Every unit is converted with the same preferences and API level as a single-file parse,
        // so batch and single results match.
        ParsedUnitWrapper<IXCompilationUnit> wrapper = parseXAST(file, cUnit, _parserPreferences, _parserPreferences.isXASTSimpleMode(), ApiLevel.getApiLevel(API_LEVEL));
        _requestor.accept(file, wrapper);
      }

      // Releases the units once every result has been handed to the requestor.
      _compilationUnits = null;
    }
  }

  /**
   * A single creator shared by all parsers through getBindingCreator.
   */
  private static final IXBindingCreator _BINDING_CREATOR = new XAST2BindingCreator();
}
