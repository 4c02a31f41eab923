/*
 * Reads the JAVA_VERSION entry from a JDK home's release file and decides whether a version string
 * means 9 or later. The reader reports each step and each failure through the caller's logger. It
 * returns null when the file is missing or lacks the key. The version check keeps only the first
 * two dot-separated parts and parses them as a number.
 */
package com.ellelia.jtest.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.function.Consumer;

public class JavaVersionUtil {
    public static String getJavaVersionFromJavaHomeReleaseFile(String sJavaHomePath, Consumer<String> logger) {
        String JAVA_VERSION_PROPERTY = "JAVA_VERSION";

        File javaReleaseFile = Paths.get(sJavaHomePath, "release").toFile();
        String sJavaVersion = null;
        logger.accept(String.format("Attempting to recognize the actual java version based on the %s file.",
                javaReleaseFile.getAbsolutePath()));
        if (javaReleaseFile.exists()) {
            Properties properties = new Properties();
            try (FileInputStream fileInputStream = new FileInputStream(javaReleaseFile)) {
                // If loading fails, the error is only logged. The lookup below still runs and
                // yields null for a key that was not read.
                properties.load(fileInputStream);
            } catch (IOException ex) {
                logger.accept(String.format("Error during parsing the %s file: %s.", javaReleaseFile.getName(),
                        ex.getLocalizedMessage()));
            }
            sJavaVersion = properties.getProperty(JAVA_VERSION_PROPERTY);
            if (sJavaVersion != null) {
                // Values in the release file are quoted, so "11.0.2" with its quotes becomes
                // 11.0.2.
                sJavaVersion = sJavaVersion.replaceAll("\"", "");
            }
        } else {
            logger.accept(String.format("%s doesn't exist.", javaReleaseFile.getAbsolutePath()));
        }
        return sJavaVersion;
    }

    /**
     * Check if provided version string matches JDK 9 or later.
     */
    public static boolean isJDK9OrHigher(String jdkVersion) {
        // "1.8.0_292" reduces to 1.8, which is below 9, so the result is false. "11.0.2" reduces
        // to 11.0, so it is true. If the reduced form is not a number, parseDouble throws
        // NumberFormatException.
        if (Double.parseDouble(simplifyVersion(jdkVersion)) >= 9) {
            return true;
        }

        // Ignore other version string
        return false;
    }

    /**
     * Only use two digit version for comparison
     * 
     */
    public static String simplifyVersion(String fullVersion) {
        // split takes a regex, so the dot is escaped to split on a literal dot.
        String[] parts = fullVersion.split("\\.");
        if (parts.length >= 2) {
            return parts[0] + "." + parts[1];
        }
        return fullVersion;
    }
}
