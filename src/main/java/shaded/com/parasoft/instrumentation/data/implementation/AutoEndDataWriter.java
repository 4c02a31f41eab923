/*
 * A writer that appends an end-of-stream marker as its final record each time finish is called.
 */
package shaded.com.parasoft.instrumentation.data.implementation;

import java.io.File;

public class AutoEndDataWriter extends DataWriter
{

  public AutoEndDataWriter(File file)
  {
    super(file);
  }

  @Override
  public void finish()
  {
    // write end marker before closing
    save(EndStreamMarker.getEndStreamMarkerInstance());

    super.finish();
  }
}
