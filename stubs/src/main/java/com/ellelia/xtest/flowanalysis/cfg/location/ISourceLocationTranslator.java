/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.location;

import com.ellelia.xtest.common.api.ITestableInput;

/**
 * The analysed input that a source location lies in.
 */
public interface ISourceLocationTranslator {

  ITestableInput getTestableInput( SourceLocation location );
}
