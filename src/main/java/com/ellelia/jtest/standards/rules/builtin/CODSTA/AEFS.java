/*
 * Reports loops by how they relate to the enhanced for statement, in one of two modes chosen in
 * build. In avoid mode every enhanced for is flagged at its for keyword. In enforce mode
 * LoopChecker looks for for and while loops that could be rewritten as an enhanced for. These are
 * hasNext() iterator loops, and counter loops from 0 below a collection's size() or an array's
 * length whose one body use of the counter is a get argument or an array index. The helpers share
 * their result through _error, which check clears first and then copies to the node's "ERROR"
 * attribute.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.google.common.base.Preconditions;
import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.exception.ValueCannotBeResolvedException;
import com.ellelia.jtest.parser.api.exception.VariableException;
import com.ellelia.jtest.parser.api.java.IXArrayAccess;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXEnhancedForStatement;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXSyntaxKeyword;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationExpression;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXWhileStatement;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.standards.utils.StandardsUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * The setting fields below are filled only in build, so every check uses the values loaded there.
 */
public class AEFS extends AbstractParameterizedRule implements IJtestLogger{
  public AEFS(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node head_node) {
    head_node.setNodeChecker(new LoopChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
    // Only the stored value AVOID_INDEX (0) selects avoid mode; any other value, such as
    // ENFORCE_INDEX (1), selects enforce mode.
    _isAvoid = getIntStoreValue(AVOID_OR_ENFORCE)==AVOID_INDEX;
    _checkIterator = getBooleanStoreValue(CHECK_ITERATOR);
    _checkCollection = getBooleanStoreValue(CHECK_COLLECTION);
    _checkArray = getBooleanStoreValue(CHECK_ARRAY);
    _checkRaw = getBooleanStoreValue(CHECK_RAW);
    // Drops any error left over from an earlier run.
    _error = null;
  }
  
  @Override 
  protected int[] getHeadNodeTypes(){
    return HEAD_NODES;
  }
  
  private final class LoopChecker implements IJavaNodeChecker, IJtestLogger{
    public CheckType.CType check(Node node, IXASTNode javanode){
      // Resets the shared error so that a result from the previous node cannot be reported for
      // this one.
      setError(null);
      // Code at JDK 1.4 or earlier cannot contain an enhanced for, so neither mode reports
      // anything there.
      if(StandardsUtil.isJdk14OrPrevious(javanode)){
        return FALSE;
      }
      int nodeType = javanode.getNodeType();
      // Avoid mode flags each enhanced for with message 1 and ignores for and while nodes. Enforce
      // mode ignores enhanced for nodes and leaves message 2 to the helpers.
      if(_isAvoid){
        if(nodeType == IXASTNode.ENHANCED_FOR_STATEMENT){
          IXSyntaxKeyword xsk = ((IXEnhancedForStatement)javanode).getForKeyword();
          setError(new JtestError(getPosition(xsk), getErrorMessage(1)));
        }
      } else {
        if(nodeType == IXASTNode.FOR_STATEMENT) {
          checkForLoop((IXForStatement)javanode);
        } else if(nodeType == IXASTNode.WHILE_STATEMENT) {
          checkWhileLoop((IXWhileStatement)javanode);
        }
      }
      // A helper that found a rewritable loop has left its error in _error; it is attached under
      // "ERROR" for the error display.
      if(getError() != null){
        node.setAttribute("ERROR", getError());
        return TRUE;
      } 
      return FALSE;
    }

    private void checkForLoop(IXForStatement xfs){
      // Loop Conditional: Get collection iterator
      IXExpression conditional = xfs.getExpression();
      // A for loop with no condition, such as for(;;), has nothing to analyse.
      if(conditional == null){
        return;
      }
      int nodeType = conditional.getNodeType();
      if(nodeType == IXASTNode.METHOD_INVOCATION) { //for loop loop conditional: iterator based
        if(!_checkIterator){
          return;
        }
        // A header such as for (Iterator it = c.iterator(); it.hasNext();) goes through the same
        // iterator check as a while loop.
        IXMethodInvocation xmi = (IXMethodInvocation)conditional;
        checkIteratorLoop(xfs, xmi);
      } else if(nodeType == IXASTNode.INFIX_EXPRESSION) { //for loop loop conditional: counter base
        if(!_checkCollection && !_checkArray){
          return;
        }
        IXInfixExpression xie = (IXInfixExpression)conditional;
        // An infix node that holds a chain of extended operands is not analysed.
        if(xie.hasExtendedOperands()){
          return;
        }
        IXVariableBinding iteratorBinding = null;
        IXExpression left = xie.getLeftOperand();
        // The counter binding stays null when the left side is not a plain name, e.g. i + 1 < n;
        // checkForLoop2 then returns without a report.
        if(left instanceof IXName){
          IXName xn = (IXName)left;
          iteratorBinding = getNameVariableBinding(xn);
        }
        IXInfixExpression.Operator operator = xie.getOperator();
        // Only a strict less-than is accepted, so i <= list.size() - 1 or i != n never qualifies.
        if(operator != null && operator == IXInfixExpression.Operator.LESS){
          IXExpression right = xie.getRightOperand();
          int rightNodeType = right.getNodeType();
          if( _checkCollection && rightNodeType == IXASTNode.METHOD_INVOCATION){
            //This loop could use an iterator (with <= we'd need an extra if).
            IXMethodInvocation xmi = (IXMethodInvocation)right;
            if(isCollectionSize(xmi)){
              //method call size() of collection; right
              //error: should use iterator
              checkForLoop2(xfs, iteratorBinding, true);
            }
          } else if(_checkArray && rightNodeType == IXASTNode.QUALIFIED_NAME){
            //This loop could use a foreach loop (with <= we'd need an extra if).
            IXQualifiedName xqn = (IXQualifiedName)right;
            if(isArrayLength(xqn)){
              //variable part of right is the members of an array
              //error: could use a foreach loop
              checkForLoop2(xfs, iteratorBinding, false);
            }
          }
        }
      }
    }

    //Let's make sure loop could be covert to iteration(collection) or foreach(array)
    private void checkForLoop2(IXForStatement xfs, IXVariableBinding iteratorBinding, boolean isCollection){
      // For for (int i = 0; i < list.size(); i++) { use(list.get(i)); } each gate below passes. i
      // is used only in the loop, the single initializer sets it to 0, and the only updater names
      // only i. The one body reference is the argument of get, so message 2 is set at the for
      // keyword.
      if(isNullBinding(iteratorBinding)){
        //Loop Conditional: Iterator right is a PARTIAL/FORBID Expression?
        return;
      }
      //Make sure the iterator is not used elsewhere. Error if references are ok.
      List<IXSimpleName> references = getIteratorReferences(xfs, iteratorBinding);
      if(references == null){
        //Loop Conditional: Iterator left is a PARTIAL/FORBID Expression?
        //Iterator has references outside the method.
        return;
      }
      if(!isOnlyIterator(xfs, iteratorBinding)){
        //Loop Conditional: left is not a SINGLE Expression?
        //left and/or right is PARTIAL/FORBID Expression?
        return;
      }

      // A counter that does not start at 0, as in for (int i = 1; ...), is not reported.
      if(!isInitZero(references)){
        return;
      }

      // A loop with no updater or with several updaters is rejected here.
      if(!isUpdaterMatch(xfs, iteratorBinding)){
        return;
      }
      //loop body reference is ok. All other references are forbidden.
      IXStatement xs = xfs.getBody();
      if(xs == null){
        return;
      }
      // Removes the references in the header and in the declaration, leaving only the uses inside
      // the body.
      Iterator<IXSimpleName> iter = references.iterator();
      while(iter.hasNext()){
        IXSimpleName ref = iter.next();
        if(!RulesUtil.isWithinNode(ref, xs)){
          //Loop Statement: Body is PARTIAL Statement?
          iter.remove();
        }
      }
      // Exactly one body use is allowed. list.get(i) plus a separate println(i) leaves two, and a
      // body that never uses the counter leaves none; neither is reported.
      if(references.size() != 1){
        return;
      }
      IXSimpleName ref = references.get(0);
      if(!XDomUtil.isVariableReadAccess(ref)){ // ref may be f.foo() where f is array
        //Loop Body: Iterator reference is FORBID Expression?
        return;
      }
      // For a size() bound the one use must be the sole argument of get; for a length bound it
      // must be the index of an array access.
      if(isCollection){
        if(isGetMethodArgument(ref)){
          setError(new JtestError(getPosition(xfs.getForKeyword()), getErrorMessage(2)));
        }
      } else if(isArrayAccessArgument(ref)){
        setError(new JtestError(getPosition(xfs.getForKeyword()), getErrorMessage(2)));
      }
    }

    private void checkIteratorLoop(IXASTNode loop, IXMethodInvocation xmi){
      // Only a zero-argument hasNext() called directly on a variable whose type implements
      // java.util.Iterator starts the check; a call like it.foo().hasNext() has a non-name
      // receiver and is skipped.
      if(isIterHasNext(xmi)){
        IXExpression xe = xmi.getExpression();
        if(xe instanceof IXName){
          IXName xn = (IXName)xe;
          IXVariableBinding iteratorBinding = getNameVariableBinding(xn);
          checkIteratorLoop2(loop, iteratorBinding);
        }
      }
    }

    //Let's make sure loop could be covert to foreach(array)
    private void checkIteratorLoop2(IXASTNode loop, IXVariableBinding iteratorBinding){
      if(isNullBinding(iteratorBinding)){
        //Loop Conditional: hasNext left is PARTIAL/FORBID Expression?
        return;
      }
      //Make sure the iterator is not used elsewhere. Error if references are ok.
      List<IXSimpleName> references = getIteratorReferences(loop, iteratorBinding);
      if(references == null){
        //Loop Conditional: Iterator left is a PARTIAL/FORBID Expression?
        //Iterator has references outside the method.
        return;
      }
      if(!isOnlyIterator(loop, iteratorBinding)){
        //Loop Conditional: left is not a SINGLE Expression?
        //left and/or right is PARTIAL/FORBID Expression?
        return;
      }
      boolean isForLoop = loop.getNodeType() == IXASTNode.FOR_STATEMENT;
      // An iterator for loop is reported only when it has no updaters.
      if(isForLoop){
        List<IXExpression> updaters = ((IXForStatement)loop).updaters();
        if(updaters.size() != 0){
          return;
        }
      }

      //loop body references are ok. All other references are forbidden.
      IXStatement body = null;
      if(isForLoop){
        body = ((IXForStatement)loop).getBody();
      } else {
        body = ((IXWhileStatement)loop).getBody();
      }
      if(body == null){
        return;
      }
      // Each call whose receiver is one of the iterator's references must be next(), and at most
      // one may appear. A call such as it.remove(), or a second next(), ends the check without a
      // report. For while (it.hasNext()) { use(it.next()); } the single next() passes and message
      // 2 is set at the while keyword.
      boolean isIterNext = false;
      List<IXMethodInvocation> xmis = body.findNodes(new int[]{IXASTNode.METHOD_INVOCATION});
      Iterator<IXMethodInvocation> iter = xmis.iterator();
      while(iter.hasNext()){
        IXMethodInvocation xmi = iter.next();
        IXExpression xe = xmi.getExpression();
        // Calls are matched by comparing the receiver node with the collected references, so only
        // calls made directly on the iterator variable are counted.
        if(xe != null && references.contains(xe)){
          if(isIterNext(xmi)){
            if(isIterNext){
              return;
            } else {
              isIterNext = true;
            }
          } else {
            return;
          }
        }
      }

      IXSyntaxKeyword xsk = null;
      if(isForLoop){
        xsk = ((IXForStatement)loop).getForKeyword();
      } else {
        xsk = ((IXWhileStatement)loop).getWhileKeyword();
      }
      setError(new JtestError(getPosition(xsk), getErrorMessage(2)));
    }

    //Let's make sure loop could be covert to foreach
    private void checkWhileLoop(IXWhileStatement xws){
      // In enforce mode while loops are checked only as iterator loops, so with CHECK_ITERATOR off
      // no while loop is reported.
      if(!_checkIterator){
        return;
      }
      // Loop Conditional: Get iterator
      IXExpression conditional = xws.getExpression();
      // Conditions such as i < n or a boolean flag are not hasNext() calls and are ignored.
      if(conditional == null || conditional.getNodeType() != IXASTNode.METHOD_INVOCATION){
        return;
      }
      IXMethodInvocation xmi = (IXMethodInvocation)conditional;
      checkIteratorLoop(xws, xmi);
    }

    private List<IXSimpleName> getIteratorReferences(IXASTNode loop, @Nonnull IXVariableBinding iteratorBinding){
      // Callers test the binding with isNullBinding first; a null here throws NullPointerException
      // from Guava's checkNotNull.
      Preconditions.checkNotNull(iteratorBinding);

      IXVariableDeclaration xvd = null;
      // A declaration that cannot be loaded because of a size or parse failure is logged and
      // leaves xvd null, so the method returns null and nothing is reported.
      try{
        xvd = iteratorBinding.getVariableDeclaration();
      } catch(BigFileException bfe){
        error(bfe);
      } catch(ParseException e){
        error(e);
      }
      if(xvd == null){
        return null;
      }
      List<IXSimpleName> references = new ArrayList<IXSimpleName>();
      // Scans every simple name in the enclosing method; when the loop has no enclosing method the
      // returned list stays empty.
      IXMethodDeclaration xmd = loop.getEnclosingMethod();
      if(xmd != null){
        List<IXSimpleName> xsns = xmd.findNodes(new int[]{IXASTNode.SIMPLE_NAME});
        Iterator<IXSimpleName> iter = xsns.iterator();
        while(iter.hasNext()){
          IXSimpleName xsn = iter.next();
          if(!xsn.isVariable()){
            continue;
          }
          IXVariableBinding ixvb = getNameVariableBinding(xsn);
          // Only variable names whose declaration binding equals the counter's binding are
          // collected.
          if(isNullBinding(ixvb) || !ixvb.equals(iteratorBinding)){
            continue;
          }

          // One use outside both the loop and the variable's own declaration, such as reading i
          // after the loop, makes the result null and blocks the report.
          if(!RulesUtil.isWithinNode(xsn, loop) && !RulesUtil.isWithinNode(xsn, xvd)){
            return null;
          }
          references.add(xsn);
        }
      }
      return references;
    }

    private IXVariableBinding getNameVariableBinding(IXName xn){
      IXVariableBinding ixvb = null;
      IXBinding ixb = xn.resolveBinding();
      // Returns the declaration binding of a resolved variable name, the form that every binding
      // comparison in this checker uses; unresolved names and names that are not variables give
      // null.
      if(!isNullBinding(ixb) && ixb.getKind() == IXBinding.VARIABLE){
        ixvb = (IXVariableBinding)ixb;
        ixvb = ixvb.getVariableDeclarationBinding();
      }
      return ixvb;
    }

    private boolean implementsInterface(IXTypeBinding ixtb, String qn){
      // Compares the erased qualified name of each interface in the type's hierarchy, so a
      // List<String> matches java.util.Collection through the erasure of Collection<String>.
      List<IXTypeBinding> hierarchy = ixtb.getTypeHierarchyList(IXTypeBinding.INTERFACE, true, true);
      for(IXTypeBinding hierarchyType : hierarchy) {
        // Unless CHECK_RAW is set, raw types in the hierarchy are skipped and cannot produce a
        // match.
        if(!_checkRaw && hierarchyType.isRawType()) {
          continue;
        }
        String erasedName = hierarchyType.getErasure().getQualifiedName2();
        if(qn.equals(erasedName)) {
          return true;
        }
      }
      return false;
    }

    private boolean isArrayAccessArgument(IXSimpleName ref){
      // Uses the nearest enclosing array access: arr[i] matches, while arr[i + 1] fails because
      // its index is the infix expression, not the name.
      IXArrayAccess arrayAccess = ref.getEnclosingNode(new int[]{IXASTNode.ARRAY_ACCESS});
      if(arrayAccess != null){
        IXExpression index = arrayAccess.getIndex();
        if(index != null && index.equals(ref)){
          return true;
        }
      }
      return false;
    }

    private boolean isArrayLength(IXQualifiedName xqn){
      String name = xqn.getName().getIdentifier();
      // Accepts name.length only when the qualifier resolves to an array type; a length member on
      // any other type does not count.
      if(LENGTH.equals(name)){
        IXName xn = xqn.getQualifier();
        IXTypeBinding ixtb = xn.resolveTypeBinding();
        if(!isNullBinding(ixtb) && ixtb.isArray()) {
          return true;
        }
      }
      return false;
    }

    private boolean isCollectionSize(IXMethodInvocation xmi){
      IXMethodBinding ixmb = xmi.resolveMethodBinding();
      // Matches a zero-argument size() on an explicit receiver whose type implements both Iterable
      // and Collection. An unqualified size() has a null receiver and is rejected.
      if(!isNullBinding(ixmb) && SIZE.equals(ixmb.getName())){
        if(ixmb.getParameterTypes().length == 0){
          IXExpression receiver = xmi.getExpression();
          if(receiver != null){
            IXTypeBinding ixtb = receiver.resolveTypeBinding();
            if(!isNullBinding(ixtb)){
              if(implementsInterface(ixtb, JAVA_LANG_ITERABLE)
                  && implementsInterface(ixtb, JAVA_UTIL_COLLECTION)){
                return true;
              }
            }
          }
        }
      }
      return false;
    }

    private boolean isGetMethodArgument(IXSimpleName ref){
      // Uses the nearest enclosing call: in list.get(i) the single argument is i itself and
      // matches, while list.get(i + 1) fails because the argument is an infix expression.
      IXMethodInvocation methInv = ref.getEnclosingNode(new int[]{IXASTNode.METHOD_INVOCATION});
      if(methInv != null){
        String sName = methInv.getName().getIdentifier();
        if("get".equals(sName)){
          List<IXExpression> arguments = methInv.arguments();
          if(arguments.size() == 1){
            IXExpression arg = arguments.get(0);
            return arg.equals(ref);
          }
        }
      }
      return false;
    }

    private boolean isInitZero(List references) {
      // The first reference whose parent is an assignment or an initialised declaration decides
      // the result; a declaration without an initializer, as in int i; before for (i = 0; ...), is
      // passed over. i = 0 evaluates to 0 and gives true, and any other value gives false. An
      // empty list also gives false.
      Iterator iter = references.iterator();
      while(iter.hasNext()){
        IXSimpleName xsn = (IXSimpleName)iter.next();
        IXASTNode parent = xsn.getParent();
        if(parent == null){
          continue;
        }
        int nodeType = parent.getNodeType();
        if(nodeType == IXASTNode.ASSIGNMENT){
          IXAssignment xa = (IXAssignment)parent;
          IXExpression lhs = xa.getLeftHandSide();
          IXExpression rhs = xa.getRightHandSide();
          if(xsn.equals(lhs) && isZero(rhs)){
            return true;
          } else {
            return false;
          }
        } else if(nodeType == IXASTNode.VARIABLE_DECLARATION_FRAGMENT){
          IXVariableDeclarationFragment xvdf = (IXVariableDeclarationFragment)parent;
          IXExpression xe = xvdf.getInitializer();
          if(xe == null){
            continue;
          }
          IXSimpleName declName = xvdf.getName();
          if(xsn.equals(declName) && isZero(xe)){
            return true;
          } else {
            return false;
          }
        }
      }
      return false;
    }

    private boolean isIteratorMethod(IXMethodInvocation xmi, String name, int numParams){
      // True only when the resolved method has the given name and parameter count and the explicit
      // receiver's type implements java.util.Iterator. An unresolved call or a call without a
      // receiver gives false.
      IXMethodBinding ixmb = xmi.resolveMethodBinding();
      if(!isNullBinding(ixmb)){
        IXExpression xe = xmi.getExpression();
        if(xe != null){
          IXTypeBinding ixtb = xe.resolveTypeBinding();
          if(!isNullBinding(ixtb) && name.equals(ixmb.getName())
              && ixmb.getParameterTypes().length == numParams
              && implementsInterface(ixtb, JAVA_UTIL_ITERATOR)){
            return true;
          }
        }
      }
      return false;
    }

    private boolean isIterHasNext(IXMethodInvocation xmi) {
      return isIteratorMethod(xmi, HAS_NEXT, 0);
    }

    private boolean isIterNext(IXMethodInvocation xmi) {
      return isIteratorMethod(xmi, NEXT, 0);
    }

    private boolean isOnlyIterator(IXASTNode loop, IXVariableBinding iteratorBinding){
      // For a for loop, the single initializer must assign or declare exactly the counter. for
      // (int i = 0; ...) and for (i = 0; ...) pass, while for (int i = 0, n = size; ...) has two
      // fragments and fails. A while loop has no initializer and always passes.
      int nodeType = loop.getNodeType();
      if(nodeType == IXASTNode.FOR_STATEMENT){
        IXForStatement xfs = (IXForStatement)loop;
        List<IXExpression> initializers = xfs.initializers();
        int size = initializers.size();
        if(size == 1){
          IXExpression xe = initializers.get(0);
          IXExpression lhs = null;
          int initializerType = xe.getNodeType();
          if(initializerType == IXASTNode.ASSIGNMENT){
            IXAssignment xa = (IXAssignment)xe;
            lhs = xa.getLeftHandSide();
          } else if(initializerType == IXASTNode.VARIABLE_DECLARATION_EXPRESSION){
            IXVariableDeclarationExpression xvde = (IXVariableDeclarationExpression)xe;
            List fragments = xvde.fragments();
            if(fragments.size() == 1){
              IXVariableDeclarationFragment xvdf = (IXVariableDeclarationFragment)fragments.get(0);
              lhs = xvdf.getName();
            }
          }
          if(lhs instanceof IXName){
            IXName xn = (IXName)lhs;
            IXVariableBinding ixvb = getNameVariableBinding(xn);
            if(!isNullBinding(ixvb) && iteratorBinding.equals(ixvb)){
              return true;
            }
          }
        }
      } else if(nodeType == IXASTNode.WHILE_STATEMENT){
        return true;
      }
      return false;
    }

    private boolean isUpdaterMatch(IXForStatement xfs, IXVariableBinding iteratorBinding) {
      List<IXExpression> updaters = xfs.updaters();
      // Exactly one updater is required, and every resolvable simple name in it must be the
      // counter. i++ and i += 2 pass, i += step fails because step is another variable, and names
      // that do not resolve are ignored.
      if(updaters.size() != 1){
        return false;
      }
      IXExpression xe = updaters.get(0);
      List xsns = xe.findNodes(new int[]{IXASTNode.SIMPLE_NAME});
      Iterator iter = xsns.iterator();
      while(iter.hasNext()){
        IXSimpleName xsn = (IXSimpleName)iter.next();
        IXVariableBinding ixvb = getNameVariableBinding(xsn);
        if(isNullBinding(ixvb) || ixvb.equals(iteratorBinding)){
          continue;
        }
        return false;
      }
      return true;
    }

    private boolean isZero(IXExpression xe){
      try{
        // Evaluates the expression as a numeric constant; a null result, a non-zero value or an
        // expression that cannot be resolved all give false.
        Number n = ExprEvaluateUtil.evaluateNumeric(xe);
        if(n == null || n.intValue() != 0){
          return false;
        }
      } catch(ValueCannotBeResolvedException e){
        debug(e.getMessage());
        return false;
      } catch(VariableException e){
        debug(e.getMessage());
        return false;
      }
      return true;
    }
  } // end of LoopChecker class

  /**
   * The error shared by LoopChecker's helpers holds at most the one found for the node currently
   * being checked.
   */
  private JtestError getError(){
    return _error;
  }
  private void setError(JtestError error){
    _error = error;
  }
  /**
   * Enhanced for nodes are used only in avoid mode, and for and while nodes only in enforce mode.
   */
  private static final int[] HEAD_NODES = {IXASTNode.ENHANCED_FOR_STATEMENT,IXASTNode.FOR_STATEMENT,IXASTNode.WHILE_STATEMENT};
  public static final String HAS_NEXT = "hasNext";
  public static final String NEXT = "next";
  public static final String SIZE = "size";
  public static final String LENGTH = "length";
  public static final String JAVA_UTIL_ITERATOR = "java.util.Iterator";
  public static final String JAVA_LANG_ITERABLE = "java.lang.Iterable";
  public static final String JAVA_UTIL_COLLECTION = IJavaCommonTypeNames.JAVA_UTIL_COLLECTION;
  public static final String CHECK_ITERATOR = "CHECK_ITERATOR";
  public static final String CHECK_COLLECTION = "CHECK_COLLECTION";
  public static final String CHECK_ARRAY = "CHECK_ARRAY";
  public static final String CHECK_RAW = "CHECK_RAW";
  public static final String AVOID_OR_ENFORCE = "AVOID_OR_ENFORCE";
  public static final String AVOID_ENHANCED = "AVOID_ENHANCED";
  public static final String ENFORCE_ENHANCED = "ENFORCE_ENHANCED";
  public static final int AVOID_INDEX = 0;
  public static final int ENFORCE_INDEX = 1;
  public static final boolean CHECK_ITERATOR_DEFAULT = true;
  public static final boolean CHECK_COLLECTION_DEFAULT = true;
  public static final boolean CHECK_ARRAY_DEFAULT = true;
  public static final boolean CHECK_RAW_DEFAULT = false;
  /**
   * These settings are copied from the rule's stored values in build.
   */
  private boolean _isAvoid = false;
  private boolean _checkIterator = false;
  private boolean _checkCollection = false;
  private boolean _checkArray = false;
  private boolean _checkRaw = false;
  private JtestError _error = null;
}
