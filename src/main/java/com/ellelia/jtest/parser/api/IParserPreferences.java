package com.ellelia.jtest.parser.api;

import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.util.Map;

/**
 * Specifies parser service preferences. Instances of implementing classes can be passed to a service instance in order to customize it.
 */
public interface IParserPreferences {

  /**
   * 
   * @return Maximum size of the parsing cache.
   */
  int getCacheMaxSize();

  /**
   * 
   * @return Whether result of parsing of a single file can be cached inside a service. 
   */
  boolean isCacheLocal();

  /**
   * 
   * @return Whether cached parsing results can be overwritten.
   */
  boolean isCacheOverwriting();

  /**
   * 
   * @return Whether parse errors should be ignored during processing of files.
   */
  boolean isIgnoreParseErrors();

  /**
   * 
   * @return Whether bindings should be resolved during parsing.
   */
  boolean isResolveBindings();
  
  /**
   * @return {@code true} if virtual topology is enabled or false otherwise.
   */
  boolean isVirtualMode();

  /**
   * @return The parasoft service context.
   */
  public IParasoftServiceContext getContext();

  /**
   * @return The limit used when parsing Java sources in batches.
   */
  public int getJavaBatchParseLimit();

  /**
   * 
   * @return Method declaration binding is supported or not
   */
  public boolean shouldSupportXMethodBindingMethodDeclaration();

  /**
   * 
   * @return indicates whether user-defined JUnit classes are included in
   * global analysis.
   */
  public boolean isIncludeUserdefinedJunitInGlobalAnalysis();
  
  /**
   * @return indicates whether global analysis is allowed despite compilation
   * errors.
   */
  public boolean isAllowCompilationErrorInGlobalAnalysis();
  
  /**
   * 
   * @return parser preference indicating if analyzer should reduce false positives.
   */
  public boolean isReduceFalsePositive();
  
  /**
   * XAST will build simple object model.
   * The simple mode has some limitation of syntax support but it is faster.
   * 
   * @return Should XAST use simple object model
   */
  public boolean isXASTSimpleMode();

  /** Keep XAST references/types/variables topology inside of the file. 
   *   {@code this.foo} its {@code this} will relate to the file's class and it will has correct superClass chain.
   * When flag is {@code false}, XAST presents only top level objects inside of a file, without any topology
   *  relationships. It is faster.
   * 
   * 
   * @return Should XAST use topology inside of files */
  public boolean keepXASTTopologyInFiles();
  
  /**
   * @return Parser compiler options.
   */
  Map<String, String> getParserCompilerOptions();

  /**
   * Factory for parser preferences instances.
   */
  public static class Factory {

    /**
     * 
     * @return Empty implementation of parser service preferences. All properties return default (neutral) values.
     */
    public static IParserPreferences getEmptyImplementation() {
      // Every call reads the same static field, so all callers share one object rather than
      // getting a fresh one. Callers needing other than the neutral values have to supply their
      // own implementation.
      return EmptyImplementation.INSTANCE;
    }
  }

}
