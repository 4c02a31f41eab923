package com.ellelia.jtest.parser.api.processor;

import com.ellelia.jtest.parser.api.IParsedUnitWrapper;
import com.ellelia.jtest.parser.api.common.IParsedUnit;
import com.ellelia.xtest.services.api.IParasoftService;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.IParasoftServiceFactory;

/**
 * Interface that is used for processing units that are parsed by parsers.
 *
 */
public interface IParsedUnitProcessor extends IParasoftService {

  /**
   * Processes a unit that was parsed by an IUnitParser.
   * @param i_unit Unit that has been parsed by the unit parser.
   */
  void process(IParsedUnitWrapper<IParsedUnit> i_unit);

  /**
   * Notifies processor that process action in all files processing is finished.
   */
  void finished();

  /**
   * Notifies processor that some file data is going to be cleaned-up.
   */
  void processedDataCleanUp();

  /**
   * Checks if this IParsedUnitProcessor should be executed, e.g. it is capable of processing units in which project is opened.
   * @return true if this IParsedUnitProcessor is ready to process units in which project is open, false otherwise.
   */
  boolean isEnabled();


  //////////////////////////////////////////////////////////////////////////////
  // Inner classes
  //

  /**
   * Factory for creating instances of {@link IParsedUnitProcessor}.
   */
  public static interface Factory extends IParasoftServiceFactory<IParsedUnitProcessor, IParasoftServiceContext> {
    // inherited method declarations
  }
}
