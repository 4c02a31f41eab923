package com.ellelia.jtest.instrumentation.core.util;

public class ClassWriterUtils {

    /**
     * Class files older than version 50 carry no stack map frames, so only max stack and locals
     * are computed for them. Any other value, including newer versions, gets frames.
     */
    public static boolean shouldComputeFrames(int classVersion) {
        switch (classVersion) {
        case 46: // Java 1.2
        case 47: // Java 1.3
        case 48: // Java 1.4
        case 49: // Java 1.5
        case 196653: // Java 1.1
            return false;
        default:
            return true;
        }
    }

}
