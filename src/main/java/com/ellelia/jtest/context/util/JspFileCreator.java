/*
 * Wraps files with extension "jsp" as JspFile nodes under the given tree, project and parent
 * resource. No lookup is done and no checked exception is thrown. Once the factory picks this
 * creator, building the node depends only on the JspFile constructor.
 */
package com.ellelia.jtest.context.util;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.context.api.IJtestResource;
import com.ellelia.jtest.context.api.ITree;
import com.ellelia.jtest.context.implementations.JspFile;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class JspFileCreator extends AbstractFileCreator {

  private static final List<String> _JSP_EXTENSIONS = Collections.unmodifiableList(Arrays.asList("jsp"));

  @Override
  public IFile createFile(ITree contextTree, IJtestProject contextProject, IJtestResource parentResource,
      File rawFile) {
    return new JspFile(contextTree, contextProject, parentResource, rawFile);
  }

  @Override
  protected Collection<String> getSuitableExtensions() {
    return _JSP_EXTENSIONS;
  }

}
