/*
 * Immutable holder for the raw class facts (access flags, int class id, name, enclosing method,
 * source file) that ClassData reads when it builds its record.
 */
package zenvador.com.parasoft.instrumentation.data.implementation;

import zenvador.com.parasoft.instrumentation.data.api.IClassAttributes;

public class ClassAttributes implements IClassAttributes {
  private final int _accessFlags;
  
  private final int _classId;
  
  private final String _sClassName;
  
  private final String _sEnclosingMethod;
  
  private final String _sSourceFile;
  
  /**
   * Package-private; outside code gets instances through DataFactory.createAttributes. The class
   * id held here is not yet rehashed.
   */
  ClassAttributes(int accessFlags, int classId, String sClassName, String sEnclosingMethod, String sSourceFile) {
    this._accessFlags = accessFlags;
    this._classId = classId;
    this._sClassName = sClassName;
    this._sEnclosingMethod = sEnclosingMethod;
    this._sSourceFile = sSourceFile;
  }
  
  public int getAccessFlags() { return this._accessFlags; }

  
  public int getClassId() { return this._classId; }


  
  public String getClassName() { return this._sClassName; }


  
  public String getEnclosingMethod() { return this._sEnclosingMethod; }


  
  public String getSourceFile() { return this._sSourceFile; }

}
