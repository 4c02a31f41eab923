/*
 * A serializable summary of one instrumented class: its id, name, bytecode markers, enclosing
 * method, source file, inner class names and per-method data.
 */
package shaded.com.parasoft.instrumentation.data.api;

import java.util.List;
import java.util.Set;

public interface IClassData extends ISerializableData
{
  public Set<BytecodeAttributes> getBytecodeAttributes();

  public int getClassId();
  
  public String getClassName();

  public String getEnclosingMethod();

  public List<String> getInnerClasses();

  public List<IMethodData> getMethods();
  
  public String getSourceFileName();
}
