package webtool.wizard.xml;

import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLDocument;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.tool.BatchContext;
import com.ellelia.tool.ParsedUsable;
import com.ellelia.tool.ToolUsable;
import com.ellelia.util.AppLogger;

import java.util.ArrayList;
import java.util.List;

import webtool.errview.ErrorContext;
import webtool.mime.MIMEType;
import webtool.wizard.Engine;
import webtool.wizard.GenericEnforcer;
import webtool.wizard.RuleEnforcer;
import webtool.wizard.SingleEnforcer;
import wizard.rule.Rule;

/**
 * The enforcer of XML rules, over the documents of the program's XML parser. Its nodes are the
 * elements and attributes of a document (see {@link XMLClientCreator}); each violation is reported as
 * an error of the document through {@link #report(ErrorContext)}.
 */
public class XMLEnforcer extends GenericEnforcer {

  public XMLEnforcer(Engine engine, RuleEnforcer ruleEnforcer) {
    super(engine, ruleEnforcer);
    creator = new XMLClientCreator(this);
  }

  public String getName() {
    return XMLClientCreator.LANGUAGE;
  }

  @Override
  public boolean accepts(ToolUsable usable, MIMEType type) {
    return type != null && "text/xml".equals(type.getType());
  }

  /**
   * The rules, at the indexes of {@link #getEnforcers()}.
   */
  public Rule[] getRules() {
    return rules;
  }

  /**
   * Runs every rule over the elements and attributes of the parsed document of the input.
   *
   * @return false when the input has no parsed XML document
   */
  @Override
  public boolean apply(ToolUsable usable, BatchContext bc) throws InterruptedException {
    Object unit = usable instanceof ParsedUsable ? ((ParsedUsable) usable).getParsedUnit() : null;
    if (!(unit instanceof IXMLDocument)) {
      return false;
    }
    List<Object> nodes = new ArrayList<Object>();
    IXMLDocument document = (IXMLDocument) unit;
    if (document.getBody() != null) {
      for (IXMLElement element : document.getBody().getChildElements()) {
        collect(element, nodes);
      }
    }
    SingleEnforcer[] enforcers = getEnforcers();
    Rule[] aRules = getRules();
    for (int i = 0; i < enforcers.length; i++) {
      setCurrentRule(aRules[i]);
      try {
        enforcers[i].search(nodes);
        enforcers[i].doCollectors();
      } finally {
        enforcers[i].clearAllNodeReferences();
        enforcers[i].reset();
        setCurrentRule(null);
      }
    }
    return true;
  }

  private static void collect(IXMLElement element, List<Object> nodes) {
    nodes.add(element);
    for (IXMLAttribute attribute : element.getAttributes()) {
      nodes.add(attribute);
    }
    for (IXMLElement child : element.getChildElements()) {
      collect(child, nodes);
    }
  }

  /**
   * A violation found in the document; logged unless a subclass takes it.
   */
  public void report(ErrorContext error) {
    AppLogger.firewall(error.toString());
  }
}
