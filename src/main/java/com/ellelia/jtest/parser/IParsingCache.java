package com.ellelia.jtest.parser;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.common.IParsedUnit;

import java.util.Iterator;
import java.util.List;

/**
 * Cache of syntax tree of parsed java files.
 */
public interface IParsingCache {

  /**
   * Returns syntax tree of processed java file.
   * If syntax tree has not been cached yet, it will be parsed now.
   * 
   * @param <T> type of processed file
   * @param <Y> type of syntax tree of processed file
   * @param file java resource to parse
   * @param parser used to parse file and create syntax tree representation
   * @return syntax tree of java resource
   */
  public <T extends IFile, Y extends IParsedUnit> IParsedUnitWrapper<Y> get(T file, IParser<T, Y> parser);

  /**
   * Iterator counterpart of get() for a list of files; each element is a wrapper produced with the
   * given parser.
   */
  public <T extends IFile, Y extends IParsedUnit> Iterator<IParsedUnitWrapper<Y>> getAll(List<T> file, IParser<T, Y> parser);

}
