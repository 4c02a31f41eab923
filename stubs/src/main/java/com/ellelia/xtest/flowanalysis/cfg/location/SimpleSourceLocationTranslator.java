/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.location;

import com.ellelia.xtest.common.api.ITestableInput;

import java.io.File;
import java.util.Map;

/**
 * Finds the input of a location by the location's file.
 */
public class SimpleSourceLocationTranslator implements ISourceLocationTranslator {

  private final Map<File, ? extends ITestableInput> _inputs;

  public SimpleSourceLocationTranslator( Map<File, ? extends ITestableInput> inputs ) {
    _inputs = inputs;
  }

  @Override
  public ITestableInput getTestableInput( SourceLocation location ) {
    if( location == null || location.getFile() == null ) {
      return null;
    }
    ITestableInput input = _inputs.get( location.getFile() );
    return input != null ? input : _inputs.get( location.getFile().getAbsoluteFile() );
  }
}
