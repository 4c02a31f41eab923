/*
 * Ant nested coverage element holding optional include, exclude, test include and test exclude
 * lists plus a skip flag. Each getter returns the configured child or, when that child was never
 * given, a fresh default of the same type, whose values then come from the matching project or
 * system property. toCoverageConfig gathers the four lists and the skip flag into one
 * CoverageConfig.
 */
package com.ellelia.jtest.plugin.ant.type;

import com.ellelia.jtest.plugin.CoverageConfig;
import com.ellelia.jtest.plugin.api.IPluginCoverage;

import org.apache.tools.ant.Project;

public class Coverage
{
	private NestedTypes.NestedResourcesList _includes;
	private NestedTypes.NestedResourcesList _excludes;
	private NestedTypes.NestedResourcesList _testIncludes;
	private NestedTypes.NestedResourcesList _testExcludes;
	private NestedTypes.CoverageSkipBooleanText _skip;
	private final Project _project;
	
	public Coverage(Project project)
	{
		_project = project;
	}
	
	public void addConfiguredIncludes(NestedTypes.CoverageIncludes list)
	{
		_includes = list;
	}

	/**
	 * Example: with no includes element and the coverage includes property set on the project, a
	 * new CoverageIncludes is returned, and its getList reads that property.
	 */
	public NestedTypes.NestedResourcesList getIncludes(Project project)
	{
		return isNull(_includes) ? new NestedTypes.CoverageIncludes(project) : _includes;
	}

	public void addConfiguredExcludes(NestedTypes.CoverageExcludes list)
	{
		_excludes = list;
	}

	public NestedTypes.NestedResourcesList getExcludes(Project project)
	{
		return isNull(_excludes) ? new NestedTypes.CoverageExcludes(project) : _excludes;
	}

	public void addConfiguredTestIncludes(NestedTypes.TestIncludes list)
	{
		_testIncludes = list;
	}

	public NestedTypes.NestedResourcesList getTestIncludes(Project project)
	{
		return isNull(_testIncludes) ? new NestedTypes.TestIncludes(project) : _testIncludes;
	}

	public void addConfiguredTestExcludes(NestedTypes.TestExcludes list)
	{
		_testExcludes = list;
	}

	public NestedTypes.NestedResourcesList getTestExcludes(Project project)
	{
		return isNull(_testExcludes) ? new NestedTypes.TestExcludes(project) : _testExcludes;
	}

	public void addConfiguredSkip(NestedTypes.CoverageSkipBooleanText skip)
	{
		_skip = skip;
	}

	public NestedTypes.CoverageSkipBooleanText getSkip(Project project)
	{
		return isNull(_skip) ? new NestedTypes.CoverageSkipBooleanText(project) : _skip;
	}

	/**
	 * Each list's plain getList includes fileset expansion, so files selected by a nested fileset
	 * are part of the config. The skip value is null when there is neither skip text nor either
	 * skip property.
	 */
	public IPluginCoverage toCoverageConfig(Project project)
	{
		return new CoverageConfig(getIncludes(project).getList(),
				getExcludes(project).getList(),
				getTestIncludes(project).getList(),
				getTestExcludes(project).getList(),
				getSkip(project).getBoolean());
	}

	private static boolean isNull(Object list)
	{
		return list == null;
	}
}
