/*
 * Picked for files whose extension is "class". It wraps the raw file as a ClassFile under the
 * given tree, project and parent resource. Building that node may fail with
 * NoCompilationDataException, which createFile passes on unchanged to its caller.
 */
package com.ellelia.jtest.context.util;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.context.api.IJtestResource;
import com.ellelia.jtest.context.api.ITree;
import com.ellelia.jtest.context.implementations.ClassFile;
import com.ellelia.jtest.context.util.exception.NoCompilationDataException;

import java.io.File;
import java.util.Collection;
import java.util.List;

public class ClassFileCreator extends AbstractFileCreator {

  private static final List<String> _CLASS_EXTENSION = List.of("class");

  @Override
  public IFile createFile(ITree contextTree, IJtestProject contextProject, IJtestResource parentResource, File rawFile)
    throws NoCompilationDataException {
    return new ClassFile(contextTree, contextProject, parentResource, rawFile);
  }

  @Override
  protected Collection<String> getSuitableExtensions() {
    return _CLASS_EXTENSION;
  }

}
