/*
 * DataWriter whose finish first saves the end-stream marker and then finishes the serializer, so
 * the marker follows all saved data.
 */
package zenvador.com.parasoft.instrumentation.data.implementation;

import java.io.File;

public class AutoEndDataWriter extends DataWriter {
  public AutoEndDataWriter(File target, String writerId, int writerVersion) { super(target, writerId, writerVersion); }
  
  public void finish() {
    save(EndStreamMarker.getEndStreamMarkerInstance());
    super.finish();
  }
}
