/*
 * Requires that a Struts validation field whose property looks like a password declares a
 * minlength var of at least a configured length. build reads that length from the rule's
 * MIN_LENGTH store value into _minLength. It then links one element node, carrying
 * ValidationErrorDisplay, under a document head gated by ValidationChecker. For each element the
 * display finds the password property via getPasswordField and the first minlength var via
 * isMinLengthVar. It then judges that var's value against _minLength with getMinLengthError. A
 * password field with no minlength var at all gets message 1 at its property value.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.STRUTS;

import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLAttributeValue;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.jtest.parser.api.xml.IXMLNodeType;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.xml.AbstractXMLParameterizedRule;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLErrorDisplay;
import com.ellelia.jtest.xtest.common.text.UString;

import java.util.List;

/**
 * MLVP - Minimum Length Validation Password
 */
public class MLVP extends AbstractXMLParameterizedRule {

   private static final int[] HEAD_NODES = {IXMLNodeType.DOCUMENT };

   public static final String MIN_LENGTH = "MIN_LENGTH"; //$NON-NLS-1$
   public static final int DEFAULT_MIN_LENGTH = 10;

   /**
    * Starts at DEFAULT_MIN_LENGTH, but build replaces it with the MIN_LENGTH store value.
    * getMinLengthError reads it for every field.
    */
   private int _minLength = DEFAULT_MIN_LENGTH;

   public MLVP(final JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   protected void build(final Node<IXMLNode, IXMLDocument> head_node) {
      // cache the min-length value
      _minLength = getIntStoreValue(MIN_LENGTH);

      Node<IXMLNode, IXMLDocument> field = new Node<IXMLNode, IXMLDocument>(IXMLNodeType.XML_ELEMENT, this,
            head_node.getFilePath());
      head_node.next(field);
      head_node.setNodeChecker(new ValidationChecker());
      field.setErrorDisplay(new ValidationErrorDisplay());
   }

   protected int[] getHeadNodeTypes() {
      return HEAD_NODES;
   }

   private final class ValidationErrorDisplay implements IXMLErrorDisplay {

      public List<IJtestError> getErrors(final List<IXMLNode> xmlnodes, final Node<IXMLNode, IXMLDocument> node)
            throws Exception {
         IXMLElement e = (IXMLElement) xmlnodes.get(0);

         IXMLAttributeValue av = getPasswordField(e);

         if (av == null) {
            return null;
         }

         String name = av.getName();
         IXMLElement[] vars = e.getChildElements("var"); //$NON-NLS-1$
         for (int i = 0; i < vars.length; i++) {
            IXMLElement var = vars[i];
            // Only the first minlength var decides the result: when it yields no error, the field
            // is accepted and the missing-minlength error below is not reached.
            if (isMinLengthVar(var)) {
               JtestError error = getMinLengthError(var, name);
               return error != null ? toJtestErrorArray(error) : null;
            }
         }

         // Add an error if minlength is not defined
         JtestError error = new JtestError(getPosition(av), getErrorMessage(1, new Object[] {av.getName() }));
         return toJtestErrorArray(error);
      }

      private IXMLAttributeValue getPasswordField(final IXMLElement e) {
         String name = e.getName();
         if ((name == null) || !"field".equals(name)) //$NON-NLS-1$
         {
            return null;
         }
         IXMLAttribute a = e.findAttributeWithValue("property"); //$NON-NLS-1$
         if (a != null) {
            IXMLAttributeValue av = a.getValue();
            if (av != null) {
               String name0 = av.getName();
               if (name0 != null) {
                  // see if the password field is defined
                  name0 = name0.trim().toLowerCase();
                  // The trimmed, lower-cased property must contain "password", so
                  // "confirmPassword" qualifies. The element name itself must be exactly "field".
                  if (name0.indexOf("password") != -1) //$NON-NLS-1$
                  {
                     return av;
                  }
               }
            }
         }
         return null;
      }

      private boolean isMinLengthVar(final IXMLElement var) {
         IXMLElement[] varNames = var.getChildElements("var-name"); //$NON-NLS-1$
         // A var counts only when it has exactly one var-name, and that var-name's text is exactly
         // "minlength", case-sensitive and untrimmed.
         if (varNames.length == 1) {
            IXMLElement varName = varNames[0];
            String name = varName.getTextBody();
            if ((name != null) && "minlength".equals(name)) //$NON-NLS-1$
            {
               return true;
            }
         }
         return false;
      }

      private JtestError getMinLengthError(final IXMLElement var, final String name) {
         IXMLElement[] varValues = var.getChildElements("var-value"); //$NON-NLS-1$
         // Zero or several var-value children, or an empty value, return no error. Because the
         // caller stops at the first minlength var, the missing-minlength message is not given
         // either.
         if (varValues.length == 1) { // it's unclear what means for multiple
                                      // minlengths?
            IXMLElement varValue = varValues[0];
            String value = varValue.getTextBody();
            if (UString.isEmptyStringTrimmed(value)) {
               return null;
            }
            try {
               // With _minLength 10, "0" or "-3" gives message 3, "12" passes, and "8" gives
               // message 4 with the field name and "10". Text that does not parse gives message 2.
               int intValue = Integer.parseInt(value.trim());
               if (intValue <= 0) {
                  return new JtestError(getPosition(varValue), getErrorMessage(3, new Object[] {name }));
               } else if (intValue >= _minLength) {
                  return null;
               } else {
                  String len = String.valueOf(_minLength);
                  return new JtestError(getPosition(varValue), getErrorMessage(4, new Object[] {name, len }));
               }
            } catch (Exception nfe) {
               return new JtestError(getPosition(varValue), getErrorMessage(2, new Object[] {name }));
            }
         }
         return null;
      }

   }
}
