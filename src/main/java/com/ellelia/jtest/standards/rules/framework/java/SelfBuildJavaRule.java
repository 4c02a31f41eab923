/*
 * Abstract base for rules that act as their own node checker and error display: subclasses supply
 * check and getErrors, while this class fixes the head node types, the rule name taken from the
 * template's complete id, and an optional shared collector. In build, init() is called first, then
 * the rule registers itself on the head node as checker and display, and attaches the collector
 * under the rule name only when one was given.
 */
package com.ellelia.jtest.standards.rules.framework.java;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

import java.util.List;

/** 
 * SJS 的 rule 只处理 AST 树的某一类特定节点类型，对每颗这种类型的节点子树生成一份 Node 结构，并对每个 Node
 * 执行 IJavaNodeChecker.check() 来判定节点的值，返回 TRUE 表示违反了规则，就由 IJavaErrorDisplay 来决定显示违反消息在哪个节点并显示多少处。
 * 也就是说，SJS 规则的信息集中在唯一一个 IJavaNodeChecker 节点中，如何检测这些信息并显示违规信息的决定权决策权也在自己。
 *
 */
public abstract class SelfBuildJavaRule extends JavaRule implements IJavaNodeChecker, IJavaErrorDisplay {
    /**
     * 规则默认消息
     */
    public static final int DEFAULT_MESSAGE = 1;

    /**
     * 规则检测的节点类型
     */
    private final int[] HEAD_NODE_TYPES;

    /**
     * 规则内部收集器对象，用于在执行规则检测时累计收集所需的数据
     */
    private final CollectorScope.Scope _collector;

    /**
     * 规则名称，即规则的完整ID
     */
    private final String _name;

    /**
     * 创建检测指定类型AST节点的SJS静态规则
     * @param template 规则原始数据对象，规则配置缺省都从此对象取值。
     * @param headNodeType 检测此类型的AST节点
     */
    protected SelfBuildJavaRule(JtestRuleTemplate template, int headNodeType) {
        // The single type is wrapped in a one-element array so every constructor ends in the
        // three-argument form, here with no collector.
        this(template, new int[] {headNodeType});
    }

    /**
     * 创建检测多种类型AST节点的SJS静态规则
     * @param template 规则原始数据对象，规则配置缺省都从此对象取值。
     * @param headNodeTypes 检测这些类型的AST节点
     */
    protected SelfBuildJavaRule(JtestRuleTemplate template, int[] headNodeTypes) {
        this(template, headNodeTypes, null);
    }

    /**
     * 创建检测指定类型AST节点的SJS静态规则，并指定收集器对象
     * @param template 规则原始数据对象，规则配置缺省都从此对象取值。
     * @param headNodeTypes 检测这些类型的AST节点
     * @param collector 用于规则检测所在工程的累计信息收集器
     */
    protected SelfBuildJavaRule(JtestRuleTemplate template, int[] headNodeTypes, CollectorScope.Scope collector) {
        super(template);
        // The caller's array is stored as is, so later changes to it show through
        // getHeadNodeTypes.
        HEAD_NODE_TYPES = headNodeTypes;
        _collector = collector;
        _name = template.getCompleteId();
    }

    @Override
    protected final int[] getHeadNodeTypes() {
        return HEAD_NODE_TYPES;
    }

    public final String getRuleName() {
        return _name;
    }

    public final String getDefaultErrorMessage() {
        // DEFAULT_MESSAGE is 1, so this returns the error message at index 1.
        return getErrorMessage(DEFAULT_MESSAGE);
    }

    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
        init();

        headNode.setNodeChecker(this);
        headNode.setErrorDisplay(this);
        // Without a collector no setCollector call is made at all.
        if (_collector != null) {
            headNode.setCollector(_name, _collector);
        }
    }

    @Override
    public abstract CheckType.CType check(Node<IXASTNode, IXCompilationUnit> headNode, IXASTNode checkNode) throws Exception;

    @Override
    public abstract List<IJtestError> getErrors(List<IXASTNode> nodeList, Node<IXASTNode, IXCompilationUnit> headNode) throws Exception;
}
