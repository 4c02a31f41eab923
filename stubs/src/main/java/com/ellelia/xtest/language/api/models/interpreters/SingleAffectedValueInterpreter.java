/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api: knowledge-base models), which no part holds. */
package com.ellelia.xtest.language.api.models.interpreters;

import com.ellelia.xtest.language.api.models.ModelAspectId;

/**
 * An aspect whose entries each concern one place of the call:
 * <code>&lt;tag type="java.lang.ClassLoader" name="loadClass" affected="return"/&gt;</code> (affected:
 * this, return or a parameter number from 0; none given: the returned value; of several, the first).
 */
public class SingleAffectedValueInterpreter extends SimpleModelAspectInterpreter {

  public SingleAffectedValueInterpreter( ModelAspectId aspect, String sTag ) {
    super( aspect, sTag );
  }

  @Override
  protected String[] getPlaces( String sAffected ) {
    return new String[] { sAffected.isEmpty() ? "return" : super.getPlaces( sAffected )[0] };
  }
}
