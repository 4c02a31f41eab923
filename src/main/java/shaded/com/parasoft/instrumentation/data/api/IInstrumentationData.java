/*
 * A serializable record that pairs a class id with that class's fully qualified name.
 */
package shaded.com.parasoft.instrumentation.data.api;

public interface IInstrumentationData extends ISerializableData
{
  public int getClassId();

  public String getFullyQualifiedName();
}
