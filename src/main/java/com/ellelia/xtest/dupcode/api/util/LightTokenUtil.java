package com.ellelia.xtest.dupcode.api.util;

/**
 * A light token is a long: the lookup id of the token's text in the high 32 bits, its flags in the
 * low 32 bits. Of the flags, bits 0-7 are the light-token flags of
 * {@link FlagsUtil.LightTokenFlags}; the bits above are left to the language side.
 */
public final class LightTokenUtil
{
  private LightTokenUtil()
  {}

  public static long toLightToken( int iLookupId, int iFlags )
  {
    return ((long)iLookupId << 32) | (iFlags & 0xFFFFFFFFL);
  }

  public static int getLookupId( long lLightToken )
  {
    return (int)(lLightToken >>> 32);
  }

  public static int getFlags( long lLightToken )
  {
    return (int)lLightToken;
  }
}
