/*
 * Gives the rule engine its XML vocabulary over parsed XML documents: each property name a rule
 * uses becomes a lookup on elements and attributes, and each node of a rule becomes a chooser over
 * the two kinds of XML node. Node clients apply a lookup to the current node, and
 * VisitorNodeClient flattens the result and keeps what the chooser accepts. Output clients fill
 * message values from the same lookups and send each report to the enforcer as a WizardError. The
 * enforcer is the state they share: its current rule names the rule in lookup errors and reports,
 * so reports carry a rule only while one is set.
 */
package webtool.wizard.xml;

import com.ellelia.jtest.parser.api.xml.IXMLAttribute;
import com.ellelia.jtest.parser.api.xml.IXMLElement;
import com.ellelia.jtest.parser.api.xml.IXMLNode;
import com.ellelia.util.StringUtil;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Objects;

import webtool.wizard.Chooser;
import webtool.wizard.EnforcerClient;
import webtool.wizard.GenericClientCreator;
import webtool.wizard.Lookup;
import webtool.wizard.NoValueException;
import webtool.wizard.NodeClient;
import webtool.wizard.NodeComparator;
import webtool.wizard.NodeDisplayer;
import webtool.wizard.OutputClient;
import webtool.wizard.SingleEnforcer;
import webtool.wizard.VisitorNodeClient;
import webtool.wizard.WizardEnforcer;
import webtool.wizard.WizardError;
import webtool.wizard.WizardOutput;
import wizard.node.AnyNode;
import wizard.node.GroupNode;
import wizard.rule.NodeComponent;
import wizard.rule.OutputComponent;

/**
 * The XML language of rules. Nodes: <code>Element</code> and <code>Attribute</code>. Properties:
 * <code>Name</code> (the tag or key), <code>Value</code> (the attribute's value, or the element's
 * text), <code>Line</code>, <code>Attributes</code>, <code>Children</code> (the child elements) and
 * <code>Parent</code>.
 */
final class XMLClientCreator extends GenericClientCreator {

  static final String LANGUAGE = "XML";

  private final XMLEnforcer _enforcer;

  XMLClientCreator(XMLEnforcer enforcer) {
    _enforcer = enforcer;
  }

  @Override
  public Lookup createLookup(String sName) {
    // Names are compared ignoring case, so "name" and "NAME" both select the Name lookup.
    String s = StringUtil.smush(sName);
    if ("Name".equalsIgnoreCase(s)) {
      // Any node that is neither an element nor an attribute gives null for every lookup below.
      return node -> node instanceof IXMLElement ? ((IXMLElement) node).getName()
          : node instanceof IXMLAttribute ? ((IXMLAttribute) node).getKey().getName() : null;
    }
    if ("Value".equalsIgnoreCase(s)) {
      // An attribute written without a value gives null rather than failing.
      return node -> node instanceof IXMLElement ? ((IXMLElement) node).getTextBody()
          : node instanceof IXMLAttribute && ((IXMLAttribute) node).getValue() != null ? ((IXMLAttribute) node).getValue().getName() : null;
    }
    if ("Line".equalsIgnoreCase(s)) {
      return node -> node instanceof IXMLNode ? Integer.valueOf(((IXMLNode) node).getStartLine()) : null;
    }
    if ("Attributes".equalsIgnoreCase(s)) {
      // The arrays become lists so that VisitorNodeClient flattens them into separate nodes for
      // its chooser.
      return node -> node instanceof IXMLElement ? Arrays.asList(((IXMLElement) node).getAttributes()) : null;
    }
    if ("Children".equalsIgnoreCase(s)) {
      return node -> node instanceof IXMLElement ? Arrays.asList(((IXMLElement) node).getChildElements()) : null;
    }
    if ("Parent".equalsIgnoreCase(s)) {
      return node -> node instanceof IXMLAttribute || node instanceof IXMLElement ? parent((IXMLNode) node) : null;
    }
    // A name that is not one of the six properties is rejected here, while the rule's clients are
    // built or a message is resolved.
    String sError = "Invalid Node menu " + sName + " in rule";
    if (_enforcer.getCurrentRule() != null) {
      sError += ' ' + _enforcer.getCurrentRule().getName();
    }
    throw new IllegalArgumentException(sError);
  }

  /**
   * Skips ancestors that are not elements, so the result is the nearest enclosing element, or null
   * when there is none.
   */
  private static IXMLElement parent(IXMLNode node) {
    for (IXMLNode p = node.getParent(); p != null; p = p.getParent()) {
      if (p instanceof IXMLElement) {
        return (IXMLElement) p;
      }
    }
    return null;
  }

  @Override
  public Chooser createChooser(NodeComponent nc) {
    // Slot 0 is set by Element and slot 1 by Attribute; groups are opened recursively and other
    // names change nothing, so a rule naming neither accepts no node.
    boolean[] kinds = new boolean[2];
    Enumeration<AnyNode> types = nc.getTypes().elements();
    while (types.hasMoreElements()) {
      mark(types.nextElement(), kinds);
    }
    return node -> (kinds[0] && node instanceof IXMLElement) || (kinds[1] && node instanceof IXMLAttribute);
  }

  private static void mark(AnyNode type, boolean[] kinds) {
    if (type instanceof GroupNode) {
      Enumeration<AnyNode> e = ((GroupNode) type).getChildren();
      while (e.hasMoreElements()) {
        mark(e.nextElement(), kinds);
      }
    } else if ("Element".equalsIgnoreCase(type.getName())) {
      kinds[0] = true;
    } else if ("Attribute".equalsIgnoreCase(type.getName())) {
      kinds[1] = true;
    }
  }

  @Override
  protected NodeClient createNodeClient(NodeComponent nc, Lookup lookup) {
    return new VisitorNodeClient(nc, this) {
      @Override
      public Object getNode(Object node) {
        return lookup.lookup(node);
      }
    };
  }

  @Override
  protected OutputClient createOutputClient(OutputComponent oc, WizardOutput output) {
    // The output argument is not used; every report goes through the enforcer.
    return createOutputClient(oc);
  }

  @Override
  protected OutputClient createOutputClient(OutputComponent oc) {
    return new OutputClient(oc, this) {
      @Override
      protected String resolve(Object node, String sName) throws NoValueException, InterruptedException {
        // The generic resolution runs first; only when it yields null for an XML node is the name
        // tried as a property, and an unknown name becomes NoValueException.
        String s = super.resolve(node, sName);
        if (s == null && node instanceof IXMLNode) {
          try {
            Object value = createLookup(sName).lookup(node);
            s = value == null ? null : getNodeDisplayer().getDisplayString(value);
          } catch (IllegalArgumentException e) {
            throw new NoValueException(sName);
          }
        }
        return s;
      }

      @Override
      public void report(Object node, String sMessage) {
        // A collector client stands for the node it collected on; nodes that are not XML produce
        // no error.
        Object n = node instanceof webtool.wizard.CollectorClient ? ((webtool.wizard.CollectorClient) node).getNode() : node;
        if (n instanceof IXMLNode) {
          IXMLNode xml = (IXMLNode) n;
          // The line and length of the node locate the error in the document.
          _enforcer.report(new WizardError(_enforcer.getCurrentRule(), xml.getStartLine(), xml.getLength(), sMessage));
        }
      }
    };
  }

  @Override
  protected SingleEnforcer create(EnforcerClient client) {
    return new SingleEnforcer(client);
  }

  @Override
  public NodeDisplayer getNodeDisplayer() {
    // Elements show their tag and attributes their key; anything else, such as a looked-up string
    // or number, shows its own string form.
    return node -> {
      if (node instanceof IXMLElement) {
        return ((IXMLElement) node).getName();
      }
      if (node instanceof IXMLAttribute) {
        return ((IXMLAttribute) node).getKey().getName();
      }
      return String.valueOf(node);
    };
  }

  @Override
  public NodeComparator getNodeComparator() {
    // Nodes are compared with equals, so two lookups of the same node match.
    return (a, b) -> Objects.equals(a, b);
  }

  @Override
  public WizardEnforcer getEnforcer() {
    return _enforcer;
  }
}
