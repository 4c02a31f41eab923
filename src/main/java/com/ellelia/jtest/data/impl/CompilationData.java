/*
 * Mutable holder for one compilation setup whose strings and lists are never null. The constructor
 * and every setter route values through the notNull helpers of NotNullData, which turn null into
 * an empty string or list and drop null elements. Getters return the stored lists themselves, so
 * changes made through them or through the add methods are seen by everyone holding the list.
 * equals and hashCode use the same ten fields, and neither includes the tests list.
 */
package com.ellelia.jtest.data.impl;

import com.ellelia.jtest.data.api.IModifiableCompilationData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CompilationData extends NotNullData implements IModifiableCompilationData {

	private String id;
	private List<String> sourcepath;
	private List<String> resourcepath;
	private List<String> includes;
	private List<String> excludes;
	private List<String> tests;
	private List<String> binarypath;
	private List<String> classpath;
	private List<String> bootpath;
	private String encoding;
	private String sourcelevel;

	/**
	 * Starts with empty strings and small ArrayLists, so the add methods work on a fresh instance
	 * without any set call first.
	 */
	public CompilationData() {
		this(EMPTY, EMPTY, EMPTY, new ArrayList<String>(1), new ArrayList<String>(1),
				new ArrayList<String>(1), new ArrayList<String>(1), new ArrayList<String>(1),
				new ArrayList<String>(1), new ArrayList<String>(1), new ArrayList<String>(1));
	}

	/**
	 * Keeps each given list by reference after stripping its null elements in place; a null list
	 * becomes a new empty one.
	 */
	public CompilationData(String sId, String sEncoding, String sSourcelevel, List<String> lSourcepath,
			List<String> lResourcepath, List<String> lIncludes, List<String> lExcludes,
			List<String> lTests, List<String> lBinarypath, List<String> lClasspath, List<String> lBootpath) {
		this.id = notNull(sId);
		this.encoding = notNull(sEncoding);
		this.sourcelevel = notNull(sSourcelevel);
		this.sourcepath = notNull(lSourcepath);
		this.resourcepath = notNull(lResourcepath);
		this.includes = notNull(lIncludes);
		this.excludes = notNull(lExcludes);
		this.tests = notNull(lTests);
		this.binarypath = notNull(lBinarypath);
		this.classpath = notNull(lClasspath);
		this.bootpath = notNull(lBootpath);
	}

	@Override
	public void setId(String sId) {
		id = notNull(sId);
	}

	@Override
	public void setSourcepath(List<String> lSourcepath) {
		sourcepath = notNull(lSourcepath);
	}

	@Override
	public void setResourcepath(List<String> lResourcepath) {
		resourcepath = notNull(lResourcepath);
	}

	@Override
	public void setIncludes(List<String> lIncludes) {
		includes = notNull(lIncludes);
	}

	@Override
	public void setExcludes(List<String> lExcludes) {
		excludes = notNull(lExcludes);
	}

	@Override
	public void setTests(List<String> lTests) {
		tests = notNull(lTests);
	}

	@Override
	public void setClasspath(List<String> lClasspath) {
		classpath = notNull(lClasspath);
	}

	@Override
	public void setBinarypath(List<String> lBinarypath) {
		binarypath = notNull(lBinarypath);
	}

	@Override
	public void setBootpath(List<String> lBootpath) {
		bootpath = notNull(lBootpath);
	}

	@Override
	public void setSourcelevel(String sSourcelevel) {
		sourcelevel = notNull(sSourcelevel);
	}

	@Override
	public void setEncoding(String sEncoding) {
		encoding = notNull(sEncoding);
	}

	@Override
	public String getId() {
		return notNull(id);
	}

	@Override
	public List<String> getSourcepath() {
		// Returns the live list, not a copy. Edits through it change this object's hash code, so
		// editing an instance already held in a hash set changes where that set expects to find
		// it.
		return sourcepath;
	}

	@Override
	public List<String> getResourcepath() {
		return resourcepath;
	}

	@Override
	public List<String> getIncludes() {
		return includes;
	}

	@Override
	public List<String> getExcludes() {
		return excludes;
	}

	@Override
	public List<String> getTests() {
		return tests;
	}

	@Override
	public List<String> getClasspath() {
		return classpath;
	}

	@Override
	public List<String> getBinarypath() {
		return binarypath;
	}

	@Override
	public List<String> getBootpath() {
		return bootpath;
	}

	@Override
	public String getEncoding() {
		return encoding;
	}

	@Override
	public String getSourcelevel() {
		return sourcelevel;
	}

	@Override
	public void addSourcepath(String path) {
		addPath(sourcepath, path);
	}

	@Override
	public void addResourcepath(String path) {
		addPath(resourcepath, path);
	}

	@Override
	public void addIncludes(String pattern) {
		addPath(includes, pattern);
	}

	@Override
	public void addExcludes(String pattern) {
		addPath(excludes, pattern);
	}

	@Override
	public void addTests(String pattern) {
		addPath(tests, pattern);
	}
	
	@Override
	public void addClasspath(String path) {
		addPath(classpath, path);
	}
	
	@Override
	public void addBinarypath(String path) {
		addPath(binarypath, path);
	}
	
	@Override
	public void addBootpath(String path) {
		addPath(bootpath, path);
	}

	/**
	 * Skipping null keeps lists free of null elements. The list must accept additions: this holds
	 * for the ArrayLists the default constructor creates, but List.add may throw
	 * UnsupportedOperationException for other lists a setter can store.
	 */
	private static void addPath(List<String> paths, String path) {
		if (path != null) {
			paths.add(path);
		}
	}

	@Override
	public boolean equals(Object obj) {
		// Accepts any CompilationData subclass, so a TestExtendedCompilationData equals a plain
		// instance whose base fields match.
		if (!(obj instanceof CompilationData)) {
			return false;
		}
		CompilationData cData = (CompilationData) obj;
		// Fields are dereferenced without null checks because construction and setters never store
		// null.
		if (!this.id.equals(cData.id)) {
			return false;
		}
		if (!this.encoding.equals(cData.encoding)) {
			return false;
		}
		if (!this.sourcelevel.equals(cData.sourcelevel)) {
			return false;
		}
		if (!this.sourcepath.equals(cData.sourcepath) || !this.resourcepath.equals(cData.resourcepath)
				|| !this.binarypath.equals(cData.binarypath) || !this.classpath.equals(cData.classpath)) {
			return false;
		}

		if (!this.bootpath.equals(cData.bootpath)) {
			return false;
		}
		// tests is never compared, so two objects that differ only in their tests list are equal.
		if (!this.includes.equals(cData.includes) || !this.excludes.equals(cData.excludes)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Hashes exactly the fields equals compares, so equal objects always get equal hash codes.
		return Arrays.hashCode(new Object[] { id, encoding, sourcelevel, sourcepath, resourcepath, binarypath,
				classpath, bootpath, includes, excludes });
	}
}
