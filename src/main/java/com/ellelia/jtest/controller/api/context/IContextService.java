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
	 * Create a JSON project file with classpath structure
	 * 
	 * @param location
	 *        project location; the file is written there when jsonPath is empty.
	 * @param projectName
	 *        project name.
	 * @param sourceLevel
	 *        Java source level; when empty it is taken from the JDK in javaHome.
	 * @param encoding
	 *        source encoding.
	 * @param sources
	 *        source paths
	 * @param resources
	 *        resource paths
	 * @param classpath
	 *        classpath entries
	 * @param javaHome
	 *        home directory of the project's JDK
	 * @param testOutcomesMap
	 *        test outcome files by report type
	 * @param jsonPath
	 *        the file to write, or empty for the default file name in location
	 * @return the path of the written file
	 * @throws Exception
	 * 
	 */
	String createSimpleClasspathFile( //
		@Nonnull String location, //
		String projectName, //
		String sourceLevel, //
		String encoding, //
		List<String> sources, //
		List<String> resources, //
		List<String> classpath, //
		String javaHome, //
		Map<String, Set<String>> testOutcomesMap, //
		String jsonPath //
		) throws Exception;

	/**
	 * Clean temporary context data (waste files).
	 */
	void cleanup();
}
