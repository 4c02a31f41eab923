/* Stand-in for the flow-analysis engine's language-model API (com.ellelia.xtest.language.api: knowledge-base models), which no part holds. */
package com.ellelia.xtest.language.api.models;

import com.ellelia.xtest.flowanalysis.cfg.expression.constant.Constant;
import com.ellelia.xtest.flowanalysis.cfg.expression.value.NullReference;
import com.ellelia.xtest.flowanalysis.cfg.expression.value.Value;

import java.util.Map;

/**
 * A method some of whose parameters must be given a certain value (model attribute
 * <code>value</code>: the text of the constant, or "null").
 */
public class CorrectValueMethodDescriptor extends ModelMethodDescriptor {

  private final Map<Integer, String> _correctValues;

  public CorrectValueMethodDescriptor( String[] aAffected, Map<Integer, String> correctValues ) {
    super( aAffected, null );
    _correctValues = correctValues;
  }

  public ParameterDescriptor getParameterDescriptor( int index ) {
    return new ParameterDescriptor( affectsParameter( index ) );
  }

  /**
   * The condition on the parameter, or null when the model names no value for it.
   */
  public ILValueConstraint getParameterConstraint( final int index ) {
    final String sCorrect = _correctValues.get( Integer.valueOf( index ) );
    if( sCorrect == null ) {
      return null;
    }
    return new ILValueConstraint() {
      @Override
      public boolean isBrokenBy( Value value ) {
        if( value instanceof NullReference ) {
          return !"null".equals( sCorrect );
        }
        if( value instanceof Constant ) {
          return !sCorrect.equals( String.valueOf( ( (Constant)value ).getValueObject() ) );
        }
        return false;
      }
    };
  }

  /**
   * Whether the model concerns a parameter.
   */
  public static final class ParameterDescriptor {

    private final boolean _bAffected;

    ParameterDescriptor( boolean bAffected ) {
      _bAffected = bAffected;
    }

    public boolean isAffected() {
      return _bAffected;
    }
  }
}
