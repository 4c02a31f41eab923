/*
 * Checks each block for configured sensitive calls that lack logging next to them. build loads
 * four rule parameters into the fields. Two are two-column tables naming calls that need a log
 * before (pre) or after (post); the others are a list of regular expressions for logging method
 * names and a list of logger class names. cleanup clears all four. LogChecker walks the block's
 * statements with a three-statement window and stores offending invocations under the PRE_LOG and
 * POST_LOG attributes. LogError then turns them into messages 1 and 2.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.BV;

import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.common.model.ParameterTableUtil;
import com.ellelia.jtest.common.model.TableColumnModel;
import com.ellelia.jtest.common.model.TableColumnTextModel;
import com.ellelia.jtest.common.model.TableModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXStatement;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * ENFL
 * Reports invocations of configured methods that are not preceded (pre)
 * or followed (post) by a logging statement.
 */
public class ENFL extends LicensedJavaParameterizedRule {
  /**
   * Node attribute keys written by LogChecker and read back by LogError.
   */
  public static final String LOG_TAG = "LOG_TAG";
  public static final String PRE_LOG = "PRE_LOG";
  public static final String POST_LOG = "POST_LOG";

  /**
   * NAME holds the rule identifier; the four keys after it name the stored parameters read in
   * build.
   */
  public static final String NAME                           = "SECURITY.BV.ENFL";
  public static final String PRE_LOG_METHODS   = "PRE_LOG_METHODS";
  public static final String POST_LOG_METHODS   = "POST_LOG_METHODS";
  public static final String LOG_METHOD_EXPRESSIONS = "LOG_METHOD_EXPRESSIONS";
  public static final String LOGGER_NAMES           = "LOGGER_NAMES";

  private List<String> _preLogMethods              = null;
  private List<String> _postLogMethods              = null;
  private List<String> _logMethodExpressions = null;
  private List<String> _loggerNames          = null;

  /**
   * SEPARATOR splits the list parameters. SSP joins a declaring class and a method name into the
   * key the pre and post lists are searched with, e.g. "java.lang.Runtime#exec".
   */
  public static final String SEPARATOR = ";"; //$NON-NLS-1$
  public static final String SSP = "#"; //$NON-NLS-1$

  /**
   * With this expression, only a method named exactly log counts as logging by name.
   */
  public static final String DEFAULT_LOG_METHOD_EXPRESSIONS = "^log$"; //$NON-NLS-1$
  /**
   * Two logger class names joined by SEPARATOR; a call whose declaring class has either one in its
   * type hierarchy counts as logging.
   */
  public static final String DEFAULT_LOGGER_NAMES           = "java.util.logging.Logger;org.apache.log4j.Logger"; //$NON-NLS-1$

  /**
   * Invocations are gathered with getNodes, passing BLOCK as the type to ignore. Blocks are also
   * the head nodes, so each block gets its own check.
   */
  private final static int[] INVOCATION_TYPE  = {IXASTNode.METHOD_INVOCATION};
  private final static int[] IGNORE_TYPES     = {IXASTNode.BLOCK};
  private final static int[] BLOCKS = {IXASTNode.BLOCK};

  public static final String LOGIN = "login";
  public static final String DOAS = "doAs";
  public static final String DO_AS_PRIVELEGED = "doAsPrivileged";
  public static final String LOGOUT = "logout";

	public ENFL(JtestRuleTemplate ruleTemplate) {
		super(ruleTemplate);
	}

	@Override
	protected void build(Node headNode) {
		headNode.setNodeChecker(new LogChecker());
		headNode.setErrorDisplay(new LogError());

		// Columns 0 and 1 of each row are joined with SSP into one string. isPreLogMethod and
		// isPostLogMethod look up "qualifiedClass#method", so each row must yield a string in that
		// form.
		TableModel preTableModel = new TableModel(new TableColumnModel[] {new TableColumnTextModel(), new TableColumnTextModel()});
    preTableModel.load(this.getStringStoreValue(PRE_LOG_METHODS));
    _preLogMethods = ParameterTableUtil.getDefinitionList(preTableModel, 0, 1, SSP);

    TableModel postTableModel = new TableModel(new TableColumnModel[] {new TableColumnTextModel(), new TableColumnTextModel()});
    postTableModel.load(this.getStringStoreValue(POST_LOG_METHODS));
    _postLogMethods = ParameterTableUtil.getDefinitionList(postTableModel, 0, 1, SSP);

    // Split on SEPARATOR into regular expressions that hasLog tests against invoked method names.
    _logMethodExpressions = new ListModel(SEPARATOR).load(this.getStringStoreValue(LOG_METHOD_EXPRESSIONS)).getList();
    _loggerNames = new ListModel(SEPARATOR).load(this.getStringStoreValue(LOGGER_NAMES)).getList();
	}

  @Override
  protected void cleanup() {
    if (this._preLogMethods != null) {
      this._preLogMethods.clear();
    }
    if (this._postLogMethods != null) {
      this._postLogMethods.clear();
    }
    if (this._logMethodExpressions != null) {
      this._logMethodExpressions.clear();
    }
    if (this._loggerNames != null) {
      this._loggerNames.clear();
    }
  }


	@Override
	protected int[] getHeadNodeTypes() {
	  return BLOCKS;
	}

	private final class LogChecker implements IJavaNodeChecker {

	  @Override
	  public CheckType.CType check(Node node, IXASTNode javanode) {
      // The cast holds because only blocks are head nodes.
      List<IXStatement> statements = ((IXBlock) javanode).statements();
      List<IXMethodInvocation> preLogErrors = new ArrayList<IXMethodInvocation>();
      List<IXMethodInvocation> postLogErrors = new ArrayList<IXMethodInvocation>();

      getMethodMissingLogs(statements, preLogErrors, postLogErrors);

      // Nothing is stored when both lists are empty; otherwise both attributes are set, one of
      // which may be empty.
      if (postLogErrors.isEmpty() && preLogErrors.isEmpty()) {
	      return ICheckerType.FALSE;
	    }
      node.setAttribute(PRE_LOG, preLogErrors);
      node.setAttribute(POST_LOG, postLogErrors);

      return ICheckerType.TRUE;
	  }

    /**
     * Slides over the statements, tracking whether the previous, current and next statement logs.
     * A statement that logs itself is never reported. Otherwise its pre methods are errors unless
     * the previous statement logs, and its post methods are errors unless the next one logs. E.g.
     * take [log(..); login(); process();] with login configured as both pre and post. The pre
     * check passes thanks to the first statement, but the post check fails, so login lands only in
     * postLogErrors.
     */
    private void getMethodMissingLogs(List<IXStatement> statements,  List<IXMethodInvocation> preLogErrors, List<IXMethodInvocation> postLogErrors) {
      if (statements == null || statements.isEmpty()) {
        return;
      }

      boolean previousHasLog = false;
      // hasLog runs once per statement: the first result is computed here, and each later one is
      // shifted in from nextHasLog.
      boolean currentHasLog = hasLog(statements.get(0));
      boolean nextHasLog = false;
      int size = statements.size();

      for(int i=0;i<size; i++){
        // The last statement has no successor, so its post methods are reported unless the
        // statement logs itself.
        if (i < statements.size() - 1) {
         nextHasLog = hasLog(statements.get(i + 1));
        }else{
          nextHasLog = false;
        }

        IXStatement currentStatement = statements.get(i);
        // analyze method invocation
        if (!currentHasLog) {
          List<IXMethodInvocation> preLogMethods = new ArrayList<IXMethodInvocation>();
          List<IXMethodInvocation> postLogMethods = new ArrayList<IXMethodInvocation>();
          // A method listed in both configurations lands in both collections and can be reported
          // once per list.
          getPreLogAndPostLogMethodsInStatement(currentStatement, preLogMethods, postLogMethods);
          if (!preLogMethods.isEmpty() && !previousHasLog) {
            preLogErrors.addAll(preLogMethods);
          }
          if (!postLogMethods.isEmpty() && !nextHasLog) {
            postLogErrors.addAll(postLogMethods);
          }
        }
        // Shift the window so the next iteration sees this statement as previous and the already
        // computed successor as current.
        previousHasLog = currentHasLog;
        currentHasLog = nextHasLog;
      }
    }

    /**
     * Sorts every invocation that getNodes finds in the statement into the pre list, the post
     * list, or both, by its class#method key.
     */
    private void getPreLogAndPostLogMethodsInStatement(IXStatement statement, List<IXMethodInvocation> preLogMethods, List<IXMethodInvocation> postLogMethods) {
      final Collection<IXASTNode> methodInvocations = getNodes(INVOCATION_TYPE, IGNORE_TYPES, statement);
      for (Iterator<IXASTNode> iter = methodInvocations.iterator(); iter.hasNext();) {
        IXMethodInvocation methodInvocation = (IXMethodInvocation) iter.next();
        if (isPreLogMethod(methodInvocation)) {
          preLogMethods.add(methodInvocation);
        }
        if (isPostLogMethod(methodInvocation)) {
          postLogMethods.add(methodInvocation);
        }
      }
    }

    /**
     * Pre and post methods are skipped first, so a configured method never counts as logging, even
     * if it is a logger method or its name matches. Any other invocation logs when its declaring
     * class's hierarchy contains a configured logger name, or its name matches one of the
     * expressions.
     */
    private boolean hasLog(IXStatement statement) {
      final Collection<IXASTNode> methodInvocations = getNodes(INVOCATION_TYPE, IGNORE_TYPES, statement);
      for (Iterator<IXASTNode> iter = methodInvocations.iterator(); iter.hasNext();) {
        IXMethodInvocation methodInvocation = (IXMethodInvocation) iter.next();
        // pre/post log methods themselves are not counted as logging
        if (isPreLogMethod(methodInvocation)) {
          continue;
        }
        if (isPostLogMethod(methodInvocation)) {
          continue;
        }
        if (isLoggerMethod(methodInvocation, _loggerNames) || matchRegularExpressions(methodInvocation.getName().toString(), _logMethodExpressions)) {
          return true;
        }
      }
      return false;
    }

    /**
     * The whole type hierarchy of the declaring class is checked against each name. An unresolved
     * binding or an empty name list gives false.
     */
    private boolean isLoggerMethod(IXMethodInvocation xmi, List<String> names) {
      IXMethodBinding ixmb = xmi.resolveMethodBinding();
      if (!ENFL.isNullBinding(ixmb)) {
        IXTypeBinding ixtb = ixmb.getDeclaringClass();
        List<IXTypeBinding> hier = ixtb.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
        for (String name : names) {
          if (ixtb.isHierarchyContain(hier, name)) {
            return true;
          }
        }
      }
      return false;
    }


    /**
     * Builds the key from the declaring class's qualified name and the invoked identifier, without
     * parameter types, so all overloads share one key. E.g. any exec declared by java.lang.Runtime
     * gives "java.lang.Runtime#exec". Unresolved bindings never match.
     */
    private boolean isPostLogMethod(IXMethodInvocation methodInvocation) {
      IXMethodBinding methodInvocationBinding = methodInvocation.resolveMethodBinding();
      if (!isNullBinding(methodInvocationBinding)) {
        final StringBuilder sb = new StringBuilder();
        sb.append(methodInvocation.resolveMethodBinding().getDeclaringClass().getQualifiedName());
        sb.append(SSP);
        sb.append(methodInvocation.getName().getIdentifier());
        final String methodInvocationSymbol = sb.toString();
        if (_postLogMethods.contains(methodInvocationSymbol)) {
          return true;
        }
      }
      return false;
    }

    /**
     * Same key as isPostLogMethod, looked up in the pre list instead.
     */
    private boolean isPreLogMethod(IXMethodInvocation methodInvocation) {
      IXMethodBinding methodInvocationBinding = methodInvocation.resolveMethodBinding();
      if (!isNullBinding(methodInvocationBinding)) {
        final StringBuilder sb = new StringBuilder();
        sb.append(methodInvocation.resolveMethodBinding().getDeclaringClass().getQualifiedName());
        sb.append(SSP);
        sb.append(methodInvocation.getName().getIdentifier());
        final String methodInvocationSymbol = sb.toString();
        if (_preLogMethods.contains(methodInvocationSymbol)) {
          return true;
        }
      }
      return false;
    }

    /**
     * Returns true on the first expression that isValidRegExp accepts for the name; an empty list
     * gives false.
     */
    private boolean matchRegularExpressions(String name, List<String> regularExpressions) {
      for (String regularExpression : regularExpressions) {
        if (isValidRegExp(regularExpression, name, false)) {
          return true;
        }
      }
      return false;
    }
	}

/**
 * Turns stored invocations into errors at each invocation's position, passing the invoked method's
 * name. Pre-log ones come first with message 1, then post-log ones with message 2.
 */
private final class LogError implements IJavaErrorDisplay {

  public  List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) {
    List<IXMethodInvocation> preLogErrors = (List<IXMethodInvocation>)node.getAttribute(PRE_LOG);
    // A missing pre-log attribute is treated as an empty list.
    if (preLogErrors == null) {
      preLogErrors = new ArrayList<IXMethodInvocation>();
    }
    List<IXMethodInvocation> postLogErrors = (List<IXMethodInvocation>)node.getAttribute(POST_LOG);

    List<JtestError> errors = new ArrayList<JtestError>();
    for (Iterator<IXMethodInvocation> iter = preLogErrors.iterator(); iter.hasNext();) {
      final IXMethodInvocation errorMethod = iter.next();
      errors.add(new JtestError(getPosition(errorMethod), getErrorMessage(1, errorMethod.getName().toString())));
    }
    for (Iterator<IXMethodInvocation> iter = postLogErrors.iterator(); iter.hasNext();) {
      final IXMethodInvocation errorMethod = iter.next();
      errors.add(new JtestError(getPosition(errorMethod), getErrorMessage(2, errorMethod.getName().toString())));
    }
    return toJtestErrorArray(errors);
  }
}
}
