/*
 * Scans one class file's bytes into class data and wraps it with flags for interface, enum, class
 * version and whether the source is Java. Each collectDataFor call builds a fresh Visitor, walks
 * the class, reads the flags the Visitor set during the walk and logs a summary.
 */
package zenvador.com.parasoft.instrumentation.core.processors.collector;

import java.text.MessageFormat;

import javax.annotation.Nonnull;

import zenvador.com.parasoft.instrumentation.core.api.ICollectedInfo;
import zenvador.com.parasoft.instrumentation.core.internal.api.ICollector;
import zenvador.com.parasoft.instrumentation.data.api.IClassData;
import zenvador.com.parasoft.instrumentation.util.FileUtil;
import zenvador.com.parasoft.instrumentation.util.RuntimeLogger;

public class StaticDataScanner implements ICollector {
   /**
    * False by default. Once set by skipLinesCollecting, it is never cleared.
    */
   private boolean _skipLinesCollecting;

   StaticDataScanner() {
   }

   /**
    * Fluent: it changes this same instance and returns it.
    */
   StaticDataScanner skipLinesCollecting() {
      this._skipLinesCollecting = true;
      return this;
   }

   @Nonnull
   public ICollectedInfo collectDataFor(@Nonnull byte[] clazz, int uniqueId) {
      Visitor v = Visitor.createVisitorFor(clazz, uniqueId, this._skipLinesCollecting);
      RuntimeLogger.info("Start static data collecting");
      IClassData classData = v.visit();
      String classInfo = MessageFormat.format("Collected data - class: {0}, id: {1}, enclosing method: {2}, file: {3}", classData.getClassName(), Long.valueOf(classData.getClassId()), classData.getEnclosingMethod(), classData.getSourceFileName());
      RuntimeLogger.debug(classInfo);
      RuntimeLogger.info("End static data collecting");
      // The flags are read only after visit, because Visitor sets them while it runs.
      return StaticDataScanner.CollectedInfo.createInfoFor(v.isInterface(), v.isEnum(), v.getClassVersion(), FileUtil.isJavaFile(classData.getSourceFileName()), classData);
   }

   /**
    * Immutable result holder whose fields are all fixed at construction.
    */
   static final class CollectedInfo implements ICollectedInfo {
      private final boolean _bIsInterface;
      private final boolean _bIsEnum;
      private final boolean _bIsJava;
      private final int _classVersion;
      private final IClassData _data;

      private CollectedInfo(boolean bIsInterface, boolean bIsEnum, int classVersion, boolean bIsJava, IClassData data) {
         this._bIsInterface = bIsInterface;
         this._bIsEnum = bIsEnum;
         this._classVersion = classVersion;
         this._bIsJava = bIsJava;
         this._data = data;
      }

      public int getClassVersion() {
         return this._classVersion;
      }

      public IClassData getData() {
         return this._data;
      }

      public boolean isInterface() {
         return this._bIsInterface;
      }

      public boolean isEnum() {
         return this._bIsEnum;
      }

      public boolean isJavaFile() {
         return this._bIsJava;
      }

      static ICollectedInfo createInfoFor(boolean bIsInterface, boolean bIsEnum, int classVersion, boolean bIsJava, IClassData data) {
         return new CollectedInfo(bIsInterface, bIsEnum, classVersion, bIsJava, data);
      }
   }
}
