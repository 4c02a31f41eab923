/*
 * Reports methods whose binding text begins with "private" and whose every call inside a type
 * declaration passes its result to java.lang.StringBuffer.append. The result may go in directly as
 * the argument, or through a local variable used only inside such append calls. For each type
 * declaration, FirstChecker creates one StateWrapper, which lazily caches the type's method
 * invocations and a map of variable states, and walks every invocation. Append calls on a
 * StringBuffer receiver go to directAppend, which examines their single argument. Invocations
 * without a receiver that initialise a variable in state 1 are examined in place. Both paths need
 * alwaysAppended to confirm every call site of that binding, and report at the declaration's name
 * only when the declaration lies in _file.
 */
package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * OPT.STRBUF: flags methods whose return values are only ever appended to a StringBuffer.
 */
public class STRBUF extends JavaRule implements IJtestLogger
{
  /**
   * The rule starts once per type declaration, so all call sites and variable states are gathered
   * within that one type.
   */
  private static final int [] HEAD_NODES = new int[] {
    IXASTNode.TYPE_DECLARATION
  };
  /**
   * Query used by StateWrapper.getMap to collect every simple name in the type.
   */
  private static final int [] SIMPLE_NODES = new int[] {
    IXASTNode.SIMPLE_NAME
  };
  /**
   * Query used by StateWrapper.getList to collect every method invocation in the type.
   */
  private static final int [] METH_INVOC_NODES = new int[] {
    IXASTNode.METHOD_INVOCATION
  };

  public STRBUF(final JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }
  
  private final class FirstChecker implements IJavaNodeChecker,IJtestLogger
  {
    @Override
    public CheckType.CType check( final Node node, final IXASTNode javanode )
    {
      final ArrayList<JtestError> errors = new ArrayList<JtestError>();
      // The cast holds because HEAD_NODES lists only TYPE_DECLARATION; the wrapper is new per
      // call, so its caches never span two types.
      final IXTypeDeclaration typeInv = (IXTypeDeclaration)javanode;
      final StateWrapper wrapper = new StateWrapper(typeInv);      

      final Iterator<IXMethodInvocation> nodeIterator = wrapper.getList().iterator();
      while(nodeIterator.hasNext()){
           final IXMethodInvocation curMeth = nodeIterator.next();
           final IXExpression caller = curMeth.getExpression();
           // A receiverless call such as helper() in "String s = helper();" is reported only if s
           // has map state 1, meaning each later use of s sits inside a StringBuffer append call.
           if(caller == null) {
             // A MethodInvocation without a caller may still initialise a variable (a variable
             // declaration fragment) that is only used as a StringBuffer.append caller.
             final IXVariableDeclarationFragment varDecl = curMeth.getEnclosingNode(IXASTNode.VARIABLE_DECLARATION_FRAGMENT);
             if(varDecl == null) {
               continue;
             }
             final Integer integer =  wrapper.getMap().get(varDecl.resolveBinding());
             // Integer.equals(1) compares against the boxed value; states 0 (declared but not yet
             // seen in use) and 3 (ignored) both fall through.
             if (integer != null && integer.equals(1)) {
               final IXMethodBinding resolveMethodBinding = curMeth.resolveMethodBinding();
               // Privacy is read from the binding's string form, which must start with "private".
               if (resolveMethodBinding != null && resolveMethodBinding.toString().indexOf("private") == 0 && alwaysAppended(resolveMethodBinding , wrapper)) //$NON-NLS-1$
               {
                 try
                 {
                   final IXMethodDeclaration methodDeclaration = resolveMethodBinding.getMethodDeclaration();
                   if(methodDeclaration != null){
                     final IXSimpleName name = methodDeclaration.getName();
                     // Comparing absolute paths keeps reports on declarations inside the file
                     // under check; declarations elsewhere are skipped.
                     final boolean bPathIsEqual = name.getResource().getFileLocation().getAbsolutePath().
                         equals(_file.getFileLocation().getAbsolutePath());
                     if(bPathIsEqual){
                       errors.add(new JtestError(getPosition(name), getErrorMessage(1)));
                     }
                   }
                 } catch (ParseException e)
                 {
                   // Parse failures are logged through IJtestLogger, and that method simply gets
                   // no report.
                   error(e);
                 } catch (BigFileException e) {
                   error(e);
                 }
               }
             }
             continue;
           }
           final String outerName = curMeth.getName().getFullyQualifiedName();
           // Receivers whose type cannot be resolved are skipped rather than guessed.
           if (caller.resolveTypeBinding() == null) {
             continue;
           }
           final String callName = caller.resolveTypeBinding().getQualifiedName();
           // Only an exact match on java.lang.StringBuffer and the name append routes here;
           // StringBuilder receivers are not examined by this rule.
           if ("java.lang.StringBuffer".equals(callName) && "append".equals(outerName)) //$NON-NLS-1$ //$NON-NLS-2$
           {
             directAppend( errors, curMeth, javanode, wrapper );
           }
      }
           
      if( !errors.isEmpty() )
      // Failure
      {
        // The collected errors are stored on the node under the key ERRORS, and TRUE marks the
        // type as violating.
        node.setAttribute( "ERRORS", errors ); //$NON-NLS-1$

        return ICheckerType.TRUE; 
      }

      // Success
      return ICheckerType.FALSE;
    }
  }

  /**
   * Each qualifying call adds its own error at the same declaration name, so a method appended
   * from several places yields one entry per such call.
   */
  void directAppend( final List<JtestError> errors, final IXMethodInvocation arrayExp, final IXASTNode javanode, final StateWrapper wrapper )
  {
    final List<IXExpression> argsList = arrayExp.arguments();
    // Only single-argument append overloads are examined; for example, append(char[], int, int) is
    // skipped.
    if (argsList.size() != 1)
    {
      return;
    }
    final Iterator<IXExpression> argsIterator = argsList.iterator();
    while(argsIterator.hasNext())
    {
      final IXExpression argsExp = argsIterator.next();
      final int nodeType = argsExp.getNodeType();
      if(nodeType == IXASTNode.METHOD_INVOCATION){
        final IXMethodInvocation methInv  = (IXMethodInvocation)argsExp;
        // The argument call must be in the same file as the type being checked.
        if (methInv.getFileName().equals(javanode.getFileName()))
        {
          final IXMethodBinding methBind = methInv.resolveMethodBinding();
          if (methBind == null) {
            continue;
          }
          methBind.getReturnType();
          final String methSig = methBind.toString();
          final int intt = methSig.indexOf("private"); //$NON-NLS-1$
          if(intt == 0)
          // If statement checks modifiers of method to determine 
          //  if method is private
          {
            // The direct append proves only this call site, so alwaysAppended must confirm all the
            // others.
            if (alwaysAppended(methBind,wrapper))
            {
              try
              {
                final IXSimpleName name = methBind.getMethodDeclaration().getName();
                final boolean bPathIsEqual = name.getResource().getFileLocation().getAbsolutePath().
                equals(_file.getFileLocation().getAbsolutePath());
                if(bPathIsEqual){
                  errors.add(new JtestError(getPosition(name), getErrorMessage(1)));
                }
              } catch (ParseException e)
              {
                error(e);
              } catch (BigFileException e) {
                error(e);
              }
            }
          }
        }
      }
    }
  }
  
  /**
   * Returns true when no invocation in the type matches the binding, because the loop then finds
   * nothing to reject.
   */
  private boolean alwaysAppended( final IXMethodBinding methBind, final StateWrapper wrapper )
  {
    final Iterator<IXMethodInvocation> methIterator = wrapper.getList().iterator();
    while(methIterator.hasNext()){	
      final IXMethodInvocation arrayExp = methIterator.next();
      final IXMethodBinding listMethBind = arrayExp.resolveMethodBinding();
      if (listMethBind != null && listMethBind.isEqualTo(methBind))
      {
        // A matching call with no enclosing invocation is accepted only as a variable initialiser
        // in state 1. For example, "String s = helper(); sb.append(s);" passes, while "return
        // helper();" fails.
        final IXMethodInvocation matcher = arrayExp.getEnclosingNode(IXASTNode.METHOD_INVOCATION);
        if(matcher == null){
          final IXVariableDeclarationFragment varFrag = arrayExp.getEnclosingNode(IXASTNode.VARIABLE_DECLARATION_FRAGMENT);
          if(varFrag == null){
            return false;
          }
          // containsKey is checked first, so the get that follows cannot return null.
          if(wrapper.getMap().containsKey(varFrag.resolveBinding()) && wrapper.getMap().get(varFrag.resolveBinding()).equals(1)){
            continue;
          }
          return false;
        }
        final String methName = matcher.getName().getFullyQualifiedName();
        final IXExpression caller = matcher.getExpression();
        if(caller == null){
          return false;
        }
        if (caller.resolveTypeBinding() == null) {
          return false;
        }
        final String callName = caller.resolveTypeBinding().getQualifiedName();
        // The enclosing invocation must be append on a StringBuffer receiver. For example,
        // "sb.append(helper())" passes, while "foo(helper())" returns false.
        if (("java.lang.StringBuffer".equals(callName)) && ("append".equals(methName))) //$NON-NLS-1$ //$NON-NLS-2$
        {
          continue;
        }
        return false;
      }
    }
    return true;
  }
  
  /**
   * Build the decision tree for this rule.
   */
  @Override
  protected void build(final Node head_node)
  {
      head_node.setNodeChecker( new FirstChecker() );
      head_node.setErrorDisplay( new DefaultJavaErrorDisplay() );
  }
  
  /**
   * Return an array of the node types with which the 
   * decision tree of this rule starts.
   * @return int[] array of node types
   */
  @Override
  protected int[] getHeadNodeTypes()
  {
    return HEAD_NODES;
  }
  
  /**
   * Holds the per-type lookups shared by the checker, directAppend and alwaysAppended, computing
   * each one only on first request.
   */
  private static class StateWrapper{
    final IXTypeDeclaration _typeInv; 
    /**
     * Variables mapped to their state: 0 declared with a method call initializer,
     * 1 only used as a StringBuffer.append caller, 3 ignored.
     */
    private Map<IXBinding,Integer> _hVarMap = null;
    
    /**
     * Null until getList is first called; after that it is reused for every later query on the
     * same type.
     */
    private List<IXMethodInvocation> _methList = null;
    
    /**
     * @param typeInv given IXTypeDeclaration
     */
    private StateWrapper(final IXTypeDeclaration  typeInv)
    {
      this._typeInv = typeInv;
    }
    
    public List<IXMethodInvocation> getList(){
      if(_methList != null){
        return _methList;
      }
      _methList = this._typeInv.findNodes(METH_INVOC_NODES);
      return _methList;
    }
    
    /**
     * Method exists to avoid the potentially expensive operations needed
     * to initialize _hVarMap unless it is absolutely necessary.
     * @return the map used to contain variables and their states.
     */
    public Map<IXBinding,Integer> getMap(){
      if (_hVarMap != null)
      {
        return _hVarMap;
      }
      // The map is assigned before it is filled, so any later call returns this one instance.
      _hVarMap = new HashMap<IXBinding,Integer>();
      @SuppressWarnings("unchecked") final
      List<IXSimpleName> varList = _typeInv.findNodes(SIMPLE_NODES);
      final Iterator<IXSimpleName> argsIterator = varList.iterator();
        while(argsIterator.hasNext())
        {
          final IXSimpleName simpleName = argsIterator.next();
          // Method and type names are skipped; only names that refer to variables take part.
          if (!simpleName.isVariable())
          {
            continue;
          }
          // A name already in the map is a later use of a tracked variable. For example, after
          // "String s = name();" puts s at 0, the use in "sb.append(s)" moves it to 1, and a later
          // "s.length()" moves it to 3.
          if (_hVarMap.containsKey(simpleName.resolveBinding()))
          // If the variable is already in Map,
          //  it was declared with a method call initializer
          //  or has already been evaluated
          {
            // State 3 is final: once any use falls outside a StringBuffer append call, the
            // variable is never reconsidered.
            if (_hVarMap.get(simpleName.resolveBinding()).equals(3))
            {
              // If already ignored,
              //  continue processing other simple names
              continue;
            }
            // The state depends only on the nearest enclosing invocation, so a use directly inside
            // sb.append(...) counts as an append use.
            final IXMethodInvocation matcher = simpleName.getEnclosingNode(IXASTNode.METHOD_INVOCATION);
            if(matcher == null){
              _hVarMap.put(simpleName.resolveBinding(),3);
              continue;
            }
            final String methName = matcher.getName().getFullyQualifiedName();
            final IXExpression caller = matcher.getExpression();
            if (caller == null)
            {
              _hVarMap.put(simpleName.resolveBinding(),3);
              continue;
            }
            if (caller.resolveTypeBinding() == null) {
              _hVarMap.put(simpleName.resolveBinding(),3);
              continue;
            }
            final String callName = caller.resolveTypeBinding().getQualifiedName();
            if ("java.lang.StringBuffer".equals(callName) && "append".equals(methName)) //$NON-NLS-1$ //$NON-NLS-2$
            {
              _hVarMap.put(simpleName.resolveBinding(),1);
              continue;
            }
            else
            {
              _hVarMap.put(simpleName.resolveBinding(),3);
              continue;
            }
          }
          // Not yet in Map: record variables declared with a method call initializer
          final IXVariableDeclarationFragment varDecl = simpleName.getEnclosingNode(IXASTNode.VARIABLE_DECLARATION_FRAGMENT);
          if (varDecl == null) {
            continue;
          }
          final IXExpression varInit = varDecl.getInitializer();
          if (varInit != null) {
            final int nodeType = varInit.getNodeType();
            if(nodeType == IXASTNode.METHOD_INVOCATION){
              _hVarMap.put(simpleName.resolveBinding(), 0);
            }
          }
        }
        // Variables declared but never used afterwards remain at 0 and so are never reported.
        return _hVarMap;
    }
}

}
