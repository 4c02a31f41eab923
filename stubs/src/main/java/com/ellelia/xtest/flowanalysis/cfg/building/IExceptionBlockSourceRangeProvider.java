/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis), which no part holds. */
package com.ellelia.xtest.flowanalysis.cfg.building;

import com.ellelia.xtest.flowanalysis.cfg.location.SourceLocation;

/**
 * Where a block (scope, try, catch, finally) starts and ends in the source.
 */
public interface IExceptionBlockSourceRangeProvider {

  SourceLocation getStartLocation();

  SourceLocation getEndLocation();
}
