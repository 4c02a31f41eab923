/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.common.nls;

import com.ellelia.xtest.common.nls.NLS;

import java.io.File;

/**
 * Base of the flow-analysis message classes: the texts come from the bundle next to the class
 * (see NLS); a resources directory may be named for texts kept outside.
 */
public class ExternalNLS extends NLS {

  private static volatile File _resourcesMainDirectory;

  public static void initExternalMessages( Class<?> messagesClass ) {
    initMessages( messagesClass );
  }

  public static void setResourcesMainDirectory( String sDirectory ) {
    _resourcesMainDirectory = sDirectory == null ? null : new File( sDirectory );
  }

  public static File getResourcesMainDirectory() {
    return _resourcesMainDirectory;
  }
}
