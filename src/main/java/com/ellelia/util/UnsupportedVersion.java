package com.ellelia.util;

import java.io.IOException;

/**
 * A stored object was written in a version this program cannot read.
 */
public class UnsupportedVersion extends IOException {
  private static final long serialVersionUID = 1L;

  public UnsupportedVersion(byte version) {
    super("Unsupported version: " + version);
  }
}
