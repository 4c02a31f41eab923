package com.ellelia.jtest.agent;

import org.junit.platform.engine.discovery.DiscoverySelectors;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;

/**
 * Runs the JUnit 5 test classes named by the arguments, in the JVM that AgentTryTest starts with the agent
 * (what Surefire does in the test JVM of a Maven build).
 */
public final class SampleLauncher
{
  private SampleLauncher()
  {
  }

  public static void main( String[] args )
  {
    LauncherDiscoveryRequestBuilder request = LauncherDiscoveryRequestBuilder.request();
    for (String sClassName : args) {
      request.selectors(DiscoverySelectors.selectClass(sClassName));
    }
    LauncherFactory.create().execute(request.build());
  }
}
