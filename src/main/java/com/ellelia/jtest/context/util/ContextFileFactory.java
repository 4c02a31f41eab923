/*
 * Routes a raw file to one registered creator by extension and lets that creator build the context
 * file. The static list is filled once, when the class loads. Its order decides the winner: the
 * first creator whose isSuitableFor returns true is taken, and later ones are not asked.
 */
package com.ellelia.jtest.context.util;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.context.api.IJtestResource;
import com.ellelia.jtest.context.api.ITree;
import com.ellelia.jtest.context.util.exception.FileCreatorException;
import com.ellelia.jtest.context.util.exception.NoSuitableCreatorException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ContextFileFactory {

  private static final List<IFileCreator> _CREATORS = new ArrayList<>();

  static {

    _CREATORS.add(new JavaFileCreator());
    _CREATORS.add(new JspFileCreator());
    _CREATORS.add(new XmlFileCreator());
    _CREATORS.add(new PropertiesFileCreator());
    _CREATORS.add(new ManifestFileCreator());
    _CREATORS.add(new CoverableFileCreator());
    _CREATORS.add(new ClassFileCreator());
    _CREATORS.add(new JvmFileCreator());

  }

  public static IFile createContextFile(ITree contextTree, IJtestProject contextProject, IJtestResource parentResource,
      File rawFile) throws FileCreatorException {

    IFileCreator fileCreator = getSuitableCreator(rawFile);

    // A file that no creator accepts ends here with NoSuitableCreatorException rather than a null
    // result.
    if (fileCreator == null) {
      throw new NoSuitableCreatorException("No creator found for file: " + rawFile);
    }

    return fileCreator.createFile(contextTree, contextProject, parentResource, rawFile);
  }

  /**
   * Returns null when nothing matches, so callers of this public method must check the result.
   */
  public static IFileCreator getSuitableCreator(File rawFile) {
    IFileCreator suitableCreator = null;
    for (IFileCreator fileCreator : _CREATORS) {
      if (fileCreator.isSuitableFor(rawFile)) {
        suitableCreator = fileCreator;
        break;
      }
    }
    return suitableCreator;
  }

}
