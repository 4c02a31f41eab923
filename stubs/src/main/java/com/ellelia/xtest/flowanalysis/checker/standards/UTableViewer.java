/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.checker.standards;

import com.ellelia.xtest.language.api.models.ElementInfo;
import com.ellelia.xtest.language.api.models.IElementInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the tables of the rule parameters as the preferences store them: entries separated by
 * ';', each a list of "key=value" fields separated by '|' (for example
 * "active=true|type=org.example.Param;active=false|type=org.example.Other").
 */
public final class UTableViewer {

  private UTableViewer() {
  }

  /**
   * The entries of the stored value; with bActiveOnly those whose "active" field is not "true" are
   * left out. sKey names the table (for messages).
   */
  public static List<IElementInfo> decodePrefStoreDescriptor( String sKey, String sValue, boolean bActiveOnly ) {
    List<IElementInfo> entries = new ArrayList<IElementInfo>();
    if( sValue == null ) {
      return entries;
    }
    for( String sEntry : sValue.split( ";" ) ) {
      if( sEntry.trim().isEmpty() ) {
        continue;
      }
      Map<String, String> fields = new LinkedHashMap<String, String>();
      for( String sField : sEntry.split( "\\|" ) ) {
        int iEquals = sField.indexOf( '=' );
        if( iEquals > 0 ) {
          fields.put( sField.substring( 0, iEquals ).trim(), sField.substring( iEquals + 1 ).trim() );
        }
      }
      if( !bActiveOnly || "true".equals( fields.get( "active" ) ) ) {
        entries.add( new ElementInfo( fields ) );
      }
    }
    return entries;
  }
}
