/*
 * Reports, per type declaration, variables that are synchronized lists or Vectors used only
 * through methods named in CONCURRENT_LINKED_QUEUE_METHODS and that do not escape the type.
 * Non-private fields are skipped, and only two initializers qualify: a call named
 * synchronizedList, or a non-call initializer on a java.util.Vector. noBadMethCalls checks every
 * call made through the variable's name. neverReferenced then rejects variables returned from
 * non-private code or passed to methods declared elsewhere. Every surviving fragment adds one
 * JtestError to a list that is stored under "ERRORS" for DefaultJavaErrorDisplay.
 */
package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.List;

public class CLQ extends AbstractLockRule {

  /**
   * Names only: a call is checked by its method name with no regard to parameters or declaring
   * class, so remove(0) and remove(obj) both pass.
   */
  private static final String[] CONCURRENT_LINKED_QUEUE_METHODS = {
      "add", "offer", "poll", "peek", 
      "isEmpty", "size", "contains", "remove",
      "addAll", "toArray", "iterator"
  };
  
  private final class SimpleDateFormatChecker implements IJavaNodeChecker {
    @Override
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) throws Exception {
      IXTypeDeclaration tdecl = (IXTypeDeclaration)javanode;
      // Both lists are gathered once from the type declaration and reused for every fragment.
      List<IXMethodInvocation> methInvList = tdecl.findNodes(new int[] {IXASTNode.METHOD_INVOCATION}); // method invocations
      List<IXVariableDeclarationFragment> varFragList = tdecl.findNodes(new int[] {IXASTNode.VARIABLE_DECLARATION_FRAGMENT}); // variable declaration fragments
      // One error per qualifying fragment, so a single type declaration can yield several.
      List<JtestError> errors = new ArrayList<JtestError>();
      for(IXVariableDeclarationFragment frag: varFragList){
        IXSimpleName fragName=frag.getName();
        IXBinding bind = fragName.resolveBinding();
        // Unresolved names and non-variable bindings are passed over without a report.
        if(!isNullBinding(bind) && bind.getKind() == IXBinding.VARIABLE){ // variable binding
          IXVariableBinding vbind = (IXVariableBinding) bind;
          String xname = vbind.getType().getQualifiedName();
          if(!XModifierUtil.isPrivate(vbind.getModifiers()) && vbind.isField()) continue;  //non-private fields may be used by other classes, so they are not reported
          IXExpression init = frag.getInitializer();
          // A fragment without an initializer is never reported, e.g. "private List x;" assigned
          // later.
          if(init != null){
            // The Vector branch hangs on this else, so a Vector is considered only when its
            // initializer is not a method invocation, e.g. new Vector<>(); a Vector from some
            // other factory call is not reported.
            if(init.getNodeType() == IXASTNode.METHOD_INVOCATION){ // method invocation
              IXMethodInvocation initMethInv = (IXMethodInvocation)init;
              final IXSimpleName name = initMethInv.getName();              
              // Matched by method name alone, whatever class declares it and whatever the
              // variable's declared type.
              if("synchronizedList".equals(name.getIdentifier())){
                if(noBadMethCalls(methInvList, fragName) && //no methods other then those on ConcurrentLinkedQueue
                   neverReferenced(vbind, tdecl)) {       //variable does not escape the class
                    errors.add(new JtestError(getPosition(frag), getErrorMessage(1)));
                }
              }
            }else if(IJavaCommonTypeNames.JAVA_UTIL_VECTOR.equals(xname)) {
              if(noBadMethCalls(methInvList, fragName) && neverReferenced(vbind, tdecl)){
                  errors.add(new JtestError(getPosition(frag), getErrorMessage(1)));
              }
            }
          }
        }
      }
      // TRUE with the list attached when at least one fragment qualified, otherwise FALSE with
      // nothing stored.
      if(!errors.isEmpty()){
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      }else {
        return ICheckerType.FALSE;
      }
    }

    /**
     * Returns false as soon as the variable escapes: returned by bare name from code not inside a
     * private method (a return with no enclosing method declaration counts too), or passed by bare
     * name to a method declared in another class.
     */
    private boolean neverReferenced(IXVariableBinding vbind, IXTypeDeclaration tdecl) {
      List<IXReturnStatement> retList = tdecl.findNodes(new int[] {IXASTNode.RETURN_STATEMENT}); // return statements
      for(IXReturnStatement returnstat: retList){
        IXExpression retExpr = returnstat.getExpression();
        // Only bare names are examined, so returning this.list or a call wrapping the list is not
        // seen as an escape.
        if(retExpr != null && retExpr.getNodeType() == IXASTNode.SIMPLE_NAME){ // simple name
          IXSimpleName retName = (IXSimpleName)retExpr;
          IXBinding bind = retName.resolveBinding();
          if(!isNullBinding(bind) && bind.getKind() == IXBinding.VARIABLE){ // variable binding
            IXMethodDeclaration methodDeclaration = retExpr.getEnclosingMethod();
            if(methodDeclaration != null && XModifierUtil.isPrivate(methodDeclaration.getModifiers())){
              continue;
            }else{
              if(bind.equals(vbind)){  //ref'd variable  -- returned by a non-private method
                return false;
              }
            }
          }
        }
      }
      //Now check method invocations
      List<IXMethodInvocation> methInvList = tdecl.findNodes(new int[] {IXASTNode.METHOD_INVOCATION}); // method invocations
      for(IXMethodInvocation methInv: methInvList){
        IXMethodBinding methodBinding = methInv.resolveMethodBinding();
        if(isNullBinding(methodBinding)) continue;
        //calls to methods declared in the variable's own class are not counted
        if(vbind.isField()){
          if(methodBinding.getDeclaringClass().equals(vbind.getDeclaringClass())) continue; //invoking method on  field within same class
        }else{ //not a field so local variable
          // A local whose declaring method is unresolved skips every invocation, so it can escape
          // only through a return.
          if(isNullBinding(vbind.getDeclaringMethod())) continue;
          if(methodBinding.getDeclaringClass().equals(vbind.getDeclaringMethod().getDeclaringClass())) continue; //invoking method within same class
        }
        // For example other.process(list), with process declared in another class, makes the
        // variable escape, while helper(list) declared in this class was skipped above.
        List<IXExpression> argExprList = methInv.arguments();
        for (IXExpression argExpr : argExprList) {
          if(argExpr.getNodeType() == IXASTNode.SIMPLE_NAME){ // simple name
            final IXSimpleName argName = (IXSimpleName)argExpr;
            if(vbind.equals(argName.resolveBinding())){  //ref'd variable in method argument
              return false;
            }
          }
        }
      }
      
      return true;
    }

    /**
     * Returns false when any call whose receiver is a simple name with this identifier is
     * unresolved or uses a method outside CONCURRENT_LINKED_QUEUE_METHODS. Matching is by
     * identifier rather than binding, so a same-named variable elsewhere in the type is checked
     * too. Calls through other receivers, such as this.list.add(x), are not inspected.
     */
    private boolean noBadMethCalls(List<IXMethodInvocation> methInvList, IXSimpleName name) {
      for(IXMethodInvocation methInv: methInvList){
        IXExpression caller = methInv.getExpression();
        if(caller != null && caller.getNodeType() == IXASTNode.SIMPLE_NAME){  //methInv's caller is a name
          IXSimpleName callerName = (IXSimpleName)caller;
          if(callerName.getIdentifier().equals(name.getIdentifier())){
            IXMethodBinding methBind = methInv.resolveMethodBinding();
            if(isNullBinding(methBind) || ! methodExists(methBind)){
              return false;
            }
          }
        }
      }
      return true;
    }

    private boolean methodExists(IXMethodBinding methBind) {
      // A null or unresolved binding never reaches here; noBadMethCalls has already returned false
      // for it.
      final String callName = methBind.getName();
      for(final String methodName: CONCURRENT_LINKED_QUEUE_METHODS){
        if(methodName.equals(callName)){
          return true;
        }
      }
      return false;
    }
  }
  
  public CLQ(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
    // The checker holds no fields, so each check works only from the type declaration it is given.
    head_node.setNodeChecker(new SimpleDateFormatChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  protected int[] getHeadNodeTypes() {
    // One check per type declaration node; a new array is built on each call.
    return new int[] { IXASTNode.TYPE_DECLARATION }; // type declarations
  }
}
