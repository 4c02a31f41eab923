package com.ellelia.jtest.parser;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.context.api.IJtestCompilation;
import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.common.IParsedUnit;

import java.util.List;

/**
 * Provides possibility to parse one java or all java resources located in project.
 */
public interface IParser<T extends IFile, Y extends IParsedUnit> {

  /**
   * A handler to process parsed files.
   */
  public interface IRequestor<T extends IFile, Y extends IParsedUnit> {

    /**
     * Performs some action on parse {@code unit} which was parsed from {@code file}.
     * 
     * @param file resource which was parsed
     * @param unit result of parsing operation
     */
    void accept(T file, IParsedUnitWrapper<Y> unit);

  }

  /**
   * Prepare all necessary resources for parsing project's java files that will be provided after calling this method. For some languages, the
   * parser may choose to wait the immediate call of 'parseAll' method since it may need to collect necessary resources from the compilation. While
   * more resources will be found along with the parsing process.
   * 
   * @param compilation java sources and classses information of a project.
   */
  public void prepare(IJtestCompilation compilation);

  /**
   * Parse all java files of the project
   * 
   * @param handler handler of parsed resource and its parsing result
   */
  public void parseAll(List<T> files, IParser.IRequestor<T, Y> handler);

  /**
   * Parse java {@code file}.
   * 
   * @param file java resource file to parse
   * @return object holding result of parsing source
   */
  public IParsedUnitWrapper<Y> parse(T file);

}
