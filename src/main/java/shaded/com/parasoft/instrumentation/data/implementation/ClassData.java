/*
 * A serializable record of one instrumented class. It is built from an IClassAttributes snapshot
 * plus lists of methods and inner classes. The raw access flags are turned into a bytecode
 * attribute set once, at construction, and only that set is kept. The getters return the stored
 * objects themselves, so the lists stay shared with the code that built them. toString reports
 * only the class name and the inner classes.
 */
package shaded.com.parasoft.instrumentation.data.implementation;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import shaded.com.parasoft.instrumentation.data.api.BytecodeAttributes;
import shaded.com.parasoft.instrumentation.data.api.FlagsUtil;
import shaded.com.parasoft.instrumentation.data.api.IClassAttributes;
import shaded.com.parasoft.instrumentation.data.api.IClassData;
import shaded.com.parasoft.instrumentation.data.api.IMethodData;
import shaded.com.parasoft.instrumentation.util.Helper;

public class ClassData implements IClassData, Serializable
{
  private static final long serialVersionUID = 1L;

  private final List<IMethodData> _methods;

  private final Set<BytecodeAttributes> _bytecodeAttributes;

  private final List<String> _innerClasses;

  private final String _sClassName;

  private final int _classId;

  private final String _sEnclosingMethod;

  private final String _sSourceFile;

  /**
   * Leaves every reference null and the class id at -1, so the getters on such an object give no
   * usable data.
   */
  @Deprecated
  private ClassData() {
    _methods = null;
    _bytecodeAttributes = null;
    _innerClasses = null;
    _sClassName = null;
    _classId = -1;
    _sEnclosingMethod = null;
    _sSourceFile = null;
  }

  /**
   * The lists are kept by reference, not copied, so later changes made by the caller show through
   * the getters.
   */
  ClassData(IClassAttributes attributes, List<IMethodData> methods, List<String> innerClasses)
  {
    _methods = methods;
    _innerClasses = innerClasses;
    // For example, access flags 0x1000 produce a set holding only SYNTHETIC, and flags with
    // neither bit set produce an empty set.
    _bytecodeAttributes = FlagsUtil.getAttributes(attributes.getAccessFlags());
    _classId = attributes.getClassId();
    _sClassName = attributes.getClassName();
    _sEnclosingMethod = attributes.getEnclosingMethod();
    _sSourceFile = attributes.getSourceFile();
  }

  @Override
  public Set<BytecodeAttributes> getBytecodeAttributes()
  {
    return _bytecodeAttributes;
  }

  @Override
  public int getClassId()
  {
    return _classId;
  }

  @Override
  public String getClassName()
  {
    return _sClassName;
  }

  @Override
  public String getEnclosingMethod()
  {
    return _sEnclosingMethod;
  }

  @Override
  public List<String> getInnerClasses()
  {
    return _innerClasses;
  }

  @Override
  public List<IMethodData> getMethods()
  {
    return _methods;
  }

  @Override
  public String getSourceFileName()
  {
    return _sSourceFile;
  }

  @Override
  public String toString()
  {

    // The inner class list must be non-null here, because size() is called on it without a check;
    // the methods, id and source file are not printed.
    StringBuilder sb = new StringBuilder();

    if (_sClassName != null)
    {
      sb.append("Class name : " + _sClassName) //$NON-NLS-1$
          .append(Helper.LINE_SEPARATOR);
    }
    List<String> innerClasses = getInnerClasses();

    if (innerClasses.size() != 0)
    {
      sb.append("Inner Classes: ").append(Helper.LINE_SEPARATOR); //$NON-NLS-1$
      for (String name : innerClasses)
      {
        sb.append(name).append(Helper.LINE_SEPARATOR);
      }
    }
    else
    {
      sb.append("No inner classes").append(Helper.LINE_SEPARATOR); //$NON-NLS-1$
    }
    return sb.toString();
  }

}
