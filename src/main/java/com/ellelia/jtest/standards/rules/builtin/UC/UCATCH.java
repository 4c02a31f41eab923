/*
 * Reports catch clauses whose exception parameter is never referenced in the catch block, unless
 * the block holds a comment matching a configured pattern. `build` hangs two branches under the
 * catch-clause head. The first collects the parameter's simple name into the global "PARAMETER"
 * collector. The second tests the block's comments and collects block names that match that
 * parameter into "VARIABLE". `UnusedParameterChecker` accepts only an empty "VARIABLE" collection.
 * `CatchError` then drops names matching an ignore pattern and reports only clauses that have a
 * method declaration above them.
 */
package com.ellelia.jtest.standards.rules.builtin.UC;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXCStyleComment;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleLineComment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.ICollectorScope;
import com.ellelia.jtest.standards.rules.framework.java.IJavaCollectorChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.NodeCollector;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

//SUPPRESS CHECKSTYLE All
public final class UCATCH extends AbstractParameterizedRule implements IJtestLogger {
  /**
   * Marks a name in the catch block as a use of the parameter. It returns TRUE only for a
   * non-field variable whose identifier equals the first name in "PARAMETER", comparing text
   * rather than bindings. Non-name nodes give FALSE and every other name gives DONT_CARE.
   */
  private static final class VariableIsParameterChecker implements IJavaNodeChecker, IJtestLogger {
    public CheckType.CType check(final Node node, final IXASTNode javanode) {
      // make sure the node is the simple name
      final IXASTNode astnode = javanode;
      if (astnode.getNodeType() != IXASTNode.SIMPLE_NAME) {
        return FALSE;
      }

      final IXSimpleName name = (IXSimpleName) astnode;
      final IXBinding b = name.resolveBinding();
      if (isNullBinding(b) || b.getKind() != IXBinding.VARIABLE) {
        return DONT_CARE;
      }

      // the node is a variable.
      final IXVariableBinding vb = (IXVariableBinding) b;
      if (vb.isField()) {
        // fields are not parameters
        return DONT_CARE;
      }

      // the node is a method parameter
      // only if the parameter is the same name as the variable
      final NodeCollector<IXASTNode, IXCompilationUnit> pcol = Node.findCollector(PARAMETER);
      try {
        final List<IXASTNode> param = pcol.getFilteredCollector();
        if (param != null && param.size() > 0) {
          final IXSimpleName pname = (IXSimpleName) param.get(0);
          if (pname.getIdentifier().equals(name.getIdentifier())) {
            return TRUE;
          }
        }
      } catch (Exception ex) {
        error(ex);
      }

      return DONT_CARE;
    }
  }

  /**
   * Accepts names that resolve to a variable binding, so the catch parameter's own name lands in
   * "PARAMETER". Unresolved names are ignored.
   */
  private static final class ParameterChecker implements IJavaNodeChecker {
    public CheckType.CType check(final Node node, final IXASTNode javanode) {
      // parameter name is simple name node
      final IXASTNode astnode = javanode;

      if (astnode.getNodeType() != IXASTNode.SIMPLE_NAME) {
        return ICheckerType.DONT_CARE;
      }

      final IXSimpleName name = (IXSimpleName) astnode;
      final IXBinding bind = name.resolveBinding();
      if (isNullBinding(bind)) {
        return ICheckerType.DONT_CARE;
      }

      return bind.getKind() == IXBinding.VARIABLE ? ICheckerType.TRUE : ICheckerType.DONT_CARE;
    }
  }

  private final class CommentChecker implements IJavaNodeChecker {
    public CheckType.CType check(final Node node, final IXASTNode javanode) {
      // Gathers, from within the block, nodes of the two comment node types that are cast below.
      final Collection<IXASTNode> jnodes =
          getNodes(new int[] {-119, -120 }, null, javanode);
      for (IXASTNode j : jnodes) {
        // We need to remove beginning and ending comment characters
        // because we want to check for the comment body.
        String str = null;
        if (j.getNodeType() == -119) {
          // Got '/* */' comment style
          IXCStyleComment cc = (IXCStyleComment) j;
          str = cc.getBody();
        } else if (j.getNodeType() == -120) {
          IXSingleLineComment sl = (IXSingleLineComment) j;
          str = sl.getBody();
        }

        // format the comment string
        if (str != null) {
          str = str.trim(); // remove spaces from either end

          if (isValidExpression(str)) {
            return ICheckerType.FALSE;
          }
        }
      }

      return ICheckerType.TRUE;
    }

    /**
     * Any single matching pattern is enough. With an empty pattern list no comment can suppress a
     * report.
     */
    private boolean isValidExpression(final String name) {
      for (String reg_exp : _regularExpression) {
        if (isValidRegExp(reg_exp, name, true)) {
          return true;
        }
      }

      return false;
    }
  }

  private static final int[] NODE_TYPES = new int[] {IXASTNode.CATCH_CLAUSE };

  public static final String DEFAULT_REG_EXP = "ignore%5Cs%2Bexception";
  public static final String SEPARATOR = ";";

  /**
   * Collector name shared by the `paramname` node, which fills it, and
   * `VariableIsParameterChecker`, which reads it.
   */
  private static final String PARAMETER = "PARAMETER";
  private static final String VARIABLE = "VARIABLE";

  public static final String IGNORE_DEFAULT = "^ignore$";
  public static final String IGNORE_VARIABLES = "IGNORE_VARIABLES";

  /**
   * Both lists stay null until `build` runs, so the checkers and `CatchError` rely on `build`
   * having run first.
   */
  private List<String> _regularExpression = null;
  private List<String> _listIgnoreVariablesObject = null;

  public UCATCH(final JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  /**
   * Both pattern lists are reloaded from the rule settings on every build and split on ";". The
   * tree reports a catch clause when three things hold: its parameter name is collected, its block
   * has no matching comment, and its block never refers to that parameter.
   */
  protected void build(final Node head) {
    _regularExpression = new ListModel(SEPARATOR).load(getStringStoreValue("REGULAR_EXPRESSION")).getList();
    _listIgnoreVariablesObject = new ListModel(SEPARATOR).load(getStringStoreValue(IGNORE_VARIABLES)).getList();

    final Node param = new Node<IXASTNode, IXCompilationUnit>(IXASTNode.SINGLE_VARIABLE_DECLARATION, this, head.getFilePath());
    final Node paramname = new Node<IXASTNode, IXCompilationUnit>(IXASTNode.SIMPLE_NAME, this, head.getFilePath());
    paramname.setNodeChecker(new ParameterChecker());
    paramname.setCollector(PARAMETER, ICollectorScope.GLOBAL_SCOPE);

    final Node block = new Node<IXASTNode, IXCompilationUnit>(IXASTNode.BLOCK, this, head.getFilePath());
    block.setNodeChecker(new CommentChecker());

    final Node var = new Node<IXASTNode, IXCompilationUnit>(IXASTNode.SIMPLE_NAME, this, head.getFilePath());
    var.setNodeChecker(new VariableIsParameterChecker());
    var.setCollector(VARIABLE, ICollectorScope.GLOBAL_SCOPE);
    // Receives the "VARIABLE" collection, so the parameter counts as unused exactly when no name
    // in the block matched it.
    var.setCollectorChecker(UnusedParameterChecker._INSTANCE);

    head.setErrorDisplay(new CatchError());
    // The parameter branch is attached before the block branch, which is the branch that reads the
    // "PARAMETER" collector.
    head.next(param);
    param.next(paramname);
    head.next(block);
    block.next(var);
  }

  protected int[] getHeadNodeTypes() {
    return NODE_TYPES;
  }

  /**
   * A parameter name matching an IGNORE_VARIABLES pattern gives no error at all. Otherwise an
   * error is produced only when some ancestor has node type METHOD_DECLARATION, else NO_ERROR.
   */
  private final class CatchError implements IJavaErrorDisplay {
    @Override
    public List<IJtestError> getErrors(final List<IXASTNode> javanodes, final Node<IXASTNode, IXCompilationUnit> node) {
      // Works from the current catch-clause node and ignores the `javanodes` list.
      final IXASTNode javanode = node.getCurrentJavaNode();
      final IXCatchClause cc = (IXCatchClause) javanode;

      final IXSimpleName name = cc.getException().getName();
      // A match here returns null rather than `NO_ERROR`.
      if (matchesIgnoreExp(name)) {
        return null;
      }

      // report only catch clauses inside a try statement
      IXASTNode m = cc.getParent();
      // Climbs the parent chain. A catch inside a method body reaches a method declaration, while
      // one in an initializer block climbs to the root and yields `NO_ERROR`.
      while (m != null && m.getNodeType() != IXASTNode.METHOD_DECLARATION) {
        m = m.getParent();
      }
      if (m != null) {
        return Collections.singletonList(
            (IJtestError) new JtestError(getPosition(name), getErrorMessage(1, name.getIdentifier())));
      }

      return NO_ERROR;
    }

    /**
     * Tests the parameter identifier against each pattern loaded from IGNORE_VARIABLES, stopping
     * at the first match.
     */
    private boolean matchesIgnoreExp(final IXSimpleName sn) {
      final String name = sn.getIdentifier();
      for (int i = 0; i < _listIgnoreVariablesObject.size(); i++) {
        String regex = _listIgnoreVariablesObject.get(i);
        if (isValidRegExp(regex, name, true)) {
          return true;
        }
      }
      return false;
    }
  }

  /**
   * Stateless, so one shared instance serves every tree built by this rule.
   */
  private static final class UnusedParameterChecker implements IJavaCollectorChecker {
    private static final IJavaCollectorChecker _INSTANCE = new UnusedParameterChecker();

    public boolean isValidCollector(final List<IXASTNode> collector_nodes, final Node<IXASTNode, IXCompilationUnit> node) {
      // find variable usage
      if (collector_nodes.size() == 0) {
        // unused variable
        return true;
      }

      return false;
    }
  }
}
