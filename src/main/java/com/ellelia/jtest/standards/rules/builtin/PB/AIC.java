/*
 * Reports implicit numeric widening: an integral value used where a floating type is expected, or
 * a long used where a double or float is expected. On method invocations the checker compares each
 * argument's resolved type with the declared parameter type. On assignments and variable
 * initializers it compares the value's type with the target variable's type. Any errors found are
 * stored on the rule node under the "ERRORS" attribute, which the error display reads back.
 * Arguments use message numbers 1 and 2, assignments use 3 and 4.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Rule: PB.AIC - Avoid implicit integral to floating, long to double or float casting.
 * 
 */
public class AIC extends JavaRule {
    /**
     * Constructor.
     * @param ruleTemplate The MetaRule for this rule.
     */
    public AIC(JtestRuleTemplate ruleTemplate){
        super( ruleTemplate );
    }

    /** Initialize the base rule.
     * @param head_node Current tree node, with code construct injected.
     */
    @Override
    protected void build(Node head_node) {
        // The checker and the error display pass data through this node's "ERRORS" attribute, so
        // both must be set on the same head node.
        head_node.setNodeChecker(new ImplicitCastChecker());
        head_node.setErrorDisplay(new ImplicitCastError());
    }
    
    /**
     * Head nodes: method invocations, assignments and variable declaration fragments.
     */
    @Override
    protected int[] getHeadNodeTypes() {
        // The checker treats a method invocation as such and hands every other head node to
        // RulesUtil.getAssignment.
        return new int[]{ IXASTNode.METHOD_INVOCATION, IXASTNode.ASSIGNMENT, IXASTNode.VARIABLE_DECLARATION_FRAGMENT };
    }
    
    //---------------------------------------------------------------------------------------------
    // Private Classes 
    //---------------------------------------------------------------------------------------------
    /**
     * Checker to report implicit casts.
     */
    private final class ImplicitCastChecker implements IJavaNodeChecker {

        @Override
        public CheckType.CType check(Node node, IXASTNode javanode)
        {
            // These locals serve both the invocation branch and the assignment branch, and only
            // errors carries results out of the method.
            IXMethodBinding mbind = null;
            IXMethodInvocation methInv = null;
            IXExpression expr = null;
            IXTypeBinding tbind = null;
            IXTypeBinding expectedType = null;
            int errNum = 0;
            List<JtestError> errors = new ArrayList<JtestError>();
            //a method invocation
            if (javanode.getNodeType() == IXASTNode.METHOD_INVOCATION) {
                methInv = (IXMethodInvocation)javanode;
                mbind = methInv.resolveMethodBinding();
                // Without a resolved method binding the parameter types are unknown, so the call
                // is not reported.
                if (isNullBinding(mbind)) {
                    return ICheckerType.FALSE;
                }
                List<IXExpression> args = methInv.arguments();
                IXTypeBinding[] paramTypes = mbind.getParameterTypes();
                // The loop below stops at the smaller of the two counts, so neither array is read
                // past its end; for example, 3 arguments against 2 parameter types checks only
                // indices 0 and 1.
                int paramsSize = paramTypes.length;
                int argsSize = args.size();
                //examine each argument to the method
                for (int i = 0; i < paramsSize && i < argsSize; i++) {
                    IXExpression arg = args.get(i);
                    tbind = arg.resolveTypeBinding();
                    expectedType = paramTypes[i];

                    // An unresolved type skips only this argument, and the arguments after it are
                    // still checked.
                    if( isNullBinding(tbind) || isNullBinding(expectedType) ){
                        continue;
                    }
                    
                    // This is reset for each argument so that a message number from an earlier
                    // argument is not reused.
                    errNum = 0;
                    // Order matters: a type that passes the integral test gets message 1 and never
                    // reaches the long test below.
                    if (tbind.isIntegerType() && expectedType.isFloatType()) {
                        errNum = 1;
                    }
                    else if (tbind.isLongType() && expectedType.isDoubleType()
                            || tbind.isLongType() && expectedType.isFloatType()) {
                        errNum = 2;
                    }
                    if (errNum != 0) {
                        // The error is placed on the offending argument, and the message receives
                        // the actual type name and the expected type name.
                        JtestError err = new JtestError(getPosition(arg),
                                          getErrorMessage(errNum, tbind.getName(), expectedType.getName()));
                        errors.add(err);
                    }
                }
            }
            else {
                //assignment/initializers type
                Object[] assignInfo = RulesUtil.getAssignment(javanode);
                // A null result means getAssignment found nothing in this node to compare, so
                // nothing is reported.
                if (assignInfo == null) {
                    return ICheckerType.FALSE;
                }
                // Index 0 holds the target variable and index 1 holds the assigned expression; a
                // variable without a binding gives no expected type.
                IXVariableBinding vbind = (IXVariableBinding)assignInfo[0];
                if (isNullBinding(vbind)) {
                    return ICheckerType.FALSE;
                }
                // The expected type is the variable's declared type, while tbind below is the type
                // of the value being assigned.
                expectedType = vbind.getType();
                expr = (IXExpression)assignInfo[1];
                tbind = expr.resolveTypeBinding();
                if( isNullBinding(tbind) || isNullBinding(expectedType) ){
                    return ICheckerType.FALSE;
                }
                
                errNum = 0;
                // These are the same two tests used for arguments, but with message numbers 3 and
                // 4 so that assignment errors get their own messages.
                if (tbind.isIntegerType() && expectedType.isFloatType()) {
                    errNum = 3;
                }
                else if (tbind.isLongType() && expectedType.isDoubleType()
                        || tbind.isLongType() && expectedType.isFloatType()) {
                    errNum = 4;
                }
                if (errNum == 0) {
                    return ICheckerType.FALSE;
                }
                // The error is placed on the assigned expression, not on the variable.
                JtestError err = new JtestError(getPosition(expr),  //the expression tbind is in
                                                getErrorMessage(errNum, tbind.getName(), expectedType.getName()));
                errors.add(err);
            }
            
            // An invocation where no argument matched either test leaves the list empty and is not
            // reported.
            if (errors.size() == 0) {
                return ICheckerType.FALSE;
            }
            // The list is stored only when it holds at least one error, and TRUE marks this node
            // as a violation.
            node.setAttribute("ERRORS", errors);
            return ICheckerType.TRUE;
        }
    }
    
    /**
     * Provide the data needed to format an error message.
     */
    private static final class ImplicitCastError implements IJavaErrorDisplay 
    {
        @SuppressWarnings("unchecked")
        @Override
        public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node)
        {
            // This is the list that the checker stored on the same node under "ERRORS".
            List<JtestError> errors = (List<JtestError>)node.getAttribute("ERRORS");
            return toJtestErrorArray(errors);
        }
        
    }
    

}
