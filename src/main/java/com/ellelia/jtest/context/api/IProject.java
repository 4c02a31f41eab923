package com.ellelia.jtest.context.api;

import com.ellelia.xtest.common.api.ITestableInput;

import java.io.File;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Definition of IProject context object.
 */
public interface IProject extends IResource, ITestableInput {

    /**
     * @param sourcePaths list of source paths representing source files.
     */
    void addSourcePaths(@Nonnull List<IResource> sourcePaths);
    
    /**
     * Pushes a file to java source file list contained in this project.
     * @param sourceFile an instance of IFile.
     * @deprecated Replaced by addSourcePaths
     */
    @Deprecated
    void addSourceFile(@Nonnull IFile sourceFile);
    
    /**
     * Retrieves an instance of resolver used for pasing mulitple encodings available
     * in project properties.
     * @return An instance of {@link IEncodingResolver}
     */
    @Nonnull IEncodingResolver getEncodingResolver();
    
    /**
     * Retrieves an instance of resolver used for retrieving class path configuation
     * available in project properties.
     * @return An instance of {@link IClasspathResolver}
     */
    @Nonnull IClasspathResolver getClasspathResolver();
    
    /**
     * Retrieves list of source paths files contained within this project.
     * @return A list of source paths.
     */
    @Nonnull List<IResource> getSourcePaths();

    /**
     * Retrieves list of java source files contained within this project.
     * @return A list of java source files; will return an empty list if there are not any.
     * @deprecated Replaced by getSourcePaths
     */
    @Deprecated
    @Nonnull List<IFile> getSourceFiles();
    
    /**
     * Identifies existance of a java source file within this project.
     * @param fileName a canonical path of file to be checked.
     * @return True if file exists; otherwise false.
     */
    boolean isSourceFileExisiting(String fileName);
    
    /**
     * Retrieves project (name)
     * @return Project name.
     */
    @Nonnull String getProjectName();

    /**
     * Retrieves the project directory
     * @return File object representing project directory.
     */
    @Nonnull File getProjectDirectory();
    
    /**
     * Retrieves the project path relative to the workspace
     * @return the project path relative to the workspace in file format.
     */
    @Nonnull String getProjectRelativePath();

}
