/*
 * Collects settings for a TestExtendedCompilationData through chained setters, then builds it with
 * create. Setters that take a Collection append into lists the builder owns, so repeated calls
 * accumulate. The includes, excludes, tests and test binary path setters instead replace the list
 * reference. create passes the builder's current lists directly, so building twice yields objects
 * that share the same list instances.
 */
package com.ellelia.jtest.data.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TestExtendedCompilationDataBuilder {

  /**
   * Left null until set; the CompilationData constructor turns null into an empty string.
   */
  private String id;
  private String encoding;
  private String sourcelevel;

  private List<String> sourcepath = new ArrayList<>();
  private List<String> resourcepath = new ArrayList<>();
  private List<String> includes = new ArrayList<>();
  private List<String> excludes = new ArrayList<>();
  private List<String> tests = new ArrayList<>();
  private List<String> binarypath = new ArrayList<>();
  private List<String> classpath = new ArrayList<>();
  private List<String> bootpath = new ArrayList<>();
  private List<String> testSourcepath = new ArrayList<>();
  private List<String> testBinarypath = new ArrayList<>();
  private List<String> testResourcepath = new ArrayList<>();

  public TestExtendedCompilationDataBuilder setId(String id) {
    this.id = id;
    return this;
  }

  public TestExtendedCompilationDataBuilder setEncoding(String encoding) {
    this.encoding = encoding;
    return this;
  }

  public TestExtendedCompilationDataBuilder setSourcelevel(String sourcelevel) {
    this.sourcelevel = sourcelevel;
    return this;
  }

  public TestExtendedCompilationDataBuilder setSourcepath(Collection<String> sourcepath) {
    // Appends rather than replaces: calling it with [a] and then with [b] leaves [a, b]. A null
    // collection makes addAll throw NullPointerException.
    this.sourcepath.addAll(sourcepath);
    return this;
  }

  public TestExtendedCompilationDataBuilder setResourcepath(Collection<String> resourcepath) {
    this.resourcepath.addAll(resourcepath);
    return this;
  }

  public TestExtendedCompilationDataBuilder setIncludes(List<String> includes) {
    // Keeps the caller's list itself. Null is allowed here and becomes an empty list in the built
    // object, whose constructor also strips nulls from this same list in place.
    this.includes = includes;
    return this;
  }

  public TestExtendedCompilationDataBuilder setExcludes(List<String> excludes) {
    this.excludes = excludes;
    return this;
  }

  public TestExtendedCompilationDataBuilder setTests(List<String> tests) {
    this.tests = tests;
    return this;
  }

  public TestExtendedCompilationDataBuilder setBinarypath(Collection<String> binarypath) {
    this.binarypath.addAll(binarypath);
    return this;
  }

  public TestExtendedCompilationDataBuilder setClasspath(Collection<String> classpath) {
    this.classpath.addAll(classpath);
    return this;
  }

  public TestExtendedCompilationDataBuilder setBootpath(Collection<String> bootpath) {
    this.bootpath.addAll(bootpath);
    return this;
  }

  public TestExtendedCompilationDataBuilder setTestSourcepath(Collection<String> testSourcepath) {
    this.testSourcepath.addAll(testSourcepath);
    return this;
  }

  public TestExtendedCompilationDataBuilder setTestBinarypath(List<String> testBinarypath) {
    // Unlike the base lists, a null stored here reaches the built object unchanged, because the
    // test lists skip notNull.
    this.testBinarypath = testBinarypath;
    return this;
  }

  public TestExtendedCompilationDataBuilder setTestResourcepath(Collection<String> testResourcepath) {
    this.testResourcepath.addAll(testResourcepath);
    return this;
  }

  public TestExtendedCompilationData create() {
    // Hands over the builder's own list objects, so appending setter calls made after create still
    // change lists inside objects already built.
    return new TestExtendedCompilationData(id, encoding, sourcelevel, sourcepath, resourcepath, includes, excludes,
        tests, binarypath, classpath, bootpath, testSourcepath, testBinarypath, testResourcepath);
  }
}
