/*
 * Reports a class that has android.app.Activity in its superclass chain but whose
 * onSaveInstanceState(Bundle) lookup resolves to the declaration in Activity itself, so no class
 * from it up to Activity declares that method. The rule attaches only an error display to type
 * declaration head nodes, so each type declaration is judged inside getErrors, and a single error
 * is placed on the type's name.
 */
package com.ellelia.jtest.standards.rules.builtin.MOBILE.ANDROID;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

public class AOSM extends JavaRule {

    public AOSM(final JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }       
    
    @Override
	protected void build(final Node head_node)
	{	
        head_node.setErrorDisplay(new OverrideMethodError());
    }
    
    @Override
    protected int[] getHeadNodeTypes()
    {
    	return new int[] {IXASTNode.TYPE_DECLARATION};
    }
    
    
    private final class OverrideMethodError implements IJavaErrorDisplay
	{				
		@Override
		public List<IJtestError> getErrors(final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node) throws Exception {
		    final IXTypeDeclaration tdecl = (IXTypeDeclaration)node.getCurrentJavaNode();
			final IXTypeBinding tb = tdecl.resolveBinding();
	        if (!isNullBinding(tb)) {
	            if (tb.isSuperClassContain("android.app.Activity")) { //$NON-NLS-1$
	                final IXMethodBinding mb = tb.findMethod("onSaveInstanceState", new String[]{"android.os.Bundle"}, true); //$NON-NLS-1$ //$NON-NLS-2$
	                if (!isNullBinding(mb)) {
	                    final IXTypeBinding mtb = mb.getDeclaringClass();
	                    // Only a match declared by Activity itself counts; if the class or any
	                    // class in between declares the method, the declaring class differs and
	                    // nothing is reported. Example: class Main extends Activity with no such
	                    // method resolves to Activity and is flagged.
	                    if (!isNullBinding(mtb) && "android.app.Activity".equals(mtb.getQualifiedName())) { //$NON-NLS-1$
	                        return toJtestErrorArray(
	                            new JtestError(getPosition(tdecl.getName()),
	                                            getErrorMessage(1, tb.getQualifiedName()))
	                        );
	                    }
	                }
	            }
	        }
	        // Null means no error for this node, which covers unresolved bindings, types outside
	        // the Activity chain and a method lookup that finds nothing.
	        return null;
		}
	}	
	
}
