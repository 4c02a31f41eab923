package com.ellelia.jtest.standards.rules.framework.java.util;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXExpressionStatement;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXOperator;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationStatement;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.parser.api.utils.NullObject;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
* Utility class used to detect 'lazy initialization' code.
*/
public final class LazyInitUtil {
  private LazyInitUtil() {}
  
  private static final String JAVA_UTIL_MAP = Map.class.getName();
  private static final String GET = "get";
  
  /**
   * Index into the array returned by getIncorrectLazyInitializedVariable. BIND_INDEX is also used
   * for the arrays returned by getLazyInitializedVariable and getMapInitializedFrom.
   */
  public static final int BIND_INDEX = 0;
  public static final int XOPERATOR_INDEX = 1;
  
  /**
   * These index the four-element array returned by getLazyInitializedVariable. IS_MAP_GET_INDEX
   * shares the value 1 with XOPERATOR_INDEX, but the two are never used on the same array.
   */
  public static final int IS_MAP_GET_INDEX = 1;
  public static final int MAP_GET_FIELD_INDEX = 2;
  public static final int MAP_GET_INITIALIZER_INDEX = 3;
  
  /** Constant for index of variable initializer */
  private static final int INITIALIZER_INDEX = 1;

  /**
   * Return build-in operator for the condition of the double-checked locking expression.
   * @param ifStmt - the if statement to be checked
   * @return {<IXVariableBinding> var, <IXOperator> oper} if it is a DCL expression of form
   * if (var != null) &&
   *    <variable usage not equal var>* &&
   *    var = <expression> &&
   *    <variable usage for var>
   * otherwise, return null
   */
  public static Object[] getIncorrectLazyInitializedVariable(IXIfStatement ifStmt) {
    IXExpression expr = RulesUtil.findExpression(ifStmt.getExpression());
    if (!(expr instanceof IXInfixExpression)) {
      return null;
    }
    IXInfixExpression infixExpr = (IXInfixExpression) expr;
    IXInfixExpression.Operator oper = infixExpr.getOperator();
    IXOperator xoper = infixExpr.getXOperator();

    // Only a '!=' condition can match; '==' or compound conditions return null here.
    if (!IXInfixExpression.Operator.NOT_EQUALS.equals(oper)) {
      return null;
    }
    // Locals are accepted here (acceptLocals is true), so both locals and fields can be reported.
    Object[] bindArray = getBindingComparedToNull(infixExpr, true);
    if (bindArray == null) {
      return null;
    }
    IXBinding bind = (IXBinding) bindArray[BIND_INDEX];
    if (XASTNodeUtil.isNullBinding(bind)) {
      return null;
    }
    IXStatement thenStmt = ifStmt.getThenStatement();
    List stmts = LazyInitUtil.getStatements(thenStmt);
    int size = stmts.size();
    // For each statement the usage check runs before the assignment check. As a result, 'var =
    // var.next' counts as an early usage and gives null rather than a match.
    for (int i = 0; i < size; i++) {
      IXStatement stmt = (IXStatement) stmts.get(i);
      IXAssignment assign = LazyInitUtil.getAssignment(stmt);
      IXASTNode possibleUsage;
      // For a plain assignment only the right side is scanned, so naming var on the left is not a
      // usage. A compound assignment such as 'var += x' is scanned as a whole statement and
      // therefore counts as a usage.
      if (assign != null) {
        possibleUsage = assign.getRightHandSide();
      }
      else {
        possibleUsage = stmt;
      }
      // check simple names used in the statements
      List sns = possibleUsage.findNodes(new int[] { IXASTNode.SIMPLE_NAME });
      int size2 = sns.size();
      for (int j = 0; j < size2; j++) {
        IXSimpleName sn = (IXSimpleName) sns.get(j);
        IXBinding vbind = sn.resolveBinding();
        if (XASTNodeUtil.isNullBinding(vbind)) {
          continue;
        }
        if (vbind.equals(bind)) {
          // early usage of variable (not a double-checked lock)
          return null;
        }
      }
      if (assign != null) {
        // assignment to var (could be a double-checked lock)
        IXExpression lhs = assign.getLeftHandSide();
        if (lhs instanceof IXName) {
          IXExpression rhs = RulesUtil.findExpression(assign.getRightHandSide());
          Object rhsValue = null;
          // If evaluation throws, rhsValue stays null and the assignment is still treated as a
          // candidate.
          try {
	          rhsValue = ExprEvaluateUtil.evaluateComplex(rhs);
	          // don't bother reporting assignments where the RHS is null
	          if (rhsValue instanceof NullObject) {
	            continue;
	          }
          }
          catch (Exception e) {
          }
          IXBinding assignedBind = ((IXName)lhs).resolveBinding();
          if (XASTNodeUtil.isNullBinding(assignedBind)) {
            continue;
          }
          if (assignedBind.equals(bind)) {
            return new Object[] { bind, xoper };
          }
        }
      }
    }
    // Reached when the then-part never assigns var, including an empty block.
    return null;
  }

  private static IXAssignment getAssignment(IXStatement stmt) {
    // Only a plain '=' assignment is returned; any other operator gives null.
    if (stmt.getNodeType() == IXASTNode.EXPRESSION_STATEMENT) {
      IXExpressionStatement expStmt = (IXExpressionStatement) stmt;
      IXExpression expr = RulesUtil.findExpression(expStmt.getExpression());
      if (expr == null) {
        return null;
      }
      if (expr.getNodeType() == IXASTNode.ASSIGNMENT) {
        IXAssignment assign = (IXAssignment) expr;
        IXAssignment.Operator assignOper = assign.getOperator();
        if (IXAssignment.Operator.ASSIGN.equals(assignOper)) {
          return (IXAssignment) expr;        
        }
      }
    }
    return null;    
  }
  
  /**
   * A single non-block then-part is wrapped in a one-element list so callers can loop over it the
   * same way.
   */
  private static List getStatements(IXStatement stmt) {
    if (stmt.getNodeType() == IXASTNode.BLOCK) {
      return ((IXBlock) stmt).statements();
    }
	  List stmts = new ArrayList();
	  stmts.add(stmt);
	  return stmts;
  }
  
  /**
   * Unlike getAssignment, this accepts any assignment operator and looks at the first statement
   * only. An empty block gives null.
   */
  private static IXAssignment getFirstAssignment(IXStatement stmt) {
	  IXStatement firstStmt = stmt;
    if (stmt.getNodeType() == IXASTNode.BLOCK) {
      List<IXStatement> stmts = ((IXBlock) stmt).statements();
      if (stmts.size() == 0) {
        return null;
      }
      firstStmt = stmts.get(0);
    }
      
    if (firstStmt.getNodeType() == IXASTNode.EXPRESSION_STATEMENT) {
      IXExpressionStatement expStmt = (IXExpressionStatement) firstStmt;
      IXExpression expr = RulesUtil.findExpression(expStmt.getExpression());
      if (expr.getNodeType() == IXASTNode.ASSIGNMENT) {
        return (IXAssignment) expr;
      }
    }
    return null;
  }

  
  /**
   * Get the initialized variable for any 'lazy initialization' pattern the if statement falls under.
   * @param ifStmt the if statement
   * @param acceptMapMethods if <code>true</code> null checks on a Map 'get' result are accepted,
   *   otherwise they are not
   * @param onlyFirstStatement if <code>true</code> then only the first statement in the if 'then' block
   *   is evaluated for variable assignment, otherwise all statements in the if 'then' block are 
   *   evaluated
   * @return an object array of size 4 in which each index has the following meaning; if the method
   * returns <code>null</code> then an unacceptable assignment was found, otherwise:
   * <br>index 0 = binding for variable being 'lazy initialized'
   * <br>index 1 = a <code>Boolean</code> indicating if it is a Map 'get' check or not
   * <br>index 2 = binding for the map on which the <code>V get(K key)</code> is called (if isMapGet
   *   is false this index is ignored)
   * <br>index 3 = IXExpression for the Map 'get' call the variable was initialized from
   */
  public static Object[] getLazyInitializedVariable(IXIfStatement ifStmt, boolean acceptMapMethods,
		boolean onlyFirstStatement) {
    IXExpression cond = RulesUtil.findExpression(ifStmt.getExpression());
    if (cond == null) {
      return null;
    }
    // Index 0 stays null until a correct creation assignment is found. Callers must tell this
    // apart from a null return, which means an unacceptable check.
    Object[] varInfo = new Object[4];
    varInfo[LazyInitUtil.IS_MAP_GET_INDEX] = Boolean.FALSE;
    // Conditions that do not match go back with a null binding, not null.
    if (cond.getNodeType() != IXASTNode.INFIX_EXPRESSION) {
      return varInfo;
    }
    IXInfixExpression infExpr = (IXInfixExpression) cond;
    IXVariableBinding bind = null;
    if (infExpr.getOperator() == IXInfixExpression.Operator.EQUALS) {
      Object[] bindInfo = getBindingComparedToNull(infExpr, false);
      if (bindInfo == null) {
        return null;
      }
      bind = (IXVariableBinding) bindInfo[0];
      Boolean isMapGetObj = (Boolean) bindInfo[1];
      boolean isMapGet = isMapGetObj.booleanValue();
      if (!acceptMapMethods && isMapGet) {
        return null;
      }
      // if there is no binding and the null compare is not a Map creation method call then return();
      // this happens on Map containing expression like '!map.containsKey(x) || map.get() == null'
      if (!isMapGet && XASTNodeUtil.isNullBinding(bind)) {
        return null;
      }
      // now look for 'x = <expression>' in the then-statement
      IXStatement body = ifStmt.getThenStatement();
      // When the check is on a Map 'get', any Map put in the body accepts the pattern without
      // looking at assignments. Note that bindInfo is returned here, not varInfo; its index 0 is
      // null when the check was a direct 'map.get(k) == null'.
      if (isMapGet && containsMapPut(body)) {
        return bindInfo;
      }
      List assigns;
      if (onlyFirstStatement) {
    	IXAssignment assign = getFirstAssignment(body);
        assigns = new ArrayList();
    	if (assign != null) {
          assigns.add(assign);
    	}
      }
      else {
        // This collects every assignment in the body, nested ones included, whatever the operator.
        assigns = body.findNodes(new int[] { IXASTNode.ASSIGNMENT });
      }
      int size = assigns.size();
      for (int i = 0; i < size; i++) {
        IXAssignment assign = (IXAssignment) assigns.get(i);
        IXExpression lhs = RulesUtil.findExpression(assign.getLeftHandSide());
        IXExpression rhs = RulesUtil.findExpression(assign.getRightHandSide());
        boolean isObjectCreation = false;
        // Only object creation, a factory method per RulesUtil.isFactoryMethod, or this third form
        // counts. Other assignments to the variable are skipped, not rejected.
        if (rhs.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION) {
          isObjectCreation = true;
        }
        // the RHS is also permitted to be a factory method that always returns a new (unique) object
        else if (rhs.getNodeType() == IXASTNode.METHOD_INVOCATION) {
          if (RulesUtil.isFactoryMethod((IXMethodInvocation) rhs)) {
        	  isObjectCreation = true;
          }
        }
        else if (rhs.getNodeType() == IXASTNode.ARRAY_CREATION) {
          isObjectCreation = true;
        }
        if (isObjectCreation && lhs instanceof IXName) {
          IXBinding assignBind = ((IXName) lhs).resolveBinding();
          if (assignBind.equals(bind)) {
            // variable is correctly 'lazy initialized'
        	varInfo[BIND_INDEX] = assignBind;
        	return varInfo;
          }
        }
      }
      // No creation assignment matched, so index 0 is still null.
      return varInfo;
    }
	return varInfo;
  }
  
  private static boolean containsMapPut(IXStatement body) {
    List methInvs = body.findNodes(new int[] { IXASTNode.METHOD_INVOCATION });
    int size = methInvs.size();
    for (int i = 0; i < size; i++) {
      IXMethodInvocation methInv = (IXMethodInvocation) methInvs.get(i);
      if (isMapPutMethod(methInv)) {
        return true;
      }
    }
    return false;
  }
  
  // returns the binding for the thing being checked for null;
  // returns null if there is not '== null' pattern match
  private static Object[] getBindingComparedToNull(IXInfixExpression infExpr, boolean acceptLocals) {
    Object[] bindInfo = new Object[4];
    bindInfo[LazyInitUtil.IS_MAP_GET_INDEX] = Boolean.FALSE;
    IXExpression lhs = RulesUtil.findExpression(infExpr.getLeftOperand());
    IXExpression rhs = RulesUtil.findExpression(infExpr.getRightOperand());
    IXName name = null;
    IXExpression possNull = null;
    boolean isMapGet = false;
    // A name operand on either side takes precedence; the method-call branch is tried only when
    // neither side is a name.
    if (lhs instanceof IXName) {
      // x == null
      name = (IXName) lhs;
      possNull = rhs;
    }
    else if (rhs instanceof IXName) {
      // null == x
      name = (IXName) rhs;
      possNull = lhs;
    }
    else {
      IXMethodInvocation possMapGet = null;
      if (lhs.getNodeType() == IXASTNode.METHOD_INVOCATION) {
        // x.y() == null
        possMapGet = (IXMethodInvocation) lhs;
        possNull = rhs;
      }
      else if (rhs.getNodeType() == IXASTNode.METHOD_INVOCATION) {
        // null == x.y()
        possMapGet = (IXMethodInvocation) rhs;
        possNull = lhs;
      }
      if (possMapGet != null) {
        // it is possible that the thing we are checking for null is a Map.get(x) call where x is a field
        IXASTNode callingObj = getMapGetObject(possMapGet);
        if (callingObj instanceof IXName) {
          IXBinding bind = ((IXName) callingObj).resolveBinding();
          if (!XASTNodeUtil.isNullBinding(bind) && bind.getKind() == IXBinding.VARIABLE) {
            IXVariableBinding vbind = (IXVariableBinding) bind;
            // The map must be a field unless locals are accepted.
            if (vbind.isField() || acceptLocals) {
              // get() method invocation
              bindInfo[LazyInitUtil.MAP_GET_FIELD_INDEX] = vbind;
              bindInfo[LazyInitUtil.MAP_GET_INITIALIZER_INDEX] = null;
              isMapGet = true;
            }
          }
        }
      }
    }
    // Neither a name nor an acceptable Map 'get' call was found.
    if (name == null && !isMapGet) {
      return null;
    }
    // the other operand to the '==' must be null
    Object possNullEval = null;
    // If evaluation throws, possNullEval stays null and the comparison is not treated as a null
    // check.
    try {
    	possNullEval = ExprEvaluateUtil.evaluateComplex(possNull);
    }
    catch (Exception e) {
    }
    if (possNullEval instanceof NullObject) {
      if (isMapGet) {
        bindInfo[LazyInitUtil.IS_MAP_GET_INDEX] = Boolean.TRUE;
        return bindInfo;
      }
      // if it is a field or we are permitted to use local variables
      IXBinding bind = name.resolveBinding();
      if (!XASTNodeUtil.isNullBinding(bind) && bind.getKind() == IXBinding.VARIABLE) {
        IXVariableBinding vbind = (IXVariableBinding) bind;
        bindInfo[0] = vbind;
        // isMapGet is always false at this point, since the Map 'get' case returned above.
        bindInfo[1] = isMapGet;
        // check for volatile, if it is volatile then it is OK
        if ((vbind.isField() || acceptLocals) && !XModifierUtil.isVolatile(vbind.getModifiers())) {
          return bindInfo;
        }
        // initialized from a Map 'get' call...
        Object[] initFromMap = getMapInitializedFrom(vbind, infExpr);
        // The variable itself was assigned from a Map 'get', e.g. 'v = cache.get(k); if (v ==
        // null)'.
        if (initFromMap != null) {
          bindInfo[LazyInitUtil.IS_MAP_GET_INDEX] = Boolean.TRUE;
          IXVariableBinding mapObj = (IXVariableBinding) initFromMap[0];
          if (mapObj.isField() || acceptLocals) {
            bindInfo[LazyInitUtil.MAP_GET_FIELD_INDEX] = mapObj;
            bindInfo[LazyInitUtil.MAP_GET_INITIALIZER_INDEX] = initFromMap[1]; 
            return bindInfo;
          }
        }
      }
    }
    return null;
  }
  
  // if a variable is initialized from a Map get() call then return info about the Map
  private static Object[] getMapInitializedFrom(IXVariableBinding vbind, IXExpression expr) {
    // look for all assignments to vbind
    IXMethodDeclaration enclMeth = expr.getEnclosingMethod();
    Object[] retval = null;
    // Expressions outside a method body cannot be traced, so null is returned.
    if (enclMeth == null) {
      return retval;
    }
    List assigns = enclMeth.findNodes(new int[] { IXASTNode.ASSIGNMENT, IXASTNode.VARIABLE_DECLARATION_FRAGMENT });
    int size = assigns.size();
    IXBinding prevMap = null;
    for (int i = 0; i < size; i++) {
      Object[] assign = RulesUtil.getAssignment((IXASTNode) assigns.get(i));
      if (assign == null) {
        continue;
      }
      if (assign.length < 1) {
        continue;
      }
      // Assignments from anything other than a Map 'get' are ignored. The result reflects the last
      // Map 'get' assignment found.
      if (assign[0].equals(vbind)) {
        IXExpression init = (IXExpression) assign[1];
        if (init.getNodeType() == IXASTNode.METHOD_INVOCATION) {
          IXASTNode mapObj = getMapGetObject((IXMethodInvocation) init);
          if (mapObj instanceof IXName) {
            IXBinding bind = ((IXName) mapObj).resolveBinding();
            if (!XASTNodeUtil.isNullBinding(bind) && bind.getKind() == IXBinding.VARIABLE) {
              // If two different maps initialize the variable, the result is ambiguous and null is
              // returned.
              if (prevMap != null && !bind.equals(prevMap)) {
                // variable could be assigned to more than one Map
                return null;
              }
              prevMap = bind;
              retval = new Object[2];
              retval[BIND_INDEX] = bind;
              retval[INITIALIZER_INDEX] = init;
            }
          }
        }
      }
    }
    return retval;
  }

  public static boolean isInitializationCode(IXStatement stmt, IXVariableBinding vbind,
		  boolean acceptMapInitialization) {
    if (stmt.getNodeType() == IXASTNode.EXPRESSION_STATEMENT) {
      IXExpressionStatement exprStmt = (IXExpressionStatement) stmt;
      IXExpression expr = exprStmt.getExpression();
      if (expr.getNodeType() == IXASTNode.ASSIGNMENT) {
        IXAssignment assign = (IXAssignment) expr;
        IXExpression lhs = assign.getLeftHandSide();
        // Direct assignment to the variable counts as initialization.
        if (lhs instanceof IXName) {
          IXBinding bind = ((IXName) lhs).resolveBinding();
          if (bind.equals(vbind)) {
            return true;
          }
        }
        // When the left side is a qualified name, its qualifier is compared. So 'var.f = x' counts
        // as initializing var.
        if (lhs.getNodeType() == IXASTNode.QUALIFIED_NAME) {
          IXName qual = ((IXQualifiedName) lhs).getQualifier();
          IXBinding bind = qual.resolveBinding();
          if (bind.equals(vbind)) {
            return true;
          }
        }
      }
      else if (expr.getNodeType() == IXASTNode.METHOD_INVOCATION) {
        // A call on the variable, e.g. 'var.init()', also counts.
        IXMethodInvocation methInv = (IXMethodInvocation) expr;
        IXExpression methExpr = RulesUtil.findExpression(methInv.getExpression());
        if (methExpr instanceof IXName) {
          IXBinding bind = ((IXName) methExpr).resolveBinding();
          if (bind.equals(vbind)) {
            return true;
          }          
        }
      }
    }
    // if map initialization is allowed then look for variable declaration fragments
    // this captures the following code:
    // Map map = new HashMap();
    // map.put(<key>, <intializerValue>); (or)
    // Map map = new HashMap();
    // Object x = <intializerValue>;
    // map.put(<key>,x);
    else {
      if (acceptMapInitialization && stmt.getNodeType() == IXASTNode.VARIABLE_DECLARATION_STATEMENT) {
        IXVariableDeclarationStatement vds = (IXVariableDeclarationStatement) stmt;
        // check whether any of the declared variables is put into a map
        List<IXVariableDeclarationFragment> frags = vds.fragments();
        int size = frags.size();
        for (int i = 0; i < size; i++) {
          IXVariableDeclarationFragment frag = frags.get(i);
          if (isPutIntoMap(frag, stmt)) {
            return true;
          }
        }
        // A declaration statement whose fragments are not put into a map is rejected here and
        // never reaches the check below.
        return false;
      }
      if (stmt.getNodeType() == IXASTNode.RETURN_STATEMENT) {
        return true;
      }
    }
    return false;
  }

  private static boolean isPutIntoMap(IXVariableDeclarationFragment frag, IXStatement stmt) {
    IXVariableBinding bind = frag.resolveBinding();
    if (XASTNodeUtil.isNullBinding(bind)) {
      return false;
    }
    // The whole enclosing block is searched, not just the statements after the declaration. A put
    // anywhere in the block counts.
    IXBlock enclBlock = frag.getEnclosingNode(IXASTNode.BLOCK);
    List methInvs = enclBlock.findNodes(new int[] { IXASTNode.METHOD_INVOCATION });
    int size = methInvs.size();
    for (int i = 0; i < size; i++) {
      IXMethodInvocation methInv = (IXMethodInvocation) methInvs.get(i);
      if (isMapPut(methInv, bind)) {
        return true;
      }
    }
    return false;
  }
  
  private static boolean isMapPut(IXMethodInvocation methInv, IXVariableBinding vbind) {
    if (!isMapPutMethod(methInv)) {
      return false;
    }
    // Map has a 'put' method; make sure the putParameter is either of:
    // 1. 'new Object(...);
    // 2. <vbind>
    List<IXExpression> args = methInv.arguments();
    // Safe: isMapPutMethod has already required exactly two arguments.
    IXExpression secondParam = RulesUtil.findExpression(args.get(1));
    // Any value of this form is accepted, even one unrelated to vbind.
    if (secondParam.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION) {
      return true;
    }
    if (secondParam instanceof IXName) {
      IXBinding bind = ((IXName) secondParam).resolveBinding();
      if (bind.equals(vbind)) {
        return true;
      }
    }
    return false;       
  }
  
  private static boolean isMapPutMethod(IXMethodInvocation methInv) {
    IXMethodBinding mbind = methInv.resolveMethodBinding();
    if (XASTNodeUtil.isNullBinding(mbind)) {
      return false;
    }
    // Only 'put' with exactly two arguments on a type whose interface hierarchy includes
    // java.util.Map matches. 'putAll' and 'put' on non-Map types are ignored.
    if (!"put".equals(mbind.getName())) {
      return false;
    }
    if (methInv.arguments().size() != 2) {
      return false;
    }
    IXTypeBinding tbind = mbind.getDeclaringClass();
    List<IXTypeBinding> hier = tbind.getTypeHierarchyList(IXTypeBinding.INTERFACE, true, true);
    if (!tbind.isHierarchyContain(hier, JAVA_UTIL_MAP)) {
      return false;
    }
    return true;             
  }
  
  private static IXASTNode getMapGetObject(IXMethodInvocation methInv) {
    IXMethodBinding mbind = methInv.resolveMethodBinding();
    if (XASTNodeUtil.isNullBinding(mbind)) {
      return null;
    }
    // The argument count of 'get' is not checked; only the name and the Map hierarchy are.
    if (!GET.equals(mbind.getName())) {
      return null;
    }
    IXTypeBinding tbind = mbind.getDeclaringClass();
    List<IXTypeBinding> hier = tbind.getTypeHierarchyList(IXTypeBinding.INTERFACE, true, true);
    if (!tbind.isHierarchyContain(hier, JAVA_UTIL_MAP)) {
      return null;
    }
    // Returns the receiver expression. Callers only continue when it is a name, so a 'get' called
    // without a receiver never matches.
    return RulesUtil.findExpression(methInv.getExpression());
  }
}
