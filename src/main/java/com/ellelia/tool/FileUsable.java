package com.ellelia.tool;

import java.io.File;

/**
 * A file as the input of a tool.
 */
public class FileUsable implements ToolUsable {

  private final File _file;

  public FileUsable(File file) {
    _file = file;
  }

  public File getFile() {
    return _file;
  }

  public String getName() {
    return _file == null ? null : _file.getPath();
  }

  @Override
  public String toString() {
    return String.valueOf(_file);
  }
}
