/*
 * Implements the incremental analysis tools factory interface, but both methods throw
 * UnsupportedOperationException for any input. Neither a per-file cache directory nor a repository
 * group can be obtained from this class.
 */
package com.ellelia.jtest.flowanalyzer.cfgbuilder;

import com.ellelia.xtest.common.api.ITestableInput;
import com.ellelia.xtest.flowanalysis.incremental.IIncrementalAnalysisToolsFactory;
import com.ellelia.xtest.flowanalysis.incremental.RepositoryGroup;

import java.io.File;

public class JavaIncrementalAnalysisToolsFactory implements IIncrementalAnalysisToolsFactory {

  public File getPerFileCacheDir(ITestableInput input) {
    throw new UnsupportedOperationException("Not Implemented YET");
  }

  public RepositoryGroup createRepositoryGroup() {
    throw new UnsupportedOperationException("Not Implemented YET");
  }
}
