/*
 * Gathers static data for one class while ClassReader walks it: class version, inner class names,
 * enclosing method, source file and method data for each method. Each method is routed by kind. A
 * method either gets a visitor that receives the shared method list, or, when lines are skipped,
 * has line-less data added at once. buildAndValidate must be called after the walk, because it
 * builds the class data from fields filled in during it.
 */
package zenvador.com.parasoft.instrumentation.core.processors.collector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

import zenvador.com.parasoft.instrumentation.core.processors.common.EmptyMV;
import zenvador.com.parasoft.instrumentation.data.api.BytecodeAttributes;
import zenvador.com.parasoft.instrumentation.data.api.IClassAttributes;
import zenvador.com.parasoft.instrumentation.data.api.IClassData;
import zenvador.com.parasoft.instrumentation.data.api.IMethodData;
import zenvador.com.parasoft.instrumentation.data.api.MethodNamingUtil;
import zenvador.com.parasoft.instrumentation.data.implementation.DataFactory;
import zenvador.com.parasoft.instrumentation.data.util.FlagsUtil;
import zenvador.com.parasoft.instrumentation.util.InstrumentationUtil;
import zenvador.com.parasoft.instrumentation.util.RuntimeLogger;
import zenvador.org.objectweb.asm.ClassVisitor;
import zenvador.org.objectweb.asm.MethodVisitor;

class StaticClassVisitor extends ClassVisitor {
   private final int _accessFlags;
   private final boolean _bDebug;
   private final int _classId;
   private final String _sClassName;
   private final ArrayList<String> _innerClasses = new ArrayList();
   /**
    * Passed to each method visitor along with that method's name and descriptor. The path that
    * skips lines adds to it directly.
    */
   private final ArrayList<IMethodData> _methods = new ArrayList();
   private final boolean _skipLinesCollecting;
   private String _sEnclosingMethod = null;
   private String _sSourceFileName = null;
   /**
    * Stays -1 until visit is called.
    */
   private int _classVersion = -1;

   StaticClassVisitor(int api, boolean bDebug, String sClassName, int order, int access, boolean skipLinesCollecting) {
      super(api);
      this._sClassName = sClassName;
      this._classId = order;
      this._bDebug = bDebug;
      this._accessFlags = access;
      this._skipLinesCollecting = skipLinesCollecting;
   }

   public int getClassVersion() {
      return this._classVersion;
   }

   public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
      this._classVersion = version;
      super.visit(version, access, name, signature, superName, interfaces);
   }

   public void visitInnerClass(String name, String outerName, String innerName, int access) {
      if(this.isInnerClass(name, outerName, innerName, access)) {
         this._innerClasses.add(name);
      }

      super.visitInnerClass(name, outerName, innerName, access);
   }

   public MethodVisitor visitMethod(int access, String sMethodName, String desc, String signature, String[] exceptions) {
      Set<BytecodeAttributes> attributes = FlagsUtil.getAttributes(access);
      if(InstrumentationUtil.isConstructor(sMethodName)) {
         // Constructors always get the line visitor, even when lines are skipped, so their first
         // line is still recorded. 589824 is the ASM 9 API level.
         return new LineConstructorVisitor(589824, new EmptyMV(589824), this._methods, sMethodName, desc, attributes, this._skipLinesCollecting);
      } else if(this.isEnumInternalMethod(this._accessFlags, sMethodName)) {
         // No delegate class visitor is set, so this returns null and ClassReader skips the body.
         // As a result, enum internal methods get no method data.
         return super.visitMethod(access, sMethodName, desc, signature, exceptions);
      } else {
         LineMethodVisitor lineMethodVisitor = new LineMethodVisitor(589824, new EmptyMV(589824), this._methods, sMethodName, desc, attributes);
         // When lines are skipped, data with an empty line list is added now. Null is then
         // returned, so the body is not read.
         if(this._skipLinesCollecting) {
            this._methods.add(lineMethodVisitor.build(Collections.emptyList()));
            return super.visitMethod(access, sMethodName, desc, signature, exceptions);
         } else {
            return lineMethodVisitor;
         }
      }
   }

   public void visitOuterClass(String sOwner, String sEnclosingMethod, String sEnclosingMethodDescriptor) {
      super.visitOuterClass(sOwner, sEnclosingMethod, sEnclosingMethodDescriptor);
      // Set only for classes declared inside a method, where both the method name and its
      // descriptor are given.
      if(sEnclosingMethod != null && sEnclosingMethodDescriptor != null) {
         this._sEnclosingMethod = MethodNamingUtil.encode(sEnclosingMethod, sEnclosingMethodDescriptor);
      }

   }

   public void visitSource(String sSource, String sDebug) {
      super.visitSource(sSource, sDebug);
      this._sSourceFileName = sSource;
   }

   IClassData buildAndValidate() {
      IClassAttributes attributes = DataFactory.createAttributes(this._accessFlags, this._classId, this._sClassName, this._sEnclosingMethod, this._sSourceFileName);
      IClassData classData = DataFactory.createDataFor(attributes, this._methods, this._innerClasses);
      RuntimeLogger.warn("Classdata: " + classData.toString());
      return classData;
   }

   /**
    * Examples, for own name a/Outer$In: entry a/Outer is a prefix of that name, so it is false. An
    * entry whose outerName is a/Outer$In is true. With no outerName, a/Outer$In$1 is true, but
    * a/Outer$In$1$2 is false because its suffix still holds $. Anything else is false.
    */
   boolean isInnerClass(String name, String outerName, String innerName, int access) {
      if(this._sClassName.equals(name)) {
         return false;
      } else if(this._sClassName.startsWith(name)) {
         return false;
      } else if(this._sClassName.equals(outerName)) {
         return true;
      } else if(outerName == null && name.startsWith(this._sClassName + "$")) {
         String sClassNameSuffix = name.substring(this._sClassName.length() + 1);
         return !sClassNameSuffix.contains("$");
      } else {
         return false;
      }
   }

   /**
    * True only for enum classes, and only for names the helper treats as enum internals.
    */
   private boolean isEnumInternalMethod(int accessFlags, String sMethodName) {
      return FlagsUtil.isEnum(accessFlags) && InstrumentationUtil.isEnumInternalMethod(sMethodName);
   }
}
