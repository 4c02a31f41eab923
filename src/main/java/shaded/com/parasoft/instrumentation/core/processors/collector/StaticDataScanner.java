/*
 * Entry point of static collection: it takes raw class bytes and a caller-chosen id and runs a
 * Visitor over them. It logs the result and packages it with the interface flag, the class file
 * version, and whether the source file name is judged a Java file. CollectedInfo is an immutable
 * holder of those four values.
 */
package shaded.com.parasoft.instrumentation.core.processors.collector;

import java.text.MessageFormat;

import javax.annotation.Nonnull;

import shaded.com.parasoft.instrumentation.core.api.ICollectedInfo;
import shaded.com.parasoft.instrumentation.core.api.ICollector;
import shaded.com.parasoft.instrumentation.data.api.IClassData;
import shaded.com.parasoft.instrumentation.util.FileUtil;
import shaded.com.parasoft.instrumentation.util.RuntimeLogger;

/**
 * Collector which is responsible for collecting data about things which not requires instrumentation.
 */
public class StaticDataScanner implements ICollector {

   @Override
   @Nonnull
   public ICollectedInfo collectDataFor(final @Nonnull byte[] clazz, final int uniqueId) {
      // A fresh Visitor is made per call, so no state carries over from one class to the next.
      Visitor v = Visitor.createVisitorFor(clazz, uniqueId);
      RuntimeLogger.info("Start static data collecting");
      IClassData classData = v.visit();
      RuntimeLogger.debug(MessageFormat.format("Collected data - class: {0}, id: {1}, enclosing method: {2}, file: {3}", classData.getClassName(), classData.getClassId(), classData.getEnclosingMethod(),
            classData.getSourceFileName()));
      RuntimeLogger.info("End static data collecting");
      // v.isInterface and v.getClassVersion are read only after v.visit, which sets them; read
      // earlier, they would return false and -1.
      return CollectedInfo.createInfoFor(v.isInterface(), v.getClassVersion(), FileUtil.isJavaFile(classData.getSourceFileName()), classData);
   }

   /**
    * All fields are final and set once, through createInfoFor.
    */
   static final class CollectedInfo implements ICollectedInfo {

      private final boolean _bIsInterface;
      private final int _classVersion;
      private final boolean _bIsJava;
      private final IClassData _data;

      private CollectedInfo(boolean bIsInterface, int classVersion, boolean bIsJava, IClassData data) {
         this._bIsInterface = bIsInterface;
         this._classVersion = classVersion;
         this._bIsJava = bIsJava;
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
      public boolean isJavaFile() {
         return _bIsJava;
      }

      static ICollectedInfo createInfoFor(boolean bIsInterface, int classVersion, boolean bIsJava, IClassData data) {
         return new CollectedInfo(bIsInterface, classVersion, bIsJava, data);
      }

   }

}
