/*
 * Flags enhanced for loops whose iterated expression has a type for which isSuperInterfaceContain
 * reports java.lang.Iterable, placing the error on the for keyword and passing the expression to
 * the message. Only an error display is attached to enhanced for statement head nodes, so all
 * checking happens in getErrors.
 */
package com.ellelia.jtest.standards.rules.builtin.MOBILE;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXEnhancedForStatement;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

public class AUEF extends JavaRule {

    public AUEF(final JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }   
    
    @Override
	protected void build(final Node head_node)
	{	
        head_node.setErrorDisplay(new EnhancedForError());
    }
    
    @Override
    protected int[] getHeadNodeTypes()
    {
    	return new int[] {IXASTNode.ENHANCED_FOR_STATEMENT};
    }
    
    private final class EnhancedForError implements IJavaErrorDisplay
	{				
		@Override
		public List<IJtestError> getErrors(final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node) throws Exception {
		    final IXEnhancedForStatement efor = (IXEnhancedForStatement)node.getCurrentJavaNode();
            final IXExpression exp = efor.getExpression();
            // The type comes from the iterated expression after the colon, not from the loop
            // variable, and an unresolved binding yields no error.
            final IXTypeBinding tb = exp.resolveTypeBinding();
            if (!isNullBinding(tb)) {
                if (tb.isSuperInterfaceContain("java.lang.Iterable")) { //$NON-NLS-1$
                    return toJtestErrorArray(
                        new JtestError(getPosition(efor.getForKeyword()),
                                        getErrorMessage(1, exp))
                    );
                }
            }
		    // Loops whose expression type does not match, and those whose type cannot be resolved,
		    // return null and are not reported.
		    return null;
		}
	}	
}
