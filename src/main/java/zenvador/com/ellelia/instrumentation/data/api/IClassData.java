/*
 * Read-only view of one instrumented class: name, numeric id, bytecode attributes, inner classes,
 * enclosing method, source file and per-method data.
 */
package zenvador.com.parasoft.instrumentation.data.api;

import java.util.List;
import java.util.Set;

public interface IClassData extends ISerializableData {
  public String getClassName();
  
  public long getClassId();
  
  public Set<BytecodeAttributes> getBytecodeAttributes();
  
  public List<String> getInnerClasses();
  
  public String getEnclosingMethod();
  
  public String getSourceFileName();
  
  public List<IMethodData> getMethods();
}
