/*
 * Rewrites compiled class files in place by passing each one's bytes through an instrumentator
 * picked by scope. doWork builds the instrumentator, stops with -1 if init fails, expands the
 * configured inputs into class files, and writes back each non-null result. It then calls finish.
 * Read failures count as errors and are not counted as processed.
 */
package com.ellelia.jtest.instrumentation;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.ellelia.jtest.instrumentation.core.api.IInstrumentator;
import com.ellelia.jtest.instrumentation.core.internal.api.InstrumentationConfiguration;
import com.ellelia.jtest.instrumentation.core.io.ManipulationUtil;
import com.ellelia.jtest.instrumentation.core.main.CoreInstrumentator;
import com.ellelia.jtest.instrumentation.core.main.TestInstrumentator;
import com.ellelia.jtest.instrumentation.scan.ClassFileFilter;
import com.ellelia.jtest.instrumentation.scan.Scanner;
import com.ellelia.jtest.instrumentation.util.FileUtil;
import com.ellelia.jtest.instrumentation.util.Helper;
import com.ellelia.jtest.instrumentation.util.RuntimeLogger;
import org.objectweb.asm.ClassReader;

public class ClassInstrumentator {

  private static final String _INSTRUMENTATOR_NAME = "Instrumentator";

  private final InstrumentationConfiguration _configuration;
  private final Scope _scope;

  public ClassInstrumentator(InstrumentationConfiguration configuration) {
    // Scope.Code selects CoreInstrumentator.
    this(configuration, Scope.Code);
  }

  public ClassInstrumentator(InstrumentationConfiguration configuration, Scope scope) {
    _configuration = configuration;
    _scope = scope;
  }

  public int doWork() {
    IInstrumentator instrumentator = getInstrumentator();

    // Init is checked before any input is read, so a failure leaves every file untouched.
    if (!instrumentator.init()) {
      RuntimeLogger.error("Could not initialize instrumentator");
      return -1;
    }

    // {{ Process files
    int processed = 0;
    int errors = 0;
    List<File> inputs = constructInputs(_configuration.getInputs());

    RuntimeLogger.info(MessageFormat.format("Found files to instrument: {0}", inputs.size()));
    for (File file : inputs) {
      byte[] bytes = ManipulationUtil.readBytecode(file);

      if (bytes == null) {
        errors++;
        RuntimeLogger.error(MessageFormat.format("Cannot read file: {0}", file.toString()));
      } else {
        try {
          // The second argument is the hash of the class's own name, not of the file path or
          // bytes.
          byte[] processedClass = instrumentator.processClass(bytes, hashCode(bytes));
          // A null result leaves the file on disk unchanged, yet it still counts as processed.
          if (processedClass != null) {
            ManipulationUtil.writeBytecode(file, processedClass);
          }
        } catch (Throwable t) {
          RuntimeLogger.error(MessageFormat.format("Error instrumenting class {0}, reason :{1}{2}", file.getName(),
              Helper.LINE_SEPARATOR, t.getMessage()));
          t.printStackTrace();
          errors++;
        }

        // This runs after the catch block, so files whose instrumentation threw are counted both
        // here and in errors.
        processed++;
      }
    }
    RuntimeLogger.info(MessageFormat.format("Processed class files: {0}, skipped due to errors: {1}", processed,
        errors));
    // }}

    instrumentator.finish();

    return processed;
  }

  /*package*/static List<File> constructInputs(List<File> inputs) {
    // Iterating over a copy keeps this loop independent of the caller's list; a null list throws
    // here.
    List<File> safeInputs = Collections.unmodifiableList(new ArrayList<File>(inputs));

    List<File> constructedInputs = new ArrayList<File>(inputs.size());
    for (File file : safeInputs) {
      if (FileUtil.isClassFile(file)) {
        constructedInputs.add(file);
      }
      if (file.isDirectory()) {
        // Matching files found under the directory are appended straight into constructedInputs.
        Scanner.scanFor(file, true, ClassFileFilter.getInstance(), constructedInputs);
      }
    }

    return constructedInputs;
  }

  /*package*/int hashCode(byte[] clazz) {
    // ASM reports the internal name, such as "a/b/C", so the hash uses slashes rather than dots.
    return new ClassReader(clazz).getClassName().hashCode();
  }

  IInstrumentator getInstrumentator() {
    // A null scope makes this switch throw NullPointerException.
    switch (_scope) {
      case Code: {
        return CoreInstrumentator.newInstance(_configuration);
      }
      case Test: {
        return TestInstrumentator.newInstance(_configuration);
      }
      default: {
        throw new IllegalStateException("Unknown scope: " + _scope);
      }
    }
  }

  public enum Scope {
    Test, Code
  }

}
