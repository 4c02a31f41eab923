/*
 * Reports a throw inside a catch clause when the new exception it throws does not carry the caught
 * exception. The checker runs once per throw statement. It finds the binding of the enclosing
 * catch parameter and the instance creation being thrown, either written inline or taken from a
 * local variable's initializer. The throw is cleared when a simple name in that creation, outside
 * any method invocation, binds to the catch parameter. When the CHECK_CONSTRUCTOR setting read in
 * build is on, the throw is also cleared if the thrown type declares a constructor that can take
 * the caught type; otherwise the throw keyword is reported.
 */
package com.ellelia.jtest.standards.rules.builtin.EXCEPT;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXSyntaxKeyword;
import com.ellelia.jtest.parser.api.java.IXThrowStatement;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.Iterator;
import java.util.List;

/**
 * Flags new exceptions thrown from a catch block that do not chain the caught exception.
 */
public class CTE extends AbstractParameterizedRule implements IJtestLogger {

  /**
   * Name of the boolean rule setting that build reads into _checkConstructor.
   */
  public final static String _CHECK_CONSTRUCTOR = "CHECK_CONSTRUCTOR";  
  public final static boolean _CHECK_CONSTRUCTOR_DEFAULT = true;

  // throw statements
  private static final int[] _HEAD_NODES = new int[] {
      IXASTNode.THROW_STATEMENT};
  
  /**
   * Holds false until build copies the rule setting into it; ExceptionChecker reads it on every
   * check, so build has to run before any throw is checked.
   */
  private boolean _checkConstructor = false;

  
  public CTE(JtestRuleTemplate ruleTemplate){
    super(ruleTemplate);  
  }
    
  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> head_node){
    head_node.setNodeChecker(new ExceptionChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    _checkConstructor = getBooleanStoreValue(_CHECK_CONSTRUCTOR);    
  }

  @Override
  protected int[] getHeadNodeTypes(){
    return _HEAD_NODES;
  }
  
  /**
   * Tests containment by source position: a name is inside an invocation when the invocation
   * starts at or before the name's start and ends at or after the name's end. For example, an
   * invocation spanning 10 to 17 contains a name spanning 15 to 16, so the e in wrap(e) is found
   * inside it.
   */
  private static boolean isInMethodInvocation(IXSimpleName name, List<IXMethodInvocation> invocations) {
    int startPosition = name.getStartPosition();
    int endPosition = name.getEndPosition();
    for (IXMethodInvocation invocation : invocations) {
      if (invocation.getStartPosition() <= startPosition &&
          invocation.getEndPosition() >= endPosition) {
        return true;
      }
    }
    return false;
  }
  
  
  private final class ExceptionChecker implements IJavaNodeChecker, IJtestLogger {

    @Override
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode)
        throws Exception{
      IXThrowStatement throwStmt = (IXThrowStatement) javanode;
      
      // check if reusing the Exception variable in the Catch (a la "throw XXX")
      IXVariableBinding exceptionBind = getEnclCatchExceptionBinding(throwStmt);
      // check if creating a "new" Exception (a la "throw new XXX")
      IXClassInstanceCreation newException = getNewException(throwStmt);      
      
      // ok if:
      // rethrowing without wrapping
      // or throwing a custom exception but without reusing the caught exception
      if (isNullBinding(exceptionBind) || // not catch block (weird)
          newException == null){ // not instance creation (no relevant exception type)
        // A throw with no enclosing catch clause gets null from getEnclCatchExceptionBinding. A
        // throw of anything that is not a creation, such as rethrowing the catch parameter itself,
        // gets null from getNewException. Both leave the statement unreported.
        return FALSE;
      }
      
      // ok if the constructor call of the thrown exception contains the caught exception
      // method invocations
      List<IXMethodInvocation> methodInvocations= newException.findNodes(
        new int[] {IXASTNode.METHOD_INVOCATION});
      // simple names
      List<IXSimpleName> names = newException.findNodes(new int[] {IXASTNode.SIMPLE_NAME});
      // Every simple name in the creation's subtree is scanned, the type name included, but only a
      // name bound to the same variable as the catch parameter clears the throw.
      Iterator<IXSimpleName> iter = names.iterator();
      while (iter.hasNext()){
        IXSimpleName name = iter.next();       
        // who knows what the method invocation will do with it
        if (isInMethodInvocation(name, methodInvocations)){
          // Because names inside invocations are skipped, throw new X(wrap(e)) does not count as
          // chaining e; it is still reported unless the constructor check below clears it.
          continue;
        }
        
        IXVariableBinding varBind = RulesUtil.getVariableBinding(name);
        
        if (!isNullBinding(varBind) && varBind.equals(exceptionBind)){
          return FALSE; // contains the exception as an argument
        }
      }
      
      // check constructor only
      if (_checkConstructor) {
        IXTypeBinding typeBind = newException.resolveTypeBinding();// unresolved:NullTypeBinding
        // If the created type cannot be resolved, the constructor check is skipped and the throw
        // falls through to being reported.
        if (!isNullBinding(typeBind)){
          // Only the existence of a suitable constructor on the thrown type is tested, not whether
          // this creation actually calls it.
          if (hasChainConstructor(typeBind, exceptionBind.getType())) {
            return FALSE;
          }
        }
      }
            
      IXSyntaxKeyword keyword = throwStmt.getThrowKeyword();
      // no exception sensitivity, use keyword
      JtestError error = new JtestError(CTE.this.getPosition(keyword),
          CTE.this.getErrorMessage(1));
      // The error is placed at the throw keyword and stored under the ERROR attribute, for the
      // error display installed in build.
      node.setAttribute("ERROR", error);
      
      return TRUE;
    }

    /**
     * Determine the catch clause's caught exception.  Return its variable binding.
     */
    private IXVariableBinding getEnclCatchExceptionBinding(IXASTNode astNode) {
      // enclosing catch clause
      IXASTNode node = astNode.getEnclosingNode(new int[] {IXASTNode.CATCH_CLAUSE});
      // Uses the catch clause that getEnclosingNode returns for the throw, and returns the binding
      // of that clause's parameter; with no such clause the method returns null.
      if (node != null){
        IXCatchClause catchClause = (IXCatchClause) node;
        IXSingleVariableDeclaration exceptionDecl = catchClause.getException();
        return exceptionDecl.resolveBinding();
      }
      
      return null;
    }
    
    /**
     * Find the variable's initializer.
     */
    private IXExpression getInitialValue(IXVariableBinding varBind) {      
      IXVariableDeclaration varDecl = null;
      try {
        // A ParseException or BigFileException while loading the declaration is logged at debug
        // level and leaves varDecl null, so the variable is treated as having no initializer.
        varDecl = varBind.getVariableDeclaration();
      }
      catch (ParseException e) {
        debug(e);
      }
      catch (BigFileException e) {
        debug(e);
      }
      if (varDecl != null){
        IXExpression init = varDecl.getInitializer();
        if (init != null){
          // The initializer goes through RulesUtil.findExpression, and getNewException then tests
          // the node type of that result.
          return RulesUtil.findExpression(init);
        }
      }
      return null;
    }
    
    /**
     * Check if the throw statement has an Exception instance creation "throw new X()".
     */
    private IXClassInstanceCreation getNewException(IXThrowStatement throwStmt){
      IXExpression expr = throwStmt.getExpression();
      if (expr == null){
        return null;
      }
      
      // class instance creation
      if (expr.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION){
        return (IXClassInstanceCreation) expr;
      }
      else {
        // For throw ex, only the initializer in ex's declaration is examined. Given Exception ex =
        // new X(e); followed by throw ex, the creation new X(e) is returned; a value assigned to
        // ex later is not seen.
        IXVariableBinding varBind = RulesUtil.getVariableBinding(expr);
        if (!isNullBinding(varBind)){
          IXExpression initExpr = getInitialValue(varBind);
          if (initExpr != null){
            if (initExpr.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION){
              return (IXClassInstanceCreation) initExpr;
            }
          }
        }      
      }
      
      return null;
    }

    
    /**
     * Answers whether any constructor declared on checkedType has a parameter whose type equals an
     * entry of argumentType's hierarchy list. For example, if that list for a caught IOException
     * holds Throwable, then a constructor X(String, Throwable) matches. Only the methods declared
     * by checkedType itself are examined.
     */
    private boolean hasChainConstructor(IXTypeBinding checkedType, IXTypeBinding argumentType) {
      // get declared methods, constructors are filtered below
      IXMethodBinding[] methBinds = checkedType.getDeclaredMethods();
      final int methBindsLength = methBinds.length;
      
      // Computed once, before the loops, because it depends only on the caught type.
      List<IXTypeBinding> typeHierarchyList = argumentType.getTypeHierarchyList(
        IXTypeBinding.ALL_TYPES, true, true);      
      for (int i = 0; i < methBindsLength; i++) {
        IXMethodBinding methBind = methBinds[i];
        if (methBind.isConstructor()) {
          IXTypeBinding[] paramBinds = methBind.getParameterTypes();
          final int paramBindsLength = paramBinds.length;
          for (int j = 0; j < paramBindsLength; j++) {
            IXTypeBinding paramBind = paramBinds[j];            
            for (IXTypeBinding typeBinding : typeHierarchyList) {
              // Returns at the first match, so the work is bounded by constructors times
              // parameters times hierarchy size.
              if (typeBinding.isEqualTo(paramBind)) {
                return true;
              }
            }
          }
        }
      }
      return false;
    }

  }

}
