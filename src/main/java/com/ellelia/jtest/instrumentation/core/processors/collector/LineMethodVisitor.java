package com.ellelia.jtest.instrumentation.core.processors.collector;

import com.ellelia.jtest.instrumentation.data.api.BytecodeAttributes;
import com.ellelia.jtest.instrumentation.data.api.IMethodData;
import com.ellelia.jtest.instrumentation.data.implementation.DataFactory;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.MethodVisitor;

/**
 * Simple line method visitor - collects only method lines.
 */
class LineMethodVisitor extends AbstractMethodVisitor {
  
  /**
   * Constructor.
   * @param sName Name of a method.
   * @param sDescriptor Descriptor of a method.
   */
  LineMethodVisitor( int iApi, MethodVisitor mv, List<IMethodData> methods, String sName, String sDescriptor,
                       Set<BytecodeAttributes> attributes ) {
    super( iApi, mv, methods, sName, sDescriptor, attributes );
  }

  @Override
  IMethodData build( List<Integer> lines ) {
    // Plain methods always pass -1 as the first line. This is the same value a constructor without
    // line numbers passes.
    return DataFactory.createDataFor( _sMethodName, _sMethodDescriptor, lines, _attributes, -1, AnnotationCollectorVisitor.create( _annotations ) );
  }
}
