/*
 * Flags string literals that exactly equal the Sun vendor name or the Sun vendor URL. Only
 * string-literal nodes reach the rule. build attaches VendorChecker, which does the matching and
 * stores a JtestError on the node under the "ERROR" attribute, and a default single-error display
 * that reports it. Literals in code that fails the Java 7 compatibility check are never matched.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.CompatibilityChecker;

/**
 * Reports string literals that hard-code the Sun vendor name
 * ("Sun Microsystems Inc.") or the Sun vendor URL ("http://java.sun.com/").
 * The check only runs where the code is Java 7 compatible.
 **/

public class VENDOR extends JavaRule {

  @Override
  protected void build(Node head_node) {
    head_node.setNodeChecker(new VendorChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return new int[] { IXASTNode.STRING_LITERAL };
  }

  /**
   * Both constants are compared with equals against the whole literal value, so the match is exact
   * and case-sensitive; "Sun Microsystems" without "Inc." does not match.
   */
  private static final String S_SUN_VENDOR_PROPERTY = "Sun Microsystems Inc.";
  private static final String S_SUN_VENDOR_URL = "http://java.sun.com/";
  /**
   * Marker attribute key; its value is "true" for a vendor-name hit and "false" for a URL hit, so
   * marker consumers can tell the two cases apart.
   */
  private static final String S_IS_VENDOR_PROPERTY = "vendorProperty";

  /**
   * Rule name handed to the Java 7 compatibility check.
   */
  private static final String S_RULE_NAME = "PB.API.VENDOR";

  private final class VendorChecker implements IJavaNodeChecker {
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXStringLiteral xStringLiteral = (IXStringLiteral) javanode;
      // This returns before the literal is read, so no error is stored on the node for such code.
      if (!CompatibilityChecker.isJava7Compatible(node, javanode, S_RULE_NAME)) {
        return ICheckerType.TRUE;
      }
      String sLiteral = xStringLiteral.getLiteralValue();
      int iErrorNumber;
      // Starts as the vendor-name case; only the URL branch changes it to "false".
      String sVendorProperty = "true";
      if (S_SUN_VENDOR_PROPERTY.equals(sLiteral)) {
        iErrorNumber = 1;
      } else if (S_SUN_VENDOR_URL.equals(sLiteral)) {
        iErrorNumber = 2;
        sVendorProperty = "false";
      } else {
        return ICheckerType.FALSE;
      }
      // Error number 1 selects the vendor-name message and 2 the URL message.
      JtestError error = new JtestError(getPosition(xStringLiteral), getErrorMessage(iErrorNumber));
      error.addExtraMarkerAttribute(S_IS_VENDOR_PROPERTY, sVendorProperty);
      node.setAttribute("ERROR", error);
      return ICheckerType.TRUE;
    }
  }

  public VENDOR(JtestRuleTemplate templ) {
    super(templ);
  }

}
