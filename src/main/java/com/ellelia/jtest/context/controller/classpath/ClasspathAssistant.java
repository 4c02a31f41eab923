/*
 * Loads the project descriptions delivered under the "classpath_project" data type, turns each
 * into a ContextProject registered in the shared ContextTree, and answers path questions about
 * their compilations. The constructor reads the supported source levels, sets up the dependency
 * resolvers and the compilation updater, then runs initProjects, which first reduces the raw
 * elements to one IProjectData per canonical project directory. For each project it creates a
 * ClasspathResolver that calls back into convertCompilations, plus a cached EncodingResolver, and
 * it reports duplicate project names as setup problems. findCompilation and isIncluded are shared
 * with the resolvers to map a file path to the compilation whose source root and filters cover it.
 */
package com.ellelia.jtest.context.controller.classpath;

import com.google.gson.Gson;
import com.ellelia.jtest.common.basic.util.UJString;
import com.ellelia.jtest.common.globs.AntPathMatcher;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.configuration.util.ConfigurationUtil;
import com.ellelia.jtest.context.api.IClasspathResolver;
import com.ellelia.jtest.context.api.IEncodingResolver;
import com.ellelia.jtest.context.api.IJtestCompilation;
import com.ellelia.jtest.context.api.IJtestPluginInfo;
import com.ellelia.jtest.context.api.IPath;
import com.ellelia.jtest.context.api.IProjectExtras;
import com.ellelia.jtest.context.controller.Messages;
import com.ellelia.jtest.context.controller.classpath.resolver.AarResolver;
import com.ellelia.jtest.context.controller.classpath.resolver.IDependencyResolver;
import com.ellelia.jtest.context.implementations.CompilationWrapper;
import com.ellelia.jtest.context.implementations.ContextProject;
import com.ellelia.jtest.context.implementations.ContextTree;
import com.ellelia.jtest.context.implementations.JtestPluginInfo;
import com.ellelia.jtest.context.implementations.ProjectExtras;
import com.ellelia.jtest.controller.api.configuration.IDataElement;
import com.ellelia.jtest.controller.api.configuration.IDataElementsProvider;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.controller.api.exceptions.ExitCodeException;
import com.ellelia.jtest.data.api.ICompilationData;
import com.ellelia.jtest.data.api.IProjectData;
import com.ellelia.jtest.data.impl.ModifiableJtestPluginData;
import com.ellelia.jtest.data.impl.ProjectData;
import com.ellelia.jtest.util.problems.ConfigurationSetupProblem;
import com.ellelia.xtest.common.api.MessageSeverity;
import com.ellelia.xtest.common.api.console.IConsole;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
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
import java.util.regex.Pattern;

/**
 * Functional context assistant class
 * 
 */
public class ClasspathAssistant implements IJtestLogger {

	protected static final Pattern _ALL_FILES_PATTERN = Pattern.compile( ".*" );

	/** Data provider */
	protected IDataElementsProvider _dataProvider;
	/** Configuration */
	protected IJtestApplicationContext _applicationContext;

	/** AntPathMatcher, used to include and exclude pattern matching */
	private final AntPathMatcher _antPathMatcher = new AntPathMatcher( File.separator );
	/** Projects data collection */
	private final Map<File, IProjectData> _classpathProjects = new HashMap<File, IProjectData>();
	/** Encoding resolvers by project directory */
	private final Map<File, EncodingResolver> _encodingResolvers = new HashMap<File, EncodingResolver>();
	/** Console output objects */
	private IConsole _console = null;
	/** Supported Java versions */
	private List<String> _supportedJavaVersions = null;
	/** Classpath resolvers */
	private List<IClasspathResolver> _classpathResolvers = new ArrayList<IClasspathResolver>( 100 );
	/** Context tree object */
	private ContextTree _contextTree = null;
	/** Context projects by location */
	private Map<File, ContextProject> _projects = null;
	/**
	 * Dependency resolvers handed to every CompilationWrapper built in convertCompilations; the
	 * constructor adds an AarResolver before any compilation is converted.
	 */
	private List<IDependencyResolver> _resolvers = new ArrayList<IDependencyResolver>( 1 );
	// updator for compilation fields
	private final CompilationDataUpdator _compilationDataUpdator;

	/* ================================ Constructor =================================== */

	/**
	 * Constructor method
	 * 
	 * @param configuration
	 *          配置文件
	 * @param dataProvider
	 *          数据提供者
	 * @param tree
	 *          上下文树
	 * @throws ExitCodeException
	 */
	public ClasspathAssistant( IJtestApplicationContext configuration, IDataElementsProvider dataProvider, ContextTree tree )
			throws ExitCodeException {
		_applicationContext = configuration;
		_dataProvider = dataProvider;
		_contextTree = tree;
		// The console is cached once here and used for the high-severity notices written during
		// setup.
		_console = configuration.getConsole();

		String javaVersions = configuration.getPreference( _PREFERENCE_SUPPORTED_JAVA_VERSION );
		// A missing preference falls back to a one-entry list holding the default source level,
		// after a high-severity console notice naming that level.
		if( javaVersions == null ) {
			_console.writeln( MessageFormat.format( Messages.JAVA_VERSION_PROPERTY_IS_NOT_DECLARED,
					ConfigurationUtil.getDefaultSourceLevel( configuration ) ), MessageSeverity.HIGH );
			_supportedJavaVersions = Arrays.asList( new String[] { ConfigurationUtil.getDefaultSourceLevel( configuration ) } );
		} else {
			// Whitespace around entries is dropped, so "1.8, 11" yields "11".
			_supportedJavaVersions = Arrays.asList( javaVersions.trim().split( "\\s*,\\s*" ) );
		}

		// Both the resolver list and the updater must exist before initProjects runs, because each
		// ClasspathResolver built there calls convertCompilations, which passes them to every
		// CompilationWrapper.
		_resolvers.add( new AarResolver( _applicationContext ) );
		_compilationDataUpdator = new CompilationDataUpdator( configuration );

		initProjects();
	}

	/**
	 * 
	 * @return data type transmitted from client agent side
	 */
	public String[] getDataTypes() {
		// The same key is what initProjects asks the data provider for, so the two must stay in
		// step.
		return new String[] { "classpath_project" };
	}

	/**
	 * 
	 * @return the jtest application context
	 */
	public IJtestApplicationContext getApplicationContext() {
		return _applicationContext;
	}

	/**
	 * 
	 * @return the projects in context_tree
	 */
	public Map<File, ContextProject> getProjects() {
		// Filled at the end of initProjects, which runs inside the constructor, so it is set once
		// construction succeeds.
		return _projects;
	}

	/**
	 * Union of the cached classpath and bootpath entries of every project's resolver; because the
	 * result is a set, an entry shared by several projects appears once.
	 */
	public Set<IPath> getClasspath() {
		Set<IPath> allFilesInClasspath = new HashSet<IPath>();
		for( IClasspathResolver classpathResolver : _classpathResolvers ) {
			allFilesInClasspath.addAll( classpathResolver.getClasspath() );
		}
		return allFilesInClasspath;
	}

	/**
	 * Returns the first compilation, in list order, that has a source root that is a directory
	 * prefix of the path and whose filters accept the remainder. Example: root "/p/src" and file
	 * "/p/src/a/B.java" pass "a/B.java" to isIncluded, while "/p/src2/B.java" is not matched
	 * because a separator must follow the root. A null path or no match gives null.
	 */
	IJtestCompilation findCompilation( List<IJtestCompilation> compilations, String sJavaFilePath ) {
		if( sJavaFilePath == null ) {
			return null;
		}
		// 遍历compilations
		for( IJtestCompilation compilation : compilations ) {
			// 遍历compilation的sourcepath
			for( String path : compilation.getSourcepath() ) {
				// 包含且在过滤文件范围内，compilation即为所求
				if( sJavaFilePath.startsWith( path + File.separator )
						&& isIncluded( sJavaFilePath.substring( path.length() + 1 ), compilation.getFilters() ) ) {
					return compilation;
				}
			}
		}

		return null;
	}

	/**
	 * 将 IProjectData 转换为 IJtestCompilation
	 * 
	 * @param projectData
	 *          项目数据信息
	 * @param bCheckSupportedJavaVer
	 *          是否检查 java version
	 * @return
	 */
	List<IJtestCompilation> convertCompilations( IProjectData projectData, boolean bCheckSupportedJavaVer ) {
		Set<ICompilationData> compilationsData = projectData.getCompilations();
		// A null compilation set is logged and treated as no compilations, so the project's
		// resolver caches nothing.
		if( compilationsData == null ) {
			error( "Null compilations list" );
			return Collections.emptyList();
		}

		// convert all compilations
		List<IJtestCompilation> compilations = new ArrayList<IJtestCompilation>( compilationsData.size() );
		for( ICompilationData compilationData : compilationsData ) {
			CompilationWrapper compilationWrapper = CompilationWrapper.Factory.fromCompilationData( compilationData, _resolvers,
					_compilationDataUpdator );

			// check if sourcelevel is properly defined
			String sourceLevel = compilationWrapper.getSourcelevel();
			// A null or empty source level is replaced by the configured default and written back
			// into the wrapper, so later readers see the default.
			if( UJString.isNullOrEmpty( sourceLevel ) ) {
				// fall back to default source level
				error( MessageFormat.format( Messages.SOURCELEVEL_IS_NOT_DECLARED, projectData.getName() ) );
				sourceLevel = ConfigurationUtil.getDefaultSourceLevel( _applicationContext );
				compilationWrapper.setSourcelevel( sourceLevel );
			}

			// check if sourcelevel is supported
			if( bCheckSupportedJavaVer
					&& !_supportedJavaVersions.contains( sourceLevel ) ) {
				// An unsupported level is only reported and the compilation is still kept. The
				// test is exact string equality against the configured list, so "8" does not match
				// "1.8".
				_console.writeln( MessageFormat.format( Messages.PROJECT_CONTAINS_UNSUPPORTED, projectData.getName() ),
						MessageSeverity.HIGH );
			}

			compilations.add( compilationWrapper );
		}
		return compilations;
	}

	private void initProjects() throws ExitCodeException {
		// 从 data provider 中获取 "classpath_project" 对应的 data，即 data_model，即项目信息
		final Map<File, IProjectData> projectsData = preprocessProjectsData( _dataProvider.getData( "classpath_project" ) );
		final Map<File, ContextProject> projects = new HashMap<File, ContextProject>( projectsData.size() );

		for( Map.Entry<File, IProjectData> projectDataEntry : projectsData.entrySet() ) {
			File location = projectDataEntry.getKey();
			IProjectData projectData = projectDataEntry.getValue();

			debug( String.format( "Building context of project: %s: ( %s )", projectData.getName(), projectData.getLocation() ) ); //$NON-NLS-1$
			// Must be stored before getEncodingResolver is called below, since that method reads
			// the project data back from this map.
			_classpathProjects.put( location, projectData );

			// resolver for classpath
			ClasspathResolver classpathResolver = new ClasspathResolver( this, projectData );
			_classpathResolvers.add( classpathResolver );
			// configure plugin-related extras
			IProjectExtras projectExtras = preprocessProjectExtras( projectData );
			// build project
			final ContextProject project = new ContextProject( _contextTree, projectData.getName(), location, getEncodingResolver( location ),
					classpathResolver, projectData.getGeneratedBy(), //
					projectData.getGeneratorVersion(), projectExtras );
			projects.put( location, project );

			// if a project with the same name already exists, report a setup problem
			if( _contextTree.getProjects().values().stream().anyMatch( p -> p.getProjectName().equals( project.getName() ) ) ) {
				final String localizedDescription = MessageFormat.format( Messages.ANOTHER_PROJECT_DEFINED, project.getName() );
				_console.writeln( localizedDescription, MessageSeverity.HIGH );
				error( "Two or more projects named: \"" + project.getName() + "\" are included in the JSON file" );

				final List<String> setupProblems = new ArrayList<String>() {{
					add( localizedDescription );
				}};
				_applicationContext.reportSetupResult(new ConfigurationSetupProblem( setupProblems ));
			}

			// The project is added even when its name is already taken; the name check above runs
			// first, so it only sees projects already in the tree and never this one.
			_contextTree.addContextProject( project );

			ClasspathUtil.createTestResults( project, projectData.getReports() );
		}

		// The location map is published only after every project has been built and added to the
		// tree.
		_projects = projects;
	}

	/**
	 * Preprocessing project information
	 * 
	 * @param dataElements
	 * @return
	 */
	private Map<File, IProjectData> preprocessProjectsData( List<IDataElement> dataElements ) {
		debug( "Preprocessing project data" );

		// A null element list yields an empty map, so initProjects builds no projects.
		if( dataElements == null ) {
			return Collections.emptyMap();
		}

		Map<File, IProjectData> projects = new HashMap<File, IProjectData>( dataElements.size() );
		for( IDataElement element : dataElements ) {
			IProjectData projectData = (IProjectData)element.getModel( ProjectData.class );

			// Elements whose model cannot be built are logged and skipped rather than failing the
			// whole load.
			if( projectData == null ) {
				error( "Data model could not be created for entry: " + element.getLocation() ); //$NON-NLS-1$
				continue;
			}

			BuildIdValidator.validate( projectData.getBuildId(), projectData.getName(), _applicationContext );

			checkSchemeVersion( projectData.getSchemeVersion(), projectData.getName() );

			File location = new File( projectData.getLocation() );

			// Convert to canonical path
			try {
				// Canonical paths make two spellings of the same directory one map key; if
				// canonicalisation fails, the error is logged and the path as given is kept.
				location = location.getCanonicalFile();
			} catch( IOException ioe ) {
				error( ioe );
			}

			try {
				// A missing directory, or any exception while checking for it, drops this element.
				if( !location.exists() ) {
					error( String.format( "Project location: %s does not exist", location ) ); //$NON-NLS-1$
					continue;
				}
			} catch( Exception e ) {
				error( e.getMessage(), e );

				continue;
			}

			// Two descriptions resolving to the same canonical directory are merged by
			// ClasspathUtil, and the merged data replaces the earlier entry.
			if( projects.containsKey( location ) ) {
				warn( String.format( "Duplication of project data located at: %s. Merging project data", location ) ); //$NON-NLS-1$
				projectData = ClasspathUtil.mergeDuplicatedProjectData( projects.get( location ), projectData );
			}

			projects.put( location, projectData );
		}

		return projects;
	}

	/**
	 * Compares the version as a float against 1.3: "1.4" is reported as newer, "1.2" passes
	 * silently, and "abc" goes to the NumberFormatException branch. A null or empty version only
	 * warns. No branch here stops processing of the project.
	 */
	private void checkSchemeVersion( final String schemaVersion, final String sProjectName ) {

		if( (schemaVersion == null) || (schemaVersion.length() < 1) ) {
			final String sMsg = String.format( "Description of project: \"%s\" does not contain version number", sProjectName );
			warn( sMsg );
			return;
		}

		try {
			float f1Supported = Float.parseFloat( "1.3" );

			float f2 = Float.parseFloat( schemaVersion );

			if( f2 > f1Supported ) {
				_applicationContext.getConsole().writeln(
						String.format( Messages.DIFFERENT_VERSION_NUMBER__FORMAT, sProjectName, "1.3" ),
						MessageSeverity.HIGH );

				final String sMsg = String.format(
						"Description of project: \"%s\" contains a higher version number than the currently supported one (%s)",
						sProjectName, "1.3" );
				warn( sMsg );
			}
		}
		catch( NumberFormatException nfe ) {
			_applicationContext.getConsole().writeln( String.format( Messages.UNPARSEABLE_VERSION_NUMBER__FORMAT, sProjectName ),
					MessageSeverity.HIGH );

			final String sMsg = String.format( "Description of project: \"%s\" contains an unparseable version number", sProjectName );
			warn( sMsg );
		}
	}

	/**
	 * 获取 EncodingResolver
	 * 
	 * @param projectDirectory
	 *          项目目录
	 * @return EncodingResolver
	 */
	private IEncodingResolver getEncodingResolver( File projectDirectory ) {
		// One resolver is created per directory on first request and then reused; it relies on the
		// project data already being in _classpathProjects, which initProjects stores just before
		// asking.
		if( _encodingResolvers.get( projectDirectory ) != null ) {
			return _encodingResolvers.get( projectDirectory );
		}

		IProjectData projectData = _classpathProjects.get( projectDirectory );
		EncodingResolver encodingResolver = new EncodingResolver( this, projectData );
		_encodingResolvers.put( projectDirectory, encodingResolver );

		return encodingResolver;
	}

	/**
	 * Obtain the full compilation information of the project according to the project site
	 * 
	 * @param projectDirectory
	 * @return
	 */
	public Set<ICompilationData> getProjectCompilations( File projectDirectory ) {
		// The directory must be a key of _classpathProjects, meaning the canonical location of a
		// loaded project; for any other directory projectData is null and the next line throws.
		IProjectData projectData = _classpathProjects.get( projectDirectory );

		return projectData.getCompilations();
	}

	/**
	 * Determine whether in selected list
	 * 
	 * @param sFile
	 * @param filters
	 * @return
	 */
	private boolean isIncluded( String sFile, Map<String, IJtestCompilation.FilterType> filters ) {
		// No filters means every file is included.
		if( filters.isEmpty() ) {
			return true;
		}

		// Patterns are ordered by the matcher's comparator for this particular file, and the first
		// pattern in that order that matches decides include or exclude. A file matched by no
		// pattern is excluded.
		Comparator<String> filtersComparator = _antPathMatcher.getPatternComparator( sFile );
		List<String> filtersList = new LinkedList<String>( filters.keySet() );
		Collections.sort( filtersList, filtersComparator );

		for( String filter : filtersList ) {
			if( _antPathMatcher.match( filter, sFile ) ) {
				return filters.get( filter ).isInclude;
			}
		}

		return false;
	}

	/**
	 * 预处理 plugin相关信息
	 * 
	 * @param projectData
	 *          项目数据
	 * @return
	 */
	private ProjectExtras preprocessProjectExtras( IProjectData projectData ) {
		// get plugin info
		List<IJtestPluginInfo> lPluginInfo = new ArrayList<>();
		// Plugin info is read only when the extras name an agent plugin JSON file that exists; in
		// every other case default extras are returned.
		if( projectData.getExtras() != null && projectData.getExtras().getAgentPluginJson() != null ) {
			File agentPluginJson = new File( projectData.getExtras().getAgentPluginJson() );
			if( agentPluginJson.exists() ) {
				Gson gson = new Gson();
				// read content of the agent plugin json file
				if( agentPluginJson.exists() ) {
					// Only IOException is caught here. It is written to the console at low
					// severity, and the extras are still built with whatever entries were
					// collected, possibly none.
					try( Reader reader = new FileReader( agentPluginJson ) ) {
						// get plugin counts
						final List<ModifiableJtestPluginData> lPluginData = Arrays
								.asList( gson.fromJson( reader, ModifiableJtestPluginData[].class ) );
						// convert to IJtestPluginInfo
						lPluginData
								.forEach( pluginData -> lPluginInfo
										.add( new JtestPluginInfo( pluginData.getCompilationId(), pluginData.getVisibleClassCount() ) ) );
					} catch( IOException e ) {
						_applicationContext.getConsole().writeln( e.getMessage(), MessageSeverity.LOW );
					}
				}
				// build plugin info
				return new ProjectExtras( projectData.getExtras().getAgentPluginJson(), projectData.getExtras().getAgentPluginLog(),
						lPluginInfo );
			}
		}
		// build default plugin info
		return new ProjectExtras();
	}

	/** preference key of supported java versions */
	private static final String _PREFERENCE_SUPPORTED_JAVA_VERSION = "jtest.supported.javaversion";
}
