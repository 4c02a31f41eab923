/*
 * Reports filter-mapping entries in web.xml whose filter-name matches no declared filter.
 * WebXmlChecker gates the document, and the web-app element's error display works in two passes
 * over its direct children. The first pass gathers every filter/filter-name text into a set. The
 * second reports each filter-mapping/filter-name text missing from that set, at its text position,
 * with the name as the message argument.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.SECURITY.UEC;

import com.ellelia.jtest.parser.api.xml.ITextBody;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.LicensedXMLRule;
import com.ellelia.jtest.standards.rules.xml.builtin.common.WebXmlChecker;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLErrorDisplay;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A Rule that reviews web.xml looking for an inconsistency (FMCD)
 * between filter in "filter-mapping" and "filter" element.
 * <BR>
 * The rule checks whether there is a filter name in &lt;filter-mapping&gt; that does not match those defined in &lt;filter&gt; tag.
 */
public class FMCD extends LicensedXMLRule {
   public FMCD(final JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   @Override
   protected void build(final Node<IXMLNode, IXMLDocument> head_node) {
      // One element node under the document; the error display reads the filter and filter-mapping
      // children itself.
      final Node<IXMLNode, IXMLDocument> webAppNode = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
      head_node.next(webAppNode);

      head_node.setNodeChecker(new WebXmlChecker());
      webAppNode.setErrorDisplay(new MissingFilterMappingError());
   }

   @Override
   protected int[] getHeadNodeTypes() {
      return new int[] { IXMLNodeType.DOCUMENT };
   }

   private final class MissingFilterMappingError implements IXMLErrorDisplay {
      public List<IJtestError> getErrors(final List<IXMLNode> xmlnodes, final Node<IXMLNode, IXMLDocument> node) {
         final IXMLElement elem = (IXMLElement) xmlnodes.get(0);

         final String name = elem.getName();

         // Only the web-app element is examined; other elements reaching this display return no
         // errors.
         if (!"web-app".equalsIgnoreCase(name)) { // NON-NLS-1$
            return null;
         }
         final List<JtestError> errors = new ArrayList<JtestError>();
         // Declared names are gathered in full before any mapping is checked, so a filter declared
         // below its mapping in the file is still matched.
         final Set<String> definedFilters = new HashSet<String>();

         final IXMLElement[] filters = elem.getChildElements("filter");
         for (int i = 0; i < filters.length; i++) {
            final IXMLElement filter = filters[i];
            final IXMLElement[] filterNames = filter.getChildElements("filter-name");
            for (int j = 0; j < filterNames.length; j++) {
               final IXMLElement filterName = filterNames[j];
               final String text = filterName.getTextBody();
               // A filter-name with a null text body declares nothing and is left out of the set.
               if (text != null) {
                  definedFilters.add(text);
               }
            }
         }

         final IXMLElement[] filterMappings = elem.getChildElements("filter-mapping");
         for (int i = 0; i < filterMappings.length; i++) {
            final IXMLElement filterMapping = filterMappings[i];
            final IXMLElement[] filterNames = filterMapping.getChildElements("filter-name");
            for (int j = 0; j < filterNames.length; j++) {
               final IXMLElement filterName = filterNames[j];
               final String textBodyStr = filterName.getTextBody();
               // Matching is exact and case-sensitive, and mappings with a null text body are
               // skipped. For example, filters auth and log with mappings auth and Log give one
               // error, for Log.
               if (textBodyStr != null && !definedFilters.contains(textBodyStr)) {
                  final ITextBody textBody = filterName.getText();
                  final JtestError err = new JtestError(getPosition(textBody), getErrorMessage(1, new Object[] { textBodyStr }));
                  errors.add(err);
               }
            }
         }

         // Returns the collected errors, which may be an empty list when every mapping resolves.
         return toJtestErrorArray(errors);
      }
   }
}
