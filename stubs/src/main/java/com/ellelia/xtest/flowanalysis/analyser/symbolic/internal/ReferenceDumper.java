/* Stand-in for the flow-analysis engine (com.ellelia.xtest.flowanalysis: analysis driver, paths and rule framework), which no part holds. */
package com.ellelia.xtest.flowanalysis.analyser.symbolic.internal;

import com.ellelia.xtest.flowanalysis.cfg.dumper.LValueDumper;
import com.ellelia.xtest.flowanalysis.cfg.expression.ILValue;

/**
 * The text of the places that refer to a region: the first place that has a text, or all of them.
 */
public class ReferenceDumper {

  private final boolean _bFirstOnly;
  private final LValueDumper _dumper;

  public ReferenceDumper( boolean bFirstOnly, LValueDumper dumper ) {
    _bFirstOnly = bFirstOnly;
    _dumper = dumper;
  }

  /**
   * The text, or null when no place has one.
   */
  public String dump( References references ) {
    StringBuilder text = new StringBuilder();
    for( ILValue place : references.getPlaces() ) {
      String sPlace = _dumper.dump( place );
      if( sPlace == null ) {
        continue;
      }
      if( _bFirstOnly ) {
        return sPlace;
      }
      text.append( text.length() == 0 ? "" : ", " ).append( sPlace );
    }
    return text.length() == 0 ? null : text.toString();
  }
}
