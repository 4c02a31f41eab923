/*
 * Reports each simple type reference that resolves to an interface, with four boolean options
 * deciding which kinds of position are reported. build reads the options into fields and attaches
 * the display to simple type head nodes; getErrors then sorts each reference by its parent node's
 * kind and consults the matching field. The message carries the interface name from tb.getName().
 */
package com.ellelia.jtest.standards.rules.builtin.MOBILE;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSimpleType;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

public class AUI extends AbstractParameterizedRule {

    public static final String CHECK_FIELD_DECLARATION = "CHECK_FIELD_DECLARATION"; //$NON-NLS-1$
    public static final String CHECK_LOCAL_DECLARATION = "CHECK_LOCAL_DECLARATION"; //$NON-NLS-1$
    public static final String CHECK_PARAM = "CHECK_PARAM"; //$NON-NLS-1$
    public static final String CHECK_RETURN = "CHECK_RETURN"; //$NON-NLS-1$

    public static final boolean CHECK_FIELD_DECLARATION_DEFAULT = true;
    public static final boolean CHECK_PARAM_DEFAULT = true;
    public static final boolean CHECK_LOCAL_DECLARATION_DEFAULT = true;
    public static final boolean CHECK_RETURN_DEFAULT = true;

    public AUI(final JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }   
    
    /**
     * These flags start false and are filled only in build, so they reflect the stored option
     * values only after build has run for this rule instance.
     */
    private boolean _bCheckReturn = false;
    private boolean _bCheckParam = false;
    private boolean _bCheckLocalDeclaration = false;
    private boolean _bCheckFieldDeclaration = false;  
    
    @Override
	protected void build(final Node head_node)
	{	
        head_node.setErrorDisplay(new InterfaceTypeError());
        // Each flag is read from the rule's stored values under its matching key constant declared
        // above.
        _bCheckReturn = getBooleanStoreValue(CHECK_RETURN); 
        _bCheckParam = getBooleanStoreValue(CHECK_PARAM);  
        _bCheckLocalDeclaration = getBooleanStoreValue(CHECK_LOCAL_DECLARATION);  
        _bCheckFieldDeclaration = getBooleanStoreValue(CHECK_FIELD_DECLARATION);
    }
    
    @Override
    protected int[] getHeadNodeTypes()
    {
    	return new int[] {IXASTNode.SIMPLE_TYPE};
    }
    
    
    
    private final class InterfaceTypeError implements IJavaErrorDisplay
	{				
		@Override
		public List<IJtestError> getErrors(final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node) throws Exception {
		    final IXSimpleType simpleType = (IXSimpleType) node.getCurrentJavaNode();
		    final IXTypeBinding tb = simpleType.resolveBinding();		    
		    if (!isNullBinding(tb)) {		
		        if (tb.isInterface()) {
		            // A type node with no parent is never reported, whatever the options say.
		            final IXASTNode parent = simpleType.getParent();
		            if (parent != null) {
		                // a method declaration parent: the type is a return type
		                if (parent.getNodeType() == IXASTNode.METHOD_DECLARATION) {		                    
		                    if (!_bCheckReturn) {
		                        return null;
		                    }		                    
		                } else if (parent.getNodeType() == IXASTNode.SINGLE_VARIABLE_DECLARATION) {
		                    if (!_bCheckParam) {
		                        return null;
		                    }		                    
		                } else if (parent.getNodeType() == IXASTNode.FIELD_DECLARATION) {
		                    if (!_bCheckFieldDeclaration) {
	                            return null;
	                        }
		                } else {
		                    if (!_bCheckLocalDeclaration) {
	                            return null;
		                    }
		                }
		                // Reached only when the flag for this position is on; e.g. a field
		                // "Runnable task;" with CHECK_FIELD_DECLARATION true is reported at the
		                // Runnable type node.
		                return toJtestErrorArray(
		                    new JtestError(getPosition(simpleType), getErrorMessage(1, tb.getName()))
		                );
		            }
		        }
			}
			return null;
		}
	}	
	
}
