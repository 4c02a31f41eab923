/*
 * Public entry point for creating the data objects whose constructors are package-private: raw
 * class attributes, class records and method records.
 */
package zenvador.com.parasoft.instrumentation.data.implementation;

import java.util.List;
import java.util.Set;

import zenvador.com.parasoft.instrumentation.data.api.BytecodeAttributes;
import zenvador.com.parasoft.instrumentation.data.api.IClassAttributes;
import zenvador.com.parasoft.instrumentation.data.api.IClassData;
import zenvador.com.parasoft.instrumentation.data.api.IMethodData;

public class DataFactory {
  public static IClassAttributes createAttributes(int accessFlags, int classId, String sClassName, String sEnclosingMethod, String sSourceFile) {
    return new ClassAttributes(accessFlags, classId, sClassName, sEnclosingMethod, sSourceFile);
  }
  
  public static IClassData createDataFor(IClassAttributes attributes, List<IMethodData> methods, List<String> innerClasses) {
    // The returned record's id is already rehashed from the attribute id and the highest method
    // line; it is not the id given to createAttributes.
    return new ClassData(attributes, methods, innerClasses); }

  
  public static IMethodData createDataFor(String sMethodName, String sMethodDescriptor, List<Integer> lines, Set<BytecodeAttributes> attributes, int constructorLine) {
    // A constructorLine of -1 yields a method that isConstructor reports as not a constructor; any
    // other value marks it as one.
    return new MethodData(sMethodName, sMethodDescriptor, lines, attributes, constructorLine);
  }
}
