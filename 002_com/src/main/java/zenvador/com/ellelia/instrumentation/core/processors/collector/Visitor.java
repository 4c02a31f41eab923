/*
 * Parses one class's bytes with ASM and runs StaticClassVisitor over them. It keeps the interface
 * and enum flags and the class version for the caller to read after visit.
 */
package zenvador.com.parasoft.instrumentation.core.processors.collector;

import zenvador.com.parasoft.instrumentation.data.api.IClassData;
import zenvador.com.parasoft.instrumentation.data.util.FlagsUtil;
import zenvador.org.objectweb.asm.ClassReader;

final class Visitor {
   private final byte[] _abClazz;
   private final int _classId;
   private boolean _bIsInterface = false;
   private boolean _bIsEnum = false;
   private final boolean _skipLinesCollecting;
   /**
    * The getters return false or -1 until visit has run.
    */
   private int _classVersion = -1;

   private Visitor(byte[] clazz, int order, boolean skipLinesCollecting) {
      this._abClazz = clazz;
      this._classId = order;
      this._skipLinesCollecting = skipLinesCollecting;
   }

   int getClassVersion() {
      return this._classVersion;
   }

   boolean isInterface() {
      return this._bIsInterface;
   }

   boolean isEnum() {
      return this._bIsEnum;
   }

   IClassData visit() {
      ClassReader reader = new ClassReader(this._abClazz);
      this._bIsInterface = isInterface(reader);
      this._bIsEnum = isEnum(reader);
      StaticClassVisitor cv = new StaticClassVisitor(589824, false, reader.getClassName(), this._classId, reader.getAccess(), this._skipLinesCollecting);
      // Flags value 0 reads the full class, debug info included, so line numbers reach the method
      // visitors.
      reader.accept(cv, 0);
      this._classVersion = cv.getClassVersion();
      // Calling visit again parses the bytes again.
      return cv.buildAndValidate();
   }

   static Visitor createVisitorFor(byte[] clazz, int classId, boolean skipLinesCollecting) {
      return new Visitor(clazz, classId, skipLinesCollecting);
   }

   private static boolean isInterface(ClassReader reader) {
      return FlagsUtil.isInterface(reader.getAccess());
   }

   private static boolean isEnum(ClassReader reader) {
      return FlagsUtil.isEnum(reader.getAccess());
   }
}
