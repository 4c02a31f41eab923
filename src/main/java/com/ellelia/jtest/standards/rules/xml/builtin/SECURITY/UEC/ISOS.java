/*
 * Checks services.xml and axis2.xml documents for InflowSecurity and OutflowSecurity parameters
 * wherever the rampart module is engaged. build reads two boolean options into fields and chains
 * one element node under the document. Its error display handles service and axisconfig elements
 * by scanning their direct children for a rampart module and the two parameters. For each enabled
 * option whose parameter is missing, it reports one error at the element's tag.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.SECURITY.UEC;

import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.LicensedXMLParameterizedRule;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLErrorDisplay;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLNodeChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * A Rule that reminds user to validate both inflow and outflow SOAP messages in
 * <BR>
 * services.xml and axis2.xml files by checking if the parameters for inflow and outflow security are specified
 * where the rampart module is engaged.
 * <BR>
 * ISOS =  Specify Inflow-Outflow Security (ISOS)
 * <BR>
 * The InflowSecurity and OutflowSecurity parameters must be defined.
 * <BR>
 * If either one of them is missing, an error is reported in the issues view.
 *<BR>
 */
public class ISOS extends LicensedXMLParameterizedRule {

   /**
    * A document passes if its name is exactly "services.xml" or ends with "axis2.xml"; otherwise
    * it returns FALSE and nothing below is checked.
    */
   private static final class InflowAndOutflowChecker implements IXMLNodeChecker {
      public CheckType.CType check(final Node node, final IXMLNode xmlNode) {
         final IXMLDocument doc = (IXMLDocument) xmlNode;
         final String fileName = doc.getFileName();
         if (!"services.xml".equals(fileName) && //$NON-NLS-1$
             !fileName.endsWith("axis2.xml")) {
            return ICheckerType.FALSE;
         }
         return ICheckerType.TRUE;
      }
   }

   /**
    * Each field is loaded from the rule's stored option in build and decides whether a missing
    * parameter of that flow is reported.
    */
   private boolean _bCheckOutflowObj = false;
   private boolean _bCheckInflowObj = false;

   /**
    * Keys passed to getBooleanStoreValue to read the two options.
    */
   public static final String CHECK_INFLOW = "CHECK_INFLOW";
   public static final String CHECK_OUTFLOW = "CHECK_OUTFLOW";

   public static final boolean CHECK_INFLOW_DEFAULT = true;
   public static final boolean CHECK_OUTFLOW_DEFAULT = true;

   public ISOS(final JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   @Override
   protected void build(final Node head_node) {

      final Node<IXMLNode, IXMLDocument> service = new Node<IXMLNode, IXMLDocument>(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());

      head_node.setNodeChecker(new InflowAndOutflowChecker());
      head_node.next(service);
      service.setErrorDisplay(new InflowAndOutflowError());
      // The options are read on each build, so a changed setting takes effect the next time the
      // rule is built.
      _bCheckInflowObj = getBooleanStoreValue(CHECK_INFLOW);
      _bCheckOutflowObj = getBooleanStoreValue(CHECK_OUTFLOW);
   }

   @Override
   protected int[] getHeadNodeTypes() {
      return new int[] { IXMLNodeType.DOCUMENT };
   }

   private final class InflowAndOutflowError implements IXMLErrorDisplay {
      public List<IJtestError> getErrors(final List<IXMLNode> xmlNodes, final Node<IXMLNode, IXMLDocument> node) {
         final IXMLElement element = (IXMLElement) xmlNodes.get(0);
         String name = element.getName();
         // The name variable is reused for each child below; at this point it holds the parent's
         // name.
         if (!"service".equalsIgnoreCase(name) && !"axisconfig".equalsIgnoreCase(name)) { //$NON-NLS-1$ // NON-NLS-2$
            return null;
         }

         boolean foundInflow = false;
         boolean foundOutflow = false;
         boolean foundRampart = false;
         final List<JtestError> errors = new ArrayList<JtestError>();
         final IXMLElement[] children = element.getChildElements();

         for (int i = 0; i < children.length; ++i) {
            final IXMLElement currElem = children[i];
            name = currElem.getName();
            // A child that AxisUtil.isRampartModule accepts is not examined further as a
            // parameter.
            if (AxisUtil.isRampartModule(currElem)) {
               foundRampart = true;
               continue;
            }
            if (!"parameter".equalsIgnoreCase(name)) { // NON-NLS-1$
               continue;
            }
            final IXMLAttribute nameAttr = currElem.getAttribute("name"); //$NON-NLS-1$
            if (nameAttr == null) {
               continue;
            }
            final String nameAttrStr = nameAttr.getValue().getName();
            // Names compare ignoring case. The two tests are independent, and duplicates simply
            // set the same flag again.
            if ("InflowSecurity".equalsIgnoreCase(nameAttrStr)) {//$NON-NLS-1$
               foundInflow = true;
            }
            if ("OutflowSecurity".equalsIgnoreCase(nameAttrStr)) {//$NON-NLS-1$ 
               foundOutflow = true;
            }
         }
         // Without an engaged rampart module nothing is reported, even if both parameters are
         // missing.
         if (!foundRampart) {
            return null;
         }
         // For example, with both options on and only InflowSecurity present next to rampart, one
         // message-2 error results. With neither parameter present, two errors are reported at the
         // same tag.
         if (_bCheckInflowObj && !foundInflow) {
            final JtestError err = new JtestError(getPosition(element.getTagName()), getErrorMessage(1));
            errors.add(err);
         }
         if (_bCheckOutflowObj && !foundOutflow) {
            final JtestError err = new JtestError(getPosition(element.getTagName()), getErrorMessage(2));
            errors.add(err);
         }

         return toJtestErrorArray(errors);
      }
   }
}
