/*
 * A serializable record of one method. Executable lines are copied into its own set at
 * construction, while the attribute set is kept as given. isConstructor is derived from the stored
 * constructor line.
 */
package shaded.com.parasoft.instrumentation.data.implementation;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import shaded.com.parasoft.instrumentation.data.api.BytecodeAttributes;
import shaded.com.parasoft.instrumentation.data.api.IMethodData;

public class MethodData implements IMethodData, Serializable
{
  private static final long serialVersionUID = 1L;

  /**
   * This is a HashSet, so duplicate line numbers collapse and input order is lost: lines [5, 7, 5]
   * are stored as {5, 7}.
   */
  private final Set<Integer> _executableLines = new HashSet<Integer>();

  private final int _constructorLine;

  private final String _sMethodName;

  private final String _sMethodDescriptor;

  private Set<BytecodeAttributes> _methodAttributes;

  @Deprecated
  private MethodData() {
    _constructorLine = -10;
    _sMethodName = null;
    _sMethodDescriptor = null;
    _methodAttributes = null;
  }

  MethodData(String sMethodName, String sMethodDescriptor, List<Integer> executableLines,
      Set<BytecodeAttributes> attributes, int constructorLine)
  {
    // executableLines must be non-null, because addAll on null throws NullPointerException.
    _executableLines.addAll(executableLines);
    _constructorLine = constructorLine;
    _sMethodName = sMethodName;
    _sMethodDescriptor = sMethodDescriptor;
    _methodAttributes = attributes;
  }

  @Override
  public Set<BytecodeAttributes> getAttributes()
  {
    return _methodAttributes;
  }

  @Override
  public int getConstructorLine()
  {
    return _constructorLine;
  }

  @Override
  public String getDescriptor()
  {
    return _sMethodDescriptor;
  }

  @Override
  public Set<Integer> getExecutableLines()
  {
    return _executableLines;
  }

  @Override
  public String getName()
  {
    return _sMethodName;
  }

  @Override
  public boolean isConstructor()
  {
    // Only -1 means not a constructor: a line of 12 gives true, -1 gives false, and any other
    // value, including 0 and other negatives, gives true.
    return _constructorLine != -1;
  }
}
