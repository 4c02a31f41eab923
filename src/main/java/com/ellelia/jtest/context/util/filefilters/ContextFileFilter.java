/*
 * Does its work through side effects during a directory listing. Each non-directory file that
 * passes the optional predicate goes to ContextFileFactory, and the result is attached to the
 * parent resource. accept always returns false, so the only output is the children added to the
 * parent.
 */
package com.ellelia.jtest.context.util.filefilters;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJtestResource;
import com.ellelia.jtest.context.util.ContextFileFactory;
import com.ellelia.jtest.context.util.exception.FileCreatorException;

import java.io.File;
import java.util.function.Predicate;

import org.apache.commons.io.filefilter.AbstractFileFilter;

public class ContextFileFilter extends AbstractFileFilter {

    private IJtestResource _parentResource = null;
    
    private Predicate<File> _additionalFilter;
    
	public ContextFileFilter(IJtestResource parentResource, Predicate<File> additionalFilter) {
		_parentResource = parentResource;
		_additionalFilter = additionalFilter;
	}

	@Override
	public boolean accept(File file) {
        if (file.isDirectory()) {
            return false;
        }
        try {
            // A null predicate lets every non-directory file through to the factory.
            if (_additionalFilter == null || _additionalFilter.test(file)) {
                IFile contextFile = ContextFileFactory.createContextFile(_parentResource.getContextTree(),_parentResource.getProject(),_parentResource,file);
                // The factory may return null, and then nothing is attached.
                if (contextFile != null) {
                    _parentResource.addChild(contextFile);
                }
            }
        } catch (FileCreatorException e) {
            // files without a matching creator are skipped
        }
        return false;
	}

}
