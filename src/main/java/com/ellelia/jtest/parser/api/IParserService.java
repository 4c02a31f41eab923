package com.ellelia.jtest.parser.api;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJtestCompilation;
import com.ellelia.jtest.parser.api.common.IParsedUnit;
import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.results.api.ISetupResult;
import com.ellelia.xtest.services.api.IParasoftService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.IParasoftServiceFactory;

import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Service for parsing files.  Each method has the file input as
 * a parameter.
 * This api also has an iterator method that will take an Iterator of inputs and
 * return an iterator of wrappers for the parsed files.
 */
public interface IParserService extends IParasoftService {

  /**
   * The clean up call is used by service manager to notify the factory that 
   * cleanup should be performed.
   */
  void cleanUp();

  /**
   * Cleans up parsing cache.
   */
  void cleanUpLocal();

  /**
   * Parses the input {@code file}.  
   * 
   * @param file the file to parse
   * @return the parser representing the parse.
   */
  <T extends IParsedUnit> IParsedUnitWrapper<T> getNodeWrapper(IFile file);

  /**
   * Parses the input {@code file} and supports AST Recovery.  
   * 
   * @param file the file to parse
   * @param bRecoverAST whether or not to support error recovery in the node provider.
   * @return the parser representing the parse.
   */
  <T extends IParsedUnit> IParsedUnitWrapper<T> getNodeWrapper(IFile file,
                                                                        boolean bRecoverAST);

  /**
   * Parses the input {@code inputs}.
   * 
   * @param inputs the iterator of files to parse.
   * @return iterator of parsers representing the parsed files.
   */
  Iterator<IParsedUnitWrapper<IParsedUnit>> getNodeWrappers(Iterator<ITestableInput> inputs);

  /**
   * Parses the input {@code inputs}.
   * 
   * @param inputs the iterator of files to parse.
   * @param bSemanticMode whether analyzers need the XExpression topology or
   * can use simple parsing mode.
   * @return iterator of parsers representing the parsed files.
   */
  Iterator<IParsedUnitWrapper<IParsedUnit>> getNodeWrappers(Iterator<ITestableInput> inputs, boolean bSemanticMode);

  /**
   * Parses the input {@code inputs}.
   * 
   * @param inputs the iterator of files to parse.
   * @param bSemanticMode whether analyzers need the XExpression topology or
   * can use simple parsing mode.
   * @param numThreads the number of threads to run in parallel.
   * @return iterator of parsers representing the parsed files.
   */
  Iterator<IParsedUnitWrapper<IParsedUnit>> getNodeWrappers(Iterator<ITestableInput> inputs, boolean bSemanticMode,
                                                                     int numThreads);

  /**
   * Parses the input {@code inputs}.
   * 
   * @param inputs the iterator of files to parse.
   * @param bSemanticMode whether analyzers need the XExpression topology or
   * can use simple parsing mode.
   * @param numThreads the number of threads to run in parallel.
   * @param bRecoverAST whether or not to support error recovery in the node provider.
   * @return iterator of parsers representing the parsed files.
   */
  Iterator<IParsedUnitWrapper<IParsedUnit>> getNodeWrappers(Iterator<ITestableInput> inputs, boolean bSemanticMode,
                                                                     int numThreads, boolean bRecoverAST);

  /**
   * Checks if given class is present in bootpath.
   * 
   * @param compilation A compilation used for class search.
   * @param className Name of class to search in bootpath.
   * @return true if given class is present in bootpath, false otherwise.
   */
  boolean isClassPresentInBootpath(@Nonnull IJtestCompilation compilation, @Nonnull String className);

  /**
   * @return true if service caches parsing results locally (within the service), false otherwise.
   */
  boolean isCacheLocalEnabled();

  /**
   * @return List of setup problems created when parser service was initialized.
   */
  List<ISetupResult> getInternalSetupProblems();

  /**
   * Internal parsing service factory type.
   */
  public interface Factory extends IParasoftServiceFactory<IParserService, IParasoftServiceContext> {}
}
