package com.ellelia.jtest.instrumentation.core.processors.collector;

import com.ellelia.jtest.instrumentation.data.api.BytecodeAttributes;
import com.ellelia.jtest.instrumentation.data.api.IMethodData;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;

/**
 * Base static scanner method visitor.
 */
abstract class AbstractMethodVisitor extends MethodVisitor {

  private final List<Integer>    _lines = new ArrayList<Integer>();
  private final List<IMethodData> _methods;
  protected final String         _sMethodName;
  protected final String         _sMethodDescriptor;
  protected Set<BytecodeAttributes> _attributes;
  protected final List<AnnotationCollectorVisitor> _annotations = new ArrayList<AnnotationCollectorVisitor>();

  /**
   * Creates new method visitor.
   * @param sMethodName Name of a method.
   * @param sMethodDescriptor Descriptor of a method.
   * @param attributes Set of method attributes.
   */
  AbstractMethodVisitor( int iApi, MethodVisitor mv, List<IMethodData> methods, String sMethodName, String sMethodDescriptor,
                        Set<BytecodeAttributes> attributes ) {
    super( iApi, mv );
    _sMethodName = sMethodName;
    _sMethodDescriptor = sMethodDescriptor;
    _methods = methods;
    _attributes = attributes;
  }

  /**
   * Saves data gathered from a method to use in further processing.
   */
  @Override
  public void visitEnd() {
    // Runs once per method, after all its line numbers are seen. It appends one entry to the list
    // shared with the class visitor, so entries come in the order the methods are visited.
    _methods.add( build( _lines ) );
    super.visitEnd();
  }
  
  @Override
  public void visitLineNumber( int line, Label start ) {
    // Lines are kept in visit order, and repeated numbers are not removed. A method with no line
    // number table yields an empty list.
    _lines.add( Integer.valueOf( line ) );
    super.visitLineNumber( line, start );
  }
  
  @Override
  public AnnotationVisitor visitAnnotation( String desc, boolean visible ) {
    AnnotationCollectorVisitor annotationCollectorVisitor = new AnnotationCollectorVisitor( api, desc );
    _annotations.add( annotationCollectorVisitor );
    return annotationCollectorVisitor;
  }

  abstract IMethodData build( List<Integer> lines );
}
