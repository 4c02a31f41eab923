/*
 * Reads one class with ASM and gathers what later becomes its class data record: the class file
 * version, the directly nested class names, the enclosing method, the source file and debug info,
 * the class annotations and one record per method. Constructors get a LineConstructorVisitor and
 * other methods a LineMethodVisitor, and both add their record to the shared method list at their
 * visitEnd. When line collecting is skipped, plain methods are recorded at once with no lines and
 * their bodies are not visited. The enum internal methods of an enum class get no record.
 * buildAndValidate reads the gathered state, so it is called only after the whole class has been
 * visited.
 */
package com.ellelia.jtest.instrumentation.core.processors.collector;

import com.ellelia.jtest.instrumentation.core.processors.common.EmptyMV;
import com.ellelia.jtest.instrumentation.data.api.BytecodeAttributes;
import com.ellelia.jtest.instrumentation.data.api.IClassAttributes;
import com.ellelia.jtest.instrumentation.data.api.IClassData;
import com.ellelia.jtest.instrumentation.data.api.IMethodData;
import com.ellelia.jtest.instrumentation.data.api.MethodNamingUtil;
import com.ellelia.jtest.instrumentation.data.implementation.DataFactory;
import com.ellelia.jtest.instrumentation.data.util.FlagsUtil;
import com.ellelia.jtest.instrumentation.util.InstrumentationUtil;
import com.ellelia.jtest.instrumentation.util.RuntimeLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

class StaticClassVisitor extends ClassVisitor {

  private final boolean             _bDebug;
  private final String              _sClassName;
  private final int                 _classId;
  /**
   * Internal names of directly nested classes accepted by isInnerClass, in the order they were
   * visited.
   */
  private final ArrayList< String > _innerClasses;
  /**
   * Shared with every method visitor created here. Records arrive as each method ends, so the list
   * is complete only after the whole class has been read.
   */
  private final ArrayList<IMethodData> _methods;

  private String                  _sEnclosingMethod;
  private String                  _sSourceFileName;
  private int                     _classVersion;
  /**
   * These come from the caller, not from visit, so they are already known before any method is
   * visited.
   */
  private final int               _accessFlags;
  private final boolean           _skipLinesCollecting;
  private final List<AnnotationCollectorVisitor> _annotations = new ArrayList<>();
  private String                  _sDebugInfo;

  StaticClassVisitor( int iApi, boolean bDebug, String sClassName, int order, int access, boolean skipLinesCollecting ) {
    super( iApi );
    _innerClasses = new ArrayList<>();
    _methods = new ArrayList<>();
    _sEnclosingMethod = null;
    _sSourceFileName = null;
    // -1 means that visit has not run yet.
    _classVersion = -1;
    _sClassName = sClassName;
    _classId = order;
    _bDebug = bDebug;
    _accessFlags = access;
    _skipLinesCollecting = skipLinesCollecting;
  }

  public int getClassVersion() {
    return _classVersion;
  }

  @Override
  public void visit( int iVersion, int iAccess, String sName, String sSignature, String sSuperName,
                    String[] interfaces ) {
    _classVersion = iVersion;
    super.visit( iVersion, iAccess, sName, sSignature, sSuperName, interfaces );
  }

  @Override
  public void visitInnerClass( String sName, String sOuterName, String sInnerName, int iAccess ) {
    if (isInnerClass(sName, sOuterName, sInnerName, iAccess)) {
      _innerClasses.add( sName );
    }
    super.visitInnerClass( sName, sOuterName, sInnerName, iAccess );
  }

  @Override
  public MethodVisitor visitMethod( int access, String sMethodName, String desc, String signature,
                                   String[] exceptions ) {
    final Set< BytecodeAttributes > attributes = FlagsUtil.getAttributes( access );
    if ( InstrumentationUtil.isConstructor( sMethodName ) ) {
      // Constructors always get a full visitor, even when lines are skipped. Their first line is
      // still recorded, and the skip flag only empties the stored line list.
      return new LineConstructorVisitor( Opcodes.ASM7, new EmptyMV(Opcodes.ASM7), _methods, sMethodName, desc, attributes, _skipLinesCollecting );
    }
    if (isEnumInternalMethod(_accessFlags, sMethodName)) {
      // This visitor has no delegate, so ASM returns null here. The body is not visited and no
      // record is added for the method.
      return super.visitMethod(access, sMethodName, desc, signature, exceptions);
    }
    final LineMethodVisitor lineMethodVisitor = new LineMethodVisitor( Opcodes.ASM7, new EmptyMV(Opcodes.ASM7), _methods, sMethodName, desc, attributes );
    // With skipping, build is called here instead of at visitEnd. That is why the visitor itself
    // is not returned.
    if (_skipLinesCollecting) {
      // Recorded at once with no lines; the body is not visited.
      _methods.add( lineMethodVisitor.build( Collections.<Integer>emptyList() ) );
      return super.visitMethod(access, sMethodName, desc, signature, exceptions);
    }
    return lineMethodVisitor;
  }

  @Override
  public void visitOuterClass( String sOwner, String sEnclosingMethod, String sEnclosingMethodDescriptor ) {
    super.visitOuterClass( sOwner, sEnclosingMethod, sEnclosingMethodDescriptor );
    // Both parts are present only for a class declared inside a method body. Otherwise
    // _sEnclosingMethod stays null.
    if( sEnclosingMethod != null && sEnclosingMethodDescriptor != null) {
      _sEnclosingMethod = MethodNamingUtil.encode( sEnclosingMethod, sEnclosingMethodDescriptor );
    }
  }

  @Override
  public void visitSource( String sSource, String sDebug ) {
    super.visitSource( sSource, sDebug );
    _sSourceFileName = sSource;
    _sDebugInfo = sDebug;
  }

  @Override
  public AnnotationVisitor visitAnnotation( String desc, boolean visible ) {
    AnnotationCollectorVisitor annotationCollectorVisitor = new AnnotationCollectorVisitor( api, desc );
    _annotations.add( annotationCollectorVisitor );
    return annotationCollectorVisitor;
  }

  /**
   * Logs the built data at warn level on every call.
   */
  IClassData buildAndValidate() {
    final IClassAttributes attributes = DataFactory.createAttributes(_accessFlags,
                                                                     _classId,
                                                                     _sClassName,
                                                                     _sEnclosingMethod,
                                                                     _sSourceFileName,
                                                                     _sDebugInfo);
    final IClassData classData = DataFactory.createDataFor( attributes, _methods, _innerClasses,
                                                            AnnotationCollectorVisitor.create( _annotations ) );
    RuntimeLogger.warn( "Classdata: " +classData.toString() );
    return classData;
  }

  /**
   * Take the class "a/B". An entry "a/B$C" with outer name "a/B" is accepted. An entry for "a/B"
   * itself is rejected. So is one whose name is a prefix of this class, such as this class's own
   * outer class.
   */
  boolean isInnerClass( String sName, String sOuterName, String sInnerName, int iAccess ) {
    if( _sClassName.equals(sName) ) return false;
    if( _sClassName.startsWith(sName) ) return false;

    if( _sClassName.equals(sOuterName) ) return true;
    // Entries with a null outer name are accepted only one level deep. "a/B$1" gives the suffix
    // "1" and is kept. "a/B$1$2" gives "1$2", which contains '$', so it is dropped.
    if( sOuterName == null && sName.startsWith(_sClassName + "$") ) {
      final String sClassNameSuffix = sName.substring( _sClassName.length() + 1 );
      if ( ! sClassNameSuffix.contains("$") ) return true;
    }
    return false;
  }
  
  /**
   * The flags tested are the class's, not the method's, so only an enum class can skip methods
   * here.
   */
  private boolean isEnumInternalMethod( int accessFlags, String sMethodName ) {
    return FlagsUtil.isEnum( accessFlags )
        && InstrumentationUtil.isEnumInternalMethod( sMethodName );
  }
}
