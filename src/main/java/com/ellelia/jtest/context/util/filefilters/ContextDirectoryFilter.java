/*
 * Does its work through side effects during a directory listing. Each directory it sees becomes a
 * Directory bound to the parent's tree and project. That Directory is added to the parent and also
 * recorded in a list, which getContextDirectories returns.
 */
package com.ellelia.jtest.context.util.filefilters;

import com.ellelia.jtest.context.api.IJtestDirectory;
import com.ellelia.jtest.context.api.IJtestResource;
import com.ellelia.jtest.context.implementations.Directory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.apache.commons.io.filefilter.AbstractFileFilter;

public class ContextDirectoryFilter extends AbstractFileFilter {

    private IJtestResource _parent = null;
    
	private final List<IJtestDirectory> _contextDirectories = new ArrayList<>();

	public ContextDirectoryFilter(@Nonnull IJtestResource parent) {
		_parent = parent;
	}
	
	@Override
	public boolean accept(File file) {
		if (!file.isDirectory()) {
			return false;
		}
		Directory contextDirectory = new Directory(_parent.getContextTree(),_parent.getProject(),_parent,file);
    	_parent.addChild(contextDirectory);
    	_contextDirectories.add(contextDirectory);
		// Returning false even for directories leaves the listing result empty, because each
		// directory was already recorded above.
		return false;
	}

	/**
	 * Returns the live list rather than a copy, so it keeps growing with any later accept call.
	 */
	public List<IJtestDirectory> getContextDirectories() {
		return _contextDirectories;
	}

}
