package com.ellelia.xtest.dupcode.api;

import com.ellelia.xtest.common.api.SourceRange;
import com.ellelia.xtest.dupcode.api.util.FlagsUtil;

/**
 * Ends the tokens of a file: no duplicate runs across it.
 */
public class EndOfFileToken extends DupCodeToken
{
  private static final long serialVersionUID = 1L;

  public EndOfFileToken( TestableInputKey inputKey )
  {
    super( inputKey, new SourceRange( 0 ), "" ); //$NON-NLS-1$
    FlagsUtil.LightTokenFlags.setFlag( this, FlagsUtil.LightTokenFlags.END_OF_FILE );
  }
}
