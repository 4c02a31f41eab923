package com.ellelia.jtest.standards.dupcode;

import com.ellelia.xtest.dupcode.api.IDupCodeToken;
import com.ellelia.xtest.dupcode.api.util.FlagsUtil;
import com.ellelia.xtest.dupcode.api.util.LightTokenUtil;

public class JavaLightTokenUtil {

  private JavaLightTokenUtil() {}

  /**
   * Sets an ignoreLookupId in lightToken
   *
   * @param lightToken original lightToken
   * @param ignoreLookupID ignore lookupId
   * @return modified light token
   */
  public static long setIgnoreLookupID(long lightToken, int ignoreLookupID) {
    // Only the flags part changes; the lookup id is carried over unchanged.
    int flags = LightTokenUtil.getFlags(lightToken);
    flags = setIgnoreLookupID(flags, ignoreLookupID);
    return LightTokenUtil.toLightToken(LightTokenUtil.getLookupId(lightToken), flags);
  }

  /**
   * Sets an ignoreLookupId in flags
   *
   * @param flags original flags
   * @param ignoreLookupId value to set
   * @return modified flags
   */
  public static int setIgnoreLookupID(int flags, int ignoreLookupId) {
    // Bits 8 to 15 hold the id, and anything beyond eight bits is dropped. Example: flags
    // 0x00030401 with id 7 are cleared to 0x00030001 and then become 0x00030701.
    final int mask = 0xFF;
    final int shiftedId = ignoreLookupId << 8;
    flags &= ~(mask << 8);
    flags |= (shiftedId & (mask << 8));
    return flags;
  }

  /**
   * gets the ignoreLookupID from the lightToken
   *
   * @param lightToken light token
   * @return int value of the stored ignoreLookupID
   */
  public static int getIgnoreLookupID(long lightToken) {
    // Because of the byte cast, stored values of 128 and above read back negative.
    byte ignoreLookup = (byte)((LightTokenUtil.getFlags(lightToken) >> 8) & 0xFF);
    return ignoreLookup;
  }


  public static int getTokenScopeId(long lightToken) {
    byte nodeScopeId = (byte)((LightTokenUtil.getFlags(lightToken) >> 16) & 0xFF);
    return nodeScopeId;
  }

  /**
   * Sets the scope flags in lightToken
   *
   * @param lightToken original light token
   * @param scopeLookupID scope lookupID
   * @return modified token
   */
  public static long setNodeScopeId(long lightToken, int scopeLookupID) {
    // This uses the same layout as the ignore id but in bits 16 to 23, so the two fields never
    // overlap.
    int flags = LightTokenUtil.getFlags(lightToken);
    final int mask = 0xFF;
    final int shiftedId = scopeLookupID << 16;
    flags &= ~(mask << 16);
    flags |= (shiftedId & (mask << 16));
    return LightTokenUtil.toLightToken(LightTokenUtil.getLookupId(lightToken), flags);
  }

  public static void setScopeNodeToken(JavaDupCodeToken token) {
    FlagsUtil.LightTokenFlags.setFlag(token, TokenFlags.LIGHT_TOKEN_SCOPE_FLAG);
  }

  public static boolean isScopeNodeToken(long lightToken) {
    return FlagsUtil.LightTokenFlags.isFlagSet(lightToken, TokenFlags.LIGHT_TOKEN_SCOPE_FLAG);
  }

  public static boolean isScopeNodeToken(JavaDupCodeToken token) {
    return FlagsUtil.LightTokenFlags.isFlagSet(token, TokenFlags.LIGHT_TOKEN_SCOPE_FLAG);
  }

  public static boolean isEndOfFile(IDupCodeToken token) {
    return FlagsUtil.LightTokenFlags.isFlagSet(token, FlagsUtil.LightTokenFlags.END_OF_FILE);
  }

  /**
   * The new light token is stored back because setNodeScopeId returns a modified copy.
   */
  public static void setScopeId(JavaDupCodeToken javaDupCodeToken, int scopeId) {
    final long lightToken = JavaLightTokenUtil.setNodeScopeId(javaDupCodeToken.getLightToken(), scopeId);
    javaDupCodeToken.setLightToken(lightToken);
  }
}
