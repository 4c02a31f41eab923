/*
 * Wraps files with extension "scala", "groovy", "kt" or "kts" as JvmFile nodes under the given
 * tree, project and parent resource. No compilation lookup is done and no checked exception is
 * thrown. The extension list is unmodifiable and shared across calls.
 */
package com.ellelia.jtest.context.util;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.context.api.IJtestResource;
import com.ellelia.jtest.context.api.ITree;
import com.ellelia.jtest.context.implementations.JvmFile;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CoverableFileCreator extends AbstractFileCreator {

  private static final List<String> _COVERABLE_EXTENSION = Collections
      .unmodifiableList(Arrays.asList("scala", "groovy", "kt", "kts"));

  @Override
  public IFile createFile(ITree contextTree, IJtestProject contextProject, IJtestResource parentResource,
      File rawFile) {
    return new JvmFile(contextTree, contextProject, parentResource, rawFile);
  }

  @Override
  protected Collection<String> getSuitableExtensions() {
    return _COVERABLE_EXTENSION;
  }

}
