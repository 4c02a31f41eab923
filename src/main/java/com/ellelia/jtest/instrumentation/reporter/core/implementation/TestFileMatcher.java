/*
 * Resolves a test class, given its fully qualified name and optionally its runtime class id, to a
 * project file by trying several sources in turn and caching hits by name. The id path checks
 * per-class static data keyed by class id, then the name-to-file map, then classes from the
 * context tree, and finally compiled binaries in the tree's projects; the last two may create or
 * complete static data along the way. The name-only path skips static data and builds the
 * name-to-file map lazily from the tree. Both maps are mutable state that grows across calls.
 */
package com.ellelia.jtest.instrumentation.reporter.core.implementation;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.IBaseJvmFile;
import com.ellelia.jtest.context.api.IClassFile;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJtestProject;
import com.ellelia.jtest.context.api.ITree;
import com.ellelia.jtest.context.api.MethodNotAvaialableYetException;
import com.ellelia.jtest.context.api.utils.ContextUtil;
import com.ellelia.jtest.instrumentation.core.processors.collector.StaticDataScannerFactory;
import com.ellelia.jtest.instrumentation.reporter.core.util.StaticDataCreator;
import com.ellelia.xtest.common.api.ITestableInput;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class TestFileMatcher implements IJtestLogger {

  private final HashMap<Long, ClassStatsBuilder> _staticData;
  private final ITree _contextTree;
  private ContextUtil.FQNameToFileMap _fqNameToFileMap;
  private final StaticDataCreator _staticDataCreator;

  public TestFileMatcher(Map<Long, ClassStatsBuilder> staticData, ITree contextTree) {
    this(staticData, contextTree, new ContextUtil.FQNameToFileMap(), new StaticDataCreator());
  }

  public TestFileMatcher(Map<Long, ClassStatsBuilder> staticData, ITree contextTree, ContextUtil.FQNameToFileMap fqNameToFileMap, StaticDataCreator staticDataCreator) {
    // Copies the map so entries added while matching do not reach the caller's map; the builders
    // themselves are shared.
    _staticData = new HashMap<>(staticData);
    _contextTree = contextTree;
    _fqNameToFileMap = fqNameToFileMap;
    _staticDataCreator = staticDataCreator;
  }

  IFile matchTestFile(String classFQName) {
    IFile foundFile = _fqNameToFileMap.get(classFQName);
    if (foundFile != null) {
      return foundFile;
    }

    // An empty map is taken to mean it was never filled, so the whole tree is indexed here.
    if (_fqNameToFileMap.size() == 0) {
      _fqNameToFileMap = createFQNameMap();
    }
    foundFile = _fqNameToFileMap.get(classFQName);
    if (foundFile != null) {
      return foundFile;
    }

    // Look for the class among the context tree's filtered classes
    Collection<ITestableInput> filteredClasses = _contextTree.getFilteredClasses(Collections.singleton(cutOffInternal(toInternalName(classFQName))));
    // For "com.a.Outer$Inner" the query is "com/a/Outer"; only the first returned class is used,
    // and a hit is cached under the full name.
    foundFile = filteredClasses.isEmpty() ? null : toFile(filteredClasses.iterator().next());
    if (foundFile != null) {
      _fqNameToFileMap.put(classFQName, foundFile);
    }
    if (foundFile != null) {
      return foundFile;
    }

    // If we still failed, look for binaries in java projects
    try {
      // The first project holding a compiled class of that name wins; if the tree cannot list
      // projects, the result is null.
      Map<String, IJtestProject> projects = _contextTree.getProjects();
      for (IJtestProject project : projects.values()) {
        Optional<IClassFile> classFile = ContextUtil.findBinaryFileInProject(project, classFQName);
        if (classFile.isPresent()) {
          _fqNameToFileMap.put(classFQName, classFile.get());
          return classFile.get();
        }
      }
    } catch (MethodNotAvaialableYetException e) {
      debug("Calling " + _contextTree + ".getProjects() failed, method NYI!");
    }

    return null;
  }

  protected ContextUtil.FQNameToFileMap createFQNameMap() {
    return ContextUtil.createFQNameMap(_contextTree);
  }

  IFile matchTestFile(long classId, String classFQName, boolean jacocoStream) {
    Optional<ITestableInput> testableInput = matchTestFile(classId, _staticData);

    // Static data is accepted only when its input's qualified name matches the outer class;
    // otherwise lookup falls through to the next step.
    if (testableInput.isPresent() && isFQNameMatch(classFQName, testableInput.get())) {
      // Fine, return it
      return toFile(testableInput.get());
    }
    if (_fqNameToFileMap.get(classFQName) != null) {
      // Yes! We have that
      return _fqNameToFileMap.get(classFQName);
    }
    // May add or fill static data for this id as a side effect.
    IFile classesBySourceFiles = findClassesBySourceFiles(classId, classFQName, jacocoStream);
    if (classesBySourceFiles != null) {
      // Found in workspace, return it
      return classesBySourceFiles;
    }

    // Feeds matching binaries from every project into static data, then reads the id again; null
    // when that still yields nothing.
    processBinary(classId, classFQName, jacocoStream);
    testableInput = matchTestFile(classId, _staticData);
    return testableInput.map(TestFileMatcher.this::toFile).orElse(null);
  }

  private IFile findClassesBySourceFiles(long classId, String classFQName, boolean jacocoStream) {
    Collection<ITestableInput> filteredClasses = _contextTree.getFilteredClasses(Collections.singleton(cutOffInternal(toInternalName(classFQName))));
    // Creates or completes the static data for this id from the found classes, so the id lookup
    // below can succeed.
    applyOrCreate(classId, filteredClasses, jacocoStream);
    Optional<ITestableInput> testableInput = matchTestFile(classId, _staticData);
    if (testableInput.isPresent()) {
      return toFile(testableInput.get());
    }
    // Without static data, falls back to the first found class and caches it by name.
    IFile foundFile = filteredClasses.isEmpty() ? null : toFile(filteredClasses.iterator().next());
    if (foundFile != null) {
      _fqNameToFileMap.put(classFQName, foundFile);
    }

    return foundFile;
  }

  private void processBinary(long classId, String classFQName, boolean jacocoStream) {
    try {
      Map<String, IJtestProject> projects = _contextTree.getProjects();
      for (IJtestProject project : projects.values()) {
        Optional<IClassFile> classFile = ContextUtil.findBinaryFileInProject(project, classFQName);
        classFile.ifPresent(iClassFile -> applyOrCreate(classId, Collections.singleton(iClassFile), jacocoStream));
      }
    } catch (MethodNotAvaialableYetException e) {
      debug("Calling " + _contextTree + ".getProjects() failed, method NYI!");
    }
  }

  interface CheckFunction {
    Optional<ITestableInput> check(long classId, String classFQName, boolean jacocoStream);
  }

  class FileResult {
    long classId;
    String fqName;
    boolean jacocoStream;

    FileResult(long classId, String fqName, boolean jacocoStream) {
      this.classId = classId;
      this.fqName = fqName;
      this.jacocoStream = jacocoStream;
    }

    public Optional<IFile> check(CheckFunction checkFunction) {
      Optional<ITestableInput> check = checkFunction.check(classId, fqName, jacocoStream);
      return check.map(TestFileMatcher.this::toFile);
    }
  }

  /**
   * Compares against the outer class: "com.a.Outer$1" matches an input whose qualified name is
   * "com.a.Outer"; inputs that are not IBaseJvmFile never match.
   */
  static boolean isFQNameMatch(String classFQName, ITestableInput testableInput) {
    if (testableInput instanceof IBaseJvmFile) {
      IBaseJvmFile baseJvmFile = (IBaseJvmFile) testableInput;
      String qualifiedName = baseJvmFile.getQualifiedName();
      // cut off internal class
      if (qualifiedName != null && qualifiedName.equals(cutOffInternal(classFQName))) {
        return true;
      }
    }
    return false;
  }

  private void applyOrCreate(long classId, Collection<ITestableInput> filteredClasses, boolean jacocoStream) {
    // With no builder for the id, static data is created for all given classes using a scanner
    // chosen by stream format, and merged in, replacing builders with the same ids.
    ClassStatsBuilder classStatsBuilder = _staticData.get(classId);
    if (classStatsBuilder == null) {
      _staticData.putAll(_staticDataCreator.createStaticData(filteredClasses, StaticDataScannerFactory.createStaticDataScanner(jacocoStream)));
    } else if (classStatsBuilder.getTestableInput() == null) {
      // An existing builder without input takes one from the given files whose project name equals
      // the builder's; if several match, the last wins. A builder that already has input is left
      // alone.
      for (ITestableInput filteredClass : filteredClasses) {
        if (filteredClass instanceof IFile) {
          IFile file = (IFile) filteredClass;
          if (file.getProjectName() != null && file.getProjectName().equals(classStatsBuilder.getProjectName())) {
            classStatsBuilder.setTestableInput(filteredClass);
          }
        }
      }
    }
  }

  Optional<ITestableInput> matchTestFile(long classId, Map<Long, ClassStatsBuilder> staticData) {
    ClassStatsBuilder statsBuilder = staticData.get(classId);
    // Empty both when the id is unknown and when its builder has no testable input yet.
    if (statsBuilder == null) {
      debug(MessageFormat.format("Test class with id={0} was not found in static data", classId));
      return Optional.empty();
    } else {
      return Optional.ofNullable(statsBuilder.getTestableInput());
    }
  }

  IFile toFile(ITestableInput testableInput) {
    // Any input that is not an IFile yields null after a debug message.
    if (!(testableInput instanceof IFile)) {
      debug(MessageFormat.format("Got invalid testable input: {0}", testableInput.getClass().getName()));
      return null;
    }
    return (IFile) testableInput;
  }

  Map<Long, ClassStatsBuilder> getStaticDataMap() {
    // Returns the live map, including builders added during matching.
    return _staticData;
  }

  private String toInternalName(String sFQName) {
    return sFQName.replace('.', '/');
  }

  private static String cutOffInternal(String fqName) {
    // Keeps the text before the first '$': "a/B$C$1" becomes "a/B"; names without '$' come back
    // unchanged.
    int index = fqName.indexOf('$');
    return index < 0 ? fqName : fqName.substring(0, index);
  }

}
