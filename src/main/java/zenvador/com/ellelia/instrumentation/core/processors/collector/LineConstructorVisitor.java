/*
 * Collects data for a constructor. It always remembers the first line number seen, even when line
 * collecting is off, while the full line list is gathered only when collecting is on.
 */
package zenvador.com.parasoft.instrumentation.core.processors.collector;

import com.ellelia.jtest.instrumentation.data.api.BytecodeAttributes;
import com.ellelia.jtest.instrumentation.data.api.IMethodData;
import com.ellelia.jtest.instrumentation.data.implementation.DataFactory;

import java.util.List;
import java.util.Set;

import zenvador.org.objectweb.asm.Label;
import zenvador.org.objectweb.asm.MethodVisitor;

class LineConstructorVisitor extends AbstractMethodVisitor {

  private final boolean _skipLinesCollecting;
  /**
   * Stays -1 if no line number is ever visited.
   */
  private int _firstLine = -1;

  LineConstructorVisitor(int api, MethodVisitor mv, List<IMethodData> methods, String sMethodName, String sMethodDescriptor, Set<BytecodeAttributes> attributes, boolean skipLinesCollecting) {
    super(api, mv, methods, sMethodName, sMethodDescriptor, attributes);
    _skipLinesCollecting = skipLinesCollecting;
  }

  @Override
  public void visitLineNumber(int line, Label start) {
    if (_firstLine == -1) {
      _firstLine = line;
    }
    // Not calling super leaves the inherited line list empty, so build receives no lines.
    if (!_skipLinesCollecting) {
      super.visitLineNumber(line, start);
    }
  }

  @Override
  IMethodData build(List<Integer> lines) {
    return DataFactory.createDataFor(_sMethodName, _sMethodDescriptor, lines, _attributes, _firstLine, AnnotationCollectorVisitor.create(_annotations));
  }
}
