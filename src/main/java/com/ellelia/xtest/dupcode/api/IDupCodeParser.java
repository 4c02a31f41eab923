package com.ellelia.xtest.dupcode.api;

import com.ellelia.xtest.common.api.IFileTestableInput;
import com.ellelia.xtest.common.api.ITestableInput;

import java.util.Iterator;
import java.util.List;

/**
 * Tokenizes the files of a language.
 */
public interface IDupCodeParser
{
  void parse( ITokenCollector collector, List<IFileTestableInput> files ) throws ParserException;

  /**
   * @return the files cut into the groups to parse at once
   */
  Iterator<List<ITestableInput>> getGroupingIterator( Iterator<ITestableInput> files );

  void cleanUp();
}
