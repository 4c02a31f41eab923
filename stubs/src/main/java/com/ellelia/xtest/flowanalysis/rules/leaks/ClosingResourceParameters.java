/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: resource rules), which no part holds. */
package com.ellelia.xtest.flowanalysis.rules.leaks;

import java.io.InputStream;

/**
 * The settings of a rule about resources that are closed (freed) by a call.
 */
public class ClosingResourceParameters extends ResourceParameters {

  public ClosingResourceParameters( InputStream[] storeResourceModels ) {
    super( storeResourceModels );
  }
}
