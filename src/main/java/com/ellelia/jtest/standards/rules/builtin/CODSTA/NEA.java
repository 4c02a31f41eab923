package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXForStatement;
import com.ellelia.jtest.parser.api.java.IXScopeBlock;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.ICollectorScope;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * <p>
 * Class contains CODSTA.NEA implementation.
 * </p>
 * 
 * <h3>The rule syntax</h3>
 * 
 * <pre>CODSTA.NEA: Nested and Embedded Assignments</pre>
 * 
 * <h3>Rationale</h3>
 * 
 * Nested assignments cause side-effects, make the code hard to read and decrease code
 * maintainability. They should be replaced by a set of distinct assignments.
 * 
 * <h3>Parameters</h3>
 * 
 * <ul>
 * <li><b>CHECK_NESTED</b>: report assignments nested in other assignments.</li>
 * <li><b>CHECK_EMBEDDED</b>: report embedded assignments.</li>
 * <li><b>CHECK_NON_SIMPLE</b>: report assignments used inside other expressions or statements,
 * except the initializers and updaters of a for loop.</li>
 * </ul>
 */
public final class NEA extends AbstractParameterizedRule {

  //
  // NODE TYPES
  //
  private final static int[] ASSIGNS = {IXASTNode.ASSIGNMENT};

  // COLLECTOR NAME
  /**
   * Name of the marker attribute (value "true") set on errors reported for nested assignments.
   * This is mainly used for filters.
   */
  public static final String NESTED_ASSIGNMENT = "NESTED_ASSIGNMENT";
  /**
   * Collector key registered with local scope in build.
   */
  private final static String ASSIGN = "ASSIGNMENT";
  
  public static final String CHECK_NESTED = "CHECK_NESTED"; //$NON-NLS-1$
  public static final String CHECK_EMBEDDED = "CHECK_EMBEDDED"; //$NON-NLS-1$
  public static final String CHECK_NON_SIMPLE = "CHECK_NON_SIMPLE"; //$NON-NLS-1$
  
  public static final boolean CHECK_NESTED_DEFAULT = true;
  public static final boolean CHECK_EMBEDDED_DEFAULT = false;
  public static final boolean CHECK_NON_SIMPLE_DEFAULT = false;

  /**
   * These stay false until build copies the stored parameter values, so check must run only after
   * build.
   */
  private boolean _checkNested = false;
  private boolean _checkEmbedded = false;
  private boolean _checkNonSimple = false;
  /**
   * Default Jtest constructor.
   * 
   * @param ruleTemplate
   *          {@link JtestRuleTemplate} instance.
   */
  public NEA(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  /**
   * The parameters are read on every build. The checker reads these fields at check time rather
   * than capturing them.
   */
  protected void build(Node head_node) {
    head_node.setNodeChecker(new AssigmentChecker());
    head_node.setCollector(ASSIGN,ICollectorScope.LOCAL_SCOPE);
    head_node.setErrorDisplay(new AssignmentError());
    _checkNested = getBooleanStoreValue(CHECK_NESTED);
    _checkEmbedded = getBooleanStoreValue(CHECK_EMBEDDED);
    _checkNonSimple = getBooleanStoreValue(CHECK_NON_SIMPLE);
  }
  
  protected int[] getHeadNodeTypes() {
    return ASSIGNS;
  }
  
  //
  // NODE CHECKERS
  //
  
  private final class AssigmentChecker implements IJavaNodeChecker {

    /**
     * Walks up from the assignment through expression and scope-block ancestors and stops at the
     * first other node. Nested classification wins over embedded and non-simple, because those two
     * only fill errorType while it is still _NA. Whenever isNested becomes true,
     * nearestEmbeddedOrNestedAssigmentParent is non-null, which ErrorInfo.equals and hashCode
     * depend on.
     */
    public CheckType.CType check(Node nd, IXASTNode javanode) {
      IXAssignment assignment = (IXAssignment) javanode;
      
      IXASTNode node = assignment.getParent();
      boolean isNested = false;
      int errorType = ErrorInfo._NA;
      IXASTNode nearestEmbeddedOrNestedAssigmentParent = null;
      IXASTNode childAssignment = assignment;
      while (node != null) {
        if (_checkNested) {
          // The walk does not stop here, so every higher ASSIGNMENT ancestor overwrites the
          // recorded node. The outermost one on the chain is the one reported. A
          // VARIABLE_DECLARATION_FRAGMENT is recorded and stops the walk at once.
          if (node.getNodeType() == IXASTNode.ASSIGNMENT) {
            isNested = true;
            errorType = ErrorInfo._NESTED_ASSIGNMENT;
            nearestEmbeddedOrNestedAssigmentParent = node;
          }
          else if (node.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {
            isNested = true;
            errorType = ErrorInfo._NESTED_ASSIGNMENT;
            nearestEmbeddedOrNestedAssigmentParent = node;
            break;
          }
        }

        if (_checkEmbedded) {
          if ((node.getNodeType() == IXASTNode.INFIX_EXPRESSION)
              || (node.getNodeType() == IXASTNode.CONDITIONAL_EXPRESSION)) {
            isNested = true;
            // An earlier nested result is kept. The walk still stops here.
            if (errorType == ErrorInfo._NA) {
              errorType = ErrorInfo._EMBEDDED_ASSIGNMENT;
              nearestEmbeddedOrNestedAssigmentParent = node;
            }
            break;
          }
        }

        // node types in which an assignment is not a simple one
        if (_checkNonSimple) {
          if ((node.getNodeType() == IXASTNode.METHOD_INVOCATION)
              || (node.getNodeType() == IXASTNode.DO_STATEMENT)
              || (node.getNodeType() == IXASTNode.IF_STATEMENT)
              || (node.getNodeType() == IXASTNode.ASSERT_STATEMENT)
              || (node.getNodeType() == IXASTNode.CONSTRUCTOR_INVOCATION)
              || (node.getNodeType() == IXASTNode.RETURN_STATEMENT)
              || (node.getNodeType() == IXASTNode.SUPER_CONSTRUCTOR_INVOCATION)
              || (node.getNodeType() == IXASTNode.SWITCH_STATEMENT)
              || (node.getNodeType() == IXASTNode.THROW_STATEMENT)
              || (node.getNodeType() == IXASTNode.WHILE_STATEMENT)) {
            isNested = true;
            if (errorType == ErrorInfo._NA) {
              // Reports the node just below the offending ancestor. This is the assignment itself
              // or the expression or scope block wrapping it on the path.
              nearestEmbeddedOrNestedAssigmentParent = childAssignment;
              errorType = ErrorInfo._NOT_SIMPLE_ASSIGNMENT;
            }
            break;
          }
        }
        
        if (_checkNonSimple) {
          // contains compares against the assignment node itself. An assignment listed directly in
          // the for updaters or initializers is exempt, while one wrapped inside another
          // expression there is not in those lists and is reported.
          if ((node.getNodeType() == IXASTNode.FOR_STATEMENT)
              && !((IXForStatement) node).updaters().contains(assignment)) {
            if (!((IXForStatement) node).initializers().contains(assignment)) {
              isNested = true;
              if (errorType == ErrorInfo._NA) {
                nearestEmbeddedOrNestedAssigmentParent = childAssignment;
                errorType = ErrorInfo._NOT_SIMPLE_ASSIGNMENT;
              }
              break;
            }
          }
        }
        
        // we need to break traversing when reached any other type except:
        // - expression
        // - scope block node
        if ((node instanceof IXExpression) || (node instanceof IXScopeBlock)) {
          // Remember the current node as the child before climbing, for the non-simple position
          // above.
          childAssignment = node;
          node = node.getParent();
          continue;
        }
        // rest
        break;
      }
      if (isNested) {
        // Results accumulate in one set on the node. Equal ErrorInfo entries (same node and type)
        // are stored only once.
        Set<ErrorInfo> set = (Set<ErrorInfo>) nd.getAttribute("ERROR");
        if (set == null) {
          set = new HashSet<ErrorInfo>();
        }
        set.add(new ErrorInfo(nearestEmbeddedOrNestedAssigmentParent, errorType));
        nd.setAttribute("ERROR", set);
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }    
  }

  //
  // ERROR INFO
  // 

  private static class ErrorInfo {

    private static final int _NA = 0;
    private static final int _NESTED_ASSIGNMENT = 1;
    private static final int _EMBEDDED_ASSIGNMENT = 2;
    private static final int _NOT_SIMPLE_ASSIGNMENT = 3;
    private final IXASTNode _errorAssignment;
    private final int _errorType;

    /**
     * errorNode must be non-null, since equals and hashCode dereference it.
     */
    ErrorInfo(IXASTNode errorNode, int errorType) {
      _errorAssignment = errorNode;
      _errorType = errorType;
    }
    
    public boolean equals(Object o) {
      if (o == null) {
        return false;
      }
      if (!(o instanceof ErrorInfo)) {
        return false;
      }
      if (((ErrorInfo) o)._errorAssignment.equals(_errorAssignment) && ((ErrorInfo) o)._errorType == _errorType) {
        return true;
      }
      return false;
    }
    
    public int hashCode() {
      // Consistent with equals: it combines the same two fields.
      return _errorAssignment.hashCode() + _errorType;
    }
  }
  
  //
  // ERROR DISPLAY
  //

  private final class AssignmentError implements IJavaErrorDisplay {

    /**
     * Emits one error per recorded ErrorInfo, in HashSet iteration order, which is unspecified. A
     * missing attribute yields an empty result.
     */
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
      Set<ErrorInfo> set = (Set<ErrorInfo>) node.getAttribute("ERROR");
      List<JtestError> errors = new ArrayList<JtestError>();
      if (set != null) {
        Iterator<ErrorInfo> iterator = set.iterator();
        while (iterator.hasNext()) {
          ErrorInfo nested = iterator.next();
          JtestError error = new JtestError(getPosition(nested._errorAssignment),
              getErrorMessage(nested._errorType));
          // Only nested reports get the marker attribute used by filters.
          if (nested._errorType == ErrorInfo._NESTED_ASSIGNMENT) {
            error.addExtraMarkerAttribute(NESTED_ASSIGNMENT, "true");
          }
          errors.add(error);
        }
      }
      return toJtestErrorArray(errors);
    }

  }
  
}
