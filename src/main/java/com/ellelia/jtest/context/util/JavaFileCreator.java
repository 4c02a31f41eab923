/*
 * Turns a file with extension "java" into a JavaFile, which, unlike the other creators' nodes,
 * needs compilation data. That data is looked up by the file's absolute path through the owning
 * project's classpath resolver, so the resolver must know that exact path.
 */
package com.ellelia.jtest.context.util;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJtestCompilation;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.context.api.IJtestResource;
import com.ellelia.jtest.context.api.ITree;
import com.ellelia.jtest.context.implementations.JavaFile;
import com.ellelia.jtest.context.util.exception.NoCompilationDataException;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

class JavaFileCreator extends AbstractFileCreator {

  private static final List<String> _JAVA_EXTENSION = Collections.unmodifiableList(Arrays.asList("java"));

  @Override
  public IFile createFile(ITree contextTree, IJtestProject contextProject, IJtestResource parentResource,
      File rawFile) throws NoCompilationDataException {

    IJtestCompilation compilation = contextProject.getClasspathResolver().getCompilation(rawFile.getAbsolutePath());
    // A path with no compilation data yields null here. The file is then refused with
    // NoCompilationDataException instead of entering the tree without that data.
    if (compilation == null) {
      throw new NoCompilationDataException("Failed to get compilation data for file: " + rawFile);
    }
    return new JavaFile(contextTree, contextProject, parentResource, rawFile, compilation);
  }

  @Override
  protected Collection<String> getSuitableExtensions() {
    return _JAVA_EXTENSION;
  }

}
