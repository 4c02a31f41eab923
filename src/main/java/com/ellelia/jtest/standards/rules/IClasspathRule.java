package com.ellelia.jtest.standards.rules;

import com.ellelia.jtest.globals.api.ClasspathAPI;

/**
 * Interface for rules using ClasspathAPI.
 */
public interface IClasspathRule {
    /**
     * Implemented by rules that need a ClasspathAPI; they hand it out through this accessor.
     */
    public ClasspathAPI getClasspathAPI();
}
