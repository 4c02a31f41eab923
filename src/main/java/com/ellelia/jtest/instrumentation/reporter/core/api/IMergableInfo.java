package com.ellelia.jtest.instrumentation.reporter.core.api;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Object contains methods, which provide some information about class used in merging process.
 */
public interface IMergableInfo {

    /**
     * Method return coverage class information
     *
     * @return class stats
     */
    @Nonnull
    public IClass getStats();

    /**
     * Returns full qualified name for the class
     *
     * @return full qualified name
     */
    @Nonnull
    public String getFullQualifiedClassName();

    /**
     * Returns inner classes of the class
     *
     * @return list of innerclasses or empty list
     */
    @Nonnull
    public List<String> getInnerClasses();

    /**
     * Return project for class
     *
     * @return project for class or empty string when project isn't provided
     */
    @Nonnull
    public String getProject();

    /**
     * Get name of the file that was the source code of the class
     *
     * @return null if class file doesn't contains information about source file, otherwise name of the source file ('xxxx.java')
     */
    @CheckForNull
    public String getSourceFileName();

    /**
     * Get name of the method which contains the class
     *
     * @return null if class isn't innerclass, otherwise name of the enclosing method
     */
    @CheckForNull
    public String getEnclosingMethod();
}
