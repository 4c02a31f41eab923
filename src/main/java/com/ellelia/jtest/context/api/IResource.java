package com.ellelia.jtest.context.api;

import java.io.File;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Definition of a context resource
 */
public interface IResource extends IContext {

    /**
     * The kind of resource reported by getType; UNKNOWN is a value of its own, so switches must
     * handle it.
     */
    public enum TYPE {
        DIR,
        PROJECT,
        JSP,
        MANIFEST,
        PROPERTY,
        TEST_RESULT,
        UNKNOWN,
        XML,
        JAVA,
        JVM
    }

    /**
     * @param child the child resource
     */
    void addChild(IResource child);

    /**
     * @return the resource's child with the given name (if it exists)
     */
    @CheckForNull IResource getChild(@Nonnull String name);

    /**
     * @return a map of the resource's children
     */
    @CheckForNull Map<String, IResource> getChildren();

    /**
     * @return the resource's parent resource (if it exists)
     */
    @CheckForNull IResource getParent();

    /**
     * @return the resources's project
     */
    @Nonnull IProject getProject();

    /**
     * @return the resource's context tree
     */
    @Nonnull ITree getContextTree();

    @Nonnull String getName();

    /**
     * The name and backing file are declared non-null, unlike getParent and getChildren, which
     * callers must null-check.
     */
    @Nonnull File getResource();

    TYPE getType();

    boolean isTemporary();
}
