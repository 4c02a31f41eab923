package com.ellelia.jtest.globals.api;

/**
 * The classpath queries handed out by rules that implement IClasspathRule. No rule calls any
 * query on it, so it declares none.
 */
public class ClasspathAPI {
}
