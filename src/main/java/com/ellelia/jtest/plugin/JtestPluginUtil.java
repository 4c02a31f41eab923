package com.ellelia.jtest.plugin;

import com.ellelia.jtest.controller.api.configuration.EArgToProperty;
import com.ellelia.jtest.common.util.FileUtil;
import com.ellelia.jtest.plugin.api.IJtestPlugin;
import com.ellelia.jtest.plugin.api.IPluginCompilation;
import com.ellelia.jtest.plugin.exception.RequiredArgException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class JtestPluginUtil {

  private JtestPluginUtil() {
  }

  /**
   * Create command line arguments from plugin's data.
   * 
   * @return List of command line arguments.
   * @throws RequiredArgException
   */
  public static List<String> createArgs(IJtestPlugin plugin) throws RequiredArgException {
    // Arguments come out in the order of the calls below. Valued options add the option and its
    // value as separate entries, and null settings add nothing.
    List<String> args = new ArrayList<>();
    addArgToList(args, EArgToProperty.DATA, plugin.getData());
    addArgToList(args, EArgToProperty.DATAUPDATE, plugin.getDataUpdate());
    addArgToList(args, EArgToProperty.CONFIGURATION, plugin.getConfig());
    addArgToList(args, EArgToProperty.RESOURCE, plugin.getResource());
    addArgToList(args, EArgToProperty.RESOURCE, plugin.getResources());
    addArgToList(args, EArgToProperty.INCLUDE, plugin.getInclude());
    addArgToList(args, EArgToProperty.INCLUDE, plugin.getIncludes());
    addArgToList(args, EArgToProperty.EXCLUDE, plugin.getExclude());
    addArgToList(args, EArgToProperty.EXCLUDE, plugin.getExcludes());
    addArgToList(args, EArgToProperty.SETTINGS, plugin.getSettings());
    addArgToList(args, EArgToProperty.SETTINGS, plugin.getSettingsList());
    addArgToList(args, EArgToProperty.REPORT, plugin.getReport());
    addArgToList(args, EArgToProperty.PUBLISH, plugin.getPublish());
    addArgToList(args, EArgToProperty.SHOWDETAILS, plugin.getShowDetails());
    addArgToList(args, EArgToProperty.SHOWSETTINGS, plugin.getShowSettings());
    addArgToList(args, EArgToProperty.FAIL, plugin.getFail());
    addArgToList(args, EArgToProperty.MONITOR, plugin.getMonitor());
    addArgToList(args, EArgToProperty.WORKSPACE_DIR, plugin.getTempDir());
    final Map<String, String> cmdKeys = plugin.getCmdProperties();

    // Each entry becomes one PROPERTY option with the value "key=value", in the map's iteration
    // order. A null value yields "key=null", and getCmdProperties must not return null.
    for (Map.Entry<String, String> cmdEntry : cmdKeys.entrySet()) {
      final String sValue = cmdEntry.getValue();
      final String sPropertyKeyValue = cmdEntry.getKey() + "=" + sValue;
      addArgToList(args, EArgToProperty.PROPERTY, sPropertyKeyValue);
    }
    return args;
  }

  /**
   * Create default path to jtestcli based on plugin's data.<br>
   * If the plugin's home is set, the jtestcli will be used from it.<br>
   * If <code>JTEST_HOME</code> is set as a system's environment variable, the jtestcli will be used from JTEST_HOME.<br>
   * Otherwise just jtestcli will be used.
   * 
   * @return Default path to jtestcli.
   */
  public static String createJtestCli(IJtestPlugin plugin) {
    StringBuilder commandBuilder = new StringBuilder();
    final String sJtestHomeEnv = System.getenv("JTEST_HOME");
    final String sJtestHomeParam = plugin.getHome();
    // The plugin's home takes priority over JTEST_HOME, and neither is checked for existence. For
    // example, a home of "/opt/jtest" gives "/opt/jtest/jtestcli" on Unix.
    if (sJtestHomeParam != null) {
      commandBuilder.append(sJtestHomeParam).append(File.separator).append("jtestcli");
    } else if (sJtestHomeEnv != null) {
      commandBuilder.append(sJtestHomeEnv).append(File.separator).append("jtestcli");
    } else {
      commandBuilder.append("jtestcli");
    }
    return commandBuilder.toString();
  }

  public static String mergeExecWithArgs(String exec, List<String> args) {
    StringBuilder builder = new StringBuilder();
    if (exec != null) {
      builder.append(exec);
    }
    if (args != null && args.size() > 0) {
      builder.append(" ");
      builder.append(mergeArgs(args));
      return builder.toString();
    } else {
      return builder.toString();
    }
  }

  /**
   * Every argument, including the first, is preceded by a space, so ["-config", "my cfg"] gives `
   * -config "my cfg"`. Elements must not be null.
   */
  public static String mergeArgs(List<String> args) {
    final char cQuote = '"';
    final char cSpace = ' ';
    StringBuilder builder = new StringBuilder();
    if (args != null) {
      for (String arg : args) {
        builder.append(cSpace);
        arg = arg.trim();
        if (arg.indexOf(cSpace) != -1) {
          // Arguments containing a space are quoted unless they already start and end with a
          // double quote. Embedded quotes are left as they are.
          if (!(arg.indexOf(cQuote) == 0 && arg.lastIndexOf(cQuote) == arg.length() - 1)) {
            arg = cQuote + arg + cQuote;
          }
        }
        builder.append(arg);
      }
    }
    return builder.toString();
  }

  /**
   * @return The boolean value represented by the string; effectively a 3-state use of {@link Boolean#parseBoolean(String)}
   */
  public static Boolean parseBoolean(String bool) {
    // Blank input maps to null. Anything else is true only for "true" in any case, so "yes" gives
    // false.
    if (bool == null) {
      return null;
    } else {
      String trimmed = bool.trim();
      if (trimmed.length() == 0) {
        return null;
      }
    }
    return Boolean.parseBoolean(bool.trim());
  }

  /**
   * @return List of trimmed non-blank values; or an empty array if the input string is null.
   */
  public static String[] parseList(String params) {
    if (params == null) {
      return new String[0];
    }

    List<String> list = new ArrayList<>();
    int indexBegin = 0;
    // Splits on commas, trims each piece and drops blanks, so " a,,b , ,c" gives [a, b, c].
    int indexEnd = params.indexOf(",");
    while (indexEnd >= 0) {
      if (indexEnd > indexBegin) {
        addIfNotEmpty(list, params.substring(indexBegin, indexEnd));
      }
      // Skips a run of adjacent commas. Afterwards indexEnd is either -1 or past indexBegin.
      do {
        indexBegin = indexEnd + 1;
        indexEnd = params.indexOf(",", indexBegin);
      } while (indexBegin == indexEnd);
    }
    addIfNotEmpty(list, params.substring(indexBegin));
    return list.toArray(new String[list.size()]);
  }

  private static void addIfNotEmpty(List<String> list, String value) {
    if (value == null) {
      return;
    }
    String trimmed = value.trim();
    if (trimmed.length() == 0) {
      return;
    }
    list.add(trimmed);
  }

  /**
   * Merge compilations.
   * 
   * @return A fully merged list of compilations, based on compilations ID.
   */
  public static List<IPluginCompilation> mergeCompilations(List<IPluginCompilation> compilations) {
    // Compilations are grouped by id. Output order follows HashMap iteration, not input order.
    Map<String, List<IPluginCompilation>> mCompilations = new HashMap<>();
    List<IPluginCompilation> customCompilations = new LinkedList<IPluginCompilation>();
    for (IPluginCompilation compilation : compilations) {
      // Compilations without source, binary or boot paths are dropped here, even when flagged
      // custom.
      if (isEmpty(compilation)) {
        continue;
      }
      final String id = compilation.getId();
      // Compilations with a null or blank id are merged into every group. They still also form a
      // group under their own id key below.
      if (id == null || id.trim().length() == 0) {
        customCompilations.add(compilation);
      }
      List<IPluginCompilation> lCompilations = mCompilations.get(id);
      if (lCompilations == null) {
        mCompilations.put(id, lCompilations = new LinkedList<IPluginCompilation>());
      }
      lCompilations.add(compilation);
    }
    List<IPluginCompilation> mergedCompilations = new ArrayList<>(mCompilations.size());
    for (List<IPluginCompilation> compilationsWithSameId : mCompilations.values()) {
      List<IPluginCompilation> compilationsCombined = new ArrayList<IPluginCompilation>(compilationsWithSameId);
      // Custom ones come after the group's own members, so an overriding member ends the merge
      // before reaching them.
      compilationsCombined.addAll(customCompilations);
      IPluginCompilation compilation = mergeCompilations(null,
          compilationsCombined.toArray(new IPluginCompilation[compilationsCombined.size()]));
      if (compilation != null && !isEmpty(compilation)) {
        mergedCompilations.add(compilation);
      }
    }
    return mergedCompilations;
  }

  /**
   * Merge compilations.
   * 
   * @return A merged compilation based on compilations ID and attributes.
   */
  public static IPluginCompilation mergeCompilations(String id, IPluginCompilation... compilations) {
    // Every compilation's source, binary and boot path lists must be non-null.
    if (compilations == null || compilations.length == 0) {
      return null;
    }
    // A single compilation is returned as the same instance, without merging, so its override and
    // custom flags are kept.
    if (compilations.length == 1) {
      if (compilations[0].isCustomCompilation() || !isEmpty(compilations[0])) {
        return compilations[0];
      } else {
        return null;
      }
    }

    //merge

    Set<String> sourcepath = new LinkedHashSet<String>(),
        resourcepath = new LinkedHashSet<String>(),
        binarypath = new LinkedHashSet<String>(),
        classpath = new LinkedHashSet<String>(),
        bootpath = new LinkedHashSet<String>(),
        includes = new LinkedHashSet<String>(),
        excludes = new LinkedHashSet<String>(),
        tests = new LinkedHashSet<String>();
    String finalId = id != null ? id : "";
    String encoding = null;
    String sourcelevel = null;
    boolean override = false;
    for (IPluginCompilation compilation : compilations) {
      // && binds tighter here, so this skips nulls, and also skips empty compilations unless they
      // are flagged custom.
      if (compilation == null || !compilation.isCustomCompilation() && isEmpty(compilation)) {
        continue;
      }
      // This is reassigned on each pass, so the merged override flag is that of the last
      // compilation processed.
      override = compilation.getOverride();
      List<String>
          compilationSourcepath = compilation.getSourcepath(),
          compilationResourcepath = compilation.getResourcepath(),
          compilationBinarypath = compilation.getBinarypath(),
          compilationClasspath = compilation.getClasspath(),
          compilationBootpath = compilation.getBootpath(),
          compilationIncludes = compilation.getIncludes(),
          compilationExcludes = compilation.getExcludes(),
          compilationTests = compilation.getTests();
      // Override replaces only the path lists it supplies. For example, if A has sourcepath [s1]
      // and classpath [c1], and B overrides with sourcepath [s2] only, the result is [s2] and
      // [c1].
      if (override) {
        if (!compilationSourcepath.isEmpty()) {
          sourcepath.clear();
        }
        if (!compilationResourcepath.isEmpty()) {
          resourcepath.clear();
        }
        if (!compilationBinarypath.isEmpty()) {
          binarypath.clear();
        }
        if (!compilationClasspath.isEmpty()) {
          classpath.clear();
        }
        if (!compilationBootpath.isEmpty()) {
          bootpath.clear();
        }
        if (!compilationIncludes.isEmpty()) {
          includes.clear();
        }
        if (!compilationExcludes.isEmpty()) {
          excludes.clear();
        }
        if (!compilationTests.isEmpty()) {
          tests.clear();
        }
      }
      // LinkedHashSet keeps first-seen order and drops entries repeated across compilations.
      sourcepath.addAll(compilationSourcepath);
      resourcepath.addAll(compilationResourcepath);
      binarypath.addAll(compilationBinarypath);
      classpath.addAll(compilationClasspath);
      bootpath.addAll(compilationBootpath);
      includes.addAll(compilationIncludes);
      excludes.addAll(compilationExcludes);
      tests.addAll(compilationTests);
      // Without override, the first non-empty id wins. An overriding compilation takes its own id
      // when it has one.
      if (finalId.length() == 0 || override) {
        final String newId = compilation.getId();
        if (newId != null && newId.length() > 0) {
          finalId = newId;
        }
      }
      // An overriding compilation takes its encoding and source level even when they are null or
      // empty.
      if (encoding == null || encoding.length() == 0 || override) {
        encoding = compilation.getEncoding();
      }
      if (sourcelevel == null || sourcelevel.length() == 0 || override) {
        sourcelevel = compilation.getSourcelevel();
      }
      // Compilations after an overriding one are ignored.
      if (override) {
        break;
      }
    }

    // The merged result is never flagged custom, and the constructor canonicalizes its path lists.
    IPluginCompilation mergedCompilation = new PluginCompilation(finalId,
        encoding, sourcelevel,
        new ArrayList<String>(sourcepath), new ArrayList<String>(resourcepath), new ArrayList<String>(includes), new ArrayList<String>(excludes), new ArrayList<String>(tests),
        new ArrayList<String>(binarypath), new ArrayList<String>(classpath),
        new ArrayList<String>(bootpath),
        override);
    // This happens when every input is custom and has no source, binary or boot paths.
    if (isEmpty(mergedCompilation)) {
      return null;
    }
    return mergedCompilation;
  }

  /**
   * Filter properties ({@link String} keys with given prefix and all values) from input map
   * 
   * @param prefix Properties prefix filter
   * @param input Map with properties to filter
   * @param output Resultant map
   */
  public static void filterPropertiesByPrefix(String prefix, Map input, Map output) {
    // Keys are stored with the prefix stripped, so prefix "jtest." maps "jtest.home" to "home". An
    // empty prefix copies every String key, and existing output entries with the same key are
    // replaced.
    if (prefix == null || input == null || output == null) {
      return;
    }
    final int prefixLength = prefix.length();
    for (Object oEntry : input.entrySet()) {
      final Map.Entry entry = (Map.Entry) oEntry;
      final Object key = entry.getKey();
      // Non-String keys are skipped. Values are copied as they are, including null.
      if (!(key instanceof String)) {
        continue;
      }
      final String sKey = (String) key;
      final Object value = entry.getValue();
      if (sKey.startsWith(prefix)) {
        output.put(sKey.substring(prefixLength), value);
      }
    }
  }

  /**
   * Returns sDir unchanged, whether or not the directories could be created.
   */
  public static String makeDirsIfNotExist(final String sDir) {
    final File fDir = new File(sDir);
    if (!fDir.exists()) {
      //may fail
      fDir.mkdirs();
    }
    return sDir;
  }

  public static boolean isEmpty(Collection collection) {
    return collection == null || collection.isEmpty();
  }

  /**
   * Only binary, boot and source paths count; classpath, includes, excludes, tests, id and
   * encoding are ignored. None of these three lists may be null.
   */
  static boolean isEmpty(IPluginCompilation compilation) {
    return compilation.getBinarypath().isEmpty() && compilation.getBootpath().isEmpty() && compilation.getSourcepath().isEmpty();
  }

  /**
   * Add argument to argument list.
   * 
   * @param cmdLineArg
   *          The command line argument to be added to the list.
   * @param bArgValue
   *          The argument value to be added to the list.
   */
  private static void addArgToList(List<String> args, EArgToProperty cmdLineArg, Boolean bArgValue) {
    if (bArgValue == null) {
      return;
    }
    addArgToList(args, cmdLineArg, bArgValue.toString());
  }

  /**
   * Add argument to argument list.
   * 
   * @param cmdLineArg
   *          The command line argument to be added to the list.
   * @param sArgValue
   *          The argument value to be added to the list.
   */
  private static void addArgToList(List<String> args, EArgToProperty cmdLineArg, String sArgValue) {
    if (sArgValue == null) {
      return;
    }

    // A flag is added alone, and only when its value parses as true. "false" or any other text
    // adds nothing.
    if (cmdLineArg.isFlag()) {
      final Boolean value = Boolean.parseBoolean(sArgValue.trim());
      if (value) {
        args.add(cmdLineArg.getCmdlineArg());
      }
    } else {
      args.add(cmdLineArg.getCmdlineArg());
      args.add(sArgValue.trim());
    }
  }

  /**
   * Add list of arguments to argument list.
   * 
   * @param cmdLineArg
   *          The command line argument to be added to the list.
   * @param sArgValues
   *          The array of string values, each added to the list as a separate argument.
   */
  private static void addArgToList(List<String> args, EArgToProperty cmdLineArg, String[] sArgValues) {
    if (sArgValues == null || sArgValues.length == 0) {
      return;
    }
    // Null elements are skipped by the String overload.
    for (String sArgValue : sArgValues) {
      addArgToList(args, cmdLineArg, sArgValue);
    }
  }

  public static File storeLst(Collection<String> values, File tempDir, String name) {
    final String lstFileName = name + "." + FileUtil.LST;
    // If the name is taken, a numbered variant is used, such as "sources_0" before the extension.
    File lstFile = findSimilarFreeName(new File(tempDir, lstFileName));
    try (BufferedWriter buffWriter = new BufferedWriter(new FileWriter(lstFile));) {
      for (String line : values) {
        buffWriter.write(line);
        buffWriter.newLine();
      }
      buffWriter.flush();
    } catch (IOException ioe) {
      throw new RuntimeException("Cannot write list file " + lstFile, ioe);
    }
    return lstFile;
  }

  /**
   * Find non-existing similar name
   * 
   * @param file File to look similar for
   */
  public static synchronized File findSimilarFreeName(File file) {
    return findSimilarFreeName(file, false);
  }

  /**
   * Find non-existing similar name or last existing name.
   * 
   * @param file File to look similar for
   * @param returnLast <code>true</code> if last existing name should be returned <code>false</code> if non-existing name should be found
   */
  public static synchronized File findSimilarFreeName(final File file, boolean returnLast) {
    final String name = file.getName();
    // A name counts as a file when it exists as one or has a dot after its first character.
    // Otherwise it counts as a directory, which gets created.
    final boolean bIsFile = file.isFile() || name.indexOf('.') > 0;
    if (!file.exists()) {
      // A missing name is free as it stands, so it is returned unnumbered, even when returnLast is
      // set.
      if (!bIsFile) {
        file.mkdirs();
      }
      return file;
    }

    File nonExistingFile = file;
    String nameFormat = null;

    if (bIsFile) {
      final int extensionBegin = name.lastIndexOf('.');
      if (extensionBegin > 0) {
        // The number goes before the last extension, so "report.xml" tries "report_0.xml",
        // "report_1.xml" and so on. Directories and dotless names get a plain "_N" suffix.
        nameFormat = name.substring(0, extensionBegin) + "_%s" + name.substring(extensionBegin);
      }
    }
    if (nameFormat == null) {
      nameFormat = file.getName() + "_%s";
    }

    // Counting starts at 0 and stops at the first unused number.
    int i = -1;
    File parentDir = file.getParentFile();
    do {
      nonExistingFile = new File(parentDir, String.format(nameFormat, ++i));
    } while (nonExistingFile.exists());
    // Yields the highest existing numbered name, or the original when "_0" does not exist yet.
    if (returnLast) {
      if (i > 0) {
        return new File(parentDir, String.format(nameFormat, --i));
      } else {
        return file;
      }
    }
    // Directories are created before returning. Files are only named, not created.
    if (!bIsFile) {
      nonExistingFile.mkdirs();
      nonExistingFile.mkdir();
    }
    return nonExistingFile;
  }

  /**
   * @param dirs list of directories to convert
   * @return List of filename patterns that match everything within the specified paths. It will make strong assumption that all paths are directories and
   *         doesn't check this on file system.
   */
  public static List<String> makePatternsFromPaths(final List<String> dirs) {
    return makePatternsFromPaths(dirs, true);
  }

  /**
   * @param paths List of paths to convert
   * @return List of filename patterns that match everything within the specified paths.
   */
  public static List<String> makePatternsFromPaths(final List<String> paths, boolean implicitDir) {
    // Null or empty input gives an immutable empty list.
    if (paths == null || paths.isEmpty()) {
      return Collections.emptyList();
    }
    final List<String> patterns = new ArrayList<String>(paths.size());
    for (String path : paths) {
      patterns.add(makePatternFromPath(path, implicitDir));
    }
    return patterns;
  }

  /**
   * @param path String with path
   * @return path transformed to a filename pattern that will match all files within that path.
   */
  public static String makePatternFromPath(final String path, boolean implicitDir) {
    final String canonicalPath = FileUtil.toCanonicalPath(path);
    if (canonicalPath == null) {
      return path;
    }
    final File file = new File(canonicalPath);
    final String patternPath = canonicalPath.replace(File.separatorChar, '/');
    if (implicitDir || file.isDirectory()) {
      return patternPath + '/' + "**";
    }
    return patternPath;
  }

  /**
   * @param list a {@link List}
   * @return an empty list if list == null
   */
  public static <T> List<T> notNull(final List<T> list) {
    // Returns a new mutable list, so callers may add to the result.
    if (list == null) {
      return new ArrayList<T>(0);
    }
    return list;
  }

}
