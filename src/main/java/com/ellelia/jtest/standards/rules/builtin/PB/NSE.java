/*
 * Reports assignments that store a variable into itself, such as `x = x`, `this.x = x` when x is
 * the field, or `this = this`. AssignmentChecker accepts only the plain = operator and unwraps one
 * level of parentheses on each side. It resolves both sides to variable bindings through
 * getVariable, which handles simple names, field accesses with no qualifier or a this qualifier,
 * super field accesses and type-qualified names. isIdentical then compares the two bindings by
 * name and, for fields, by declaring class. AssignmentError resolves the left side again to name
 * the variable in the message.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXParenthesizedExpression;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSuperFieldAccess;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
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

import java.util.List;

public class NSE extends JavaRule
{
    /**
     * Holds no state and casts javanode to an assignment without a check, relying on the
     * ASSIGNMENT head type.
     */
    private static final class AssignmentChecker implements IJavaNodeChecker
    {
        public CheckType.CType check(final Node node,final IXASTNode javanode)
        {
            final IXAssignment assign = (IXAssignment)javanode;
            // Compound operators such as += are excluded, since `x += x` changes x.
            if (!IXAssignment.Operator.ASSIGN.equals(assign.getOperator())){
                return ICheckerType.FALSE;
            }
            final IXExpression left = getExpression(assign.getLeftHandSide());
            final IXExpression right = getExpression(assign.getRightHandSide());
            
            // Assignments like 'this = this' don't make any sense because 'this' is a final reference.
            if (isThisAssignment(left, right)){
                return ICheckerType.TRUE;
            }
    
            // A left side that is not a resolvable variable, e.g. an array element `a[i]`, ends
            // the check with FALSE.
            final IXVariableBinding leftVar = getVariable(left);
            if (isNullBinding(leftVar)){
                return ICheckerType.FALSE;
            }
    
            final IXVariableBinding rightVar = getVariable(right);
            if (isNullBinding(rightVar)){
                return ICheckerType.FALSE;
            }
    
            // Example: `count = count` inside a method with no local named count resolves both
            // sides to the same field, so TRUE.
            if (!isIdentical(leftVar, rightVar)){
                return ICheckerType.FALSE;
            }
            return ICheckerType.TRUE;
        }
    }
    private final class AssignmentError implements IJavaErrorDisplay
    {
        public List<IJtestError> getErrors(final List<IXASTNode> javanodes,
                final Node<IXASTNode, IXCompilationUnit> node) throws Exception
        {
            // The assignment comes from the node's current Java node rather than from javanodes.
            final IXAssignment assign = (IXAssignment)node.getCurrentJavaNode();
            final IXExpression left = assign.getLeftHandSide();
            String var = null;
            // 'this' expression
            if (left.getNodeType() == IXASTNode.THIS_EXPRESSION){
                var = "this";
            }
            else{
                // Repeats the checker's resolution so the message names the same variable; for
                // `this.count = count` the name is count.
                final IXVariableBinding vb = getVariable(getExpression(assign
                        .getLeftHandSide()));
                if (!isNullBinding(vb)){
                    var = vb.getName();
                }
            }
            if (var != null){
                final JtestError error = new JtestError(getPosition(assign),
                        getErrorMessage(1, var));
                return toJtestErrorArray(error);
            }
            // No name could be recovered, so no error is produced.
            return null;
        }
        
    }
    
    // assignments
    private static final int[] HEAD_NODES = new int[] {IXASTNode.ASSIGNMENT};
    
    public NSE(final JtestRuleTemplate ruleTemplate){
        super(ruleTemplate);
    }

	protected void build(final Node head_node){
        head_node.setNodeChecker(new AssignmentChecker());
        head_node.setErrorDisplay(new AssignmentError());
    }
    
    protected int[] getHeadNodeTypes(){
        return HEAD_NODES;
    }

    /**
     * Unwraps exactly one level of parentheses; null and any other node pass through unchanged.
     */
    private static IXExpression getExpression(final IXExpression exp){
        // unwraps a parenthesized expression
        if (exp == null || exp.getNodeType() != IXASTNode.PARENTHESIZED_EXPRESSION){
            return exp;
        }
        return ((IXParenthesizedExpression)exp).getExpression();
    }

    /**
     * For `a.b.c`, the last segment `b` of the qualifier must resolve to a type binding. For
     * `a.c`, `a` itself must. Any other case gives null. With no qualifier, only the final name is
     * resolved.
     */
    private static IXVariableBinding getQualifiedName(final IXQualifiedName name){
        final IXName qualifier = name.getQualifier();
        if (qualifier != null){
            IXSimpleName simpleName = null;
            // Example: for `Outer.Inner.count` the qualifier `Outer.Inner` is itself qualified, so
            // its last segment Inner is tested. For `obj.count` with obj a variable, the test
            // fails and null is returned.
            if (qualifier.getNodeType() == IXASTNode.QUALIFIED_NAME){
                final IXQualifiedName qualifiedName = (IXQualifiedName)qualifier;
                simpleName = qualifiedName.getName();
            }
            else{
                simpleName = (IXSimpleName)qualifier;
            }
            if (simpleName == null){
                return null;
            }
            final IXBinding binding = simpleName.resolveBinding();
            if (isNullBinding(binding) || binding.getKind() != IXBinding.TYPE){
                return null;
            }
        }
        return getSimpleName(name.getName());
    }

    /**
     * Null unless name resolves to a binding of kind VARIABLE, which is then treated as a
     * variable.
     */
    private static IXVariableBinding getSimpleName(final IXSimpleName name){
        if (name == null){
            return null;
        }
        final IXBinding binding = name.resolveBinding();
        if (isNullBinding(binding) || binding.getKind() != IXBinding.VARIABLE){
            return null;
        }
        return (IXVariableBinding)binding;
    }

    /**
     * Every other form, such as method calls, array accesses and literals, gives null.
     */
    private static IXVariableBinding getVariable(final IXExpression exp){
        if (exp == null){
            return null;
        }
        if (exp.getNodeType() == IXASTNode.SIMPLE_NAME){
            return getSimpleName((IXSimpleName)exp);
        }
        if (exp.getNodeType() == IXASTNode.FIELD_ACCESS){
            final IXFieldAccess fa = (IXFieldAccess)exp;
            final IXExpression qualifier = fa.getExpression();
            // only field accesses qualified by 'this'
            if (qualifier != null && qualifier.getNodeType() != IXASTNode.THIS_EXPRESSION){
                return null;
            }
            return getSimpleName(fa.getName());
        }
        if (exp.getNodeType() == IXASTNode.SUPER_FIELD_ACCESS){
            final IXSuperFieldAccess sfa = (IXSuperFieldAccess)exp;
            // The super access is not checked further, apart from the VARIABLE kind test in
            // getSimpleName.
            return getSimpleName(sfa.getName());
        }
        if (exp.getNodeType() == IXASTNode.QUALIFIED_NAME){
            return getQualifiedName((IXQualifiedName)exp);
        }
        return null;
    }

    /**
     * Example: in `this.x = x` where a parameter x shadows the field, the left binding is the
     * field and the right is the parameter. The names match but only one is a field, so the result
     * is false.
     */
    private static boolean isIdentical(final IXVariableBinding left,final IXVariableBinding right){
        if (isNullBinding(left) || isNullBinding(right)){
            return false;
        }
        final String leftName = left.getName();
        final String rightName = right.getName();
        if (!leftName.equals(rightName)){
            return false;
        }
        // Both are class fields: compare their declaring classes.
        if (left.isField() && right.isField()){
            // Fields with equal names match when their declaring classes have the same qualified
            // name, e.g. `this.x = super.x` when both resolve to one field x.
            final IXTypeBinding leftType = left.getDeclaringClass();
            if (isNullBinding(leftType)){
                return false;
            }
            final String leftQualified = leftType.getQualifiedName();
            final IXTypeBinding rightType = right.getDeclaringClass();
            if (isNullBinding(rightType)){
                return false;
            }
            final String rightQualified = rightType.getQualifiedName();
            return leftQualified.equals(rightQualified);
        }
        // These variables have the same name and one of them is NOT a class field,
        // return false.
        // This happens when a class field and method parameter have the same name.
        if (left.isField() || right.isField()){
            return false;
        }
        // Two non-field bindings with the same name count as identical without further comparison.
        return true;
    }

    /**
     * True only when both sides are `this` expressions; null on either side gives false.
     */
    private static boolean isThisAssignment(final IXExpression left,final IXExpression right){
        if (left == null || right == null){
            return false;
        }
        if (left.getNodeType() == IXASTNode.THIS_EXPRESSION && right.getNodeType() == IXASTNode.THIS_EXPRESSION){
            return true;
        }
        return false;
    }
}
