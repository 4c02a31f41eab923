/*
 * Shared string tokens used in place of literals when building names and paths; for example,
 * Helper joins the output directory and the user-map file name with SLASH.
 */
package com.ellelia.jtest.instrumentation.util;

public interface IStringConstants {

    String EMPTY = "";

    String SPACE = " ";

    String COMMA = ",";

    String BRACE_LEFT = "[";

    String BRACE_RIGHT = "]";

    String DOT_CLASS = ".class";

    String CLASS = "class";

    String JAVA = "java";

    String JAR = "jar";

    String WAR = "war";

    String UTF_8 = "UTF-8";

    String SLASH = "/";

    String PACKAGE_SEPARATOR = ".";

    String UNIQUE_NAMESPACE_SEPARATOR = "%";

    String JAVA_INNER_CLASS_SEPARATOR = "$";

    String JTEST_INNER_CLASS_SEPARATOR = "&";
}
