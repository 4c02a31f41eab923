/*
 * Flags string literals that are longer than a configured minimum, have an even length, and
 * contain only hexadecimal characters with at least one digit and one letter. build reads the
 * MIN_LENGTH setting into _minLength and installs CryptographicKeyChecker, which the framework
 * runs on each string literal.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.xtest.common.math.UInteger;

/*
 *      Flags string literals that look like hard-coded hexadecimal cryptographic keys.
 */

public class HCCK extends LicensedJavaParameterizedRule {

  private final class CryptographicKeyChecker implements IJavaNodeChecker {
    @Override
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXStringLiteral strLit = (IXStringLiteral)javanode;
      String sVal = strLit.getLiteralValue();
      int length = sVal.length();
      // With the default of 9, "0a1b2c3d4e" (10 characters, with both digits and letters) is
      // reported. A 9-character hex string fails the strict length test, and an 11-character one
      // fails the even-length test.
      if (length > _minLength && length % 2 == 0 && isHexString(sVal, length)) {
        JtestError error = new JtestError(getPosition(strLit), getErrorMessage(1));
        node.setAttribute("ERROR", error);
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }

    private boolean isHexString(String sVal, int length) {
      // Lowercasing lets upper-case A-F count as hex letters.
      String sValLC = sVal.toLowerCase();
      boolean hasDigit = false;
      boolean hasAlpha = false;
      for (int i=0; i<length; i++) {
        char c = sValLC.charAt(i);
        if (c >= '0' && c <= '9') {
          hasDigit = true;
        } else if (c >= 'a' && c <= 'f') {
          hasAlpha = true;
        } else {
          return false;
        }
      }
      // Requiring both kinds rejects all-digit strings such as "0123456789" and all-letter ones
      // such as "abcdefabcd".
      return hasDigit && hasAlpha;
    }

  }

  private static final int[] HEAD_NODES = {IXASTNode.STRING_LITERAL}; // string literals

  public static final String MIN_LENGTH = "MIN_LENGTH";
  public static final int DEFAULT_MIN_LENGTH = 9;

  /**
   * Holds 0 until build sets it; check reads it for every literal.
   */
  private int _minLength = 0;

  public HCCK(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node head_node) {
    head_node.setNodeChecker(new CryptographicKeyChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    // The setting is parsed with DEFAULT_MIN_LENGTH passed as the fallback value.
    _minLength = UInteger.parseInt(getStringStoreValue(MIN_LENGTH), DEFAULT_MIN_LENGTH);
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }
}
