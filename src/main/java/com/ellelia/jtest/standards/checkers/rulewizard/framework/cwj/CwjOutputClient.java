/*
 * Turns rule matches into reported violations and fills in message placeholders for a rule-wizard
 * output component. resolve first defers to the inherited resolver. It then uses the node's text
 * for "name" or looks the value up in the rule's own query conditions, leaving the placeholder as
 * "$" plus its name when nothing is found. report unwraps the matched value to a parser node and
 * maps a binding to its declaration. It then hands the enforcer a RuleWizardViolation located at
 * the node's highlight position, with the rule id taken from the enforcer's current rule.
 */
package com.ellelia.jtest.standards.checkers.rulewizard.framework.cwj;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.parser.api.INodeLocation;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.prop.IXPropNode;

import java.util.Collection;
import java.util.Iterator;

import webtool.wizard.NoValueException;
import webtool.wizard.OutputClient;
import webtool.wizard.RuleCreator;

import wizard.expr.op.BinaryOp;
import wizard.expr.op.Value;
import wizard.rule.BooleanComponent;
import wizard.rule.LogicComponent;
import wizard.rule.NodeComponent;
import wizard.rule.NumberComponent;
import wizard.rule.OutputComponent;
import wizard.rule.PropertyComponent;
import wizard.rule.Query;

public class CwjOutputClient extends OutputClient implements IJtestLogger {
    /**
     * 规则赋值器。
     */
    protected CwjEnforcer _enforcer;

    /**
     * {@link CwjOutputClient}构造函数。
     *
     * @param output 规则赋值器。
     * @param oc 输出属性类型的组件。
     * @param creator 规则构建器。
     */
    public CwjOutputClient(CwjEnforcer output, OutputComponent oc,  RuleCreator creator) {
        super(oc, creator);
        _enforcer = output;
    }

    /**
     * 获取指定节点中的属性。
     *
     * @param node 指定节点。
     * @param s 属性的名称。
     * @return 指定节点中的属性。
     * @throws NoValueException 如果在给定的节点上找不到请求属性则抛出此异常。
     * @throws InterruptedException 当前线程的中断状态或者中断了当前线程。
     */
    protected String resolve(Object node, String s) throws NoValueException, InterruptedException {
        // A value from the inherited resolver always wins, so the lookups below only fill gaps.
        String result;
        result = super.resolve(node, s);
        if (result != null) {
            return result;
        }

        // "name" is matched ignoring case and yields the node's printed text; any other property
        // is searched among the conditions of the enclosing node component.
        if ("name".equalsIgnoreCase(s)) {
            result = convertValue(node, s);
        } else {
            result = findNodeValue(s);
        }

        if (result == null) {
            // An unresolved property keeps its placeholder form instead of null; for example, s
            // "count" gives "$count".
            result = ('$' + s);
        }

        return result;
    }

    /**
     * 报告检查结果。
     *
     * @param node 指定节点。
     * @param message 报告消息内容。
     * @throws InterruptedException 当前线程的中断状态或者中断了当前线程。
     */
    public void report(Object node, String message) throws InterruptedException {
        // Matches that cannot be located in a source file give no violation and are dropped here
        // without a report.
        RuleWizardViolation crv = getCreateRuleViolation(node, message);
        if (crv != null) {
            _enforcer.report(crv);
        }
    }

    /**
     * s is not used; only the node's text matters, and a node of unrecognized type gives null, so
     * resolve falls through to the placeholder.
     */
    private static String convertValue(Object node, String s) {
        return CwjUtil.getCwjNodeValue(node, null);
    }

    /**
     * Works on the unwrapped node. Parser nodes from a parsed compilation unit and property nodes
     * report at their highlight position, and a binding is redirected to its declaration node and
     * handled again. Anything else, or a missing position or file, gives null.
     */
    private RuleWizardViolation getCreateRuleViolation(Object onode, String message) {
        if (onode == null) {
            return null;
        }

        CompilationUnitUsable compilationUnitUsable = _enforcer.getICompilationUnitUsable();

        Object node = CwjUtil.getCwjNode(onode);
        INodeLocation pos_ass = null;
        IFile xfile = compilationUnitUsable.getIFile();

        if (node instanceof IXASTNode) {
            IXASTNode assNode = (IXASTNode) node;
            IXCompilationUnit xcu = assNode.getXCompilationUnit();

            //Java case
            if (xcu == null || xcu.isCreatedByBinding()) {
                // Nodes without a compilation unit, or from one built from bindings instead of
                // parsed source, are not reported.
                return null;
            }

            xfile = compilationUnitUsable.getIFile();
            pos_ass = assNode.getHighlightPosition();
        } else if (node instanceof IXBinding) {
            IXBinding binding = (IXBinding) node;
            // A binding has no position of its own, so its declaration node is used instead; a
            // missing declaration ends in null through the null check at the top.
            IXASTNode decl_name = toDeclaration(binding);
            return getCreateRuleViolation(decl_name, message);
        } else if (node instanceof IXPropNode) {
            IXPropNode assNode = (IXPropNode) node;
            pos_ass = assNode.getHighlightPosition();
        }

        RuleWizardViolation rule = null;

        // Both branches build the same violation, differing only in the node type passed to the
        // constructor.
        if (pos_ass != null && xfile != null) {
            if (node instanceof IXASTNode) {
                IXASTNode astNode = (IXASTNode)node;
                rule = new RuleWizardViolation(_enforcer.getCurrentWebtoolRule().getMetaData().getId(),
                                               astNode, pos_ass, message);
            } else if (node instanceof IXPropNode) {
                IXPropNode astNode = (IXPropNode)node;
                rule = new RuleWizardViolation(_enforcer.getCurrentWebtoolRule().getMetaData().getId(),
                                               astNode, pos_ass, message);
            }                                               
        }
        return rule;
    }

    /* 在用户自定义的规则的查询条件中查找名为s的属性值。 */
    private String findNodeValue(String s) {
        // The walk goes from the output component to its parent node component and on to that
        // component's logic conditions. Each Query whose component name equals s, ignoring case,
        // sets the result, so a later match overwrites an earlier one.
        String result = null;
        if (comp instanceof OutputComponent) {
            OutputComponent oc = (OutputComponent) comp;
            PropertyComponent pc = oc.getParent();
            if (pc instanceof NodeComponent) {
                NodeComponent nc = (NodeComponent) pc;
                LogicComponent lc = nc.getLogicComponent();
                if (lc != null) {
                    Collection conditions = lc.getConditions();
                    Iterator iter = conditions.iterator();
                    while (iter.hasNext()) {
                        Object o = iter.next();
                        if (o instanceof Query) {
                            Query query = (Query) o;
                            PropertyComponent qpc = query.getComponent();
                            if (qpc instanceof BooleanComponent) {
                                BooleanComponent qbc = (BooleanComponent) qpc;
                                if (qbc.getName().equalsIgnoreCase(s)) {
                                    // A boolean condition gives its value as text, for example
                                    // "true".
                                    result = String.valueOf(qbc.getValue());
                                }
                            } else if (qpc instanceof NumberComponent) {
                                NumberComponent qnc = (NumberComponent) qpc;
                                if (qpc.getName().equalsIgnoreCase(s)) {
                                    // For a number condition only a BinaryOp expression is read,
                                    // taking its first operand's value; any other expression is
                                    // logged as an error and leaves the result unchanged.
                                    Value opvalue = qnc.getExpr().getExpr();
                                    if (opvalue instanceof BinaryOp) {
                                        BinaryOp bop = (BinaryOp) opvalue;
                                        result = String.valueOf(bop.getOp1().getValue());
                                    } else {
                                        error("Value is not BinaryOp: " + opvalue.getValue() + "(" + getClass().getName() + ")", new Throwable());
                                    }
                                }
                            }

                        } else {
                            // A condition that is not a query is logged with the rule id and
                            // skipped, and the loop goes on.
                            error("Condition type is not Query in rule: " + nc.getRuleFragment().getRule().getMetaData().getId(), new Throwable());
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Maps a type, method or variable binding to its declaration node. A null binding or another
     * kind gives null. A BigFileException or ParseException from the lookup also gives null and is
     * logged at debug level only.
     */
    private static IXASTNode toDeclaration(IXBinding binding) {
        if (binding == null) {
            return null;
        }

        try {
            if (binding.getKind() == IXBinding.TYPE) {
                IXTypeBinding typeBinding = (IXTypeBinding) binding;
                return typeBinding.getTypeDeclaration();
            }

            if (binding.getKind() == IXBinding.METHOD) {
                IXMethodBinding xmeth = (IXMethodBinding) binding;
                return xmeth.getMethodDeclaration();
            }

            if (binding.getKind() == IXBinding.VARIABLE) {
                IXVariableBinding xvar = (IXVariableBinding) binding;
                return xvar.getVariableDeclaration();
            }

        } catch (BigFileException e) {
            StaticLogger.debug(e);
            return null;
        } catch (ParseException e) {
            StaticLogger.debug(e);
            return null;
        }

        return null;
    }
}
