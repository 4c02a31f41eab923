/*
 * Maps a Cucumber dependency's coordinates to a constant holding the quoted JVM option that
 * attaches a listener plugin for that major version; recognize returns NONE for any group other
 * than io.cucumber, and UNKNOWN when the artifact or version prefix is not matched.
 */
package com.ellelia.jtest.plugin;

public enum CucumberVersion {

  UNKNOWN,
  NONE,
  CUCUMBER4( "\"-Dcucumber.options=--plugin com.ellelia.jtest.cucumber.CucumberListener4\"" ),
  CUCUMBER5( "\"-Dcucumber.plugin=com.ellelia.jtest.cucumber.CucumberListener5\"" ),
  CUCUMBER6( "\"-Dcucumber.plugin=com.ellelia.jtest.cucumber.CucumberListener6\"" );

  /**
   * UNKNOWN and NONE use this, so getAttachListenerOption returns null for them.
   */
  private CucumberVersion() {
    this(null);
  }

  private CucumberVersion(String pluginClassParam) {
    attachOption = pluginClassParam;
  }

  public String getAttachListenerOption() {
    return attachOption;
  }

  /**
   * A matching group and artifact require a non-null version, because startsWith is called on it;
   * "5.7.0" gives CUCUMBER5.
   */
  public static CucumberVersion recognize(String groupId, String artifactName, String version) {
    if (!"io.cucumber".equals(groupId)) {
      return NONE;
    }

    if (isNameMatch(artifactName)) {
      if (version.startsWith("4.")) {
        return CucumberVersion.CUCUMBER4;
      }

      if (version.startsWith("5.")) {
        return CucumberVersion.CUCUMBER5;
      }

      if (version.startsWith("6.")) {
        return CucumberVersion.CUCUMBER6;
      }
    }

    return UNKNOWN;
  }

  private static boolean isNameMatch(String artifactName) {
    return "cucumber-java".equals(artifactName) ||
           "cucumber-core".equals(artifactName) ||
           "cucumber-junit".equals(artifactName) ||
           "cucumber-testng".equals(artifactName);
  }

  final String attachOption;
}
