/*
 * Finds fields that two or more constructors of one type set to the same constant, and reports
 * each such group as one duplicate-code error. build installs ConstructorError on type declaration
 * nodes. Its getErrors walks each constructor's assignments and keeps those that pass
 * isInOuterScope. It turns each kept assignment into a "field = value" key with
 * getCheckerableAssignment and groups the assignments by key in a map. Any key with more than one
 * assignment becomes an error with one path element per assignment.
 */
package com.ellelia.jtest.standards.rules.builtin.CDD;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlockStatement;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.checkers.ResultLocation;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.DupCodeJtestError;
import com.ellelia.jtest.standards.rules.framework.java.DupCodeJavaRule;
import com.ellelia.jtest.standards.rules.framework.java.ErrorPosition;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.xtest.results.violations.DupCodePathElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reports the same field assignment repeated in several constructors of a type.
 */
public class DFI extends DupCodeJavaRule {

  public DFI(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(final Node head_node) {
    head_node.setErrorDisplay(new ConstructorError());
  }

  // type declarations
  private static final int[] HEAD_NODES = new int[] {
    IXASTNode.TYPE_DECLARATION
  };

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  /**
   * Builds errors straight from the type declaration held by the node; the aNodes argument is not
   * read.
   */
  private class ConstructorError implements IJavaErrorDisplay {
    public List<IJtestError> getErrors(final List<IXASTNode> aNodes, final Node<IXASTNode, IXCompilationUnit> node) {
      // Maps each key to the assignments that produce it, in the order constructors and then their
      // assignments are visited, so the first entry of a list is the earliest one found.
      Map<String, List<IXAssignment>> field_tables = new HashMap<String, List<IXAssignment>>();
      List<DupCodeJtestError> errors = new ArrayList<DupCodeJtestError>();
      IXTypeDeclaration tdecl = (IXTypeDeclaration) node.getCurrentJavaNode();
      IXMethodDeclaration[] mdecls = tdecl.getMethods();
      for (int i = 0; i < mdecls.length; i++) {
        IXMethodDeclaration mdecl = mdecls[i];
        if (mdecl.isConstructor()) {
          // assignments
          List<IXAssignment> assignments = mdecl.findNodes(new int[] {IXASTNode.ASSIGNMENT});
          Iterator<IXAssignment> iter = assignments.iterator();
          while (iter.hasNext()) {
            IXAssignment assign = iter.next();
            // Passing this constructor's own name lets the parent walk confirm that the assignment
            // belongs to this constructor and not to some other method nested inside it.
            if (isInOuterScope(mdecl.getName().getIdentifier(), assign)) {
              String key_assign = getCheckerableAssignment(assign);
              if (key_assign != null) {
                List<IXAssignment> locations = field_tables.get(key_assign);
                if (locations == null) {
                  locations = new ArrayList<IXAssignment>();
                  field_tables.put(key_assign, locations);
                }
                locations.add(assign);
              }
            }
          }
        }
      }
      Iterator<Map.Entry<String, List<IXAssignment>>> iter = field_tables.entrySet().iterator();
      while (iter.hasNext()) {
        Map.Entry<String, List<IXAssignment>> entry = iter.next();
        String key = entry.getKey();
        List<IXAssignment> locations = entry.getValue();
        int iLocations = locations.size();
        // A single assignment is no duplicate. For example, two constructors that each run size =
        // 10 give the key "size = 10" a list of two entries and so one error.
        if (iLocations > 1) {
          // One path element per assignment, each carrying message 2 with that assignment's start
          // line and the shared key.
          DupCodePathElement[] pathElements = new DupCodePathElement[iLocations];
          int i = 0;
          for (IXAssignment location : locations) {
            ErrorPosition locationPosition = getPosition(location);
            pathElements[i] = new DupCodePathElement(getErrorMessage(2, 
                                                                     location.getStartLine(),
                                                                     key),
                                            new ResultLocation(location.getResource(), 
                                                               locationPosition.getStartLine(), 
                                                               locationPosition.getStartLineOffset() - 1,
                                                               locationPosition.getEndLine(), 
                                                               locationPosition.getEndLineOffset())
                                           );
            i++;
          }
          // The error is anchored at the first assignment in the list. HashMap iteration order is
          // unspecified, so the order of errors across keys can vary between runs.
          errors.add(new DupCodeJtestError(getPosition(locations.get(0)),
                                           getErrorMessage(1, key),
                                           pathElements));
        }
      }
      // The raw cast reuses the same list as a list of JtestError without copying it.
      return toJtestErrorArray((List<JtestError>) (List) errors);
    }

    /**
     * Builds the key "field = value" for an assignment of a constant to a field, or null.
     */
    private String getCheckerableAssignment(final IXAssignment assign) {
      // Only a left side that is a bare simple name resolving to a field counts; any other left
      // side, or a null one, gives null. The assignment operator is not read, so the key always
      // uses " = ".
      IXExpression left = assign.getLeftHandSide();

      // simple name on the left
      if ((left != null) && (left.getNodeType() == IXASTNode.SIMPLE_NAME)) {
        IXSimpleName left_sn = (IXSimpleName) left;
        if (left_sn.isField()) {
          IXExpression right = assign.getRightHandSide();
          if (right != null) {
            // get right hand side constant value
            right = right.getRidOfParenthesizedExpression();
            switch (right.getNodeType()) {
            case IXASTNode.BOOLEAN_LITERAL:
            case IXASTNode.CHARACTER_LITERAL:
            case IXASTNode.NULL_LITERAL:
            case IXASTNode.NUMBER_LITERAL:
            case IXASTNode.STRING_LITERAL:
              return toKeyName(left_sn, right.toString());
            case IXASTNode.FIELD_ACCESS: // field access
              IXFieldAccess faccess = (IXFieldAccess) right;
              // For a field access or a qualified name only the final simple name is resolved, so
              // the qualifier plays no part in the key.
              return toKeyName(left_sn, getRightConstantValue(faccess.getName()));
            case IXASTNode.QUALIFIED_NAME: // qualified name
              IXQualifiedName qn = (IXQualifiedName) right;
              return toKeyName(left_sn, getRightConstantValue(qn.getName()));
            case IXASTNode.SIMPLE_NAME: // simple name
              return toKeyName(left_sn, getRightConstantValue((IXSimpleName) right));
            }
          }
        }
      }
      // Any right side outside the listed node types, such as a method call or arithmetic, reaches
      // here and yields null.
      return null;
    }

    private String toKeyName(final IXSimpleName left, final String right) {
      // Either side being null yields null, which is how an unresolved right-hand constant drops
      // the assignment from the table.
      if (left != null && right != null) {
        return left.getIdentifier() + " = " + right; //$NON-NLS-1$
      }
      return null;
    }

    /**
     * Returns the value or qualified name of a static final field, or null.
     */
    private String getRightConstantValue(final IXSimpleName sn) {
      if (sn.isField()) {
        IXVariableBinding vb = (IXVariableBinding) sn.resolveBinding();
        if (!isNullBinding(vb)) {
          // Only fields that are both static and final count; an instance field or a non-final
          // static field returns null.
          if (XModifierUtil.isStatic(vb.getModifiers()) && XModifierUtil.isFinal(vb.getModifiers())) {
            // A reported constant gives its value's toString, so a static final int MAX = 10
            // yields "10" and size = MAX keys as "size = 10". When no constant value is reported,
            // the key uses the declaring type's qualified name, a dot and the field name.
            Object constant_value = vb.getConstantValue();
            if (constant_value != null) {
              return constant_value.toString();
            } else {
              IXTypeBinding tb = vb.getDeclaringClass();
              if (!isNullBinding(tb)) {
                return tb.getQualifiedName() + '.' + sn.getIdentifier();
              }
            }
          }
        }
      }
      return null;
    }

    /**
     * Tells whether the assignment lies directly in the given constructor and not in a nested block statement.
     */
    private boolean isInOuterScope(final String constructor_name, final IXAssignment assign) {
      // Walks up from the assignment's parent. The first IXBlockStatement met gives false, and the
      // first method declaration met decides: true only when it is a constructor whose name
      // matches. Reaching the root without meeting either also gives false.
      IXASTNode parent = assign.getParent();
      while (parent != null) {
        // method declaration
        if (parent.getNodeType() == IXASTNode.METHOD_DECLARATION) {
          // The walk stops at the nearest method declaration. An assignment inside a method of a
          // nested or anonymous type therefore ends the walk there, and is rejected unless that
          // method is itself a constructor with the same name.
          IXMethodDeclaration mdecl = (IXMethodDeclaration) parent;
          if (mdecl.isConstructor() && mdecl.getName().getIdentifier().equals(constructor_name)) {
            return true;
          } else {
            return false;
          }
        } else {
          if (parent instanceof IXBlockStatement) {
            return false;
          }
          parent = parent.getParent();
        }
      }
      return false;
    }
  }
}
