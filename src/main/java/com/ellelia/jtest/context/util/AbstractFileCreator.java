/*
 * Base class for the creators. A file suits a creator when FileUtil's extension for it equals one
 * of the subclass's listed extensions exactly, case included.
 */
package com.ellelia.jtest.context.util;

import com.ellelia.jtest.xtest.common.io.FileUtil;

import java.io.File;
import java.util.Collection;

abstract class AbstractFileCreator implements IFileCreator {

  @Override
  public boolean isSuitableFor(File rawFile) {
    String sFileExtension = FileUtil.getExtension(rawFile);
    for (String ext : getSuitableExtensions()) {
      if (ext.equals(sFileExtension)) {
        return true;
      }
    }
    return false;

  }

  protected abstract Collection<String> getSuitableExtensions();

}
