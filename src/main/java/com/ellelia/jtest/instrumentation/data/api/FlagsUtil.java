package com.ellelia.jtest.instrumentation.data.api;

import java.util.EnumSet;
import java.util.Set;

/**
 * Utils for FLAGS.
 */
public final class FlagsUtil {

	public static final String SYNTHETIC = "synthetic"; //$NON-NLS-1$
	public static final String BRIDGE = "bridge"; //$NON-NLS-1$

	private FlagsUtil() {
	}

	/**
	 * Check if the FLAG is "interface".
	 */
	public static boolean isInterface (int flags) {
		// Bit 9 (1 << 9 = 0x200) is the JVM ACC_INTERFACE access flag.
		if ((flags & (1 << 9)) != 0) {
			return true;
		} else {
			return false;
		}
	}

	public static Set<BytecodeAttributes> getAttributes (int access) {
        // Access bits with neither flag set give an empty set, never null.
        Set<BytecodeAttributes> attrs = EnumSet.noneOf(BytecodeAttributes.class);
	    // 0x40: bridge access flag
	    if ((access & 0x40) != 0) {
	        attrs.add(BytecodeAttributes.BRIDGE);
	    }
	    // 0x1000: synthetic access flag
	    if ((access & 0x1000) != 0) {
	        attrs.add(BytecodeAttributes.SYNTHETIC);
	    }
	    return attrs;
	}
}
