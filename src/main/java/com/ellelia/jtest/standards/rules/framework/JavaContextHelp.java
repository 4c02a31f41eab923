/*
 * Maps a rule id to its help file among the plugin's resources: for example "A.B" becomes
 * chelp/A_B.key, resolved through RulesActivator; getHelp then reads that URL's path as UTF-8.
 */
package com.ellelia.jtest.standards.rules.framework;

import com.ellelia.jtest.standards.rules.RulesActivator;

import java.io.IOException;
import java.net.URL;

public class JavaContextHelp extends AbstractContextHelp {

  private static final String CHELP = "chelp/";
  private static final String HELP_EXT = ".key";

  // Resolves chelp/<rule id with dots replaced by underscores>.key
  @Override
  public URL getRuleDocUrl( String ruleId ) throws IOException {
    String keyFileName = ruleId.replace( '.', '_' ) + HELP_EXT;
    RulesActivator plugin = RulesActivator.getInstance();
    return plugin.findResolved( CHELP + keyFileName );
  }

}
