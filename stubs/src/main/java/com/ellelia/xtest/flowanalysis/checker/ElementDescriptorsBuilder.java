/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: language binding of the analysis), which no part holds. */
package com.ellelia.xtest.flowanalysis.checker;

import com.ellelia.xtest.flowanalysis.analyser.IPresentationProvider;

/**
 * The element descriptions builder of languages that need nothing of their own.
 */
public class ElementDescriptorsBuilder extends AbstractElementDescriptorsBuilder {

  public ElementDescriptorsBuilder( IPresentationProvider presentationProvider, IDescriptorTypeChangeListener listener ) {
    super( presentationProvider, listener );
  }
}
