/*
 * A static creation point for the package-private ClassAttributes, ClassData and MethodData types,
 * which it returns through their API interfaces.
 */
package shaded.com.parasoft.instrumentation.data.implementation;

import java.util.List;
import java.util.Set;

import shaded.com.parasoft.instrumentation.data.api.BytecodeAttributes;
import shaded.com.parasoft.instrumentation.data.api.IClassAttributes;
import shaded.com.parasoft.instrumentation.data.api.IClassData;
import shaded.com.parasoft.instrumentation.data.api.IMethodData;

public class DataFactory
{
  /**
   * The usual order is to build the attributes first, then pass them with the method list to
   * createDataFor to get an IClassData.
   */
  public static IClassAttributes createAttributes(int accessFlags, int classId,
      String sClassName, String sEnclosingMethod, String sSourceFileName)
  {
    return new ClassAttributes(accessFlags, classId, sClassName, sEnclosingMethod, sSourceFileName);
  }
  
  public static IClassData createDataFor(IClassAttributes attributes, List<IMethodData> methods, List<String> innerClasses)
  {
    return new ClassData(attributes, methods, innerClasses);
  }

  /**
   * Executable lines are copied into a set, so duplicates collapse; pass -1 as constructorLine for
   * a method that is not a constructor.
   */
  public static IMethodData createDataFor(String sMethodName, String sMethodDescriptor,
      List<Integer> executableLines, Set<BytecodeAttributes> methodAttributes, int constructorLine)
  {
    return new MethodData(sMethodName, sMethodDescriptor, executableLines, methodAttributes,
        constructorLine);
  }

}
