package com.ellelia.jtest.controller.api.context;

import com.ellelia.jtest.context.api.IPath;
import com.ellelia.jtest.context.api.ITestingContext;
import com.ellelia.jtest.context.api.ITree;
import com.ellelia.jtest.context.api.exceptions.ContextServiceException;
import com.ellelia.jtest.controller.api.configuration.IJtestApplicationContext;
import com.ellelia.jtest.controller.api.exceptions.ExitCodeException;
import com.ellelia.xtest.services.api.IParasoftService;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Service provided code analysis and contexts. It can calculate project
 * classpath based on selected preferences and its requirements. It also manages 
 * tests code contexts.
 */
public interface IContextService extends IParasoftService {

	/**
	 * This method obtain project classpath
	 * 
	 * @param context
	 *        Setup data with code analysis input information.
	 *        
	 * @return Set<IPath> of relative and absolute paths which are used to 
	 *         generate classpath 
	 */
	Set<IPath> getClasspath(IJtestApplicationContext context) throws ContextServiceException,ExitCodeException;


	/**
	 * This method create testing context from specified setup file.
	 * 
	 * @param context
	 *        context with project input configuration.
	 * @return testing context of the project.
	 */
	@Nonnull ITestingContext getTestingContext(@Nonnull IJtestApplicationContext context) throws ContextServiceException, ExitCodeException;

	/**
	 * This method create tree from specified setup file.
	 * 
	 * @param context
	 *        context with project input configuration.
	 * @return ITree abstract markup of project.
	 */
	@Nonnull ITree getContext(@Nonnull IJtestApplicationContext context) throws ContextServiceException, ExitCodeException;

	/**
	 * Create empty setup file with classpath structure
	 * 
	 * @param setupFilePath
	 *        target machine setup file path.
	 * @param srcDirPath
	 *        project relative source directory path.
	 * @param classesDirPath
	 *        project relative class directory path.
	 * @param testClassesDirPath
	 *        project relative test directory path.
	 * @param uriList
	 *        of sources
	 * @param classesUriList
	 *        of bin classes
	 * @param testClassesUriList
	 *        bin test classes
	 * @param gloomyEntryName
	 *        gloomy classpath library name
	 * @param platformLibMapping
	 *        mapping of platform lib
	 * @param platformName
	 *        target platform name
	 * @throws Exception
	 * 
	 */
	String createSimpleClasspathFile( //
		@Nonnull String setupFilePath, //
		String srcDirPath, //
		String classesDirPath, //
		String testClassesDirPath, //
		List<String> uriList, //
		List<String> classesUriList, //
		List<String> testClassesUriList, //
		String gloomyEntryName, //
		Map<String, Set<String>> platformLibMapping, //
		String platformName //
		) throws Exception;

	/**
	 * Clean temporary context data (waste files).
	 */
	void cleanup();
}
