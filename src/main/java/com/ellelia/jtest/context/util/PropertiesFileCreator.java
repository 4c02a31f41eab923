/*
 * Wraps files with extension "properties" as PropertyFile nodes under the given tree, project and
 * parent resource. The factory consults this creator after the Java, JSP and XML creators, so it
 * is picked only when all three have declined the file.
 */
package com.ellelia.jtest.context.util;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.context.api.IJtestResource;
import com.ellelia.jtest.context.api.ITree;
import com.ellelia.jtest.context.implementations.PropertyFile;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class PropertiesFileCreator extends AbstractFileCreator {

  private static final List<String> _PROPERTIES_EXTENSION = Collections.singletonList("properties");

  @Override
  public IFile createFile(ITree contextTree, IJtestProject contextProject, IJtestResource parentResource,
      File rawFile) {
    return new PropertyFile(contextTree, contextProject, parentResource, rawFile);
  }

  @Override
  protected Collection<String> getSuitableExtensions() {
    return _PROPERTIES_EXTENSION;
  }

}
