package com.ellelia.util;

import java.io.File;

/**
 * A place where the application keeps a file.
 */
public class BaseLocation {

  private final File _file;

  public BaseLocation(File file) {
    _file = file;
  }

  public File getFile() {
    return _file;
  }
}
