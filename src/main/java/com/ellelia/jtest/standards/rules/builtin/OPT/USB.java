package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXArrayAccess;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXBlockStatement;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXEnhancedForStatement;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * USB: Flags string concatenations that should use a StringBuffer or
 * StringBuilder, and StringBuffer/StringBuilder appends and constructors that
 * take a concatenated argument.
 * <p><u>Property</u>: WHAT_TO_CHECK</p>
 * <p>When this property is set to MORE_THAN_ONCE then the checker flags a
 * string variable that is concatenated in more than one statement, or in a
 * single statement inside a loop when the variable is not reassigned in that
 * loop. When this property is set to ANY then every concatenation is
 * flagged.</p>
 */
public class USB extends AbstractParameterizedRule {

  public static final String MORE_THAN_ONCE = "MORE_THAN_ONCE";
  public static final String ANY = "ANY";

  public static final int MORE_THAN_ONCE_INDEX = 0;

  private final class StringConcatChecker implements IJavaNodeChecker {

    private final int _iWhatToCheck;

    // Default constructor.
    private StringConcatChecker() {
      // Read once when the checker is created; only MORE_THAN_ONCE_INDEX (0) selects the
      // loop/repeat analysis, and any other value flags every concatenation.
      _iWhatToCheck = getIntStoreValue(WHAT_TO_CHECK);
    }

    @Override
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXMethodDeclaration mdecl = (IXMethodDeclaration) javanode;
      // Both += and plain = assignments are collected here; only String-typed ones that really
      // concatenate survive the filters below.
      List/* <IXAssignment> */ assigns = mdecl.findNodes(new int[] { IXASTNode.ASSIGNMENT }); // assignments
      Map/* <Object, List<IXAssignment>> */ concats = new HashMap();
      int size = assigns.size();
      for (int i = 0; i < size; i++) {
        IXAssignment assign = (IXAssignment) assigns.get(i);
        // Check if the assignment is += or =
        IXAssignment.Operator oper = assign.getOperator();
        // Only += and = can concatenate onto a String, so other compound operators are ignored.
        if (IXAssignment.Operator.PLUS_ASSIGN.equals(oper) || IXAssignment.Operator.ASSIGN.equals(oper)) {
          IXTypeBinding tbind = assign.resolveTypeBinding();
          // An unresolved type is skipped rather than guessed, so code that does not resolve
          // produces no warning.
          if (!isNullBinding(tbind)) {
            if (IJavaCommonTypeNames.JAVA_LANG_STRING.equals(tbind.getQualifiedName())) {
              // Check the left hand side of the asisgnment.
              IXExpression lhs = RulesUtil.findExpression(assign.getLeftHandSide());
              // If the concat operator is = then we need to have the variable be
              // assigned concatenated.
              if (!IXAssignment.Operator.ASSIGN.equals(oper) || isConcatenation(assign, lhs)) {
                // The key groups concatenations of one target: the variable binding for a name, or
                // the source text for an array element, so a[i] and a[j] count as separate
                // targets.
                Object key = null;
                if (lhs instanceof IXName) {
                  IXName name = (IXName) lhs;
                  IXBinding bind = name.resolveBinding();
                  if (!isNullBinding(bind)) {
                    int ikind = bind.getKind();
                    // A name that resolves to anything other than a variable leaves key null, and
                    // the assignment is not counted.
                    if (ikind == IXBinding.VARIABLE) { // variable binding
                      key = bind;
                    }
                  }
                }
                else if (lhs.getNodeType() == IXASTNode.ARRAY_ACCESS) { // array access
                  // An array element has no binding of its own, so its text stands in as the key.
                  key = lhs.toString();
                }

                if (key != null) {
                  // Add concat to map so we can determine cases of multiple
                  // concats of same variable in different statements.
                  List/* <IXAssignment> */concatList = (List/* <IXAssignment> */) concats.get(key);
                  if (concatList == null) {
                    concatList = new ArrayList();
                    concats.put(key, concatList);
                  }
                  concatList.add(assign);
                }
              }
            }
          }
        }
      }
      Set entries = concats.entrySet();
      Iterator iter = entries.iterator();
      List errors = new ArrayList();
      JtestError err;

      while (iter.hasNext()) {
        Map.Entry entry = (Map.Entry) iter.next();
        List concatList = (List) entry.getValue();
        size = concatList.size();
        boolean addErrors = false;
        Object key = entry.getKey();
        // A binding key is replaced by the variable name for the message; array keys are already
        // text.
        if (key instanceof IXBinding) {
          key = ((IXBinding) key).getName();
        }
        if (_iWhatToCheck == MORE_THAN_ONCE_INDEX) {
          // For example, s += a; s += b; gives a list of size 2, and both assignments are flagged.
          if (size > 1) {// If size is one then it isn't being concatenated more
                         // then once.
            addErrors = true;
          }
          else if (size == 1) {
            // Check if in a loop. If in loop, and string is declared outside of
            // loop, add error.
            IXAssignment assign = (IXAssignment) concatList.get(0);
            // for, enhanced for, while and do loops
            List enclLoops = assign.getEnclosingNodes(new int[] { IXASTNode.FOR_STATEMENT,
                    IXASTNode.ENHANCED_FOR_STATEMENT, IXASTNode.WHILE_STATEMENT, IXASTNode.DO_STATEMENT });
            // A single concatenation outside any loop is never flagged in this mode.
            if (enclLoops.size() != 0) {
              // In a loop check if string v ariable declared before loop and
              // isn't altered.
              if (checkLoopSet(assign, enclLoops)) {
                // checkLoopSet returns true when the loop never resets the target, so the string
                // grows on every iteration.
                addErrors = true;
              }
            }
          }
        }
        else {// Each string concat gets a warning.
          addErrors = true;
        }

        if (addErrors) {
          for (int i = 0; i < size; i++) {
            IXAssignment curr = (IXAssignment) concatList.get(i);
            // One error per concatenating assignment, placed at its operator; a target
            // concatenated three times yields three errors.
            err = new JtestError(getPosition(curr.getXOperator()),
                                 getErrorMessage(1, key.toString()));
            errors.add(err);
          }
        }
      }

      // Runs in both modes, because append and constructor misuse does not depend on
      // WHAT_TO_CHECK.
      checkBuffersBuilders(mdecl, errors);

      if (errors.size() != 0) {
        // StringConcatError reads the list back from this attribute, so the key must match there.
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }

    // Only return true when a concatentaion is apart of the assignment and not
    // just an assignment of a string.
    private boolean isConcatenation(IXAssignment assign, IXExpression lhs) {
      // Only s = s + x qualifies; s = "a" + b is a plain assignment and must not be counted.
      IXExpression rhs = RulesUtil.findExpression(assign.getRightHandSide());
      if (rhs == null) {
        return false;
      }

      // Check if it is an infix expression.
      if (rhs.getNodeType() != IXASTNode.INFIX_EXPRESSION) {
        return false;
      }

      // Check if it is a concat.
      IXInfixExpression infExpr = (IXInfixExpression) rhs;
      if (!IXInfixExpression.Operator.PLUS.equals(infExpr.getOperator())) {
        return false;
      }

      // Check variable is first part of concat.
      IXExpression firstOper = RulesUtil.findExpression(infExpr.getLeftOperand());
      // Compared as source text, so s = s + x matches but s = x + s does not.
      if (lhs.toString().equals(firstOper.toString())) {
        return true;
      }

      return false;
    }

    /**
     * Checks if StringBuffers and StringBuilders are being used properly. If
     * <code>sb.append(x+y)</code> occurs then a warning should appear since this
     * could be replaced with <code>sb.append(x).append(y)</code>.
     *
     * If <code>new StringBuffer(x+y)</code> or <code>new StringBuilder(x+y)</code>
     * occurs then a warning should appear as well.
     * @param xmd MethodDeclaration to check for StringBuffer/Builder
     * @param errors this list will be appended to with new errors
     */
    private void checkBuffersBuilders(IXMethodDeclaration xmd, List errors) {
      String md;
      JtestError err;
      List/* <IXMethodInvocation> */ xmis = xmd.findNodes(new int[] { IXASTNode.METHOD_INVOCATION }); // method invocations

      for (Iterator iter = xmis.iterator(); iter.hasNext();) {
        IXMethodInvocation xmi = (IXMethodInvocation) iter.next();

        if (isAppendMethod(xmi)) {
          // Note that isAppendMethod returns false if resolveMethodBinding returns null
          IXExpression xe = xmi.arguments().get(0);
          if (xe.getNodeType() == IXASTNode.INFIX_EXPRESSION) { // infix expression
            IXInfixExpression xie = (IXInfixExpression)xe;
            String caller = getCaller(xmi);
            if (caller != null) {
              err = new JtestError(getPosition(xie.getXOperator()),
                                   getErrorMessage(2, caller));
              errors.add(err);
            }
          }
        }
      }

      List/* <IXClassInstanceCreation> */ xcics = xmd.findNodes(new int[] { IXASTNode.CLASS_INSTANCE_CREATION }); // class instance creations

      for (Iterator iter = xcics.iterator(); iter.hasNext();) {
        IXClassInstanceCreation xcic = (IXClassInstanceCreation) iter.next();
        IXMethodBinding ixmb = xcic.resolveConstructorBinding();
        if (isNullBinding(ixmb)) {
          continue;
        }
        IXTypeBinding ixtb = ixmb.getDeclaringClass();
        if (isStringBufferOrBuilder(ixtb)) {
          // Only the single-String constructors are checked; StringBuffer(int) and the other
          // overloads are never flagged.
          md = ixmb.getMethodDefinition(true); // true means to get parameter
                                               // types
          if ("StringBuffer(java.lang.String)".equals(md) || "StringBuilder(java.lang.String)".equals(md)) { //$NON-NLS-1$ //$NON-NLS-2$
            IXExpression xe = xcic.arguments().get(0);
            if (xe.getNodeType() == IXASTNode.INFIX_EXPRESSION) { // infix expression
              IXInfixExpression xie = (IXInfixExpression)xe;
              err = new JtestError(getPosition(xie.getXOperator()),
                                       getErrorMessage(3, ixtb.getName()));
              errors.add(err);
            }
          }
        }
      }
    }

    // Check if the loop modifies this variable.
    private boolean checkLoopSet(IXAssignment assign, List loops) {
      IXExpression left = assign.getLeftHandSide();
      String name = left.toString();
      if (name == null) {
        return true;
      }
      // Only the first loop in the enclosing list is examined.
      IXBlockStatement loop = (IXBlockStatement) loops.get(0);
      IXStatement body = RulesUtil.getBody(loop);

      if (loop instanceof IXEnhancedForStatement) {
        IXEnhancedForStatement eForLoop = (IXEnhancedForStatement)loop;
        IXSingleVariableDeclaration fParameter = eForLoop.getParameter();
        // Concatenating onto the enhanced-for variable itself starts from a new element each
        // iteration, so it is not flagged.
        if (left instanceof IXSimpleName && fParameter.getName().getIdentifier().equals(name)) {
          return false;
        }
      }

      if (body == null) {
        // With no body to search for a reset, the concatenation is flagged.
        return true;
      }

      // Get all of the possible nodes where name could be modified:
      // assignments and variable declaration fragments.
      List/* <IXASTNode> */ alteredNodes = body.findNodes(new int[] { IXASTNode.ASSIGNMENT, IXASTNode.VARIABLE_DECLARATION_FRAGMENT });

      Iterator iter = alteredNodes.iterator();
      IXASTNode node;
      String lhsStr;
      while (iter.hasNext()) {
        node = (IXASTNode) iter.next();
        if (node instanceof IXAssignment) {
          if (IXAssignment.Operator.PLUS_ASSIGN.equals(((IXAssignment) node).getOperator())) {
            // A += on any variable is another concatenation, not a reset, so it cannot clear the
            // warning.
            continue; // Add concatenation is legal.
          }
          IXExpression lhs = ((IXAssignment) node).getLeftHandSide();
          lhsStr = lhs.toString();
          if (lhsStr != null && lhsStr.equals(name)) {
            // A plain assignment such as s = "" inside the loop resets the string each iteration,
            // so no warning.
            return false;
          }
        }
        else if (node instanceof IXVariableDeclarationFragment) {
          IXVariableDeclarationFragment vdf = (IXVariableDeclarationFragment) node;
          if (vdf.getName().getIdentifier().equals(name)) {
            // A declaration with the same name inside the loop starts the variable fresh each
            // iteration.
            return false;
          }
        }
      }

      // sb could still be modified within another var, ensure that no var in the
      // array access related to this is modified
      // sb may be within an array access, (ctrls[cnt]
      if (left instanceof IXArrayAccess) {
        // For ctrls[cnt] += x, a changing index means each iteration concatenates onto a different
        // element, so no warning.
        IXArrayAccess arrayAccess = (IXArrayAccess) left;

        List/* <IXSimpleName> */ vars = left.findNodes(new int[] { IXASTNode.SIMPLE_NAME }); // simple names

        // ignore SimpleNames that make up multiple array accesses (ex. var).item (cnt) (cnt)
        while (arrayAccess.getArray() instanceof IXArrayAccess) {
          // Walk down to the innermost array expression, e.g. from a[i][j] to a, so that only
          // index names remain.
          arrayAccess = (IXArrayAccess) arrayAccess.getArray();
        }

        // ignore the array variable itself (ex. var).item (cnt)
        if (arrayAccess.getArray() instanceof IXSimpleName) {
          vars.remove(arrayAccess.getArray());
        }

        // now determine if any array variable used to access this sb is
        // modified
        for (iter = vars.iterator(); iter.hasNext();) {
          IXSimpleName var = (IXSimpleName) iter.next();
          IXBinding vBind = var.resolveBinding();
          if (!isNullBinding(vBind) && vBind instanceof IXVariableBinding) {
            if (RulesUtil.isModified((IXVariableBinding) vBind, loop, true)) {
              return false;
            }
          }
        }
      }
      return true;
    }

    // Returns possible callers: explicit classes, instances of classes,
    // literals, or types (unknown).
    private String getCaller(IXMethodInvocation xmi) {
      IXMethodBinding ixmb = xmi.resolveMethodBinding();
      if (!isNullBinding(ixmb)) {
        IXTypeBinding ixtb = ixmb.getDeclaringClass();
        // default to the name of the declaring class
        String caller = ixtb.getName();
        IXExpression xe = xmi.getExpression();
        // keep looking for a suitable localization
        while (xe != null && xe.getNodeType() == IXASTNode.METHOD_INVOCATION) { // method invocation
          xe = ((IXMethodInvocation)xe).getExpression();
        }
        if (xe instanceof IXName) {
          // Only a name replaces the default; any other receiver keeps the declaring class name.
          caller = xe.toString();
        }
        return caller;
      }
      return null;
    }

    private boolean isAppendMethod(IXMethodInvocation xmi) {
      IXMethodBinding ixmb = xmi.resolveMethodBinding();
      if (!isNullBinding(ixmb)) {
        String md = ixmb.getMethodDefinition(true); // true means to get
                                                    // parameter types
        if ("append(java.lang.String)".equals(md)) {
          IXTypeBinding ixtb = ixmb.getDeclaringClass();
          return isStringBufferOrBuilder(ixtb);
        }
      }
      return false;
    }
    
    private boolean isStringBufferOrBuilder(IXTypeBinding ixtb) {
      String qn = ixtb.getQualifiedName();
      if ("java.lang.StringBuffer".equals(qn) || "java.lang.StringBuilder".equals(qn)) { //$NON-NLS-1$ //$NON-NLS-2$
        return true;
      }
      return false;
    }
    
  }

  // method declarations
  private static final int[] METH_DECLS = { IXASTNode.METHOD_DECLARATION };

  /** Name of the property that selects what to check. */
  public static final String WHAT_TO_CHECK = "WHAT_TO_CHECK";

  /**
   * Constructor.
   * @param ruleTemplate RuleTemplate
   */
  public USB(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return METH_DECLS;
  }

  @Override
  protected void build(Node head_node) {
    head_node.setNodeChecker(new StringConcatChecker());
    head_node.setErrorDisplay(new StringConcatError());
  }

  private static final class StringConcatError implements IJavaErrorDisplay {

    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public List<IJtestError> getErrors(List<IXASTNode> javanodes,
                                       Node<IXASTNode, IXCompilationUnit> node) {
      List<JtestError> errors = (List) node.getAttribute("ERRORS");
      return toJtestErrorArray(errors);
    }
  }
}
