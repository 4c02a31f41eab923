/*
 * Turns each maven-compiler-plugin execution of a Maven project into one compilation description
 * holding source and resource roots, output folder, classpath, boot classpath, include and exclude
 * patterns, source level and encoding. The project-level getCompilations fetches configurations by
 * execution id and hands each to the per-execution getCompilations, which picks main or test roots
 * by id and uses helpers for bootpath, patterns, source level and encoding. The boot classpath
 * comes from a toolchain JDK's folders when one is found, and otherwise from a system lookup
 * cached in the instance. Test source roots gathered along the way are kept for
 * getTestSourcepaths, so that list is only filled after getCompilations has run.
 */
package com.ellelia.jtest.plugin.maven.pluginsupport;

import com.ellelia.jtest.plugin.BootClasspathFinder;
import com.ellelia.jtest.plugin.JtestPluginUtil;
import com.ellelia.jtest.plugin.PluginCompilation;
import com.ellelia.jtest.plugin.api.IBuildPluginSupport;
import com.ellelia.jtest.plugin.api.IPluginCompilation;
import com.ellelia.jtest.plugin.exception.BootClasspathNotFoundException;
import com.ellelia.jtest.plugin.maven.FileSystemManager;
import com.ellelia.jtest.util.JavaVersionUtil;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.maven.artifact.DependencyResolutionRequiredException;
import org.apache.maven.artifact.repository.ArtifactRepository;
import org.apache.maven.model.FileSet;
import org.apache.maven.project.MavenProject;
import org.codehaus.plexus.component.annotations.Component;
import org.codehaus.plexus.util.xml.Xpp3Dom;

/**
 * Registered as a Plexus component under the build-plugin-support role, with the hint identifying
 * this implementation.
 */
@Component(role=IBuildPluginSupport.class, hint="maven-compiler-plugin-support")
public class CompilerPlugin extends AbstractBuildPluginSupport
{
  /**
   * Source level returned when neither the compiler configuration nor any maven.compiler.source or
   * maven.compiler.release property sets one.
   */
  private static final String _MAVEN_COMPILER_DEFAULT_SOURCE = "1.5";
  /**
   * Cached system boot classpath, null until getBootPath first runs; once set, even to an empty
   * list after a failure, every later compilation of this instance reuses it.
   */
  private List<String> _sBootClasspaths;
  /**
   * Test source roots appended by each default-testCompile compilation; nothing here clears it, so
   * repeated calls add the same roots again.
   */
  private final List<String> _lTestSourcePaths;
  
  /**
   * Constructor
   */
  public CompilerPlugin()
  {
    _sBootClasspaths = null;
    _lTestSourcePaths = new ArrayList<String>();
  }
  
  @Override
  public List<IPluginCompilation> getCompilations(MavenProject project, ArtifactRepository localRepository, Set<String> ignoredExecutionIds)
  {
    // Maps execution id to configuration. Removing the two default ids handles them first and
    // keeps them out of the loop. If an id is absent, remove returns null, and the null-tolerant
    // path below still builds one compilation from project defaults, so the result always starts
    // with default-compile and then default-testCompile.
    final Map<String,Xpp3Dom> configs = getPluginConfigurations(project, "org.apache.maven.plugins", "maven-compiler-plugin", ignoredExecutionIds);
    final List<IPluginCompilation> compilations = new ArrayList<IPluginCompilation>(configs.size());
    compilations.addAll(getCompilations("default-compile", configs.remove("default-compile"), project));
    compilations.addAll(getCompilations("default-testCompile", configs.remove("default-testCompile"), project));
    for (Map.Entry<String,Xpp3Dom> configEntry: configs.entrySet()) {
      compilations.addAll(getCompilations(configEntry.getKey(), configEntry.getValue(), project));
    }
    return compilations;
  }
  
  public List<IPluginCompilation> getCompilations(String compilationId, Xpp3Dom compilerConfig, MavenProject project) {
    // Only the exact id default-testCompile selects test roots, test output and the test
    // classpath; every other execution id, whatever goal it runs, is treated as a main
    // compilation.
    boolean bIsTestCompile = "default-testCompile".equals(compilationId);
    
    // sourcepath
    List<String> sourcepath;
    List<String> resourcepath;
    List<String> testPatterns;
    if (bIsTestCompile) {
      sourcepath = FileSystemManager.getExistingPaths(project.getTestCompileSourceRoots());
      resourcepath = FileSystemManager.getExistingPaths(project.getTestResources().stream()
          .map(FileSet::getDirectory).collect(Collectors.toList()));
      testPatterns = JtestPluginUtil.makePatternsFromPaths(sourcepath, false);
      // Recorded for getTestSourcepaths.
      _lTestSourcePaths.addAll(sourcepath);
    }
    else {
      sourcepath = FileSystemManager.getExistingPaths(project.getCompileSourceRoots());
      resourcepath = FileSystemManager.getExistingPaths(project.getResources().stream()
          .map(FileSet::getDirectory).collect(Collectors.toList()));
      // Main compilations never mark any source as a test.
      testPatterns = Collections.emptyList();
    }
    // binary
    List<String> binaryPath;
    if (bIsTestCompile) {
      binaryPath = FileSystemManager.getExistingPaths(Collections.singletonList(project.getBuild().getTestOutputDirectory()));
    }
    else {
      binaryPath = FileSystemManager.getExistingPaths(Collections.singletonList(project.getBuild().getOutputDirectory()));
    }
    // classpath
    List<String> classpath = new ArrayList<String>();
    try {
      if (bIsTestCompile) {
        classpath.addAll(FileSystemManager.getExistingPaths(project.getTestClasspathElements()));
      }
      else {
        classpath.addAll(FileSystemManager.getExistingPaths(project.getCompileClasspathElements()));
      }
    }
    catch (DependencyResolutionRequiredException e) {
      // When dependencies are unresolved, the exception is logged only at debug level and the
      // classpath stays empty, because addAll is never reached.
      logger.debug(String.format("%s:%s: cannot resolve all dependencies", //$NON-NLS-1$
                                 project.getArtifact().getGroupId(), project.getArtifact().getArtifactId()), e);
    }
    
    // The compilation's own output folder is already listed as the binary path, so it is dropped
    // from the classpath. For example, test classpath [target/test-classes, target/classes,
    // junit.jar] with binary path [target/test-classes] keeps target/classes and junit.jar.
    // Removal is by exact string match.
    classpath.removeAll(binaryPath);
    
    // bootpath
    List<String> bootpath = getBootpath(project, compilationId, compilerConfig);
    
    List<String> excludes = getListElement( "excludes", compilerConfig );
    // When excludes are configured but includes are not, includes default to ["**"]; with neither
    // set, both lists stay empty.
    List<String> includes = getListElement( "includes", compilerConfig, excludes.isEmpty() ? Collections.<String>emptyList() : Collections.singletonList("**"));
    String sSourceLevel = getSourceLevel (compilerConfig, project);
    String sEncoding = getEncoding(project);
    // The final false is the override flag; JtestCustomCompilationSupport passes its parsed
    // override element in the same position.
    PluginCompilation compilationDefinition = new PluginCompilation(compilationId, sEncoding, sSourceLevel, sourcepath, resourcepath, includes, excludes, testPatterns, 
        binaryPath, classpath, bootpath, false);
    return Collections.<IPluginCompilation>singletonList( compilationDefinition );
  }

  List<String> getBootpath(MavenProject project, String compilationId, Xpp3Dom compilerConfig) {
    // The four-argument overload receives the JDK as a parameter instead of looking it up from the
    // project.
    return getBootpath(project, compilationId, compilerConfig, ToolchainFileSupport.getToolchainJDK(project));
  }
  
  List<String> getBootpath(MavenProject project, String compilationId, Xpp3Dom compilerConfig, JdkInfo toolchainJDK) {
    // With a toolchain JDK, the bootpath is built from that JDK's folders. With none (null), it
    // comes from the cached system boot classpath, filtered through getExistingPaths.
    if (toolchainJDK != null) {
      List<String> lBootpath = null;
      final String sCompilationIdForLog = String.format( "%s (%s)", project.getName(), compilationId); //$NON-NLS-1$
      
      // The declared version picks the layout: 9 or higher uses jmods or the jrt-fs jar, anything
      // older uses the jar files of a lib folder.
      if (JavaVersionUtil.isJDK9OrHigher(toolchainJDK.jdkVersion))
      {
    	lBootpath = appendBootpathForJava9OrHigher( toolchainJDK.jdkPath);
      }
      else
      {
        lBootpath = appendBootpathForJava8OrLower( toolchainJDK.jdkPath, sCompilationIdForLog);
      }
      
      // An empty result triggers a second try using the version read from the JDK's release file.
      // If that version is 9 or higher, the Java 9 builder's result is returned; otherwise the
      // Java 8 builder's result is returned, even if empty. With no readable version, the empty
      // list is returned after a warning.
      if(lBootpath.size() == 0 ) {
    	  logger.warn(String.format("%s: %s doesn't have typical Java %s directory structure.", sCompilationIdForLog, toolchainJDK.jdkPath, toolchainJDK.jdkVersion));
    	  String sActualJavaVersion = JavaVersionUtil.getJavaVersionFromJavaHomeReleaseFile(toolchainJDK.jdkPath, msg -> logger.warn(msg));
    	  if(sActualJavaVersion != null) {
    		  logger.warn(String.format("Recognized java version: %s.", sActualJavaVersion)); 
    		  if(JavaVersionUtil.isJDK9OrHigher(sActualJavaVersion)) {
    			  return appendBootpathForJava9OrHigher( toolchainJDK.jdkPath); 
    		  }
    		  else {
    			  return appendBootpathForJava8OrLower( toolchainJDK.jdkPath, sCompilationIdForLog);  
    		  }
    	  }
    	  else {
    		  logger.warn("Version is not recognized.");
    	  }
      }

      return lBootpath;
    }
    else {
      return FileSystemManager.getExistingPaths(getBootPath(compilerConfig));
    }
  }
  
  private List<String> appendBootpathForJava9OrHigher(String javaPath) {
	// Module files from the jmods folder are used when it exists, otherwise the jrt-fs jar path. A
	// lookup failure is logged as a warning and yields an empty list.
	File javaJMODSDir = new File(javaPath, "jmods");
	List<String> bootpaths = new ArrayList<String>();
	try {
		if(BootClasspathFinder.isJMODsDirExists(javaJMODSDir)) {
			bootpaths = BootClasspathFinder.getJavaJMODFilePaths(javaJMODSDir);
		}
		else {
			bootpaths = BootClasspathFinder.getPathToJRTFSJar(javaPath);
		}		
	} catch (BootClasspathNotFoundException e) {
		getLogger().warn(e.getMessage());
	}
	return bootpaths;
  }
  
  private List<String> appendBootpathForJava8OrLower( String sJavaPath, String sCompilationIdForLog) {
    // Used only in the error message when the lib folder is missing.
    String sJavaVersionRange = "<= 1.8";
    
    List<String> bootpath = new ArrayList<String>();
    // Sources are tried in a fixed order: sun.boot.class.path, java.boot.class.path, the property
    // named by findBootClassVariable, and last a scan of the JDK folder. The first one that is
    // non-null wins, even if filtering leaves it empty. Only the scan uses sJavaPath.
    List<String> sunBootClassPath = getClassPathFor("sun.boot.class.path");
    if (sunBootClassPath != null) {
      bootpath = FileSystemManager.getExistingPaths(sunBootClassPath);
    }
    else {
      List<String> javaBootClassPath = getClassPathFor("java.boot.class.path");
      if (javaBootClassPath != null) {
        bootpath = FileSystemManager.getExistingPaths(javaBootClassPath);
      }
      else
      {
        String sOtherProperty = findBootClassVariable();
        if (sOtherProperty != null) {
          bootpath = FileSystemManager.getExistingPaths(getClassPathFor(sOtherProperty));
        }
        else {
          File javaPath = new File(sJavaPath);

          if (javaPath.exists() && javaPath.isDirectory())
          { 
            String sRelativeSearchPath = null;
            File[] libFolderFiles = null;
            // The path text decides the layout, and "jre" is checked first. So "/opt/jdk1.8/jre"
            // scans its lib folder, "/opt/jdk1.8" scans jre/lib, and a path containing neither
            // returns an empty list without logging.
            if (sJavaPath.contains("jre"))
            {
              sRelativeSearchPath = "lib";
              libFolderFiles = new File(javaPath, sRelativeSearchPath).listFiles();
            }
            else if (sJavaPath.contains("jdk"))
            {
              sRelativeSearchPath = "jre" + File.separator + "lib";
              libFolderFiles = new File(javaPath, sRelativeSearchPath).listFiles();
            }
            else
            {
              return bootpath;
            }
            
            // listFiles returns null when the folder is missing or unreadable; that case and an
            // empty folder both log an error and return an empty list.
            if (libFolderFiles == null || libFolderFiles.length == 0)
            {
              logJavaLibFolderNotFoundError(sCompilationIdForLog, sJavaVersionRange, sRelativeSearchPath, javaPath.getAbsolutePath());
              return bootpath;
            }
            
            for (File file : libFolderFiles)
            {
              // Only direct children whose names end in "jar" are added; subfolders are not
              // searched.
              if (file.getName().endsWith("jar"))
              {
                bootpath.add(file.getAbsolutePath());
              }
            }
          }
          else
          {
            // A missing path, or one that is a plain file, is logged as an error and leaves the
            // list empty.
            getLogger().error("Cannot create bootpath for java at: " + sJavaPath);
          }
        }
      }
    }
    return bootpath;
  }
  
  private void logJavaLibFolderNotFoundError( String sCompilationId, String sJavaVersion, String sSearchPath, String sJavaPath)
  {
    logger.error(String.format("%s: Java %s is expected to have '%s' directory, but it is not found at %s or doesn't contain any .jar files.", //$NON-NLS-1$
        sCompilationId, sJavaVersion, sSearchPath, sJavaPath));
  }
  
  /**
   * Protected so a subclass can replace how the fallback property name is found.
   */
  protected String findBootClassVariable() {
    return BootClasspathFinder.findBootClassVariable();
  }
  
  /**
   * Protected hook; appendBootpathForJava8OrLower treats a null return as "property not set" and
   * moves to the next source.
   */
  protected List<String> getClassPathFor(String propertyName)
  {
    return BootClasspathFinder.getClasspathFromProperty(propertyName);
  }
  
  @Override
  public List<String> getTestSourcepaths()
  {
    // Returns the live list, not a copy. It holds entries only after getCompilations has processed
    // default-testCompile.
    return _lTestSourcePaths;
  }
  
  @Override
  protected String getDefaultCompilationId() {
    return "default-compile";
  }
  
  private static String getEncoding(MavenProject project) {
    // The trimmed project.build.sourceEncoding property wins. Without it, the JVM default
    // charset's name is used, so the result can differ between machines.
    Object sourceEncodingFlag = project.getProperties().get("project.build.sourceEncoding");
    if(sourceEncodingFlag != null) {
      return ((String)sourceEncodingFlag).trim();
    }
    return Charset.defaultCharset().displayName();
  }
  
  private static List<String> getListElement(String elementName, Xpp3Dom config)
  {
    return getListElement(elementName, config, Collections.<String>emptyList());
  }
  
  /**
   * A null config, or an element that is absent or has no children, yields defaults. Otherwise the
   * child values are returned in document order and the children's element names are ignored:
   * <excludes><exclude>a</exclude><exclude>b</exclude></excludes> gives [a, b].
   */
  private static List<String> getListElement(String elementName, Xpp3Dom config, List<String> defaults) {
    if (config == null) {
      return defaults;
    }
    
    final Xpp3Dom configList = config.getChild(elementName);
    if (configList == null || configList.getChildCount() < 1) {
      return defaults;
    }
    
    final Xpp3Dom[] configArray = configList.getChildren();
    final List<String> list = new ArrayList<String>(configArray.length);
    for (Xpp3Dom configElement: configArray) {
      list.add(configElement.getValue());
    }
    return list;
  }

  private List<String> getBootPath(Xpp3Dom configuration)
  {
    if (configuration != null) {
      // Boolean.valueOf treats a missing fork value as false. Fork with an executable only logs a
      // warning; the returned boot classpath is still the system one.
      String fork = getChild(configuration, "fork", null);
      if (Boolean.valueOf(fork)) {
        Xpp3Dom executableElement = configuration.getChild("executable");
        if (executableElement != null && executableElement.getValue() != null) {
          getLogger().warn("Executable flag in maven-compiler-plugin is detected but bootclasspath parameter is not set! Adding java system classpaths to this parameter is recommended.");
        }
      }
    }
    
    // Looked up once per instance. A failure is logged and cached as an empty list, so it is not
    // retried.
    if (_sBootClasspaths == null) { // Lazy load
      try {
        _sBootClasspaths = BootClasspathFinder.find();
      }
      catch (Exception e) {
        getLogger().error(e.getMessage(), e);
        _sBootClasspaths = Collections.<String>emptyList();
      }
    }
    return _sBootClasspaths;
  }

  private String getSourceLevel(Xpp3Dom configuration, MavenProject project) {
    // Precedence is compilerArguments/source, then source, then release, then
    // maven.compiler.source from project and then system properties, then maven.compiler.release
    // likewise, then "1.5". Source beats release at each level, so a config with source 11 and
    // release 17 gives "11". Every value is trimmed.
    if (configuration != null)
    {
      // compilerArguments->source:
      Xpp3Dom configElement = configuration.getChild("compilerArguments");
      if (configElement != null)
      {
        getLogger().debug("maven-compiler-plugin \"compilerArguments\" config element found");
        configElement = configElement.getChild("source");
        if (configElement != null && configElement.getValue() != null)
        {
          getLogger().debug("maven-compiler-plugin \"compilerArguments->source\" element found");
          return configElement.getValue().trim();
        }
      }
      // source:
      Xpp3Dom sourceElement = configuration.getChild("source");
      if (sourceElement != null && sourceElement.getValue() != null)
      {
        getLogger().debug("maven-compiler-plugin \"source\" config element found");
        return sourceElement.getValue().trim();
      }
      
      //release
      Xpp3Dom releaseElement = configuration.getChild("release");
      if (releaseElement != null && releaseElement.getValue() != null)
      {
        getLogger().debug("maven-compiler-plugin \"release\" config element found");
        return releaseElement.getValue().trim();
      }
    }
    //maven.compiler.source:
    String sourceProperty = "maven.compiler.source";
    String source = project.getProperties().getProperty(sourceProperty);
    if (source != null)
    {
      getLogger().debug("Using \"" + sourceProperty + "\" plugin property source level: " + source);
      return source.trim();
    }
    source = System.getProperty(sourceProperty);
    if (source != null)
    {
      getLogger().debug("Using \"" + sourceProperty + "\" system property source level: " + source);
      return source.trim();
    }
    
    //maven.compiler.release
    String releaseProperty = "maven.compiler.release";
    String release = project.getProperties().getProperty(releaseProperty);
    if (release != null) {
      getLogger().debug("Using \"" + releaseProperty + "\" plugin property release level: " + release);
      return release.trim();
    }
    
    release = System.getProperty(releaseProperty);
    if (release != null) {
      getLogger().debug("Using \"" + releaseProperty + "\" plugin property release level: " + release);
      return release.trim();
    }
  
    getLogger().debug(String.format("%s:%s : Using default source level %s", project.getArtifact().getGroupId(), project.getArtifact().getArtifactId(), _MAVEN_COMPILER_DEFAULT_SOURCE));
    return _MAVEN_COMPILER_DEFAULT_SOURCE; // default
  }
  
  /**
   * Immutable pair of a JDK version string and home path, read by getBootpath to pick and build
   * the bootpath.
   */
  public static class JdkInfo {
    public final String jdkVersion;
    public final String jdkPath;
    public JdkInfo( String jdkVersion, String jdkPath ) {
      this.jdkVersion = jdkVersion;
      this.jdkPath = jdkPath;
    }
  }
}// CompilerPlugin
