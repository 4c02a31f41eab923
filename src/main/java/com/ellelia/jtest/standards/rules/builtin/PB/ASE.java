/*
 * Reports a store into an array whose runtime element type cannot hold the stored value, such as
 * putting an Integer into a String[] that is referenced through an Object[] variable. Each array
 * creation is a head node; the checker finds the method or initializer body around it and the
 * variable that receives the new array. It then scans later assignments that index that variable
 * and compares each right-hand type with the created element type. At most one error is reported
 * per creation, and it is passed to the display through the "ERROR" node attribute.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXArrayAccess;
import com.ellelia.jtest.parser.api.java.IXArrayCreation;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXConditionalExpression;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * PB-ASE
 * This rule checks for any attempts to store an object reference into an incompatible array.
 */
public class ASE extends JavaRule {

  /**
   * Only array creation expressions start a check; the assignments are reached from them.
   */
  private static final int[] HEAD_NODES = 
  {
    IXASTNode.ARRAY_CREATION
  };
  
  public ASE(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }
  
  protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
    head_node.setNodeChecker(new ArrayStoreChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  /**
   * Holds no state; every call works only from the array creation node it is given.
   */
  private final class ArrayStoreChecker implements IJavaNodeChecker {

    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode) throws Exception {
      IXArrayCreation xac = (IXArrayCreation)javanode;
      // Stays null for an array created outside any method or initializer, such as a field
      // initializer, and then nothing is checked.
      IXBlock xb = null;
      IXMethodDeclaration xmd = xac.getEnclosingMethod();
      if (xmd != null)
        xb = xmd.getBody();
      else {
        // Only consulted when there is no enclosing method, so a creation inside a method always
        // searches the method body.
        IXInitializer xi = xac.getEnclosingNode(new int[]{IXASTNode.INITIALIZER});
        if (xi != null)
          xb = xi.getBody();
      }
      if (xb != null) {
        JtestError error = checkBlock(xb, xac);
        if (error != null) {
          node.setAttribute("ERROR", error);
          return TRUE;
        }
      }
      return FALSE;
    }

    /**
     * Returns the first mismatching store found, or null when the creation's type cannot be
     * resolved, the element is primitive or java.lang.Object, or no variable receives the array.
     */
    private JtestError checkBlock(IXBlock xb, IXArrayCreation xac) {
      IXTypeBinding ixtb = xac.resolveTypeBinding();
      if (isNullBinding(ixtb))
        return null;
      // Compares element types, not array types: for new String[3] the compared type is String.
      if (ixtb.isArray())
        ixtb = ixtb.getElementType();
      // Erasure lets List<String>[] and List<Integer> values be compared by their raw types.
      ixtb = ixtb.getErasure();
      if (ixtb.isPrimitive())
        return null;
      String qn = ixtb.getQualifiedName2();
      // Any reference fits an Object element, so no store can fail.
      if (IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(qn))
        return null;
      IXVariableBinding ixvb = getVariableBinding(xac);
      if (isNullBinding(ixvb))
        return null;

      List<IXAssignment> xas = xb.findNodes(new int[]{IXASTNode.ASSIGNMENT});
      // Assignments that start before the creation ends cannot store into this new array and are
      // skipped.
      int sp = xac.getEndPosition();
      List<IXAssignment> matching = getMatchingAssignments(xas, sp, ixvb);
      JtestError error;
      for (Iterator<IXAssignment> iter = matching.iterator(); iter.hasNext();) {
        IXAssignment xa = iter.next();
        IXExpression rhs = xa.getRightHandSide();
        // A conditional right side can yield either branch, so each branch type is checked on its
        // own.
        if (rhs instanceof IXConditionalExpression) {
          IXConditionalExpression conditionalExpression = (IXConditionalExpression)rhs;
          error = checkConditionalExp(conditionalExpression, ixtb, qn, ixvb, xa);
        } else {
          IXTypeBinding ixtb0 = rhs.resolveTypeBinding();          
          error = getJtestError(ixtb, qn, ixvb, xa, ixtb0);
        }            
        if (error != null)
          return error;
      }
      return null;
    }

    private JtestError checkConditionalExp(IXConditionalExpression exp, IXTypeBinding ixtb, String qn, IXVariableBinding ixvb, IXAssignment xa) {
      IXTypeBinding thenBinding = exp.getThenExpression().resolveTypeBinding();
      JtestError error = getJtestError(ixtb, qn, ixvb, xa, thenBinding);
      if (error != null)
        return error;
      
      IXTypeBinding elseBinding = exp.getElseExpression().resolveTypeBinding();
      return getJtestError(ixtb, qn, ixvb, xa, elseBinding);
      
    }

    /**
     * Builds the error for one store, or returns null when the value type is unknown, is the null
     * type, or has qn in its hierarchy; the message lists the variable name, the created element
     * name and the stored element name.
     */
    private JtestError getJtestError(IXTypeBinding ixtb, String qn, IXVariableBinding ixvb, IXAssignment xa, IXTypeBinding ixtb0) {
      if (isNullBinding(ixtb0))
        return null;
      if (ixtb0.isArray())
        ixtb0 = ixtb0.getElementType();
      ixtb0 = ixtb0.getErasure();
      // Example: with new String[3], storing an Integer fails because no type in Integer's
      // hierarchy is named java.lang.String, while storing a String passes.
      if (ixtb0.isNullType() || isSubclass(ixtb0, qn))
        return null;
      IXExpression lhs = xa.getLeftHandSide();
      return new JtestError(getPosition(lhs), getErrorMessage(1, ixvb.getName(),
          ixtb.getName(), ixtb0.getName()));
    }

    /**
     * Collects indexed stores into the variable after position sp, and ends the scan when the
     * variable itself is assigned again.
     */
    private List<IXAssignment> getMatchingAssignments(List<IXAssignment> xas, int sp, IXVariableBinding ixvb) {
      List<IXAssignment> matching = new ArrayList<IXAssignment>();
      for (Iterator<IXAssignment> iter = xas.iterator(); iter.hasNext();) {
        IXAssignment xa = iter.next();
        if (xa.getStartPosition() < sp)
          continue;
        IXExpression lhs = xa.getLeftHandSide();
        switch (lhs.getNodeType()) {
          case IXASTNode.SIMPLE_NAME:
            IXSimpleName xsn = (IXSimpleName)lhs;
            IXBinding ixb = xsn.resolveBinding();
            // A plain reassignment points the variable at another array, so the stores gathered up
            // to here are returned and none after it.
            if (!isNullBinding(ixb) && ixb.equals(ixvb))
              return matching;
            else
              break;
          case IXASTNode.ARRAY_ACCESS:
            IXArrayAccess xaa = (IXArrayAccess)lhs;
            IXExpression xe = xaa.getArray();
            // Strips every index so a[i][j] is traced back to its base name a.
            while (xe.getNodeType() == IXASTNode.ARRAY_ACCESS)
              xe = ((IXArrayAccess)xe).getArray();
            if (xe.getNodeType() == IXASTNode.SIMPLE_NAME) {
              xsn = (IXSimpleName)xe;
              ixb = xsn.resolveBinding();
              // a[i] += x on a String array always stores a String, so it is not treated as a
              // possible mismatch.
              if (!isNullBinding(ixb) && ixb.equals(ixvb) && !isStringConcat((IXVariableBinding)ixb, xa))
                matching.add(xa);
            }
            break;
        }
      }
      return matching;
    }

    /**
     * Finds the variable that the new array is bound to, either as a declaration initializer or as
     * the whole right side of an assignment to a simple name; otherwise returns null.
     */
    private IXVariableBinding getVariableBinding(IXArrayCreation xac) {
      IXVariableBinding ixvb = null;
      IXVariableDeclarationFragment xvdf = xac.getEnclosingNode(new int[]{IXASTNode.VARIABLE_DECLARATION_FRAGMENT});
      if (xvdf != null) {
        IXExpression xe = xvdf.getInitializer();
        // The creation must be the initializer itself, not nested inside it as in foo(new
        // String[1]).
        if (xe != null && xe.equals(xac))
          ixvb = xvdf.resolveBinding();
      } else {
        IXAssignment xa = xac.getEnclosingNode(new int[]{IXASTNode.ASSIGNMENT});
        if (xa != null) {
          IXExpression lhs = xa.getLeftHandSide();
          IXExpression rhs = xa.getRightHandSide();
          // Stores into fields reached through a qualified name or a field access are not
          // followed.
          if (rhs.equals(xac) && lhs.getNodeType() == IXASTNode.SIMPLE_NAME) {
            IXSimpleName xsn = (IXSimpleName)lhs;
            IXBinding ixb = xsn.resolveBinding();
            if (!isNullBinding(ixb) && ixb.getKind() == IXBinding.VARIABLE)
              ixvb = (IXVariableBinding)ixb;
          }
        }
      }
      return ixvb;
    }

    private boolean isStringConcat(IXVariableBinding ixvb, IXAssignment xa) {
      IXTypeBinding ixtb = ixvb.getType();
      if (!isNullBinding(ixtb)) {
        if (ixtb.isArray())
          ixtb = ixtb.getElementType();
        String qn = ixtb.getQualifiedName2();
        IXAssignment.Operator xao = xa.getOperator();
        if (IJavaCommonTypeNames.JAVA_LANG_STRING.equals(qn) && IXAssignment.Operator.PLUS_ASSIGN.equals(xao))
          return true;
      }
      return false;
    }

    private boolean isSubclass(IXTypeBinding ixtb, String qn) {
      // The loop matches by qualified name against each type this call returns for ixtb.
      IXTypeBinding[] ixtbs = RulesUtil.getTypeHierarchy(ixtb, true, true);
      for (int i = 0; i < ixtbs.length; i++) {
        IXTypeBinding ixtb0 = ixtbs[i];
        String qn0 = ixtb0.getQualifiedName2();
        if (qn0.equals(qn))
          return true;
      }
      return false;
    }
  }
}
