/*
 * Shared string constants: the jtest.resolve.transitive key and the build system name.
 */
package com.ellelia.jtest.plugin.maven;

public interface IConstants {

   String JTEST_RESOLVE_TRANSITIVE = "jtest.resolve.transitive";

   String BUILD_SYSTEM_MANE = "Maven";

}
