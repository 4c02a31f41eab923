/*
 * Serializable record pairing a class id with the class's fully qualified name.
 */
package zenvador.com.parasoft.instrumentation.data.api;

public interface IInstrumentationData extends ISerializableData {

    public long getClassId();

    public String getFullyQualifiedName();
}
