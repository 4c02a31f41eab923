/*
 * The lifecycle shared by readers and writers: init prepares the stream and reports success, and
 * finish ends it.
 */
package com.ellelia.jtest.instrumentation.data.api;

public interface IStreamer
{
  public void finish();

  public boolean init();
}
