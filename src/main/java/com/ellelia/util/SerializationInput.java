package com.ellelia.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads what {@link SerializationOutput} wrote.
 */
public class SerializationInput extends DataInputStream {

  public SerializationInput(InputStream in) {
    super(in);
  }

  /**
   * The version byte that starts each stored object.
   */
  public byte readByteVersion() throws IOException {
    return readByte();
  }
}
