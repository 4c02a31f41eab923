package com.ellelia.xtest.configuration.rules;

import com.ellelia.xtest.configuration.api.rules.IRuleDescriptionProvider;
import com.ellelia.xtest.logging.api.ParasoftLogger;
import com.ellelia.xtest.services.api.IParasoftServiceContext;
import com.ellelia.xtest.services.api.ServiceUtil;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Finds the documentation file (<code>&lt;ruleId&gt;.html</code>) of a rule: in the given folder, else
 * in the rules source folder (or its <code>doc</code> subfolder) of a description provider of the
 * rule's analyzer.
 */
public class RuleDocumentationHelper {

  private static final ParasoftLogger _LOGGER = ParasoftLogger.getLogger( RuleDocumentationHelper.class );

  private static final String _DOC_EXTENSION = ".html"; //$NON-NLS-1$

  private final String _sRuleId;

  private final String _sAnalyzerId;

  private final String _sDocDir;

  private final IParasoftServiceContext _context;

  /**
   * @param sDocDir a folder to look in first, or null
   */
  public RuleDocumentationHelper( String sRuleId, String sAnalyzerId, String sDocDir, IParasoftServiceContext context ) {
    _sRuleId = sRuleId;
    _sAnalyzerId = sAnalyzerId;
    _sDocDir = sDocDir;
    _context = context;
  }

  /**
   * @return the path of the rule's documentation file, or null when none is found
   */
  public String getRuleDocLocation() {
    if( _sRuleId == null ) {
      return null;
    }
    String sFileName = _sRuleId + _DOC_EXTENSION;
    if( _sDocDir != null ) {
      File doc = new File( _sDocDir, sFileName );
      if( doc.isFile() ) {
        return doc.getAbsolutePath();
      }
    }
    for( IRuleDescriptionProvider provider : ServiceUtil.getServices( IRuleDescriptionProvider.class, _context ) ) {
      if( provider == null || _sAnalyzerId == null || !_sAnalyzerId.equals( provider.getAnalyzerId() ) ) {
        continue;
      }
      File sourceDir = toFile( provider.getRulesSourceDir() );
      if( sourceDir == null ) {
        continue;
      }
      for( File doc : new File[] { new File( new File( sourceDir, "doc" ), sFileName ), new File( sourceDir, sFileName ) } ) { //$NON-NLS-1$
        if( doc.isFile() ) {
          return doc.getAbsolutePath();
        }
      }
    }
    return null;
  }

  private static File toFile( URL url ) {
    if( url == null || !"file".equals( url.getProtocol() ) ) { //$NON-NLS-1$
      return null;
    }
    try {
      return new File( url.toURI() );
    }
    catch( URISyntaxException | IllegalArgumentException exc ) {
      _LOGGER.warn( "Invalid rules source folder " + url, exc ); //$NON-NLS-1$
      return null;
    }
  }
}
