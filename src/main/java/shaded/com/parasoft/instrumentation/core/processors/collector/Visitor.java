/*
 * Reads one class file with ASM, records whether it is an interface, drives a StaticClassVisitor
 * over it and returns the built class data. visit must run before getClassVersion and isInterface
 * are used, because until then they return -1 and false.
 */
package shaded.com.parasoft.instrumentation.core.processors.collector;

import shaded.com.parasoft.instrumentation.data.api.FlagsUtil;
import shaded.com.parasoft.instrumentation.data.api.IClassData;
import shaded.org.objectweb.asm.ClassReader;
import shaded.org.objectweb.asm.Opcodes;

final class Visitor {

   private final int _classId;
   private final byte[] _abClazz;
   private boolean _bIsInterface = false;
   private int _classVersion = -1;

   private Visitor(byte[] clazz, int order) {
      this._abClazz = clazz;
      this._classId = order;
   }

   int getClassVersion() {
      return _classVersion;
   }

   boolean isInterface() {
      return _bIsInterface;
   }

   IClassData visit() {
      ClassReader reader = new ClassReader(_abClazz);
      this._bIsInterface = isInterface(reader);
      StaticClassVisitor cv = new StaticClassVisitor(Opcodes.ASM5, false, reader.getClassName(), _classId, reader.getAccess());
      // Flags 0 keeps debug information such as line numbers and the source file name, which the
      // line collectors and visitSource depend on.
      reader.accept(cv, 0);
      this._classVersion = cv.getClassVersion();
      return cv.buildAndValidate();
   }

   static Visitor createVisitorFor(byte[] clazz, int classId) {
      return new Visitor(clazz, classId);
   }

   private static boolean isInterface(ClassReader reader) {
      return FlagsUtil.isInterface(reader.getAccess());
   }

}
