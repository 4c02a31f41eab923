/*
 * Flags methods of a concrete class that add nothing to the method they override. A method is
 * flagged when its body only calls the same-named super method with its own parameters, or when
 * its body matches the overridden method's body statement for statement. `build` puts
 * `MethodChecker` on each type-declaration head node. The checker appends one `JtestError` per
 * flagged method to `_errors` and stores that list on the node under "ERROR". `MethodError` later
 * reads the list back from that attribute. Message 1 is used for a plain super delegation and
 * message 2 for a copied body.
 */
package com.ellelia.jtest.standards.rules.builtin.UC;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.BigFileException;
import com.ellelia.jtest.parser.api.exception.ParseException;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXExpressionStatement;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXParenthesizedExpression;
import com.ellelia.jtest.parser.api.java.IXReturnStatement;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXPackageBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

//SUPPRESS CHECKSTYLE All
public final class SO extends JavaRule implements IJtestLogger {
  /**
   * Each method gets two tests in turn. The copied-body test runs only when the method is not a
   * single delegating statement.
   */
  private final class MethodChecker implements IJavaNodeChecker, IJtestLogger {
    /**
     * Errors from every `check` call are appended here, and `check` stores this same list object
     * on the node rather than a fresh one.
     */
    private final List<JtestError> _errors = new ArrayList<JtestError>();

    /**
     * The head node type is TYPE_DECLARATION, so this cast depends on that registration.
     * Interfaces are skipped. Returns TRUE only when some error exists, and then stores the whole
     * _errors list under "ERROR" for MethodError.
     */
    public CheckType.CType check(final Node node, final IXASTNode javanode) {
      final IXTypeDeclaration classDeclaration = (IXTypeDeclaration) javanode;

      if (classDeclaration.isInterface()) {
        return FALSE;
      }

      final IXMethodDeclaration[] methodList = classDeclaration.getMethods();
      // check method statements
      for (int i = 0; i < methodList.length; i++) {
        final IXMethodDeclaration method = methodList[i];
        final int modifier = method.getModifiers();
        // Only concrete, non-constructor methods reach the body tests; a method whose body is
        // still null is skipped just below.
        if (method.isConstructor() || XModifierUtil.isAbstract(modifier) || XModifierUtil.isNative(modifier)) {
          continue;
        }
        final IXBlock body = method.getBody();
        if (body != null) {
          // Flattening first means `{ { super.m(a); } ; }` counts as one statement, so the
          // delegation test still recognizes it.
          final List<IXStatement> statementList = filterBlock(new ArrayList<IXStatement>(), body.statements());
          // For example, `void m(int a) { super.m(a); }` flattens to one statement and
          // `checkOverriden` accepts it, giving message 1. A longer body, or one that fails the
          // test, goes on to the comparison with the overridden body.
          if (statementList.size() == 1 && checkOverriden(statementList.get(0), method)) {
            JtestError error =
                new JtestError(getPosition(method.getName()), getErrorMessage(1, method.getName().getIdentifier()));
            _errors.add(error);
          } else if (isSameImplAsOverridden(statementList, method)) {
            JtestError error =
                new JtestError(getPosition(method.getName()), getErrorMessage(2, method.getName().getIdentifier()));
            _errors.add(error);
          }
        }
      }

      // With nothing found, FALSE is returned and the "ERROR" attribute is left unset.
      if (_errors.size() == 0) {
        return FALSE;
      }
      node.setAttribute("ERROR", _errors);
      return TRUE;
    }

    /**
     * Returns true only for `super.name(p1, ..., pn);` or `return super.name(p1, ..., pn);`. The
     * call must use the enclosing method's name and pass its own parameters in order, the call
     * must resolve, and the modifiers must not differ from the super method's.
     */
    private boolean checkOverriden(final IXStatement statement, final IXMethodDeclaration methodDeclaration) {
      if (statement.getNodeType() != IXASTNode.EXPRESSION_STATEMENT
          && statement.getNodeType() != IXASTNode.RETURN_STATEMENT) {
        return false;
      }

      IXExpression expression;
      if (statement.getNodeType() == IXASTNode.RETURN_STATEMENT) {
        expression = ((IXReturnStatement) statement).getExpression();
        // A bare `return;` carries no call, so it cannot be a delegation.
        if (expression == null) {
          return false;
        }

        // Unwrap any parenthesized expressions
        while (expression.getNodeType() == IXASTNode.PARENTHESIZED_EXPRESSION) {
          expression = ((IXParenthesizedExpression) expression).getExpression();
        }
      } else {
        expression = ((IXExpressionStatement) statement).getExpression();
      }

      if (expression.getNodeType() != IXASTNode.SUPER_METHOD_INVOCATION) {
        return false;
      }

      final IXSuperMethodInvocation method = (IXSuperMethodInvocation) expression;
      // Names are compared as text. Overloads sharing the name are separated only by the argument
      // check and the resolved binding.
      if (!method.getName().toString().equals(methodDeclaration.getName().toString())) {
        return false;
      }

      if (!signatureMatch(method.arguments(), methodDeclaration.parameters())) {
        return false;
      }

      final IXMethodBinding mbind = method.resolveMethodBinding();
      // An unresolved super call is not reported, because its modifiers cannot be compared.
      if (isNullBinding(mbind)) {
        return false;
      }
      // A delegating method that changes modifiers is kept, so the delegation is not reported.
      if (increasesVisibility(mbind, methodDeclaration)) {
        return false;
      }

      return true;
    }

    /**
     * Appends to statementList and returns it. Nested blocks are expanded recursively in source
     * order and empty statements are dropped, so both bodies are normalized the same way before
     * they are compared.
     */
    private List<IXStatement> filterBlock(final List<IXStatement> statementList,
        final List<IXStatement> expandList) {
      for (final IXStatement nextStatement : expandList) {
        if (nextStatement.getNodeType() == IXASTNode.BLOCK) {
          // Let's expand embedded blocks
          filterBlock(statementList, ((IXBlock) nextStatement).statements());
        } else if (nextStatement.getNodeType() != IXASTNode.EMPTY_STATEMENT) {
          // skip empty statements
          statementList.add(nextStatement);
        }
      }

      return statementList;
    }

    /**
     * Returns true when some name in the overridden statement resolves to a binding that no name
     * in the current statement resolves to, unless that binding is a local variable or parameter.
     * Example: both bodies read `return count;`, but each `count` is a different field, so this is
     * true and the copy is not reported.
     */
    private boolean hasDifferentVariableRef(final IXStatement stmt, final IXStatement overStmt) {
      // Find bindings from the Method's implementation
      List<IXSimpleName> sns = stmt.findNodes(new int[]{IXASTNode.SIMPLE_NAME });
      Set<IXBinding> binds = new HashSet<IXBinding>();
      int size = sns.size();
      for (int i = 0; i < size; i++) {
        final IXSimpleName sn = sns.get(i);
        IXBinding bind = sn.resolveBinding();
        if (!isNullBinding(bind)) {
          binds.add(bind);
        }
      }

      // Validate variable references in the Super Method
      sns = overStmt.findNodes(new int[]{IXASTNode.SIMPLE_NAME });
      size = sns.size();
      for (int i = 0; i < size; i++) {
        final IXSimpleName sn = sns.get(i);
        IXBinding bind = sn.resolveBinding();
        if (!isNullBinding(bind) && !binds.contains(bind)) {
          // A differing binding that is not a variable, such as a type or method, always counts as
          // a difference. A differing variable counts only when it is a field.
          if (bind.getKind() == IXBinding.VARIABLE) {
            // See if this is a reference to a field
            final IXVariableBinding vbind = (IXVariableBinding) bind;
            if (!vbind.isField()) {
              continue;
            }
          }

          return true;
        }
      }

      return false;
    }

    /**
     * Returns true when the modifier bits differ at all, so any change blocks the report, not just
     * a visibility change. With identical protected modifiers it also returns true when the two
     * declaring classes are in different packages.
     */
    private boolean increasesVisibility(final IXMethodBinding superBind, final IXMethodDeclaration currDecl) {
      final int currMods = currDecl.getModifiers();
      final int superMods = superBind.getModifiers();
      if (currMods != superMods) {
        return true;
      }
      // Identical modifiers without protected need no further checks.
      if (!XModifierUtil.isProtected(currMods)) {
        return false;
      }

      // Current's method visibility is 'protected', so overridden method
      // could have a different visibilities.

      final IXMethodBinding currBind = currDecl.resolveBinding();
      if (isNullBinding(currBind)) {
        return false;
      }

      final IXTypeBinding declaringClass = currBind.getDeclaringClass();
      final IXTypeBinding superDeclaringClass = superBind.getDeclaringClass();
      // If either declaring class cannot be resolved, the modifiers are treated as unchanged.
      if (declaringClass == null || superDeclaringClass == null) {
        return false;
      }

      final IXPackageBinding declaringClassPackage = declaringClass.getPackage();
      if (declaringClassPackage == null) {
        warn(MessageFormat.format("Got null package for class: {0}", declaringClass));
        return false;
      }

      // Example: `a.B.m` and `c.A.m`, both protected, have unequal package bindings, so the result
      // is true and no error is raised.
      return !declaringClassPackage.equals(superDeclaringClass.getPackage());
    }

    /**
     * Resolves the overridden method and loads its declaration, which may require parsing another
     * file. It flattens that body the same way as the current one. It then requires equal
     * statement counts and, pair by pair, equal whitespace-free text with no differing variable
     * references.
     */
    private boolean isSameImplAsOverridden(final List<IXStatement> stmts, final IXMethodDeclaration mdecl) {
      final IXMethodBinding mbind = mdecl.resolveBinding();
      if (isNullBinding(mbind)) {
        return false;
      }

      final IXMethodBinding overridden = mbind.getOverriddenMethodBinding(false, false);
      if (isNullBinding(overridden)) {
        return false;
      }

      IXMethodDeclaration overDecl = null;
      // If the overridden declaration cannot be loaded because its file is too big or fails to
      // parse, the method is simply not reported.
      try {
        overDecl = overridden.getMethodDeclaration();
      } catch (BigFileException e) {
        return false;
      } catch (ParseException e) {
        return false;
      }
      if (overDecl == null) {
        return false;
      }

      // An overridden method without a body, such as an abstract one, gives nothing to compare.
      final IXBlock body = overDecl.getBody();
      if (body == null) {
        return false;
      }

      final List<IXStatement> overStmts = filterBlock(new ArrayList<IXStatement>(), body.statements());
      if (stmts.size() != overStmts.size()) {
        return false;
      }

      final int size = stmts.size();
      for (int i = 0; i < size; i++) {
        final IXStatement stmt = stmts.get(i);
        final IXStatement overStmt = overStmts.get(i);

        // Removing whitespace makes `a + b` and `a+b` compare equal, so formatting alone does not
        // hide a copy.
        final String stmtStr = stmt.toString().replaceAll(SPACE_RE, ""); // get rid of white spaces
        final String overStmtStr = overStmt.toString().replaceAll(SPACE_RE, ""); // get rid of white spaces
        if (!stmtStr.equals(overStmtStr)) {
          return false;
        }

        if (hasDifferentVariableRef(stmt, overStmt)) {
          // The same expression, but it refers to different variables in super method
          return false;
        }
      }

      return true;
    }

    /**
     * Each argument, after unwrapping parentheses, must be a simple name equal in text to the
     * parameter at the same position. For `m(int a, int b)`, `super.m(b, a)` fails at index 0 and
     * `super.m(a + 0)` fails as not a simple name. No arguments and no parameters gives true.
     */
    private boolean signatureMatch(final List<IXExpression> arguments,
        final List<IXSingleVariableDeclaration> parameters) {
      if (arguments.size() != parameters.size()) {
        return false;
      }

      final int size = arguments.size();
      for (int i = 0; i < size; i++) {
        // Unwrap any parenthesized expressions
        IXExpression currentArgument = arguments.get(i);
        while (currentArgument.getNodeType() == IXASTNode.PARENTHESIZED_EXPRESSION) {
          currentArgument = ((IXParenthesizedExpression) currentArgument).getExpression();
        }

        if (currentArgument.getNodeType() != IXASTNode.SIMPLE_NAME) {
          return false;
        }

        final IXSingleVariableDeclaration currentParameter = parameters.get(i);
        if (!currentParameter.getName().getIdentifier().equals(((IXSimpleName) currentArgument).getIdentifier())) {
          return false;
        }
      }

      return true;
    }

    /**
     * Matches a single whitespace character; `replaceAll` removes every occurrence.
     */
    private static final String SPACE_RE = "\\s";
  }

  /**
   * Returns whatever list `check` stored, so it depends on `check` having returned TRUE for the
   * same node.
   */
  private static final class MethodError implements IJavaErrorDisplay {
    public List<IJtestError> getErrors(final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node) {
      return toJtestErrorArray((List) node.getAttribute("ERROR"));
    }
  }

  public SO(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  /**
   * Only the head node is configured, and all the analysis happens inside `MethodChecker`.
   */
  protected void build(final Node head_node) {
    head_node.setNodeChecker(new MethodChecker());
    head_node.setErrorDisplay(new MethodError());
  }

  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }

  private static final int[] NODE_TYPES = new int[] {IXASTNode.TYPE_DECLARATION };
}
