package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.common.model.BooleanStringModel;
import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractUnionType;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXThrowStatement;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Catch exceptions of the correct severity.
 * </p>
 * 
 *
 */
public class NCE extends AbstractParameterizedRule {

  /**
   * Checks the catch types of each try statement against three settings: general types (message
   * 1), unchecked types (message 2), and checked types that only stand in for a few thrown
   * subclasses (message 3).
   */
  private final class CatchChecker implements IJavaNodeChecker {

    public CheckType.CType check(final Node node, IXASTNode javanode) {
      IXTryStatement xts = (IXTryStatement) javanode;
      List<JtestError> errors = new ArrayList<JtestError>();

      // find which exceptions can be thrown
      Set<IXTypeBinding> thrown = getThrownExceptions(xts.getBody());
      ExceptionTree etree = new ExceptionTree(thrown);

      // process types that are caught
      List<IXType> types = getCaughtTypes(xts);
      for (int i = 0; i < types.size(); i++) {
        IXType type = types.get(i);
        IXTypeBinding tbind = type.resolveBinding();
        if (isNullBinding(tbind)) {
          continue;
        }

        String qualName = tbind.getQualifiedName();
        // Catching a general type is allowed only inside run() of a Thread subclass, and there it
        // falls through to the other checks. The continue keeps a flagged general type from also
        // getting message 2 or 3.
        if (_bGeneralObject && GEN_TYPES.contains(qualName)) {
          IXMethodDeclaration xmd = xts.getEnclosingMethod();
          if (!isThreadRunMethod(xmd)) {
            addError(errors, 1, type);
            continue;
          }
        }

        // Because of the else, a type gets message 2 or message 3, never both. Only checked
        // exceptions reach isGeneralException.
        if (_bUncheckedObject && isUncheckedException(tbind)) {
          addError(errors, 2, type);
        }

        else if (_numChilderenBoolean && isCheckedException(tbind)) {
          if (isGeneralException(tbind, etree)) {
            addError(errors, 3, type);
          }
        }
      }
      // The node reports TRUE only when it has errors to attach under ERRORS.
      if (errors.size() != 0) {
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      } else {
        return ICheckerType.FALSE;
      }
    }

    private void addError(List<JtestError> errors, int msg, IXType type) {
      JtestError error = new JtestError(getPosition(type), getErrorMessage(msg, type.toString()));
      errors.add(error);
    }

    /**
     * Collect the caught types, skipping catch variables that match an ignore expression.
     */
    private List<IXType> getCaughtTypes(IXTryStatement xts) {
      List<IXType> types = new ArrayList<IXType>();
      List<IXCatchClause> catches = xts.catchClauses();
      for (int i = 0; i < catches.size(); i++) {
        IXCatchClause xcc = catches.get(i);
        IXSingleVariableDeclaration exceptDecl = xcc.getException();
        IXSimpleName name = exceptDecl.getName();
        // A matching variable name drops the whole clause, all union alternatives included. With
        // the default "^ignore$", catch (IOException ignore) is skipped.
        if (matchesIgnoreExp(name))
          continue;
        IXType xt = exceptDecl.getType();
        // A multi-catch is split so each alternative is checked and reported at its own position.
        if (xt.isUnionType()) {
          types.addAll(((IXAbstractUnionType) xt).getTypes());
        } else {
          types.add(xt);
        }
      }
      return types;
    }

    private Set<IXTypeBinding> getThrownExceptions(IXBlock body) {
      int[] throw_stmt = { IXASTNode.THROW_STATEMENT };
      Set<IXTypeBinding> thrown = new HashSet<IXTypeBinding>();

      // Thrown types come from two sources: the type of each throw expression and the declared
      // throws of each invoked method. An unchecked exception that a callee does not declare is
      // never collected.
      List<IXASTNode> nodes = new ArrayList<IXASTNode>(body.findNodes(RulesUtil.METH_INV_TYPES));
      nodes.addAll(body.findNodes(throw_stmt));
      for (int i = 0; i < nodes.size(); i++) {
        IXASTNode node = nodes.get(i);
        if (node.getNodeType() == IXASTNode.THROW_STATEMENT) {
          IXThrowStatement xts = (IXThrowStatement) node;
          // This is the static type. For throw e with e declared as Exception, Exception is
          // recorded, not the runtime class.
          IXTypeBinding ixtb = xts.getExpression().resolveTypeBinding();
          if (!isNullBinding(ixtb)) {
            thrown.add(ixtb);
          }
          continue;
        }
        IXMethodBinding ixmb = RulesUtil.getMethodBindingIfAny(node);
        if (!isNullBinding(ixmb)) {
          IXTypeBinding[] ixtbs = ixmb.getExceptionTypes();
          for (int j = 0; j < ixtbs.length; j++) {
            thrown.add(ixtbs[j]);
          }
        }
      }
      return thrown;
    }

    /**
     * Determine if this exception is a subclass of Exception without being a
     * subclass of RuntimeException.
     */
    private boolean isCheckedException(IXTypeBinding ixtb) {
      List<IXTypeBinding> hier = ixtb.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
      if (ixtb.isHierarchyContain(hier, "java.lang.Exception")
          && !ixtb.isHierarchyContain(hier, "java.lang.RuntimeException")) {
        return true;
      }
      return false;
    }

    /**
     * Determine if the caught exception is not thrown itself but only a few of its subclasses are.
     */
    private boolean isGeneralException(IXTypeBinding ixtb, ExceptionTree et) {
      String numStr = _numChildrenString;
      // NUM_CHILDREN must hold an integer string, otherwise Integer.valueOf throws out of the
      // check.
      int minThrown = Integer.valueOf(numStr).intValue();
      int numThrown = et.numChildrenThrown(ixtb);
      // With the default limit 3: catching IOException when the try throws FileNotFoundException
      // and EOFException but not IOException counts 2 and is flagged. Four thrown subclasses, or
      // IOException itself being thrown, are not flagged. The -1 returned for a type absent from
      // the tree fails numThrown > 0.
      if (!et.isThrown(ixtb) && numThrown > 0 && numThrown <= minThrown) {
        return true;
      } else {
        return false;
      }
    }

    /**
     * Determine if the method is run() of a Thread subclass.
     */
    private boolean isThreadRunMethod(IXMethodDeclaration xmd) {
      if (xmd != null) {
        IXMethodBinding ixmb = xmd.resolveBinding();
        // Only a method whose definition equals "run()" qualifies, and its declaring class must
        // have Thread in its hierarchy.
        if (!isNullBinding(ixmb) && RUN_METHOD.equals(ixmb.getMethodDefinition(true))) {
          IXTypeBinding ixtb = ixmb.getDeclaringClass();
          if (!isNullBinding(ixtb)) {
            List<IXTypeBinding> hier = ixtb.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
            if (ixtb.isHierarchyContain(hier, IJavaCommonTypeNames.JAVA_LANG_THREAD)) {
              return true;
            }
          }
        }
      }
      return false;
    }

    /**
     * Determine if this exception is a subclass of Error or a subclass of
     * RuntimeException.
     */
    private boolean isUncheckedException(IXTypeBinding ixtb) {
      List<IXTypeBinding> hier = ixtb.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
      if (ixtb.isHierarchyContain(hier, "java.lang.Error")
          || ixtb.isHierarchyContain(hier, "java.lang.RuntimeException")) {
        return true;
      }
      return false;
    }

    private boolean matchesIgnoreExp(IXSimpleName sn) {
      String name = sn.getIdentifier();
      List<String> ignoreVariables = _ignoreExceptionObject;
      for (int i = 0; i < ignoreVariables.size(); i++) {
        String regex = ignoreVariables.get(i);
        if (isValidRegExp(regex, name, true)) {
          return true;
        }
      }
      return false;
    }
  }

  // try statements
  private static final int[] TRY_STMTS = new int[] { IXASTNode.TRY_STATEMENT };

  public static final String GENERAL = "GENERAL";

  public static final String UNCHECKED = "UNCHECKED";

  public static final String NUM_CHILDREN = "NUM_CHILDREN";

  public static final String IGNORE_DEFAULT = "^ignore$";
  // Exceptions variables (target for catch) that match these
  // regular expressions will be ignored

  public static final String IGNORE_EXCEPTIONS = "IGNORE_EXCEPTIONS";

  // Separator
  public static final String SEPARATOR = ";";

  // General exception types
  protected final static Set<String> GEN_TYPES;
  private final static String RUN_METHOD = "run()";

  public static final boolean GENERAL_DEFAULT = true;

  public static final boolean UNCHECKED_DEFAULT = false;

  public static final boolean NUM_CHILDREN_BOOLEAN_DEFAULT = true;

  public static final String NUM_CHILDREN_STRING_DEFAULT = "3";

  static {
    Set<String> generalTypes = new HashSet<String>(4);
    generalTypes.add("java.lang.Error");
    generalTypes.add("java.lang.Exception");
    generalTypes.add("java.lang.Throwable");
    generalTypes.add("java.lang.RuntimeException");
    GEN_TYPES = Collections.unmodifiableSet(generalTypes);
  }

  private boolean _bGeneralObject = false;

  private boolean _bUncheckedObject = false;

  private boolean _numChilderenBoolean = false;

  private String _numChildrenString = null;

  private List<String> _ignoreExceptionObject = null;

  public NCE(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected void build(Node head_node) {
    head_node.setNodeChecker(new CatchChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
    String ignoreExpressions = getStringStoreValue(IGNORE_EXCEPTIONS);
    // The ignore setting is a single string of regular expressions joined by SEPARATOR.
    _ignoreExceptionObject = new ListModel(SEPARATOR).load(ignoreExpressions).getList();
    String numberLimitStr = getStringStoreValue(NUM_CHILDREN);
    // One setting carries both the enable flag for message 3 and the subclass limit used by
    // isGeneralException.
    BooleanStringModel model = new BooleanStringModel(numberLimitStr);
    _numChildrenString = model.getStringValue();
    _numChilderenBoolean = model.getBooleanValue();
    _bGeneralObject = getBooleanStoreValue(GENERAL);
    _bUncheckedObject = getBooleanStoreValue(UNCHECKED);
  }

  /**
   * @see com.ellelia.jtest.standards.rules.framework.java.JavaRule#getHeadNodeTypes()
   */
  protected int[] getHeadNodeTypes() {
    return TRY_STMTS;
  }

  /**
   * An exception tree built from the exceptions thrown in a try block.
   */
  private static class ExceptionTree {

    /** The maping between exception types and ExceptionNodes */
    private final Map<String, ExceptionNode> _nodes = new HashMap<String, ExceptionNode>();

    /**
     * Create an exception tree using the exceptions thrown in the try block.
     * 
     * @param thrown
     */
    ExceptionTree(Set<IXTypeBinding> thrown) {
      // Nodes are keyed by qualified name. A type thrown from several places, or shared as an
      // ancestor, such as IOException above FileNotFoundException and EOFException, is a single
      // node.
      Iterator<IXTypeBinding> iter = thrown.iterator();
      while (iter.hasNext()) {
        IXTypeBinding ixtb = iter.next();
        addNode(ixtb);
      }
    }

    /**
     * Determine if the exception is thrown in the try block.
     * 
     * @param ixtb Binding for the Exception in question.
     * @return True if the exception is thrown in the try block.
     */
    boolean isThrown(IXTypeBinding ixtb) {
      String name = ixtb.getQualifiedName();
      ExceptionNode en = _nodes.get(name);
      // A type that was never added to the tree, such as a caught type unrelated to anything
      // thrown, counts as not thrown.
      return en != null ? en.isThrown() : false;
    }

    /**
     * @return The number of exception subclasses thrown in the try block.
     * 		If the exception is not in the tree, -1 is returned.
     */
    int numChildrenThrown(IXTypeBinding ixtb) {
      int numThrown = 0;
      String name = ixtb.getQualifiedName();
      ExceptionNode en = _nodes.get(name);
      if (en == null) {
        return -1;
      }
      List<ExceptionNode> descendants = en.getDescendants();
      for (int i = 0; i < descendants.size(); i++) {
        ExceptionNode descendant = descendants.get(i);
        if (descendant.isThrown()) {
          numThrown++;
        }
      }
      return numThrown;
    }

    /**
     * Add an exception to the tree.
     * 
     * @param ixtb
     */
    private void addNode(IXTypeBinding ixtb) {
      List<IXTypeBinding> hier = ixtb.getTypeHierarchyList(IXTypeBinding.CLASS, true, true);
      int size = hier.size();
      // Walks from the last entry toward index 0 so each superclass is inserted before its
      // subclass, because insertNode needs the parent already present. Only index 0, the thrown
      // type itself, is marked. Its ancestors exist only to link the tree.
      for (int i = size - 1; i >= 0; i--) {
        IXTypeBinding tbind = hier.get(i);
        ExceptionNode en = insertNode(tbind);

        // this is the exception that can be thrown
        if (i == 0) {
          en.setThrown();
        }
      }
    }

    /**
     * Insert a new node into the tree, or return the existing one.
     * 
     * @param ixtb
     */
    private ExceptionNode insertNode(IXTypeBinding ixtb) {
      String name = ixtb.getQualifiedName();
      ExceptionNode exceptionNode = _nodes.get(name);
      if (exceptionNode != null) {
        return exceptionNode;
      }
      ExceptionNode en = new ExceptionNode();
      // Object is the root and gets no parent link.
      if (!IJavaCommonTypeNames.JAVA_LANG_OBJECT.equals(name)) {
        IXTypeBinding superclass = ixtb.getSuperclass();
        if (superclass != null) {
          String parentName = superclass.getQualifiedName();
          ExceptionNode parent = _nodes.get(parentName);
          // The parent is assumed present, which the reverse walk in addNode guarantees.
          parent.addChild(en);
        }
      }

      _nodes.put(name, en);
      return en;
    }

    /**
     * An ExceptionNode in the ExceptionTree.
     */
    private static class ExceptionNode {

      /** Direct children of the exception node */
      private final List<ExceptionNode> _children;

      /** Indicates if this exception can be thrown in the try block being checked */
      private boolean _isThrown = false;

      ExceptionNode() {
        _children = new ArrayList<ExceptionNode>();
      }

      /**
       * Add an exception node to the list of children.
       * 
       * @param en
       */
      void addChild(ExceptionNode en) {
        _children.add(en);
      }

      /**
       * @return A list of all descendants.
       */
      List<ExceptionNode> getDescendants() {
        List<ExceptionNode> descendants = new ArrayList<ExceptionNode>();
        for (int i = 0; i < _children.size(); i++) {
          ExceptionNode en = _children.get(i);
          descendants.add(en);
          // A recursive pre-order walk. Every node has one parent, so each descendant appears once
          // and numChildrenThrown counts each thrown subclass once.
          descendants.addAll(en.getDescendants());
        }
        return descendants;
      }

      /**
       * @return True if the exception is thrown in the try block being checked.
       */
      boolean isThrown() {
        return _isThrown;
      }

      /**
       * Set that this exception is thrown.
       */
      void setThrown() {
        _isThrown = true;
      }
    }
  }
}
