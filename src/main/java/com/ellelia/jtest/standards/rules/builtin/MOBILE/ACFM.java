/*
 * Flags two access patterns, one simple name at a time. The first is a field reference, other than
 * its declaration, that sits in a loop or is read repeatedly in the same block. The second is a
 * call to a method without side effects in a for loop's condition. The rule installs no checker,
 * only the FieldAccessError display, which resolves the current name's binding and dispatches to
 * isMultiCall for fields or isInForCondition for methods. isMultiCall climbs to the nearest loop,
 * if, else or method declaration and hands blocks to hasMultiAccess. hasMultiAccess counts names
 * with the same binding and gives up if isReassign finds any assignment.
 */
package com.ellelia.jtest.standards.rules.builtin.MOBILE;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXElseStatement;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.List;

public class ACFM extends JavaRule {

    public ACFM(JtestRuleTemplate ruleTemplate) {
        super(ruleTemplate);
    }

    @Override
    protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
        // Only an error display is installed, so every simple name node is judged in
        // FieldAccessError.getErrors.
        head_node.setErrorDisplay(new FieldAccessError());
    }

    // simple name node type
    @Override
    protected int[] getHeadNodeTypes() {
        return new int[] { IXASTNode.SIMPLE_NAME };
    }
    
    private final class FieldAccessError implements IJavaErrorDisplay {

        @Override
        public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
            // The node type is re-tested before the cast, and null is returned for every name that
            // raises no error.
            IXASTNode xastnode = node.getCurrentJavaNode();
            
            // if it is not a simple name, return
            if(xastnode.getNodeType() == IXASTNode.SIMPLE_NAME){
                IXSimpleName sn = (IXSimpleName) xastnode;
                
                // if this simple name is in a javadoc tag then return
                if(isInJavadoc(sn)){
                    return null;
                }

                // resolve the binding of this simple name
                IXBinding sb = sn.resolveBinding();

                // if the binding is null return        
                if(!isNullBinding(sb)){
                    // if this is a variable binding
                    if(sb.getKind() == IXBinding.VARIABLE){
                        IXVariableBinding vb = (IXVariableBinding) sb;
                        
                        // make sure it is a field and the current simple name does
                        // not represent a declaration
                        if(vb.isField() && !sn.isDeclaration()){
                            
                            // check if the simple name is within a multicall
                            if(isMultiCall(sn)){
                                // Message 1 carries the field's identifier; e.g. a field count
                                // read three times in a method body, outside loops and if blocks
                                // and never assigned, reaches here because hasMultiAccess sees two
                                // other accesses.
                                return toJtestErrorArray(new JtestError(getPosition(sn),
                                            getErrorMessage(1, sn.getIdentifier())));                        
                            }
                        }
                    } else
                    
                    // if this is a binding of a method then we need to take a second look
                    if(sb.getKind() == IXBinding.METHOD){
                        IXMethodBinding mb = (IXMethodBinding) sb;
                        
                        // search for the cases where the for condition and checking the
                        // variable identifier in for condition.
                        if(isInForCondition(sn, mb)){
                            // Message 2, e.g. for size in for (int i = 0; i < list.size(); i++)
                            // when the size binding's hasSideEffects(1) is false.
                            return toJtestErrorArray(new JtestError(getPosition(sn),
                                    getErrorMessage(2, sn.getIdentifier())));
                        }
                    }
                }
            }
            
            return null;
        }

        
        
        /**
         * Climbs every ancestor up to the root and returns true at the first whose node type is
         * listed in the switch; a name with no such ancestor yields false.
         */
        private boolean isInJavadoc(IXSimpleName simpleName){
            IXASTNode parent = simpleName.getParent();
            while(parent != null){
                int type = parent.getNodeType();
                // javadoc-related node types
                switch(type){
                    case -133:
                    case -132:
                    case -131:
                    case -118:
                    case -117:
                    case IXASTNode.JAVADOC:
                        return true;
                }
                parent = parent.getParent();
            }
            return false;
        }
        
        // this method finds out if there are multi-accesses in a block
        private boolean hasMultiAccess(IXBlock block, IXSimpleName sn){
            // Counts the other names in the block whose binding equals sn's; sn itself is excluded
            // by the equals test, so count > 1 means at least three accesses in all.
            IXBinding b = sn.resolveBinding();
            List<IXSimpleName> names = block.findNodes(new int[] { IXASTNode.SIMPLE_NAME });
            int count = 0;
            
            for(IXSimpleName sname : names){
                if(!sn.equals(sname) && b.equals(sname.resolveBinding())){
                    // check if the access location is being reassigned.
                    if(isReassign(sname)){
                        return false;
                    }
                    count++;
                }
            }
            
            // e.g. sn plus one other read gives count 1 and false; sn plus two other reads gives 2
            // and true.
            if(count > 1){
                return true;
            }
            
            return false;
        }
        
        /**
         * Walks outward through every enclosing for statement and stops at the first whose
         * condition contains the name by source range. A name in a for's body or updaters does not
         * match that loop, and the walk moves on to outer loops.
         */
        private boolean isInForCondition(IXSimpleName mn, IXMethodBinding mb){
            IXASTNode parent = mn.getParent();
            while(parent != null){
                if(parent.getNodeType() == IXASTNode.FOR_STATEMENT){
                    IXForStatement forStmt = (IXForStatement) parent;
                    
                    IXExpression condExp = forStmt.getExpression();
                    if(condExp != null && condExp.getStartPosition() <= mn.getStartPosition() && condExp.getEndPosition() >= mn.getEndPosition()){
                        //This simple name is in for condition, check if methodBinding has side effect
                        if(mb.hasSideEffects(1)){
                            return false;
                        }
                        return true;
                    }
                }
                
                parent = parent.getParent();
            }
            
            return false;
        }
        
        /**
         * Decides by the nearest enclosing construct: the first loop statement makes any field
         * access count as repeated, the first if or else with a block body defers to
         * hasMultiAccess on that block, and reaching the method declaration defers to
         * hasMultiAccess on the whole body.
         */
        private boolean isMultiCall(IXSimpleName sn){
            IXASTNode parent = sn.getParent();
            while(parent != null){
                if(parent instanceof IXStatement){
                    IXStatement stmt = (IXStatement) parent;
                    // loop statements
                    if(stmt.getNodeType() == IXASTNode.FOR_STATEMENT || 
                            stmt.getNodeType() == IXASTNode.ENHANCED_FOR_STATEMENT || 
                            stmt.getNodeType() == IXASTNode.WHILE_STATEMENT || 
                            stmt.getNodeType() == IXASTNode.DO_STATEMENT){

                        return true;
                    } else if(stmt.getNodeType() == IXASTNode.IF_STATEMENT){
                        IXIfStatement ifstmt = (IXIfStatement) stmt;

                        IXStatement body = ifstmt.getThenStatement();
                        // An if whose then part is not a block does not end the walk; the search
                        // continues to outer statements.
                        if(body.getNodeType() == IXASTNode.BLOCK){
                            return hasMultiAccess((IXBlock) body, sn);
                        }
                    } else if(stmt.getNodeType() == -125){
                        IXElseStatement elseStmt = (IXElseStatement) stmt;

                        IXStatement body = elseStmt.getBody();
                        if(body.getNodeType() == IXASTNode.BLOCK){
                            return hasMultiAccess((IXBlock) body, sn);
                        }                        
                    }
                    
                // if we are to a method declaration then break as well.
                } else if(parent.getNodeType() == IXASTNode.METHOD_DECLARATION){
                    IXMethodDeclaration mdecl = (IXMethodDeclaration) parent;
                    
                    IXBlock body = mdecl.getBody();
                    if(body != null){
                        return hasMultiAccess(body, sn);
                    }
                    
                    // An abstract or bodiless method gives false without looking further up.
                    return false;
                }
                
                parent = parent.getParent();
            }            
            
            return false;
        }
        
        // check if the name is on the left-hand side of an assignment
        private boolean isReassign(IXSimpleName sn){
            // Checks every enclosing assignment, not only the nearest, and tests containment by
            // source range, so x in this.x = 1 counts as reassigned just as a bare x = 1 does.
            IXASTNode parent = sn.getParent();
            while(parent != null){
                if(parent.getNodeType() == IXASTNode.ASSIGNMENT){
                    IXAssignment assign = (IXAssignment) parent;
                    
                    // get the left hand side of the assignment
                    IXExpression left = assign.getLeftHandSide();
                    if(left.getStartPosition() <= sn.getStartPosition() && left.getEndPosition() >= sn.getEndPosition()){
                        return true;
                    }
                }
                parent = parent.getParent();
            }
            return false;
        }
    }    

}
