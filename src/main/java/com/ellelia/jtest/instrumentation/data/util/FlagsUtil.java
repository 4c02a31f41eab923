package com.ellelia.jtest.instrumentation.data.util;

import java.util.EnumSet;
import java.util.Set;

import com.ellelia.jtest.instrumentation.data.api.BytecodeAttributes;

public final class FlagsUtil {

  public static final String SYNTHETIC = "synthetic"; //$NON-NLS-1$
  public static final String BRIDGE = "bridge";

  private FlagsUtil() {
    //no instances
  }

  /**
   * Returns a new set that may be empty; only the bridge and synthetic bits are looked at and all
   * other bits are ignored.
   */
  public static Set<BytecodeAttributes> getAttributes(int flags) {
    Set<BytecodeAttributes> result = EnumSet.noneOf(BytecodeAttributes.class);

    // ACC_BRIDGE
    if ((flags & 0x40) != 0) {
      result.add(BytecodeAttributes.BRIDGE);
    }
    // ACC_SYNTHETIC
    if ((flags & 0x1000) != 0) {
      result.add(BytecodeAttributes.SYNTHETIC);
    }

    return result;
  }

  /**
   * Tests a single bit, so other bits set in flags never change the result.
   */
  public static boolean isInterface(int flags) {
    // ACC_INTERFACE
    if ((flags & 0x200) != 0) {
      return true;
    }
    return false;
  }

  public static boolean isEnum(int flags) {
    // ACC_ENUM
    if ((flags & 0x4000) != 0) {
      return true;
    }
    return false;
  }


}
