/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: language binding of the analysis), which no part holds. */
package com.ellelia.xtest.flowanalysis.checker;

import com.ellelia.xtest.flowanalysis.analyser.IPresentationProvider;

/**
 * Builds the descriptions of the elements of a violation's path.
 */
public abstract class AbstractElementDescriptorsBuilder {

  private final IPresentationProvider _presentationProvider;
  private final IDescriptorTypeChangeListener _listener;

  protected AbstractElementDescriptorsBuilder( IPresentationProvider presentationProvider, IDescriptorTypeChangeListener listener ) {
    _presentationProvider = presentationProvider;
    _listener = listener;
  }
}
