package com.ellelia.jtest.instrumentation.core.processors.collector;

import com.ellelia.jtest.instrumentation.data.api.BytecodeAttributes;
import com.ellelia.jtest.instrumentation.data.api.IMethodData;
import com.ellelia.jtest.instrumentation.data.implementation.DataFactory;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;

/**
 * Method visitor for static scanner - collects constructor lines and the first visited line.
 */
class LineConstructorVisitor extends AbstractMethodVisitor {

  /**
   * -1 means no line number has been seen yet. It stays -1 if the constructor has no line number
   * table.
   */
  private int _firstLine = -1; 

  private final boolean _skipLinesCollecting;
  
  /**
   * Constructor
   * @param sName Name of a constructor.
   * @param sDescriptor Descriptor of a constructor.
   */
  LineConstructorVisitor( int iApi, MethodVisitor mv, List<IMethodData> methods, String sName, String sDescriptor,
                            Set<BytecodeAttributes> attributes, boolean skipLinesCollecting ) {
    super( iApi, mv, methods, sName, sDescriptor, attributes );
    _skipLinesCollecting = skipLinesCollecting;
  }
  
  /**
   * Remembers the first line number visited in the constructor.
   */
  @Override
  public void visitLineNumber( int line, Label start ) {
    if (_firstLine == -1) {
      _firstLine = line;
    }
    super.visitLineNumber( line, start );
  }

  @Override
  IMethodData build( List<Integer> lines ) {
    // _firstLine is fixed by now, because visitEnd, which calls build, comes after every
    // visitLineNumber.
    return DataFactory.createDataFor( _sMethodName, _sMethodDescriptor, _skipLinesCollecting ? new java.util.ArrayList<Integer>() : lines, _attributes, _firstLine,
                                      AnnotationCollectorVisitor.create( _annotations ) );
  }
}
