/*
 * Static helpers that read what Jtest build listeners attached to an Ant project have recorded.
 * getProjectsData finds every attached Listener through getListeners, merges their per-project
 * data into one map and logs guidance when nothing was found. collectClasspath turns one project's
 * compilations into a deduplicated file list.
 */
package com.ellelia.jtest.plugin.ant;

import com.ellelia.Listener;
import com.ellelia.jtest.plugin.api.IPluginCompilation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

class ProjectHandler
{
	/**
	 * Gathers the binary path, boot path and classpath of every compilation in that order. The
	 * LinkedHashSet drops repeats while keeping first-seen order, so if two compilations both list
	 * lib/a.jar it appears once, at its first position.
	 */
	static List<File> collectClasspath(Listener.ProjectDataContainer dataContainer)
	{
		final Set<String> paths = new LinkedHashSet<String>();
		final Set<IPluginCompilation> compilations = dataContainer.getCompilations();
		for (IPluginCompilation compilation : compilations)
		{
			paths.addAll(compilation.getBinarypath());
			paths.addAll(compilation.getBootpath());
			paths.addAll(compilation.getClasspath());
		}
		return asFiles(paths);
	}

	/**
	 * Keeps only build listeners that are Listener instances; other Ant listeners are ignored, and
	 * the result is empty when none is attached.
	 */
	static List<Listener> getListeners(final Project project)
	{
		@SuppressWarnings("unchecked")
		Vector<BuildListener> allListeners = project.getBuildListeners();
		final List<Listener> listeners = new ArrayList<Listener>(1);
		for (BuildListener listener : allListeners)
		{
			if (listener instanceof Listener)
			{
				listeners.add((Listener) listener);
			}
		}
		return listeners;
	}

	/**
	 * When several listeners report the same Project, the first listener's container becomes the
	 * map value and later listeners' compilations and test outcomes are added into it, so that
	 * container object is modified in place. After logging, an empty map is returned when no
	 * listener is attached or none collected data.
	 */
	static  Map<Project, Listener.ProjectDataContainer> getProjectsData(final Project project, Task caller)
	{
		final Map<Project, Listener.ProjectDataContainer> results = new HashMap<Project, Listener.ProjectDataContainer>();
		final List<Listener> listeners = getListeners(project);
		if (listeners.isEmpty())
		{
			// no listener
			caller.log("ERROR: Jtest build Listener has not been attached to analysed build.", Project.MSG_ERR);
			caller.log("See plugins manual Usage page for details.", Project.MSG_INFO);
			return results;
		}
		// multiple listeners support
		for (Listener listener : listeners)
		{
			final Map<Project, Listener.ProjectDataContainer> tmpProjects = listener.getProjectsMap();
			for (Map.Entry<Project, Listener.ProjectDataContainer> projectEntry : tmpProjects.entrySet())
			{
				final Listener.ProjectDataContainer compilers = results.get(projectEntry.getKey());
				if (compilers == null)
				{
					results.put(projectEntry.getKey(), projectEntry.getValue());
				}
				else
				{
					final Listener.ProjectDataContainer listenerProjectDesc = projectEntry.getValue();
					compilers.addCompilations(listenerProjectDesc.getCompilations());
					compilers.addTestResults(listenerProjectDesc.getTestOutcomes());
				}
			}
		}
		// Reached with an empty map only when listeners exist but none of them recorded a project.
		if (results.isEmpty())
		{
			caller.log("WARN: Jtest build listener has not collected any project data.", Project.MSG_WARN);
			caller.log("If listener is attached as a task it might run after events it should listen.", Project.MSG_INFO);
			caller.log("See plugins manual Usage page for details.", Project.MSG_INFO);
		}
		return results;
	}

	private static List<File> asFiles(final Set<String> paths)
	{
		final List<File> files = new ArrayList<File>(paths.size());
		for (String sPath : paths)
		{
			files.add(new File(sPath));
		}
		return files;
	}
}
