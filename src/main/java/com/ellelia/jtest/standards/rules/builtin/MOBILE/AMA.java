/*
 * Flags calls that a type makes to its own trivial setters and getters. The MethodAccessError
 * display takes each method invocation and checks that the resolved method's declaring class
 * equals the binding of the invocation's enclosing type. It then tests isSetter before isGetter.
 * Both find the concrete declaration through getMethodDeclaration and match its body by shape: a
 * setter is a void one-parameter method whose only statement is field = parameter, and a getter is
 * a non-void no-parameter method whose only statement is return field. A setter call gets message
 * 1 and a getter call message 2, each with the called method's name.
 */
package com.ellelia.jtest.standards.rules.builtin.MOBILE;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXExpressionStatement;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

public class AMA extends JavaRule {

    public AMA(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    @Override
    protected void build(Node head_node) {
        // No checker is set; all matching happens in getErrors for each method invocation node.
        head_node.setErrorDisplay(new MethodAccessError());
    }

    // method invocation node type
    @Override
    protected int[] getHeadNodeTypes() {
        return new int[] { IXASTNode.METHOD_INVOCATION };
    }

    private final class MethodAccessError implements IJavaErrorDisplay {

        @Override
        public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
            IXMethodInvocation mv = (IXMethodInvocation) node.getCurrentJavaNode();
            
            // Each lookup below can fail with a null binding or type, so an invocation outside any
            // type or with an unresolved binding produces no error.
            IXAbstractTypeDeclaration tdecl = mv.getEnclosingType2();
            if(tdecl != null){
                IXTypeBinding decltb = tdecl.resolveBinding();
                if(!isNullBinding(decltb)){
                    IXMethodBinding mb = mv.resolveMethodBinding();
                    if(!isNullBinding(mb)){
                        IXTypeBinding tb = mb.getDeclaringClass();
                        if(!isNullBinding(tb)){
                            // Calls to methods declared by another type fail here; e.g.
                            // list.add(x) inside class Foo resolves to a method not declared by
                            // Foo and is skipped.
                            if(tb.equals(decltb)){
                                // find out if this methodBinding is setter or getter.
                                
                                // Check for setter, the return type is void && there is only one parameter
                                if(isSetter(tdecl, mb)){
                                    return toJtestErrorArray(new JtestError(getPosition(mv.getName()), 
                                        getErrorMessage(1, mv.getName().getIdentifier())));
                                }
                                
                                if(isGetter(tdecl, mb)){
                                    return toJtestErrorArray(new JtestError(getPosition(mv.getName()),
                                            getErrorMessage(2, mv.getName().getIdentifier())));
                                }
                            }
                        }
                    }
                }
            }
            
            
            return null;
        }
        
        /**
         * Finds the declaration among tdecl's own methods whose resolved binding equals mb; an
         * abstract match or no match gives null, which isGetter and isSetter both treat as not an
         * accessor.
         */
        private IXMethodDeclaration getMethodDeclaration(IXAbstractTypeDeclaration tdecl, IXMethodBinding mb){
            IXMethodDeclaration[] methods = tdecl.getMethods();
            for(int i = 0; i < methods.length; i++){
                if(mb.equals(methods[i].resolveBinding())){
                    // If method is an abstract method, then return null as well.
                    if(XModifierUtil.isAbstract(methods[i].getModifiers())){
                        return null;
                    }
                    
                    return methods[i];
                }
            }
            
            return null;
        }
        
        private boolean isGetter(IXAbstractTypeDeclaration tdecl, IXMethodBinding mb){
            
            IXTypeBinding retTb = mb.getReturnType();
            
            // check that return type is not void and there are no parameters
            if(!isNullBinding(retTb) && !retTb.isVoidType() && mb.getParameterTypes().length == 0){
                IXMethodDeclaration method = getMethodDeclaration(tdecl, mb);
                if(method == null){
                    return false;
                }
                IXBlock methodBody = method.getBody();
                if(methodBody == null){
                    return false;
                }
                List<IXStatement> stmts = methodBody.statements();
                // Exactly one statement is required, so a getter that does any other work before
                // its return is not matched.
                if(stmts.size() == 1){
                    IXStatement stmt = stmts.get(0);
                    if(stmt.getNodeType() == IXASTNode.RETURN_STATEMENT){
                        IXReturnStatement returnStmt = (IXReturnStatement) stmt;
                        
                        IXExpression retExp = returnStmt.getExpression();
                        
                        // return value should be a SimpleName, e.g. return field
                        if(retExp.getNodeType() == IXASTNode.SIMPLE_NAME){
                            // Only a bare name qualifies: return this.value is not a simple name
                            // and fails here, and isField rules out returning a local or
                            // parameter.
                            IXSimpleName sn = (IXSimpleName) retExp;
                            
                            // check isField
                            if(sn.isField()){
                                return true;
                            }
                        }
                    }
                }
            }
            
            return false;
        }
        
        private boolean isSetter(IXAbstractTypeDeclaration tdecl, IXMethodBinding mb){
            
            IXTypeBinding retTb = mb.getReturnType();

            // Check for setter, the return type is void && there is only one parameter
            if(!isNullBinding(retTb) && retTb.isVoidType() && mb.getParameterTypes().length == 1){
                // e.g. void setX(int v) { x = v; } passes every test below when x is a field and v
                // the parameter, so a call setX(3) from the same class gets message 1.
                IXMethodDeclaration method = getMethodDeclaration(tdecl, mb);
                // no concrete declaration of the method in this type
                if(method == null){
                    return false;
                }
                
                IXBlock body = method.getBody();
                if(body == null){
                    return false;
                }
                List<IXStatement> stmts = body.statements();
                if(stmts.size() == 1){
                    IXStatement stmt = stmts.get(0);
                    if(stmt.getNodeType() == IXASTNode.EXPRESSION_STATEMENT){
                        IXExpressionStatement expStmt = (IXExpressionStatement) stmt;
                        IXExpression exp = expStmt.getExpression();
                        if(exp.getNodeType() == IXASTNode.ASSIGNMENT){
                            IXAssignment assign = (IXAssignment) exp;
                            // check left hand side, make sure it is a SimpleName e.g. field
                            IXExpression left = assign.getLeftHandSide();
                            // A left side written as this.x is not a simple name, so such a method
                            // is not treated as a setter.
                            if(left.getNodeType() == IXASTNode.SIMPLE_NAME){
                                IXSimpleName leftname = (IXSimpleName) left;
                                // check isField
                                if(leftname.isField()){
                                    // check right hand side
                                    IXExpression right = assign.getRightHandSide();
                                    // The right side must be a bare parameter name; x = v + 1 or x
                                    // = copy(v) does not count as a setter.
                                    if(right.getNodeType() == IXASTNode.SIMPLE_NAME){
                                        IXSimpleName rightname = (IXSimpleName) right;
                                        if(rightname.isParameter()){
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
    
            return false;
        }
    }

}
