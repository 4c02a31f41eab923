package com.ellelia.jtest.plugin;

import com.ellelia.jtest.common.globs.AntPathMatcher;
import com.ellelia.jtest.common.util.PropertiesUtil;
import com.ellelia.jtest.data.api.ICompilationData;
import com.ellelia.jtest.execution.runtime.api.IAgentConsts;
import com.ellelia.jtest.plugin.api.IPluginCoverage;
import com.ellelia.jtest.util.EJDKVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Queue;
import java.util.Set;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.io.IOUtils;

/**
 * Utility class which contains methods helping manage coverage transformer settings.
 */
@SuppressWarnings("nls")
public class CoverageUtil {

  /**
   * File separator character is different than '/'.
   * Necessity to deal with agent settings properties tricks.
   */
  private static final boolean _WRONG_SEPARATOR = '/' != File.separatorChar;

  private static final String _RUNTIME_JAR_PATH_RELATIVE = "/integration/coverage/runtime.jar";
  /** File pattern sufix. */
  public static final String _FILE_PATTERN_SUFIX = "/*";
  private static final String _DOT_CLASS_SUFFIX = ".class";
  private static final String _DOT_JAVA_SUFFIX = ".java";
  private static final String _DOT_GROOVY_SUFFIX = ".groovy";
  /**
   * 5 for ".java" and 7 for ".groovy". These are used to cut the source suffix off relative paths.
   */
  private static final int _DOT_JAVA_SUFFIX_LENGTH = _DOT_JAVA_SUFFIX.length();
  private static final int _DOT_GROOVY_SUFFIX_LENGTH = _DOT_GROOVY_SUFFIX.length();

  private static final String _AGENT_VM_ARG_PARAMS_FORMAT           = " -javaagent:\"%s\"=%s";
  private static final String _AGENT_VM_ARG_PARAMS_FORMAT_NO_QUOTES = " -javaagent:%s=%s";
  private static final String _AGENT_VM_ARG_QUOTE                   = "\"";
  private static final String _AGENT_VM_ARG_EQUALS                  = "=";


  /**
   * Returns runtime.jar located in the home directory.
   * 
   * @param home
   * @return
   * @throws FileNotFoundException
   *           Thrown when runtime.jar does not exist.
   */
  public static File getCoverageRuntimeJar(String home) throws FileNotFoundException {
    return CoverageUtil.getCoverageRuntimeJar(new File(home));
  }

  /**
   * Returns runtime.jar located in the home directory.
   * 
   * @param home
   * @return
   * @throws FileNotFoundException
   *           Thrown when runtime.jar does not exist.
   */
  public static File getCoverageRuntimeJar(File home) throws FileNotFoundException {
    // The jar is resolved inside the home directory, and its existence is checked before it is
    // returned.
    File runtimeJar = new File(home, _RUNTIME_JAR_PATH_RELATIVE);
    if (!runtimeJar.exists()) {
      throw new FileNotFoundException(String.format("Path of runtime.jar %s does not exists.", runtimeJar.getPath())); //$NON-NLS-1$
    }
    return runtimeJar;
  }

  /**
   * Creates VM arg which will cause JVM of application under coverage
   * to start agent with given settings.
   * 
   * @param agentFile
   *          Agent to be started.
   * @param settingsFile
   *          File with agent settings.
   * @return VM argument which will reference agent file and settings file.
   * @throws FileNotFoundException
   *           Agent or agent settings do not exist.
   */
  public static String createAgentVmArg(File agentFile, File settingsFile, EJDKVersion version) throws FileNotFoundException {
    return createAgentVmArg(agentFile, settingsFile, false, version);
  }

  /**
   * Creates VM arg which will cause JVM of application under coverage
   * to start agent with given settings.
   * 
   * @param agentFile
   *          Agent to be started.
   * @param settingsFile
   *          File with agent settings.
   * @param version 
   * @return
   * @throws FileNotFoundException
   *           Agent or agent settings do not exist.
   */
  public static List<String> createAgentVmArgAsList(File agentFile, File settingsFile, EJDKVersion version)
      throws FileNotFoundException {
    return createAgentVmArgAsList(agentFile, settingsFile, false, version);
  }

  /**
   * Creates VM arg which will cause JVM of application under coverage to start agent with given settings.
   * @param agentFile
   *          Agent to be started.
   * @param settingsFile
   *          File with agent settings.
   * @param forceQuote
   *          True to surround arg parts with quotes regardless path separator.
   * @param jdkVersion
   * @return VM argument which will reference agent file and settings file.
   * @throws FileNotFoundException
   *           Agent or agent settings do not exist.
   */
  public static String createAgentVmArg(File agentFile, File settingsFile, boolean forceQuote, EJDKVersion jdkVersion)
      throws FileNotFoundException {
    List<String> createAgentVmArgAsList = createAgentVmArgAsList(agentFile, settingsFile, forceQuote, jdkVersion);
    StringBuilder sb = new StringBuilder();
    String space = "";
    // Joins the arguments with single spaces and no leading or trailing blank.
    for(String vmArg : createAgentVmArgAsList) {
      sb.append(space);
      sb.append(vmArg);
      space = " "; //$NON-NLS-1$
    }
    return sb.toString();
  }

  /**
   * Creates VM arg which will cause JVM of application under coverage
   * to start agent with given settings.
   * 
   * @param agentFile
   *          Agent to be started.
   * @param settingsFile
   *          File with agent settings.
   * @param forceQuote
   *          True to surround arg parts with quotes regardless path separator.
   * @param jdkVersion
   * @return VM argument which will reference agent file and settings file.
   * @throws FileNotFoundException
   *           Agent or agent settings do not exist.
   */
  public static List<String> createAgentVmArgAsList(File agentFile, File settingsFile, boolean forceQuote,
      EJDKVersion jdkVersion) throws FileNotFoundException {
    ArrayList<String> result = new ArrayList<String>();
    // Settings are checked before the agent, so when both are missing only the settings path is
    // reported.
    if (settingsFile == null || !settingsFile.exists()) {
      throw new FileNotFoundException("Not existing location of Jtest Agent settings: " + settingsFile); //$NON-NLS-1$
    }
    if (agentFile == null || !agentFile.exists()) {
      throw new FileNotFoundException("Not existing location of Jtest Agent jar: " + agentFile); //$NON-NLS-1$
    }

    StringBuilder command = new StringBuilder(IAgentConsts.SETTINGS_PARAM.name());
    command.append(_AGENT_VM_ARG_EQUALS);
    // The settings path is quoted when the platform separator is not '/' or when quoting is
    // forced. Both quote checks must agree so the quotes stay paired.
    if (_WRONG_SEPARATOR || forceQuote) {
      command.append(_AGENT_VM_ARG_QUOTE);
    }
    command.append(checkSeparator(settingsFile.getAbsolutePath()));
    if (_WRONG_SEPARATOR || forceQuote) {
      command.append(_AGENT_VM_ARG_QUOTE);
    }
    result.add(formatAgentVMParams(agentFile, forceQuote, command));
    return appendKryoSuppress(result, jdkVersion);
  }

  private static List<String> appendKryoSuppress(List<String> vmArgs, EJDKVersion version) {
    // On JDK 9 and later a second argument is appended. The list passed in must therefore be
    // mutable.
    if (version.isJDKEqualsOrHigher(EJDKVersion.JDK9)) {
      // Extra vm param - suppresses Kryo's illegal reflective access warning
      vmArgs.add("--add-opens=java.base/java.nio=ALL-UNNAMED");
    }
    return vmArgs;
  }

  /**
   * @param agentFile
   * @param forceQuote
   * @param command
   * @return
   */
  protected static String formatAgentVMParams(File agentFile, boolean forceQuote, StringBuilder command) {
    // The format strings start with a space, which trim removes, so the list entry has no leading
    // blank. The agent path is quoted under the same condition as the settings path.
    return !_WRONG_SEPARATOR && !forceQuote
        ? String.format(_AGENT_VM_ARG_PARAMS_FORMAT_NO_QUOTES,
            checkSeparator(agentFile.getAbsolutePath()), command.toString()).trim()
        : String.format(_AGENT_VM_ARG_PARAMS_FORMAT,
            checkSeparator(agentFile.getAbsolutePath()), command.toString()).trim();
  }

  /**
   * Returns a wildcard include for empty list.
   * 
   * @param includes
   * @return List with one "**" include if given list is null or empty. Otherwise list which was given.
   */
  public static List<String> wildcardIfEmpty(List<String> includes) {
    if (includes == null || includes.isEmpty()) {
      // "**" includes everything. The returned list is immutable, so callers must not add to it.
      return Collections.singletonList("**"); //$NON-NLS-1$
    }
    return includes;
  }

  /**
   * Scans projects for class files and creates include
   * for covered classes.
   * 
   * @param projects
   *          List of projects which belong to a common configuration.
   * @return List of includes for classes belonging to given projects.
   */
  public static List<String> scanForIncludes(Collection<PluginProject> projects) {
    Set<ICompilationData> compilations = new HashSet<ICompilationData>();
    for (PluginProject project : projects) {
      compilations.addAll(project.getCompilations());
    }
    return scanCompilationsForIncludes(compilations);
  }

  /**
   * Scans compilations for class files and creates include
   * for covered classes.
   *
   * @param compilations
   *          List of compilations.
   * @return List of includes for compilations.
   */
  public static List<String> scanCompilationsForIncludes(Collection<ICompilationData> compilations) {
    // A linked set keeps source paths in first-seen order and drops duplicates shared by
    // compilations.
    final Set<String> dirs = new LinkedHashSet<String>();
    IScanner scanner = new IScanner() {

      @Override
      public String scan(PathElement classElement) {
        String packagePath = classElement.getPackagePath();
        if (packagePath == null) {
          // A null package path means the file sits directly in a source root, so the include
          // covers the default package.
          return "*";
        }
        packagePath = checkSeparator(packagePath);
        return packagePath + _FILE_PATTERN_SUFIX;
      }
    };

    for (ICompilationData compilation : compilations) {
      dirs.addAll(compilation.getSourcepath());
    }
    Queue<PathElement> elements = scanForRootSourcepathElements(dirs);
    return new ArrayList<String>(scanForIncludes(elements, scanner, true));
  }

  /**
   * Scans project for test file and creates include
   * for test classes.
   * 
   * @param project
   *          Project to be scanned.
   * @return List of includes for classes belonging to given project.
   */
  public static List<String> scanForTestIncludes(PluginProject project) {
    return scanCompilationsForTestIncludes(project.getCompilations());
  }

  /**
   * Scans compilations for test file and creates include
   * for test classes.
   *
   * @param compilations
   * @return List of includes for test classes belonging to given compilations.
   */
  public static List<String> scanCompilationsForTestIncludes(Collection<ICompilationData> compilations) {
    // The set removes includes repeated across compilations, so the result order is not defined.
    Set<String> testIncludes = new HashSet<String>();
    final AntPathMatcher matcher = new AntPathMatcher();
    for (ICompilationData compilation : compilations) {
      final Collection<String> testPatterns = toRelativePatterns(compilation.getSourcepath(), compilation.getTests());
      // A compilation with no test patterns under its source paths contributes nothing.
      if (testPatterns.isEmpty()) {
        continue;
      }

      IScanner classScanner = new IScanner() {

        @Override
        public String scan(PathElement classElement) {
          String path = checkSeparator(classElement.getRelativePath());
          for (String pattern : testPatterns) {
            if (matcher.match(pattern, path)) {
              // Swaps the source suffix for ".class". For example, "com/x/FooTest.java" minus 5
              // chars gives "com/x/FooTest.class", and "a/B.groovy" minus 7 gives "a/B.class".
              return path.substring(0, path.length() - classElement.getDotSuffix()).concat(_DOT_CLASS_SUFFIX);
            }
          }
          return null; // return null - only test classes are included
        }
      };
      Queue<PathElement> classpathElements = scanForRootSourcepathElements(compilation.getSourcepath());
      testIncludes.addAll(scanForIncludes(classpathElements, classScanner, true));
    }
    return new ArrayList<String>(testIncludes);
  }

  /**
   * Switches file separator char to '/' if file separator char is different than '/'.
   * 
   * @param path
   * @return Path with '/' separators.
   */
  public static String checkSeparator(String path) {
    // Only rewrites on platforms whose separator is not '/'. Null is passed through unchanged.
    if (_WRONG_SEPARATOR && path != null) {
      return path.replace(File.separatorChar, '/');
    }
    return path;
  }

  /**
   * Extends VM args with an additional arg separated with space.
   * 
   * @param vmArgs
   * @param newArg
   * @return vmArgs with newArg added to its end.
   */
  public static String extendVmArgs(String vmArgs, String newArg) {
    if (vmArgs == null || vmArgs.length() == 0) {
      return newArg;
    }
 
    // Avoids a double space when vmArgs already ends with one.
    return vmArgs.endsWith(" ") ? vmArgs + newArg : vmArgs + " " + newArg; //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * Transforms given absolute patterns to relative patterns. May remove some patterns 
   * that are not in relation to given compilation.
   */
  private static Collection<String> toRelativePatterns(List<String> absoluteDirPaths, List<String> absolutePatterns) {
    // An empty result makes the caller skip this compilation. The returned list is immutable.
    if (absolutePatterns.isEmpty() || absoluteDirPaths.isEmpty()) {
      return Collections.emptyList();
    }
    Set<String> relativePatterns = new HashSet<String>();
    List<String> patterns = new LinkedList<String>(absolutePatterns);
    for (String absoluteDirPath : absoluteDirPaths) {
      Iterator<String> patternIter = patterns.iterator();
      // Stops early once every pattern has been assigned to a directory.
      if (!patternIter.hasNext()) {
        break; // no more elements to process
      }
      
      String dirPath = checkSeparator(absoluteDirPath);
      int pathLength = dirPath.length();
      
      while (patternIter.hasNext()) {
        String pattern = patternIter.next();
        if (pattern.indexOf(dirPath) == 0) {
          relativePatterns.add(pattern.substring(pattern.indexOf(dirPath) + pathLength + 1)); // pathLength + 1 to remove also '/' char
          // A pattern that has been matched is removed, so it is made relative only to the first
          // source directory that prefixes it.
          patternIter.remove();
        }
      }
    }
    return relativePatterns; // leftover patterns in patterns list are filtered out
  }

  /**
   * Interface responsible for scanning specific kinds of files, (e.g. source files, class files, etc.)
   * and handling results.
   */
  public interface IScanner {
    /**
     * Scans given path element and handles obtained results.
     * @param pathElement
     * @return
     */
    String scan(PathElement pathElement);
  }

  /**
   * Interface responsible for providing path elements.
   */
  interface IPathElementProvider {
    /**
     * Creates path element for given file based on given path element (which is more general one).
     * @param fileElement File element.
     * @param pathElement Path element that is more general than <code>fileElement</code>.
     * @return
     */
    PathElement provideFor(File fileElement, PathElement pathElement);
  }

  /**
   * Performs iterative scans of given path elements using given scanner.
   * @param elements
   * @param scanner
   * @param bUsePackageConvention
   * @param pathElementProvider
   * @return
   */
  static Collection<String> scanForIncludes(Queue<PathElement> elements, IScanner scanner, boolean bUsePackageConvention, IPathElementProvider pathElementProvider) {
    Set<String> includes = new HashSet<String>();
    PathElement element;
    String includePattern;
    StringBuilder sb;
    // Breadth-first walk. Directories enqueue their children, and only CLASS elements produce
    // includes, so other files and OTHER entries are dropped.
    while (!elements.isEmpty()) {
      element = elements.poll();
      
      switch (element.getType()) {
      case CLASS:
        includePattern = scanner.scan(element);
        if (includePattern != null) {
          if (bUsePackageConvention) {
            includes.add(includePattern);
          }
          else {
            sb = new StringBuilder(includePattern.substring(0, includePattern.length() - 1)); // remove '*'
            sb.append(element.getFile().getName());
            includes.add(sb.toString());
          }
        }
        break;
      case FILE:
        continue;
      case DIR:
        if (element != null && element.getFiles() != null) {
          for (File fileElement : element.getFiles()) {
            // Children keep the root's basedir, so their relative paths stay rooted at the source
            // directory rather than at the subdirectory.
            elements.add(pathElementProvider.provideFor(fileElement, element));
          } 
        }
        break;
      default:
        break;
      }
    }
    return includes;
  }

  /**
   * Performs iterative scans of given path elements using given scanner.
   * @param elements
   * @param scanner
   * @param bUsePackageConvention 
   * @return
   */
  public static Collection<String> scanForIncludes(Queue<PathElement> elements, IScanner scanner, boolean bUsePackageConvention) {
    return scanForIncludes(elements, scanner, bUsePackageConvention, new IPathElementProvider() {

      @Override
      public PathElement provideFor(File fileElement, PathElement pathElement) {
        // The new element inherits the root source directory as its basedir.
        return new PathElement(fileElement, pathElement.getBasedir());
      }
      
    });
  }

  /**
   * Creates coverage agent settings.
   * @param projects
   *          List of projects which belong to a common configuration.
   * @param coverage
   * @param runtimeDataPath
   * @param isServerEnabled
   * @param autostartAgent
   * @return Coverage agent settings.
   */
  public static Properties createAgentSettings(Collection<PluginProject> projects, IPluginCoverage coverage,
      String runtimeDataPath, boolean isServerEnabled,  boolean autostartAgent, boolean enableJacoco) {
    Properties settings = new Properties();
    // Scanned includes come first and the configured ones follow. The wildcard applies only when
    // both are empty.
    List<String> includes = new ArrayList<String>(scanForIncludes(projects));
    List<String> excludes = new ArrayList<String>();
    
    if (coverage != null) {
      includes.addAll(coverage.getIncludes());
      excludes.addAll(coverage.getExcludes());
    }

    PropertiesUtil.addListProperty(settings, IAgentConsts.INCLUDES_PARAM.property(), wildcardIfEmpty(includes));
    PropertiesUtil.addListProperty(settings, IAgentConsts.EXCLUDES_PARAM.property(), excludes);

    if (runtimeDataPath != null) {
      settings.setProperty(IAgentConsts.RUNTIME_DATA_PARAM.property(), runtimeDataPath);
    }
    // Stored as the text "true" or "false".
    settings.setProperty(IAgentConsts.SERVER_ENABLED.property(), new Boolean(isServerEnabled).toString());
    settings.setProperty(IAgentConsts.AUTOSTART.property(), Boolean.toString(autostartAgent));
    // Test association is always written as false here.
    settings.setProperty(IAgentConsts.ASSOCIATE_TESTS_WITH_COVERAGE.property(), Boolean.toString(false));
    settings.setProperty(IAgentConsts.JACOCO_MODE.property(), Boolean.toString(enableJacoco));
    return settings;
  }

  /**
   * Stores properties to files. Old version of the file will be overwritten.
   * 
   * @param settings
   * @param settingsFile
   * @throws Exception Thrown when folder with given name exists.
   */
  public static void storeProperties(Properties settings, File settingsFile) throws Exception {
    // A directory at the target path is rejected before anything is deleted.
    if (settingsFile.isDirectory()) {
      throw new Exception("File " + settingsFile + " is a directory.");           //$NON-NLS-1$ //$NON-NLS-2$
    }

    if (settingsFile.isFile()) {
      settingsFile.delete();
    }
    // Ensuring that the folder exists
    settingsFile.getParentFile().mkdirs();

    FileOutputStream out = null;
    try {
      out = new FileOutputStream(settingsFile);
      settings.store(out, "Jtest Agent settings."); //$NON-NLS-1$
    } finally {
      // closeQuietly swallows close errors, so a failed final flush is not reported.
      IOUtils.closeQuietly(out);
    }
  }

  /**
   * Creates path element list for given collection of source paths.
   * @param dirs
   * @return Path element list for given collection of source paths.
   */
  private static Queue<PathElement> scanForRootSourcepathElements(Collection<String> dirs) {
    // Only the direct children of each source root are queued, each with that root as basedir.
    // Missing roots, non-directories and null entries are skipped silently.
    Queue<PathElement> elements = new LinkedList<PathElement>();
    for (String dir : dirs) {
      if (dir == null) {
        continue;
      }
      File sourceDirFile = new File(dir);
      if (!sourceDirFile.exists()) {
        continue;
      }

      File[] files = sourceDirFile.listFiles();
      if (files == null) {
        continue; // not a directory
      }
      for (File file : files) {
        if (file != null && file.exists()) {
          elements.offer(new PathElement(file, sourceDirFile));
        }
      }
    }
    return elements;
  }
  
  /**
   * Classifies files in four categories.
   */
  enum PathElementType {
    CLASS, FILE, DIR, OTHER;
  }

  /**
   * Element of filesystem.
   */
  public static class PathElement {

    private final File _file;
    private final File _basedir;
    private final PathElementType _type;
    private String _fileType;

    public PathElement(File element, File basedir) {
      _file = element;
      _basedir = basedir;

      if (_file == null) {
        _type = PathElementType.OTHER;
      } else if (_file.isFile()) {
        // Suffix order matters. The first match sets the type, and files with any other suffix
        // become FILE, which scanning ignores.
        if (_file.getName().endsWith(_DOT_CLASS_SUFFIX)) {
          _type = PathElementType.CLASS;
          _fileType = _DOT_CLASS_SUFFIX;
        } else if (_file.getName().endsWith(_DOT_JAVA_SUFFIX)) {
          _type = PathElementType.CLASS;
          _fileType = _DOT_JAVA_SUFFIX;
        } else if (_file.getName().endsWith(_DOT_GROOVY_SUFFIX)) {
          _type = PathElementType.CLASS;
          _fileType = _DOT_GROOVY_SUFFIX;
        } else {
          _type = PathElementType.FILE;
          // FILE elements still get the ".java" type, although scanning never reads it for them.
          _fileType = _DOT_JAVA_SUFFIX;
        }
      } else if (_file.isDirectory()) {
        _type = PathElementType.DIR;
      } else {
        _type = PathElementType.OTHER;
      }
    }

    PathElementType getType() {
      return _type;
    }

    public String getPackagePath() {
      return getRelativePath(_basedir, _file.getParentFile());
    }

    String getRelativePath() {
      return getRelativePath(_basedir, _file);
    }

    File getBasedir() {
      return _basedir;
    }

    File getFile() {
      return _file;
    }

    /**
     * listFiles may return null for an unreadable directory, and the scan checks for that.
     */
    File[] getFiles() {
      if (_type == PathElementType.DIR)
        return _file.listFiles();
      else
        return new File[0];
    }

    /**
     * Returns ".class" length for class files, ".java" length for java files, otherwise ".groovy" length.
     */
    int getDotSuffix() {
      if (_DOT_CLASS_SUFFIX.equals(_fileType))
        return _DOT_CLASS_SUFFIX.length();
      // DIR and OTHER elements have no file type and fall through to the ".groovy" length.
      if (_fileType != null && _fileType.equals(_DOT_JAVA_SUFFIX))
        return _DOT_JAVA_SUFFIX_LENGTH;
      else
        return _DOT_GROOVY_SUFFIX_LENGTH;
    }

    private static String getRelativePath(File base, File file) {
      // Null means the file is the base itself, so a file directly in a source root has no package
      // path.
      if (file == null || file.equals(base)) {
        return null;
      }
      // The +1 also strips the separator after the base. For example, base "/p/src" and file
      // "/p/src/com/x/A.java" give "com/x/A.java". The file must lie under the base.
      return file.getAbsolutePath().substring(base.getAbsolutePath().length() + 1);
    }

    @Override
    public String toString() {
      return _file.toString();
    }
  }

  /**
   * Interface responsible for providing projects' files for processing, e.g. by storing them in a JAR.
   */
  public interface IProjectStorage {

    /**
     * Provides file for processing. Exact behavior depends on implementation, e.g. may require to create file,
     * may operate on new or old file.
     * @param project Project to be stored for further processing.
     * @param nice Additional string fragment which may be reused in file name.
     * @return File for further processing.
     */
    File store(PluginProject project, String nice);
  }
  
  /**
   * Adds files to monitoring kit.
   */
  public static void storeMonitoringKit(File coverageXml, File agentSettings, File destination, File home, File temp)
      throws Exception {
    if (!coverageXml.isFile()) {
      throw new Exception(String
          .format(
              "Coverage report \"%s\" does not exist.\nIf report has been generated succesfully check whether \"settings\" or \"property\" parameters do not override \"report\" parameter.",
              coverageXml));
    }
    if (home == null || !home.exists()) {
      throw new Exception(String.format("Jtest installation directory %s does not exist. Check \"home\" parameter", home));
    }

    // Parent folders of the kit archive are created before the zip stream opens it.
    destination.getParentFile().mkdirs();
    final File agent = new File(home, "integration/coverage/agent.jar");

    ZipArchiveOutputStream zipOutput = null;
    File agentSh = null;
    File agentBat = null;
    try {
      // Every kit entry is placed under this folder inside the archive.
      final String monitorPrefix = "monitor/";
      agentSh = copyResource("com/ellelia/jtest/plugin/monitor/agent.sh", new File(temp, "agent.sh"));
      agentBat = copyResource("com/ellelia/jtest/plugin/monitor/agent.bat", new File(temp, "agent.bat"));

      zipOutput = new ZipArchiveOutputStream(destination);
      // The shell script is marked executable (0755). All other entries are read/write for the
      // owner only, plus read for others (0644).
      addEntryToArchive(zipOutput, monitorPrefix + agentSh.getName(), agentSh, 0755);
      addEntryToArchive(zipOutput, monitorPrefix + agentBat.getName(), agentBat, 0644);
      addEntryToArchive(zipOutput, monitorPrefix + agent.getName(), agent, 0644);
      addEntryToArchive(zipOutput, monitorPrefix + agentSettings.getName(), agentSettings, 0644);
      addEntryToArchive(zipOutput, monitorPrefix + "static_coverage.xml", coverageXml, 0644);
      // Inputs are deleted only after every entry has been written. If an IOException occurs they
      // are kept, because control jumps to the catch.
      zipOutput.close();
      final File[] toDelete = { coverageXml, agentSettings, agentSh, agentBat };
      for (File file : toDelete) {
        file.delete();
      }
    } catch (IOException ioe) {
      throw new Exception("Unable to store monitoring kit", ioe);
    } finally {
      // Closes the stream if an earlier step failed. Close errors here are ignored.
      IOUtils.closeQuietly(zipOutput);
    }
  }

  /**
   * Reads file fEntry and puts its content to a new entry named sEntry in zipOutput.
   */
  private static void addEntryToArchive(ZipArchiveOutputStream zipOutput, String sEntry, File fEntry, int mode)
      throws IOException {
    ZipArchiveEntry zEntry = new ZipArchiveEntry(sEntry);
    // A mode of zero or less leaves the entry's Unix mode unset.
    if (mode > 0) {
      zEntry.setUnixMode(mode);
    }
    zipOutput.putArchiveEntry(zEntry);
    FileInputStream fEntryInput = null;
    try {
      fEntryInput = new FileInputStream(fEntry);
      IOUtils.copy(fEntryInput, zipOutput);

      // The entry must be closed before the next putArchiveEntry call.
      zipOutput.closeArchiveEntry();
    } finally {
      IOUtils.closeQuietly(fEntryInput);
    }
  }

  /**
   * Copies resource from classpath to a file pointed by dest.
   */
  private static File copyResource(String path, File dest) throws IOException {
    // The path is resolved from the class loader root, so it has no leading slash.
    // getResourceAsStream returns null when the resource is absent.
    InputStream input = CoverageUtil.class.getClassLoader().getResourceAsStream(path);
    FileOutputStream out = null;
    try {
      out = new FileOutputStream(dest);
      IOUtils.copy(input, out);
    } finally {
      IOUtils.closeQuietly(input);
      IOUtils.closeQuietly(out);
    }
    return dest;
  }
}
