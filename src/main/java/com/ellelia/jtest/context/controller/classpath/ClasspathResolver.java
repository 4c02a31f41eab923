package com.ellelia.jtest.context.controller.classpath;

import com.ellelia.jtest.context.SimplePath;
import com.ellelia.jtest.context.api.IClasspathResolver;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.context.api.IJtestCompilation;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.context.api.IPath;
import com.ellelia.jtest.context.api.utils.ContextUtil;
import com.ellelia.jtest.data.api.IProjectData;
import com.ellelia.jtest.util.problems.DependencySetupProblem;
import com.ellelia.jtest.util.problems.SourcePathSetupProblem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Classpath resolver
 * 
 */
public class ClasspathResolver implements IClasspathResolver {

	/** Project data */
	private final IProjectData _projectData;
	/** Compilation information */
	private final List<IJtestCompilation> _compilations;
	/** Functional assistant class */
	private final ClasspathAssistant _assistant;

	/** Cache classpath, including the projects object and bootpath object */
	private final Map<IJtestCompilation, List<IPath>> _CACHED_CLASSPATHS_INCLUDING_BOOTPATHS = new HashMap<>();
	/** Cache sourcepath object */
	private final Map<IJtestCompilation, List<IPath>> _CACHED_SOURCEPATHS = new HashMap<>();
	/** Cache resourcepath object */
	private final Map<IJtestCompilation, List<IPath>> _CACHED_RESOURCEPATHS = new HashMap<>();

	/**
	 * Constructor method
	 * 
	 * @param assistant
	 * @param data
	 */
	public ClasspathResolver( ClasspathAssistant assistant, IProjectData data ) {
		_projectData = data;
		_assistant = assistant;
		// Must precede init(), which iterates _compilations. Passing true reports unsupported
		// source levels for this project.
		_compilations = _assistant.convertCompilations( data, true );

		init();
	}

	@Override
	public IJtestCompilation getCompilation( String sJavaFilePath ) {
		return _assistant.findCompilation( _compilations, sJavaFilePath );
	}

	/**
	 * 通过compilation的名称，如main, test得到compilation
	 * 
	 * @param id
	 *          compilation id
	 * @return
	 */
	public Optional<IJtestCompilation> getCompilationById( String id ) {
		// The id must not be null; the first compilation with an equal id wins.
		return _compilations.stream()
				.filter( it -> id.equals( it.getId() ) ).findFirst();
	}

	public List<IPath> getClasspath( String sFilePath ) {
		IJtestCompilation compilationDefinition = _assistant.findCompilation( _compilations, sFilePath );
		if( compilationDefinition != null && _CACHED_CLASSPATHS_INCLUDING_BOOTPATHS.get( compilationDefinition ) != null ) {
			// Returns the cached list itself, so changes made by callers alter the cache.
			return _CACHED_CLASSPATHS_INCLUDING_BOOTPATHS.get( compilationDefinition );
		}

		return IClasspathResolver.EMPTY_LIST;
	}

	@Override
	public Set<IPath> getClasspath() {
		// Union of the classpath and bootpath entries of all compilations, without duplicates.
		Set<IPath> paths = new HashSet<>( 1000 );
		Collection<List<IPath>> collectionPaths = _CACHED_CLASSPATHS_INCLUDING_BOOTPATHS.values();
		for( List<IPath> cachedPatchs : collectionPaths ) {
			paths.addAll( cachedPatchs );
		}
		return paths;
	}

	/**
	 * 添加 compilation 的 source、resource、class 对应的路径到对应的 cache 中
	 */
	private void init() {
		for( IJtestCompilation compilation : _compilations ) {
			// New lists for each compilation, so each report holds only its own invalid paths.
			List<String> wrongPaths = new LinkedList<>();
			List<String> wrongSrcPaths = new LinkedList<>();
			// 添加 source path 到 _CACHED_SOURCEPATHS
			addCompilationPathsToCache( compilation, compilation.getSourcepath(), _CACHED_SOURCEPATHS );

			// 添加 resource path 到 _CACHED_RESOURCEPATHS
			addCompilationPathsToCache( compilation, compilation.getResourcepath(), _CACHED_RESOURCEPATHS );

			// 添加 class path 到 _CACHED_CLASSPATHS_INCLUDING_BOOTPATHS
			List<String> classPathsIncludingBootpath = new LinkedList<>();
			// add path of lib
			classPathsIncludingBootpath.addAll( compilation.getClasspath() );
			// add path of jdk
			classPathsIncludingBootpath.addAll( compilation.getBootpath() );
			// Library entries come before bootpath entries in the cached list.
			addCompilationPathsToCache( compilation, classPathsIncludingBootpath, _CACHED_CLASSPATHS_INCLUDING_BOOTPATHS );

			wrongSrcPaths.addAll( compilation.getInvalidSourcepath() );
			wrongSrcPaths.addAll( compilation.getInvalidResourcepath() );
			wrongPaths.addAll( compilation.getInvalidClasspath() );
			wrongPaths.addAll( compilation.getInvalidBootpath() );

			if( wrongPaths.size() > 0 ) {
				_assistant.getApplicationContext().reportSetupResult( new DependencySetupProblem( wrongPaths ) );
			}

			if( wrongSrcPaths.size() > 0 ) {
				_assistant.getApplicationContext().reportSetupResult( new SourcePathSetupProblem( wrongSrcPaths ) );
			}
		}
	}

	/**
	 * 添加路径列表到路径 cache 中
	 * 
	 * @param compilation
	 *          compilation
	 * @param pathsToAdd
	 *          待添加路径
	 * @param pathsCache
	 *          路径 cache
	 */
	private void addCompilationPathsToCache( IJtestCompilation compilation, List<String> pathsToAdd,
			Map<IJtestCompilation, List<IPath>> pathsCache ) {
		// Only the first list stored for a compilation is kept; later calls for the same
		// compilation change nothing.
		if( pathsCache.get( compilation ) == null ) {
			pathsCache.put( compilation, pathsToAdd.stream()
					.map( SimplePath::new )
					.collect( Collectors.toList() ) );
		}
	}

	/**
	 * 根据 sFilePath 找到其对应 compilation 的 sourcepath
	 * 
	 * @param sFilePath
	 *          相对路径
	 * @return component 下的所有 sourcepath
	 */
	@Override
	public List<IPath> getSourcepath( String sFilePath ) {
		return getPathsFromCache( sFilePath, _CACHED_SOURCEPATHS );
	}

	/**
	 * 根据 sFilePath 找到其对应 compilation 的 resourcepath
	 * 
	 * @param sFilePath
	 *          相对路径
	 * @return component 下的所有 resourcepath
	 */
	@Override
	public List<IPath> getResourcepath( String sFilePath ) {
		return getPathsFromCache( sFilePath, _CACHED_RESOURCEPATHS );
	}

	/**
	 * Binary paths of the compilations whose id contains the path type name
	 * 
	 * @return a list of path
	 */
	@Override
	public List<IPath> getBinarypath( EPathType type ) {
		List<IPath> result = new ArrayList<>();
		final List<IJtestCompilation> collect;
		if( type == EPathType.ALL ) {
			collect = _compilations;
		} else {
			// The id is lowercased before the check, but the constant name is not.
			collect = _compilations.stream()
					.filter( it -> it.getId().toLowerCase().contains( type.name() ) )
					.collect( Collectors.toList() );
		}
		for( IJtestCompilation compilation : collect ) {
			for( String binaryPath : compilation.getBinarypath() ) {
				result.add( new SimplePath( binaryPath ) );
			}
		}
		return result;
	}

	/**
	 * 返回 ResourcePath、SourcePath 的 copy，并且去重
	 * 
	 * @param sFilePath
	 *          文件相对路径，用来判断属于哪个 compilation
	 * @param pathsCache
	 *          需要返回的 path cahce
	 * @return path 列表
	 */
	private List<IPath> getPathsFromCache( String sFilePath, Map<IJtestCompilation, List<IPath>> pathsCache ) {
		// if sFilePath 指向项目路径，返回项目所有 path
		if( ClasspathUtil.isSameLocation( _projectData.getLocation(), sFilePath ) ) {
			final List<IPath> allList = new ArrayList<>();
			for( List<IPath> paths : pathsCache.values() ) {
				allList.addAll( paths );
			}
			// distinct keeps the first occurrence, so the order follows the cache iteration order.
			return allList.stream().distinct().collect( Collectors.toList() );
		}

		// sFilePath 定位到某个 compilation，返回该 compilation 下的所有 path
		IJtestCompilation compilationDefinition = _assistant.findCompilation( _compilations, sFilePath );
		if( compilationDefinition != null && pathsCache.containsKey( compilationDefinition ) ) {
			// The cached list itself is returned, not a copy.
			return pathsCache.get( compilationDefinition );
		}

		return IClasspathResolver.EMPTY_LIST;
	}

	/**
	 * 在该 project 中查找 sourceFile 下的所有满足 limit 限制的
	 * 
	 * @param sourceFile
	 *          open editor 的源文件
	 * @param project
	 *          该 sourceFile 对应的 context project
	 * @param limit
	 *          源代码数目限制
	 * @return
	 */
	public List<IJavaFile> getCompiledSources( IFile sourceFile, IJtestProject project, int limit ) {
		List<IFile> files = project.getSourceFiles();
		List<IJavaFile> sources;
		// A limit of zero or less, or one larger than the file count, returns every Java file of
		// the project.
		if( limit > files.size() || limit <= 0 ) {
			sources = new ArrayList<IJavaFile>( files.size() );
			for( IFile file : files ) {
				if( file instanceof IJavaFile ) {
					sources.add( (IJavaFile)file );
				}
			}
			return sources;
		}
		// 循环取得
		sources = new ArrayList<IJavaFile>( limit );
		boolean found = false;
		int index = 0;
		// Fills windows of limit Java files and returns the first full window reached once
		// sourceFile has been seen. With limit 3, files A to G and source E, [A,B,C] is dropped
		// and [D,E,F] returned. With source G, [G] alone remains and is returned after the loop.
		for( IFile file : files ) {
			if( file instanceof IJavaFile ) {
				sources.add( (IJavaFile)file );
				index++;
			}

			if( sourceFile.equals( file ) ) {
				found = true;
			}

			// 超过阈值，需要更新截取sources
			if( index > limit - 1 ) {
				if( found ) {
					// 找到，跳出
					return sources;
				} else {
					// 重置，重新获取
					index = 0;
					sources.clear();
				}
			}
		}
		return sources;
	}

	/**
	 * 获取当前 sourceFile 同 compilation 下的所有源文件
	 * 
	 * @param sourceFile
	 *          存在于当前 compilation 下的源文件
	 * @param project
	 *          该 sourceFile 对应的 context project
	 * @param limit
	 *          源文件数目限制
	 * @return
	 */
	public List<IJavaFile> getMoreSources( IJavaFile sourceFile, IJtestProject project, int limit ) {
		List<IJavaFile> foundFiles = new ArrayList<IJavaFile>( 1 );
		// 当前文件一定返回，实际长度为 1 + limit
		foundFiles.add( sourceFile );

		// A limit of 0 or less returns only the source file, whereas a limit of 2 returns three
		// files.
		if( limit <= 0 ) {
			return foundFiles;
		}

		List<IFile> files = project.getSourceFiles();

		IJtestCompilation compilation = sourceFile.getCompilationData();
		boolean found = false;
		// Files listed before sourceFile are also collected; only the first occurrence of
		// sourceFile itself is skipped.
		for( IFile file : files ) {
			// 跳过之前判断过的源文件
			if( !found && sourceFile.equals( file ) ) {
				found = true;
				continue;
			}

			// 同 compilation 且为 java 文件
			if( (file instanceof IJavaFile)
					&& compilation.equals( ((IJavaFile)file).getCompilationData() ) ) {
				foundFiles.add( (IJavaFile)file );

				// 到达阈值，跳出
				if( --limit < 1 ) {
					return foundFiles;
				}
			}
		}

		return foundFiles;
	}

	/**
	 * 通过 sourceFile 查找对应的 classfile
	 * 
	 * @param sourceFile
	 *          源代码
	 * @return
	 */
	public File findClassFile( IJavaFile sourceFile ) {
		return ContextUtil.findClassFile( sourceFile, //
				location -> this.getCompilation( location ) );
	}

	/**
	 * 通过 qualified name 查找 TestClassFile
	 * 
	 * @param fqName
	 *          qualified name， 例如：com.xxxx.a.TestxxxRunner
	 * @return
	 */
	public File findTestClassFile( String fqName ) {
		String className = getClassName( fqName );
		// The location is ignored; the first compilation whose id is exactly "test" is used, or
		// null if none exists.
		return ContextUtil.findClass( fqName, className, null, //
				location -> {
					// the compilation with id "test"
					for( IJtestCompilation compilation : _compilations ) {
						if( compilation.getId().equals( "test" ) ) {
							return compilation;
						}
					}

					return null;
				} );
	}

	/**
	 * 通过 qualified class name 获取 class name
	 * 
	 * @param fqName
	 *          class name
	 * @return
	 */
	private static String getClassName( String fqName ) {
		// "a.b.C" gives "C"; a name without a dot is returned unchanged.
		int i = fqName.lastIndexOf( "." );

		if( i < 0 ) {
			return fqName;
		}

		// simple name after the last dot
		return fqName.substring( i + 1 );
	}
}
