/*
 * An immutable holder for the class-level values that ClassData copies when it is constructed.
 */
package shaded.com.parasoft.instrumentation.data.implementation;

import shaded.com.parasoft.instrumentation.data.api.IClassAttributes;

public class ClassAttributes implements IClassAttributes
{
  private final int _accessFlags;
  private final int _classId;
  private final String _sClassName;
  private final String _sEnclosingMethod;
  private final String _sSourceFile;

  /**
   * The constructor is package-private, so code outside this package gets instances through
   * DataFactory.createAttributes; values are stored as given, nulls included.
   */
  ClassAttributes(int accessFlags, int classId, String sClassName, String sEnclosingMethod,
      String sourceFileName)
  {
    _accessFlags = accessFlags;
    _classId = classId;
    _sClassName = sClassName;
    _sEnclosingMethod = sEnclosingMethod;
    _sSourceFile = sourceFileName;
  }

  /**
   * The access flags stay raw here; ClassData converts them into a set of bytecode attributes.
   */
  @Override
  public int getAccessFlags()
  {
    return _accessFlags;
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
  public String getSourceFile()
  {
    return _sSourceFile;
  }

}
