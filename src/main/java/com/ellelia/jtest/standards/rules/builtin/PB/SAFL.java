/*
 * Flags plain assignments and initialized variable declarations whose right side names the same
 * variable as the left side. build reads the two check flags and installs a checker and an error
 * display on the head node. The checker collects candidate names from the right side, reduces the
 * left side to one simple name, and compares resolved bindings; for fields it also compares how
 * each side is reached. On a match it stores the node, the matching name and a redirect flag as
 * attributes on the Node, which the display later reads to pick a message, so the display depends
 * on a prior successful check of the same Node.
 */
package com.ellelia.jtest.standards.rules.builtin.PB;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXParenthesizedExpression;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSuperFieldAccess;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Do not perform self assignments
 */
public final class SAFL extends AbstractParameterizedRule{

  // only check at assignments and variable declarations
  private static final int[] NODE_TYPES = {
    IXASTNode.ASSIGNMENT,
    IXASTNode.SINGLE_VARIABLE_DECLARATION,
    IXASTNode.VARIABLE_DECLARATION_FRAGMENT,
  };

  /**
   * Attribute keys written by SelfAssignmentChecker.check and read back by SelfAssignmentError;
   * both sides must use the same key, and the "ERROR" key is written as a literal in both places.
   */
  private static final String REDIRECT = "REDIRECT";
  private static final String VARIABLE_NAME = "VARIABLE_NAME";

  /**
   * Keys for the rule's stored boolean options, read in build.
   */
  public static final String CHECK_FIELDS = "CHECK_FIELDS";
  public static final String CHECK_LOCALS = "CHECK_LOCALS";

  public static final boolean CHECK_FIELDS_DEFAULT = true;
  public static final boolean CHECK_LOCALS_DEFAULT = true;

  /**
   * Start as true and are overwritten in build; the inner checker reads these outer fields at
   * check time, so the values from the latest build apply.
   */
  private boolean _checkFieldsFlag = true;
  private boolean _checkLocalsFlag = true;

  public SAFL(JtestRuleTemplate ruleTemplate){
    super(ruleTemplate);
  }

  /**
   * Both flags are loaded before the checker is attached, so any check that runs on this head node
   * sees the configured values.
   */
  protected void build(Node head_node){
    _checkFieldsFlag = getBooleanStoreValue(CHECK_FIELDS);
    _checkLocalsFlag = getBooleanStoreValue(CHECK_LOCALS);
    head_node.setNodeChecker(new SelfAssignmentChecker());
    head_node.setErrorDisplay(new SelfAssignmentError());
  }

  protected int[] getHeadNodeTypes(){
    return NODE_TYPES;
  }

  /**
   * The FROM_ constants classify how a field name is reached (bare, this, super, through a
   * parameter, field, local or method call); FROM_UNKNOWN_ACCESS means the qualifier could not be
   * classified.
   */
  private final class SelfAssignmentChecker implements IJavaNodeChecker
  {
    private static final int FROM_DIRECT_ACCESS = 0;
    private static final int FROM_THIS_ACCESS = 1;
    private static final int FROM_SUPER_ACCESS = 2;
    private static final int FROM_PARAMETER_ACCESS = 3;
    private static final int FROM_FIELD_ACCESS = 4;
    private static final int FROM_METHOD_ACCESS = 5;
    private static final int FROM_LOCAL_ACCESS = 6;
    private static final int FROM_UNKNOWN_ACCESS = -1;

    /**
     * Only one of the two loops below can run, because one requires lhs.isField() and the other
     * its negation.
     */
    public CheckType.CType check(Node node, IXASTNode javanode){

      List<Object> bothSides = new ArrayList<Object>();
      boolean isError = false;
      boolean isRedirect = false;

      if (!checkValidAndGetBothSides(javanode, bothSides))
        return ICheckerType.FALSE;

      IXSimpleName right = null;
      List<IXSimpleName> rhs = (List<IXSimpleName>)bothSides.get(0);
      // Index 0 holds the list of right-side names and index 1 the left-side name, as filled by
      // checkValidAndGetBothSides.
      IXSimpleName lhs = (IXSimpleName)bothSides.get(1);

      if(_checkFieldsFlag && lhs.isField()){
          Iterator<IXSimpleName> riter = rhs.iterator();
          while(riter.hasNext()){
              IXSimpleName rsn = riter.next();
              // A field match needs equal bindings and a matching access path, so this.x = other.x
              // is not flagged while x = this.x is.
              if(rsn.isField() && !isNullBinding(rsn.resolveBinding()) && rsn.resolveBinding().equals(lhs.resolveBinding()) && isSameFieldAccess(lhs, rsn)){
                  right = rsn;
                  isError = true;
                  break;
              }
              else
                  isRedirect = true;
          }
      }

      if(_checkLocalsFlag && !lhs.isField()){
          Iterator<IXSimpleName> riter = rhs.iterator();
          while(riter.hasNext()){
              IXSimpleName rsn = riter.next();
              if(!rsn.isField() && !isNullBinding(rsn.resolveBinding()) && rsn.resolveBinding().equals(lhs.resolveBinding())){
                  right = rsn;
                  isError = true;
                  break;
              }
              else
                  isRedirect = true;
          }
      }

      if(isError){
          node.setAttribute("ERROR", javanode);
          node.setAttribute(VARIABLE_NAME, right);
          // Stored as a Boolean object because SelfAssignmentError unboxes it after a null test.
          node.setAttribute(REDIRECT, isRedirect ? Boolean.TRUE : Boolean.FALSE);
          return ICheckerType.TRUE;
      }

      return ICheckerType.FALSE;
    }
      
    /**
     * Returns false for a declaration without an initializer, for a compound operator such as +=,
     * when no simple name is found on the right, or when the left side does not reduce to a simple
     * name.
     */
    private boolean checkValidAndGetBothSides(IXASTNode assignment, List<Object> bothSides){
      IXExpression rhs=null;
        
      if(assignment instanceof IXVariableDeclaration){
          rhs = ((IXVariableDeclaration)assignment).getInitializer();
          if(rhs == null){
              return false;
          }
      }
      else{
          IXAssignment assign = (IXAssignment)assignment;
          // A null operator is treated the same as plain =.
          if( assign.getOperator() != null && !IXAssignment.Operator.ASSIGN.equals(assign.getOperator()) ) {
              return false;
          }
          rhs = ((IXAssignment)assignment).getRightHandSide();
      }
      
      List<IXExpression> right_vars = new ArrayList<IXExpression>();
      
      // unwrap parentheses, field accesses, qualified names and chained assignments on the right side
      while(rhs != null && (rhs.getNodeType() == IXASTNode.PARENTHESIZED_EXPRESSION || rhs.getNodeType() == IXASTNode.FIELD_ACCESS || rhs.getNodeType() == IXASTNode.SUPER_FIELD_ACCESS || rhs.getNodeType() == IXASTNode.QUALIFIED_NAME || rhs.getNodeType() == IXASTNode.ASSIGNMENT)){
        IXSimpleName rsn = null;
        
        if(rhs.getNodeType() == IXASTNode.PARENTHESIZED_EXPRESSION){
          // Unwrapping repeats until the expression is none of the five kinds, so ((this.x))
          // reduces step by step to the simple name x.
          rhs = ((IXParenthesizedExpression)rhs).getRidOfParenthesizedExpression();
        }
        else if(rhs.getNodeType() == IXASTNode.FIELD_ACCESS){
          rsn = ((IXFieldAccess)rhs).getName();
          rhs = rsn;
        }
        else if(rhs.getNodeType() == IXASTNode.SUPER_FIELD_ACCESS){
          rsn = ((IXSuperFieldAccess)rhs).getName();
          rhs = rsn;
        }
        else if(rhs.getNodeType() == IXASTNode.QUALIFIED_NAME){
          rsn = ((IXQualifiedName)rhs).getName();
          rhs = rsn;
        }
        else if(rhs.getNodeType() == IXASTNode.ASSIGNMENT){
          // In a chained assignment the inner left side is recorded as a candidate and the loop
          // continues with its right side; for a = b = foo() the list ends as [b] because the
          // method call stops the loop.
          IXExpression lassign = ((IXAssignment)rhs).getLeftHandSide();
          lassign = lassign.getRidOfParenthesizedExpression();
          rhs = ((IXAssignment)rhs).getRightHandSide();
          
          if(lassign.getNodeType() == IXASTNode.SIMPLE_NAME){
            rsn = (IXSimpleName)lassign;
          }
          else if(lassign.getNodeType() == IXASTNode.FIELD_ACCESS){
            rsn = ((IXFieldAccess)lassign).getName();
          }
          else if(lassign.getNodeType() == IXASTNode.SUPER_FIELD_ACCESS){
            rsn = ((IXSuperFieldAccess)lassign).getName();
          }
          else if(lassign.getNodeType() == IXASTNode.QUALIFIED_NAME){
            rsn = ((IXQualifiedName)lassign).getName();
          }
        }
        
        if(rsn != null)
          right_vars.add(rsn);
      }
      
      // The final simple name is added here; after a field access or qualified name it may already
      // be in the list, which is harmless because matching stops at the first hit.
      if(rhs != null && rhs.getNodeType() == IXASTNode.SIMPLE_NAME)
        right_vars.add(rhs);

      if(right_vars.size() == 0)
        return false;

      // The right-side list is stored before the left side is checked, so bothSides can hold one
      // entry when false is returned; the caller ignores it then.
      bothSides.add(right_vars);

      IXExpression lhs;
      if(assignment.getNodeType() == IXASTNode.ASSIGNMENT){
          lhs = ((IXAssignment)assignment).getLeftHandSide();
          
          // Only assignments need this reduction; a declaration's left side is already its
          // declared name.
          while(lhs.getNodeType() == IXASTNode.PARENTHESIZED_EXPRESSION || lhs.getNodeType() == IXASTNode.FIELD_ACCESS || lhs.getNodeType() == IXASTNode.SUPER_FIELD_ACCESS || lhs.getNodeType() == IXASTNode.QUALIFIED_NAME){
            if(lhs.getNodeType() == IXASTNode.PARENTHESIZED_EXPRESSION)
              lhs = ((IXParenthesizedExpression)lhs).getRidOfParenthesizedExpression();
            else if(lhs.getNodeType() == IXASTNode.FIELD_ACCESS)
              lhs = ((IXFieldAccess)lhs).getName();
            else if(lhs.getNodeType() == IXASTNode.SUPER_FIELD_ACCESS)
              lhs = ((IXSuperFieldAccess)lhs).getName();
            else
              lhs = ((IXQualifiedName)lhs).getName();
          }
          // Left sides such as array accesses end here as non-names and are not checked.
          if(lhs.getNodeType() != IXASTNode.SIMPLE_NAME)
            return false;
      }
      else{
          IXVariableDeclaration assign = (IXVariableDeclaration)assignment;
          lhs = assign.getName();
      }

      bothSides.add(lhs);
      
      return true;
    }
    
    /**
     * Examines the node directly above the simple name and, for a parameter, field or local
     * qualifier, appends its binding to the shared list, so calling it for lhs and then rhs leaves
     * the left qualifier first.
     */
    private int getAccessType(IXSimpleName fieldNameOrigin, List<IXVariableBinding> accessFromBindings){
      IXASTNode fieldName = (IXASTNode)fieldNameOrigin;
      
      if(fieldName.getParent() == null)
        return FROM_UNKNOWN_ACCESS;
      else if(fieldName.getParent().getNodeType() == IXASTNode.FIELD_ACCESS || fieldName.getParent().getNodeType() == IXASTNode.QUALIFIED_NAME){
        IXExpression accessFrom;
        if(fieldName.getParent().getNodeType() == IXASTNode.FIELD_ACCESS)
          accessFrom = ((IXFieldAccess)fieldName.getParent()).getExpression();
        else
          accessFrom = ((IXQualifiedName)fieldName.getParent()).getQualifier();
        
        // strip casts and parentheses from the accessed expression
        while(accessFrom.getNodeType() == IXASTNode.CAST_EXPRESSION || accessFrom.getNodeType() == IXASTNode.PARENTHESIZED_EXPRESSION){
          if(accessFrom.getNodeType() == IXASTNode.CAST_EXPRESSION)
            accessFrom = ((IXCastExpression)accessFrom).getExpression();
          else
            accessFrom = ((IXParenthesizedExpression)accessFrom).getExpression();
        }

        if(accessFrom.getNodeType() == IXASTNode.METHOD_INVOCATION)
          return FROM_METHOD_ACCESS;
        else if(accessFrom.getNodeType() == IXASTNode.THIS_EXPRESSION)
          return FROM_THIS_ACCESS;
        else if(accessFrom instanceof IXName){
          // For a qualified name such as a.b.c the qualifier a.b resolves to the binding of b.
          IXVariableBinding accessFromBinding = (IXVariableBinding)((IXName)accessFrom).resolveBinding();          
          if(isNullBinding(accessFromBinding))
            return FROM_UNKNOWN_ACCESS;
          else if(accessFromBinding.isParameter()){
            accessFromBindings.add(accessFromBinding);
            return FROM_PARAMETER_ACCESS;
          }
          else if(accessFromBinding.isField()){
            accessFromBindings.add(accessFromBinding);
            return FROM_FIELD_ACCESS;
          }
          else{
            accessFromBindings.add(accessFromBinding);
            return FROM_LOCAL_ACCESS;
          }
        }
    
        return FROM_UNKNOWN_ACCESS;
      }
      else if(fieldName.getParent().getNodeType() == IXASTNode.SUPER_FIELD_ACCESS)
        return FROM_SUPER_ACCESS;
      else
        return FROM_DIRECT_ACCESS;
    }
    
    /**
     * Counts qualifier steps: a.b.c gives 2, a.b gives 1, and null gives 0.
     */
    private int getNameDepth(IXQualifiedName xqn){
      IXName current = (IXName)xqn;
      
      int depth = 0;

      if(current != null){
        while(current.getNodeType() == IXASTNode.QUALIFIED_NAME){
          current = ((IXQualifiedName)current).getQualifier();
          depth++;
        }
      }
      
      return depth;
    }
    
    /**
     * Returns the enclosing qualified name that has no qualified-name ancestor of its own, or null
     * when the simple name is inside none.
     */
    private IXQualifiedName getQualifiedName(IXSimpleName xsn){
      IXQualifiedName xqn = null;
      
      List<IXQualifiedName> xqns = xsn.getEnclosingNodes(new int[]{IXASTNode.QUALIFIED_NAME});
      
      Iterator<IXQualifiedName> iter = xqns.iterator();
      
      // find the outermost enclosing qualified name
      while(iter.hasNext()){
        xqn = iter.next();
        
        if(xqn.getEnclosingNode(new int[]{IXASTNode.QUALIFIED_NAME}) == null)
          break;
      }
      
      return xqn;
    }
    
    private boolean isSameFieldAccess(IXSimpleName lhs, IXSimpleName rhs){
      if(isNullBinding(lhs.resolveBinding()) || isNullBinding(rhs.resolveBinding()))
        return false;
      
      // A static field is one shared variable, so any two references with the same binding count
      // as the same access.
      if(XModifierUtil.isStatic(((IXVariableBinding)lhs.resolveBinding()).getModifiers()))
        return true;
      
      List<IXVariableBinding> accessFromBindings = new ArrayList<IXVariableBinding>();
      
      int lhsAccessType = getAccessType(lhs, accessFromBindings);
      int rhsAccessType = getAccessType(rhs, accessFromBindings);
      
      // Bare, this and super accesses all refer to the current object, so any pairing of them
      // matches: x = super.x is flagged.
      if(lhsAccessType == FROM_DIRECT_ACCESS || lhsAccessType == FROM_THIS_ACCESS || lhsAccessType == FROM_SUPER_ACCESS){
        if(rhsAccessType == FROM_DIRECT_ACCESS || rhsAccessType == FROM_THIS_ACCESS || rhsAccessType == FROM_SUPER_ACCESS)
          return true;
        else
          return false;
      }
      else if(lhsAccessType == FROM_UNKNOWN_ACCESS || rhsAccessType == FROM_UNKNOWN_ACCESS)
        return false;
      else if(lhsAccessType == FROM_METHOD_ACCESS)
        return false;
      else if(lhsAccessType == FROM_PARAMETER_ACCESS || lhsAccessType == FROM_FIELD_ACCESS || lhsAccessType == FROM_LOCAL_ACCESS){
        // Parameter, field and local qualifiers must be the same kind and the same variable: p.x =
        // p.x matches, p.x = q.x does not.
        if(lhsAccessType != rhsAccessType)
          return false;

        if(lhsAccessType == FROM_FIELD_ACCESS && isSelfAccess(lhs, rhs))
          return false;
        
        // When both kinds are parameter, field or local, each getAccessType call added one
        // binding, so index 0 is the left qualifier and index 1 the right one.
        if(accessFromBindings.size() == 2 && accessFromBindings.get(0) != null && accessFromBindings.get(1) != null)
          return accessFromBindings.get(0).equals(accessFromBindings.get(1));
        else
          return false;
      }
      else
        return false;
    }
    
    /**
     * Returns true when the two paths differ in length through a variable of the enclosing class's
     * own type; in a class Node, next.val = next.next.val has depths 1 and 2, so it is not
     * reported although both qualifiers resolve to the field next.
     */
    private boolean isSelfAccess(IXSimpleName lhs, IXSimpleName rhs){       
      IXQualifiedName leftxqn = getQualifiedName(lhs);
      IXQualifiedName rightxqn = getQualifiedName(rhs);
      
      if(isSelfClass(leftxqn) || isSelfClass(rightxqn)){
        int leftDepth = getNameDepth(leftxqn);
        int rightDepth = getNameDepth(rightxqn);
                        
        if(leftDepth != rightDepth)
          return true;
      }
      
      return false;
    }
    
    private boolean isSelfClass(IXQualifiedName xqn){
      if(xqn == null)
        return false;
      
      // The type being compared is the one that encloses the qualified name.
      IXAbstractTypeDeclaration xatd = xqn.getEnclosingType2();
      IXTypeBinding ixtb = xatd.resolveBinding();
      
      if(isNullBinding(ixtb))
        return false;
      
      List<IXSimpleName> xsns = xqn.findNodes(new int[]{IXASTNode.SIMPLE_NAME});
      
      Iterator<IXSimpleName> iter = xsns.iterator();
      
      while(iter.hasNext()){
        IXSimpleName xsn = iter.next();
        
        // Only names that refer to variables are compared by declared type; type and method names
        // in the path are skipped.
        if(!xsn.isVariable())
          continue;
        
        IXVariableBinding ixvb = (IXVariableBinding)xsn.resolveBinding();
        
        if(isNullBinding(ixvb))
          continue;
          
        IXTypeBinding varType = ixvb.getType();
        
        // Any one variable in the path whose declared type equals the enclosing type is enough.
        if(varType.equals(ixtb))
          return true;
      }

      return false;
    }
  }

  final private class SelfAssignmentError implements IJavaErrorDisplay
  {
    /**
     * Returns null when no matching name was stored; otherwise a single error positioned on the
     * whole assignment or declaration.
     */
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node)
    {
      List<JtestError> jErrorList = new ArrayList<JtestError>();

      IXASTNode assignment = (IXASTNode)node.getAttribute("ERROR");
      Boolean is_redirect = (Boolean)node.getAttribute(REDIRECT);
      if(node.getAttribute(VARIABLE_NAME) == null) return null;
      String variableName = ((IXSimpleName)node.getAttribute(VARIABLE_NAME)).getIdentifier();

      if(assignment != null)
      {
        int index_offset = 0;
        // A redirect shifts the message index by 2, giving 1 for a plain assignment, 2 for a
        // declaration, 3 and 4 for their redirect forms.
        if(is_redirect != null && is_redirect)
          index_offset = 2;
        if(assignment.getNodeType() == IXASTNode.ASSIGNMENT)
          jErrorList.add(new JtestError(getPosition(assignment), getErrorMessage(1+index_offset, variableName)));
        else
          jErrorList.add(new JtestError(getPosition(assignment), getErrorMessage(2+index_offset, variableName)));
      }
      
      return toJtestErrorArray(jErrorList);
    }
  }
}
