/*
 * Gives the parser its settings, read from the preferences of a service context. Mode, cache
 * overwriting, cache count, method-declaration support, simple mode, binding resolution and
 * compiler options are fixed at construction. Most boolean flags are read again on every call,
 * virtual mode is read once on first use, and the batch limit is resolved on first use unless a
 * positive one was passed in. The cache size is derived from half the JVM's maximum heap, split
 * across the caches the mode implies.
 */
package com.ellelia.jtest.parser.service;

import com.ellelia.jtest.parser.api.IParserPreferences;
import com.ellelia.xtest.common.parallel.ParallelPreferences;
import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Parser preferences.
 */
public class ParserPreferences implements IParserPreferences {

  /**
   * Newer keys use the short prefix, while the public property names keep the longer legacy one.
   */
  private static final String PREFIX = "jtest.parser.";
  private static final String LEGACY_PREFIX = "com.ellelia.xtest.standards.api.java.";

  private static final String SKIPJSP_NAME = "skipjsp";
  /**
   * Property defining whether JSP files should be skipped.
   */
  public static final String SKIPJSP = LEGACY_PREFIX + SKIPJSP_NAME;
  private static final String REDUCE_FALSE_POSITIVE_ERRORS_NAME = "reduceFalsePositive";
  /**
   * Property defining whether false positives should be reduced.
   */
  public static final String REDUCE_FALSE_POSITIVE_ERRORS = LEGACY_PREFIX + REDUCE_FALSE_POSITIVE_ERRORS_NAME;
  private static final String IGNORE_GLOBAL_ANALYSIS_NAME = "ignoreGlobalAnalysisRules";
  public static final String IGNORE_GLOBAL_ANALYSIS = LEGACY_PREFIX + IGNORE_GLOBAL_ANALYSIS_NAME;
  private static final String INCLUDE_USERDEFINED_JUNIT_GLOBAL_ANALYSIS_NAME = "includeUserdefinedJunitGlobalAnalysis";
  public static final String INCLUDE_USERDEFINED_JUNIT_GLOBAL_ANALYSIS = LEGACY_PREFIX + INCLUDE_USERDEFINED_JUNIT_GLOBAL_ANALYSIS_NAME;
  private static final String ALLOW_COMPILATION_ERRORS_IN_GLOBAL_ANALYSIS_NAME = "allCompilationErrorsInGlobalAnalysis";
  public static final String ALLOW_COMPILATION_ERRORS_IN_GLOBAL_ANALYSIS = LEGACY_PREFIX + ALLOW_COMPILATION_ERRORS_IN_GLOBAL_ANALYSIS_NAME;
  private static final String IGNORE_CODE_DUP_ANALYSIS_NAME = "ignoreCodeDupAnalysisRules";
  public static final String IGNORE_CODE_DUP_ANALYSIS = LEGACY_PREFIX + IGNORE_CODE_DUP_ANALYSIS_NAME;
  private static final String KEEP_XAST_TOPOLOGY_IN_FILES = LEGACY_PREFIX + "keepXASTTopologyInFiles";
  private static final String ROOT_DIRECTORY_XAST_TOPOLOGY = LEGACY_PREFIX + "rootDirectoryXASTTopology";
  private static final String _CACHE_MODE = PREFIX + "cache.mode";
  private static final String _FORCE_CACHE_MAX_SIZE = PREFIX + "cache.force.max.size";
  private static final String _FORCE_CACHE_OVERWRITE = PREFIX + "cache.force.overwrite";
  private static final String _JAVA_BATCH_PARSE_LIMIT = PREFIX + "java.batch.parse.limit";
  private static final String _IGNORE_PARSE_ERRORS = PREFIX + "ignoreParseErrors";
  private static final String _INCLUDE_RUNNING_VM_BOOTCLASSPATH = PREFIX + "includeRunningVMBootclasspath";
  private static final String _JAVA_COMPILER_OPTIONS = PREFIX + "java.compiler.options";
  private static final String _JAVA_XAST_XMETHODBINDING_GETMETHODDECLARATION = PREFIX + "java.xast.xmethodbinding.getMethodDeclaration";
  private static final String _JAVA_XAST_SIMPLE_MODE = PREFIX + "java.xast.simpleMode";
  private static final String _JAVA_AST_RESOLVE_BINDINGS = PREFIX + "java.ast.resolveBindings";
  private static final String _JAVA_XAST_ = PREFIX + "java.xast.xmethodbinding.getMethodDeclaration";
  /**
   * Assumed bytes per cached parsed unit (204800 = 200 KiB), used to turn the memory budget into
   * an entry count.
   */
  private static final long _AVG_NODE_SIZE = 204800;
  /**
   * Parser Mode
   */
  public enum PARSER_MODE {
    /**
     * Parser is enabled, its cache is shared for all threads of the engine.
     */
    ENABLED,
    /**
     * Parser is disabled.
     */
    DISABLED,
    /**
     * Parser is enabled but in local caching mode, separate thread based caches are created.
     */
    LOCAL,
    /**
     * Default mode. Equivalent to ENABLED.
     */
    DEFAULT;

    /**
     * Matching ignores case, and null or any unknown text falls back to DEFAULT: "LOCAL" gives
     * LOCAL, "on" gives DEFAULT.
     */
    public static PARSER_MODE getMode(String mode) {
      if (mode == null) {
        return DEFAULT;
      }
      mode = mode.toLowerCase();
      if ("enabled".equals(mode)) {
        return ENABLED;
      } else if ("disabled".equals(mode)) {
        return DISABLED;
      } else if ("local".equals(mode)) {
        return LOCAL;
      }
      return DEFAULT;

    }

  }

  /**
   * The parser cache is legitimate to use up to this percentage of the total memory allowed for the engine.
   */
  private static final float _CACHE_MEMORY_FACTOR = 0.5f;
  /**
   * Computed once when the class loads, from the heap limit the JVM reports at that moment.
   */
  private static final long _MAX_MEMORY = (long) (Runtime.getRuntime().maxMemory() * _CACHE_MEMORY_FACTOR);
  private final IParasoftServiceContext _config;
  private final int _maxCachesCount;
  private final PARSER_MODE _mode;
  private final boolean _overwriting;
  /**
   * Here -1 means not yet resolved; getJavaBatchParseLimit replaces it on first use with a
   * positive value.
   */
  private int _batchParseLimit = -1;
  private boolean _bSimpleMode = false;
  private final Map<String, String> _hCompilerOptions;
  private boolean _bSupportMethodDeclaration = true;
  private boolean _bResolveBindings = true;
  private boolean _bIsVirtualModeEnabled = false;
  /**
   * Tracks whether the virtual-mode property has been read, so isVirtualMode reads it once and
   * then returns the stored answer.
   */
  private boolean _bIsVirtualModeInitialized = false;

  /**
   * Property enabling the virtual mode.
   */
  public static final String VIRTUAL_MODE = LEGACY_PREFIX + "virtual_mode";

  /**
   * Create the parser configuration based on the given server configuration.
   *
   * @param configuration The parasoft server configuration.
   */
  @SuppressWarnings("boxing")
  public ParserPreferences(IParasoftServiceContext configuration) {
    _config = configuration;
    // The mode must be set before isCacheLocal is used just below, since that method reads it.
    _mode = PARSER_MODE.getMode(_config.getPreferences().getProperty(_CACHE_MODE));
    _overwriting = Boolean.valueOf(_config.getPreferences().getProperty(_FORCE_CACHE_OVERWRITE));
    if (isCacheLocal()) {
      // In local mode each worker thread gets its own cache, so the number of caches equals the
      // maximum thread count, and getCacheMaxSize divides the budget by it.
      _maxCachesCount = new ParallelPreferences(configuration).getMaxThreadsCount();
    } else {
      _maxCachesCount = 1;
    }
    // Each default (true, false, true) stays unless its key is present; Boolean.valueOf gives
    // false for anything but "true" in any case, so a present but odd value turns the flag off.
    if (_config.getPreferences().containsKey(_JAVA_XAST_XMETHODBINDING_GETMETHODDECLARATION)) {
      _bSupportMethodDeclaration = Boolean.valueOf(_config.getPreferences().getProperty(_JAVA_XAST_XMETHODBINDING_GETMETHODDECLARATION));
    }
    if (_config.getPreferences().containsKey(_JAVA_XAST_SIMPLE_MODE)) {
      _bSimpleMode = Boolean.valueOf(_config.getPreferences().getProperty(_JAVA_XAST_SIMPLE_MODE));
    }
    if (_config.getPreferences().containsKey(_JAVA_AST_RESOLVE_BINDINGS)) {
      _bResolveBindings = Boolean.valueOf(_config.getPreferences().getProperty(_JAVA_AST_RESOLVE_BINDINGS));
    }
    // Parsed once; a missing property gives an empty map.
    _hCompilerOptions = new HashMap<>();
    String sOptions = _config.getPreferences().getProperty(_JAVA_COMPILER_OPTIONS);
    _hCompilerOptions.putAll(ParserPreferencesUtil.parseCompilerOptions(sOptions));
  }

  /**
   * Create the parser configuration based on the given parasoft server configuration
   * and with limited batch parsing size.
   *
   * @param config The parasoft server configuration.
   * @param batchParsingLimit The batch parsing limit
   */
  public ParserPreferences(IParasoftServiceContext config, int batchParsingLimit) {
    this(config);
    // Only a positive limit takes effect later; zero or a negative value makes
    // getJavaBatchParseLimit fall back to the property.
    _batchParseLimit = batchParsingLimit;
  }

  /**
   * Create the parser configuration based on the given parasoft server configuration
   * with limited batch parsing size and flag determining if simple mode should be used or not.
   *
   * @param config The parasoft server configuration.
   * @param batchParsingLimit The batch parsing limit
   * @param simpleMode The simpleMode value.
   */
  public ParserPreferences(IParasoftServiceContext config, int batchParsingLimit, boolean simpleMode) {
    this(config, batchParsingLimit);
    // This overrides whatever simple-mode value the delegated constructor read from the
    // preferences.
    _bSimpleMode = simpleMode;
  }

  @Override
  public int getCacheMaxSize() {
    // A disabled parser still gets a cache, holding a single entry.
    if (_mode == PARSER_MODE.DISABLED) {
      return 1;
    }
    // A forced size applies only when it parses and is positive; text that is not a number, zero
    // or a negative value falls through to the computed size.
    Long forcedSize = parseLong(_config.getPreferences().getProperty(_FORCE_CACHE_MAX_SIZE));
    if (forcedSize != null && forcedSize > 0) {
      return forcedSize.intValue();
    }
    long cachesCount;
    // ENABLED and DEFAULT both share one cache, so they get the whole budget.
    if (_mode == PARSER_MODE.LOCAL) {
      cachesCount = _maxCachesCount;
    } else {
      cachesCount = 1;
    }
    long totalMemToAvgNodeSizeRation = _MAX_MEMORY / _AVG_NODE_SIZE;
    // With a 4 GiB heap, the budget is 2147483648 bytes, which divided by 204800 gives 10485
    // entries; LOCAL mode with 8 threads gives 10485 / 8 = 1310 per cache.
    return (int) (totalMemToAvgNodeSizeRation / cachesCount);
  }

  @Override
  public int getJavaBatchParseLimit() {
    if (_batchParseLimit > 0) {
      return _batchParseLimit;
    }
    Integer batchParseLimit = parseInteger(_config.getPreferences().getProperty(_JAVA_BATCH_PARSE_LIMIT));
    // The assignment stores the result, so the property is read only once: "25" gives 25, while a
    // missing, non-numeric or non-positive value gives 1.
    return _batchParseLimit = (batchParseLimit != null && batchParseLimit > 0) ? batchParseLimit : 1;
  }

  public final boolean isAllowCompilationErrorInGlobalAnalysis() {
    // Read on every call, so later changes to the context preferences take effect.
    return Boolean.valueOf(_config.getPreferences().getProperty(ALLOW_COMPILATION_ERRORS_IN_GLOBAL_ANALYSIS));
  }

  @Override
  public boolean isCacheLocal() {
    if(_mode == PARSER_MODE.LOCAL) return true;
    else return false;
  }

  @Override
  public boolean isCacheOverwriting() {
    return _overwriting;
  }

  @SuppressWarnings("boxing")
  @Override
  public boolean isIgnoreParseErrors() {
    return Boolean.valueOf(_config.getPreferences().getProperty(_IGNORE_PARSE_ERRORS));
  }

  public boolean isIncludeRunningVMBootclasspath() {
    return Boolean.valueOf(_config.getPreferences().getProperty(_INCLUDE_RUNNING_VM_BOOTCLASSPATH));
  }

  public final boolean isIncludeUserdefinedJunitInGlobalAnalysis() {
    return Boolean.valueOf(_config.getPreferences().getProperty(INCLUDE_USERDEFINED_JUNIT_GLOBAL_ANALYSIS));
  }

  @SuppressWarnings("boxing")
  public boolean isReduceFalsePositive() {
    // This builds the same key that setReduceFalsePositive writes, so a value set there is what
    // this returns.
    return Boolean.valueOf(_config.getPreferences().getProperty(LEGACY_PREFIX + REDUCE_FALSE_POSITIVE_ERRORS_NAME));
  }

  @SuppressWarnings("boxing")
  public boolean isSkipJSPFiles() {
    return Boolean.valueOf(_config.getPreferences().getProperty(LEGACY_PREFIX + SKIPJSP_NAME));
  }

  @Override
  public boolean isXASTSimpleMode() {
    return _bSimpleMode;
  }

  @SuppressWarnings("boxing")
  public boolean keepXASTTopologyInFiles() {
    return Boolean.valueOf(_config.getPreferences().getProperty(KEEP_XAST_TOPOLOGY_IN_FILES));
  }

  @Override
  public boolean shouldSupportXMethodBindingMethodDeclaration() {
    return _bSupportMethodDeclaration;
  }

  public void setReduceFalsePositive(boolean state) {
    // Writes into the shared context preferences, so every ParserPreferences built on the same
    // context sees the change.
    _config.getPreferences().setProperty(REDUCE_FALSE_POSITIVE_ERRORS, Boolean.toString(state));
  }

  /**
   * Whether AST bindings should be resolved.
   */
  @Override
  public boolean isResolveBindings() {
    return _bResolveBindings;
  }

  @Override
  public IParasoftServiceContext getContext() {
    return _config;
  }

  @Override
  public Map<String, String> getParserCompilerOptions() {
    // Returns the map built at construction itself, so changes a caller makes to it are visible to
    // later callers.
    return _hCompilerOptions;
  }

  @Override
  public boolean isVirtualMode() {
    if (!_bIsVirtualModeInitialized) {
      _bIsVirtualModeEnabled = Boolean.parseBoolean(_config.getPreferences().getProperty(VIRTUAL_MODE));
      _bIsVirtualModeInitialized = true;
    }
    return _bIsVirtualModeEnabled;
  }

  /** Parses the preference value, returns null if missing or not a number. */
  private static Long parseLong(String sValue) {
    if (sValue == null) {
      return null;
    }
    try {
      // Trimming lets values with spaces around them parse: " 500 " gives 500.
      return Long.valueOf(sValue.trim());
    } catch (NumberFormatException e) {
      return null;
    }
  }

  /** Parses the preference value, returns null if missing or not a number. */
  private static Integer parseInteger(String sValue) {
    if (sValue == null) {
      return null;
    }
    try {
      return Integer.valueOf(sValue.trim());
    } catch (NumberFormatException e) {
      return null;
    }
  }
}
