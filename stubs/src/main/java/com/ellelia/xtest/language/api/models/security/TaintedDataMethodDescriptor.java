/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api: knowledge-base models), which no part holds. */
package com.ellelia.xtest.language.api.models.security;

import com.ellelia.xtest.language.api.models.IMethodDescriptor.LValueDescriptor;
import com.ellelia.xtest.language.api.models.ModelAspectId;
import com.ellelia.xtest.language.api.models.ModelMethodDescriptor;

/**
 * What a method does with tainted data: which of its parameters, its returned value and its
 * object it taints (or validates, or passes on), the category of the data, and the messages that
 * describe it (the current one and the legacy one).
 */
public class TaintedDataMethodDescriptor extends ModelMethodDescriptor {

  private final ModelAspectId _aspect;
  private final LValueDescriptor[] _aParameters;
  private final boolean _bAllParameters;
  private final boolean _bReturn;
  private final boolean _bThis;
  private final TaintedDataCategory _category;
  private final String _sMessage;
  private final String _sLegacyMessage;

  public TaintedDataMethodDescriptor( ModelAspectId aspect, boolean bParameters, boolean bReturn, boolean bThis,
                                      TaintedDataCategory category, String sMessage, String sLegacyMessage ) {
    this( aspect, null, bParameters, bReturn, bThis, category, sMessage, sLegacyMessage );
  }

  public TaintedDataMethodDescriptor( ModelAspectId aspect, LValueDescriptor[] aParameters, LValueDescriptor returned, LValueDescriptor thisObject,
                                      TaintedDataCategory category, String sMessage, String sLegacyMessage ) {
    this( aspect, aParameters.clone(), false, returned == LValueDescriptor.AFFECTED, thisObject == LValueDescriptor.AFFECTED, category, sMessage,
          sLegacyMessage );
  }

  private TaintedDataMethodDescriptor( ModelAspectId aspect, LValueDescriptor[] aParameters, boolean bAllParameters, boolean bReturn, boolean bThis,
                                       TaintedDataCategory category, String sMessage, String sLegacyMessage ) {
    super( new String[] { "none" }, category == null ? null : category.getId() );
    _aspect = aspect;
    _aParameters = aParameters;
    _bAllParameters = bAllParameters;
    _bReturn = bReturn;
    _bThis = bThis;
    _category = category;
    _sMessage = sMessage;
    _sLegacyMessage = sLegacyMessage;
  }

  @Override
  public boolean affectsAll() {
    return false;
  }

  @Override
  public boolean affectsThis() {
    return _bThis;
  }

  @Override
  public boolean affectsReturn() {
    return _bReturn;
  }

  @Override
  public boolean affectsParameter( int index ) {
    if( _aParameters == null ) {
      return _bAllParameters;
    }
    return index >= 0 && index < _aParameters.length && _aParameters[index] == LValueDescriptor.AFFECTED;
  }

  @Override
  public String toString() {
    return _aspect + " " + _category + ": " + _sMessage;
  }
}
