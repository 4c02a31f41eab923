/*
 * Wraps files with extension "kt", "kts" or "groovy" as JvmFile nodes under the given tree,
 * project and parent resource, with no compilation lookup. getSuitableExtensions builds a new
 * immutable list on every call, and the inherited match is exact.
 */
package com.ellelia.jtest.context.util;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.context.api.IJtestResource;
import com.ellelia.jtest.context.api.ITree;
import com.ellelia.jtest.context.implementations.JvmFile;
import com.ellelia.jtest.context.util.exception.FileCreatorException;

import java.io.File;
import java.util.Collection;
import java.util.List;

public class JvmFileCreator extends AbstractFileCreator {

  @Override
  protected Collection<String> getSuitableExtensions() {
    return List.of("kt", "kts", "groovy");
  }

  @Override
  public IFile createFile(ITree contextTree, IJtestProject contextProject, IJtestResource parentResource, File rawFile)
      throws FileCreatorException {
    return new JvmFile(contextTree, contextProject, parentResource, rawFile);
  }

}
