/*
 * Goal names; AgentMojo uses AGENT_GOAL as its Maven goal name.
 */
package com.ellelia.jtest.plugin.maven;

public interface IMojoConstants {

   /*
    * Mojo names.
    */
   String AGENT_GOAL = "agent";
   String MONITOR_GOAL = "monitor";

}
