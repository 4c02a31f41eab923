/*
 * Reads two build identifiers once, during class initialization, from classpath resources, and
 * exposes them as constants beside fixed schema version strings; one shared helper reads both and
 * logs failures.
 */
package com.ellelia.jtest.data.api;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class BuildIdConsts
{
  public final static String SCHEMA_VERSION_SUPPORTED = "1.1";
  
  public final static String SCHEMA_VERSION = "1.1";

  private final static String _BUILD_ID_RESOURCE_PATH = "/META-INF/build.id";
  
  private final static String _PLUGIN_BUILD_ID_RESOURCE_PATH = "/META-INF/plugin.build.id";

  public final static String CURRENT_BUILD_ID = readBuildId(_BUILD_ID_RESOURCE_PATH);
  
  public final static String CURRENT_PLUGIN_BUILD_ID = readBuildId(_PLUGIN_BUILD_ID_RESOURCE_PATH);

  /**
   * Runs inside static initialization, so it catches exceptions and logs them instead of failing
   * class loading, returning an empty string.
   */
  private static String readBuildId(String resource) {
    InputStream in = null;
    String buildId = "";
    try {
      in = BuildIdConsts.class.getResourceAsStream(resource);
      if (in != null) {
        // Only the first line is kept; an empty resource makes readLine return null.
        buildId = new BufferedReader(new InputStreamReader(in)).readLine();
      } else {
        Logger.getLogger().error("Cannot access resource " + resource);
      }
    } catch(Exception ex) {
      Logger.getLogger().error(ex);
    } finally {
      // Closing in finally releases the stream even when reading fails.
      try {
        if (in != null)
          in.close();
      } catch(Exception ex) {
        Logger.getLogger().error(ex);
      }
    }
    return buildId;
  }

  private BuildIdConsts() {
  }
}
