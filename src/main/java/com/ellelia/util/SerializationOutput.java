package com.ellelia.util;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stores objects as versioned data.
 */
public class SerializationOutput extends DataOutputStream {

  public SerializationOutput(OutputStream out) {
    super(out);
  }

  /**
   * Writes the version byte that starts a stored object.
   */
  public void writeByteVersion(int version) throws IOException {
    writeByte(version);
  }
}
