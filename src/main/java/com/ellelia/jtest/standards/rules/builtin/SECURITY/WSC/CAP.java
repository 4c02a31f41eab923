/*
 * Flags methods that store an array parameter directly into a field without cloning it first. The
 * rule visits each method declaration, and ArrayParameterChecker scans the body for several
 * things: array-typed parameters, array fields assigned from array variables, one-step
 * array-to-array assignments, and clone or element-copy relations. These are combined so that a
 * parameter is reported when it is assigned straight into a stored field and is not recorded as
 * cloned into itself. Violations are attached to the head node under the ERRORS attribute and
 * shown through DefaultJavaErrorDisplay.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXArrayAccess;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXBlockStatement;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXExpressionStatement;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXSuperFieldAccess;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CAP extends LicensedJavaRule
{
  /**
   * The checker runs once per method declaration and looks only at that method's parameters and
   * body.
   */
  private static final int[] HEAD_NODES = { IXASTNode.METHOD_DECLARATION };
  /**
   * Node-type filters passed to findNodes and getEnclosingNode to find assignments, declarations
   * and calls inside the body.
   */
  private static final int[] ASSIGNMENT_NODES = { IXASTNode.ASSIGNMENT };
  private static final int[] VARIABLE_DECLARATION_FRAGMENT_NODES = { IXASTNode.VARIABLE_DECLARATION_FRAGMENT };
  private static final int[] METHOD_INVOCATION_NODES = { IXASTNode.METHOD_INVOCATION };
  /**
   * isCloneMethod matches this name with zero parameters, whatever type declares the method.
   */
  private static final String CLONE = "clone";
  private static final String ARRAY_COPY = "arraycopy";
  /**
   * Compared with the declaring class's qualified name so that only System's five-parameter
   * arraycopy counts as a copy.
   */
  private static final String JAVA_LANG_SYSTEM = IJavaCommonTypeNames.JAVA_LANG_SYSTEM;

  public CAP(JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node head_node)
  {
    head_node.setNodeChecker(new ArrayParameterChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes()
  {
    return HEAD_NODES;
  }

  /**
   * Builds several independent views of one method body and combines them in checkClonedArrays; it
   * keeps no state between calls, so each method declaration is judged on its own.
   */
  private final class ArrayParameterChecker implements IJavaNodeChecker
  {
    @Override
    public CheckType.CType check(Node node, IXASTNode javanode)
    {
      // The cast holds because getHeadNodeTypes returns only METHOD_DECLARATION.
      IXMethodDeclaration methDecl = (IXMethodDeclaration) javanode;
      IXBlock body = methDecl.getBody();
      // Methods without a body, with an empty body, or with a body of a single return or throw
      // cannot store a parameter, so they never report.
      if (body == null || isStubMethod(body)) {
        return FALSE;
      }
      // Maps each array parameter's binding to its declared name node, which later gives the error
      // position and message text.
      Map<IXVariableBinding, IXSimpleName> arrayParameterMap = getArrayParameterMap(methDecl);
      if (arrayParameterMap == null || arrayParameterMap.size() == 0) {
        return FALSE;
      }
      // If no field is assigned from an array variable, nothing can be stored, so the remaining
      // scans are skipped.
      Set<IXVariableBinding> storedArraysSet = getStoredArraysSet(body);
      if (storedArraysSet == null || storedArraysSet.size() == 0) {
        return FALSE;
      }
      Map<IXVariableBinding, Set<IXVariableBinding>> assignedArraysMap = getAssignedArraysMap(body);
      Map<IXVariableBinding, Set<IXVariableBinding>> clonedArraysMap = getClonedArraysMap(body);
      List<JtestError> errors = checkClonedArrays(arrayParameterMap, storedArraysSet, assignedArraysMap, clonedArraysMap);
      if (errors.size() > 0) {
        // The error list is handed to the display through this attribute; TRUE marks the method as
        // violating.
        node.setAttribute("ERRORS", errors);
        return TRUE;
      }
      return FALSE;
    }

    /**
     * Multimap helper: the value set is created on first use, and adding the same binding twice
     * leaves one entry.
     */
    private void addToMapValueSet(IXVariableBinding key, Map<IXVariableBinding, Set<IXVariableBinding>> map, IXVariableBinding addition)
    {
      Set<IXVariableBinding> set = map.get(key);
      if (set == null) {
        set = new HashSet<>();
        map.put(key, set);
      }
      set.add(addition);
    }

    // Reports array parameters that end up stored in a field without being cloned first.
    private List checkClonedArrays(Map<IXVariableBinding, IXSimpleName> arrayParameterMap, Set<IXVariableBinding> storedArraysSet, Map<IXVariableBinding, Set<IXVariableBinding>> assignedArraysMap, Map<IXVariableBinding, Set<IXVariableBinding>> clonedArraysMap)
    {
      List<JtestError> errors = new ArrayList<>();
      Set<Map.Entry<IXVariableBinding, IXSimpleName>> entrySet = arrayParameterMap.entrySet();
      Iterator<Map.Entry<IXVariableBinding, IXSimpleName>> iter = entrySet.iterator();
      while (iter.hasNext()) {
        Map.Entry<IXVariableBinding, IXSimpleName> mapEntry = iter.next();
        IXVariableBinding vBind = mapEntry.getKey();
        Set<IXVariableBinding> clonedSet = clonedArraysMap.get(vBind);
        // A parameter is exempt only when it is its own clone target; for example, `arr =
        // arr.clone();` records arr -> {arr} in clonedArraysMap.
        if (clonedSet != null && clonedSet.contains(vBind)) {
          continue;
        }
        boolean isError = false;
        Set<IXVariableBinding> assignedSet = assignedArraysMap.get(vBind);
        // The labeled break stops at the first stored target. For `this.data = arr;`
        // assignedArraysMap holds arr -> {data}, and data is in storedArraysSet, so arr is
        // reported. Only direct assignments are followed: `tmp = arr; this.data = tmp;` gives arr
        // -> {tmp}, and tmp is not a field.
        assignedSearch:
        if (assignedSet != null) {
          Iterator<IXVariableBinding> assignedIter = assignedSet.iterator();
          while (assignedIter.hasNext()) {
            IXVariableBinding assignedBind = assignedIter.next();
            if (storedArraysSet.contains(assignedBind)) {
              isError = true;
              break assignedSearch;
            }
          }
        }
        if (isError) {
          IXSimpleName name = mapEntry.getValue();
          String sName = name.getIdentifier();
          // The error points at the parameter's name in the declaration and uses message 1 with
          // that name.
          errors.add(new JtestError(getPosition(name), getErrorMessage(1, sName)));
        }
      }
      return errors;
    }

    private IXVariableBinding getArrayBinding(IXExpression expr)
    {
      // The expression is first passed through RulesUtil.findExpression, and a null result means
      // no binding.
      expr = RulesUtil.findExpression(expr);
      if (expr == null) {
        return null;
      }
      IXSimpleName name = null;
      int nodeType = expr.getNodeType();
      // Plain names, qualified names, this-field and super-field accesses all reduce to their
      // final simple name; any other expression, such as a call, `new int[3]` or an array element,
      // yields null.
      if (nodeType == IXASTNode.SIMPLE_NAME) {
        name = (IXSimpleName) expr;
      }
      else if (nodeType == IXASTNode.QUALIFIED_NAME) {
        name = ((IXQualifiedName) expr).getName();
      }
      else if (nodeType == IXASTNode.FIELD_ACCESS) {
        name = ((IXFieldAccess) expr).getName();
      }
      else if (nodeType == IXASTNode.SUPER_FIELD_ACCESS) {
        name = ((IXSuperFieldAccess) expr).getName();
      }

      if (name != null) {
        IXBinding nameBind = name.resolveBinding();
        // Only variables whose type is an array qualify, so `this.data` of type int[] returns the
        // field's binding while an int field returns null.
        if (!isNullBinding(nameBind) && nameBind.getKind() == IXBinding.VARIABLE) {
          IXVariableBinding vBind = (IXVariableBinding) nameBind;
          IXTypeBinding typeBind = vBind.getType();
          if (typeBind.isArray()) {
            return vBind;
          }
        }

      }
      return null;
    }

    private Map<IXVariableBinding, IXSimpleName> getArrayParameterMap(IXMethodDeclaration methDecl)
    {
      List<IXSingleVariableDeclaration> parameters = methDecl.parameters();
      // No parameters gives null rather than an empty map; check treats both the same way.
      if (parameters.size() == 0) {
        return null;
      }
      Map<IXVariableBinding, IXSimpleName> arrayParameterMap = new HashMap<>();
      Iterator<IXSingleVariableDeclaration> iter = parameters.iterator();
      while (iter.hasNext()) {
        IXSingleVariableDeclaration parameter = iter.next();
        IXVariableBinding paramBind = parameter.resolveBinding();
        // Unresolved bindings are skipped so that a parameter with broken types is never reported.
        if (!isNullBinding(paramBind) && paramBind.getType().isArray()) {
          IXSimpleName name = parameter.getName();
          arrayParameterMap.put(paramBind, name);
        }
      }
      return arrayParameterMap;
    }

    private ArrayBindingPair getAssignedArray(IXAssignment assign)
    {
      IXExpression lhs = assign.getLeftHandSide();
      IXExpression rhs = assign.getRightHandSide();
      lhs = RulesUtil.findExpression(lhs);
      rhs = RulesUtil.findExpression(rhs);
      // Only element stores such as `dst[i] = ...` are considered; whole-array assignments are
      // handled elsewhere.
      if (lhs.getNodeType() != IXASTNode.ARRAY_ACCESS) {
        return null;
      }
      IXArrayAccess lhsArrayAccess = (IXArrayAccess) lhs;
      IXArrayAccess rhsArrayAccess = null;
      int nodeType = rhs.getNodeType();
      if (nodeType == IXASTNode.ARRAY_ACCESS) {
        rhsArrayAccess = (IXArrayAccess) rhs;
      }
      else if (nodeType == IXASTNode.METHOD_INVOCATION) {
        IXMethodInvocation methInv = ((IXMethodInvocation) rhs);
        IXMethodBinding methBind = methInv.resolveMethodBinding();
        if (!isNullBinding(methBind) && isCloneMethod(methBind)) {
          IXExpression expr = methInv.getExpression();
          if (expr != null && expr.getNodeType() == IXASTNode.ARRAY_ACCESS) {
            rhsArrayAccess = (IXArrayAccess) expr;
          }
        }
      }
      // Both sides are reduced to the names of their arrays, so `dst[i] = src[i]` yields the pair
      // (dst, src) when both resolve to array variables.
      if (rhsArrayAccess != null) {
        IXSimpleName lhsName = lhsArrayAccess.getXSimpleName();
        IXSimpleName rhsName = rhsArrayAccess.getXSimpleName();
        IXVariableBinding lhsBind = getArrayBinding(lhsName);
        IXVariableBinding rhsBind = getArrayBinding(rhsName);
        if (!isNullBinding(lhsBind) && !isNullBinding(rhsBind)) {
          return new ArrayBindingPair(lhsBind, rhsBind);
        }
      }
      return null;
    }

    private Map<IXVariableBinding, Set<IXVariableBinding>> getAssignedArraysMap(IXBlock body)
    {
      Map<IXVariableBinding, Set<IXVariableBinding>> assignedArraysMap = new HashMap<>();
      // Assignments and initialized declarations are both recorded, keyed by source: `this.data =
      // arr;` and `int[] tmp = arr;` give arr -> {data, tmp}.
      List<IXAssignment> assigns = body.findNodes(ASSIGNMENT_NODES);
      Iterator<IXAssignment> iter = assigns.iterator();
      while (iter.hasNext()) {
        IXAssignment assign = iter.next();
        IXExpression lhs = assign.getLeftHandSide();
        IXExpression rhs = assign.getRightHandSide();
        getAssignedArraysMap0(assignedArraysMap, lhs, rhs);
      }
      List<IXVariableDeclarationFragment> vDeclFrags = body.findNodes(VARIABLE_DECLARATION_FRAGMENT_NODES);
      Iterator<IXVariableDeclarationFragment> iter1 = vDeclFrags.iterator();
      while (iter1.hasNext()) {
        IXVariableDeclarationFragment vDeclFrag = iter1.next();
        IXExpression lhs = vDeclFrag.getName();
        IXExpression rhs = vDeclFrag.getInitializer();
        // Declarations without an initializer assign nothing and are skipped.
        if (rhs != null) {
          getAssignedArraysMap0(assignedArraysMap, lhs, rhs);
        }
      }
      return assignedArraysMap;
    }

    private void getAssignedArraysMap0(Map<IXVariableBinding, Set<IXVariableBinding>> assignedArraysMap, IXExpression lhs, IXExpression rhs)
    {
      IXVariableBinding lhsBind = getArrayBinding(lhs);
      IXVariableBinding rhsBind = getArrayBinding(rhs);
      // Keyed by the right-hand array so that checkClonedArrays can look up where each parameter
      // was copied by reference.
      if (lhsBind != null && rhsBind != null) {
        addToMapValueSet(rhsBind, assignedArraysMap, lhsBind);
      }
    }

    private IXVariableBinding getAssigneeArrayBinding(IXASTNode xastn)
    {
      IXExpression lhs = null;
      IXExpression rhs = null;
      // An enclosing assignment takes precedence; the declaration fragment is only consulted when
      // there is none.
      IXAssignment assign = xastn.getEnclosingNode(ASSIGNMENT_NODES);
      if (assign != null) {
        lhs = assign.getLeftHandSide();
        rhs = assign.getRightHandSide();
      }
      else {
        IXVariableDeclarationFragment vDeclFrag = xastn.getEnclosingNode(VARIABLE_DECLARATION_FRAGMENT_NODES);
        if (vDeclFrag != null) {
          lhs = vDeclFrag.getName();
          rhs = vDeclFrag.getInitializer();
        }
      }
      if (lhs != null && rhs != null) {
        rhs = RulesUtil.findExpression(rhs);
        // The call must lie within the right-hand side as judged by RulesUtil.isWithinNode; for
        // `copy = arr.clone();` the result is copy's binding.
        if (RulesUtil.isWithinNode(xastn, rhs)) {
          return getArrayBinding(lhs);
        }
      }
      return null;
    }

    private IXVariableBinding getClonedArrayBinding(IXMethodInvocation methInv)
    {
      IXMethodBinding methBind = methInv.resolveMethodBinding();
      if (isNullBinding(methBind)) {
        return null;
      }
      // For clone the source is the receiver, so `arr.clone()` returns arr's binding.
      if (isCloneMethod(methBind)) {
        IXExpression expr = methInv.getExpression();
        if (expr != null) {
          return getArrayBinding(expr);
        }
      }
      else if (isSystemArrayCopy(methBind)) {
        // Index 0 is arraycopy's source array; the five-parameter check in isSystemArrayCopy
        // guarantees the argument exists.
        List<IXExpression> arguments = methInv.arguments();
        IXExpression expr = arguments.get(0);
        return getArrayBinding(expr);
      }
      return null;
    }

    private Map<IXVariableBinding, Set<IXVariableBinding>> getClonedArraysMap(IXBlock body)
    {
      Map<IXVariableBinding, Set<IXVariableBinding>> clonedArraysMap = new HashMap<>();
      List<IXMethodInvocation> methInvs = body.findNodes(METHOD_INVOCATION_NODES);
      Iterator<IXMethodInvocation> iter = methInvs.iterator();
      while (iter.hasNext()) {
        IXMethodInvocation methInv = iter.next();
        IXVariableBinding vBind = getClonedArrayBinding(methInv);
        if (!isNullBinding(vBind)) {
          // The entry is kept only when the copy's result lands in an array variable, giving
          // source -> {target}.
          IXVariableBinding assignee = getAssigneeArrayBinding(methInv);
          if (!isNullBinding(assignee)) {
            addToMapValueSet(vBind, clonedArraysMap, assignee);
          }
        }
      }
      // Loops whose body is a single element assignment, such as `for (...) dst[i] = src[i];`, are
      // treated as copying src into dst.
      List<IXBlockStatement> loops = body.findNodes(LOOPS);
      Iterator<IXBlockStatement> iter1 = loops.iterator();
      while (iter1.hasNext()) {
        IXBlockStatement blockStatement = iter1.next();
        IXAssignment assign = getLoopAssignment(blockStatement);
        if (assign != null) {
          ArrayBindingPair pair = getAssignedArray(assign);
          if (pair != null) {
            // Keyed by the source array, matching the orientation of the clone entries above.
            addToMapValueSet(pair._assigner, clonedArraysMap, pair._assignee);
          }
        }
      }

      return clonedArraysMap;
    }

    private IXAssignment getLoopAssignment(IXBlockStatement blockStatement)
    {
      // Only a body that is itself an expression statement holding an assignment qualifies; any
      // other body yields null.
      IXStatement statement = RulesUtil.getBody(blockStatement);
      if (statement != null && statement.getNodeType() == IXASTNode.EXPRESSION_STATEMENT) {
        IXExpressionStatement expressionStatement = (IXExpressionStatement) statement;
        IXExpression expr = expressionStatement.getExpression();
        if (expr != null && expr.getNodeType() == IXASTNode.ASSIGNMENT) {
          return (IXAssignment) expr;
        }
      }
      return null;
    }

    private Set<IXVariableBinding> getStoredArraysSet(IXBlock body)
    {
      Set<IXVariableBinding> storedArraysSet = new HashSet<>();
      // Collects fields, never locals or parameters, that receive another array variable;
      // `this.data = new int[3]` is not recorded because the right side has no variable binding.
      List<IXAssignment> assigns = body.findNodes(new int[] { IXASTNode.ASSIGNMENT });
      Iterator<IXAssignment> iter = assigns.iterator();
      while (iter.hasNext()) {
        IXAssignment assign = iter.next();
        IXExpression lhs = assign.getLeftHandSide();
        IXExpression rhs = assign.getRightHandSide();
        rhs = RulesUtil.findExpression(rhs);

        IXVariableBinding lhsBind = getArrayBinding(lhs);
        IXVariableBinding rhsBind = getArrayBinding(rhs);
        if (!isNullBinding(lhsBind) && !isNullBinding(rhsBind) && lhsBind.isField()) {
          storedArraysSet.add(lhsBind);
        }
      }
      return storedArraysSet;
    }

    private boolean isCloneMethod(IXMethodBinding methBind)
    {
      if (CLONE.equals(methBind.getName()) && methBind.getParameterTypes().length == 0) {
        return true;
      }
      return false;
    }

    private boolean isStubMethod(IXBlock body)
    {
      // A body with no statements, or with only one return or throw, counts as a stub.
      List<IXStatement> statements = body.statements();
      int size = statements.size();
      if (size == 0) {
        return true;
      }
      if (size == 1) {
        IXStatement statement = statements.get(0);
        int nodeType = statement.getNodeType();
        if (nodeType == IXASTNode.RETURN_STATEMENT || nodeType == IXASTNode.THROW_STATEMENT) {
          return true;
        }
      }
      return false;
    }

    private boolean isSystemArrayCopy(IXMethodBinding methBind)
    {
      // The name and the parameter count are checked first, so the declaring type is only resolved
      // for likely matches.
      if (ARRAY_COPY.equals(methBind.getName()) && methBind.getParameterTypes().length == 5) {
        IXTypeBinding typeBind = methBind.getDeclaringClass();
        String sQN = typeBind.getQualifiedName2();
        return JAVA_LANG_SYSTEM.equals(sQN);
      }
      return false;
    }

    /**
     * Holds one element copy in which _assignee is the left-hand array and _assigner is the
     * right-hand array, for example (dst, src) from `dst[i] = src[i]`.
     */
    private class ArrayBindingPair
    {
      final IXVariableBinding _assignee;
      final IXVariableBinding _assigner;

      ArrayBindingPair(IXVariableBinding assignee, IXVariableBinding assigner)
      {
        _assignee = assignee;
        _assigner = assigner;
      }
    }
  }

}
