package com.ellelia.jtest.standards.rules.builtin.MOBILE.J2ME;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXThisExpression;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XDomUtil;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This rule finds methods that access a field of their own class more than
 * seven times.
 * <p>
 * These accesses can be reduced by caching the field in a local variable.
 * <p>
 *
 * A compound assignment to a field counts as two accesses, since the field is
 * both read and written.
 * <p>
 *
 */
public class EAOF extends JavaRule implements IJavaNodeChecker, IJavaErrorDisplay {

  /**
   * The maximum number of accesses to a single field each method is allowed
   * to perform. This rule reports fields accessed more often than this number.
   */
  public final static int MAXIMUM_NUMBER_OF_FIELD_ACCESSES = 7;
  private final static int DEFAULT_MESSAGE = 1;

  // simple name nodes
  private static final int[] HEAD_NODE_TYPES = new int[] {
                                                          IXASTNode.SIMPLE_NAME,
  };

  /**
   * Access counts keyed by method text and field name. The map is created in build and emptied in
   * cleanup, so counts do not carry between runs.
   */
  private Map<String, Integer> _accessCount = null;

  /**
   * Constructor for EAOF.
   */
  public EAOF( JtestRuleTemplate ruleTemplate ) {
    super( ruleTemplate );
  }

  protected int[] getHeadNodeTypes() {
    return HEAD_NODE_TYPES;
  }

  protected void build(final Node<IXASTNode, IXCompilationUnit> headNode) {
    _accessCount = new HashMap<String, Integer>();
    headNode.setNodeChecker(this);
    headNode.setErrorDisplay(this);
  }

  @Override
  protected void cleanup() {
    if( _accessCount != null ) {
      _accessCount.clear();
    }
  }

  public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javaNode)
      throws Exception {
    IXASTNode astNode = javaNode;
    if(astNode instanceof IXSimpleName) {
      IXSimpleName name = (IXSimpleName)astNode;
      // Names that declare a variable, including the field's own declaration, are not accesses.
      if( !name.isDeclaration() ) {
        IXBinding binding = name.resolveBinding();
        if( !isNullBinding(binding) && binding instanceof IXVariableBinding ) {
          IXVariableBinding variable = (IXVariableBinding)binding;
          if( variable.isField() ) {

            IXTypeBinding declaringClass = variable.getDeclaringClass();
            IXASTNode containingType = name.getContainingType();
            if(containingType == null) {
              return ICheckerType.FALSE;
            }

            IXTypeBinding type = XDomUtil.getTypeBinding(containingType);
            // Only fields declared by the type that contains the name are counted. Inherited
            // fields and fields of other classes are skipped.
            if( !isNullBinding(declaringClass) && declaringClass.equals(type) ) {

              IXMethodDeclaration method = name.getEnclosingMethod();

              // Names outside any method, such as those in field initializers, are not counted.
              // Every access after the seventh is reported separately, so nine accesses to one
              // field in one method give two reports.
              if( (method != null) && (access(method, name) > MAXIMUM_NUMBER_OF_FIELD_ACCESSES) ) {
                return ICheckerType.TRUE;
              }
            }
          }
        }
      }
    }

    return ICheckerType.FALSE;
  }

  public List<IJtestError> getErrors(final List<IXASTNode> javaNodes,
                                     final Node<IXASTNode, IXCompilationUnit> node)
      throws Exception {
    List<JtestError> errors = new ArrayList<JtestError>();

    if( javaNodes.size() > 0 ) {
      // This cast relies on check returning TRUE only for simple names.
      IXSimpleName name = (IXSimpleName)javaNodes.get(0);
      String message = getErrorMessage(DEFAULT_MESSAGE, name.getIdentifier());
      errors.add(new JtestError(name.getStartLine(),
                               name.getStartColumn(),
                               name.getEndLine(),
                               name.getEndColumn(),
                               message));
    }
    return toJtestErrorArray(errors);
  }

  /**
   * Update the access-counter to a given field in a given method and return
   * the current number of accesses.
   */
  private final int access(final IXMethodDeclaration method, final IXSimpleName field) {

    // just a simple read operation
    int count = 1;

    IXExpression expression = field;
    IXASTNode parent = field.getParent();

    // Step up from "x" to "this.x" so that the left-hand-side test below also matches "this.x +=
    // 1".
    if( parent instanceof IXFieldAccess
        && ( ( (IXFieldAccess)parent ).getExpression() instanceof IXThisExpression ) ) {
      expression = (IXExpression)parent;
      parent = parent.getParent();
    }

    if( parent instanceof IXAssignment ) {
      // a compound assignment to the field both reads and writes it
      IXAssignment assignment = (IXAssignment)parent;
      // A plain "=" counts once and "x += 1" counts twice. "x++" is not an assignment, so it
      // counts once.
      if( !IXAssignment.Operator.ASSIGN.equals(assignment.getOperator())
          && assignment.getLeftHandSide().equals(expression) ) {
        count++;
      }
    }
    String key = method.toString() + '#' + field;
    Integer value = _accessCount.get(key);
    if( value == null ) {
      value = count;
    }
    else {
      // Running total including this access, returned for the threshold test in check.
      value = value + count;
    }

    _accessCount.put(key, value);

    return value;
  }

}
