/*
 * Supplies one shared set of parser preferences with fixed answers: a context whose preferences
 * start as an empty Properties, a cache size of zero, a batch limit of one, no compiler options,
 * and fixed flags.
 */
package com.ellelia.jtest.parser.api;

import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.util.Map;
import java.util.Properties;

class EmptyImplementation implements IParserPreferences {

  /**
   * The only instance; the private constructor stops any other from being made.
   */
  static final IParserPreferences INSTANCE = new EmptyImplementation();

  private EmptyImplementation() {
  }

  public IParasoftServiceContext getContext() {
    return _EMPTY_CONTEXT;
  }

  /**
   * One anonymous context is shared by every caller, so anything stored in its Properties is seen
   * by all later callers.
   */
  private static final IParasoftServiceContext _EMPTY_CONTEXT = new IParasoftServiceContext() {
    private final Properties _props = new Properties();

    public Properties getPreferences() {
      return _props;
    }
  };

  public int getCacheMaxSize() {
    return 0;
  }

  public int getJavaBatchParseLimit() {
    return 1;
  }

  public boolean isAllowCompilationErrorInGlobalAnalysis() {
    return false;
  }

  public boolean isCacheLocal() {
    return false;
  }

  public boolean isCacheOverwriting() {
    return false;
  }

  public boolean isIgnoreParseErrors() {
    return false;
  }

  public boolean isIncludeUserdefinedJunitInGlobalAnalysis() {
    return false;
  }

  public boolean isReduceFalsePositive() {
    return false;
  }

  public boolean isXASTSimpleMode() {
    return false;
  }
  
  public boolean keepXASTTopologyInFiles() {
    return false;
  }
  public boolean isVirtualMode() {
    return false;
  }
  /**
   * Returns null rather than an empty map, so callers that iterate the result need a null check.
   */
  public Map<String, String> getParserCompilerOptions() {
    return null;
  }
  public boolean shouldSupportXMethodBindingMethodDeclaration() {
    return true;
  }
  public boolean isResolveBindings() {
    return true;
  }

}
