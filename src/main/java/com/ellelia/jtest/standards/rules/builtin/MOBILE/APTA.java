/*
 * Flags array declarations whose element type matches one of seven type names from
 * IJavaCommonTypeNames. Each array type node is checked only when its parent is a variable
 * declaration, field declaration, variable declaration statement or method declaration. The
 * element type's binding is then compared by qualified name against the seven constants, each tied
 * to its own message from 1 to 7. The resulting errors are returned through toJtestErrorArray.
 */
package com.ellelia.jtest.standards.rules.builtin.MOBILE;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXArrayType;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.List;

public class APTA extends JavaRule {

    public APTA(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    @Override
    protected void build(Node head_node) {
        // Only the display is installed; each array type node is evaluated in getErrors.
        head_node.setErrorDisplay(new PrimitiveTypeArrayError());
    }

    // array type node type
    @Override
    protected int[] getHeadNodeTypes() {
        return new int[] { IXASTNode.ARRAY_TYPE };
    }

    private final class PrimitiveTypeArrayError implements IJavaErrorDisplay {

        @Override
        public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
            List<JtestError> errors = new ArrayList<JtestError>();
            IXArrayType arrayType = (IXArrayType) node.getCurrentJavaNode();
            
            // make sure the array type belongs to a variable, field or method declaration
            IXASTNode parentNode = arrayType.getParent();
            // Array types under any other parent produce an empty list.
            if(parentNode instanceof IXVariableDeclaration || parentNode.getNodeType() == IXASTNode.FIELD_DECLARATION || 
                    parentNode.getNodeType() == IXASTNode.VARIABLE_DECLARATION_STATEMENT ||
                    parentNode.getNodeType() == IXASTNode.METHOD_DECLARATION){

                IXType atype = arrayType.getElementType();
                IXTypeBinding tb = atype.resolveBinding();
                
                // Primitive element types and unresolved bindings skip the comparison, so an int[]
                // declaration is never reported.
                if(!isNullBinding(tb) && !tb.isPrimitive()){
                    String qn = tb.getQualifiedName();
                    // Comparisons use exact qualified names and stop at the first match, so at
                    // most one error is added per array type; message numbers follow the order
                    // INTEGER 1, LONG 2, FLOAT 3, DOUBLE 4, CHARACTER 5, BYTE 6, BOOLEAN 7, and
                    // any other element type adds nothing.
                    if(IJavaCommonTypeNames.JAVA_LANG_INTEGER.equals(qn)){
                        errors.add(new JtestError(getPosition(atype), getErrorMessage(1)));
                    } else if (IJavaCommonTypeNames.JAVA_LANG_LONG.equals(qn)){
                        errors.add(new JtestError(getPosition(atype), getErrorMessage(2)));
                    } else if (IJavaCommonTypeNames.JAVA_LANG_FLOAT.equals(qn)){
                        errors.add(new JtestError(getPosition(atype), getErrorMessage(3)));
                    } else if (IJavaCommonTypeNames.JAVA_LANG_DOUBLE.equals(qn)){
                        errors.add(new JtestError(getPosition(atype), getErrorMessage(4)));
                    } else if (IJavaCommonTypeNames.JAVA_LANG_CHARACTER.equals(qn)){
                        errors.add(new JtestError(getPosition(atype), getErrorMessage(5)));
                    } else if (IJavaCommonTypeNames.JAVA_LANG_BYTE.equals(qn)){
                        errors.add(new JtestError(getPosition(atype), getErrorMessage(6)));
                    } else if (IJavaCommonTypeNames.JAVA_LANG_BOOLEAN.equals(qn)){
                        errors.add(new JtestError(getPosition(atype), getErrorMessage(7)));
                    }
                }
            }

            // The list holds zero or one error and is passed on even when empty, unlike the null
            // the other displays here return.
            return toJtestErrorArray(errors);
        }
        
    }
}
