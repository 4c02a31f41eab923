/*
 * Method visitor for methods other than constructors; it builds the method record from the
 * collected lines alone.
 */
package shaded.com.parasoft.instrumentation.core.processors.collector;

import java.util.List;
import java.util.Set;

import shaded.com.parasoft.instrumentation.data.api.BytecodeAttributes;
import shaded.com.parasoft.instrumentation.data.api.IMethodData;
import shaded.com.parasoft.instrumentation.data.implementation.DataFactory;
import shaded.org.objectweb.asm.MethodVisitor;

/**
 * MethodVisitor for other methods (not constructor)  
 */
class LineMethodVisitor extends AbstractMethodVisitor {

   LineMethodVisitor(int api, MethodVisitor mv, List<IMethodData> methods, String sMethodName, String sMethodDescriptor, Set<BytecodeAttributes> attributes) {
      super(api, mv, methods, sMethodName, sMethodDescriptor, attributes);
   }

   @Override
   IMethodData build(List<Integer> lines) {
      // Passes -1 where the constructor visitor passes its first line, the same value that visitor
      // keeps when it sees no line, so one factory call serves both kinds.
      return DataFactory.createDataFor(_sMethodName, _sMethodDescriptor, lines, _attributes, -1);
   }

}
