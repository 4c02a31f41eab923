/*
 * Attaches one Listener to the current project as a build listener. execute first scans the
 * registered listeners and does nothing when a Listener is already there, so running this task
 * repeatedly does not add duplicates.
 */
package com.ellelia.jtest.plugin.ant;

import com.ellelia.Listener;

import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * Class allow register {@link Listener} build listener.
 */
public class BuildListenerTask extends Task {

	@Override
	public void execute() throws BuildException {
		if (hasListeners(getProject())) {
			return;
		}
		getProject().addBuildListener(new Listener());
	}

	private static boolean hasListeners(Project project) {
		@SuppressWarnings("unchecked")
		Vector<BuildListener> allListeners = project.getBuildListeners();
		for (BuildListener listener : allListeners) {
			if (listener instanceof Listener) {
				return true;
			}
		}
		return false;
	}
}
