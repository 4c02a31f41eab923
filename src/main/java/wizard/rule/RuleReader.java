package wizard.rule;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.PatternSyntaxException;

import wizard.expr.Expression;
import wizard.expr.op.BinaryOp;
import wizard.expr.op.Constant;
import wizard.node.AnyNode;
import wizard.node.Dictionary;
import wizard.node.NodeProperty;

/**
 * Reads the body of a rule file: one entry a line, an entry belonging to the nearest line above it
 * that is indented less. Blank lines and lines starting with <code>#</code> are skipped.
 * <pre>
 * node Method                              the top node: the kinds of node the rule looks at
 *   number Parameters &gt; 3                 a condition on a property of the node
 *   output Method $name has more than $Parameters parameters
 *   node Throws: Type                      a node reached through a property (direct)
 *   node Body inside: Method Call          ... or anywhere inside the property's nodes (indirect)
 *   no node Javadoc: Javadoc               a node that must not be there
 * </pre>
 * Conditions: <code>bool P true|false</code>, <code>number P op N</code> (op one of &gt;= &lt;= == !=
 * &gt; &lt;), <code>string P matches REGEX</code>, <code>string P equals TEXT</code>, and
 * <code>script</code> followed by the indented lines of a script; each may start with <code>not</code>.
 * <code>logic or</code> makes any one condition of the node enough. <code>collector count op N</code>
 * counts the node's matches in an input and holds indented <code>output</code> lines of its own. A
 * name that holds a comma or a colon is written in double quotes (<code>node Body inside: ","</code>).
 */
final class RuleReader {

  private final Dictionary _dictionary;

  RuleReader(Dictionary dictionary) {
    _dictionary = dictionary;
  }

  /**
   * A fault of a body, at a line of it.
   */
  static final class BodyException extends Exception {
    private static final long serialVersionUID = 1L;
    private final int _iLine;

    BodyException(int iLine, String sMessage) {
      super(sMessage);
      _iLine = iLine;
    }

    int getLine() {
      return _iLine;
    }
  }

  private static final class Line {
    final int _iNumber;
    final int _iIndent;
    final String _sText;

    Line(int iNumber, int iIndent, String sText) {
      _iNumber = iNumber;
      _iIndent = iIndent;
      _sText = sText;
    }
  }

  NodeComponent read(String sBody) throws BodyException {
    String[] aLines = sBody.split("\r?\n|\r", -1);
    List<Line> lines = new ArrayList<Line>();
    for (int i = 0; i < aLines.length; i++) {
      String s = aLines[i];
      String sTrim = s.trim();
      if (sTrim.isEmpty() || sTrim.startsWith("#")) {
        continue;
      }
      int iIndent = 0;
      while (Character.isWhitespace(s.charAt(iIndent))) {
        if (s.charAt(iIndent) == '\t') {
          throw new BodyException(i + 1, "indent with spaces, not tabs");
        }
        iIndent++;
      }
      lines.add(new Line(i + 1, iIndent, sTrim));
    }
    if (lines.isEmpty()) {
      throw new BodyException(aLines.length, "the rule has no nodes");
    }
    Line top = lines.get(0);
    if (top._iIndent != 0 || !top._sText.startsWith("node ") || top._sText.contains(":")) {
      throw new BodyException(top._iNumber, "a rule starts with its top node: node <kind>[, <kind>...]");
    }
    NodeComponent root = new NodeComponent(types(top._iNumber, top._sText.substring(5)), null, false, false, top._iNumber);
    int iEnd = readBelow(root, lines, 1, top._iIndent);
    if (iEnd < lines.size()) {
      throw new BodyException(lines.get(iEnd)._iNumber, "a rule has one top node");
    }
    return root;
  }

  /**
   * Reads the entries below the node from the index on, while they are indented more than it.
   *
   * @return the index of the first line that is not below the node
   */
  private int readBelow(NodeComponent node, List<Line> lines, int iIndex, int iIndent) throws BodyException {
    int i = iIndex;
    int iChildIndent = -1;
    while (i < lines.size() && lines.get(i)._iIndent > iIndent) {
      Line line = lines.get(i);
      if (iChildIndent < 0) {
        iChildIndent = line._iIndent;
      } else if (line._iIndent != iChildIndent) {
        throw new BodyException(line._iNumber, "the indentation does not match the entries above");
      }
      String s = line._sText;
      if (s.startsWith("node ") || s.startsWith("no node ")) {
        boolean bNegated = s.startsWith("no ");
        NodeComponent child = childNode(line, s.substring(bNegated ? 8 : 5), bNegated);
        node.addChild(child);
        i = readBelow(child, lines, i + 1, line._iIndent);
      } else if (s.startsWith("output ")) {
        node.addOutput(new OutputComponent(s.substring(7).trim(), line._iNumber));
        i++;
      } else if (s.startsWith("logic ")) {
        String sLogic = s.substring(6).trim();
        if (!sLogic.equals("or") && !sLogic.equals("and")) {
          throw new BodyException(line._iNumber, "logic is 'and' or 'or', not " + sLogic);
        }
        node.getLogicComponent().setOr(sLogic.equals("or"));
        i++;
      } else if (s.startsWith("collector ")) {
        i = collector(node, line, lines, i);
      } else {
        boolean bNot = s.startsWith("not ");
        String sCond = bNot ? s.substring(4).trim() : s;
        if (sCond.equals("script") || sCond.startsWith("script ")) {
          i = script(node, line, sCond, bNot, lines, i);
        } else {
          node.addCondition(new Query(condition(line, sCond), bNot));
          i++;
        }
      }
    }
    return i;
  }

  private NodeComponent childNode(Line line, String s, boolean bNegated) throws BodyException {
    int iColon = s.indexOf(':', s.startsWith("\"") ? Math.max(s.indexOf('"', 1), 0) : 0);
    if (iColon < 0) {
      throw new BodyException(line._iNumber, "a node below another is written node <property>[ inside]: <kind>[, <kind>...]");
    }
    String sProperty = s.substring(0, iColon).trim();
    boolean bIndirect = false;
    if (sProperty.endsWith(" inside")) {
      bIndirect = true;
      sProperty = sProperty.substring(0, sProperty.length() - 7).trim();
    }
    sProperty = unquote(sProperty);
    checkProperty(line._iNumber, sProperty);
    return new NodeComponent(types(line._iNumber, s.substring(iColon + 1)), new NodeProperty(sProperty), bIndirect, bNegated,
        line._iNumber);
  }

  private PropertyComponent condition(Line line, String s) throws BodyException {
    String[] words = s.split("\\s+", 4);
    String sKind = words[0];
    if (words.length < 3) {
      throw new BodyException(line._iNumber, "unknown or incomplete entry: " + s);
    }
    String sProperty = words[1];
    checkProperty(line._iNumber, sProperty);
    if (sKind.equals("bool")) {
      if (words.length > 3 || !(words[2].equals("true") || words[2].equals("false"))) {
        throw new BodyException(line._iNumber, "bool " + sProperty + " takes true or false");
      }
      return new BooleanComponent(sProperty, Boolean.parseBoolean(words[2]), line._iNumber);
    }
    if (sKind.equals("number")) {
      if (words.length != 4) {
        throw new BodyException(line._iNumber, "number " + sProperty + " takes an operator and a number");
      }
      return new NumberComponent(sProperty, expression(line, words[2], words[3]), line._iNumber);
    }
    if (sKind.equals("string")) {
      if (words.length != 4 || !(words[2].equals("matches") || words[2].equals("equals"))) {
        throw new BodyException(line._iNumber, "string " + sProperty + " takes matches or equals, then the text");
      }
      try {
        return new StringComponent(sProperty, words[3], words[2].equals("matches"), line._iNumber);
      } catch (PatternSyntaxException e) {
        throw new BodyException(line._iNumber, "not a regular expression: " + words[3]);
      }
    }
    throw new BodyException(line._iNumber, "unknown entry: " + sKind);
  }

  private static Expression expression(Line line, String sOperator, String sNumber) throws BodyException {
    Constant limit;
    try {
      limit = new Constant(sNumber.contains(".") ? (Number) Double.valueOf(sNumber) : (Number) Long.valueOf(sNumber));
    } catch (NumberFormatException e) {
      throw new BodyException(line._iNumber, "not a number: " + sNumber);
    }
    try {
      return new Expression(new BinaryOp(sOperator, limit));
    } catch (IllegalArgumentException e) {
      throw new BodyException(line._iNumber, e.getMessage());
    }
  }

  private int collector(NodeComponent node, Line line, List<Line> lines, int i) throws BodyException {
    String[] words = line._sText.split("\\s+");
    if (words.length != 4 || !words[1].equals("count")) {
      throw new BodyException(line._iNumber, "a collector is written collector count <operator> <number>");
    }
    CollectorComponent collector = new CollectorComponent(expression(line, words[2], words[3]), line._iNumber);
    int j = i + 1;
    while (j < lines.size() && lines.get(j)._iIndent > line._iIndent) {
      Line out = lines.get(j);
      if (!out._sText.startsWith("output ")) {
        throw new BodyException(out._iNumber, "a collector holds only output entries");
      }
      collector.addOutput(new OutputComponent(out._sText.substring(7).trim(), out._iNumber));
      j++;
    }
    if (collector.getOutputs().isEmpty()) {
      throw new BodyException(line._iNumber, "a collector needs an output");
    }
    node.addCollector(collector);
    return j;
  }

  private int script(NodeComponent node, Line line, String sCond, boolean bNot, List<Line> lines, int i) throws BodyException {
    String sLanguage = sCond.length() > 6 ? sCond.substring(7).trim() : null;
    int j = i + 1;
    int iIndent = Integer.MAX_VALUE;
    while (j < lines.size() && lines.get(j)._iIndent > line._iIndent) {
      iIndent = Math.min(iIndent, lines.get(j)._iIndent);
      j++;
    }
    if (j == i + 1) {
      throw new BodyException(line._iNumber, "a script needs its lines, indented below it");
    }
    StringBuilder sb = new StringBuilder();
    for (int k = i + 1; k < j; k++) {
      Line code = lines.get(k);
      sb.append(" ".repeat(code._iIndent - iIndent)).append(code._sText).append('\n');
    }
    node.addCondition(new Query(new ScriptComponent(sLanguage, sb.toString(), line._iNumber), bNot));
    return j;
  }

  private Vector<AnyNode> types(int iLine, String sTypes) throws BodyException {
    Vector<AnyNode> types = new Vector<AnyNode>();
    for (String s : sTypes.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)")) {
      String sName = unquote(s.trim());
      if (sName.isEmpty()) {
        throw new BodyException(iLine, "an empty kind of node");
      }
      AnyNode node = _dictionary == null ? new AnyNode(sName) : _dictionary.getNode(sName);
      if (node == null) {
        throw new BodyException(iLine, "unknown node " + sName + " in the dictionary " + _dictionary.getLanguage());
      }
      types.add(node);
    }
    return types;
  }

  /**
   * A name written in double quotes (as names holding a comma or a colon must be) without them.
   */
  private static String unquote(String s) {
    return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
  }

  private void checkProperty(int iLine, String sProperty) throws BodyException {
    if (_dictionary != null && !_dictionary.hasProperty(sProperty)) {
      throw new BodyException(iLine, "unknown property " + sProperty + " in the dictionary " + _dictionary.getLanguage());
    }
  }
}
