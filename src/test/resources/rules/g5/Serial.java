/*
 * Serial writes its count through Externalizable and reads it back only while ready is true;
 * Stored and Shape extend Externalizable without implementing it.
 */
package g5;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

interface Stored extends Externalizable {
}

public class Serial implements Externalizable {
  private boolean ready;
  private int count;

  /**
   * Externalizable needs this public no-argument constructor to create the instance before
   * readExternal runs.
   */
  public Serial() {
  }

  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeInt(count);
  }

  public void readExternal(ObjectInput in) throws IOException {
    if (ready) count = in.readInt();
  }
}

abstract class Shape implements Externalizable {
  /**
   * Shape declares no no-argument constructor, so a concrete subclass must supply its own public
   * one to be read back.
   */
  Shape(int sides) {
  }
}
