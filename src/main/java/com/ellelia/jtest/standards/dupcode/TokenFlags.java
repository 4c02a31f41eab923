/*
 * Holds shared flag instances that DupCode token creation visitors attach to tokens: node flags
 * for dupcode tokens and light-token flags for light tokens. Each constant is its own new
 * instance, so flags are told apart by identity.
 */
package com.ellelia.jtest.standards.dupcode;

import com.ellelia.xtest.dupcode.api.util.FlagsUtil;

/**
 * Java specific token flags useful for DupCode token creation visitors.
 */
public class TokenFlags {
  /**
   * Node flags for declarations, modifiers and type or method scopes.
   */
  public static FlagsUtil.DupCodeTokenFlags.NodeFlag
    TYPE_DECLARATION_FLAG = new FlagsUtil.DupCodeTokenFlags.NodeFlag(),
    METHOD_DECLARATION_FLAG = new FlagsUtil.DupCodeTokenFlags.NodeFlag(),
    CONSTRUCTOR_DECLARATION_FLAG = new FlagsUtil.DupCodeTokenFlags.NodeFlag(),
    LABEL_NODE_FLAG = new FlagsUtil.DupCodeTokenFlags.NodeFlag(),
    STATIC_FLAG = new FlagsUtil.DupCodeTokenFlags.NodeFlag(),
    ABSTRACT_FLAG = new FlagsUtil.DupCodeTokenFlags.NodeFlag(),
    PRIVATE_FLAG = new FlagsUtil.DupCodeTokenFlags.NodeFlag(),
    TYPE_SCOPE_FLAG = new FlagsUtil.DupCodeTokenFlags.NodeFlag(),
    METHOD_SCOPE_FLAG = new FlagsUtil.DupCodeTokenFlags.NodeFlag();


  /**
   * Light-token flags that mark scope and label tokens.
   */
  public static FlagsUtil.LightTokenFlags.LightTokenFlag
    LIGHT_TOKEN_SCOPE_FLAG = new FlagsUtil.LightTokenFlags.LightTokenFlag(),
    LABEL_TOKEN_FLAG = new FlagsUtil.LightTokenFlags.LightTokenFlag();
}
