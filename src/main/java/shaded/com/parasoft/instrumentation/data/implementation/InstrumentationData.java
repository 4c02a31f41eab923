/*
 * A serializable pair of class id and fully qualified name, either taken from an IClassData or
 * left empty.
 */
package shaded.com.parasoft.instrumentation.data.implementation;

import shaded.com.parasoft.instrumentation.data.api.IClassData;
import shaded.com.parasoft.instrumentation.data.api.IInstrumentationData;

public class InstrumentationData implements IInstrumentationData
{
  private static final long serialVersionUID = 1L;

  private final int _classId;
  private final String _classFullyQualifiedName;

  /**
   * The no-argument form gives an id of 0 and a null name.
   */
  public InstrumentationData() {
    super();
    _classId = 0;
    _classFullyQualifiedName = null;
  }

  /**
   * Keeps only the id and the name; methods and the other class details are dropped.
   */
  public InstrumentationData(IClassData data)
  {
    _classId = data.getClassId();
    _classFullyQualifiedName = data.getClassName();
  }

  @Override
  public int getClassId()
  {
    return _classId;
  }

  @Override
  public String getFullyQualifiedName()
  {
    return _classFullyQualifiedName;
  }
}
