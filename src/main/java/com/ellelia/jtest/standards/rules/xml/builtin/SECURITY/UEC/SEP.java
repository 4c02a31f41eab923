/*
 * Checks a web.xml deployment descriptor for custom error pages. build reads the CHECK_FORMAT flag
 * and two semicolon-separated lists of required error codes and exception types, then installs
 * ErrorPageChecker on the document head node. The checker gathers every error-page under each
 * top-level web-app element. It reports a descriptor with no error pages, malformed pages, and
 * required codes or types that no page declares. The errors are stored under the node attribute
 * ERRORS for DefaultXmlErrorDisplay to show. cleanup empties and nulls both lists, so build must
 * run again before another check.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.SECURITY.UEC;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLDocumentFragment;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLName;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.LicensedXMLParameterizedRule;
import com.ellelia.jtest.standards.rules.xml.framework.DefaultXmlErrorDisplay;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLNodeChecker;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * <p>
 * Exceptions are not wrapped with custom error pages.<br>
 * Reports a web.xml without error pages, error pages lacking an error code, exception type or location
 * (when CHECK_FORMAT is set), and configured error codes or exception types that have no error page.
 * </p>
 */
public class SEP extends LicensedXMLParameterizedRule {
  private final class ErrorPageChecker implements IXMLNodeChecker {
    public CheckType.CType check(Node<IXMLNode, IXMLDocument> node, IXMLNode xmlnode) throws Exception {
      IXMLDocument document = (IXMLDocument)xmlnode;
  
      // The file name must equal web.xml, ignoring case. Any other file is rejected before its
      // body is read.
      if (!isWebDeploymentDescriptor(document)) {
        return ICheckerType.FALSE; 
      }
  
      final IXMLElement[] webAppNodes = getWebAppNodes(document);
      // getWebAppNodes returns null when the document has no body.
      if (webAppNodes == null || webAppNodes.length == 0) {
        return ICheckerType.FALSE; 
      }
      
      List<IXMLElement> errorPages = getErrorPages(webAppNodes);
  
      if (errorPages == null) {
        return ICheckerType.FALSE;
      }
  
      List<JtestError> errors = new ArrayList<JtestError>();
      
      // With no error-page anywhere, one error is placed on the open tag of the first web-app
      // only, even if there are several. The format and required-value checks are skipped.
      if (errorPages.isEmpty()) {
        IXMLElement xmlWebApp = webAppNodes[0];
        errors.add(new JtestError(getPosition(xmlWebApp.getOpenTag()), getErrorMessage(1) ));
      } else if(_checkFormat || !_checkedErrorCodes.isEmpty() || !_checkedExceptionTypes.isEmpty()) { 
        checkErrorPages(errorPages, errors);
      }
      
      if (!errors.isEmpty()) {
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      } else {
        return ICheckerType.FALSE;
      }
    }
    
    /**
     * Records the page's error-code and exception-type texts in the sets that are not null. With
     * the format check on, one page can add up to two errors. For example, a page with only a
     * location element gets message 2 and not message 3.
     */
    private void checkErrorPage(IXMLElement errorPage , Set<String> seenErrorCodes, Set<String> seenExceptionTypes, List<JtestError> errors ) {
      IXMLElement[] errorCodes = errorPage.getChildElements(_ERROR_CODE);
      IXMLElement[] exceptionTypes = errorPage.getChildElements(_EXCEPTION_TYPE);
      IXMLElement[] locations = errorPage.getChildElements(_LOCATION);
      
      if (seenErrorCodes != null) {
        populateElementText(seenErrorCodes, errorCodes);
      }
      
      if (seenExceptionTypes != null) {
        populateElementText(seenExceptionTypes, exceptionTypes);
      }
      
      if (_checkFormat) {
        IXMLName tagName = errorPage.getTagName();
        if (tagName != null) {
          if (errorCodes.length == 0 && exceptionTypes.length == 0 ) {
            errors.add(new JtestError(getPosition(tagName), getErrorMessage(2) ));
          }
          
          if (locations.length == 0) {
            errors.add(new JtestError(getPosition(tagName), getErrorMessage(3) ));
          }
        }
      }      
    }
    
    private void checkErrorPages(List<IXMLElement> errorPages, List<JtestError> errors) {
      // A null set marks a list that is not required, and checkErrorPage skips collecting texts
      // for it.
      Set<String> seenErrorCodes = _checkedErrorCodes.isEmpty() ? null : new HashSet<String>();
      Set<String> seenExceptionTypes = _checkedExceptionTypes.isEmpty() ? null : new HashSet<String>();
      
      Iterator<IXMLElement> iter = errorPages.iterator();
      while (iter.hasNext()) {
        IXMLElement errorPage = iter.next();
        checkErrorPage(errorPage, seenErrorCodes, seenExceptionTypes, errors);
      }

      if (seenErrorCodes != null) {
        // Runs only after every page is seen, because a required code may be declared by any page.
        // Message 4 covers codes and message 5 covers exception types.
        checkMissing(_checkedErrorCodes, seenErrorCodes, errors, 4);
      }

      if (seenExceptionTypes != null) {
        checkMissing(_checkedExceptionTypes, seenExceptionTypes, errors, 5);
      }
    }

    /**
     * Each expected entry that is absent from seen adds one error at position 0,0,0,0, with the
     * entry as the message argument. For example, required codes "404;500" with pages declaring
     * only 404 give one error for 500. An entry listed twice is reported twice.
     */
    private void checkMissing(List<String> expected, Set<String> seen, List<JtestError> errors, int errorInt) {
      Iterator<String> iter = expected.iterator();
      while (iter.hasNext()) {
        String str = iter.next();
        if (!seen.contains(str)) {
          errors.add(new JtestError(0, 0, 0, 0, getErrorMessage(errorInt, new Object[] { str })));
        }
      }
    }

    /**
     * Flattens the error pages of all web-app elements, in document order. The result is never
     * null, and empty when none exist.
     */
    private List<IXMLElement> getErrorPages(IXMLElement[] webApps) {
      List<IXMLElement> errorPagesList = new ArrayList<IXMLElement>();
      for (IXMLElement webApp : webApps) {
        IXMLElement[] errorPages = webApp.getChildElements(_ERROR_PAGE);
        for ( IXMLElement errorPage : errorPages ) {
          errorPagesList.add(errorPage);
        }
      }
      
      return errorPagesList;
    }
    
    private IXMLElement[] getWebAppNodes(IXMLDocument webXML) {
      IXMLDocumentFragment fragment = webXML.getBody();
      if (fragment == null) {
        return null;
      }

      return fragment.getChildElements("web-app");
    }

    private boolean isWebDeploymentDescriptor(IXMLDocument document) {
      String sFileName = document.getFileName();
      return "web.xml".equalsIgnoreCase(sFileName);
    }

    /**
     * Null text bodies are skipped. Text is stored untrimmed, so it must match a configured entry
     * exactly.
     */
    private void populateElementText(Set<String> set, IXMLElement[] elements) {
      for (IXMLElement element : elements) {
        String sTextBody = element.getTextBody();
        if (sTextBody != null) {
          set.add(sTextBody);
        }
      }
    }
    
  }

  /**
   * The same array instance is returned on every getHeadNodeTypes call.
   */
  private static final int[] _HEAD_NODES = new int[] { IXMLNodeType.DOCUMENT };
  
  private static final String _ERROR_PAGE = "error-page"; 
  private static final String _ERROR_CODE = "error-code"; 
  private static final String _EXCEPTION_TYPE = "exception-type"; 
  private static final String _LOCATION = "location"; 

  public static final String CHECK_FORMAT = "CHECK_FORMAT";
  public static final String CHECKED_ERROR_CODES = "CHECKED_ERROR_CODES";
  public static final String CHECKED_EXCEPTION_TYPES = "CHECKED_EXCEPTION_TYPES";
  /**
   * Splits the CHECKED_ERROR_CODES and CHECKED_EXCEPTION_TYPES store strings into list entries.
   */
  public static final String SEPARATOR = ";";
  
  public static final boolean CHECK_FORMAT_DEFAULT = true;
  
  private boolean _checkFormat = CHECK_FORMAT_DEFAULT;
  private List<String> _checkedErrorCodes = new ArrayList<String>();
  private List<String> _checkedExceptionTypes = new ArrayList<String>();
  
  public SEP(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  
  
  @Override
  protected void build(Node<IXMLNode, IXMLDocument> head_node) {
    head_node.setNodeChecker(new ErrorPageChecker());
    head_node.setErrorDisplay(new DefaultXmlErrorDisplay());

    _checkFormat = getBooleanStoreValue(CHECK_FORMAT);
    // An existing list is replaced here by a new one loaded from the store, so values never
    // accumulate across builds.
    _checkedErrorCodes = new ListModel(SEPARATOR).load(getStringStoreValue(CHECKED_ERROR_CODES)).getList();
    _checkedExceptionTypes = new ListModel(SEPARATOR).load(getStringStoreValue(CHECKED_EXCEPTION_TYPES)).getList();
  }

  /**
   * After this both lists are null. ErrorPageChecker calls isEmpty on them, so it must not run
   * until build reloads them.
   */
  @Override
  protected void cleanup() {
    if (_checkedErrorCodes != null) {
      _checkedErrorCodes.clear();
      _checkedErrorCodes = null; 
    }
    
    if (_checkedExceptionTypes != null) {
      _checkedExceptionTypes.clear();
      _checkedExceptionTypes = null;
    }
  }
  
  @Override
  protected int[] getHeadNodeTypes() {
    return _HEAD_NODES;
  }

}
