package com.ellelia.jtest.standards.rules.framework;

import com.ellelia.xtest.common.UIO;
import com.ellelia.xtest.logging.api.ParasoftLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

/**
 * Subclasses only locate the rule documentation; reading and decoding stay in the final getHelp.
 */
public abstract class AbstractContextHelp {
  
  /**
   * Logger
   */
  protected static final ParasoftLogger LOGGER = ParasoftLogger.getLogger( AbstractContextHelp.class );

  /**
   * Returns the URL of the documentation file for the given rule.
   * 
   * @param ruleId
   * -the rule identifier
   * @return result rule documentation URL or null
   * @throws IOException
   */
  public abstract URL getRuleDocUrl(String ruleId)throws IOException;
  
  /**
  * Returns the help content read from the rule documentation file.
  * 
  * @param ruleId
  * -the rule identifier
  * @return the help content decoded as UTF-8, or null if not available.
  */
  public final String getHelp( String ruleId ) {
    try {
      URL ruleDocUrl = getRuleDocUrl( ruleId );
      if( ruleDocUrl == null ){
        LOGGER.debug( "Cannot find rule doc url in " + ruleId );
        return null;
      }
      // The URL's path is read as a local file, and its bytes are decoded as UTF-8.
      return new String( UIO.toByteArray( new File( ruleDocUrl.getPath() ) ), "UTF-8" );
    }
    catch( FileNotFoundException ioe ) {
      // ignore it - there is no related context help,
      // in that case help content is always empty
    }
    catch( Exception ioe ) {
      LOGGER.error( ioe );
    }
    // Reached after any caught exception. A missing file is not logged; other failures are logged
    // as errors.
    return null;
  }
}
