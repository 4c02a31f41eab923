package com.ellelia.jtest.standards.rules.xml.builtin.MOBILE.ANDROID;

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

import java.util.List;

/**
 * Flags 'appwidget-provider' elements whose update period is shorter than the configured minimum.
 */
public class WUP extends AbstractXMLParameterizedRule 
{
  /**
   * Array which contains only the element node type.
   * It is used to speed up the rule's implementation.
   */
  private final static int[] HEAD_NODES = 
  { 
    IXMLNodeType.XML_ELEMENT
  };

  /**
   * Widget update time parameter key and its default value.
   */
  public final static String  WIDGET_UPDATE_TIME           = "WIDGET_UPDATE_TIME";
  /**
   * The value is in milliseconds, the same unit as android:updatePeriodMillis. 21600000 ms is 6
   * hours.
   */
  public final static String  WIDGET_UPDATE_TIME_DEFAULT   = "21600000";
  
  /**
   * This default applies only until build replaces it with the stored parameter.
   */
  private int                 _intWidgetUpdateTime         = Integer.parseInt(WIDGET_UPDATE_TIME_DEFAULT);
  /**
   * Constructor used to create rule.
   * 
   * @param ruleTemplate
   */
  public WUP(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }


  protected void build(Node head_node)
  {
    // No node checker is set here. The error display examines every element node itself.
    head_node.setErrorDisplay(new DefaultXmlErrorDisplay());
    
    this._intWidgetUpdateTime = getIntStoreValue(WIDGET_UPDATE_TIME);
  }// build()
  
  protected int[] getHeadNodeTypes()
  {
    return HEAD_NODES;
  }//getHeadNodeTypes()
  
  private final class DefaultXmlErrorDisplay implements IXMLErrorDisplay
  {

    /**
     * @throws Exception
     * @see com.ellelia.jtest.standards.rules.xml.framework.IXMLErrorDisplay#getErrors(java.util.List,
     *      com.ellelia.jtest.standards.rules.framework.java.Node)
     */
    public List<IJtestError> getErrors(List<IXMLNode> xmlnodes, Node<IXMLNode, IXMLDocument> node) throws Exception
    {
      // The head node type is the element type, so the first node can be cast to an element.
      IXMLElement e = (IXMLElement) xmlnodes.get(0);
      String xmlTagName = e.getName();
      if (xmlTagName != null && "appwidget-provider".equals(xmlTagName))
      {
        JtestError error = null;                
        // The attribute is looked up by its full prefixed name.
        IXMLAttribute updatePeriod = e.findAttributeWithValue("android:updatePeriodMillis");
        if (updatePeriod != null)
        {
          IXMLAttributeValue actualUpdateTime = updatePeriod.getValue();
          if (actualUpdateTime != null)
          {
            String timeString = actualUpdateTime.getName();
            // A value that is not a decimal int, or is larger than Integer.MAX_VALUE, is skipped.
            int actualTimeNum;
            try {
              actualTimeNum = Integer.parseInt(timeString);
            } catch (NumberFormatException nfe) {
              return toJtestErrorArray(error);
            }
            // The comparison is strict, so a period equal to the minimum is accepted.
            if (actualTimeNum < WUP.this._intWidgetUpdateTime) {
              error = new JtestError(getPosition(actualUpdateTime), getErrorMessage(1));
            }
          }
        }
        // error is still null when the attribute or its value is absent, or when the period is not
        // below the minimum.
        return toJtestErrorArray(error);

      }
      // Elements other than 'appwidget-provider' produce no errors.
      return null;
    }
  }
}
