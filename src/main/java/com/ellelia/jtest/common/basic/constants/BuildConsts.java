package com.ellelia.jtest.common.basic.constants;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The build data of this program, read from the build.properties resource beside this class:
 * {@code version} (the program version) and {@code tool.feature.id} (the build id written into
 * the project data files and compared when they are read).
 */
public final class BuildConsts
{
  private static final String _BUILD_RESOURCE = "build.properties"; //$NON-NLS-1$
  private static final String _VERSION_KEY = "version"; //$NON-NLS-1$
  private static final String _TOOL_FEATURE_ID_KEY = "tool.feature.id"; //$NON-NLS-1$

  private static Properties _buildProperties = null;

  private BuildConsts()
  {
  }

  /**
   * @return the program version
   * @throws IOException when the build resource is missing, unreadable or has no version
   */
  public static String getVersion() throws IOException
  {
    String sVersion = getBuildProperties().getProperty(_VERSION_KEY);
    if (sVersion == null || sVersion.trim().isEmpty()) {
      throw new IOException("No " + _VERSION_KEY + " in build resource " + _BUILD_RESOURCE); //$NON-NLS-1$ //$NON-NLS-2$
    }
    return sVersion.trim();
  }

  /**
   * @return the tool feature id, or "" when the build resource cannot be read
   */
  public static String getToolFeatureId()
  {
    try {
      return getBuildProperties().getProperty(_TOOL_FEATURE_ID_KEY, "").trim(); //$NON-NLS-1$
    } catch (IOException exc) {
      return ""; //$NON-NLS-1$
    }
  }

  private static synchronized Properties getBuildProperties() throws IOException
  {
    if (_buildProperties == null) {
      Properties properties = new Properties();
      try (InputStream input = BuildConsts.class.getResourceAsStream(_BUILD_RESOURCE)) {
        if (input == null) {
          throw new IOException("Build resource not found: " + _BUILD_RESOURCE); //$NON-NLS-1$
        }
        properties.load(input);
      }
      _buildProperties = properties;
    }
    return _buildProperties;
  }
}
