/*
 * Turns a JaCoCo execution-data byte array into covered-line records. It pairs each recorded class
 * with a class file named after its class id and runs JaCoCo's Analyzer over that file.
 * readJacocoCoverage loads the bytes into one ExecutionDataStore, filters classes against optional
 * known ids and names, and hands one task per class to a fixed thread pool. Each task reads the
 * static cache, whose loader from createLoader finds the class file and collects the fully or
 * partly covered lines plus the last line. Results go into a synchronized list, which is returned
 * once the pool has shut down.
 */
package com.ellelia.jtest.execution.instrumentator;

import com.ellelia.jtest.common.basic.cache.JSelfLoadingCache;
import com.ellelia.jtest.common.basic.function.Function;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.instrumentation.data.runtime.api.ICoveredLine;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jacoco.core.analysis.Analyzer;
import org.jacoco.core.analysis.ICounter;
import org.jacoco.core.analysis.ILine;
import org.jacoco.core.data.ExecutionData;
import org.jacoco.core.data.ExecutionDataReader;
import org.jacoco.core.data.ExecutionDataStore;
import org.jacoco.core.data.ISessionInfoVisitor;
import org.jacoco.core.data.SessionInfo;

public class JacocoReader implements IJtestLogger {

  /**
   * Cache for jacoco covered lines by class id and probe data.
   */
  public static JSelfLoadingCache<ExecKey, Optional<JacocoCoverageInternalData>> _cache = 
      new JSelfLoadingCache<ExecKey, Optional<JacocoCoverageInternalData>>(100).setMaxSize(10_000).setMaxAgeMillis(5 * 60 * 1000).setSelfLoading(createLoader());

  /**
   * Parses jacoco coverage data and transforms it to list of ICoveredLines.
   * 
   * @param jacocoCoverage
   *        byte array containing the jacoco coverage data
   * @param classDirectory
   *        directory of classes
   * @return list of ICoveredLines which contain the coverage data
   */
  public static List<ICoveredLine> readJacocoCoverage(final byte[] jacocoCoverage, final String classDirectory) {
    // With all three filters null, no class is skipped and the max-line provider is never
    // consulted.
    return readJacocoCoverage(jacocoCoverage, classDirectory, null, null, null);
  }

  public static List<ICoveredLine> readJacocoCoverage(final byte[] jacocoCoverage, final String classDirectory,
      final Set<Long> knownIds, final Set<String> knownClassNames, final IMaxExecutableLineProvider maxExecutableLineProvider) {
    // Accumulator
    final List<ICoveredLine> result = Collections.synchronizedList(new ArrayList<>());

    // Read runtime data
    final ExecutionDataStore executionDataStore = new ExecutionDataStore();
    // Holds one ExecutionData per class id; the store keeps the merged probes when an id repeats.
    final List<ExecutionData> executionDataList = readExecutionData(jacocoCoverage, executionDataStore);

    // setup parallel analysis
    // all CPU cores
    final int cores = Runtime.getRuntime().availableProcessors();
    StaticLogger.debug("Creating fixed thread pool with size: " + cores);
    // One thread per available processor; a new pool is created and shut down on every call.
    final ExecutorService executorService = Executors.newFixedThreadPool(cores);
    for (final ExecutionData executionDatum : executionDataList) {
      // in case of no id match an extra match will be attempted if the class name is in the classNames list
      final AtomicBoolean doExtraMatch = new AtomicBoolean(false);
      // Filtering applies only when knownIds is given. An id it lacks is still accepted if the
      // name, with any Mockito CGLIB enhancer suffix stripped, is in knownClassNames.
      if (knownIds != null && !knownIds.contains(executionDatum.getId())) {
        // A null knownClassNames means every unknown id is skipped.
        if (knownClassNames != null && knownClassNames.contains(removeEnhacer(executionDatum.getName()))) {
          StaticLogger.debug(() -> MessageFormat.format("Runtime vs static coverage class id mismatch for class: {0}, trying to match using max executable line", executionDatum.getName()));
          doExtraMatch.set(true);
        } else {
          StaticLogger.debug(() -> MessageFormat.format("Class name {0} was not found in static data, skipping", executionDatum.getName()));
          continue;
        }
      }
      // Keys compare by class id and probe array only, so equal coverage of the same class reuses
      // a cached analysis.
      final ExecKey execKey = new ExecKey(executionDatum, classDirectory, executionDataStore);
      executorService.execute(() -> {
        try {
          // An empty Optional means no class file was found, and that class adds nothing.
          _cache.get(execKey).ifPresent((it) -> {
            if (doExtraMatch.get()) {
              // Requires a non-null maxExecutableLineProvider whenever knownIds and
              // knownClassNames are both given. The provider receives the unstripped runtime name.
              final int maxLineForClassName = maxExecutableLineProvider.getMaxLineForClassName(executionDatum.getName());
              // On a mismatch, every covered line of this class is dropped.
              if (maxLineForClassName != it.getMaxExecutableLine()) {
                StaticLogger.debug(() -> MessageFormat.format("Extra matching for class: {0} failed, no coverage data will be available", executionDatum.getName()));
                return;
              }
            }
            // result is a synchronized list, so concurrent addAll calls from pool threads do not
            // interleave.
            result.addAll(it.result);
          });
        } catch (final RuntimeException e) {
          // A failing class is logged and skipped, and the other tasks keep running.
          StaticLogger.warnTrace(e);
        }
      });
    }
    // Blocks until the tasks finish, so result is complete unless the waits time out.
    shutdownAndAwaitTermination(executorService);
    return result;
  }

  private static String removeEnhacer(final String className) {
    // A marker at index 0 leaves the name unchanged. For example,
    // "a.B$$EnhancerByMockitoWithCGLIB$$x" becomes "a.B".
    final int index = className.indexOf("$$EnhancerByMockitoWithCGLIB$$");
    return index > 0 ? className.substring(0, index) : className;
  }

  private static void shutdownAndAwaitTermination(final ExecutorService executorService) {
    executorService.shutdown();
    try {
      // Waits up to one minute for a normal finish, then up to one more after interrupting tasks.
      if (executorService.awaitTermination(1, TimeUnit.MINUTES)) {
        return;
      }
      // Cancel currently executing tasks
      executorService.shutdownNow();
      // Wait a while for tasks to respond to being cancelled
      if (executorService.awaitTermination(1, TimeUnit.MINUTES)) {
        return;
      }
      // Returns anyway, so tasks still running may add to result after it is handed back.
      StaticLogger.error("Some tasks did not finish");
    } catch (final InterruptedException ie) {
      // (Re-)Cancel if current thread also interrupted
      executorService.shutdownNow();
      // Preserve interrupt status
      Thread.currentThread().interrupt();
    }
  }

  /**
   * Left-pads with zeros to 16 characters. For example, id 0xabc gives "abc", which becomes
   * "0000000000000abc". Negative ids already print 16 digits.
   */
  private static String fillUpTo16Digits(String longAsHex) {
    while (longAsHex.length() < 16) {
      longAsHex = "0" + longAsHex;
    }
    return longAsHex;
  }

  private static void analyzeClass(final ExecutionDataStore executionDataStore, final File classFile, final JacocoCoverageInternalData covData) {
    // The visitor runs for the analyzed class and fills covData. Both the last executable line and
    // the covered lines come from the same ClassCoverage.
    Analyzer analyzer = new Analyzer(executionDataStore, coverage -> {
      final int firstLine = coverage.getFirstLine();
      final int lastLine = coverage.getLastLine();
      // store the maximum executable line of the class
      covData.setMaxExecutableLine(lastLine);
      // find all relevant lines
      for (int i = firstLine; i <= lastLine; i++) {
        final ILine line = coverage.getLine(i);
        final int st = line.getStatus();
        // Lines that are not covered or are empty are left out.
        if (st == ICounter.FULLY_COVERED || st == ICounter.PARTLY_COVERED) {
          covData.result.add(
              new JacocoCoveredLine(coverage.getId(), i, coverage.getName())
          );
        }
      }
    });
    // A read failure is only logged, so the loader still returns a present but possibly empty
    // covData.
    try (final FileInputStream fis = new FileInputStream(classFile)) {
      analyzer.analyzeClass(fis, classFile.getAbsolutePath());
    } catch (final FileNotFoundException e) {
      StaticLogger.warn(e);
    } catch (final IOException e) {
      StaticLogger.warn(e);
    }
  }

  private static List<ExecutionData> readExecutionData(final byte[] jacocoCoverage, final ExecutionDataStore store) {
    // store Execution Data read from the input bytes
    final List<ExecutionData> readData = new ArrayList<>();

    try (final ByteArrayInputStream bais = new ByteArrayInputStream(jacocoCoverage)) {
      final ExecutionDataReader reader = new ExecutionDataReader(bais);
      reader.setSessionInfoVisitor(new ISessionInfoVisitor() {
        @Override
        public void visitSessionInfo(final SessionInfo info) {
          //NOP
        }
      });
      // store all runtime data to the executionDataStore
      reader.setExecutionDataVisitor(data -> {
        // Checked before put, because put merges a repeated id into the existing entry.
        final boolean isNew = store.get(data.getId()) == null;
        store.put(data);
        if (isNew) {
          readData.add(data);
        }
      });
      // Calls both visitors for every record in the array; session info is ignored.
      reader.read();
    } catch (final IOException e1) {
      // On a read error, returns what was read before it.
      StaticLogger.warn(e1);
    }
    return readData;
  }

  public static Function<ExecKey, Optional<JacocoCoverageInternalData>> createLoader() {
    // key.classDir already ends in "/", so the file name is appended directly.
    return key -> {
      final String name = key.executionData.getName();
      final long id = key.executionData.getId();

      final String longAsHex = fillUpTo16Digits(Long.toHexString(id));
      final String replace = name.replace('.', '/');
      // For example, name "a.b.C" with id 0x1f gives "a/b/C.000000000000001f.class".
      final String fileName = replace + "." + longAsHex + ".class";

      final File file = new File(key.classDir + fileName);
      // A missing class file gives an empty Optional instead of an exception.
      if (!file.exists()) {
        StaticLogger.warnTrace("File does not exists: " + file.getAbsolutePath());
        return Optional.empty();
      }
      final JacocoCoverageInternalData internalData = new JacocoCoverageInternalData();
      analyzeClass(key.store, file, internalData);
      return Optional.of(internalData);
    };
  }

  static class JacocoCoverageInternalData {
    public final List<ICoveredLine> result = new ArrayList<>();
    /**
     * Stays MIN_VALUE when the analyzer never reports the class, so an extra match against it
     * fails.
     */
    private int _maxExecutableLine = Integer.MIN_VALUE;

    public void setMaxExecutableLine(final int line) {
      _maxExecutableLine = line;
    }

    public int getMaxExecutableLine() {
      return _maxExecutableLine;
    }
  }

  /**
   * Cache key for one class analysis. It also carries the directory and store the loader needs,
   * but these take no part in equality.
   */
  public static class ExecKey {

    public final ExecutionData executionData;
    public final String classDir;

    /**
     * Not part of equals or hashCode, so a cached result built from one call's store serves later
     * calls with the same id and probes.
     */
    private final ExecutionDataStore store;

    ExecKey(final ExecutionData executionData, final String classDir, final ExecutionDataStore store) {
      this.executionData = executionData;
      // Normalizes to forward slashes and adds a trailing "/": "C:\out" becomes "C:/out/".
      this.classDir = classDir.replace('\\', '/') + "/";
      this.store = store;
    }

    @Override
    public boolean equals(final Object o) {
      if (this == o)
        return true;
      if (o == null || getClass() != o.getClass())
        return false;
      final ExecKey execKey = (ExecKey)o;

      if (executionData.getId() != execKey.executionData.getId()) {
        return false;
      }
      // Compares probe contents element by element, so distinct arrays with the same hits are
      // equal.
      return Arrays.equals(executionData.getProbes(), execKey.executionData.getProbes());
    }

    @Override
    public int hashCode() {
      // Combines the same two fields equals uses, keeping hashCode consistent with it.
      int result = Objects.hash(executionData.getId());
      result = 31 * result + Arrays.hashCode(executionData.getProbes());
      return result;
    }
  }
}
