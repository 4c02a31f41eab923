package com.ellelia.jtest.standards.rules.builtin.NAMING;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;

/**
 * NMP Rule.
 */
public class NMP  extends AbstractCheckVariableName{

    public NMP(JtestRuleTemplate ruleTemplate){
        super(ruleTemplate);
    }

    @Override
    protected boolean isValidVariable(IXASTNode node){
         // Checked only for a node of type SINGLE_VARIABLE_DECLARATION whose parent is of type
         // METHOD_DECLARATION. A node without a parent is skipped, and no binding is needed.
         IXASTNode parent = node.getParent();
         if (parent == null){
             return false;
         }
         if(parent.getNodeType() == IXASTNode.METHOD_DECLARATION
             && node.getNodeType() == IXASTNode.SINGLE_VARIABLE_DECLARATION){
             return true;
         }else{
             return false;
         }
    }

}
