/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: language binding of the analysis), which no part holds. */
package com.ellelia.xtest.flowanalysis.checker;

import com.ellelia.xtest.flowanalysis.analyser.IThrownTypesProvider;
import com.ellelia.xtest.repository.api.IArchivist;

/**
 * The language's precomputed library graphs (an archive, or null) and its thrown types.
 */
public interface IFALanguageModelProvider {

  IArchivist getCfgModels();

  IThrownTypesProvider getThrownTypesProvider();
}
