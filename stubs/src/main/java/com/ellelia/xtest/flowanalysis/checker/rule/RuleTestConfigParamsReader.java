/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.checker.rule;

import com.ellelia.xtest.flowanalysis.configuration.preferences.FAGlobalProperties;
import com.ellelia.xtest.language.api.models.ElementInfo;
import com.ellelia.xtest.language.api.models.IElementInfo;
import com.ellelia.xtest.language.api.models.ParameterizableMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a rule's parameters from the test configuration: property "<ruleId>.<name>". A list is
 * written with ';' between its entries; a method entry is "type.name" (see ElementInfo).
 */
public final class RuleTestConfigParamsReader {

  private RuleTestConfigParamsReader() {
  }

  private static String read( Rule rule, String sName ) {
    return FAGlobalProperties.INSTANCE.getTestConfigPropertyString( rule.getRuleDescription().getRuleId() + '.' + sName, null, null );
  }

  /**
   * A text parameter; one that the test configuration does not set is empty.
   */
  public static void addParamFromTestConfig( Rule rule, ParameterizableMap params, String sName ) {
    String sValue = read( rule, sName );
    params.put( sName, sValue == null ? "" : sValue.trim() );
  }

  public static void addBooleanParamFromTestConfig( Rule rule, ParameterizableMap params, String sName ) {
    addBooleanParamFromTestConfig( rule, params, sName, false );
  }

  public static void addBooleanParamFromTestConfig( Rule rule, ParameterizableMap params, String sName, boolean bDefault ) {
    String sValue = read( rule, sName );
    params.put( sName, sValue == null ? Boolean.valueOf( bDefault ) : Boolean.valueOf( sValue ) );
  }

  /**
   * A list of entries; with bDefaults the entries are added to those the map holds already.
   */
  public static void addListParamFromTestConfig( Rule rule, ParameterizableMap params, String sName, boolean bDefaults ) {
    List<IElementInfo> list = new ArrayList<IElementInfo>();
    if( bDefaults ) {
      list.addAll( params.getListValue( sName ) );
    }
    String sValue = read( rule, sName );
    if( sValue != null ) {
      for( String sEntry : sValue.split( ";" ) ) {
        if( !sEntry.trim().isEmpty() ) {
          list.add( ElementInfo.parse( sEntry.trim() ) );
        }
      }
    }
    params.put( sName, list );
  }

  public static void addMethodsListParamFromTestConfig( Rule rule, ParameterizableMap params, String sName, boolean bDefaults ) {
    addListParamFromTestConfig( rule, params, sName, bDefaults );
  }

  /**
   * A list of methods whose text is sDefault when the test configuration does not set it.
   */
  public static void addMethodsListParamFromTestConfig( Rule rule, ParameterizableMap params, String sName, String sDefault,
                                                        boolean bDefaults ) {
    List<IElementInfo> list = new ArrayList<IElementInfo>();
    if( bDefaults ) {
      list.addAll( params.getListValue( sName ) );
    }
    String sValue = read( rule, sName );
    for( String sEntry : ( sValue != null ? sValue : sDefault ).split( ";" ) ) {
      if( !sEntry.trim().isEmpty() ) {
        list.add( ElementInfo.parse( sEntry.trim() ) );
      }
    }
    params.put( sName, list );
  }
}
