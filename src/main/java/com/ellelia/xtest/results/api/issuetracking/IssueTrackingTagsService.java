package com.ellelia.xtest.results.api.issuetracking;

import com.ellelia.xtest.services.api.IParasoftServiceContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The issue-tracker tags of the settings: the setting {@value #TAGS_KEY} names them, separated by commas
 * (for example <code>bug,task</code>). A test whose name, Javadoc or annotations carry one of these tags with an
 * id is associated with that issue.
 */
public class IssueTrackingTagsService implements IIssueTrackingTagsService
{
  public static final String TAGS_KEY = "issue.tracking.tags"; //$NON-NLS-1$

  private final String _sTags;

  public IssueTrackingTagsService( String sTags )
  {
    _sTags = sTags;
  }

  /**
   * @return the tags in the order the setting gives them, blank entries left out; a new list each time, which the
   *         caller may change
   */
  @Override
  public List<String> getAvailableTags()
  {
    List<String> tags = new ArrayList<String>();
    if( _sTags == null ) {
      return tags;
    }
    for( String sTag : _sTags.split( "," ) ) { //$NON-NLS-1$
      String sTrimmed = sTag.trim();
      if( !sTrimmed.isEmpty() ) {
        tags.add( sTrimmed );
      }
    }
    return tags;
  }

  /**
   * Makes the service of a context from its settings.
   */
  public static class Factory implements IIssueTrackingTagsService.Factory
  {
    @Override
    public IIssueTrackingTagsService getService( IParasoftServiceContext context )
    {
      Properties preferences = context != null ? context.getPreferences() : null;
      return new IssueTrackingTagsService( preferences != null ? preferences.getProperty( TAGS_KEY ) : null );
    }
  }
}
