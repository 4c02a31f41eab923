/*
 * A streamer that saves records of the given serializable type.
 */
package shaded.com.parasoft.instrumentation.data.api;

public interface IWriter<T extends ISerializableData> extends IStreamer
{
  public void save(T data);
}
