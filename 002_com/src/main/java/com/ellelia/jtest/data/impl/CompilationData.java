package com.ellelia.jtest.data.impl;

import com.ellelia.jtest.data.api.IModifiableCompilationData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Basic implementation class of ICompilationData.
 */
public class CompilationData extends NotNullData implements IModifiableCompilationData {
  
  /** compilation ID **/
  private String id;
  
  /** List of source folders and files */
  private List<String> sourcepath;

  /** List of includes */
  private List<String> includes;
  
  /** List of excludes */
  private List<String> excludes;
  
  /** List of tests elements */
  private List<String> tests;
  
  /** List of binarypath folders built class paths, JARs or other runtime classes. */
  private List<String> binarypath;

  /** List of classpath folders, JARs or other runtime classes */
  private List<String> classpath;
  
  /** List of built-in runtime class paths */
  private List<String> bootpath;

  /** Any non-default encoding */
  private String encoding;

  /** Source level to use */
  private String sourcelevel;

  /**
   * Instantiates a default CompilationData
   */
  public CompilationData() {
    // Empty strings and empty mutable lists, so the add methods can append straight away.
    this("", "", "", new ArrayList<String>(1),
      new ArrayList<String>(1), new ArrayList<String>(1), new ArrayList<String>(1),
      new ArrayList<String>(1), new ArrayList<String>(1), new ArrayList<String>(1));
  }
  
  /**
   * Instantiates a CompilationData with the given attributes
   * 
   * @param sId compilation ID, can be shown to user
   * @param sEncoding any non default encoding
   * @param sSourcelevel  source level
   * @param lSourcepath  list of folders of source
   * @param lIncludes path includes
   * @param lExcludes path excludes
   * @param lTests tests elements
   * @param lBinarypath list of folders of runtime compiled classes
   * @param lClasspath  list of folders of classpath, can include jars
   * @param lBootpath list of folders of boot path, can include jars
   */
  public CompilationData(String sId, String sEncoding, String sSourcelevel, 
                         List<String> lSourcepath, List<String> lIncludes, List<String> lExcludes, List<String> lTests,
                         List<String> lBinarypath, List<String> lClasspath,
                         List<String> lBootpath) {
    // Every field in the constructor and setters goes through notNull; the getters below rely on
    // that and return fields directly.
    id = notNull(sId);
    encoding = notNull(sEncoding);
    sourcelevel = notNull(sSourcelevel);
    sourcepath = notNull(lSourcepath);
    includes = notNull(lIncludes);
    excludes = notNull(lExcludes);
    tests = notNull(lTests);
    binarypath = notNull(lBinarypath);
    classpath = notNull(lClasspath);
    bootpath = notNull(lBootpath);
  }
  
  public void setId(String sId){
    id = notNull(sId);
  }

  public void setSourcepath(List<String> lSourcepath){
    sourcepath = notNull(lSourcepath);
  }

  public void setIncludes(List<String> lIncludes){
    includes = notNull(lIncludes);
  }

  public void setExcludes(List<String> lExcludes){
    excludes = notNull(lExcludes);
  }

  public void setTests(List<String> lTests){
    tests = notNull(lTests);
  }

  public void setClasspath(List<String> lClasspath){
    classpath = notNull(lClasspath);
  }

  public void setBinarypath(List<String> lBinarypath){
    binarypath = notNull(lBinarypath);
  }

  public void setBootpath(List<String> lBootpath){
    bootpath = notNull(lBootpath);
  }

  public void setSourcelevel(String sSourcelevel){
    sourcelevel = notNull(sSourcelevel);
  }

  public  void setEncoding(String sEncoding){
    encoding = notNull(sEncoding);
  }

  /**
   * Return the compilation ID used for this compilation.
   * @return not null
   */
  public String getId() {
    return notNull(id);
  }

  /**
   * Return the list of source paths used for this compilation.
   * @return not null
   */
  public List<String> getSourcepath() {
    // The live list is returned: changes made through it alter this object, including its equals
    // and hashCode.
    return sourcepath;
  }

  /**
   * Return the list of include paths used for this compilation.
   * @return not null
   */
  public List<String> getIncludes() {
    return includes;
  }
  
  /**
   * Return the list of exclude paths used for this compilation.
   * @return not null
   */
  public List<String> getExcludes() {
    return excludes;
  }

  /**
   * Return the list of test paths used for this compilation.
   * @return not null
   */
  public List<String> getTests() {
    return tests;
  }

  /**
   * Return the list of classpath paths used for this compilation.
   * @return not null
   */
  public List<String> getClasspath() {
    return classpath;
  }
  
  /**
   * Return the list of binary paths used for this compilation.
   * @return not null
   */
  public List<String> getBinarypath() {
    return binarypath;
  }

  /**
   * Return the list of boot paths used for this compilation.
   * @return not null
   */
  public List<String> getBootpath() {
    return bootpath;
  }

  /**
   * Return the encoding used for this compilation.
   * @return not null
   */
  public String getEncoding() {
    return encoding;
  }

  /**
   * Return the source level used for this compilation.
   * @return not null
   */
  public String getSourcelevel() {
    return sourcelevel;
  }

  public void addSourcepath(String path) {
    addPath(sourcepath, path);
  }

  public void addIncludes(String pattern) {
    addPath(includes, pattern);
  }

  public void addExcludes(String pattern) {
    addPath(excludes, pattern);
  }

  public void addTests(String pattern) {
    addPath(tests, pattern);
  }

  public void addClasspath(String path) {
    addPath(classpath, path);
  }

  public void addBinarypath(String path) {
    addPath(binarypath, path);
  }

  public void addBootpath(String path) {
    addPath(bootpath, path);
  }

  private static void addPath(List<String> paths, String path) {
    // Null entries are skipped; duplicates are kept.
    if (path != null) {
      paths.add(path);
    }
  }

  public boolean equals(Object obj) 
  {
    // instanceof lets a subclass instance equal a plain CompilationData with the same fields; the
    // test paths of TestExtendedCompilationData take no part.
    if (!(obj instanceof CompilationData)) {
      return false;
    }
  
    CompilationData cData = (CompilationData)obj;
    // tests is not compared, so objects differing only in tests are equal.
    if (id.equals(cData.id) && 
        encoding.equals(cData.encoding) && 
        sourcelevel.equals(cData.sourcelevel) &&
        sourcepath.equals(cData.sourcepath) &&
        binarypath.equals(cData.binarypath) &&
        classpath.equals(cData.classpath) &&
        bootpath.equals(cData.bootpath) &&
        includes.equals(cData.includes) &&
        excludes.equals(cData.excludes)) {
      return true;
    }
  
    return false;
  }


  public int hashCode() {
    // Must use the same nine fields as equals. Lists hash by content, so changing one after
    // storing this object in a hash-based collection changes its hash.
    return (Arrays.hashCode( new Object[]{ id,
          encoding, 
          sourcelevel,
          sourcepath,
          binarypath,
          classpath,
          bootpath,
          includes,
          excludes
    }) );
  }
}
