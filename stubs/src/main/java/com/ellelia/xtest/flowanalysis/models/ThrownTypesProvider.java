/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: language binding of the analysis), which no part holds. */
package com.ellelia.xtest.flowanalysis.models;

import com.ellelia.xtest.flowanalysis.analyser.IThrownTypesProvider;

/**
 * The thrown types of library methods as the models files give them.
 */
public class ThrownTypesProvider implements IThrownTypesProvider {
}
