/*
 * Wraps files with extension "MF" as ManifestFile nodes under the given tree, project and parent
 * resource. The inherited check uses String.equals, so the upper-case entry matches only when
 * FileUtil's extension string equals it exactly.
 */
package com.ellelia.jtest.context.util;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.context.api.IJtestResource;
import com.ellelia.jtest.context.api.ITree;
import com.ellelia.jtest.context.implementations.ManifestFile;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ManifestFileCreator extends AbstractFileCreator {

  private static final List<String> _EXTENSION = Collections.singletonList("MF");

  @Override
  public IFile createFile(ITree contextTree, IJtestProject contextProject, IJtestResource parentResource,
      File rawFile) {
    return new ManifestFile(contextTree, contextProject, parentResource, rawFile);
  }

  @Override
  protected Collection<String> getSuitableExtensions() {
    return _EXTENSION;
  }

}
