/*
 * Turns one class file's bytes into its class data record. It reads the interface and enum flags
 * from the class header and runs a StaticClassVisitor over the class. It also keeps the class file
 * version. The getters return their defaults (false, false, -1) until visit has run.
 */
package com.ellelia.jtest.instrumentation.core.processors.collector;

import com.ellelia.jtest.instrumentation.data.api.IClassData;
import com.ellelia.jtest.instrumentation.data.util.FlagsUtil;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;

final class Visitor {

  private final byte[]                   _abClazz;
  private final int                      _classId;
  private boolean                        _bIsInterface = false;
  private boolean                        _bIsEnum      = false;
  private int                            _classVersion = -1;
  private final boolean                  _skipLinesCollecting;

  private Visitor( byte[] clazz, int order, boolean skipLinesCollecting ) {
    _abClazz = clazz;
    _classId = order;
    _skipLinesCollecting = skipLinesCollecting;
  }

  int getClassVersion() {
    return _classVersion;
  }
  
  boolean isInterface() {
    return _bIsInterface;
  }
  
  boolean isEnum() {
    return _bIsEnum;
  }

  IClassData visit() {
    // Passing 0 to accept below keeps debug info. Line numbers and the source file therefore reach
    // the collectors.
    ClassReader reader = new ClassReader( _abClazz );
    _bIsInterface = isInterface( reader );
    _bIsEnum = isEnum( reader );
    // Debug is off here. The API level differs from the ASM7 passed to the method visitors.
    StaticClassVisitor cv = new StaticClassVisitor( Opcodes.ASM9, false, reader.getClassName(), _classId,
                                                    reader.getAccess(), _skipLinesCollecting );
    reader.accept( cv, 0 );
    // Read only after accept, because the version is set when the class header is visited.
    _classVersion = cv.getClassVersion();
    return cv.buildAndValidate();
  }

  static Visitor createVisitorFor( byte[] clazz, int classId, boolean skipLinesCollecting ) {
    return new Visitor( clazz, classId, skipLinesCollecting );
  }

  private static boolean isInterface( ClassReader reader ) {
    int access = reader.getAccess();
    return FlagsUtil.isInterface( access );
  }

  private static boolean isEnum( ClassReader reader ) {
    int access = reader.getAccess();
    return FlagsUtil.isEnum( access );
  }
}
