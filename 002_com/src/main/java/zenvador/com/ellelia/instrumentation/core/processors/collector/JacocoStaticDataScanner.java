/*
 * Collects class structure through StaticDataScanner with its own line collection turned off, then
 * fills in each method's executable lines from a JaCoCo analysis of the same bytes. analyzeClass
 * indexes the already built methods by name plus descriptor and runs the JaCoCo analyzer. In the
 * analyzer's callback, it sets the class id and adds each line JaCoCo marks as holding code to the
 * matching method.
 */
package zenvador.com.parasoft.instrumentation.core.processors.collector;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nonnull;

import org.jacoco.core.analysis.Analyzer;
import org.jacoco.core.analysis.ILine;
import org.jacoco.core.analysis.IMethodCoverage;
import org.jacoco.core.data.ExecutionDataStore;

import zenvador.com.parasoft.instrumentation.core.api.ICollectedInfo;
import zenvador.com.parasoft.instrumentation.core.internal.api.ICollector;
import zenvador.com.parasoft.instrumentation.data.api.IMethodData;
import zenvador.com.parasoft.instrumentation.data.implementation.ClassData;
import zenvador.com.parasoft.instrumentation.data.implementation.MethodData;
import zenvador.com.parasoft.instrumentation.util.RuntimeLogger;

public class JacocoStaticDataScanner implements ICollector {
   private final StaticDataScanner _staticDataScanner;

   JacocoStaticDataScanner(StaticDataScanner staticDataScanner) {
      // Switches the given scanner to skip lines and keeps it. The change is made on the passed
      // instance itself.
      this._staticDataScanner = staticDataScanner.skipLinesCollecting();
   }

   private void analyzeClass(byte[] data, String location, final ClassData classData) throws IOException {
      // The key is the name followed by the descriptor, such as "run()V", to match JaCoCo's
      // getName() plus getDesc().
      final Map<String, IMethodData> methods = new HashMap();
      Iterator methodIterator = classData.getMethods().iterator();

      while(methodIterator.hasNext()) {
         IMethodData method = (IMethodData)methodIterator.next();
         methods.put(method.getName() + method.getDescriptor(), method);
      }

      // The empty execution store supplies no hit data, so only each line's structural status is
      // used.
      Analyzer analyzer = new Analyzer(new ExecutionDataStore(), (coverage) -> {
         classData.setClassId(coverage.getId());
         Collection methodsCoverage = coverage.getMethods();
         Iterator iterator = methodsCoverage.iterator();

         while(iterator.hasNext()) {
            IMethodCoverage methodCoverage = (IMethodCoverage)iterator.next();
            MethodData methodData = (MethodData)methods.get(methodCoverage.getName() + methodCoverage.getDesc());
            int firstLine;
            if(methodData == null) {
               // Methods that JaCoCo reports but the scanner did not record are logged and
               // skipped.
               RuntimeLogger.error("Method was not found for descriptor:" + methodCoverage.getDesc());
               RuntimeLogger.error("Available methods:" + methods.keySet());
            } else {
               firstLine = methodCoverage.getFirstLine();
               int lastLine = methodCoverage.getLastLine();

               for(int i = firstLine; i <= lastLine; ++i) {
                  ILine line = methodCoverage.getLine(i);
                  // Status 0 is ICounter.EMPTY, a line with no code. Any other status means the
                  // line holds instructions.
                  if(line.getStatus() != 0) {
                     methodData.addExecutableLine(i);
                  }
               }
            }
         }

      });
      analyzer.analyzeClass(data, location);
   }

   @Nonnull
   public ICollectedInfo collectDataFor(@Nonnull byte[] clazz, int uniqueId) {
      ICollectedInfo collectedInfo = this._staticDataScanner.collectDataFor(clazz, uniqueId);
      ClassData data = (ClassData)collectedInfo.getData();

      try {
         this.analyzeClass(clazz, data.getClassName(), data);
      } catch (IOException e) {
         // On failure, the error is logged and the collected info is still returned with whatever
         // lines were added before the error.
         RuntimeLogger.error(e);
      }

      return collectedInfo;
   }
}
