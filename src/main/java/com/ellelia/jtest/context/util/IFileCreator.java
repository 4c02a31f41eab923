/*
 * Contract for the creators the factory holds. isSuitableFor decides from the raw file alone, and
 * the factory calls createFile only after it accepts. createFile may fail with
 * FileCreatorException.
 */
package com.ellelia.jtest.context.util;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.context.api.IJtestResource;
import com.ellelia.jtest.context.api.ITree;
import com.ellelia.jtest.context.util.exception.FileCreatorException;

import java.io.File;

interface IFileCreator {

  boolean isSuitableFor(File rawFile);

  IFile createFile(ITree contextTree, IJtestProject contextProject, IJtestResource parentResource, File rawFile)
      throws FileCreatorException;

}
