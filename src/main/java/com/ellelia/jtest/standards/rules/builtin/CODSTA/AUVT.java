/*
 * Implements a rule that reports variables whose declared type could be widened to a supertype,
 * checked once for each non-interface, non-abstract type declaration. build reads the options into
 * fields and installs DeclarationChecker and DeclarationError on the head node. It must run before
 * any check, because the checker reads _ignoreClasses and _checkClassSet; cleanup clears that
 * state. DeclarationChecker.check collects declarations, variable reads and method invocations in
 * one visitor pass. It maps each eligible variable binding to its candidate supertypes, then
 * prunes the candidates by member accesses, assignments, returns and argument passing. A non-empty
 * table is stored on the node as the ERROR attribute, and DeclarationError.getErrors filters it
 * further and turns each surviving entry into a violation message.
 */
package com.ellelia.jtest.standards.rules.builtin.CODSTA;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.SimpleXASTVisitor;
import com.ellelia.jtest.parser.api.java.IXArrayAccess;
import com.ellelia.jtest.parser.api.java.IXArrayCreation;
import com.ellelia.jtest.parser.api.java.IXArrayInitializer;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCastExpression;
import com.ellelia.jtest.parser.api.java.IXCatchClause;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXEnhancedForStatement;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXSuperConstructorInvocation;
import com.ellelia.jtest.parser.api.java.IXTryStatement;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXPackageBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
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
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class AUVT extends AbstractParameterizedRule implements IJtestLogger {
  /**
   * Returned by getHeadNodeTypes, so the checker is handed only type declaration nodes, which is
   * why check can cast its node to IXTypeDeclaration without testing.
   */
  private static final int[] TYPE_DECLS = new int[] {IXASTNode.TYPE_DECLARATION};

  /**
   * populateCheckClassSet picks entries by position (0 Set through 6 Writer), so reordering this
   * array changes which option enables which type.
   */
  public static final String[] CHECK_CLASS = new String[] { "java.util.Set", "java.util.List",
      "java.util.Map", "java.io.OutputStream", "java.io.InputStream",
      "java.io.Reader", "java.io.Writer" };

  public static final String DEFAULT_METHOD_SIG_SEPARATOR = ";";

  /**
   * Option keys passed to the store accessors in build. CHECK_EXTRA_CLASS and IGNORE_CLASS_LIST
   * are read as strings and split by a ListModel configured with ';'.
   */
  public static final String CHECK_EXTRA_CLASS = "CHECK_EXTRA_CLASS";
  public static final String CHECK_LIST = "CHECK_LIST";
  public static final String CHECK_MAP = "CHECK_MAP";
  public static final String CHECK_SET = "CHECK_SET";
  public static final String CHECK_INPUTSTREAM = "CHECK_INPUTSTREAM";
  public static final String CHECK_OUTPUTSTREAM = "CHECK_OUTPUTSTREAM";
  public static final String CHECK_READER = "CHECK_READER";
  public static final String CHECK_WRITER = "CHECK_WRITER";
  public static final String CHECK_SCOPE = "CHECK_SCOPE";
  public static final String CHECK_ALL = "CHECK_ALL";
  public static final String CHECK_FIELDS = "CHECK_FIELDS";
  public static final String CHECK_PARAMETERS = "CHECK_PARAMETERS";
  public static final String CHECK_CAUGHT_EXCEPTIONS = "CHECK_CAUGHT_EXCEPTIONS";
  public static final String CHECK_LOCAL_VARIABLES = "CHECK_LOCAL_VARIABLES";
  public static final String CHECK_SUBSET_ONLY = "CHECK_SUBSET_ONLY";
  public static final String CHECK_IMPLEMENT_INTERFACE = "CHECK_IMPLEMENT_INTERFACE";
  public static final String CHECK_TYPES = "CHECK_TYPES";
  public static final String CHECK_ALL_TYPES = "CHECK_ALL_TYPES";
  public static final String CHECK_SUBSET_TYPES = "CHECK_SUBSET_TYPES";

  public static final String IGNORE_CLASS_LIST = "IGNORE_CLASS_LIST";
  /**
   * Semicolon-separated qualified names, in the same format that build parses from the
   * IGNORE_CLASS_LIST option into _ignoreClasses.
   */
  public static final String DEFAULT_IGNORE_LIST = "java.util.Properties;" 
      + IJavaCommonTypeNames.JAVA_LANG_STRING + ";" + IJavaCommonTypeNames.JAVA_LANG_OBJECT + ";" + "java.util.Stack";

  public static final String BASIC_TAB = "BASIC_TAB";
  public static final String TYPES_TAB = "TYPES_TAB";
  public static final String EXCLUDED_TAB = "EXCLUDED_TAB";

  public static final String CHECK_CLASS_FORMATTED_STRING = "";

  public static final boolean CHECK_FIELDS_DEFAULT = true;
  public static final boolean CHECK_PARAMETERS_DEFAULT = true;
  public static final boolean CHECK_CAUGHT_EXCEPTIONS_DEFAULT = false;
  public static final boolean CHECK_LOCAL_VARIABLES_DEFAULT = true;
  public static final boolean CHECK_IMPLEMENT_INTERFACE_DEFAULT = false;
  
  public static final boolean CHECK_LIST_DEFAULT = true;
  public static final boolean CHECK_SET_DEFAULT = true;
  public static final boolean CHECK_MAP_DEFAULT = true;
  public static final boolean CHECK_INPUTSTREAM_DEFAULT = false;
  public static final boolean CHECK_OUTPUTSTREAM_DEFAULT = false;
  public static final boolean CHECK_READER_DEFAULT = false;
  public static final boolean CHECK_WRITER_DEFAULT = false;
  public static final int CHECK_TYPES_DEFAULT = 1;

  // End declarations ====================================================
  private boolean _bCheckSet = false;

  private boolean _bCheckList = false;

  private boolean _bCheckMap = false;

  private boolean _bCheckOutputStream = false;

  private boolean _bCheckInputStream = false;

  private boolean _bCheckWriter = false;

  private boolean _bCheckReader = false;

  private boolean _bCheckImplementInterface = false;

  private boolean _bCheckCaughtExceptions = false;

  private boolean _bCheckLocalVariables = false;

  private boolean _bCheckParameters = false;

  /**
   * Before build runs this is 0. getProposedTypes treats 0 as "any supertype may be proposed", and
   * any other value limits proposals to the qualified names in _checkClassSet. build overwrites it
   * with the stored CHECK_TYPES value.
   */
  private int _checkTypesSelectedIndex = CHECK_TYPES_DEFAULT - 1;

  /**
   * Qualified names of the types that may be proposed when _checkTypesSelectedIndex is not 0. It
   * is rebuilt by populateCheckClassSet on each build and emptied by cleanup.
   */
  private final Set<String> _checkClassSet = new HashSet<String>();

  /**
   * Qualified names of declared types for which getProposedTypes proposes nothing. It stays null
   * until build assigns it, so build must run before the checker is used.
   */
  private List<String> _ignoreClasses = null;

  /** Constructor */
  public AUVT(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  /**
   * Clears the set and then adds one CHECK_CLASS entry for each enabled type flag, so it must run
   * after build has read those flags. Example: with CHECK_SET and CHECK_MAP true and
   * CHECK_EXTRA_CLASS holding "a.B;c.D", the set becomes java.util.Set, java.util.Map, a.B and
   * c.D.
   */
  private void populateCheckClassSet() {
    _checkClassSet.clear();
    if(_bCheckSet) {
      _checkClassSet.add(CHECK_CLASS[0]);
    }
    if(_bCheckList) {
      _checkClassSet.add(CHECK_CLASS[1]);
    }
    if(_bCheckMap) {
      _checkClassSet.add(CHECK_CLASS[2]);
    }
    if(_bCheckOutputStream) {
      _checkClassSet.add(CHECK_CLASS[3]);
    }
    if(_bCheckInputStream) {
      _checkClassSet.add(CHECK_CLASS[4]);
    }
    if(_bCheckWriter) {
      _checkClassSet.add(CHECK_CLASS[6]);
    }
    if(_bCheckReader) {
      _checkClassSet.add(CHECK_CLASS[5]);
    }
    // The extra class names are added whatever the type flags say, so a user can enable types
    // beyond the seven fixed ones.
    _checkClassSet.addAll(new ListModel(";").load(this.getStringStoreValue(AUVT.CHECK_EXTRA_CLASS)).getList());
  }

  /**
   * Reads every option the checker needs and installs the checker and error display on the head
   * node. The checker and display are inner classes, so they read these fields when they run
   * rather than when they are created.
   */
  protected void build(Node head_node) {
    _ignoreClasses = new ListModel(";").load(getStringStoreValue(AUVT.IGNORE_CLASS_LIST)).getList();
    // Initialize and set the node check
    head_node.setNodeChecker(new DeclarationChecker());
    head_node.setErrorDisplay(new DeclarationError());

    _bCheckSet = this.getBooleanStoreValue(AUVT.CHECK_SET);
    _bCheckInputStream = this.getBooleanStoreValue(AUVT.CHECK_INPUTSTREAM);
    _bCheckList = this.getBooleanStoreValue(AUVT.CHECK_LIST);
    _bCheckMap = this.getBooleanStoreValue(AUVT.CHECK_MAP);
    _bCheckOutputStream = this.getBooleanStoreValue(AUVT.CHECK_OUTPUTSTREAM);
    _bCheckReader = this.getBooleanStoreValue(AUVT.CHECK_READER);
    _bCheckWriter = this.getBooleanStoreValue(AUVT.CHECK_WRITER);

    _bCheckImplementInterface = this.getBooleanStoreValue(AUVT.CHECK_IMPLEMENT_INTERFACE);
    _bCheckCaughtExceptions = this.getBooleanStoreValue(AUVT.CHECK_CAUGHT_EXCEPTIONS);
    _bCheckLocalVariables = this.getBooleanStoreValue(AUVT.CHECK_LOCAL_VARIABLES);
    _bCheckParameters = this.getBooleanStoreValue(AUVT.CHECK_PARAMETERS);
    _checkTypesSelectedIndex = this.getIntStoreValue(AUVT.CHECK_TYPES);

    // Must come last: populateCheckClassSet reads the _bCheck flags assigned just above.
    populateCheckClassSet();
  }

  /**
   * Empties both lookup collections and sets _ignoreClasses back to null, so no names carry over
   * into the next build.
   */
  protected void cleanup() {
    _checkClassSet.clear();

    if (_ignoreClasses != null) {
      _ignoreClasses.clear();
      _ignoreClasses = null;
    }
  }

  /** Returns the JavaNode for this rule node to find */
  protected int[] getHeadNodeTypes() {
    // You can return multiple types as an array
    // here but only return one :-)
    return TYPE_DECLS;
  }

  /**
   * Removes, in place, every binding in typeBinds that has no entry in its type hierarchy list
   * whose stripped qualified name equals sSuperQN. Example: with sSuperQN java.lang.Throwable and
   * the list [Exception, Object], Object is removed because its hierarchy holds no Throwable, and
   * Exception stays.
   */
  private static void filterNonSubclass(final String sSuperQN, final List<IXTypeBinding> typeBinds) {
    for (Iterator<IXTypeBinding> iter = typeBinds.iterator(); iter.hasNext();) {
      boolean isSubclass = false;

      IXTypeBinding tb = iter.next();
      List<IXTypeBinding> hier = tb.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
      for (Iterator<IXTypeBinding> iter0 = hier.iterator(); iter0.hasNext();) {
        IXTypeBinding tb0 = iter0.next();
        // Array types are compared by their element type and other types by their erasure, so a
        // parameterized supertype still matches a plain qualified name.
        tb0 = stripBinding(tb0);
        if (sSuperQN.equals(tb0.getQualifiedName2())) {
          isSubclass = true;
          break;
        }
      }

      if (!isSubclass) {
        iter.remove();
      }
    }
  }

  /**
   * Answers whether sQN appears in typeBind's type hierarchy list, leaving the membership test to
   * isHierarchyContain.
   */
  private static boolean isSubclass(IXTypeBinding typeBind, final String sQN) {
    List<IXTypeBinding> hier = typeBind.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
    return typeBind.isHierarchyContain(hier, sQN);
  }

  /**
   * In case when binding is an array we return element type binding. In other cases we return
   * erasure of this binding
   */
  private static IXTypeBinding stripBinding(IXTypeBinding typeBind) {
    // A null binding skips both branches and is returned as given.
    if (!isNullBinding(typeBind)) {
      if (typeBind.isArray()) {
        return typeBind.getElementType();
      } else {
        return typeBind.getErasure();
      }
    }
    return typeBind;
  }

  /**
   * Test the IJavaNode to see if there's a problem here. If one is found, tell the system. This
   * NodeChecker will return "cType.FALSE" if there is no violation and "cType.TRUE" if there is one
   * and you want the violation display mechanism to be invoked. You can also return "cType.POSTPONE"
   * to tell the system that you're not sure and you'll postpone the determination of a violation
   * until a later time. Of course, you'll then have to hang onto the node and come back to it later
   */
  private final class DeclarationChecker implements IJavaNodeChecker {
    /**
     * Test the IJavaNode to see if there's a problem here. If one is found, tell the system. Return a
     * Result object.
     */
    public CheckType.CType check(Node node, IXASTNode javanode) {
      final IXTypeDeclaration typeDeclaration = (IXTypeDeclaration) javanode;
      final IXTypeBinding tb = typeDeclaration.resolveBinding();
      // Types without a resolved binding cannot have their hierarchy inspected, so they produce no
      // violation.
      if (isNullBinding(tb)) {
        return ICheckerType.FALSE;
      }

      if (typeDeclaration.resolveBinding() == null) {
        return ICheckerType.FALSE;
      }

      // skip interfaces and abstract
      if ((typeDeclaration.isInterface())
          || (XModifierUtil.isAbstract(typeDeclaration.getModifiers()))) {
        return ICheckerType.FALSE;
      }

      // Filled in a single AST pass by collectNodes: candidate declarations, reads of variables
      // (simple names that are not declarations), and method invocations.
      final List<IXVariableDeclaration> suspiciousDeclarations = new ArrayList<IXVariableDeclaration>();
      final List<IXSimpleName> variableAccesses = new ArrayList<IXSimpleName>();
      final List<IXMethodInvocation> methodInvocations = new ArrayList<IXMethodInvocation>();

      collectNodes(typeDeclaration, suspiciousDeclarations, variableAccesses, methodInvocations);

      // table with variable and suggested interfaces
      Map<IXVariableBinding, List<IXTypeBinding>> proposedTypesTable = new HashMap<IXVariableBinding, List<IXTypeBinding>>();
      // Builds the table from each eligible variable binding to its initial candidate supertypes.
      // javanode serves as the reference for package-visibility checks.
      filterAndAddTable(suspiciousDeclarations, proposedTypesTable, javanode);

      // Both scans only narrow entries already in the table, so they must run after
      // filterAndAddTable. An entry whose candidate list becomes empty is removed from the table.
      scanVariableAccesses(variableAccesses, proposedTypesTable);
      scanMethodInvocations(methodInvocations, proposedTypesTable);

      // Drops every variable that has at least one candidate that is not top-level or is nested.
      checkOuterMethodRefs(typeDeclaration, proposedTypesTable, methodInvocations);

      if (!proposedTypesTable.isEmpty()) {
        // getErrors reads this map back under the same "ERROR" key. Returning TRUE is what makes
        // the error display run.
        node.setAttribute("ERROR", proposedTypesTable);
        return ICheckerType.TRUE;
      } else {
        return ICheckerType.FALSE; 
      }
    }

    /**
     * Returns true only when the enclosing method's binding reports isMain and the variable is a
     * parameter. collectNodes uses it to leave the main method's parameters out of the candidates.
     */
    boolean isMainParam(final IXSingleVariableDeclaration svd) {
      final IXMethodDeclaration mDecl = svd.getEnclosingMethod();
      final IXVariableBinding vBind = svd.resolveBinding();
      if (mDecl != null) {
        final IXMethodBinding mBind = mDecl.resolveBinding();
        if (!(isNullBinding(mBind) || isNullBinding(vBind))) {
          if ((mBind.isMain()) && (vBind.isParameter())) {
            return true;
          }
        }
      }
      return false;
    }

    /**
     * Assume that a particular exception will be thrown from a try. Then a user will work out how a
     * thrown exception must be handled: thus assumed exception will specify type of that exception if
     * it was really thrown.<br>
     * 
     * Then find descendants of a thrown exception and make an analysis if these descendants listed in
     * following catch clauses.<br>
     * After that check that there are exceptions in following clauses that also directly derived from
     * a thrown exception.<br>
     * 
     * If all the above holds true then we make a verdict that some catch clause hides this catch
     * clause.<br>
     * 
     */
    private String checkHidesCatchClause(IXVariableDeclaration declaration, IXTypeBinding typeBind) {
      // Outside a try statement the method returns null, so filterAndAddTable drops the catch
      // variable.
      IXTryStatement tryStmt = declaration.getEnclosingNode(IXASTNode.TRY_STATEMENT);
      if (tryStmt != null) {
        // Limits the caught type's hierarchy to Throwable subtypes; these are the types a catch
        // parameter could be widened to.
        List<IXTypeBinding> hier = typeBind.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
        filterNonSubclass(IJavaCommonTypeNames.JAVA_LANG_THROWABLE, hier);
        List<IXCatchClause> catches = tryStmt.catchClauses();

        List<IXTypeBinding> followingExceptions = new ArrayList<IXTypeBinding>();
        // Becomes true once the loop reaches this declaration's own catch clause. From then on,
        // each later clause's caught type is collected into followingExceptions.
        boolean isFollowing = false;
        for (Iterator<IXCatchClause> iter = catches.iterator(); iter.hasNext();) {
          IXCatchClause catchClause = iter.next();
          IXSingleVariableDeclaration exception = catchClause.getException();
          if (declaration.equals(exception)) {
            isFollowing = true;
            continue;
          }

          if (isFollowing) {
            IXVariableBinding varBind = exception.resolveBinding();
            if (!isNullBinding(varBind)) {
              followingExceptions.add(varBind.getType());
            }
          }
        }
        // With no later catch clause, Throwable becomes the upper bound, so any Throwable
        // supertype may be proposed.
        if (followingExceptions.isEmpty()) {
          // if there are no other exceptions in catch clauses than
          // then leave only java.lang.Throwable in hier 
          return IJavaCommonTypeNames.JAVA_LANG_THROWABLE;
        } else {
          // remove followingExceptionsFromHier 
          for (Iterator<IXTypeBinding> iter1 = followingExceptions.iterator(); iter1.hasNext();) {
            IXTypeBinding tb = iter1.next();
            List<IXTypeBinding> hier0 = tb.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
            // Removes from hier every type in the hierarchy of a later caught type. Example: if a
            // later clause catches IOException, supertypes of IOException such as Exception and
            // Throwable leave hier.
            hier.removeAll(hier0);
          }
        }

        // now hier containts list of exceptions that are sub exceptions of
        // declared exception
        if (hier.isEmpty()) {
          // this type is not hiding
          return null;
        }

        // Starts from the first remaining type. It moves to a later entry whenever that entry is
        // in the current bound's hierarchy, so the bound climbs toward the most general remaining
        // type.
        IXTypeBinding upperBound = null;
        for (Iterator<IXTypeBinding> iter2 = hier.iterator(); iter2.hasNext();) {
          IXTypeBinding tb = iter2.next();
          if (upperBound == null) {
            upperBound = tb;
          } else {
            List<IXTypeBinding> hier0 = upperBound.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
            String sQN = tb.getQualifiedName2();
            if (upperBound.isHierarchyContain(hier0, sQN)) {
              upperBound = tb;
            }
          }
        }
        if (!isNullBinding(upperBound)) {
          // getProposedTypes passes this name to filterNonSubclass, which keeps only candidates
          // that have it in their hierarchy.
          return upperBound.getQualifiedName2();
        }
      }
      return null;
    }

    private void checkOuterMethodRefs(IXTypeDeclaration typeDeclaration,
        Map<IXVariableBinding, List<IXTypeBinding>> proposedTypesTable,
        List<IXMethodInvocation> methodInvocations) {
      // Entries are collected first and removed afterwards, because removing map keys while
      // iterating the entry set would throw ConcurrentModificationException.
      List<Map.Entry<IXVariableBinding, List<IXTypeBinding>>> removeList = new ArrayList<Map.Entry<IXVariableBinding, List<IXTypeBinding>>>();
      for (Iterator<Map.Entry<IXVariableBinding, List<IXTypeBinding>>> propIter = proposedTypesTable.entrySet().iterator(); propIter
          .hasNext();) {
        Map.Entry<IXVariableBinding, List<IXTypeBinding>> pairs = propIter.next();
        List<IXTypeBinding> valList = pairs.getValue();
        for (Iterator<IXTypeBinding> valIter = valList.iterator(); valIter.hasNext();) {
          IXTypeBinding valBind = valIter.next();
          // One non-top-level or nested candidate is enough to remove the whole entry, so the
          // break skips the rest of its list.
          if (!valBind.isTopLevel() || valBind.isNested()) {
            removeList.add(pairs);
            break;
          }
        }
      }
      for (Iterator<Map.Entry<IXVariableBinding, List<IXTypeBinding>>> removeIter = removeList.iterator(); removeIter
          .hasNext();) {
        Map.Entry<IXVariableBinding, List<IXTypeBinding>> pairs = removeIter.next();
        proposedTypesTable.remove(pairs.getKey());
      }
    }

    /**
     * The three output lists belong to the caller and are appended to in visit order. Concrete
     * nested types are descended into, so their variables join the same lists as the head type's
     * variables.
     */
    private void collectNodes(final IXTypeDeclaration typeDeclaration,
        final List<IXVariableDeclaration> declarationRef, final List<IXSimpleName> accessRef,
        final List<IXMethodInvocation> methodRef) {
      final List<IXVariableDeclaration> variableDeclarations = declarationRef;
      final List<IXSimpleName> variableAccesses = accessRef;
      final List<IXMethodInvocation> methodInvocations = methodRef;

      class MyVisitor extends SimpleXASTVisitor {
        /**
         * The head declaration itself is exempt from the interface/abstract test below, since
         * check has already rejected such heads.
         */
        final IXTypeDeclaration _savedDecl;

        MyVisitor(final IXTypeDeclaration typeDeclarationToCheck) {
          _savedDecl = typeDeclarationToCheck;
        }

        public boolean checkNode(IXNode inode) {
          if (inode instanceof IXASTNode) {
            IXASTNode node = (IXASTNode) inode;
            // Single variable declarations cover method parameters, catch parameters and
            // enhanced-for variables.
            if (node.getNodeType() == IXASTNode.SINGLE_VARIABLE_DECLARATION) {
              if (!isMainParam((IXSingleVariableDeclaration)node)) {
                variableDeclarations.add((IXSingleVariableDeclaration) node);
              }
            } else if (node.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {
              // Fragments cover fields and local variable declarations.
              variableDeclarations.add((IXVariableDeclarationFragment) node);
            } else if (node.getNodeType() == IXASTNode.SIMPLE_NAME) {
              IXSimpleName name = (IXSimpleName) node;
              // Only reads are collected. The name inside a declaration is excluded, so declaring
              // a variable never counts as a use of it.
              if (name.isVariable() && !name.isDeclaration()) {
                variableAccesses.add(name);
              }
            } else if (node.getNodeType() == IXASTNode.METHOD_INVOCATION) {
              methodInvocations.add((IXMethodInvocation) node);
            } else if (node.getNodeType() == IXASTNode.TYPE_DECLARATION && !_savedDecl.equals(node)) {
              // we should skip scanning of interfaces (they do not have fields)
              // and abstract classes (they are to be inherited and implemented)
              if (((IXTypeDeclaration) node).isInterface()
                  || XModifierUtil.isAbstract(((IXTypeDeclaration) node).getModifiers())) {
                // Returning false here keeps the contents of a nested interface or abstract type
                // out of all three lists.
                return false;
              }
            }
            return true;
          }
          // Non-AST nodes return false.
          return false;
        }
      }

      MyVisitor v = new MyVisitor(typeDeclaration);
      typeDeclaration.accept(v);
    }

    /**
     * Each rejected declaration is removed through the iterator, so the caller's list also
     * shrinks. Each surviving variable gets a table entry holding its candidate types.
     */
    private void filterAndAddTable(List<IXVariableDeclaration> variableDeclarations,
        Map<IXVariableBinding, List<IXTypeBinding>> proposedTypesTable, IXASTNode ref) {
      for (Iterator<IXVariableDeclaration> iter = variableDeclarations.iterator(); iter.hasNext();) {
        final IXVariableDeclaration declaration = iter.next();
        final IXVariableBinding vb = declaration.resolveBinding();
        if (isNullBinding(vb)) {
          // An unresolved variable has no type to widen.
          iter.remove();
          continue;
        }

        IXTypeBinding tb = vb.getType();
        // parameters of overriding or implementing methods keep the inherited signature
        if (vb.isParameter()) {
          IXMethodDeclaration method = (IXMethodDeclaration) declaration.getEnclosingMethod();
          if (method != null) {
            IXMethodBinding mb = method.resolveBinding();
            if (!isNullBinding(mb)) {
              // Widening such a parameter would change a signature fixed by a supertype, so these
              // parameters are skipped.
              if ((mb.getImplementedMethodBinding() != null)
                  || (mb.getOverriddenMethodBinding(false, false) != null)) {
                iter.remove();
                continue;
              }
            }
          }
        }

        boolean isCaughtException = isCaughtException(declaration);
        // A local variable here is anything that is neither a field, a parameter nor a catch
        // parameter, so enhanced-for variables count as locals only if their binding does not
        // report isParameter.
        boolean isLocalVariable = !vb.isField() && !vb.isParameter() && !isCaughtException;

        IXExpression init = declaration.getInitializer();
        // A local initialized by a cast to exactly its declared type, such as ArrayList a =
        // (ArrayList) o, is left alone; a cast to any other type does not trigger this skip.
        if (isLocalVariable && (init != null) && !isNullBinding(tb) && isCastToType(init, tb)) {
          iter.remove();
          continue;
        }

        String sUpperBound = null;
        if (isCaughtException) {
          // Catch variables need an upper bound from checkHidesCatchClause. This runs before the
          // option test below, so catch variables without a bound are dropped even when caught
          // exceptions are not being checked.
          sUpperBound = checkHidesCatchClause(declaration, tb);
          if (sUpperBound == null) {
            iter.remove();
            continue;
          }
        }

        // Fields are kept only when private, and no option gates them here. Parameters, catch
        // variables and locals are each kept only if their option is on.
        if ((vb.isField() && !XModifierUtil.isPrivate(vb.getModifiers()))
            || (vb.isParameter() && !_bCheckParameters) || (isCaughtException && !_bCheckCaughtExceptions)
            || (isLocalVariable && !_bCheckLocalVariables)) {
          iter.remove();
          continue;
        }

        List<IXTypeBinding> proposedInterfaces = getProposedTypes(tb, sUpperBound, ref);
        if (!proposedInterfaces.isEmpty()) {
          proposedTypesTable.put(vb, proposedInterfaces);
        } else {
          iter.remove();
        }
      }
    }

    /**
     * Narrows the variable's candidates to those that can be assigned to assignToType, and removes
     * the entry once its list empties. Callers test containsKey first, because get would return
     * null for a variable with no entry. A null target type leaves the list unchanged. Example:
     * candidates [List, Iterable] with target Collection lose Iterable, whose hierarchy lacks
     * Collection.
     */
    private void filterOnAssignability(IXTypeBinding assignToType, IXSimpleName variable,
        Map<IXVariableBinding, List<IXTypeBinding>> proposedTypesTable) {
      if (!isNullBinding(assignToType)) {
        List<IXTypeBinding> proposedTypes = proposedTypesTable.get(variable.resolveBinding());
        for (Iterator<IXTypeBinding> iter = proposedTypes.iterator(); iter.hasNext();) {
          IXTypeBinding proposedType = iter.next();
          if (!isAssignable(assignToType, proposedType)) {
            iter.remove();
            if (proposedTypes.isEmpty()) {
              proposedTypesTable.remove(variable.resolveBinding());
            }
          }
        }
      }
    }

    /**
     * Returns a new, possibly empty, list of distinct supertypes of type that may be proposed. An
     * empty result makes filterAndAddTable drop the variable.
     */
    private List<IXTypeBinding> getProposedTypes(final IXTypeBinding type,
        final String sUpperBound, final IXASTNode ref) {
      List<IXTypeBinding> overlappedList = new ArrayList<IXTypeBinding>();

      // A declared type named in the ignore list gets no proposals at all.
      if (isNullBinding(type) || _ignoreClasses.contains(type.getQualifiedName())) {
        return overlappedList;
      }

      // The hierarchy is fetched with its first flag false, unlike the other calls in this class,
      // which pass true.
      List<IXTypeBinding> typeList = type.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, false, true);

      // Set only for catch variables. It keeps only candidates that lie under the bound from
      // checkHidesCatchClause.
      if (sUpperBound != null) {
        filterNonSubclass(sUpperBound, typeList);
      }

      for (Iterator<IXTypeBinding> iter = typeList.iterator(); iter.hasNext();) {
        IXTypeBinding tb = iter.next();
        // Index 0 accepts every supertype; any other index accepts only types whose qualified name
        // is in _checkClassSet.
        if ((_checkTypesSelectedIndex == 0)
            || (_checkClassSet.contains(tb.getQualifiedName()))) {
          if (!overlappedList.contains(tb)) {
            boolean isPkgPrivate = XModifierUtil.isPackagePrivate(tb.getModifiers());
            // A package-private type is proposed only when its package equals the package of the
            // checked compilation unit, because Java does not let code in other packages name that
            // type.
            if (isPkgPrivate) {
              final IXPackageBinding tbpkg = tb.getPackage();
              final IXPackageBinding refpkg = ref.getXCompilationUnit().getPackage().resolveBinding();
              if (!XASTNodeUtil.isNullBinding(tbpkg) && tbpkg.equals(refpkg)) {
                overlappedList.add(tb);
              }
            } else {
              overlappedList.add(tb);
            }
          }
        }
      }
      return overlappedList;
    }

    /**
     * The proposed type is treated as assignable when assignToType is present in its type
     * hierarchy list, a test that depends on binding equality.
     */
    private boolean isAssignable(final IXTypeBinding assignToType, final IXTypeBinding proposedType) {
      return (proposedType.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true))
          .contains(assignToType);
    }

    /**
     * Only a cast whose target binding equals the declared type matches. A cast to a subtype or
     * any other type returns false.
     */
    private boolean isCastToType(IXExpression init, IXTypeBinding typeBind) {
      if (init.getNodeType() == IXASTNode.CAST_EXPRESSION) {
        IXCastExpression castExpr = (IXCastExpression) init;
        IXType type = castExpr.getType();
        IXTypeBinding typeBind0 = type.resolveBinding();
        if (!isNullBinding(typeBind0) && typeBind0.equals(typeBind)) {
          return true;
        }
      }
      return false;
    }

    /**
     * True only for the exception parameter of the nearest enclosing catch clause. A variable
     * declared inside a catch block, such as an enhanced-for variable, is another node and gives
     * false.
     */
    private boolean isCaughtException(IXVariableDeclaration declaration) {
      if (declaration.getNodeType() == IXASTNode.SINGLE_VARIABLE_DECLARATION) {
        IXSingleVariableDeclaration svd = (IXSingleVariableDeclaration) declaration;
        IXCatchClause catchClause = svd.getEnclosingNode(IXASTNode.CATCH_CLAUSE);
        if (catchClause != null && catchClause.getException().equals(declaration)) {
          return true;
        }
      }
      return false;
    }

    /**
     * For arr[i].m(), a simple-name array yields arr's variable binding, which can match a table
     * key. Other array expressions fall back to the type binding of the access expression.
     */
    private void lookupInTable(IXArrayAccess expression, final IXBinding refBinding,
        Map<IXVariableBinding, List<IXTypeBinding>> proposedTypesTable, boolean scanFields) {
      IXBinding binding = expression.resolveTypeBinding();
      if (expression.getArray().getNodeType() == IXASTNode.SIMPLE_NAME) {
        IXSimpleName arrayName = (IXSimpleName) expression.getArray();
        binding = arrayName.resolveBinding();
      }
      lookupInTable(binding, refBinding, proposedTypesTable, scanFields);
    }

    /**
     * binding is the variable whose member is used, and refBinding is the member used. Each
     * candidate type is kept only if that member is declared somewhere in its hierarchy. Example:
     * on an ArrayList variable, a call to ensureCapacity removes List and Collection, which do not
     * declare it, and the emptied entry leaves the table.
     */
    private void lookupInTable(IXBinding binding, final IXBinding refBinding,
        Map<IXVariableBinding, List<IXTypeBinding>> proposedTypesTable, boolean scanFields) {
      if (isNullBinding(binding) || isNullBinding(refBinding)) {
        return;
      }

      List<IXTypeBinding> interfaceList = proposedTypesTable.get(binding);
      if (interfaceList != null) {
        for (Iterator<IXTypeBinding> iter = interfaceList.iterator(); iter.hasNext();) {
          // Rebuilt for each candidate, because each candidate has its own hierarchy.
          final List<BindingFramework> inheritedFieldsOrMethods = new ArrayList<BindingFramework>();
          IXTypeBinding currentTypeBinding = iter.next();

          List<IXTypeBinding> parents = currentTypeBinding.getTypeHierarchyList(
              IXTypeBinding.ALL_TYPES, true, true);
          for (Iterator<IXTypeBinding> iter2 = parents.iterator(); iter2.hasNext();) {
            IXTypeBinding tb = iter2.next();
            IXBinding[] fieldsOrMethodsList;
            if (scanFields) {
              fieldsOrMethodsList = tb.getDeclaredFields();
            } else {
              fieldsOrMethodsList = tb.getDeclaredMethods();
            }
            
            for (int k = 0; k < fieldsOrMethodsList.length; ++k) {
              inheritedFieldsOrMethods.add(new BindingFramework(fieldsOrMethodsList[k]));
            }
           }

          // Members are matched through BindingFramework, so a member matches only when its name,
          // type and parameter types match, and overloads are told apart.
          if (!inheritedFieldsOrMethods.contains(new BindingFramework(refBinding))) {
            iter.remove();
            if (interfaceList.isEmpty()) {
              proposedTypesTable.remove(binding);
            }
          }
        }
      }
    }

    /**
     * Only invocations with a receiver matter. Parentheses are stripped, and names, qualified
     * names and field accesses are reduced to the variable they name before their candidates are
     * checked against the invoked method.
     */
    private void scanMethodInvocations(List<IXMethodInvocation> methodInvocations,
        Map<IXVariableBinding, List<IXTypeBinding>> proposedTypesTable) {
      for (Iterator<IXMethodInvocation> iter = methodInvocations.iterator(); iter.hasNext();) {
        IXMethodInvocation method = iter.next();
        IXExpression expression = method.getExpression();
        if (expression != null) {
          expression = expression.getRidOfParenthesizedExpression();
          IXName argument = null;
          if (expression.getNodeType() == IXASTNode.SIMPLE_NAME
              || expression.getNodeType() == IXASTNode.QUALIFIED_NAME) {
            argument = (IXName) expression;
          } else if (expression.getNodeType() == IXASTNode.FIELD_ACCESS) {
            argument = ((IXFieldAccess) expression).getName();
          }
          if (argument!=null && !isNullBinding(argument.resolveBinding())
              && argument.resolveBinding().getKind() == IXBinding.VARIABLE) {
            lookupInTable(argument.resolveBinding(), method.resolveMethodBinding(),
                proposedTypesTable, false);
          } else if (expression.getNodeType() == IXASTNode.ARRAY_ACCESS) {
            lookupInTable((IXArrayAccess)expression, method.resolveMethodBinding(), proposedTypesTable, false);
          }
        }
      }
    }

    /**
     * For each read of a variable, climbs past wrapper nodes to the context that consumes the
     * value, then narrows the variable's candidates to what that context requires. previous is
     * reset to the variable itself on each step, so a wrapped argument such as m((a)) is not found
     * by indexOf; the result is -1, getParameterType returns empty, and that use narrows nothing.
     */
    private void scanVariableAccesses(List<IXSimpleName> variableAccesses,
        Map<IXVariableBinding, List<IXTypeBinding>> proposedTypesTable) {
      for (Iterator<IXSimpleName> iter = variableAccesses.iterator(); iter.hasNext();) {
        IXSimpleName variable = iter.next();
        IXASTNode previous = variable;
        IXASTNode parent = variable.getParent();
        if (parent == null) {
          break;
        }

        // Some are trivial cases...
        while (parent.getNodeType() == IXASTNode.PARENTHESIZED_EXPRESSION
            || parent.getNodeType() == -138
            || parent.getNodeType() == IXASTNode.CONDITIONAL_EXPRESSION
            || parent.getNodeType() == IXASTNode.ARRAY_ACCESS) {
          if (parent.getNodeType() != -138) {
            previous = variable;
          }
          parent = parent.getParent();
        }

        if (parent.getNodeType() == -122) {
          parent = parent.getEnclosingNode(new int[] { IXASTNode.METHOD_INVOCATION });
        }

        if (parent != null) {
          // For a qualified name such as x.f, where the read is the field name f and the qualifier
          // x is another variable, x's candidates must declare f. When the read is the qualifier
          // itself, its binding equals tempBinding and nothing is looked up.
          if (parent.getNodeType() == IXASTNode.QUALIFIED_NAME) {
            IXBinding tempBinding = ((IXQualifiedName)parent).getQualifier().resolveBinding();
            if (!isNullBinding(tempBinding) && tempBinding.getKind() == IXBinding.VARIABLE
                && !tempBinding.equals(variable.resolveBinding())) {
              lookupInTable(tempBinding, variable.resolveBinding(), proposedTypesTable, true);
            }
          } else if (parent.getNodeType() == IXASTNode.ASSIGNMENT) {
            if (!proposedTypesTable.containsKey(variable.resolveBinding())) {
              continue;
            }

            // When the variable is the left-hand side, its binding equals assignToVariableBinding
            // and writes do not narrow it. When it is on the right, the left side's type becomes
            // the target.
            IXExpression lhs = ((IXAssignment) parent).getLeftHandSide();
            lhs = lhs.getRidOfParenthesizedExpression();
            IXBinding assignToVariableBinding;
            if (lhs.getNodeType() == IXASTNode.SIMPLE_NAME
                || lhs.getNodeType() == IXASTNode.QUALIFIED_NAME) {
              assignToVariableBinding = ((IXName) lhs).resolveBinding();
            } else if (lhs.getNodeType() == IXASTNode.FIELD_ACCESS) {
              assignToVariableBinding = ((IXFieldAccess) lhs).getName().resolveBinding();
            } else {
              // Other left-hand sides, such as arr[i] = a, leave the candidates unchanged.
              continue;
            }

            if (!isNullBinding(assignToVariableBinding) 
                && !assignToVariableBinding.equals(variable.resolveBinding())) {
              IXTypeBinding assignToType = lhs.resolveTypeBinding();
              filterOnAssignability(assignToType, variable, proposedTypesTable);
            }
          } else if (parent.getNodeType() == IXASTNode.VARIABLE_DECLARATION_FRAGMENT) {
            if (!proposedTypesTable.containsKey(variable.resolveBinding())) {
              continue;
            }
            // Covers uses like Collection c = a, where the declared type of c becomes the required
            // target for a.
            IXTypeBinding assignToType = ((IXVariableDeclarationFragment) parent).getName()
                .resolveTypeBinding();
            filterOnAssignability(assignToType, variable, proposedTypesTable);
          } else if (parent.getNodeType() == IXASTNode.ARRAY_INITIALIZER) {
            if (!proposedTypesTable.containsKey(variable.resolveBinding())) {
              continue;
            }
            IXTypeBinding assignToType = null;
            IXArrayInitializer init = (IXArrayInitializer) parent;
            IXArrayCreation creation = (IXArrayCreation) init
                .getEnclosingNode(new int[] { IXASTNode.ARRAY_CREATION });

            // When no enclosing array creation is found, assignToType stays null and
            // filterOnAssignability leaves the list unchanged.
            if (creation != null) {
              assignToType = creation.getType().getElementType().resolveBinding();
            }
            filterOnAssignability(assignToType, variable, proposedTypesTable);
          } else if (parent.getNodeType() == IXASTNode.RETURN_STATEMENT) {
            if (!proposedTypesTable.containsKey(variable.resolveBinding())) {
              continue;
            }

            parent = parent.getParent();
            if (parent == null) {
              break;
            }

            // Climbs to the enclosing method declaration, whose declared return type is the
            // target. When getReturnType2 is null, the list is not narrowed.
            while (parent != null && parent.getNodeType() != IXASTNode.METHOD_DECLARATION) {
              parent = parent.getParent();
            }

            if (parent != null) {
              IXType returnType = ((IXMethodDeclaration) parent).getReturnType2();
              if (returnType != null) {
                IXTypeBinding assignToType = returnType.resolveBinding();
                filterOnAssignability(assignToType, variable, proposedTypesTable);
              }
            }
          } else if (parent.getNodeType() == IXASTNode.METHOD_INVOCATION
              || parent.getNodeType() == IXASTNode.CONSTRUCTOR_INVOCATION
              || parent.getNodeType() == IXASTNode.SUPER_CONSTRUCTOR_INVOCATION
              || parent.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION) {
            if (!proposedTypesTable.containsKey(variable.resolveBinding())) {
              continue;
            }
            IXMethodBinding invocationBinding;
            int parameterIndex;
            if (parent.getNodeType() == IXASTNode.METHOD_INVOCATION) {
              invocationBinding = ((IXMethodInvocation) parent).resolveMethodBinding();
              parameterIndex = ((IXMethodInvocation) parent).arguments().indexOf(previous);
            } else if (parent.getNodeType() == IXASTNode.CONSTRUCTOR_INVOCATION) {
              invocationBinding = ((IXConstructorInvocation) parent).resolveConstructorBinding();
              parameterIndex = ((IXConstructorInvocation) parent).arguments().indexOf(previous);
            } else if (parent.getNodeType() == IXASTNode.SUPER_CONSTRUCTOR_INVOCATION) {
              invocationBinding = ((IXSuperConstructorInvocation) parent).resolveConstructorBinding();
              parameterIndex = ((IXSuperConstructorInvocation) parent).arguments().indexOf(previous);
            } else {
              invocationBinding = ((IXClassInstanceCreation) parent).resolveConstructorBinding();
              parameterIndex = ((IXClassInstanceCreation) parent).arguments().indexOf(previous);
            }

            // An argument position whose parameter type cannot be resolved gives an empty Optional
            // and narrows nothing.
            getParameterType(invocationBinding, parameterIndex)
                .ifPresent(xTypeBinding -> filterOnAssignability(xTypeBinding, variable, proposedTypesTable));
          }
        }
      }

    }

    /**
     * Returns the declared type of the parameter at parameterIndex. If the index is past the last
     * parameter and that parameter is an array, the array's element type is returned for a varargs
     * argument. Example: for m(String, Object...) called with four arguments, index 3 is at least
     * the length 2, the last type is Object[], and Object is returned.
     */
    private Optional<IXTypeBinding> getParameterType(final IXMethodBinding xMethodBinding, final int parameterIndex) {
      if (parameterIndex == -1 || isNullBinding(xMethodBinding)) {
        return Optional.empty();
      }

      final IXTypeBinding[] parameterTypes = xMethodBinding.getParameterTypes();
      if (parameterIndex < parameterTypes.length) {
        return Optional.ofNullable(parameterTypes[parameterIndex]);
      }

      // if varargs
      final IXTypeBinding typeOfLastParameter = parameterTypes[parameterTypes.length - 1];
      if (typeOfLastParameter.isArray()) {
        return Optional.ofNullable(typeOfLastParameter.getElementType());
      }
      return Optional.empty();
    }
    
    /**
     * Wraps a field or method binding so that members gathered from different types compare by
     * name, type and parameter types. For a method, _typeBinding holds the return type; for a
     * field, it holds the field type, and _aParameterTypes stays null.
     */
    private class BindingFramework {
      private final String _bindingName;
      private IXTypeBinding _typeBinding;
      private IXTypeBinding[] _aParameterTypes;

      BindingFramework(final IXBinding binding) {
        _bindingName = binding.getName();
        if (binding.getKind() == IXBinding.METHOD) {
          _typeBinding = ((IXMethodBinding) binding).getReturnType();
          _aParameterTypes = ((IXMethodBinding) binding).getParameterTypes();
        } else if (binding.getKind() == IXBinding.VARIABLE) {
          _typeBinding = ((IXVariableBinding) binding).getType();
        }
      }
      
      public boolean equals(final Object o) {
        if (!(o instanceof BindingFramework)) {
          return false;
        }

        final BindingFramework inObj = (BindingFramework) o;

        if (!_bindingName.equals(inObj._bindingName)
            || !_typeBinding.equals(inObj._typeBinding)) {
          return false;
        }

        // Two fields match once name and type match, since neither has parameter types. A field
        // never equals a method, because only one side has a parameter array.
        if (_aParameterTypes == null && inObj._aParameterTypes == null) {
          return true;
        }

        if (_aParameterTypes == null || inObj._aParameterTypes == null) {
          return false;
        }
        
        if (_aParameterTypes.length != inObj._aParameterTypes.length) {
          return false;
        }

        for (int i = 0; i < _aParameterTypes.length; ++i) {
          if (!_aParameterTypes[i].equals(inObj._aParameterTypes[i])) {
            return false;
          }
        }

        return true;
      }
      
      /**
       * Sums the hashes of the same parts that equals compares, so equal objects produce equal
       * hash codes for the HashMap-free list lookups as well as any hashed use.
       */
      public int hashCode() {
        int result = _bindingName.hashCode();
        if (_typeBinding != null) {
          result += _typeBinding.hashCode();
        }
        if (_aParameterTypes != null) {
          for (int i = 0; i < _aParameterTypes.length; i++) {
            result += _aParameterTypes[i].hashCode();
          }
        }
        return result;
      }
      
      public String toString() {
        return _bindingName;
      }
      
    }
      
  }

  /**
   * Take the information stored on the node and lay it out as Jtest Error objects.
   */
  private final class DeclarationError implements IJavaErrorDisplay, IJtestLogger {
    /**
     * Builds the violations for the proposed types stored on the node.
     */
    @SuppressWarnings("unchecked")
    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode,IXCompilationUnit> node) {
      // With no table on the node, null is returned rather than an empty list.
      List<JtestError> jErrorList = new ArrayList<JtestError>();
      Map<IXVariableBinding, List<IXTypeBinding>> proposedTypesTable = (Map<IXVariableBinding, List<IXTypeBinding>>)node
          .getAttribute("ERROR");
      if (proposedTypesTable == null) {
        return null;
      }
      final Set<Map.Entry<IXVariableBinding, List<IXTypeBinding>>> entrySet = proposedTypesTable.entrySet();
      for (Iterator<Map.Entry<IXVariableBinding, List<IXTypeBinding>>> iter = entrySet.iterator(); iter.hasNext();) {
        Map.Entry<IXVariableBinding, List<IXTypeBinding>> entry = iter.next();
        final IXVariableBinding keyVB = entry.getKey();
        if (isNullBinding(keyVB)) {
          continue;
        }
        // An exception while building one entry's violation skips that entry, and the remaining
        // entries are still processed.
        try {
          final IXVariableDeclaration errorNode = keyVB.getVariableDeclaration();
          if (errorNode == null) {
            continue;
          }
          final List<IXTypeBinding> proposedTypes = entry.getValue();
          // Narrows the candidate list in place; an entry left empty produces no violation.
          filterProposed(errorNode, keyVB, proposedTypes);
          if (proposedTypes.size() == 0) {
            continue;
          }

          // With this option on, class candidates are removed and only interfaces can be proposed.
          if (_bCheckImplementInterface) {
            for (Iterator<IXTypeBinding> iter0 = proposedTypes.iterator(); iter0.hasNext();) {
              IXTypeBinding ixtb0 = iter0.next();
              if (ixtb0.isClass()) {
                iter0.remove();
              }
            }
            if (proposedTypes.size() == 0) {
              continue;
            }
          }

          // For a method parameter, a violation is suppressed if any same-named method in the
          // outermost enclosing type overrides the parameter's method, because widening the
          // parameter would change the signature those overrides share.
          if (errorNode.getParent().getNodeType() == IXASTNode.METHOD_DECLARATION) {
            final IXMethodDeclaration parentMeth = (IXMethodDeclaration) errorNode.getParent();
            // Climbs to the outermost type declaration so that overrides in nested types of the
            // same file are also found.
            IXTypeDeclaration topLevel = errorNode.getEnclosingNode(new int[] {IXASTNode.TYPE_DECLARATION});
            while (topLevel.getEnclosingNode(new int[] {IXASTNode.TYPE_DECLARATION}) != null) {
              topLevel = (IXTypeDeclaration) topLevel
                  .getEnclosingNode(new int[] {IXASTNode.TYPE_DECLARATION});
            }
            List<IXMethodDeclaration> allMethodList = topLevel.findNodes(new int[] {IXASTNode.METHOD_DECLARATION});
            Iterator<IXMethodDeclaration> allMethodIter = allMethodList.iterator();
            boolean overriddenMethodFlag = false;
            String parentName = parentMeth.getName().getFullyQualifiedName();
            while (allMethodIter.hasNext()) {
              IXMethodDeclaration eachMethod = allMethodIter.next();
              String eachName = eachMethod.getName().getFullyQualifiedName();
              if (eachName.equals(parentName)) {
                List<IXMethodBinding> overList = eachMethod.resolveBinding()
                    .getOverriddenMethodBindingList(true, true);
                for (Iterator<IXMethodBinding> overIter = overList.iterator(); overIter.hasNext();) {
                  IXMethodBinding eachOverBind = overIter.next();
                  if (eachOverBind.equals(parentMeth.resolveBinding())) {
                    overriddenMethodFlag = true;
                  }
                }
              }
            }
            if (overriddenMethodFlag) {
              continue;
            }
          }

          // May remove candidates whose methods declare exceptions the variable's own type does
          // not.
          checkExceptions(proposedTypes, errorNode);
          if (proposedTypes.size() == 0) {
            continue;
          }
          final IXTypeBinding vbType = keyVB.getType();
          // Each proposal is printed with one [] per array dimension of the variable's type.
          // Example: ArrayList[][] x with candidates [List, Collection] yields 'List[][]',
          // 'Collection[][]'.
          final int dimensions = vbType.getDimensions();
          StringBuffer arraySB = new StringBuffer();
          for (int i = 0; i < dimensions; i++) {
            arraySB.append("[]");
          }
          final String arrayStr = arraySB.toString();
          StringBuffer proposedTypeString = new StringBuffer();
          for (int i = 0, size = proposedTypes.size(); i < size; i++) {
            if (i != 0) {
              proposedTypeString.append(", ");
            }
            proposedTypeString.append('\'');
            proposedTypeString.append(proposedTypes.get(i).getName());
            proposedTypeString.append(arrayStr);
            proposedTypeString.append('\'');
          }
          // The message takes the variable name, its current type name and the quoted,
          // comma-separated proposals, with 1 as the message selector.
          JtestError error = new JtestError(getPosition(errorNode.getName()), getErrorMessage(1,
              errorNode.getName().toString(),
              errorNode.resolveBinding().getType().getName(), proposedTypeString.toString()));
          jErrorList.add(error);
        } catch (Exception e) {
        }
      }
      return toJtestErrorArray(jErrorList);
    }

    /**
     * Drops a candidate when one of its declared methods that throws something has a same-name,
     * same-parameter counterpart declared directly on the variable's type, and
     * hasOneLessBroadException returns true for the two throws lists. Calling through the
     * candidate would then require handling exceptions that the current type's method does not
     * throw.
     */
    private void checkExceptions(List<IXTypeBinding> proposedList, IXVariableDeclaration errorNode) {
      // new Exc(){Runtime exc;} is Ok if proposed super class extends more general exceptions than
      // original base class
      try {
        IXTypeBinding errorBinding = errorNode.resolveBinding().getType();

        // For array variables, the methods are looked up on the element type.
        if (errorBinding.getElementType() != null) {
          errorBinding = errorBinding.getElementType();
        }

        Iterator<IXTypeBinding> proposedIter = proposedList.iterator();
        while (proposedIter.hasNext()) {
          IXTypeBinding superClass = proposedIter.next();
          IXMethodBinding[] methodList = superClass.getDeclaredMethods();
          for (IXMethodBinding proposedMethod : methodList) {
            IXTypeBinding[] proposedExceptionList = proposedMethod.getExceptionTypes();
            if (proposedExceptionList.length > 0) {
              IXMethodBinding subMatchMeth = getMethodMatch(errorBinding, proposedMethod);
              if (subMatchMeth != null) {
                if (hasOneLessBroadException(subMatchMeth.getExceptionTypes(),
                    proposedExceptionList)) {
                  // proposed type declares broader exceptions, drop it
                  proposedIter.remove();
                  // One offending method is enough to remove the candidate, so the remaining
                  // methods are not checked.
                  break;
                }
              }
            }
          }
        }
      } catch (Exception e) {
        warn(e);
      }
    }

    /**
     * Narrows proposedTypes in place. Throwable and RuntimeException subtypes keep only candidates
     * under those types. Enhanced-for variables are limited further by the iterated element type.
     * Example: for ArrayList a over List<ArrayList>, List is removed because its hierarchy lacks
     * ArrayList.
     */
    private void filterProposed(IXVariableDeclaration xvd, IXVariableBinding ixvb,
        List<IXTypeBinding> proposedTypes) {
      IXTypeBinding ixtb = ixvb.getType();
      if (isSubclass(ixtb, IJavaCommonTypeNames.JAVA_LANG_THROWABLE)) {
        filterNonSubclass(IJavaCommonTypeNames.JAVA_LANG_THROWABLE, proposedTypes);
      }

      if (isSubclass(ixtb, "java.lang.RuntimeException")) {
        filterNonSubclass("java.lang.RuntimeException", proposedTypes);
      }

      // for an enhanced for loop variable keep only types that are subtypes of the iterated element type
      if (xvd.getNodeType() == IXASTNode.SINGLE_VARIABLE_DECLARATION) {
        IXASTNode parent = xvd.getParent();
        if (parent != null && parent.getNodeType() == IXASTNode.ENHANCED_FOR_STATEMENT) {
          IXEnhancedForStatement enf = (IXEnhancedForStatement) parent;
          IXExpression xe = enf.getExpression();
          IXTypeBinding iterType = xe.resolveTypeBinding();
          if (!isNullBinding(iterType) && iterType.isParameterizedType()) {
            IXTypeBinding[] ixtbs = iterType.getTypeArguments();
            // Only expressions with exactly one type argument, such as a List or Set, are used.
            // Map-like types with two arguments are left unfiltered.
            if (ixtbs.length == 1) {
              IXTypeBinding ixtb0 = ixtbs[0];
              for (Iterator<IXTypeBinding> iter0 = proposedTypes.iterator(); iter0.hasNext();) {
                final IXTypeBinding ixtb1 = iter0.next();
                List<IXTypeBinding> hier = ixtb1.getTypeHierarchyList(IXTypeBinding.ALL_TYPES,
                    true, true);
                if (!ixtb1.isHierarchyContain(hier, ixtb0.getQualifiedName2())) {
                  iter0.remove();
                }
              }
            }
          }
        }
      }

    }

    /**
     * Searches only methods declared directly on matchTypeBinding, not inherited ones, for the
     * same name and an equal parameter-type array. It returns null when nothing matches or when an
     * exception is logged.
     */
    private IXMethodBinding getMethodMatch(IXTypeBinding matchTypeBinding,
        IXMethodBinding proposedMethod) {
      try {
        String proposedName = proposedMethod.getName();
        IXTypeBinding[] proposedParams = proposedMethod.getParameterTypes();

        IXMethodBinding[] methMatchList = matchTypeBinding.getDeclaredMethods();

        for (IXMethodBinding matchMeth : methMatchList) {
          String matchName = matchMeth.getName();
          if (matchName.equals(proposedName)) {
            IXTypeBinding[] matchParams = matchMeth.getParameterTypes();
            if (Arrays.equals(matchParams, proposedParams)) {
              return matchMeth;
            }
          }
        }
      } catch (Exception e) {
        warn(e);
      }
      return null;
    }

    /**
     * Returns true when the matching method throws nothing while the proposed one throws
     * something. Example: matching method without throws, proposed one throws IOException, and the
     * result is true. Otherwise it returns true as soon as one proposed exception finds no
     * matching exception that qualifies, meaning a hierarchy list no longer than its own whose
     * first element appears in the proposed exception's hierarchy.
     */
    private boolean hasOneLessBroadException(IXTypeBinding[] matchExceptionList,
        IXTypeBinding[] proposedExceptionList) {
      if (matchExceptionList.length == 0 && proposedExceptionList.length != 0) {
        return true;
      }
      for (IXTypeBinding propExcept : proposedExceptionList) {
        boolean foundMatchFlag = false;
        List<IXTypeBinding> propHierList = propExcept.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
        for (IXTypeBinding matchExcept : matchExceptionList) {
          List<IXTypeBinding> matchHierList = matchExcept.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
          if (matchHierList.size() <= propHierList.size()) {
            boolean matchingFlag = false;
            for (IXTypeBinding prop : propHierList) {
              if (prop.equals(matchHierList.get(0))) {
                matchingFlag = true;
              break;
              }
            }
            if (matchingFlag) {
              foundMatchFlag = true;
            }
          }
        }
        if (!foundMatchFlag) {
          return true;
        }
      }
      return false;
    }

  }

}
