/*
 * A streamer whose read call returns one deserialized object from its source.
 */
package shaded.com.parasoft.instrumentation.data.api;

import java.io.Serializable;

public interface IDataReader extends IStreamer
{
  public Serializable read();
}
