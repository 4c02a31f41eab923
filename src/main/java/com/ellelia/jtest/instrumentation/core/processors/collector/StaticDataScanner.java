/*
 * Turns one class file's bytes into collected info. collectDataFor hands the bytes to a new
 * Visitor, whose visit parses them into class data. That data is then given a CRC64 class id
 * computed from the same bytes. The header flags and version the visitor recorded are packed,
 * together with a source-file check, into an immutable CollectedInfo. The skip-lines flag is read
 * on each call and passed to the visitor made for that call.
 */
package com.ellelia.jtest.instrumentation.core.processors.collector;

import com.ellelia.jtest.instrumentation.core.api.ICollectedInfo;
import com.ellelia.jtest.instrumentation.core.internal.api.ICollector;
import com.ellelia.jtest.instrumentation.data.api.IClassData;
import com.ellelia.jtest.instrumentation.data.implementation.ClassData;
import com.ellelia.jtest.instrumentation.util.FileUtil;
import com.ellelia.jtest.instrumentation.util.RuntimeLogger;

import java.text.MessageFormat;

import javax.annotation.Nonnull;

import org.jacoco.core.internal.data.CRC64;

/**
  * Static data scanner
 */
public class StaticDataScanner implements ICollector {

  /**
   * Starts false. Once skipLinesCollecting sets it, it stays true for every later collectDataFor
   * call on this scanner, since nothing resets it.
   */
  private boolean _skipLinesCollecting;

  /**
   * Methods are then recorded without executable lines.
   */
  StaticDataScanner skipLinesCollecting() {
    _skipLinesCollecting = true;
    return this;
  }
  
  @Override
  @Nonnull
  public ICollectedInfo collectDataFor( @Nonnull byte[] clazz, int uniqueId ) {
    // A new Visitor is made on each call, so no state carries over between classes.
    Visitor v = Visitor.createVisitorFor( clazz, uniqueId, _skipLinesCollecting );
    RuntimeLogger.info( "Start static data collecting" );
    // Does the whole parse in one step. The CRC set next is computed from the raw input bytes, not
    // from anything the visitor read.
    final IClassData classData = v.visit();
    ((ClassData) classData).setCRC( CRC64.classId( clazz ) );
    RuntimeLogger.debug( MessageFormat.format("Collected data - class: {0}, id: {1}, enclosing method: {2}, file: {3}", 
                                              classData.getClassName(), classData.getClassId(), 
                                              classData.getEnclosingMethod(), classData.getSourceFileName() ) );
    // Both info lines are logged on every call, while the field values go only to the debug line
    // above.
    RuntimeLogger.info( "End static data collecting" );
    // The interface, enum and version values are filled in only by v.visit() above. Calling this
    // earlier would give false, false and -1.
    return CollectedInfo.createInfoFor( v.isInterface(), v.isEnum(), v.getClassVersion(), 
                                        FileUtil.isJavaFile( classData.getSourceFileName() ), classData );
  }
  
  /**
   * Holds values fixed at creation, and has no setters.
   */
  static final class CollectedInfo implements ICollectedInfo {
    
    private final boolean _bIsInterface;
    private final boolean _bIsEnum;
    /**
     * Derived from the source file name recorded in the class file, so it reflects the SourceFile
     * attribute rather than the byte content itself.
     */
    private final boolean _bIsJava;
    private final int     _classVersion;
    private final IClassData _data;
    
    private CollectedInfo( boolean bIsInterface, boolean bIsEnum, int classVersion, boolean bIsJava, IClassData data ) {
      _bIsInterface = bIsInterface;
      _bIsEnum = bIsEnum;
      _classVersion = classVersion;
      _bIsJava = bIsJava;
      _data = data;
    }
    
    @Override
    public int getClassVersion() {
      return _classVersion;
    }
    
    @Override
    public IClassData getData() {
      return _data;
    }

    @Override
    public boolean isInterface() {
      return _bIsInterface;
    }
    
    @Override
    public boolean isEnum() {
      return _bIsEnum;
    }
    
    @Override
    public boolean isJavaFile() {
      return _bIsJava;
    }
    
    /**
     * Arguments are passed straight through in their own order, which differs from the field
     * order, where version comes after the enum flag.
     */
    static ICollectedInfo createInfoFor( boolean bIsInterface, boolean bIsEnum, int classVersion, boolean bIsJava, IClassData data ) {
      return new CollectedInfo( bIsInterface, bIsEnum, classVersion, bIsJava, data );
    }
  }
}
