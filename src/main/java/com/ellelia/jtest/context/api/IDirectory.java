package com.ellelia.jtest.context.api;

import javax.annotation.CheckForNull;

/**
 * A directory resource whose namespace may be null.
 */
public interface IDirectory extends IResource {

    /**
     * @return the directory's namespace
     */
    @CheckForNull String getNamespace();
    
    /**
     * Returns whether or not the directory is a source directory
     */
    boolean isSourceDirectory();
}
