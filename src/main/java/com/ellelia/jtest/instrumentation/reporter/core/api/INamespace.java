package com.ellelia.jtest.instrumentation.reporter.core.api;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Object used by reportes to store namespace (file, package, project) information of closest reported elements.
 * For instance for report method all elements in cache correspond to the same class and only the project information
 * should be processed.
 */
public interface INamespace {
    /**
     * Sentinel strings, not null, mark missing file or project data; compare them with equals. An
     * empty package string means the default package, not missing data.
     */
    String NO_FILE_INFORMATION = "NO_FILE_INFORMATION"; //NON-NLS-1
    String NO_PROJECT_INFORMATION = "NO_PROJECT_INFORMATION"; //NON-NLS-1

    /**
     * File is not provided when string is NO_FILE_INFORMATION( empty string is default package )
     *
     * @return file name or NO_FILE_INFORMATION
     */
    @Nonnull
    String getFile();

    /**
     * @return package name
     */
    @Nonnull
    String getPackage();

    /**
     * Project is not provided when string is NO_PROJECT_INFORMATION
     *
     * @return project name or NO_PROJECT_INFORMATION
     */
    @CheckForNull
    String getProject();
}
