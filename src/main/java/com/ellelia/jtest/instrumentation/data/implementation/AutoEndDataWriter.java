/*
 * Extends DataWriter so that finishing a stream first saves the shared EndStreamMarker instance,
 * and passes constructor arguments unchanged to the parent.
 */
package com.ellelia.jtest.instrumentation.data.implementation;

import java.io.File;

public class AutoEndDataWriter extends DataWriter {

  public AutoEndDataWriter(File targetFile, String writerId, int writerVersion) {
    super(targetFile, writerId, writerVersion);
  }

  /**
   * Writes the end-of-stream marker before finishing the stream.
   */
  @Override
  public void finish() {
    save(EndStreamMarker.getEndStreamMarkerInstance());
    super.finish();
  }

}
