/*
 * Turns raw class-file access flags into sets of bytecode attributes and tests flags for the
 * interface bit; the class cannot be instantiated.
 */
package shaded.com.parasoft.instrumentation.data.api;

import java.util.EnumSet;
import java.util.Set;

public final class FlagsUtil
{
  private FlagsUtil()
  {
  }

  public final static String SYNTHETIC = "synthetic";//$NON-NLS-1$
  public final static String BRIDGE = "bridge";//$NON-NLS-1$

  public static Set<BytecodeAttributes> getAttributes(int accessFlags)
  {
    Set<BytecodeAttributes> _attributes = EnumSet.noneOf(BytecodeAttributes.class);
    // 0x40 and 0x1000 are the class-file bridge and synthetic bits, so flags 0x1041 give both
    // BRIDGE and SYNTHETIC, and flags 0x0001 give an empty set.
    if ((accessFlags & 0x40) != 0)
      _attributes.add(BytecodeAttributes.BRIDGE);
    if ((accessFlags & 0x1000) != 0)
      _attributes.add(BytecodeAttributes.SYNTHETIC);
    return _attributes;
  }

  public static boolean isInterface(int accessFlags)
  {
    return (accessFlags & 0x0200) != 0;
  }
}
