/*
 * Builds XmlFile context nodes from raw files and gives the base creator a fixed extension list
 * through getSuitableExtensions. createFile passes the tree, project, parent resource and file
 * straight to the XmlFile constructor.
 */
package com.ellelia.jtest.context.util;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.context.api.IJtestResource;
import com.ellelia.jtest.context.api.ITree;
import com.ellelia.jtest.context.implementations.XmlFile;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class XmlFileCreator extends AbstractFileCreator {
    /**
     * The list is unmodifiable, so callers of getSuitableExtensions cannot change which extensions
     * this creator claims. The entries are written without a leading dot.
     */
    private static final List<String> _XML_EXTENSIONS = Collections.unmodifiableList(Arrays.asList("xml","wsdd","xmi","xhtm","xhtml"));
    @Override
    public IFile createFile(ITree contextTree, IJtestProject contextProject, IJtestResource parentResource, File rawFile) {
        return new XmlFile(contextTree,contextProject,parentResource,rawFile);
    }

    @Override
    protected Collection<String> getSuitableExtensions() {
        return _XML_EXTENSIONS;
    }

}
