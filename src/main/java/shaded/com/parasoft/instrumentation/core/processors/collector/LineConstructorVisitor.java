/*
 * Method visitor for constructors that, besides the inherited line list, remembers the first line
 * number ASM reports and passes it to the data factory as an extra value.
 */
package shaded.com.parasoft.instrumentation.core.processors.collector;

import java.util.List;
import java.util.Set;

import shaded.com.parasoft.instrumentation.data.api.BytecodeAttributes;
import shaded.com.parasoft.instrumentation.data.api.IMethodData;
import shaded.com.parasoft.instrumentation.data.implementation.DataFactory;
import shaded.org.objectweb.asm.Label;
import shaded.org.objectweb.asm.MethodVisitor;

/**
 * MethodVisitor for constructor method
 */
class LineConstructorVisitor extends AbstractMethodVisitor {

   /**
    * Stays -1 when the constructor reports no line numbers, so -1 reaches the factory in that
    * case.
    */
   private int _firstLine = -1;

   LineConstructorVisitor(int api, MethodVisitor mv, List<IMethodData> methods, String sMethodName, String sMethodDescriptor, Set<BytecodeAttributes> attributes) {
      super(api, mv, methods, sMethodName, sMethodDescriptor, attributes);
   }

   @Override
   public void visitLineNumber(int line, Label start) {
      // Only the first call sets it; lines reported as 10, 12, 10 leave 10. The super call still
      // adds every line to the shared list.
      if (_firstLine == -1) {
         _firstLine = line;
      }
      super.visitLineNumber(line, start);
   }

   @Override
   IMethodData build(List<Integer> lines) {
      return DataFactory.createDataFor(_sMethodName, _sMethodDescriptor, lines, _attributes, _firstLine);
   }

}
