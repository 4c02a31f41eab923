/*
 * Collects compilation settings through chained setters and passes them to
 * TestExtendedCompilationData in create. Setters that take a Collection append its elements to a
 * list the builder owns. Setters that take a List replace the field with the caller's own list
 * object.
 */
package com.ellelia.jtest.data.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TestExtendedCompilationDataBuilder {

  /**
   * These three stay null until set and are passed to create as null if never set.
   */
  private String id;
  private String encoding;
  private String sourcelevel;
  private List<String> sourcepath = new ArrayList<>();
  private List<String> includes = new ArrayList<>();
  private List<String> excludes = new ArrayList<>();
  private List<String> tests = new ArrayList<>();
  private List<String> binarypath = new ArrayList<>();
  private List<String> classpath = new ArrayList<>();
  private List<String> bootpath = new ArrayList<>();
  private List<String> testSourcepath = new ArrayList<>();
  private List<String> testBinarypath = new ArrayList<>();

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

  /**
   * Appends rather than replaces: setSourcepath(a) followed by setSourcepath(b) leaves a's
   * elements followed by b's. A null argument throws NullPointerException from addAll.
   */
  public TestExtendedCompilationDataBuilder setSourcepath(Collection<String> sourcepath) {
    this.sourcepath.addAll(sourcepath);
    return this;
  }

  /**
   * Replaces the list with the caller's object, so later changes the caller makes to that list
   * show up here.
   */
  public TestExtendedCompilationDataBuilder setIncludes(List<String> includes) {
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

  /**
   * Replaces, unlike setTestSourcepath, which appends; the created instance keeps this very list
   * object.
   */
  public TestExtendedCompilationDataBuilder setTestBinarypath(List<String> testBinarypath) {
    this.testBinarypath = testBinarypath;
    return this;
  }

  /**
   * Lists are handed over, not copied, so a later setTestSourcepath call also changes the test
   * sources of an instance already created.
   */
  public TestExtendedCompilationData create() {
    return new TestExtendedCompilationData(id, encoding, sourcelevel, sourcepath, includes, excludes, tests, binarypath, classpath, bootpath, testSourcepath, testBinarypath);
  }
}
