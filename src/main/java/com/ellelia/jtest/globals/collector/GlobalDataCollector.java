/*
 * Gathers per-file data for the whole program: for each compilation unit it builds a CUEntry of
 * declared types, imports and used types, methods and fields, writes it to a disk cache and
 * registers the unit's types with an SDCreator. The CUEntry cache, SDCreator and
 * InheritanceCollector are static, so every instance shares them, and they are built once under a
 * lock after the global data folder is deleted. Calls must come in order: construct, call collect
 * for each unit, then postCollect, which replays every cached entry through the SDCreator,
 * post-processes it and only then builds the SDTypeProvider. Before postCollect, getSDTypeProvider
 * returns null.
 */
package com.ellelia.jtest.globals.collector;

import com.ellelia.jtest.common.basic.cache.JDiskCache;
import com.ellelia.jtest.common.basic.util.IOUtil;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJavaFile;
import com.ellelia.jtest.globals.data.CUEntry;
import com.ellelia.jtest.globals.data.ICompilationUnitDataConstants;
import com.ellelia.jtest.globals.data.SDType;
import com.ellelia.jtest.globals.data.serializer.CUEntryToJSONDeSerializer;
import com.ellelia.jtest.globals.data.serializer.SDTypeToJSONDeSerializer;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.xtest.common.api.console.IConsole;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class GlobalDataCollector implements IJtestLogger, ICompilationUnitDataConstants {

  private final IParasoftServiceContext _context;
  @SuppressWarnings("unused")
  private final IConsole _console;
  /**
   * Null means the preference has not been read yet; isEnabled reads it once and keeps the result
   * for this instance.
   */
  private Boolean _bEnabled = null;

  /**
   * Written last in initCaches; because it is volatile, a thread that sees it non-null also sees
   * the _sdCreator assigned before it.
   */
  private static volatile JDiskCache<CUEntry> _cuEntryCache = null;
  /**
   * Shared with each StructureCollector made in collect and with the SDCreator, so inheritance
   * data from every file ends up in one place.
   */
  private static InheritanceCollector _inheritanceCollector = new InheritanceCollector();
  private static SDCreator _sdCreator = null;
  /**
   * Per instance and null until postCollect has run.
   */
  private SDTypeProvider _sdTypeProvider = null;

  private static final ReentrantLock _lock = new ReentrantLock();

  private static final String _ENABLED_KEY = "jtest.global.data.collector.enabled";

  GlobalDataCollector(IParasoftServiceContext context, IConsole console) throws IOException {
    _context = context;
    _console = console;
    initCaches(context);
  }

  /**
   * Checks once without the lock and again after taking it, so only the first thread builds the
   * caches and later constructors return at once.
   */
  private void initCaches(IParasoftServiceContext context) throws IOException {
    if (_cuEntryCache != null) {
      return;
    }
    try {
      _lock.lock();
      if (_cuEntryCache != null) {
        return;
      }

      // global data dir
      String sPath = context.getPreferences().getProperty("jtest.global.data.dir");
      Path globalDataFolderPath = Paths.get(sPath);
      Path cuFolderPath = Paths.get(globalDataFolderPath.toString(), "cu");
      Path sdFolderPath = Paths.get(globalDataFolderPath.toString(), "sd");

      debug("Deleting global data folder: " + globalDataFolderPath);
      // Everything already in the folder is removed before the cu and sd caches are made inside
      // it; this happens only on the first initialisation in the JVM.
      IOUtil.delete(globalDataFolderPath);

      JDiskCache<CUEntry> cuEntryCache = new JDiskCache<>(new CUEntryToJSONDeSerializer(), IOUtil.mkdirs(cuFolderPath), null);
      JDiskCache<SDType> sdTypeCache = new JDiskCache<>(new SDTypeToJSONDeSerializer(), IOUtil.mkdirs(sdFolderPath), ".json");
      _sdCreator = new SDCreator(sdTypeCache, _inheritanceCollector);

      _cuEntryCache = cuEntryCache;
    } finally {
      _lock.unlock();
    }

  }

  public boolean isEnabled() {
    if (_bEnabled == null) {
      // Only the exact lower-case text true turns collection on; a missing key falls back to
      // false, and any other value counts as disabled.
      _bEnabled = _context.getPreferences().getProperty(_ENABLED_KEY, Boolean.FALSE.toString()).equals(Boolean.TRUE.toString());
    }
    return _bEnabled.booleanValue();
  }

  public void collect(IXCompilationUnit xCompilationUnit) {
    if (!isEnabled()) {
      return;
    }
    String sThreadIdName = "thread: " + Thread.currentThread().getId() + " " + Thread.currentThread().getName();
    IFile ifile = xCompilationUnit.getResource();
    // Resources that are not Java files are logged and skipped, so no entry or type registration
    // is made for them.
    if (!(ifile instanceof IJavaFile)) {
      warn("skipping non-java file: " + ifile.getFileLocation());
      return;
    }
    IJavaFile javaFile = (IJavaFile)ifile;
    String sProjectRelativePath = javaFile.getProjectRelativePath();
    String sProjectName = javaFile.getProjectName();
    String sResourceName = javaFile.getName();
    String sPackageName = javaFile.getNamespace();
    debug("Collecting global data for file: " + sResourceName + " in project: " + sProjectName + " at path: "
        + sProjectRelativePath + " tid:" + sThreadIdName);
    // The file's last-modified time and absolute path are stored with the entry as metadata.
    Properties metaProperties = createMetadata(xCompilationUnit);
    CUEntry entry = new CUEntry();
    entry.setProjectName(sProjectName);
    entry.setPackageName(sPackageName);
    entry.setResourceName(sResourceName);

    Set<String> hsTypes = collectTypes(xCompilationUnit);
    entry.setTypes(hsTypes);
    StructureCollector structureCollector = new StructureCollector(_inheritanceCollector);
    structureCollector.collect(xCompilationUnit);
    entry.setImports(structureCollector.getImports());
    entry.setCUTypes(structureCollector.getTypes());

    UsageCollector usageCollector = new UsageCollector();
    usageCollector.collect(xCompilationUnit);
    entry.setUsedTypes(usageCollector.getTypes());
    entry.setUsedTypes2(usageCollector.getTypes2());
    entry.setUsedMethods(usageCollector.getMethods());
    entry.setUsedFields(usageCollector.getFields());

    // The full type set is derived from both the declared and the used types of the unit.
    entry.setAllTypes(SDUtil.getFQTypes(entry.getTypes(), entry.getUsedTypes()));

    try {
      // The key is built from project, package and file name through getCompilationUnitKey.
      _cuEntryCache.put(getCompilationUnitKey(sProjectName, sPackageName, sResourceName), entry,
          metaProperties);

      // The fully qualified names of the unit's own types are registered with the creator under
      // the same project, package and file.
      Set<String> hsAllType = SDUtil.getFQTypes(entry.getCUTypes());
      _sdCreator.registerType(sProjectName, sPackageName, sResourceName,
          hsAllType.toArray(new String[hsAllType.size()]));
    } catch (JDiskCache.JDiskCacheException exc) {
      error("Cannot cache global data for file: " + sResourceName + " in project: " + sProjectName + " at path: "
          + sProjectRelativePath, exc);
    }
  }

  private Properties createMetadata(IXCompilationUnit xCompilationUnit) {
    IFile ifile = xCompilationUnit.getResource();
    File file = ifile.getFileLocation();
    long lLastModified = file.lastModified();
    Properties meta = new Properties();
    meta.setProperty("lastModified", Long.toString(lLastModified));
    meta.setProperty("path", file.getAbsolutePath());
    return meta;
  }

  private Set<String> collectTypes(IXCompilationUnit xCompilationUnit) {
    Set<String> hsTypes = new LinkedHashSet<>();
    xCompilationUnit.types().forEach(type -> {
      hsTypes.add(type.getSimplyQualifiedName());
    });
    return hsTypes;
  }

  /**
   * Project and package are reduced to eight upper-case hex digits of their hash codes: project a,
   * package p and file A.java give 00000061_00000070_A.java; a negative hash such as -1 gives
   * FFFFFFFF, and names with equal hashes produce equal keys.
   */
  public static String getCompilationUnitKey(String sProject, String sPackage, String sFileName) {
    return String.format("%08X", sProject.hashCode()) + "_" + String.format("%08X", sPackage.hashCode()) + "_" + sFileName;
  }

  /**
   * An entry that cannot be read is logged and skipped while the rest are still processed; a
   * postProcess failure is logged too, and the provider is created either way.
   */
  public void postCollect() {
    Collection<String> cKey = _cuEntryCache.getKeys();
    for (String sKey : cKey) {
      try {
        CUEntry cuEntry = _cuEntryCache.get(sKey).getValue();
        _sdCreator.processCUEntry(cuEntry);
      } catch (JDiskCache.JDiskCacheException exc) {
        error("Cannot get global data for key: " + sKey, exc);
      }
    }
    try {
      _sdCreator.postProcess();
    } catch (JDiskCache.JDiskCacheException exc) {
      error("Cannot post process global data", exc);
    }
    _sdTypeProvider = new SDTypeProvider(_sdCreator.getSDTypeCache(), _sdCreator.getRegisteredDataMapper());
  }

  /**
   * Uses the static creator, so it needs a constructor to have run first.
   */
  public JDiskCache<SDType> getSDTypeCache() {
    return _sdCreator.getSDTypeCache();
  }

  public SDTypeProvider getSDTypeProvider() {
    return _sdTypeProvider;
  }

  SDCreator getSDCreator() {
    return _sdCreator;
  }

}
