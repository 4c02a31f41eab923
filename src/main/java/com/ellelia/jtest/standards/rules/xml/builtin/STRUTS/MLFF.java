/*
 * Checks that each field of a Struts validation form declares a usable maxlength var. The head
 * document node is gated by ValidationChecker, and the element node under it carries
 * MissingMaxlengthError. For a form element (name matched case-insensitively) it walks the field,
 * var and var-name children. Every matching var goes to getVarValueError to have its values
 * checked. When no var matches, the field itself is reported, named through getName from its
 * property attribute.
 */
package com.ellelia.jtest.standards.rules.xml.builtin.STRUTS;

import com.ellelia.jtest.parser.api.xml.ITextBody;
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
import com.ellelia.jtest.standards.rules.xml.XMLRule;
import com.ellelia.jtest.standards.rules.xml.framework.IXMLErrorDisplay;
import com.ellelia.jtest.xtest.common.text.UString;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports form fields without a "maxlength" var, and "maxlength" values that are empty, non-numeric or not positive.
 */
public class MLFF extends XMLRule {
   public MLFF(final JtestRuleTemplate ruleTemplate) {
      super(ruleTemplate);
   }

   protected void build(Node<IXMLNode, IXMLDocument> head_node) {
      Node strutsConfig = new Node(IXMLNodeType.XML_ELEMENT, this, head_node.getFilePath());
      head_node.next(strutsConfig);
      head_node.setNodeChecker(new ValidationChecker());
      strutsConfig.setErrorDisplay(new MissingMaxlengthError());
   }

   protected int[] getHeadNodeTypes() {
      return new int[] {IXMLNodeType.DOCUMENT };
   }

   private final class MissingMaxlengthError implements IXMLErrorDisplay {
      public List<IJtestError> getErrors(final List<IXMLNode> xmlnodes, final Node<IXMLNode, IXMLDocument> node) {
         IXMLElement elem = (IXMLElement) xmlnodes.get(0);

         String elemName = elem.getName();
         if (!"form".equalsIgnoreCase(elemName)) {
            return null;
         }
         List<JtestError> errors = new ArrayList<JtestError>();
         IXMLElement[] fields = elem.getChildElements("field");
         for (int i = 0; i < fields.length; i++) {
            IXMLElement field = fields[i];
            String fieldName = getName(field);
            // hasMaxlength turns true once any var of this field has a var-name whose text equals
            // "maxlength", ignoring case.
            boolean hasMaxlength = false;
            IXMLElement[] vars = field.getChildElements("var");
            for (int j = 0; j < vars.length; j++) {
               IXMLElement var = vars[j];
               IXMLElement[] varNames = var.getChildElements("var-name");
               for (int k = 0; k < varNames.length; k++) {
                  IXMLElement varName = varNames[k];
                  String body = varName.getTextBody();
                  // The text body is compared untrimmed, so a var-name with surrounding whitespace
                  // does not match.
                  if (!"maxlength".equalsIgnoreCase(body)) {
                     continue;
                  }
                  List<JtestError> valueErrors = getVarValueError(var);
                  if (valueErrors != null) {
                     errors.addAll(valueErrors);
                  }
                  hasMaxlength = true;
                  // break leaves only the var-name loop, so later var elements of the same field
                  // are still scanned. If a field has two maxlength vars, the values of both are
                  // checked.
                  break;
               }
            }
            // A field with no property attribute gets a null name and is never reported as lacking
            // maxlength, though its maxlength values are still checked.
            if (!hasMaxlength && fieldName != null) {
               // Add an error for lack of 'maxlength'
               JtestError err =
                     new JtestError(getPosition(field.getTagName()), getErrorMessage(1, new Object[] {fieldName }));
               errors.add(err);
            }
         }
         return toJtestErrorArray(errors);
      }

      private String getName(final IXMLElement fieldElem) {
         IXMLAttribute propAttr = fieldElem.findAttributeWithValue("property");
         if (propAttr != null) {
            IXMLAttributeValue value = propAttr.getValue();
            return value.getName();
         }
         return null;
      }

      /**
       * Returns a list, possibly empty, with one error for each rejected var-value; the caller
       * adds them all to the form's errors.
       */
      private List<JtestError> getVarValueError(final IXMLElement varElem) {
         List<JtestError> errors = new ArrayList<JtestError>();
         IXMLElement[] varValues = varElem.getChildElements("var-value");
         for (int i = 0; i < varValues.length; i++) {
            IXMLElement varValue = varValues[i];
            boolean isEmpty = false;
            // A var-value counts as empty, and gets message 2 at its tag name, when it is
            // self-closed or when UString.isEmptyStringTrimmed accepts its text.
            if (varValue.isEmptyElement()) {
               isEmpty = true;
            } else {
               String text = varValue.getTextBody();
               if (UString.isEmptyStringTrimmed(text)) {
                  isEmpty = true;
               } else {
                  ITextBody textNode = varValue.getText();
                  try {
                     // The text is trimmed before parsing. " 0 " parses to 0 and gets message 3.
                     // "abc", or a value beyond int range such as "99999999999", throws and gets
                     // message 4. Both errors sit at the text node, while "20" passes.
                     int maxlengthInt = Integer.parseInt(text.trim());
                     if (maxlengthInt <= 0) {
                        JtestError err = new JtestError(getPosition(textNode), getErrorMessage(3));
                        errors.add(err);
                     }
                  } catch (NumberFormatException nfe) {
                     JtestError err = new JtestError(getPosition(textNode), getErrorMessage(4));
                     errors.add(err);
                  }
               }
            }
            if (isEmpty) {
               JtestError err = new JtestError(getPosition(varValue.getTagName()), getErrorMessage(2));
               errors.add(err);
            }
         }
         return errors;
      }
   }
}
