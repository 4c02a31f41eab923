/*
 * Static helpers shared by the rule-wizard classes. They read and check a rule's file version,
 * unwrap provider and collector wrappers to the underlying node, and render such values as text
 * for display and message output.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.prop.IXPropNode;
import com.ellelia.jtest.standards.checkers.rulewizard.internal.WizardRuleFile;
import com.ellelia.jtest.util.debug.VerboseLogger;

import java.io.IOException;

import webtool.wizard.BooleanNodeProvider;
import webtool.wizard.CollectorClient;
import webtool.wizard.NumberNodeProvider;
import webtool.wizard.StringNodeProvider;

import wizard.rule.Rule;

/**
 * Util class of Cwj.
 * 
 */
public final class CwjUtil implements IJtestLogger {
	
    /**
     * Current rule version.
     */
    public static final int CURRENT_RULE_VERSION = 6;

    private CwjUtil() {}

    /**
     * Returns true, if version is old.
     * 
     * @param version rule version 
     */
    public static boolean isOldVersion(int version) {
        // Only strictly older versions count as old: anything below 6 is old, including the -1
        // that getRuleVersion returns on failure, while 6 and newer are not.
        if (version < CURRENT_RULE_VERSION) {
            return true;
        }
        return false;
    }
    
    /**
     * Gets rule version of input rule
     * 
     * @param rule 待处理规则
     * @return rule version
     */
    public static int getRuleVersion (Rule rule) {
        // -1 is returned for a null rule or when the rule file cannot be read; the IOException is
        // logged, not thrown.
        int version = -1; //invalid version
        if (rule != null) {
            try {
                WizardRuleFile wrf = WizardRuleFile.getWizardRuleFile(rule.getFile());
                version = wrf.getVersion();
            } catch (IOException e) {
                StaticLogger.error(e);
            }
        }
        return version;
    }

    /**
     * Get Cwj node.
     */
    public static Object getCwjNode(Object node_obj) {
        // Provider wrappers are unwrapped recursively until a non-provider remains, while a
        // collector client is unwrapped one level only. Any other object, null included, comes
        // back unchanged.
        if (node_obj != null) {
            if (node_obj instanceof StringNodeProvider) {
                StringNodeProvider snprov = (StringNodeProvider) node_obj;
                node_obj = getCwjNode(snprov.getNode());
            } else if (node_obj instanceof NumberNodeProvider) {
                NumberNodeProvider nnprov = (NumberNodeProvider) node_obj;
                node_obj = getCwjNode(nnprov.getNode());
            } else if (node_obj instanceof BooleanNodeProvider) {
                BooleanNodeProvider bnprov = (BooleanNodeProvider) node_obj;
                node_obj = getCwjNode(bnprov.getNode());
            } else if (node_obj instanceof CollectorClient) {
                CollectorClient client = (CollectorClient) node_obj;
                node_obj = client.getNode();
            } else {
                // Unrecognized objects are logged only when verbose logging is on.
                if (VerboseLogger.isEnabled()) {
                    StaticLogger.debug("Invalid node type in CwjNodeDisplayer.getDisplayString(): " + node_obj + "[" + node_obj.getClass().getName() + "]");
                }
            }
        }
        return node_obj;
    }

    /**
     * 获取Cwj node的文本值。
     * 
     * @param node_obj Cwj node对象。
     * @param def_value 默认值。
     * @return Cwj node的文本值，否则为默认值。
     */
    public static String getCwjNodeValue(Object node_obj, String def_value) {
        // Parser nodes print their output string, property nodes their toString and providers
        // their value. A collector client is rendered through its node with the same default, and
        // null or any other type gives def_value.
        if (node_obj != null) {
            if (node_obj instanceof IXNode) {
                return ((IXNode) node_obj).getOutputString();
            } else if (node_obj instanceof IXPropNode) {
                return ((IXPropNode) node_obj).toString();
            } else if (node_obj instanceof StringNodeProvider) {
                StringNodeProvider snprov = (StringNodeProvider) node_obj;
                return snprov.getValue().toString();
            } else if (node_obj instanceof NumberNodeProvider) {
                NumberNodeProvider nnprov = (NumberNodeProvider) node_obj;
                String num = nnprov.getValue().toString();
                // Numbers are printed as whole numbers because intValue truncates toward zero:
                // "3.0" gives "3" and "2.7" gives "2". Text that does not parse as a double is
                // returned unchanged.
                try {
                    Double d = Double.valueOf(num);
                    num = String.valueOf(d.intValue());
                } catch (Exception e) {
                    //ignored
                }
                return num;
            } else if (node_obj instanceof BooleanNodeProvider) {
                BooleanNodeProvider bnprov = (BooleanNodeProvider) node_obj;
                return bnprov.getValue().toString();
            } else if (node_obj instanceof CollectorClient) {
                CollectorClient client = (CollectorClient) node_obj;
                return getCwjNodeValue(client.getNode(), def_value);
            } else {
                if (VerboseLogger.isEnabled()) {
                    StaticLogger.debug("Invalid node type in CwjNodeDisplayer.getCwjNodeValue(): " + node_obj + "[" + node_obj.getClass().getName() + "]");
                }
            }
        }
        return def_value;
    }
}
