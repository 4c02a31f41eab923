/*
 * Method visitor for constructors that records the first source line seen. It passes line numbers
 * to the base visitor only when line collection is on, and build turns the result into method
 * data.
 */
package zenvador.com.parasoft.instrumentation.core.processors.collector;

import java.util.List;
import java.util.Set;

import zenvador.com.parasoft.instrumentation.data.api.BytecodeAttributes;
import zenvador.com.parasoft.instrumentation.data.api.IMethodData;
import zenvador.com.parasoft.instrumentation.data.implementation.DataFactory;
import zenvador.org.objectweb.asm.Label;
import zenvador.org.objectweb.asm.MethodVisitor;

class LineConstructorVisitor extends AbstractMethodVisitor {
   private final boolean _skipLinesCollecting;
   /**
    * Stays -1 if the constructor has no line number entries.
    */
   private int _firstLine = -1;

   LineConstructorVisitor(int api, MethodVisitor mv, List<IMethodData> methods, String sMethodName, String sMethodDescriptor, Set<BytecodeAttributes> attributes, boolean skipLinesCollecting) {
      super(api, mv, methods, sMethodName, sMethodDescriptor, attributes);
      this._skipLinesCollecting = skipLinesCollecting;
   }

   public void visitLineNumber(int line, Label start) {
      // Only the first entry is kept, and it is kept even when line collection is off.
      if(this._firstLine == -1) {
         this._firstLine = line;
      }

      if(!this._skipLinesCollecting) {
         super.visitLineNumber(line, start);
      }

   }

   IMethodData build(List<Integer> lines) {
      return DataFactory.createDataFor(this._sMethodName, this._sMethodDescriptor, lines, this._attributes, this._firstLine);
   }
}
