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
 * This class provides various tools for integrating classes with Jtest
 * for monitoring coverage and collecting tests.
 */
public class CoverageUtil
{
  /**
   * True on platforms whose file separator is not '/', such as Windows. It controls both the
   * separator rewriting in checkSeparator and the forced quoting of agent arguments.
   */
  private static final boolean _WRONG_SEPARATOR = '/' != File.separatorChar;

  private static final String _RUNTIME_JAR_PATH_RELATIVE 
          = "/integration/coverage/runtime.jar"; //$NON-NLS$
  public static final String _FILE_PATTERN_SUFIX 
          = "/*"; //$NON-NLS$  
  
  private static final String _DOT_CLASS_SUFFIX = ".class";
  private static final String _DOT_JAVA_SUFFIX = ".java";
  private static final String _DOT_GROOVY_SUFFIX = ".groovy";
  private static final String _DOT_KOTLIN_SUFFIX = ".kt";
  private static final String _DOT_KOTLIN_SCRIPT_SUFFIX = ".kts";
  
  private static final String _AGENT_VM_ARG_PARAMS_FORMAT
          = " -javaagent:\"%s\"=%s"; //$NON-NLS$
  private static final String _AGENT_VM_ARG_PARAMS_FORMAT_NO_QUOTES
          = " -javaagent:%s=%s"; //$NON-NLS$
  private static final String _AGENT_VM_ARG_QUOTE = "\""; //$NON-NLS$
  private static final String _AGENT_VM_ARG_EQUALS = "="; //$NON-NLS$

  /**
   * Gets coverage runtime jar path extended from base Jtest instalation directory.
   * <div>For example, if Jtest installation directory is "D:\Jtest", then
   * the result is "D:\Jtest\integration\coverage\runtime.jar"
   * </div>
   * @param home base Jtest instalation directory
   * @return coverage runtime jar path
   * @throws FileNotFoundException if file does not exist
   */
  public static File getCoverageRuntimeJar( String home ) 
          throws FileNotFoundException
  {
    return getCoverageRuntimeJar( new File(home) );
  }
  
  /**
   * Gets coverage runtime jar path extended from base Jtest instalation directory.
   * <div>For example, if Jtest installation directory is "D:\Jtest", then
   * the result is "D:\Jtest\integration\coverage\runtime.jar"
   * </div>
   * @param home base Jtest installation directory
   * @return coverage runtime jar file
   * @throws FileNotFoundException if file does not exist
   */
  public static File getCoverageRuntimeJar( File home ) 
          throws FileNotFoundException
  {
    File vmArgRuntimeJarPath = new File( home, _RUNTIME_JAR_PATH_RELATIVE );
    
    if ( vmArgRuntimeJarPath.exists() ) {
      return vmArgRuntimeJarPath;
    }
    else {
      throw new FileNotFoundException( String.format("Path of runtime.jar %s does not exists.", 
              vmArgRuntimeJarPath.getPath()) );
    }
  }
  
  /**
   * Creates agent argument for VM arguments.
   * <div>Example: -javaagent:"/home/jtest/coverage/agent.jar"="/home/jtest/coverage/settings.properties"
   * </div>  
   * @param agentFile path to Jtest Agent file
   * @param settingsFile path to Jtest Agent settings file
   * @param version version of JDK
   * @return VM argument for javaagent
   * @throws FileNotFoundException if any of files does not exist
   */
  public static String createAgentVmArg( File agentFile, File settingsFile,
      EJDKVersion version ) throws FileNotFoundException
  {
    return createAgentVmArg(agentFile, settingsFile, false, version);
  }
  
  /**
   * Creates a list of agents arguments for VM arguments.
   * <div>Example: -javaagent:"/home/jtest/coverage/agent.jar"="/home/jtest/coverage/settings.properties"
   * </div> 
   * @param agentFile path to Jtest Agent file
   * @param settingsFile path to Jtest Agent settings file
   * @param version version of JDK
   * @return List<String> VM argument for javaagent
   * @throws FileNotFoundException if any of files does not exist
   */
  public static List<String> createAgentVmArgAsList( File agentFile, File settingsFile,
      EJDKVersion version ) throws FileNotFoundException
  {
    return createAgentVmArgAsList(agentFile, settingsFile, false, version);
  }

  /**
   * Creates agent argument for VM arguments.
   * <div>Example: -javaagent:"/home/jtest/coverage/agent.jar"="/home/jtest/coverage/settings.properties"
   * </div>  
   * @param agentFile path to Jtest Agent file
   * @param settingsFile path to Jtest Agent settings file
   * @param forceQuote specifies whether agent path and settings should be quoted
   * @param jdkVersion version of JDK
   * @return VM argument for javaagent
   * @throws FileNotFoundException if any of files does not exist
   */
  public static String createAgentVmArg( File agentFile, File settingsFile,
      boolean forceQuote, EJDKVersion jdkVersion ) throws FileNotFoundException
  {
    // The pieces are joined with single spaces and no leading space. The list currently holds one
    // element, so the result equals that element.
    List<String> createAgentVmArgAsList = createAgentVmArgAsList(agentFile, settingsFile, forceQuote, jdkVersion);
    StringBuilder sb = new StringBuilder();
    String space = ""; //$NON-NLS$
    for (String vmArg : createAgentVmArgAsList) {
      sb.append(space);
      sb.append(vmArg);
      space = " "; //$NON-NLS$
    }
    return sb.toString();
  }
  
  /**
   * Creates a list of agents arguments for VM arguments.
   * <div>Example: -javaagent:"/home/jtest/coverage/agent.jar"="/home/jtest/coverage/settings.properties"
   * </div>  
   * @param agentFile path to Jtest Agent file
   * @param settingsFile path to Jtest Agent settings file
   * @param forceQuote specifies whether agent path and settings will be quoted
   * @param jdkVersion version of JDK
   * @return List<String> VM argument for javaagent
   * @throws FileNotFoundException if any of files does not exist
   */
  public static List<String> createAgentVmArgAsList( File agentFile, File settingsFile,
      boolean forceQuote, EJDKVersion jdkVersion ) throws FileNotFoundException
  {
    ArrayList<String> result = new ArrayList<>();
    
    // The settings file is checked before the agent jar, so when both are missing the message
    // names the settings file.
    if (settingsFile == null || !settingsFile.exists()) {
      throw new FileNotFoundException("Not existing location of Jtest Agent settings: " + settingsFile);
    }
    if (agentFile == null || !agentFile.exists()) {
      throw new FileNotFoundException("Not existing location of Jtest Agent jar: " + agentFile);
    }


    // Builds the agent option text "<SETTINGS_PARAM name>=<settings path>". It ends up after the
    // second '=' of the -javaagent argument.
    StringBuilder command = new StringBuilder( IAgentConsts.SETTINGS_PARAM.name() );
    command.append( _AGENT_VM_ARG_EQUALS );
    // On Windows the settings path is always quoted, so paths with spaces survive. Elsewhere it is
    // quoted only on request. The same condition must hold for the agent path in
    // formatAgentVMParams.
    if (_WRONG_SEPARATOR || forceQuote) {
      command.append( _AGENT_VM_ARG_QUOTE );
    }
    command.append( checkSeparator( settingsFile.getAbsolutePath() ) );
    if (_WRONG_SEPARATOR || forceQuote) {
      command.append( _AGENT_VM_ARG_QUOTE );
    }

    result.add(formatAgentVMParams(agentFile, forceQuote, command));

    return result;
  }
  
  protected static String formatAgentVMParams(File agentFile, boolean forceQuote, StringBuilder command) {
    String agentVmArg;
    if (_WRONG_SEPARATOR || forceQuote) {
      // Both formats start with a space, which trim removes. For example, agent "C:\j\agent.jar"
      // gives -javaagent:"C:/j/agent.jar"=<command>.
      agentVmArg = String.format( _AGENT_VM_ARG_PARAMS_FORMAT, checkSeparator( agentFile.getAbsolutePath() ), command.toString() )
              .trim();
    }
    else {
      agentVmArg = String.format( _AGENT_VM_ARG_PARAMS_FORMAT_NO_QUOTES, checkSeparator( agentFile.getAbsolutePath() ), command.toString() )
              .trim();
    }
    return agentVmArg;
  }

  /**
   * Method for wildcarding filters such as Includes and Excludes if they are empty.
   * <div>Empty filters are replaced with the "**" mask.
   * </div> 
   * 
   * @param includes list of include method entries
   * @return non empty mask for classes to include if <code>includes</code> are empty
   */
  public static List<String> wildcardIfEmpty( List<String> includes )
  {
    if ( includes == null || includes.isEmpty() ) {
      // The wildcard list is immutable. A non-empty argument is returned as the same list, not a
      // copy.
      return Collections.singletonList("**");
    } else {
      return includes;
    }
  }
  
  /**
   * Creates agent coverage include filter for projects.
   * @param projects Jtest projects
   * @return list of includes for Jtest agent settings
   */
  public static List<String> scanForIncludes( Collection<PluginProject> projects )
  {
    // The set merges compilations shared by several projects, so each is scanned once. Its order
    // is unspecified.
    Set<ICompilationData> compilations = new HashSet<>();
    for ( PluginProject project : projects )
      compilations.addAll(project.getCompilations());
    
    return scanCompilationsForIncludes(compilations);
  }
  
  /**
   * Creates agent coverage include filter for projects.
   * @param compilations Jtest compilations
   * @return list of includes for Jtest agent settings
   */
  public static List<String> scanCompilationsForIncludes( Collection<ICompilationData> compilations )
  {
    // Keeps the first-seen order of source directories and drops duplicates, so no root is listed
    // twice.
    Set<String> dirs = new LinkedHashSet<>();
    
    // Scanner for class file elements (from classpath)
    IScanner scanner = new IScanner() {
      public String scan( PathElement classElement )
      {
        String packagePath = classElement.getPackagePath();
        if ( packagePath == null ) {
          return "*"; //$NON-NLS$
        }
        else {
          packagePath = checkSeparator( packagePath );
          return packagePath + _FILE_PATTERN_SUFIX;//$NON-NLS$
        }
      }
    };
    
    for ( ICompilationData compilation : compilations ) {
      dirs.addAll( compilation.getSourcepath() );
    }
    
    Queue<PathElement> elements = scanForRootSourcepathElements( dirs );
    // With the package convention, each package contributes one pattern however many source files
    // it holds.
    return new ArrayList<>( scanForIncludes( elements, scanner, true ) );
  }
  
  /**
   * Scans project for test includes 
   * @param project to process
   * @return list of test classes to execute
   */
  public static List<String> scanForTestIncludes( PluginProject project )
  {
    return scanCompilationsForTestIncludes(project.getCompilations());
  }
  
  /**
   * Scans compilations for test includes 
   * @param compilations to process
   * @return list of test classes to execute
   */
  public static List<String> scanCompilationsForTestIncludes( Collection<ICompilationData> compilations )
  {
    Set<String> testIncludes = new HashSet<>();
    final AntPathMatcher matcher = new AntPathMatcher();
    
    // Scanner for test/class file elements
    for ( ICompilationData compilation : compilations ) {
      
      // Test patterns are absolute. They are cut down to patterns relative to the source
      // directory, because scanned paths are relative to it.
      final Collection<String> testPatterns = toRelativePatterns( compilation.getSourcepath(), compilation.getTests() );
      
      if ( testPatterns.isEmpty() ) {
        // no test patterns -> can't have tests to collect
        continue;
      }
      
      IScanner classScanner = new IScanner() {
        
        public String scan( PathElement classElement )
        {
          // The relative path keeps its source extension, for example "com/foo/BarTest.java", so
          // patterns must match that extension.
          final String path = checkSeparator( classElement.getRelativePath() );
          
          for ( String pattern : testPatterns ) {
            if ( matcher.match( pattern, path ) ) {
              // Swaps the matched source suffix for ".class". For example, "com/foo/BarTest.java"
              // minus 5 characters, plus ".class", gives "com/foo/BarTest.class".
              return path.substring(0, path.length() - classElement.getDotSuffix()).concat(_DOT_CLASS_SUFFIX); //$NON-NLS$
            }
          }
          
          return null;
        }
      };

      // Scan
      Queue<PathElement> classpathElements = scanForRootSourcepathElements( compilation.getSourcepath() );
      testIncludes.addAll( scanForIncludes( classpathElements, classScanner, true ) );
    }
    
    return new ArrayList<>( testIncludes );
  }
  
  /**
   * Replaces OS specific separator on {@code File.separatorChar} to correct Ant separator - '/'. 
   * @param path to check
   * @return result path with '/' separator
   */
  public static String checkSeparator( String path ) 
  {
    // On '/' platforms and for null the input is returned unchanged.
    if (!_WRONG_SEPARATOR || path == null) {
      return path;
    }
    
    return path.replace( File.separatorChar, '/' );
  }
  
  /**
   * Adds new arguments to existing VM arguments.
   * <div>If there are no existing VM arguments, then
   * <code>newArg</code> will be returned.</div>
   * @param vmArgs existing VM arguments
   * @param newArg argument for appending 
   * @return modified VM arguments or <code>newArg</code>
   * if <code>vmArgs</code> is empty or <code>null</code>.
   */
  public static String extendVmArgs( String vmArgs, String newArg )
  {
    if ((vmArgs == null) || (vmArgs.length() == 0)) {
      return newArg;
    }
    // Avoids a double space when the existing arguments already end with one.
    return vmArgs.endsWith(" ") ? vmArgs + newArg : vmArgs + " " + newArg; //$NON-NLS$
  }

  /**
   * Converts absolute patterns to independent from absolute directories
   * @param absoluteDirPaths list of regular absolute directories, without any masks
   * @param absolutePatterns list of absolute patterns, probably with asterisks; patterns should be located in directories from previous arg
   * @return list of relative patterns
   */
  private static Collection<String> toRelativePatterns( List<String> absoluteDirPaths, List<String> absolutePatterns )
  {
    // Returns empty when there are no patterns or no directories. Patterns under none of the
    // directories are dropped silently.
    if ( absolutePatterns.isEmpty() || absoluteDirPaths.isEmpty() ) {
      return Collections.emptyList();
    }
    else {
      Set<String> relativePatterns = new HashSet<>();
      List<String> patterns = new LinkedList<>(absolutePatterns);
      
      for ( String absoluteDirPath : absoluteDirPaths ) {
        
        Iterator<String> patternIter = patterns.iterator();
        
        // Stops early once every pattern has been claimed by a directory.
        if ( ! patternIter.hasNext() ) {
          break;
        }
        
        // Only the directory is converted to '/'. Patterns must already use '/' to pass the prefix
        // test.
        String dirPath = checkSeparator(absoluteDirPath);
        int pathLength = dirPath.length();
        
        while(patternIter.hasNext()) {
          String pattern = patternIter.next();
          
          if ( pattern.indexOf( dirPath ) == 0 ) {
            relativePatterns.add( pattern.substring( pattern.indexOf( dirPath ) + pathLength + 1 ) );
            // A claimed pattern is removed so a later directory cannot produce a second relative
            // form of it.
            patternIter.remove();
          }
        }
      }
      return relativePatterns;
    }
  }
  
  /**
   * Common routine for scanning elements and creating array of includes.
   * @param elements root path elements to scan
   * @param scanner user scanner
   * @param bUsePackageConvention true if using patterns similar to "foo/*" 
   * instead of "foo/Boo.class"
   * @param pathElementProvider creates path elements for directory children
   * @return a set of include patterns
   */
  static Collection<String> scanForIncludes( Queue<PathElement> elements, IScanner scanner, boolean bUsePackageConvention, IPathElementProvider pathElementProvider ) 
  {
    // Duplicates collapse and the iteration order is unspecified.
    Set<String> includes = new HashSet<>();
    
    // Breadth-first walk: directories append their children to the tail of the queue until no
    // elements remain.
    while ( !elements.isEmpty() ) {
      PathElement element = elements.poll();
      
      switch ( element.getType() ) {
        case DIR:
        {
          File[] filesOriginal = element.getFiles();
          
          // Empty directories and unreadable listings (null from listFiles) contribute nothing.
          if ( filesOriginal == null || filesOriginal.length == 0 ) {
            continue;
          }
          
          File[] filesCopy = new File[ filesOriginal.length ];
          System.arraycopy( filesOriginal, 0, filesCopy, 0, filesOriginal.length ); 
          
          for ( File fileElement : filesCopy ) {
            // The provider decides the basedir of each child. The default keeps the root source
            // directory, so relative paths stay package-relative.
            elements.add( pathElementProvider.provideFor( fileElement, element ) );
          }
            
          break;
        }
        
        case CLASS:
        {
          // The scanner returns null to skip an element.
          String includePattern = scanner.scan( element );
          
          if ( includePattern != null ) {
            if ( bUsePackageConvention ) {
              includes.add( includePattern );
            }
            else {
              StringBuilder sb = new StringBuilder( includePattern.substring( 
                  0, includePattern.length() - 1 ) ); // remove asterisk
              sb.append( element.getFile().getName() );
              includes.add( sb.toString() );
            }
          }
          
          break; 
        }
        
        // Non-source files and entries that are neither file nor directory produce no include.
        case FILE:
        case OTHER:
        default: // nothing to do
      }
    }
    
    return includes;
  }
  
  /**
   * Common routine for scanning elements and creating array of includes.
   * @param elements root path elements to scan
   * @param scanner user scanner
   * @param bUsePackageConvention true if using patterns similar to "foo/*" 
   * instead of "foo/Boo.class"
   * @return a set of include patterns
   */
  public static Collection<String> scanForIncludes( Queue<PathElement> elements, IScanner scanner, boolean bUsePackageConvention ) 
  {
    return scanForIncludes( elements, scanner, bUsePackageConvention, new IPathElementProvider()
    {
      public PathElement provideFor( File fileElement, PathElement pathElement )
      {
        return new PathElement( fileElement, pathElement.getBasedir() );
      }
    });
  }
  
  /**
   * Creates Jtest Agent settings. 
   * @param projects projects to collect static coverage (<code>null</code> if not used)
   * @param coverage coverage settings (<code>null</code> if none)
   * @param runtimeDataPath runtime data path (<code>null</code> if default)
   * @param isServerEnabled true if Coverage Server is active
   * @param autostartAgent true if the agent should start automatically
   * @param enableJacoco true if JaCoCo mode is enabled
   * @return Jtest agent settings
   */
  public static Properties createAgentSettings( Collection<PluginProject> projects,
          IPluginCoverage coverage, String runtimeDataPath,
          boolean isServerEnabled, boolean autostartAgent,
          boolean enableJacoco) 
  {
    Properties settings = new Properties();
    
    // Scanned package patterns come first, then user includes. "**" is used only when both are
    // empty.
    List<String> includes = new ArrayList<>( scanForIncludes( projects ) );
    List<String> excludes = new ArrayList<>();
    if (coverage != null) {
      includes.addAll( coverage.getIncludes() );
      excludes.addAll( coverage.getExcludes() );
    }
    
    PropertiesUtil.addListProperty( settings, IAgentConsts.INCLUDES_PARAM.property(), wildcardIfEmpty( includes ) );
    PropertiesUtil.addListProperty( settings, IAgentConsts.EXCLUDES_PARAM.property(), excludes );
          
    if ( runtimeDataPath != null ) {
      settings.setProperty(  IAgentConsts.RUNTIME_DATA_PARAM.property(), runtimeDataPath );
    }
    
    // The settings below the server flag are fixed: test association and multisession are always
    // false, autoload of multiuser libraries always true.
    settings.setProperty( IAgentConsts.SERVER_ENABLED.property(), new Boolean( isServerEnabled ).toString() );
    settings.setProperty( IAgentConsts.AUTOSTART.property(), Boolean.toString( autostartAgent ) );
    settings.setProperty( IAgentConsts.ASSOCIATE_TESTS_WITH_COVERAGE.property(), Boolean.toString( false ) ); 
    settings.setProperty( IAgentConsts.JACOCO_MODE.property(), Boolean.toString( enableJacoco ) );
    settings.setProperty( IAgentConsts.MULTISESSION_COVERAGE_ENABLED.property(), Boolean.toString( false ) );
    settings.setProperty( IAgentConsts.AUTOLOAD_MULTIUSER_LIBS.property(), Boolean.toString( true) );
    
    return settings;
  }
  
  /**
   * Stores Properties to file.
   * @param settings Properties to store
   * @param settingsFile file to output
   * @throws IOException thrown on any I/O exceptions
   */
  public static void storeProperties( Properties settings, File settingsFile ) 
          throws IOException
  {
    // A directory at the target path is refused. An existing file is deleted before the parent
    // directories are created and the file rewritten.
    if ( settingsFile.isDirectory() ) {
      throw new IOException( "File " + settingsFile + " is a directory." );
    }
    else if ( settingsFile.isFile() ) {
      settingsFile.delete();
    }
    
    settingsFile.getParentFile().mkdirs();
    FileOutputStream out = null;
    
    try {
      out = new FileOutputStream( settingsFile );
      // Properties.store writes ISO 8859-1 with escapes, plus a header comment and a timestamp
      // line.
      settings.store( out, "Jtest Agent settings." ); //$NON-NLS$
    }
    finally {
      // The stream is closed on both success and failure, and close errors are swallowed.
      IOUtils.closeQuietly(out);
    }
  }
  
  /**
   * Creates path elements for the direct children of each existing directory.
   * @param dirs directories to scan
   * @return queue of root path elements
   */
  private static Queue<PathElement> scanForRootSourcepathElements( Collection<String> dirs )
  {
    // Only the direct children of each source directory become roots, each with that directory as
    // basedir.
    Queue<PathElement> elements = new LinkedList<>();
    
    for ( String dir : dirs ) {
      // Null entries, missing paths and unlistable paths (listFiles returns null, including for
      // regular files) are skipped.
      if ( dir == null ) {
        continue;
      }
      
      File sourceDirFile = new File( dir );
      if ( !sourceDirFile.exists() ) {
        continue;
      }
      
      File[] files = sourceDirFile.listFiles();
      if ( files == null ) {
        continue;
      }
      
      for ( File file : files ) {
        if ( file != null && file.exists() ) {
          elements.offer( new PathElement( file, sourceDirFile ) );
        }
      }
    }
    
    return elements;
  }
    
  enum PathElementType {
    CLASS, FILE, DIR, OTHER
  }
  
  /**
   * Utility class to resolve object into File of defined type. 
   */
  public static class PathElement {
    private final File _file;
    private final File _basedir;
    private final PathElementType _type;
    private String _fileType;
    
    /**
     * The type comes from the file state at construction. A null or non-existent file is OTHER, a
     * directory is DIR, and a file with a known source or class suffix is CLASS.
     */
    public PathElement( File element, File basedir ) 
    {
      _file = element;
      _basedir = basedir;
      
      if ( _file == null ) {
        _type = PathElementType.OTHER;
      }
      else if ( _file.isFile() ) {
        if ( _file.getName().endsWith( _DOT_CLASS_SUFFIX ) ) {
          _type = PathElementType.CLASS;
          _fileType = _DOT_CLASS_SUFFIX;
        } else if ( _file.getName().endsWith( _DOT_JAVA_SUFFIX ) ) {
          _type = PathElementType.CLASS;
          _fileType = _DOT_JAVA_SUFFIX;
        } else if ( _file.getName().endsWith( _DOT_GROOVY_SUFFIX ) ) {
          _type = PathElementType.CLASS;
          _fileType = _DOT_GROOVY_SUFFIX;
        } else if ( _file.getName().endsWith( _DOT_KOTLIN_SUFFIX ) ) {
          _type = PathElementType.CLASS;
          _fileType = _DOT_KOTLIN_SUFFIX;
        } else if ( _file.getName().endsWith( _DOT_KOTLIN_SCRIPT_SUFFIX ) ) {
          _type = PathElementType.CLASS;
          _fileType = _DOT_KOTLIN_SCRIPT_SUFFIX;
        } else {
          _type = PathElementType.FILE;
          _fileType = _DOT_JAVA_SUFFIX;
        }
      } else if ( _file.isDirectory() ) {
        _type = PathElementType.DIR;
      }
      else {
        _type = PathElementType.OTHER;
      }
    }
    
    PathElementType getType() 
    {
      return _type;
    }
    
    public String getPackagePath() 
    {
      // Null when the file sits directly in the basedir. Otherwise it is the parent path with the
      // OS separator, for example "com\foo" on Windows, which callers pass through checkSeparator.
      return getRelativePath( _basedir, _file.getParentFile() );
    }
    
    String getRelativePath() 
    {
      return getRelativePath( _basedir, _file );
    }

    File getBasedir()
    {
      return _basedir;
    }
    
    File getFile ()
    {
      return _file;
    }
    
    File[] getFiles()
    {
      if ( _type == PathElementType.DIR ) {
        // Reads the directory again on each call and may return null on I/O error.
        return _file.listFiles();
      }
      return new File[0];
    }
    
    /**
     * Length of the suffix recorded at construction, for example 5 for ".java" and 3 for ".kt".
     * Throws for DIR and OTHER elements, which never record one.
     */
    int getDotSuffix() 
    {
      if (_fileType == null) {
        throw new IllegalArgumentException( "File type is not set!" );
      }

      switch (_fileType) {
        case _DOT_CLASS_SUFFIX: return _DOT_CLASS_SUFFIX.length();
        case _DOT_JAVA_SUFFIX: return _DOT_JAVA_SUFFIX.length();
        case _DOT_GROOVY_SUFFIX: return _DOT_GROOVY_SUFFIX.length();
        case _DOT_KOTLIN_SUFFIX: return _DOT_KOTLIN_SUFFIX.length();
        case _DOT_KOTLIN_SCRIPT_SUFFIX: return _DOT_KOTLIN_SCRIPT_SUFFIX.length();
      }

      return 0;
    }
    
    private static String getRelativePath( File base, File file ) 
    {
      // Requires the file to lie under base. The +1 skips the separator after the base path.
      return ( file == null || file.equals( base ) ) 
              ? null
              : file.getAbsolutePath().substring( base.getAbsolutePath().length() + 1 );
    }
    
    @Override
    public String toString()
    {
      return _file.toString();
    }
  }
  
  interface IPathElementProvider {
    public PathElement provideFor ( File fileElement, PathElement pathElement );
  }
  
  public interface IProjectStorage {
    public File store ( PluginProject eclipseProject, String reference );
  }
  
  /**
   * To calculate a relative path. 
   */
  public static interface IScanner {
    
    /**
     * Scans for Ant patterns to create includes.
     * @param classElement tiny details of class element
     * @return pattern in form of "foo/*" or "java/util/jar/*" e.g.
     */
    public String scan( PathElement classElement );
  }

  /**
   * Packs everything under "monitor/" in the zip. The coverage report is always stored as
   * "static_coverage.xml", and only agent.sh gets the executable mode 0755.
   */
  public static void storeMonitoringKit(File coverageXml, File agentSettings, File destination, File home, File temp) throws IOException {
    if (!coverageXml.isFile()) {
      throw new IOException(String.format("Coverage report \"%s\" does not exist.\n" +
                      "If report has been generated succesfully check whether \"settings\" or \"property\" parameters do not override \"report\" parameter.",
              coverageXml));
    }
    
    // The installation directory is checked before any output is created. The jars inside it are
    // not checked until they are copied.
    if ((home == null) || !home.exists()) {
      throw new IOException(String.format("Jtest installation directory %s does not exist. Check \"home\" parameter", home));
    }
    // The scripts are extracted from the classpath into temp, which must exist, before being
    // archived.
    destination.getParentFile().mkdirs();
    File agent = new File( home, IAgentConsts.AGENT_RELATIVE_PATH );
    File jtestOtelExt = new File( home, "integration/coverage/jtest-otel-ext.jar" );
    File otelAgent = new File( home, "integration/coverage/opentelemetry-javaagent.jar" );
    
    ZipArchiveOutputStream zipOutput = null; 
    
    try {
      String monitorPrefix = "monitor/";
      File agentSh = copyResource("com/ellelia/jtest/plugin/monitor/agent.sh", new File(temp, "agent.sh"));
      File agentBat = copyResource("com/ellelia/jtest/plugin/monitor/agent.bat", new File(temp, "agent.bat"));
      zipOutput = new ZipArchiveOutputStream(destination); 
      addEntryToArchive(zipOutput, monitorPrefix + agentSh.getName(), agentSh, 0755);
      addEntryToArchive(zipOutput, monitorPrefix + agentBat.getName(), agentBat, 0644);
      addEntryToArchive(zipOutput, monitorPrefix + agent.getName(), agent, 0644);
      addEntryToArchive(zipOutput, monitorPrefix + jtestOtelExt.getName(), jtestOtelExt, 0644);
      addEntryToArchive(zipOutput, monitorPrefix + otelAgent.getName(), otelAgent, 0644);
      addEntryToArchive(zipOutput, monitorPrefix + agentSettings.getName(), agentSettings, 0644);
      addEntryToArchive(zipOutput, monitorPrefix + "static_coverage.xml", coverageXml, 0644);
      zipOutput.close();
      
      // After successful archiving the report, the settings file and the extracted scripts are
      // deleted, so callers must not reuse them. On failure they are kept.
      for (File file : new File[] { coverageXml, agentSettings, agentSh, agentBat }) {
        file.delete();
      }
    } catch(IOException ioe) {
      // Any I/O failure, including a missing jar, is rethrown with the original as cause. The zip
      // stream is still closed in finally.
      throw new IOException("Unable to store monitoring kit", ioe);
    } finally {
      IOUtils.closeQuietly(zipOutput);      
    }
  }
  
  private static void addEntryToArchive(ZipArchiveOutputStream zipOutput, String sEntry, File fEntry, int mode) throws IOException {
    ZipArchiveEntry zEntry = new ZipArchiveEntry(sEntry);
    // A mode of 0 or less keeps the default entry attributes.
    if(mode > 0) {
      zEntry.setUnixMode(mode);
    }
    zipOutput.putArchiveEntry(zEntry);
    FileInputStream fEntryInput = null;
    try {
      fEntryInput = new FileInputStream(fEntry);
      IOUtils.copy(fEntryInput, zipOutput);
      // The entry is closed only after the whole file has been copied.
      zipOutput.closeArchiveEntry();
    } finally {
      IOUtils.closeQuietly(fEntryInput);
    }
  }
  
  private static File copyResource(String path, File dest) throws IOException {
    // Reads the resource through this class's loader and overwrites dest.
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
