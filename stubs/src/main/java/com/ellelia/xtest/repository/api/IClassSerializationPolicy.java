/* Stand-in for the flow-analysis engine's element repository (com.ellelia.xtest.repository), which no part holds. */
package com.ellelia.xtest.repository.api;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

/**
 * How the class descriptors of Java-serialized elements are written and read back.
 */
public interface IClassSerializationPolicy {

  void writeClassDescriptor( ObjectOutputStream out, ObjectStreamClass desc ) throws IOException;

  ObjectStreamClass readClassDescriptor( ObjectInputStream in ) throws IOException;

  /**
   * Makes the policy's own state durable, where it keeps any.
   */
  void save();
}
