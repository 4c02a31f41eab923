/*
 * Static helpers that tag duplicate-code tokens with facts about the Java source they came from.
 * setIgnoreNode picks an ignore-lookup id from the AST node kind and writes it into the token's
 * light token, which is copied, changed and stored back. The other methods set, clear or read
 * single flags on the token. The label flag lives in the light-token flags, and every other flag
 * lives in the dup-code token flags.
 */
package com.ellelia.jtest.standards.dupcode;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.xtest.dupcode.api.util.FlagsUtil;

public class JavaDupCodeUtil {

  /**
   * Only static members are offered, so no instance is ever created.
   */
  private JavaDupCodeUtil() {}

  /**
   * Tags the token with an ignore-lookup id chosen by node type. A null node, an unmatched node
   * type, or a simple name without a resolved variable binding leaves the light token unchanged.
   */
  static final void setIgnoreNode(IXASTNode node, JavaDupCodeToken token) {
    if (node != null) {
      // simple name node
      if (node.getNodeType() == IXASTNode.SIMPLE_NAME) {
        final IXSimpleName simpleName = (IXSimpleName)node;
        final IXBinding binding = simpleName.resolveBinding();

        // variable binding
        if (!XASTNodeUtil.isNullBinding(binding) && binding.getKind() == IXBinding.VARIABLE) {
          final IXVariableBinding variableBinding = (IXVariableBinding)binding;

          //references
          if (!simpleName.isDeclaration()) {
            if (XModifierUtil.isFinal(variableBinding.getModifiers())) {
              setIgnoreLookupId(token, IJtestDupCodeConstants.IGNORE_CONSTANT_IN_REF_LOOKUP);
            } else {
              setIgnoreLookupId(token, IJtestDupCodeConstants.IGNORE_ID_IN_REF_LOOKUP);
            }
          }
          //declarations
          else {
            if (XModifierUtil.isFinal(variableBinding.getModifiers())) {
              setIgnoreLookupId(token, IJtestDupCodeConstants.IGNORE_CONSTANT_IN_DECL_LOOKUP);
            } else {
              setIgnoreLookupId(token, IJtestDupCodeConstants.IGNORE_ID_IN_DECL_LOOKUP);
            }
          }
        }
      } else if (node.getNodeType() == IXASTNode.STRING_LITERAL || node.getNodeType() == IXASTNode.CHARACTER_LITERAL) {
        setIgnoreLookupId(token, IJtestDupCodeConstants.IGNORE_LITERAL_LOOKUP);
      } else if (node.getNodeType() == IXASTNode.NUMBER_LITERAL) {
        setIgnoreLookupId(token, IJtestDupCodeConstants.IGNORE_NUM_LITERAL_LOOKUP);
      } else if (node.getNodeType() == IXASTNode.BOOLEAN_LITERAL) {
        setIgnoreLookupId(token, IJtestDupCodeConstants.IGNORE_BOOL_LITERAL_LOOKUP);
      }
    }
  }

  /**
   * A false argument clears the flag, so this can also undo an earlier mark.
   */
  public static void setLabelFlag(JavaDupCodeToken token, boolean bIsLabel) {
    // This flag goes through LightTokenFlags, not the DupCodeTokenFlags used for scope,
    // declaration and modifier flags, so the two are read and written separately.
    if (bIsLabel) {
      FlagsUtil.LightTokenFlags.setFlag(token, TokenFlags.LABEL_TOKEN_FLAG);
    } else {
      FlagsUtil.LightTokenFlags.unsetFlag(token, TokenFlags.LABEL_TOKEN_FLAG);
    }
  }

  public static boolean isLabelFlagSet(JavaDupCodeToken token) {
    return FlagsUtil.LightTokenFlags.isFlagSet(token, TokenFlags.LABEL_TOKEN_FLAG);
  }

  /**
   * The static, abstract and private flags read here are written in this class only by
   * setModifiers.
   */
  public static boolean isStatic(JavaDupCodeToken token) {
    return FlagsUtil.DupCodeTokenFlags.isFlagSet(token, TokenFlags.STATIC_FLAG);
  }

  public static boolean isAbstract(JavaDupCodeToken token) {
    return FlagsUtil.DupCodeTokenFlags.isFlagSet(token, TokenFlags.ABSTRACT_FLAG);
  }

  public static boolean isPrivate(JavaDupCodeToken token) {
    return FlagsUtil.DupCodeTokenFlags.isFlagSet(token, TokenFlags.PRIVATE_FLAG);
  }

  public static boolean isMethodScope(JavaDupCodeToken token) {
    return FlagsUtil.DupCodeTokenFlags.isFlagSet(token, TokenFlags.METHOD_SCOPE_FLAG);
  }

  public static boolean isTypeScope(JavaDupCodeToken token) {
    return FlagsUtil.DupCodeTokenFlags.isFlagSet(token, TokenFlags.TYPE_SCOPE_FLAG);
  }

  public static boolean isMethodDeclaration(JavaDupCodeToken token) {
    return FlagsUtil.DupCodeTokenFlags.isFlagSet(token, TokenFlags.METHOD_DECLARATION_FLAG);
  }

  /**
   * No matching method here clears the method, type or constructor declaration flags, so through
   * this class they can only be turned on.
   */
  public static void setMethodDeclaration(JavaDupCodeToken token) {
    FlagsUtil.DupCodeTokenFlags.setFlag(token, TokenFlags.METHOD_DECLARATION_FLAG);
  }

  public static boolean isTypeDeclaration(JavaDupCodeToken token) {
    return FlagsUtil.DupCodeTokenFlags.isFlagSet(token, TokenFlags.TYPE_DECLARATION_FLAG);
  }

  public static void setTypeDeclaration(JavaDupCodeToken token) {
    FlagsUtil.DupCodeTokenFlags.setFlag(token, TokenFlags.TYPE_DECLARATION_FLAG);
  }

  public static boolean isConstructorDeclaration(JavaDupCodeToken token) {
    return FlagsUtil.DupCodeTokenFlags.isFlagSet(token, TokenFlags.CONSTRUCTOR_DECLARATION_FLAG);
  }

  public static void setConstructorDeclaration(JavaDupCodeToken token) {
    FlagsUtil.DupCodeTokenFlags.setFlag(token, TokenFlags.CONSTRUCTOR_DECLARATION_FLAG);
  }

  /**
   * Each modifier flag is either set or cleared, so calling this again replaces the earlier
   * modifiers instead of adding to them.
   */
  public static void setModifiers(JavaDupCodeToken node, int mod) {
    // For a modifier mask with the static and private bits set, STATIC_FLAG and PRIVATE_FLAG are
    // set and ABSTRACT_FLAG is cleared.
    setFlag(node, TokenFlags.ABSTRACT_FLAG, XModifierUtil.isAbstract(mod));
    setFlag(node, TokenFlags.PRIVATE_FLAG, XModifierUtil.isPrivate(mod));
    setFlag(node, TokenFlags.STATIC_FLAG, XModifierUtil.isStatic(mod));
  }

  /**
   * Turns a boolean into a set or an unset call, so a false value clears any mark left by an
   * earlier call.
   */
  private static void setFlag(JavaDupCodeToken token, FlagsUtil.DupCodeTokenFlags.NodeFlag flag, boolean bIsSet) {
    if (bIsSet) {
      FlagsUtil.DupCodeTokenFlags.setFlag(token, flag);
    } else {
      FlagsUtil.DupCodeTokenFlags.unsetFlag(token, flag);
    }
  }

  /**
   * The light token is a value, so the modified copy must be stored back or the id is lost.
   */
  private static void setIgnoreLookupId(JavaDupCodeToken token, int lookupId) {
    token.setLightToken(JavaLightTokenUtil.setIgnoreLookupID(token.getLightToken(), lookupId));
  }
}
