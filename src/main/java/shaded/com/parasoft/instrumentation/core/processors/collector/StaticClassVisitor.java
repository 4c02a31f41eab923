/*
 * Walks one class with ASM to collect static data: the class file version, the inner class names
 * it lists, the encoded enclosing method, the source file name, and one record per method.
 * visitMethod gives each method a line-collecting visitor that adds its record to the shared
 * _methods list when the method ends. Each of these visitors wraps an EmptyMV, so nothing beyond
 * that record is produced. buildAndValidate must run after ClassReader.accept has finished,
 * because it turns the gathered fields into the class data.
 */
package shaded.com.parasoft.instrumentation.core.processors.collector;

import java.util.ArrayList;
import java.util.Set;

import shaded.com.parasoft.instrumentation.core.processors.common.EmptyMV;
import shaded.com.parasoft.instrumentation.data.api.BytecodeAttributes;
import shaded.com.parasoft.instrumentation.data.api.FlagsUtil;
import shaded.com.parasoft.instrumentation.data.api.IClassAttributes;
import shaded.com.parasoft.instrumentation.data.api.IClassData;
import shaded.com.parasoft.instrumentation.data.api.IMethodData;
import shaded.com.parasoft.instrumentation.data.api.MethodNamingUtil;
import shaded.com.parasoft.instrumentation.data.implementation.DataFactory;
import shaded.com.parasoft.instrumentation.util.InstrumentationUtil;
import shaded.com.parasoft.instrumentation.util.RuntimeLogger;
import shaded.org.objectweb.asm.ClassVisitor;
import shaded.org.objectweb.asm.MethodVisitor;
import shaded.org.objectweb.asm.Opcodes;

/**
 * ClassVisitor for data collection
 */
class StaticClassVisitor extends ClassVisitor {

   private final String _sClassName;
   /**
    * Taken from the order argument and passed unchanged into the class attributes.
    */
   private final int _classId;
   private final int _accessFlags;
   private final boolean _bDebug;
   /**
    * Filled in the order visitInnerClass is called, with no duplicate check.
    */
   private final ArrayList<String> _innerClasses = new ArrayList<String>();
   private final ArrayList<IMethodData> _methods = new ArrayList<IMethodData>();

   private String _sEnclosingMethod = null;
   private String _sSourceFileName = null;
   /**
    * Holds -1 until visit runs; ASM calls visit first when reading a class, so after accept it
    * holds the class file version.
    */
   private int _classVersion = -1;

   /**
    * @param api              ASM version
    * @param bDebug           is code debug information present
    * @param sClassName       internal class name
    * @param order            unique id of given class
    * @param access           access flags for visited class (e.g. if class is interface)
    */
   StaticClassVisitor(final int api, final boolean bDebug, final String sClassName, final int order, final int access) {
      super(api);
      this._sClassName = sClassName;
      _classId = order;
      _bDebug = bDebug;
      _accessFlags = access;
   }

   public int getClassVersion() {
      return _classVersion;
   }

   @Override
   public void visit(final int version, final int access, final String name, final String signature, final String superName, final String[] interfaces) {
      this._classVersion = version;
      super.visit(version, access, name, signature, superName, interfaces);
   }

   @Override
   public void visitInnerClass(final String name, final String outerName, final String innerName, final int access) {
      if (isInnerClass(name, outerName, innerName, access)) {
         _innerClasses.add(name);
      }
      super.visitInnerClass(name, outerName, innerName, access);
   }

   @Override
   public MethodVisitor visitMethod(final int access, final String sMethodName, final String desc, final String signature, final String[] exceptions) {
      // Method attributes are derived from the method's own access flags.
      Set<BytecodeAttributes> attributes = FlagsUtil.getAttributes(access);
      // Constructors get the visitor that also records the first line number. Both method visitors
      // use Opcodes.ASM5 rather than the api given to this class.
      if (InstrumentationUtil.isConstructor(sMethodName)) {
         AbstractMethodVisitor mw = new LineConstructorVisitor(Opcodes.ASM5, new EmptyMV(Opcodes.ASM5), _methods, sMethodName, desc, attributes);
         return mw;
      } else {
         AbstractMethodVisitor mw = new LineMethodVisitor(Opcodes.ASM5, new EmptyMV(Opcodes.ASM5), _methods, sMethodName, desc, attributes);
         return mw;
      }
   }

   @Override
   public void visitOuterClass(String sOwner, String sEnclosingMethod, String sEnclosingMethodDescriptor) {
      super.visitOuterClass(sOwner, sEnclosingMethod, sEnclosingMethodDescriptor);
      if (sEnclosingMethod != null && sEnclosingMethodDescriptor != null) {
         // Stored only when both the name and the descriptor are present, so a class that has an
         // outer class but no enclosing method keeps null.
         this._sEnclosingMethod = MethodNamingUtil.encode(sEnclosingMethod, sEnclosingMethodDescriptor);
      }
   }

   @Override
   public void visitSource(String sSource, String sDebug) {
      super.visitSource(sSource, sDebug);
      _sSourceFileName = sSource;
   }

   /**
    * Builds data from collected information.
    */
   IClassData buildAndValidate() {
      // Uses the access flags given to the constructor, not the ones reported to visit.
      IClassAttributes attributes = DataFactory.createAttributes(_accessFlags, _classId, _sClassName, _sEnclosingMethod, _sSourceFileName);
      IClassData data = DataFactory.createDataFor(attributes, _methods, _innerClasses);
      // Logs the full class data at warn level on every call.
      RuntimeLogger.warn("Classdata: " + data.toString());
      return data;
   }

   /**
    * Returns false for the class itself and for any name contained in this class's name. For class
    * a/B$C, the entries a/B$C and a/B are excluded, while a/B$C$D is kept. outerName, innerName
    * and access are not consulted.
    */
   boolean isInnerClass(final String name, final String outerName, final String innerName, final int access) {
      if (_sClassName.equals(name)) {
         return false;
      }
      if (_sClassName.contains(name)) {
         return false;
      }
      return true;
   }
}
