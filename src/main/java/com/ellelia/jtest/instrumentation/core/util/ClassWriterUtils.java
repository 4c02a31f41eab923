/*
 * Decides from a class file version whether ASM should compute stack map frames: false for Java
 * 1.1 through 1.5, true for every other value, unknown ones included.
 */
package com.ellelia.jtest.instrumentation.core.util;

import org.objectweb.asm.Opcodes;

public class ClassWriterUtils {

    public static boolean shouldComputeFrames(int classVersion) {
        switch (classVersion) {
        case Opcodes.V1_2: // Java 1.2
        case Opcodes.V1_3: // Java 1.3
        case Opcodes.V1_4: // Java 1.4
        case Opcodes.V1_5: // Java 1.5
        case Opcodes.V1_1: // Java 1.1
            return false;
        default:
            return true;
        }
    }

}
