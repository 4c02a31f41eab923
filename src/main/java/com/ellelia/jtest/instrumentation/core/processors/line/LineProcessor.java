/*
 * Adds line coverage instrumentation to class bytecode as an IProcessor. init stores the
 * configuration, which process then reads: classpath form, multi-session mode and the runtime
 * coverage handler flag. process picks a factory from the Instrumentator enum by session mode and
 * by whether the class is an interface. It hands the bytes to a SingleClassWorker and returns that
 * worker's output.
 */
package com.ellelia.jtest.instrumentation.core.processors.line;

import com.ellelia.jtest.instrumentation.core.api.ICollectedInfo;
import com.ellelia.jtest.instrumentation.core.internal.api.ClasspathContainer;
import com.ellelia.jtest.instrumentation.core.internal.api.IProcessor;
import com.ellelia.jtest.instrumentation.core.internal.api.InstrumentationConfiguration;
import com.ellelia.jtest.instrumentation.core.processors.line.multi.MultiSessionClassInstrumentator;
import com.ellelia.jtest.instrumentation.core.processors.line.single.SingleSessionClassInstrumentator;
import com.ellelia.jtest.instrumentation.core.processors.line.single.SingleSessionInterfaceInstrumentator;

import javax.annotation.Nonnull;

import org.objectweb.asm.ClassVisitor;

public class LineProcessor implements IProcessor {

  private static final String _NAME = "LineProcessor";  //$NON-NLS-1$
  /**
   * Null until init runs; process and getInstrumentator dereference it, so init must come first.
   */
  private InstrumentationConfiguration _configuration = null;

  @Override
  public void finish() {
    // NOP    
  }

  @Override
  public String getName() {
    return _NAME;
  }

  @Override
  public boolean init(@Nonnull InstrumentationConfiguration configuration) {

    _configuration = configuration;

    return true;
  }

  @Override
  public byte[] process(@Nonnull byte[] clazz, @Nonnull ICollectedInfo info) {

    SingleClassWorker worker = null;
    ClasspathContainer classpathContainer = _configuration.getClasspath();
    // When the classpath is given as URIs, that list goes to the worker as well; otherwise the
    // worker is created without it.
    if (classpathContainer.isURI()) {
      worker = SingleClassWorker.createWorkerFor(clazz, info, getInstrumentator(info), classpathContainer.getURIList());
    } else {
      worker = SingleClassWorker.createWorkerFor(clazz, info, getInstrumentator(info));
    }

    // The runtime coverage handler flag is read on every call, so it follows the configuration at
    // process time.
    worker.work(_configuration.isUseRuntimeCoverageHandlerEnabled());

    return worker.getOutput();
  }

  private IInstrumentator getInstrumentator(@Nonnull ICollectedInfo info) {

    // Four-way choice. Example: multi-session enabled and info reporting an interface returns
    // MULTI_SESSION_INTERFACE_INSTRUMENTATOR; single-session and a plain class returns
    // SINGLE_SESSION_CLASS_INSTRUMENTATOR.
    if (_configuration.isMultisessionCoverageEnabled()) {
      if (info.isInterface()) {
        return Instrumentator.MULTI_SESSION_INTERFACE_INSTRUMENTATOR;
      } else {
        return Instrumentator.MULTI_SESSION_CLASS_INSTRUMENTATOR;
      }
    } else {
      if (info.isInterface()) {
        return Instrumentator.SINGLE_SESSION_INTERFACE_INSTRUMENTATOR;
      } else {
        return Instrumentator.SINGLE_SESSION_CLASS_INSTRUMENTATOR;
      }
    }
  }

  /*package private*/
  enum Instrumentator implements IInstrumentator {

    /**
     * Each constant is a stateless factory that wraps the downstream visitor in a new
     * instrumentator for one class.
     */
    SINGLE_SESSION_CLASS_INSTRUMENTATOR {

      @Override
      public ClassVisitor createInstrumentator(ClassVisitor cv,
                                               String sInternalClassname,
                                               int classNumber,
                                               int maxLineNumber,
                                               boolean bRuntimeCoverageHandler) {
        return new SingleSessionClassInstrumentator(cv, sInternalClassname, classNumber, maxLineNumber, bRuntimeCoverageHandler);
      }
    },
    SINGLE_SESSION_INTERFACE_INSTRUMENTATOR {

      @Override
      public ClassVisitor createInstrumentator(ClassVisitor cv,
                                               String sInternalClassname,
                                               int classNumber,
                                               int maxLineNumber,
                                               boolean bRuntimeCoverageHandler) {
        // Interfaces in single-session mode get a dedicated interface instrumentator, which is
        // given the runtime coverage handler flag.
        return new SingleSessionInterfaceInstrumentator(cv, sInternalClassname, classNumber, maxLineNumber, bRuntimeCoverageHandler);
      }
    },
    MULTI_SESSION_CLASS_INSTRUMENTATOR {

      @Override
      public ClassVisitor createInstrumentator(ClassVisitor cv,
                                               String sInternalClassname,
                                               int classNumber,
                                               int maxLineNumber,
                                               boolean bRuntimeCoverageHandler) {
        // Multi-session instrumentators are built without the bRuntimeCoverageHandler argument, so
        // the flag has no effect in this mode.
        return new MultiSessionClassInstrumentator(cv, sInternalClassname, classNumber, maxLineNumber);
      }

    },
    MULTI_SESSION_INTERFACE_INSTRUMENTATOR {

      @Override
      public ClassVisitor createInstrumentator(ClassVisitor cv,
                                               String sInternalClassname,
                                               int classNumber,
                                               int maxLineNumber,
                                               boolean bRuntimeCoverageHandler) {
        // Builds the same MultiSessionClassInstrumentator type as
        // MULTI_SESSION_CLASS_INSTRUMENTATOR.
        return new MultiSessionClassInstrumentator(cv, sInternalClassname, classNumber, maxLineNumber);
      }
    }

  }

  /*package private*/
  interface IInstrumentator {

    /**
     * Called once per processed class with the visitor the instrumented output should reach.
     */
    public ClassVisitor createInstrumentator(ClassVisitor cv,
                                             String sInternalClassname,
                                             int classNumber,
                                             int maxLineNumber,
                                             boolean bRuntimeCoverageHandler);
  }

}
