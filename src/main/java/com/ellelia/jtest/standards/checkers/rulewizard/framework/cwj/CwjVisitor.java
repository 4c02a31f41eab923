/*
 * Base class for rule-wizard tree walks. It picks how much of the tree to visit from the parser
 * type and dispatches a parser or property node to the visitor a subclass supplies. Subclasses
 * call checkAction to run their action and decide whether to descend. setRule must be called
 * before the rule version is known. visit records the node component that
 * checkContinueVisitSubNode consults, so the stop check only applies once visit has run.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.XPropVisitor;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.prop.IXPropNode;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.util.StringUtil;

import wizard.node.NodeProperty;
import wizard.node.Property;
import wizard.rule.NodeComponent;
import wizard.rule.Rule;

public abstract class CwjVisitor implements IJtestLogger {

    private Rule _rule;
    
    private int _ruleVersion;
    
    private final ParserType _type;

    private NodeComponent _component;
    
    private IXNode.VisitType _visitType; // which parts of the tree are visited

    protected abstract boolean useOldImplementationIfPossible();

    protected abstract boolean action(Object node_obj);

    protected abstract boolean isStopVisitSubNode(Object node_obj, String nname);

    protected abstract boolean isNodeNeedToSkip(Object node_obj);

    protected abstract Object getVisitor();

    protected CwjVisitor(ParserType type) {
        // visit type depends on the parser type
        _type = type;
        // Java-text parsers visit every visit type and plain Java parsers only the AST; for any
        // other parser type the field stays null.
        if (_type.isJavaText()) {
            _visitType = IXNode.ALL_VISIT_TYPE;
        } else if (_type.isJava()) {
            _visitType = IXNode.AST_VISIT_TYPE;
        }
    }

    public void setRule(Rule rule) {
        _rule = rule;
        // The version is read once here and cached: it is 0 before any rule is set, and -1 when
        // the rule is null or its file is unreadable.
        _ruleVersion = CwjUtil.getRuleVersion(_rule);
    }
    
    public Rule getRule() {
        return _rule;
    }
    
    /**
     * Gets version of the current rule.
     * 
     * @return rule version
     */
    public int getRuleVersion () {
        return _ruleVersion;
    }

    /**
     * A node and visitor of mismatched kinds, such as a property node with an AST visitor, are
     * skipped without logging.
     */
    protected void visit(Object node, NodeComponent component, IXNode.VisitArea area) {
        _component = component;

        Object visitor = getVisitor();
        if (visitor == null) {
            error("Visitor cannot be null");
            return;
        }

        if (node instanceof IXNode) {
            IXNode xn = (IXNode) node;

            if (visitor instanceof XASTVisitor) {
                xn.accept((XASTVisitor) visitor, _visitType, area);
            }
        } else if (node instanceof IXPropNode) {
            IXPropNode prop_node = (IXPropNode) node;

            if (visitor instanceof XPropVisitor) {
                prop_node.accept((XPropVisitor) visitor);
            }
        } else {
            debug("Invalid Node type: " + (node == null ? "null" : node.getClass().getName()));
        }
    }

    /**
     * Descent stops only when the subclass says so for the current component's node property name
     * after StringUtil.smush; without a component or node property, every sub-node is visited.
     */
    protected boolean checkContinueVisitSubNode(Object node_obj) {
        if (_component != null) {
            Property prop = _component.getProperty();
            if (prop instanceof NodeProperty) {
                NodeProperty nprop = (NodeProperty) prop;
                String nn = nprop.getName(); // name of current component [function name, etc]
                // here we have a chance to optimize not to visit proper node
                nn = StringUtil.smush(nn);
                if (isStopVisitSubNode(node_obj, nn)) {
                    return false;
                }
            }
        }

        return true;
    }

    protected boolean checkAction(Object node_obj) {
        if (node_obj == null) {
            return false;
        }

        // The result of action is ignored, and only the stop check decides descent; a null node is
        // neither acted on nor descended into.
        action(node_obj);
        return checkContinueVisitSubNode(node_obj);
    }

    /**
     * Check if binding is null.
     * 
     * @param binding node binding
     * @return <code>true</code> if null
     */
    public static boolean isNullBinding(IXBinding binding) {
        return XASTNodeUtil.isNullBinding(binding);
    }

    /**
     * Get name of the node, without a trailing semicolon.
     * 
     * @param node name node
     * @return name string
     */
    public static String getName(IXName node) {
        // Only one trailing semicolon is removed; for example, a name printing as " a.b; " gives
        // "a.b", and a null node gives null.
        String name = null;
        if (node != null) {
            name = node.toString();
            name = name.trim();
            if (name.endsWith(";")) {
                name = name.substring(0, name.length() - 1).trim();
            }
        }

        return name;
    }
}
