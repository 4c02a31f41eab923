/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.analyser.symbolic;

import com.ellelia.xtest.flowanalysis.cfg.expression.ISimpleLValue;

public interface ISimpleLValueRegionVisitor {

  void visit( ISimpleLValue variable, Region region );
}
