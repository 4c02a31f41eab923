/*
 * Serializable pairing of a class id with its fully qualified name, copied from an IClassData at
 * construction.
 */
package zenvador.com.parasoft.instrumentation.data.implementation;

import zenvador.com.parasoft.instrumentation.data.api.IClassData;
import zenvador.com.parasoft.instrumentation.data.api.IInstrumentationData;

public class InstrumentationData implements IInstrumentationData {
    private static final long serialVersionUID = 1L;

    private final long _classId;
    private final String _classFullyQualifiedName;

    /**
     * Yields id 0 and a null name.
     */
    public InstrumentationData() {
        _classId = 0;
        _classFullyQualifiedName = null;
    }

    public InstrumentationData(IClassData classData) {
        // Takes the class data's current id, which for ClassData is the rehashed id or whatever
        // setClassId last stored.
        _classId = classData.getClassId();
        _classFullyQualifiedName = classData.getClassName();
    }

    @Override
    public long getClassId() {
        return _classId;
    }

    @Override
    public String getFullyQualifiedName() {
        return _classFullyQualifiedName;
    }
}
