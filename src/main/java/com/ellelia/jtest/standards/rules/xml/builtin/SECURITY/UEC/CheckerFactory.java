/*
 * Builds IXMLNodeChecker instances that compare an element's local tag name with one fixed string,
 * returning TRUE on a match and a caller-chosen result otherwise; the four named factory methods
 * fix both the name and that fallback.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.SECURITY.UEC;

import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLName;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLNodeChecker;

class CheckerFactory {

  private static final class LocalTagNameChecker implements IXMLNodeChecker {
    private final String _sSoughtLocalName;
    private final CheckType.CType _caseFail;

    private LocalTagNameChecker(String sSoughtLocalName, CheckType.CType caseFail) {
      _sSoughtLocalName = sSoughtLocalName;
      _caseFail = caseFail;
    }

    @Override
    public CheckType.CType check(Node node, IXMLNode xmlnode) {
      IXMLElement element = (IXMLElement)xmlnode;
      IXMLName xmlname = element.getTagName();
      // A null tag name counts as a mismatch, so the fallback result is returned instead of a
      // NullPointerException.
      if (xmlname == null) return _caseFail;

      String name = xmlname.getLocalName();

      // Comparison is case-sensitive; calling equals on the sought name means a null local name
      // simply fails to match.
      if (_sSoughtLocalName.equals(name)) {
        return ICheckerType.TRUE;
      }
      return _caseFail;
    }

  }

  public static LocalTagNameChecker createClientConfigCheckerWithDontCare() {
    return createLocalTagNameCheckerFor("clientServiceConfig", ICheckerType.DONT_CARE);
  }

  /**
   * For example, a checker built with "WsExtension" and FALSE returns TRUE for an element named
   * WsExtension and FALSE for any other tag.
   */
  public static LocalTagNameChecker createLocalTagNameCheckerFor(String sSoughtLocalName, CheckType.CType caseFail) {
    return new LocalTagNameChecker(sSoughtLocalName, caseFail);
  }

  public static LocalTagNameChecker createServerServiceConfigCheckerWithDontCare() {
    return createLocalTagNameCheckerFor("serverServiceConfig", ICheckerType.DONT_CARE);
  }

  public static LocalTagNameChecker createWsClientExtensionCheckerWithFalse() {
    return createLocalTagNameCheckerFor("WsClientExtension", ICheckerType.FALSE);
  }

  public static LocalTagNameChecker createWsExtensionCheckerWithFalse() {
    return createLocalTagNameCheckerFor("WsExtension", ICheckerType.FALSE);
  }

}
