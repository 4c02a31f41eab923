package com.ellelia.xtest.dupcode.api.util;

import com.ellelia.xtest.dupcode.api.DupCodeToken;
import com.ellelia.xtest.dupcode.api.IDupCodeToken;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Flags of duplicate-code tokens. Each flag made takes the next free bit of its kind: light-token
 * flags live in bits 0-7 of the light token's flags (see {@link LightTokenUtil}), node flags in the
 * token's own 32 node-flag bits.
 */
public final class FlagsUtil
{
  private FlagsUtil()
  {}

  /**
   * Flags kept in the light token.
   */
  public static final class LightTokenFlags
  {
    public static final LightTokenFlag END_OF_FILE = new LightTokenFlag();

    private LightTokenFlags()
    {}

    public static void setFlag( DupCodeToken token, LightTokenFlag flag )
    {
      long lLightToken = token.getLightToken();
      int iFlags = LightTokenUtil.getFlags( lLightToken ) | flag._iMask;
      token.setLightToken( LightTokenUtil.toLightToken( LightTokenUtil.getLookupId( lLightToken ), iFlags ) );
    }

    public static void unsetFlag( DupCodeToken token, LightTokenFlag flag )
    {
      long lLightToken = token.getLightToken();
      int iFlags = LightTokenUtil.getFlags( lLightToken ) & ~flag._iMask;
      token.setLightToken( LightTokenUtil.toLightToken( LightTokenUtil.getLookupId( lLightToken ), iFlags ) );
    }

    public static boolean isFlagSet( long lLightToken, LightTokenFlag flag )
    {
      return (LightTokenUtil.getFlags( lLightToken ) & flag._iMask) != 0;
    }

    public static boolean isFlagSet( IDupCodeToken token, LightTokenFlag flag )
    {
      return token != null && isFlagSet( token.getLightToken(), flag );
    }

    /**
     * One of the 8 light-token flag bits.
     */
    public static final class LightTokenFlag
    {
      private static final AtomicInteger _NEXT_BIT = new AtomicInteger();

      private final int _iMask;

      public LightTokenFlag()
      {
        int iBit = _NEXT_BIT.getAndIncrement();
        if( iBit >= 8 ) {
          throw new IllegalStateException( "No light-token flag bit left" ); //$NON-NLS-1$
        }
        _iMask = 1 << iBit;
      }
    }
  }

  /**
   * Flags kept in the token beside its light token.
   */
  public static final class DupCodeTokenFlags
  {
    private DupCodeTokenFlags()
    {}

    public static void setFlag( DupCodeToken token, NodeFlag flag )
    {
      token.setNodeFlags( token.getNodeFlags() | flag._iMask );
    }

    public static void unsetFlag( DupCodeToken token, NodeFlag flag )
    {
      token.setNodeFlags( token.getNodeFlags() & ~flag._iMask );
    }

    public static boolean isFlagSet( DupCodeToken token, NodeFlag flag )
    {
      return token != null && (token.getNodeFlags() & flag._iMask) != 0;
    }

    /**
     * One of the 32 node flag bits.
     */
    public static final class NodeFlag
    {
      private static final AtomicInteger _NEXT_BIT = new AtomicInteger();

      private final int _iMask;

      public NodeFlag()
      {
        int iBit = _NEXT_BIT.getAndIncrement();
        if( iBit >= 32 ) {
          throw new IllegalStateException( "No node flag bit left" ); //$NON-NLS-1$
        }
        _iMask = 1 << iBit;
      }
    }
  }
}
