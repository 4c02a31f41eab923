/*
 * Provides the shared check for variable naming rules over declaration fragments, single-variable
 * declarations such as parameters, and catch clauses. build installs VariableChecker and
 * VariableError on the head node. The checker resolves the variable's binding and reports it when
 * its name fails the inherited pattern while its modifiers are among those checked. The error
 * display finds the declared name again to place the message. Subclasses choose which nodes count
 * through isValidVariable.
 */
package com.ellelia.jtest.standards.rules.builtin.NAMING;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.share.JavaRegExpRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

/**
 * 变量命名规则的公共基类, 按正则表达式和修饰符检查变量名
 */

public abstract class AbstractCheckVariableName  extends JavaRegExpRule {
   
    /**
     * 变量声明片段, 单变量声明(参数), catch 子句
     */
    static private final int[] HEAD_NODES = {
            IXASTNode.VARIABLE_DECLARATION_FRAGMENT, 
            IXASTNode.SINGLE_VARIABLE_DECLARATION, IXASTNode.CATCH_CLAUSE
    };

    
	protected AbstractCheckVariableName(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}


    /**
     * No settings are cached here, so the inherited pattern, modifier and negate accessors are
     * consulted at check time.
     */
    protected void build(Node head_node) {
        head_node.setNodeChecker(new VariableChecker());
        head_node.setErrorDisplay(new VariableError());
    }

    protected int[] getHeadNodeTypes() {
        return HEAD_NODES;
    }

    protected abstract boolean isValidVariable(final IXASTNode node);

    /**
     * 取得变量声明、参数或 catch 子句中变量的绑定, 取不到时返回 null
     */
    public static IXVariableBinding getVariableBinding(IXASTNode node) {
        // Each of the three head node kinds reaches its binding differently. A catch clause
        // without an exception declaration, or any other node type, yields null.
        if (node.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {
            IXVariableDeclarationFragment frag
                    = (IXVariableDeclarationFragment)node; 
            IXVariableBinding vb = frag.resolveBinding();
            return vb;
        } else if (node.getNodeType() == IXASTNode.SINGLE_VARIABLE_DECLARATION) {
            IXSingleVariableDeclaration param = (IXSingleVariableDeclaration)node;
            return param.resolveBinding();
        } else if (node.getNodeType() == IXASTNode.CATCH_CLAUSE) {
            IXCatchClause catch_clause = (IXCatchClause)node;
            IXSingleVariableDeclaration param = catch_clause.getException();
            if (param != null) {
                return param.resolveBinding();
            }
        }
        return null;
    }

    private final class VariableError implements IJavaErrorDisplay {
        public List<IJtestError> getErrors(List<IXASTNode> javanodes,
                                           Node<IXASTNode, IXCompilationUnit> node) throws Exception {
            // Finds the name the same way getVariableBinding finds the binding. If no name is
            // found, error stays null and is passed to toJtestErrorArray as it is.
            IXASTNode astnode = node.getCurrentJavaNode();
            IXSimpleName name = null;
            if (astnode.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {
                IXVariableDeclarationFragment frag
                        = (IXVariableDeclarationFragment)astnode; 
                name = frag.getName();
            } else if (astnode.getNodeType() == IXASTNode.SINGLE_VARIABLE_DECLARATION) {
                IXSingleVariableDeclaration param = (IXSingleVariableDeclaration)astnode;
                name = param.getName();
            } else if (astnode.getNodeType() == IXASTNode.CATCH_CLAUSE) {
                IXCatchClause catch_clause = (IXCatchClause)astnode;
                IXSingleVariableDeclaration param = catch_clause.getException();
                if (param != null) {
                    name = param.getName();
                }
            }
            
            JtestError error = null;
            if (name != null) {
            	// Message 1 is used for an ordinary mismatch and message 2 when negate is set.
            	// Both quote the inherited pattern.
            	if(!getNegate()){
            		error = new JtestError(getPosition(name),
                            getErrorMessage(1, name.getIdentifier(), getRegExp()));
            	}else{
            		error = new JtestError(getPosition(name),
                            getErrorMessage(2, name.getIdentifier(), getRegExp()));
            	}
                
            }
            return toJtestErrorArray(error);
        }
    }

    private final class VariableChecker implements IJavaNodeChecker {
        public CheckType.CType check(Node node, IXASTNode javanode) {
            IXASTNode astnode = javanode;
            if (astnode.isVirtualNode()) return ICheckerType.FALSE;
            if (isValidVariable(astnode)) {
                final IXVariableBinding vb = getVariableBinding(astnode);
                // A variable whose binding cannot be resolved is never reported.
                if (!isNullBinding(vb)) {
                	// validRegExp is true when the name fails isValidRegExp. Only together with a
                	// checked modifier does that produce TRUE, meaning report.
                	final boolean validRegExp = !isValidRegExp(vb.getName(), AbstractCheckVariableName.this.getIgnoreCase());
                	final boolean validModifier = isValidModifier(vb.getModifiers(), false); 
                    if (validRegExp && validModifier) {
                        return ICheckerType.TRUE;
                    }
                }
            }
            return ICheckerType.FALSE;
        }
    }
}
