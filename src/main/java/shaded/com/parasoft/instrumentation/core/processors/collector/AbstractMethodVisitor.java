/*
 * Collects each visited method's source line numbers and, when ASM signals the end of the method,
 * hands them to a subclass's build to make one method record. That record is appended to a list
 * shared with the class visitor that created this visitor. Line numbers are kept in the order ASM
 * reports them, with repeats included.
 */
package shaded.com.parasoft.instrumentation.core.processors.collector;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import shaded.com.parasoft.instrumentation.data.api.BytecodeAttributes;
import shaded.com.parasoft.instrumentation.data.api.IMethodData;
import shaded.org.objectweb.asm.Label;
import shaded.org.objectweb.asm.MethodVisitor;

/**
 * Abstract class for collecting methods data
 */
abstract class AbstractMethodVisitor extends MethodVisitor {

   protected final String _sMethodName;
   protected final String _sMethodDescriptor;
   protected Set<BytecodeAttributes> _attributes;

   private final List<Integer> _lines = new ArrayList<Integer>();
   private final List<IMethodData> _methods;

   AbstractMethodVisitor(int api, MethodVisitor mv, List<IMethodData> methods, String sMethodName, String sMethodDescriptor, Set<BytecodeAttributes> attributes) {
      super(api, mv);
      this._sMethodName = sMethodName;
      this._sMethodDescriptor = sMethodDescriptor;
      this._methods = methods;
      this._attributes = attributes;
   }

   @Override
   public void visitEnd() {
      // build runs only here, so the record exists only after ASM calls visitEnd; a method with no
      // line-number table yields an empty list.
      this._methods.add(build(_lines)); // use lines collected...
      super.visitEnd();
   }

   @Override
   public void visitLineNumber(int line, Label start) {
      this._lines.add(line);
      super.visitLineNumber(line, start);
   }

   abstract IMethodData build(List<Integer> lines);

}
