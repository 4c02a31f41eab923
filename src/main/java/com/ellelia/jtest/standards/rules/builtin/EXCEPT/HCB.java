/*
 * Reports a catch clause of a try statement that is never the first matching clause for any
 * exception the try can throw, yet whose type is still named in some thrown exception's hierarchy.
 * The checker gathers the throw statements, calls and creations that lie in the resources or the
 * try block, and findThrown turns them into exception types. For each of those types it marks the
 * first clause, in order, whose type its hierarchy contains, and then filters the clauses left
 * unmarked. Reports go into an ERRORS list that CatchError returns.
 */
package com.ellelia.jtest.standards.rules.builtin.EXCEPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXSuperConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXThrowStatement;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Checks the catch clauses of try statements against the exceptions thrown in them.
 */
public final class HCB extends JavaRule {

  // try statements
  private final static int[] NODE_TYPES = new int[]{
    IXASTNode.TRY_STATEMENT
  };

  public HCB(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }
  
  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
    head_node.setNodeChecker(new CatchChecker());   
    head_node.setErrorDisplay(new CatchError());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }

  /**
   * Returns true when the hierarchy list of any thrown exception contains the catch type's
   * qualified name, regardless of which clause would catch that exception first.
   */
  private static boolean wasThrown(IXTypeBinding tbind, List<IXTypeBinding> thrownExcepts){
    String qualName = tbind.getQualifiedName();
    for (IXTypeBinding tbind2 : thrownExcepts) {
      List<IXTypeBinding> hier = tbind2.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
      if (tbind2.isHierarchyContain(hier, qualName)) {
        return true;
      }
    }
    return false;
  }
  
  private final class CatchChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) {
      IXTryStatement tryStat = (IXTryStatement) javanode;
      List<IXCatchClause> catches = tryStat.catchClauses();
      List<JtestError> errors = new ArrayList<JtestError>();
            
      //find all instances of all nodes that could throw an exception
      List<IXASTNode> potentialThrow = tryStat.findNodes(
        new int[]{
          IXASTNode.THROW_STATEMENT, // throw statement
          IXASTNode.METHOD_INVOCATION, // method invocation
          IXASTNode.CONSTRUCTOR_INVOCATION, // constructor invocation
          IXASTNode.SUPER_CONSTRUCTOR_INVOCATION, // super constructor invocation
          IXASTNode.SUPER_METHOD_INVOCATION, // super method invocation
          IXASTNode.CLASS_INSTANCE_CREATION, // class instance creation
          
        });
      // Only the resources and the try block throw into the catch clauses; the catch clauses and
      // the finally block come after the try block.
      int iTryBodyEnd = tryStat.getBody().getEndPosition();
      // Nodes that start after the end of the try block belong to catch clauses or the finally
      // block, so they are removed; resource declarations come before the body and are kept.
      potentialThrow.removeIf(potential -> potential.getStartPosition() > iTryBodyEnd);
      // The list may hold duplicates, such as two calls to the same method, which only repeats the
      // marking work.
      List<IXTypeBinding> thrownExcepts = findThrown(potentialThrow);
      
      boolean[] used = new boolean[catches.size()];
      for (int i = 0; i < used.length; i++) {
        used[i] = false;
      }
      
      Iterator<IXTypeBinding> iter = thrownExcepts.iterator();
      int size2 = catches.size();
      
      while (iter.hasNext()) {
        IXTypeBinding except = iter.next();
        List<IXTypeBinding> hier = except.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
        //for every found exception, find which catch block 'catches' this exception
        for(int j = 0; j < size2; ++j) {
          IXCatchClause catchCl = catches.get(j);
          IXSingleVariableDeclaration var = catchCl.getException();
          IXTypeBinding tbind = var.getType().resolveBinding();
          if(!isNullBinding(tbind) && tbind.isHierarchyContain(hier, tbind.getQualifiedName())) {
            // Breaking after the first match follows the order of the catch clauses. With catches
            // for IOException and then FileNotFoundException, and a thrown FileNotFoundException
            // whose hierarchy holds IOException, only the first clause is marked.
            used[j] = true;
            break;
          }
        }
      }
      
      for(int i = 0; i < used.length; ++i) {
        if(!used[i]) { //See if this catch block caught anything
          IXCatchClause catchCl = catches.get(i);
          IXSingleVariableDeclaration var = catchCl.getException();
          IXTypeBinding tbind = var.getType().resolveBinding();
          // Clauses whose type cannot be resolved are never reported.
          if(isNullBinding(tbind)) continue;
          // Catches of Throwable or Exception, and of any type whose hierarchy holds
          // RuntimeException, are exempt, so these broad and unchecked catches are never reported.
          String qualName = tbind.getQualifiedName();
          if("java.lang.Throwable".equals(qualName) ||  //Check if caught Throwable or 
            "java.lang.Exception".equals(qualName)) continue;  //Exception
          List<IXTypeBinding> hier = tbind.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
          if(tbind.isHierarchyContain(hier, "java.lang.RuntimeException")) continue;
          // check thrown could potentially be caught
          if(!wasThrown(tbind, thrownExcepts)) continue;
          //If not, then create an error
          JtestError err = new JtestError(getPosition(var), getErrorMessage(1));
          // Continuing the example, the FileNotFoundException clause stays unmarked, but wasThrown
          // finds that the thrown FileNotFoundException names it, so it is reported at its
          // parameter declaration with message 1.
          errors.add(err);
        }
      }
      
      if(errors.size() != 0) {
        node.setAttribute("ERRORS", errors);
        // The attribute is set only when there are errors; FALSE leaves it unset.
        return ICheckerType.TRUE;
      }
      else {
        return ICheckerType.FALSE;
      }
    }
    
    /**
     * Converts each node into exception types. A throw statement contributes the resolved type of
     * its expression, and each call or creation contributes the exception types declared by its
     * resolved binding. A call whose binding comes back null contributes nothing.
     */
    private List<IXTypeBinding> findThrown(List<IXASTNode> potential) {
      List<IXTypeBinding> retval = new ArrayList<IXTypeBinding>();
      Iterator<IXASTNode> iter = potential.iterator();
      while(iter.hasNext()) {
        IXASTNode currNode = iter.next();
        IXMethodBinding mbind = null;
        if(currNode.getNodeType() == IXASTNode.THROW_STATEMENT) { // throw statement
          IXThrowStatement throwSt = (IXThrowStatement)currNode;
          IXExpression expr = throwSt.getExpression();
          // This is the static type of the expression: throw e, with e declared as Exception, adds
          // Exception whatever object e refers to.
          IXTypeBinding tbind = expr.resolveTypeBinding();
          retval.add(tbind);
        }
        else if(currNode.getNodeType() == IXASTNode.CONSTRUCTOR_INVOCATION) { // constructor invocation
          IXConstructorInvocation constInv = (IXConstructorInvocation) currNode;
          mbind = constInv.resolveConstructorBinding();
        }
        else if(currNode.getNodeType() == IXASTNode.SUPER_CONSTRUCTOR_INVOCATION) { // super constructor invocation
          IXSuperConstructorInvocation constInv = (IXSuperConstructorInvocation) currNode;
          mbind = constInv.resolveConstructorBinding();
        }
        else if(currNode.getNodeType() == IXASTNode.SUPER_METHOD_INVOCATION) { // super method invocation
          IXSuperMethodInvocation methInv = (IXSuperMethodInvocation) currNode;
          mbind = methInv.resolveMethodBinding();
        }
        else if(currNode.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION) { // class instance creation
          IXClassInstanceCreation constInv = (IXClassInstanceCreation) currNode;
          mbind = constInv.resolveConstructorBinding();
        }
        else if(currNode.getNodeType() == IXASTNode.METHOD_INVOCATION) { // method invocation
          IXMethodInvocation inv = (IXMethodInvocation) currNode;
          mbind = inv.resolveMethodBinding();
        }
        
        
        //add all thrown exception to the list
        if(mbind != null) {
          // mbind stays null for throw statements, so a throw statement adds only the single type
          // recorded above.
          IXTypeBinding[] excepts = mbind.getExceptionTypes();
          for(int j = 0; j < excepts.length; ++j) {
            retval.add(excepts[j]);
          }
        }
      }
      return retval;
    }

  }
  
  /**
   * Hands the framework the list that CatchChecker stored, so its attribute key must match the one
   * used in check.
   */
  private static final class CatchError implements IJavaErrorDisplay{

    @Override
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
      return toJtestErrorArray((List)node.getAttribute("ERRORS"));      
    }
    
  }

}
