/*
 * Flags logging calls that have a method invocation inside their argument list but are not under
 * an if-statement whose condition checks the logging level. build loads the configured method
 * lists and the per-level on/off switches into instance fields, which the inner checker reads for
 * every method-invocation node. The checker first decides whether the call logs at a level the
 * user chose to check: log4j, java.util.logging or a custom method list. It then looks for nested
 * invocations in the call's parentheses, and finally examines the enclosing if-statement's
 * condition for a level check, either a direct call or a variable assigned from one. The error
 * display reports the violation at the name of the logging method.
 */
package com.ellelia.jtest.standards.rules.builtin.OPT;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.exception.NullBindingException;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXIfStatement;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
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
import com.ellelia.jtest.standards.rules.framework.java.util.LoggingUtil;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *	Rule that flags logging calls with method invocations in their arguments
 *	that are not guarded by a logging level check.
 */
public class CLL extends AbstractParameterizedRule implements IJtestLogger
{
  /**
   * Level names act as keys into the index maps below and as store keys for the matching on/off
   * settings.
   */
  public static final String FINEST = "FINEST".intern();
  public static final String FINER = "FINER".intern();
  public static final String FINE = "FINE".intern();
  public static final String CONFIG = "CONFIG".intern();
  public static final String WARNING = "WARNING".intern();
  /**
   * WARNING_UTIL and INFO_UTIL are used only as store keys, so the java.util WARNING and INFO
   * levels get settings separate from log4j's; the java.util map still keys those levels by
   * WARNING and INFO.
   */
  public static final String WARNING_UTIL = "WARNING_UTIL";
  public static final String SEVERE = "SEVERE".intern();
  public static final String TRACE = "TRACE".intern();
  public static final String DEBUG = "DEBUG".intern();
  public static final String INFO_UTIL = "INFO_UTIL".intern();
  public static final String INFO = "INFO".intern();
  public static final String WARN = "WARN".intern();
  public static final String ERROR = "ERROR".intern();
  public static final String FATAL = "FATAL".intern();
  
  /**
   * Store keys for two ';'-separated lists whose entries have the form type#method, with each half
   * matched as a regular expression in contains.
   */
  public static final String LEVEL_CHECK_METHS = "LEVEL_CHECK_METHS";
  public static final String LOGGING_METHS = "LOGGING_METHS" ;
  public static final String SEPARATOR = ";";
  
  public static final String DEFAULT_LOG_METHS = "";

  public static final String DEFAULT_CHECK_METHS = "";
  
  // method invocation nodes
  static final int[] METH_INVS = {
    IXASTNode.METHOD_INVOCATION
  };
  
  /**
   * Slots in _log4JBooleanParams, from the most severe level (FATAL at 0) down to TRACE at 5; the
   * map below must use the same indexes.
   */
  public static final int FATAL_INDEX = 0;
  public static final int ERROR_INDEX = 1;
  public static final int WARN_INDEX = 2;
  public static final int INFO_INDEX = 3;
  public static final int DEBUG_INDEX = 4;
  public static final int TRACE_INDEX = 5;
  
  /**
   * Slots in _utilBooleanParams, from SEVERE at 0 down to FINEST at 6.
   */
  public static final int SEVERE_INDEX = 0;
  public static final int WARN_UTIL_INDEX = 1;
  public static final int INFO_UTIL_INDEX = 2;
  public static final int CONFIG_INDEX = 3;
  public static final int FINE_INDEX = 4;
  public static final int FINER_INDEX = 5;
  public static final int FINEST_INDEX = 6;
  
  /**
   * Equal to the entry counts of the two index maps, which build uses to size the arrays.
   */
  public static final int NUM_LOG4J_PARAMS = 6;
  
  public static final int NUM_UTIL_PARAMS = 7;
  
  public static final String LOG_4J = "LOG_4J";
  public static final String UTIL_LOG = "UTIL_LOG";
  public static final String LOG_LEVELS = "LOG_LEVELS";
  public static final String CUSTOM_LOGS = "CUSTOM_LOGS";
  
  /**
   * Translates a level name returned by LoggingUtil into its slot in the matching boolean array;
   * both maps become unmodifiable once the static block finishes.
   */
  static final Map<String, Integer> _INDEX_MAP_LOG4J;
  static final Map<String, Integer> _INDEX_MAP_UTIL;
  static {
    Map<String, Integer> LOG4J_LEVELS = new HashMap<String, Integer>();
    LOG4J_LEVELS.put(FATAL, FATAL_INDEX);
    LOG4J_LEVELS.put(ERROR, ERROR_INDEX);
    LOG4J_LEVELS.put(WARN, WARN_INDEX);
    LOG4J_LEVELS.put(INFO, INFO_INDEX);
    LOG4J_LEVELS.put(DEBUG, DEBUG_INDEX);
    LOG4J_LEVELS.put(TRACE, TRACE_INDEX);
    _INDEX_MAP_LOG4J = Collections.unmodifiableMap(LOG4J_LEVELS);
    
    Map<String, Integer> UTIL_LEVELS = new HashMap<String, Integer>();
    UTIL_LEVELS.put(SEVERE, SEVERE_INDEX);
    // The INFO key also appears in the log4j map, but the two maps are separate, so INFO resolves
    // to index 3 for log4j and index 2 here.
    UTIL_LEVELS.put(WARNING, WARN_UTIL_INDEX);
    UTIL_LEVELS.put(INFO, INFO_UTIL_INDEX);
    UTIL_LEVELS.put(CONFIG, CONFIG_INDEX);
    UTIL_LEVELS.put(FINE, FINE_INDEX);
    UTIL_LEVELS.put(FINER, FINER_INDEX);
    UTIL_LEVELS.put(FINEST, FINEST_INDEX);
    _INDEX_MAP_UTIL = Collections.unmodifiableMap(UTIL_LEVELS);
  }
  
  /**
   * Default switch values: the most severe levels (FATAL, ERROR, SEVERE) are off and all other
   * levels are on.
   */
  public static final boolean FATAL_DEFAULT = false;
  public static final boolean ERROR_DEFAULT = false;
  public static final boolean WARN_DEFAULT = true;
  public static final boolean INFO_DEFAULT = true;
  public static final boolean DEBUG_DEFAULT = true;
  public static final boolean TRACE_DEFAULT = true;
  
  public static final boolean SEVERE_DEFAULT = false;
  public static final boolean WARN_UTIL_DEFAULT = true;
  public static final boolean INFO_UTIL_DEFAULT = true;
  public static final boolean CONFIG_DEFAULT = true;
  public static final boolean FINE_DEFAULT = true;
  public static final boolean FINER_DEFAULT = true;
  public static final boolean FINEST_DEFAULT = true;
  
  /**
   *	Constructor.
   */
  public CLL(JtestRuleTemplate template) {
    super(template);
  }
  
  /**
   * These stay null until build runs, so the checker relies on build having been called first.
   */
  private List<String> _levelCheckingMeths = null;
  private List<String> _loggingMeths = null;
  
  /**
   * Indexed by the *_INDEX constants; true means calls at that level are checked for an unguarded
   * argument.
   */
  private boolean[] _log4JBooleanParams = null;
  private boolean[] _utilBooleanParams = null;

  @Override
  protected void build(Node head_node) {
    head_node.setNodeChecker(new LoggerChecker());
    head_node.setErrorDisplay(new LoggerError());
    
    // ListModel splits the stored string on ';', so "my.Log#isDebug;my.Log#isTrace" yields two
    // entries.
    _levelCheckingMeths = 
      new ListModel(SEPARATOR).load(getStringStoreValue(LEVEL_CHECK_METHS)).getList();
    
    _loggingMeths = 
      new ListModel(SEPARATOR).load(getStringStoreValue(LOGGING_METHS)).getList();
  
    // Length comes from the map (6 here), matching the highest index plus one.
    _log4JBooleanParams = new boolean[_INDEX_MAP_LOG4J.size()];
    _log4JBooleanParams[FATAL_INDEX] = getBooleanStoreValue(FATAL);
    _log4JBooleanParams[ERROR_INDEX] = getBooleanStoreValue(ERROR);
    _log4JBooleanParams[WARN_INDEX] = getBooleanStoreValue(WARN);
    _log4JBooleanParams[INFO_INDEX] = getBooleanStoreValue(INFO);
    _log4JBooleanParams[DEBUG_INDEX] = getBooleanStoreValue(DEBUG);
    _log4JBooleanParams[TRACE_INDEX] = getBooleanStoreValue(TRACE);
    
    _utilBooleanParams = new boolean[_INDEX_MAP_UTIL.size()];
    _utilBooleanParams[SEVERE_INDEX] = getBooleanStoreValue(SEVERE);
    // This setting is read under the WARNING_UTIL key, not WARNING, so it stays separate from any
    // WARNING value.
    _utilBooleanParams[WARN_UTIL_INDEX] = getBooleanStoreValue(WARNING_UTIL);
    _utilBooleanParams[INFO_UTIL_INDEX] = getBooleanStoreValue(INFO_UTIL);
    _utilBooleanParams[CONFIG_INDEX] = getBooleanStoreValue(CONFIG);
    _utilBooleanParams[FINE_INDEX] = getBooleanStoreValue(FINE);
    _utilBooleanParams[FINER_INDEX] = getBooleanStoreValue(FINER);
    _utilBooleanParams[FINEST_INDEX] = getBooleanStoreValue(FINEST);
  }

  /**
   * Only method invocations reach the checker, which is why check casts the node directly.
   */
  @Override
  protected int[] getHeadNodeTypes() {
    // method invocation nodes
    return new int[] {IXASTNode.METHOD_INVOCATION};
  }
  
  /**
   * The checker class for the CLL rule.
   */
  private final class LoggerChecker 
    implements IJavaNodeChecker, IJtestLogger {
    /**
     * Creates a new instance of LoggerChecker.
     */
    private LoggerChecker() {
    }

    /**
     * Returns TRUE (a violation) only when the call is a checked logging call, its arguments
     * contain an invocation, and no level-check guard is found.
     */
    @Override
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXMethodInvocation methInv = (IXMethodInvocation) javanode;
      
      boolean bIsLogging = false;
      try {
        // A NullBindingException is logged at debug level and counted as no violation.
        bIsLogging = isLoggingLevelChecked(methInv);
      } catch (NullBindingException e) {
        debug(e);
        return ICheckerType.FALSE;
      }
      
      if (bIsLogging == false) {
        return ICheckerType.FALSE;
      }
      
      // For example, log.debug("x" + obj.toString()) finds one nested invocation, whereas
      // log.debug("x") finds none and is never flagged.
      List methInvs = 
        methInv.getParenthesizedBlock().findNodes(METH_INVS);
      if (methInvs.size() > 0) {
        // see if this method invocation is in an if-statement
        IXIfStatement ifStmt = 
          methInv.getEnclosingNode(IXASTNode.IF_STATEMENT);
        
        // if not, its definitely an error
        if (null == ifStmt) {
          return ICheckerType.TRUE;
        }
        
        // Only the if-statement's condition is examined, so a call in either branch of an if whose
        // condition checks the level counts as guarded.
        if (isLevelCheck(ifStmt)) {
          // good, this block is encased in a level check
          return ICheckerType.FALSE;
        } else {
          return ICheckerType.TRUE;
        }
      }
      
      return ICheckerType.FALSE;
    }
    
    /**
     * Finds out if a String List contains the passed in values for namespace and method name.
     */
    private boolean contains(List<String> list, 
                             String qualName, 
                             String name) {
      // Entries with no '#' or with '#' as their last character are skipped; "my.Log#is.*" splits
      // into the type pattern "my.Log" and the method pattern "is.*".
      int size = list.size();
      
      for (int i = 0; i < size; i++) {
        String currMeth = list.get(i);
        int poundIndex = currMeth.indexOf('#');
        
        if (poundIndex >= 0 && poundIndex != 
            currMeth.length() - 1) {
          String typeName = currMeth.substring(0, poundIndex);
          String methName = currMeth.substring(poundIndex + 1);
          // using regular expressions
          if (isValidRegExp(typeName, qualName, false) && 
              isValidRegExp(methName, name, false)) {
            return true;
          }
        }
      }
        
      return false;
    }
    
    /**
     * Gets all of the VariableBindings in the code enclosing the if-statement
     * that are assigned from a level check method or from other variables
     * that are linked to a level check.
     */
    private Set<IXVariableBinding> getIndirectLevelChecks(IXIfStatement ifStmt) {
      // Searches the whole enclosing method or type declaration, not only the code before the
      // if-statement.
      Set<IXVariableBinding> levelChecks = new HashSet<IXVariableBinding>();
      
      IXASTNode enclNode = 
        ifStmt.getEnclosingNode(new int[] {IXASTNode.METHOD_DECLARATION, IXASTNode.TYPE_DECLARATION});
      
      List assigns = 
        enclNode.findNodes(new int[] {IXASTNode.VARIABLE_DECLARATION_FRAGMENT, IXASTNode.ASSIGNMENT});
      
      // One pass in the order returned by findNodes, so taint spreads forward only: given a =
      // log.isDebugEnabled(); then b = a;, both a and b are added, but an assignment that reads a
      // before a's own assignment is seen adds nothing.
      int size = assigns.size();
      for (int i = 0; i < size; i++) {
        IXASTNode currNode = (IXASTNode) assigns.get(i);
        
        IXExpression expr = null;
        IXVariableBinding vbind = null;
        // A declaration fragment contributes its initializer and declared variable; an assignment
        // contributes its right-hand side and, for a plain name target, that name's variable.
        if (currNode.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {
          IXVariableDeclarationFragment vdf =
            (IXVariableDeclarationFragment) currNode;
          expr = vdf.getInitializer();
          vbind = vdf.resolveBinding();
        } else if (currNode.getNodeType() == IXASTNode.ASSIGNMENT) {
          expr = ((IXAssignment) currNode).getRightHandSide();
          IXExpression lhs = RulesUtil.findExpression(((IXAssignment) currNode).getLeftHandSide());
          // Other left-hand sides, such as array elements, leave vbind null.
          if (lhs instanceof IXName) {
            vbind = (IXVariableBinding) ((IXName) lhs)
                .resolveBinding();
          }
        }
        
        if (expr != null && !isNullBinding(vbind)) {
          List methInvs = expr.findNodes(METH_INVS);
          int methInvCount = methInvs.size();
          for (int j = 0; j < methInvCount; j++) {
            IXMethodInvocation curr = (IXMethodInvocation) methInvs.get(j);
            // Any level-check call anywhere inside the expression marks the variable, for example
            // boolean d = flag && log.isDebugEnabled().
            if (isLevelCheckMeth(curr)) {
              levelChecks.add(vbind);
            }
          }
          
          List simpNames = expr.findNodes(new int[] {IXASTNode.SIMPLE_NAME});
          int nameCount = simpNames.size();
          for (int j = 0; j < nameCount; j++) {
            IXSimpleName sn = (IXSimpleName) simpNames.get(j);
            IXBinding bind = sn.resolveBinding();
            // Reading an already-marked variable marks the assigned variable too, which forms the
            // chain of indirect checks.
            if (!isNullBinding(bind) && levelChecks.contains(bind)) {
              levelChecks.add(vbind);
            }
          }
        }
      }
      
      return levelChecks;
    }
    
    /**
     * Determines whether a given if-statement is a level-check
     * statement.
     */
    private boolean isLevelCheck(IXIfStatement ifStmt) {
      // Direct level-check calls in the condition are tried first, and the more expensive variable
      // scan runs only if none is found.
      IXExpression expr = ifStmt.getExpression();
      List methInvs = expr.findNodes(METH_INVS);
      
      int size = methInvs.size();
      for (int i = 0; i < size; i++) {
        IXMethodInvocation methInv = (IXMethodInvocation) methInvs.get(i);
        if (isLevelCheckMeth(methInv)) {
          return true;
        }
      }
      
      // that didn't work... lets see if there is something else
      Set<IXVariableBinding> indirectLevelChecks = 
        getIndirectLevelChecks(ifStmt);
      
      List simpNames = 
        expr.findNodes(new int[] {IXASTNode.SIMPLE_NAME});
      int nameCount = simpNames.size();
        
      // Any name in the condition that binds to a marked variable is enough, even one that is
      // negated or combined with other tests.
      for (int i = 0; i < nameCount; i++) {
        IXSimpleName sn = (IXSimpleName) simpNames.get(i);
        IXBinding bind = sn.resolveBinding();
        if (!isNullBinding(bind) && indirectLevelChecks.contains(bind)) {
          return true;
        }
      }
      
      return false;
    }
    
    /**
     * Determines whether a given method invocation is a 
     * level-checking method. Returns false otherwise.
     */
    private boolean isLevelCheckMeth(IXMethodInvocation methInv) {
      // Calls without a binding never count as level checks.
      IXMethodBinding mbind = methInv.resolveMethodBinding();
      
      if (isNullBinding(mbind)) {
        return false;
      }
      
      // automatically return true on common methods
      if (LoggingUtil.isUtilLoggingLevelCheck(mbind) || 
          LoggingUtil.isLog4JLoggingLevelCheck(mbind)) {
        return true;
      }
      
      IXTypeBinding tbind = mbind.getDeclaringClass();
      String qualName = tbind.getQualifiedName();
      String name = mbind.getName();
      
      // Otherwise the declaring class's qualified name and the method name must match an entry in
      // the level-check list.
      return contains(_levelCheckingMeths, qualName, name);
    }
    
    /**
     * Determines whether a given method invocation is uses a
     * logging level that has been checked for logging support.
     * 
     * @throws NullBindingException
     */
    private boolean isLoggingLevelChecked(IXMethodInvocation methInv) 
      throws NullBindingException {
      // Resolution order: a log4j level uses its switch, then any other log4j logging method
      // counts, then a java.util level uses its switch, then any other java.util logging method
      // counts, and last comes the custom list.
      IXMethodBinding mbind = methInv.resolveMethodBinding();
      
      if (isNullBinding(mbind)) {
        return false;
      }
      
      // are we log4j?
      String log4JLoggingLevel = 
        LoggingUtil.getLog4JLoggingLevel(methInv, mbind);
      if (log4JLoggingLevel != null) {
        // For example, a debug call yields "DEBUG", which maps to index 4, so the result is the
        // DEBUG setting.
        Integer indexObj = _INDEX_MAP_LOG4J.get(log4JLoggingLevel);
        return _log4JBooleanParams[indexObj];
      }
      
      // catch all other generic IDs
      if (LoggingUtil.isGenericLog4JLoggingMethod(mbind)) {
        return true;
      }
      
      // are we java.util logging?
      String utilLoggingLevel = 
        LoggingUtil.getUtilLoggingLevel(methInv, mbind);
      if (utilLoggingLevel != null) {
        Integer indexObj = _INDEX_MAP_UTIL.get(utilLoggingLevel);
        return _utilBooleanParams[indexObj];
      }
      
      // catch all other generic IDs
      if (LoggingUtil.isGenericUtilLoggingMethod(mbind)) {
        return true;
      }
      
      // otherwise, just check it against the list!
      IXTypeBinding tbind = mbind.getDeclaringClass();
      String qualName = tbind.getQualifiedName();
      String name = mbind.getName();
      
      return contains(_loggingMeths, qualName, name);
    }
  }
  
  /**
   * The error display class for the CLL rule.
   */
  private final class LoggerError implements IJavaErrorDisplay {
    /**
     * Creates a new instance of LoggerError.
     */
    private LoggerError() {
    }

    @Override
    public List<IJtestError> getErrors(List<IXASTNode> javanodes,
                                       Node<IXASTNode, IXCompilationUnit> node) {
      // The first node is the head method invocation that the checker flagged.
      IXMethodInvocation methInv = (IXMethodInvocation) javanodes.get(0);
      IXSimpleName name = methInv.getName();
      // The error position covers the method's simple name, and the message receives its
      // identifier, for example "debug".
      JtestError err = new JtestError(getPosition(name), 
                                      getErrorMessage(1, name.getIdentifier()));

      return toJtestErrorArray(err);
    }    
  }
}
