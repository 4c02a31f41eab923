/*
 * Reads "classpath_project" data elements into project models, one per existing canonical project
 * directory, and turns each into a ContextProject on the given context tree with an encoding
 * resolver and a classpath resolver. getProjects must run first, because isDriverProject and
 * getEncodingResolver look up the per-directory project map it fills. Both resolvers match a
 * source path to a compilation by sourcepath prefix and Ant-style include/exclude filters, then
 * answer with that compilation's encoding, classpath or sourcepath. Build ids, scheme versions and
 * Java source levels are checked along the way, and a mismatch only produces console and log
 * messages.
 */
package com.ellelia.jtest.context.drivers;

import com.ellelia.jtest.common.globs.AntPathMatcher;
import com.ellelia.jtest.context.SimplePath;
import com.ellelia.jtest.context.api.IClasspathResolver;
import com.ellelia.jtest.context.api.ICompilation;
import com.ellelia.jtest.context.api.IEncodingResolver;
import com.ellelia.jtest.context.api.IPath;
import com.ellelia.jtest.context.api.ITestResult;
import com.ellelia.jtest.context.api.exceptions.ContextServiceException;
import com.ellelia.jtest.context.implementations.AbstractClasspathResolver;
import com.ellelia.jtest.context.implementations.CompilationWrapper;
import com.ellelia.jtest.context.implementations.ContextProject;
import com.ellelia.jtest.context.implementations.ContextTree;
import com.ellelia.jtest.context.implementations.TestResult;
import com.ellelia.jtest.controller.api.configuration.IDataElement;
import com.ellelia.jtest.controller.api.configuration.IDataElementsProvider;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.controller.api.exceptions.ExitCodeException;
import com.ellelia.jtest.data.api.BuildIdConsts;
import com.ellelia.jtest.data.api.ICompilationData;
import com.ellelia.jtest.data.api.IProjectData;
import com.ellelia.jtest.data.api.IReportData;
import com.ellelia.jtest.data.impl.ProjectData;
import com.ellelia.jtest.data.impl.TestReportsData;
import com.ellelia.jtest.util.problems.DependencySetupProblem;
import com.ellelia.jtest.util.problems.SourcePathSetupProblem;
import com.ellelia.xtest.common.api.MessageSeverity;
import com.ellelia.xtest.common.api.console.IConsole;
import com.ellelia.jtest.xtest.common.text.UString;
import com.ellelia.xtest.logging.api.ParasoftLogger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ClasspathProjectDriver extends AbstractContextDriver {

  /**
   * Preference key read once in the constructor; its value lists the source levels that
   * compilations are checked against.
   */
  private static final String _PREFERENCE_SUPPORTED_JAVA_VERSION = "jtest.supported.javaversion";

  private static final ParasoftLogger _LOGGER = Logger.getLogger();

  /**
   * Built with the platform file separator; isIncluded uses it to order filters and to match them
   * against relative paths.
   */
  private final AntPathMatcher _antPathMatcher = new AntPathMatcher(File.separator);

  /**
   * Filled by getProjects with canonical project directories as keys; isDriverProject and
   * getResolver read it, so a lookup only hits for that same canonical File.
   */
  private final Map<File, IProjectData> _classpathProjects = new HashMap<File, IProjectData>();
  /**
   * Lazily filled cache holding one encoding resolver per project directory, so a project's
   * compilations are converted only once for encoding lookups.
   */
  private final Map<File, InternalResolver> _classpathResolvers = new HashMap<File, InternalResolver>();

  private IConsole _console = null;
  /**
   * Source levels that convertCompilations accepts without a console message when its version
   * check is on; set in both constructor branches.
   */
  private List<String> _supportedJavaVersions = null;

  public ClasspathProjectDriver(IJtestApplicationContext configuration,
                                IDataElementsProvider dataProvider) {
    super(configuration, dataProvider);
    _console = configuration.getConsole();
    // The preference is a comma-separated list whose entries are compared verbatim with
    // compilation source levels. Whitespace around entries is dropped, so "1.5, 1.6" yields "1.6".
    String prop = configuration.getPreference(_PREFERENCE_SUPPORTED_JAVA_VERSION);
    if (prop != null) {
      _supportedJavaVersions = Arrays.asList(prop.trim().split("\\s*,\\s*"));
    } else {
      // Without the preference, a high-severity console message reports the missing property with
      // "1.5" as the assumed value, and only "1.5" counts as supported afterwards.
      _console.writeln(MessageFormat.format(Messages.JAVA_VERSION_PROPERTY_IS_NOT_DECLARED,
                                            "1.5"),
                       MessageSeverity.HIGH);
      _supportedJavaVersions = Arrays.asList(new String[] { "1.5" });
    }
  }

  @Override
  public String[] getDataTypes() {
    return new String[] { "classpath_project" };
  }

  @Override
  public IEncodingResolver getEncodingResolver(final File projectLocation) {
    // Returns the cached InternalResolver for the location, so repeated calls for one project give
    // the same object.
    return getResolver(projectLocation);
  }

  @Override
  public Map<File, ContextProject> getProjects(final ContextTree contextTree)
                                                                             throws ExitCodeException {

    // Project data arrive keyed by canonical directory with duplicate entries already merged, so
    // each directory yields exactly one ContextProject.
    final Map<File, IProjectData> projectsData = preprocessProjectsData(_dataProvider.getData("classpath_project"));

    final Map<File, ContextProject> projects = new HashMap<File, ContextProject>(projectsData.size());
    for (final Map.Entry<File, IProjectData> entry : projectsData.entrySet()) {
      final File projectDir = entry.getKey();
      final IProjectData projectData = entry.getValue();

      _LOGGER.debug(String.format("Building context of project %s ( %s )",
                                  projectData.getName(),
                                  projectData.getLocation()));

      // Registered before the ContextProject is built, because getEncodingResolver below looks the
      // data up in this map to create its resolver.
      _classpathProjects.put(projectDir, projectData);
      final ContextProject project = new ContextProject(contextTree,
                                                        projectData.getName(),
                                                        projectDir,
                                                        getEncodingResolver(projectDir),
                                                        new ClasspathResolver(_configuration,
                                                                              projectData));
      projects.put(projectDir, project);
      contextTree.addContextProject(project);

      // Creates one TestResult per report file of this project, tied to its context tree.
      createTestResults(project, projectData.getReports());
    }

    return projects;
  }

  private Map<File, IProjectData> preprocessProjectsData(final List<IDataElement> dataElements) {

    _LOGGER.debug("Preprocessing projects data.");

    // A provider with no elements of this type yields an empty map, so getProjects builds no
    // projects.
    if (dataElements == null) {
      return Collections.emptyMap();
    }

    final Map<File, IProjectData> ret = new HashMap<File, IProjectData>(dataElements.size());
    for (final IDataElement dataElement : dataElements) {
      // Elements that cannot be turned into a ProjectData model are logged and skipped.
      IProjectData projectData = (IProjectData) dataElement.getModel(ProjectData.class);

      if (projectData == null) {
        Logger.getLogger()
              .error("Data model could not be created for entry " + dataElement.getLocation());
        continue;
      }

      // Both checks only report; the project is processed whatever they find.
      this.checkBuildId(projectData.getBuildId(), projectData.getName());
      this.checkSchemeVersion(projectData.getSchemeVersion(), projectData.getName());

      File projectLocation = new File(projectData.getLocation());
      try {
        // The canonical form makes different spellings of one directory (relative parts, "..")
        // collide as the same key; if it fails, the path is kept as given and the error is logged.
        projectLocation = projectLocation.getCanonicalFile();
      } catch (IOException e) {
        _LOGGER.error(e);
      }

      boolean isExist = false;
      try {
        // exists can throw, for example a SecurityException; such an entry is logged and skipped
        // like a missing directory.
        isExist = projectLocation.exists();
      } catch (Exception ex) {
        _LOGGER.error(ex.getMessage(), ex);
        continue;
      }

      if (!isExist) {
        String msg = String.format("Project location %s does not exist.", projectLocation);
        _LOGGER.error(msg);
        continue;
      }

      // A second entry for the same directory is folded into the first: entries with compilations
      // {c1} and {c2} give one model holding {c1, c2}.
      if (ret.containsKey(projectLocation)) {
        String msg = String.format("Duplicatation of project data located at %s. Merging projects data.",
                                   projectLocation);
        _LOGGER.warn(msg);
        projectData = mergeDuplicatedProjectData(ret.get(projectLocation), projectData);
      }

      ret.put(projectLocation, projectData);
    }
    return ret;
  }

  private void checkBuildId(String buildId, String projectName) {
    // A missing or empty build id is only logged at debug level; a non-empty one must equal
    // CURRENT_BUILD_ID exactly.
    if (buildId == null || buildId.length() < 1) {
      String msg = String.format("File which contains a description of the project ( %s ) does not contains field build id!",
                                 projectName);
      Logger.getLogger().debug(msg);
    } else {
      // On a mismatch the user sees a console message and a warning is logged, but processing
      // continues.
      if (!BuildIdConsts.CURRENT_BUILD_ID.equals(buildId)) {
        _configuration.getConsole()
                      .writeln(String.format(Messages.DIFFERENT_BUILDID__FORMAT,
                                             buildId,
                                             projectName,
                                             BuildIdConsts.CURRENT_BUILD_ID));
        String msg = String.format("Build id \"%s\" of project \"%s\" data is not the same as Jtest build id (%s).",
                                   buildId,
                                   projectName,
                                   BuildIdConsts.CURRENT_BUILD_ID);
        Logger.getLogger().warn(msg);
      }
    }
  }

  private void checkSchemeVersion(String version, String projectName) {
    if (version == null || version.length() < 1) {
      String msg = String.format("Description of project \"%s\" does not contain version number!",
                                 projectName);
      Logger.getLogger().warn(msg);
    } else {
      try {
        // Versions compare as floats, so "1.2" is above the supported "1.1" and triggers the
        // message, while "1.0" or "1.1" pass silently.
        float supportedVersion = Float.parseFloat("1.1");
        float projectVersion = Float.parseFloat(version);
        if (projectVersion > supportedVersion) {
          _configuration.getConsole()
                        .writeln(String.format(Messages.DIFFERENT_VERSION_NUMBER__FORMAT,
                                               projectName,
                                               "1.1"),
                                 MessageSeverity.HIGH);
          String msg = String.format("Description of project \"%s\" contains higher version number than currently supported one (%s).",
                                     projectName,
                                     "1.1");
          Logger.getLogger().warn(msg);
        }
      } catch (final NumberFormatException e) {
        // Text that is not a valid float, such as "1.1.0", lands here and is reported as
        // unparseable.
        _configuration.getConsole()
                      .writeln(String.format(Messages.UNPARSEABLE_VERSION_NUMBER__FORMAT,
                                             projectName),
                               MessageSeverity.HIGH);
        String msg = String.format("Description of project \"%s\" contains unparseable version number.",
                                   projectName);
        Logger.getLogger().warn(msg);
      }
    }
  }

  private static IProjectData mergeDuplicatedProjectData(final IProjectData projectData1,
                                                         final IProjectData projectData2) {
    // Compilations are unioned as a set, so compilations that are equal by equals appear once.
    Set<ICompilationData> compilotions = new HashSet<ICompilationData>(projectData1.getCompilations());
    compilotions.addAll(projectData2.getCompilations());
    Set<IReportData> allReports = new HashSet<IReportData>();
    allReports.addAll(projectData1.getReports());
    allReports.addAll(projectData2.getReports());

    // map between report type and a set of files linked to this kind of report
    Map<String, Set<String>> reportType2ReportFiles = new HashMap<String, Set<String>>();
    // Reports are regrouped by type with their files unioned: two reports of type "t" with files
    // {a} and {b} become one "t" report with {a, b}.
    for (final IReportData report : allReports) {
      final String reportType = report.getType();
      Set<String> reportFiles = reportType2ReportFiles.get(reportType);
      if (reportFiles == null) {
        reportFiles = new HashSet<String>();
        reportType2ReportFiles.put(reportType, reportFiles);
      }

      reportFiles.addAll(report.getFiles());
    }

    final Set<IReportData> reportData = new HashSet<IReportData>();

    for (final Map.Entry<String, Set<String>> reports : reportType2ReportFiles.entrySet()) {
      reportData.add(new TestReportsData(reports.getKey(), reports.getValue()));
    }

    // Name and location come from the first entry; a differing name in the second entry is only
    // logged.
    final String path1 = projectData1.getLocation();
    final String projectName1 = projectData1.getName();
    final String projectName2 = projectData2.getName();
    if (!projectName1.equals(projectName2)) {
      String msg = String.format("Duplicated projects located at %s have different names: \"%s\" and \"%s\".",
                                 path1,
                                 projectName1,
                                 projectName2);
      _LOGGER.error(msg);
    }
    return new ProjectData(projectName1, reportData, compilotions, path1);
  }

  private static List<ITestResult> createTestResults(final ContextProject project,
                                                     final Set<IReportData> testReports) {
    final List<ITestResult> ret = new ArrayList<ITestResult>();
    // A null report set gives an empty list.
    if (testReports == null) {
      return ret;
    }

    for (final IReportData report : testReports) {
      final String reportType = report.getType();
      final Set<String> reportFiles = report.getFiles();
      // A report without a file set is skipped with a warning; each other report gives one
      // TestResult per file, with the project passed as both the second and third argument.
      if (reportFiles == null) {
        final String msg = String.format("Testoutcomes block for project \"%s\" of type \"%s\" has no files.",
                                         project.getName(),
                                         reportType);
        _LOGGER.warn(msg);
        continue;
      }

      for (final String fName : reportFiles) {
        ret.add(new TestResult(project.getContextTree(),
                               project,
                               project,
                               new File(fName),
                               reportType));
      }
    }

    return ret;
  }

  @Override
  public boolean isDriverProject(final File projectLocation) throws ContextServiceException {
    // Lookup by exact File key, so the argument must be the same canonical directory that
    // getProjects stored.
    return _classpathProjects.containsKey(projectLocation);
  }

  private InternalResolver getResolver(final File projectLocation) {
    // A cache hit returns the resolver built earlier; otherwise a new one is built from the
    // registered project data and stored.
    if (_classpathResolvers.get(projectLocation) != null) {
      return _classpathResolvers.get(projectLocation);
    }

    IProjectData data = _classpathProjects.get(projectLocation);
    InternalResolver ret = new InternalResolver(data);
    _classpathResolvers.put(projectLocation, ret);
    return ret;
  }

  protected static boolean isSameLocation(final String path1, final String path2) {
    // Paths count as the same when the strings are equal or their absolute forms are, so a
    // relative path matches its absolute form under the working directory.
    if (UString.equals(path1, path2)) {
      return true;
    }

    final File file1 = new File(path1);
    final File file2 = new File(path2);

    return UString.equals(file1.getAbsolutePath(), file2.getAbsolutePath());
  }

  protected List<ICompilation> convertCompilations(final IProjectData projectData,
                                                   boolean versionCheck) {
    final Set<ICompilationData> compilationsData = projectData.getCompilations();
    // With no compilation set the result is empty, so findCompilation can match nothing for this
    // project.
    if (compilationsData == null) {
      _LOGGER.error("Null compilations list");
      return Collections.emptyList();
    }

    final List<ICompilation> ret = new ArrayList<ICompilation>(compilationsData.size());
    for (final ICompilationData compilationData : compilationsData) {
      CompilationWrapper compilation = CompilationWrapper.Factory.fromCompilationData(compilationData);
      // With versionCheck on, each compilation whose source level is not in the supported list
      // prints a high-severity console message naming the project; the compilation is still kept.
      if (versionCheck && !_supportedJavaVersions.contains(compilation.getSourcelevel())) {
        _console.writeln(MessageFormat.format(Messages.PROJECT_CONTAINS_UNSUPPORTED,
                                              projectData.getName()),
                         MessageSeverity.HIGH);
      }
      ret.add(compilation);
    }

    return ret;
  }

  /**
   * Returns the first compilation, in list order, that has a sourcepath which equals the path or
   * is a prefix of it ending at a separator, and whose filters include the rest. For sourcepath "/p/src" and path
   * "/p/src/a/B.java", "a/B.java" is tested. A null path gives null.
   */
  protected ICompilation findCompilation(final List<ICompilation> compilations, final String path) {
    if (path == null) {
      return null;
    }

    for (final ICompilation compilation : compilations) {
      final List<String> sourcepaths = compilation.getSourcepath();
      for (final String sourcepath : sourcepaths) {
        // The character after the prefix must be a separator, so sourcepath "/p/src" matches
        // "/p/src/a/B.java" but not "/p/src2/B.java"; a path equal to the sourcepath tests the
        // empty relative path against the filters.
        if (path.startsWith(sourcepath)
            && (path.length() == sourcepath.length()
                || path.charAt(sourcepath.length()) == File.separatorChar
                || path.charAt(sourcepath.length()) == '/')) {
          // the relative path must be included in filters to be adopted
          if (isIncluded(path.substring(Math.min(sourcepath.length() + 1, path.length())),
                         compilation.getFilters())) {
            return compilation;
          }
        }
      }
    }

    // Reached when no sourcepath of any compilation matched, or every matching one filtered the
    // path out.
    return null;
  }

  private boolean isIncluded(final String path, final Map<String, ICompilation.FilterType> filters) {
    // empty filters means all included
    if (filters.isEmpty()) {
      // A compilation without filters includes every relative path under its sourcepaths.
      return true;
    }

    // we should pick a right filter, the most specific filter
    final Comparator<String> patternComparator = _antPathMatcher.getPatternComparator(path);
    // The comparator is built for this path, and sorting puts the patterns it ranks first ahead,
    // so the first matching filter decides and a narrow exclude can override a broader include.
    final List<String> filterKeys = new LinkedList<String>(filters.keySet());
    Collections.sort(filterKeys, patternComparator);

    // find first matching
    for (final String filter : filterKeys) {
      if (_antPathMatcher.match(filter, path)) {
        // The matching filter's isInclude flag gives the answer; a path matched by no filter is
        // excluded.
        return filters.get(filter).isInclude;
      }
    }

    // it's just default
    return false;
  }

  /**
   * Non-static to support already loaded configuration.
   */
  final private class InternalResolver implements IEncodingResolver {

    private final IProjectData _projectData;
    private final List<ICompilation> _compilations;

    /**
     * Compilations are converted without the version check, so building an encoding resolver
     * prints no source-level messages.
     */
    private InternalResolver(final IProjectData data) {
      _projectData = data;
      _compilations = convertCompilations(_projectData, false);
    }

    @Override
    public String getEncoding(String sourcePath) {
      // A path matched by no compilation gets the JVM default charset name.
      ICompilation compilation = findCompilation(_compilations, sourcePath);
      if (compilation != null) {
        return compilation.getEncoding();
      } else {
        // if nothing was recognized use default one
        return Charset.defaultCharset().name();
      }
    }

  }

  /**
   * Non-static to support already loaded configuration.
   */
  final private class ClasspathResolver extends AbstractClasspathResolver {

    private final IProjectData _projectData;
    private final List<ICompilation> _compilations;
    private final IJtestApplicationContext _configuration;
    private final Map<ICompilation, List<IPath>> _CACHED_CLASSPATHS = new HashMap<ICompilation, List<IPath>>();
    private final Map<ICompilation, List<IPath>> _CACHED_SOURCEPATHS = new HashMap<ICompilation, List<IPath>>();

    private ClasspathResolver(final IJtestApplicationContext configuration,
                              final IProjectData projectData) {
      _projectData = projectData;
      // With the version check on, unsupported source levels are reported when getProjects builds
      // this resolver for a project.
      _compilations = convertCompilations(_projectData, true);
      _configuration = configuration;
      // init reads _compilations and _configuration, so it runs only after both are set.
      init();
    }

    @Override
    public ICompilation getCompilation(final String location) {
      return findCompilation(_compilations, location);
    }

    /**
     * Returns the cached list init built from the matched compilation's classpath followed by its
     * bootpath; an unmatched location, or a compilation init skipped, gives EMPTY_LIST.
     */
    public List<IPath> getClasspath(String location) {
      ICompilation compilation = findCompilation(_compilations, location);
      if (compilation != null && _CACHED_CLASSPATHS.get(compilation) != null) {
        return _CACHED_CLASSPATHS.get(compilation);
      }
      return IClasspathResolver.EMPTY_LIST;
    }

    @Override
    public List<IPath> getSourcepath(String location) {

      // Asking for the project directory itself returns a new list joining the sourcepaths of all
      // compilations, in the map's iteration order.
      if (isSameLocation(_projectData.getLocation(), location)) {
        final List<IPath> allSourcepaths = new ArrayList<IPath>();
        for (final List<IPath> compSourcepaths : _CACHED_SOURCEPATHS.values()) {
          allSourcepaths.addAll(compSourcepaths);
        }
        return allSourcepaths;
      }

      final ICompilation compilation = findCompilation(_compilations, location);
      if (compilation != null && _CACHED_SOURCEPATHS.containsKey(compilation)) {
        return _CACHED_SOURCEPATHS.get(compilation);
      }
      return IClasspathResolver.EMPTY_LIST;
    }

    private void init() {
      List<String> invalidClasspaths = new LinkedList<String>();
      List<String> invalidSourcepaths = new LinkedList<String>();

      for (final ICompilation compilation : _compilations) {

        // A compilation equal to one already cached is skipped, so its paths and invalid entries
        // are not collected twice.
        if (_CACHED_SOURCEPATHS.get(compilation) == null) {

          final List<String> sps = compilation.getSourcepath();
          invalidSourcepaths.addAll(compilation.getInvalidSourcepath());
          // cache paths to save proper paths.

          List<IPath> sourcepaths = new ArrayList<IPath>(sps.size());

          for (final String sp : sps) {
            sourcepaths.add(new SimplePath(sp));
          }

          _CACHED_SOURCEPATHS.put(compilation, sourcepaths);

        }

        if (_CACHED_CLASSPATHS.get(compilation) == null) {
          final List<String> cps = compilation.getClasspath();
          // Bootpath entries are appended after the classpath entries, so they appear after them
          // in the cached list.
          cps.addAll(compilation.getBootpath());
          invalidClasspaths.addAll(compilation.getInvalidBootpath());
          invalidClasspaths.addAll(compilation.getInvalidClasspath());
          List<IPath> classpaths = new ArrayList<IPath>(cps.size());
          // The map holds this same list object, so the loop below fills the cached entry.
          _CACHED_CLASSPATHS.put(compilation, classpaths);

          // cache paths to save proper paths.
          for (final String cp : cps) {
            classpaths.add(new SimplePath(cp));
          }
        }
      }

      // Invalid paths from all compilations are reported together: at most one dependency problem
      // and one sourcepath problem per resolver.
      if (invalidClasspaths.size() > 0) {
        _configuration.reportSetupResult(new DependencySetupProblem(invalidClasspaths));
      }

      if (invalidSourcepaths.size() > 0) {
        _configuration.reportSetupResult(new SourcePathSetupProblem(invalidSourcepaths));
      }
    }

  }
}
