package com.ellelia.xtest.common.issuetracking;

import com.ellelia.xtest.results.api.IAttributedResult;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Associates results with issue tracker items (a bug, a task, a requirement ...). The ids of one
 * tag type are kept in the result's attribute <code>assoc.&lt;type&gt;</code>, comma separated, each
 * id once, in the order they were added.
 */
public final class IssueTrackingTagsUtil
{
  private static final String _ATTRIBUTE_PREFIX = "assoc."; //$NON-NLS-1$
  private static final String _SEPARATOR = ","; //$NON-NLS-1$

  private IssueTrackingTagsUtil()
  {
  }

  /**
   * Adds the id to the associations of the tag type; blank ids are skipped and ids are trimmed.
   */
  public static void addAssociation( IAttributedResult result, String sType, String sId )
  {
    addAssociation( result, sType, new String[] { sId } );
  }

  /**
   * Adds the ids to the associations of the tag type; blank ids are skipped and ids are trimmed.
   */
  public static void addAssociation( IAttributedResult result, String sType, String[] aIds )
  {
    if( result == null || sType == null || aIds == null ) {
      return;
    }
    String sAttribute = _ATTRIBUTE_PREFIX + sType.trim();
    Set<String> ids = new LinkedHashSet<String>();
    String sPresent = result.getAttribute( sAttribute );
    if( sPresent != null && !sPresent.isEmpty() ) {
      for( String sId : sPresent.split( _SEPARATOR ) ) {
        ids.add( sId );
      }
    }
    boolean bChanged = false;
    for( String sId : aIds ) {
      if( sId == null ) {
        continue;
      }
      String sTrimmed = sId.trim();
      if( !sTrimmed.isEmpty() && ids.add( sTrimmed ) ) {
        bChanged = true;
      }
    }
    if( bChanged ) {
      result.addAttribute( sAttribute, String.join( _SEPARATOR, ids ) );
    }
  }
}
