package com.ellelia.jtest.standards.rules.builtin.JUNIT;

import com.ellelia.jtest.common.logging.IJtestLogger;
import com.ellelia.jtest.common.model.ListModel;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBodyDeclaration;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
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
import com.ellelia.jtest.standards.rules.framework.java.util.JUnitUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Rule run once per compilation unit. It reports each method of a checked type that has no
 * matching test method in any test unit found through the configured test case patterns.
 */
public class TEST extends AbstractParameterizedRule implements IJtestLogger {

  /**
   * Contains a list of java parser node types
   * mapped to integer values which form a fixed set of possible node types for
   * a particular Java construct that this rule can examine.
   */
  private static final int[] HEAD_NODES = { IXASTNode.COMPILATION_UNIT }; // compilation unit

  // LABEL definitions used for display on UI
  public static final String SEPARATOR = ";";
  // default list
  public final static String DEFAULT_LIST =
      "${project_name}/${source_folder}/${package_name}.${class_name}Test;" +
          "${project_name}.jtest/${source_folder}/${package_name}.${class_name}Test;" +
          "${project_name}.tests/${source_folder}/${package_name}.${class_name}Test";

  // default ignore type
  private final static String DEFAULT_IGNORE_CLASS = "";

  // default ignore method
  private final static String DEFAULT_IGNORE_METHOD =
      "^main$;^toString$;^get.+$;^set.+$;";

  /**
   * {@link String}. Value of the test case pattern list
   */
  public final static String TEST_CASE_PATTERN = "TEST_CASE_PATTERN";

  /**
   * {@link String}. Value of the option of the test case pattern tab
   */
  public static final String PATTERN_TAB = "PATTERN_TAB";

  /**
   * {@link String}. Value of the option of class element
   */
  private static final String CLASS_TAB = "CLASS_TAB";

  /**
   * {@link String}. Value of the option of method element
   */
  private static final String METHOD_TAB = "METHOD_TAB";

  /**
   * {@link String}. Value of the option of flaged to check public classes
   */
  private static final String CHECK_PUBLIC_CLASS = "CHECK_PUBLIC_CLASS";

  /**
   * {@link String}. Value of the option of flaged to check protected classes
   */
  private static final String CHECK_PROTECTED_CLASS = "CHECK_PROTECTED_CLASS";

  /**
   * {@link String}. Value of the option of flaged to check package classes
   */
  private static final String CHECK_PACKAGE_CLASS = "CHECK_PACKAGE_CLASS";

  /**
   * {@link String}. Value of the option of flaged to check private classes
   */
  private static final String CHECK_PRIVATE_CLASS = "CHECK_PRIVATE_CLASS";

  /**
   * {@link String}. Value of the option of flaged to check public methods
   */
  private static final String CHECK_PUBLIC_METHOD = "CHECK_PUBLIC_METHOD";

  /**
   * {@link String}. Value of the option of flaged to check protected methods
   */
  private static final String CHECK_PROTECTED_METHOD = "CHECK_PROTECTED_METHOD";

  /**
   * {@link String}. Value of the option of flaged to check package methods
   */
  private static final String CHECK_PACKAGE_METHOD = "CHECK_PACKAGE_METHOD";

  /**
   * {@link String}. Value of the option of flaged to check private methods
   */
  private static final String CHECK_PRIVATE_METHOD = "CHECK_PRIVATE_METHOD";

  /**
   * {@link String}. Value of list of ignored classes
   */
  private static final String IGNORE_CLASS = "IGNORE_CLASS";

  /**
   * {@link String}. Value of list of ignored methods
   */
  private static final String IGNORE_METHOD = "IGNORE_METHOD";

  /**
   * Contains label names used for display on UI
   * Element ELEMENT_TAB[CLASS] means the label of class level
   * Element ELEMENT_TAB[METHOD] means the label of method level
   */
  public static final String[] ELEMENT_TAB = new String[] { CLASS_TAB,
      METHOD_TAB };

  /**
   * Contains label names used for display on UI
   * Element IGNORE[CLASS] means the label of ignored classes
   * Element IGNORE[METHOD] means the label of ignored methods
   */
  public static final String[] IGNORE = new String[] { IGNORE_CLASS,
      IGNORE_METHOD };

  /**
   * Contains label names used as label for the pair of labels
   */
  public static final String[][] CHECK =
      new String[][] {
          new String[] { CHECK_PUBLIC_CLASS, CHECK_PROTECTED_CLASS,
              CHECK_PACKAGE_CLASS, CHECK_PRIVATE_CLASS },
          new String[] { CHECK_PUBLIC_METHOD, CHECK_PROTECTED_METHOD,
              CHECK_PACKAGE_METHOD, CHECK_PRIVATE_METHOD } };

  /**
   * This array contains default values for ignored classes and ignored methods
   */
  public static final String[] DEFAULT_IGNORE =
      new String[] { DEFAULT_IGNORE_CLASS, DEFAULT_IGNORE_METHOD };

  /**
   * This array contains default boolean values for the pair of labels
   */
  public static final boolean[][] DEFAULT =
      new boolean[][]{
          new boolean[]{true, false, false, false},
          new boolean[]{true, true, false, false}};

  /**
   * CLASS and METHOD are row indexes into CHECK, IGNORE, ELEMENT_TAB, DEFAULT and DEFAULT_IGNORE,
   * so those arrays must keep class before method.
   */
  public static final int CLASS = 0;

  public static final int METHOD = 1;

  /* label configuration of checking flags */
  private static final int PUBLIC =
      Arrays.asList(CHECK[CLASS]).indexOf(CHECK_PUBLIC_CLASS);

  /**
   * Visibility indexes come from their position in CHECK[CLASS] (PUBLIC 0 through PRIVATE 3). They
   * are also used on CHECK[METHOD], so both rows must list visibilities in the same order.
   */
  private static final int PROTECTED =
      Arrays.asList(CHECK[CLASS]).indexOf(CHECK_PROTECTED_CLASS);

  private static final int PACKAGE =
      Arrays.asList(CHECK[CLASS]).indexOf(CHECK_PACKAGE_CLASS);

  private static final int PRIVATE =
      Arrays.asList(CHECK[CLASS]).indexOf(CHECK_PRIVATE_CLASS);

  /**
   * By DEFAULT only public classes are checked, and only their public and protected methods.
   */
  public static final int[] VISIBILITY = new int[] { PUBLIC, PROTECTED,
      PACKAGE, PRIVATE };

  // list of possible ignored classes
  private List<String> _ignoreClass = null;

  // list of possible ignored methods
  private List<String> _ignoreMethod = null;

  // array of possible flags
  private boolean _check[][] = null;

  /**
   * Patterns are split on SEPARATOR. When the list is null or empty, check reports nothing for the
   * unit.
   */
  private List<String> _testCasePattern = null;

  /**
   * Creates an instance of the TEST rule. 
   * @param ruleTemplate <code>ruleTemplate</code> is the factory object
   */
  public TEST(@Nonnull JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected int[] getHeadNodeTypes() {
    // A single head node type means the checker receives whole compilation units.
    return HEAD_NODES;
  }

  @Override
  @SuppressWarnings("rawtypes")
  protected void build(Node head_node) {
    // The options are reloaded into fields on every build, and the checker reads them while it
    // checks.
    head_node.setNodeChecker(new UnitChecker());
    head_node.setErrorDisplay(new UnitError());

    // load ignore lists
    _ignoreClass = new ListModel(SEPARATOR)
        .load(getStringStoreValue(IGNORE_CLASS)).getList();
    _ignoreMethod = new ListModel(SEPARATOR)
        .load(getStringStoreValue(IGNORE_METHOD)).getList();

    // load options of all combination of label
    _check = new boolean[CHECK.length][CHECK[0].length];
    // The _check array is sized from CHECK[0], so every CHECK row must have the same length as the
    // first.
    for (int i = 0; i < CHECK.length; i++) {
      for (int j = 0; j < CHECK[i].length; j++) {
        _check[i][j] = getBooleanStoreValue(CHECK[i][j]);
      }
    }

    // With DEFAULT_LIST this yields three patterns, each naming a "<class_name>Test" unit in a
    // different project.
    _testCasePattern = new ListModel(SEPARATOR).load(getStringStoreValue(TEST_CASE_PATTERN)).getList();
  }

  /**
   * The UnitChecker class defines the rule checking algorithm.
   * It implements the <code>IJavaNodeChecker</code> interface which
   * is used as a helper to traverse the Java constructs and report any errors
   * found.
   */
  private final class UnitChecker implements IJavaNodeChecker, IJtestLogger {

    /**
     * Maps each checked type to its own method declarations. A method's value is TRUE once a
     * matching test method is found.
     */
    private final Hashtable<IXTypeDeclaration, Hashtable<IXASTNode, Boolean>> _classTable = new Hashtable<IXTypeDeclaration, Hashtable<IXASTNode, Boolean>>();

    /**
     * Hashtable rejects null keys, so a null type or key is ignored rather than stored. The last
     * write for a key wins.
     */
    private void setKeyValue(IXTypeDeclaration tdecl, IXASTNode key,
        boolean bool) {
      if (tdecl == null || key == null) {
        return;
      }
      Hashtable<IXASTNode, Boolean> table = _classTable.get(tdecl);
      if (table == null) {
        table = new Hashtable<IXASTNode, Boolean>();
      }
      table.put(key, bool ? Boolean.TRUE : Boolean.FALSE);
      _classTable.put(tdecl, table);
    }

    /**
     * Marks every method declared directly in the type as not yet tested.
     * @param tdecl IXTypeDeclaration
     */
    @SuppressWarnings("unchecked")
    private void initMethodValues(IXTypeDeclaration tdecl) {
      // Only methods declared directly in the type are registered here. Member types register
      // their own methods when checkType reaches them.
      List<IXBodyDeclaration> body = tdecl.bodyDeclarations();
      for (IXBodyDeclaration bodyDeclaration : body) {
        if (bodyDeclaration.getNodeType() == IXASTNode.METHOD_DECLARATION) { // method declaration
          setKeyValue(tdecl, bodyDeclaration, false);
        }
      }
    }

    private void setErrors(List<IXMethodDeclaration> errors) {
      // A method is reported when its flag is not TRUE and it still passes isValidMethodToCheck.
      // The order follows Hashtable enumeration, not source order.
      Enumeration<IXTypeDeclaration> e = _classTable.keys();
      while (e.hasMoreElements()) {
        IXASTNode tdecl_key = e.nextElement();
        Hashtable<IXASTNode, Boolean> tdecl_table = _classTable.get(tdecl_key);
        if (tdecl_table != null) {
          Enumeration<IXASTNode> e2 = tdecl_table.keys();
          while (e2.hasMoreElements()) {
            // This cast holds because setKeyValue is only ever called with method declarations as
            // keys.
            IXMethodDeclaration method_key = (IXMethodDeclaration) e2
                .nextElement();
            if (!isValidMethodToCheck(method_key)) {
              continue;
            }
            Boolean value = tdecl_table.get(method_key);
            if (value == null || !value) {
              errors.add(method_key);
            }
          }
        }
      }
    }

    /**
     * to check whether the type is correct to be checked.
     * <blockquote><pre>
     * Correct:
     * 1. not null binding.
     * 2. not interface.
     * 3. not a class of the test case.
     * 4. the visibility of the class is in the check list.
     * 5. class name does not match an ignore pattern
     * </pre></blockquote>
     * @param tdecl IXTypeDeclaration
     * @return true if the type is correct to be checked.
     */
    private boolean isValidClassToCheck(IXTypeDeclaration tdecl) {
      // A type without a resolved binding is never checked. Each visibility option can exclude
      // classes independently of the others.
      IXTypeBinding tb = tdecl.resolveBinding();
      if (isNullBinding(tb) || tb.isInterface()) {
        return false;
      }

      if (JUnitUtil.isTestCaseClass(tdecl)) {
        return false;
      }

      // check whether the class is public 
      if (!_check[CLASS][PUBLIC] && XModifierUtil.isPublic(tb.getModifiers())) {
        return false;
      }

      // check whether the class is protected
      if (!_check[CLASS][PROTECTED]
          && XModifierUtil.isProtected(tb.getModifiers())) {
        return false;
      }

      // check whether the class is private
      if (!_check[CLASS][PRIVATE]
          && XModifierUtil.isPrivate(tb.getModifiers())) {
        return false;
      }

      // check whether the class is package private
      if (!_check[CLASS][PACKAGE]
          && XModifierUtil.isPackagePrivate(tb.getModifiers())) {
        return false;
      }

      String name = tb.getName();
      for (String reg : _ignoreClass) {
        // skip classes matching an ignore pattern
        if (isValidRegExp(reg, name, false)) {
          return false;
        }
      }
      return true;
    }

    /**
     * to check whether the method is correct to be checked.
     * <blockquote><pre>
     * Correct:
     * 1. not null binding.
     * 2. not abstract type.
     * 3. not belong to an interface.
     * 4. the visibility of the method is in the check list.
     * 5. method name does not match an ignore pattern
     * </pre></blockquote>
     * @param mdecl IXMethodDeclaration
     * @return true if the method is correct to be checked.
     */
    private boolean isValidMethodToCheck(IXMethodDeclaration mdecl) {
      // This filter runs when errors are collected, after matching. An ignored or excluded method
      // is never reported, whether or not it has a test.
      IXMethodBinding mb = mdecl.resolveBinding();
      if (isNullBinding(mb)) {
        return false;
      }

      // abstract type
      if (XModifierUtil.isAbstract(mb.getModifiers())) {
        return false;
      }

      // check whether the method belongs to an interface
      IXTypeBinding tb = mb.getDeclaringClass();
      if (isNullBinding(tb) || tb.isInterface()) {
        return false;
      }

      // check whether the method is public 
      if (!_check[METHOD][PUBLIC] && XModifierUtil.isPublic(mb.getModifiers())) {
        return false;
      }

      // check whether the method is protected
      if (!_check[METHOD][PROTECTED]
          && XModifierUtil.isProtected(mb.getModifiers())) {
        return false;
      }

      // check whether the method is private
      if (!_check[METHOD][PRIVATE]
          && XModifierUtil.isPrivate(mb.getModifiers())) {
        return false;
      }

      // check whether the method is package private
      if (!_check[METHOD][PACKAGE]
          && XModifierUtil.isPackagePrivate(mb.getModifiers())) {
        return false;
      }

      // With the default ignore list, "main", "toString", "getName" and "setName" are skipped, but
      // a method named just "get" is not, because ".+" needs at least one character.
      String name = mb.getName();
      for (String reg : _ignoreMethod) {
        // skip methods matching an ignore pattern
        if (isValidRegExp(reg, name, false)) {
          return false;
        }
      }
      return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javanode)
        throws Exception {

      IXCompilationUnit cunit = (IXCompilationUnit) javanode;

      // check pre-condition
      if (_testCasePattern == null || _testCasePattern.isEmpty()) {
        // Without patterns no test unit can be located, so the unit reports no violation.
        return ICheckerType.FALSE;
      }

      // This includes member types, which checkType also reaches through their enclosing type.
      // Each visit re-marks their methods as untested and recomputes them.
      List<IXTypeDeclaration> subnodes = cunit
          .findNodes(new int[] { IXASTNode.TYPE_DECLARATION }); // type declarations

      for (IXTypeDeclaration tdecl : subnodes) {
        if (tdecl.isLocalTypeDeclaration()) {
          continue;
        }
        checkType(tdecl);
      }

      List<IXMethodDeclaration> errors = new ArrayList<IXMethodDeclaration>();

      setErrors(errors);

      // UnitError reads this list under the same "ERROR" key.
      node.setAttribute("ERROR", errors);

      if (errors.size() == 0) {
        return ICheckerType.FALSE;
      }

      return ICheckerType.TRUE;
    }

    @SuppressWarnings("unchecked")
    private Set<String> getTestMethodSet(IXCompilationUnit unit) {
      // Only simple names are kept. Overloads collapse into one entry, and a test method in any
      // class of the test unit counts.
      Set<String> method_set = new HashSet<String>();
      List<IXMethodDeclaration> methods = unit
          .findNodes(new int[] { IXASTNode.METHOD_DECLARATION }); // method declarations
      for (IXMethodDeclaration mdecl : methods) {
        IXMethodBinding mbind = mdecl.resolveBinding();
        if (isNullBinding(mbind) || !isTestMethodCheckType(mdecl)) {
          continue;
        }
        method_set.add(mdecl.getName().getIdentifier());
      }
      return method_set;
    }

    /**
     * Even JUnit 4 and 5 annotated methods must start with "test". An annotated "shouldAdd" is not
     * counted.
     */
    private boolean isTestMethodCheckType(IXMethodDeclaration mdecl) {
      IXMethodBinding mbind = mdecl.resolveBinding();
      if (isNullBinding(mbind)) {
        return false;
      }
      String name = mbind.getName();
      if (!name.startsWith("test")) {
        return false;
      }

      if (JUnitUtil.isJUnit4TestMethod(mdecl)
          || JUnitUtil.isJunit5TestMethod(mdecl)) {
        return true;
      }

      IXTypeBinding declClass = mbind.getDeclaringClass();
      List<IXTypeBinding> hier = declClass
          .getTypeHierarchyList(IXTypeBinding.CLASS, true, true);
      // Unannotated methods count only if their declaring class has junit.framework.TestCase in
      // its hierarchy.
      return declClass.isHierarchyContain(hier, "junit.framework.TestCase");
    }

    /**
     * method_name arrives already capitalized. For method "add" the pattern is "testAdd[0-9]*", so
     * "testAdd" and "testAdd2" both count.
     */
    private boolean containTestMethod(Set<String> test_methods, String method_name) {
      for (String test_method_name : test_methods) {
        if (isValidRegExp("test" + method_name + "[0-9]*", test_method_name,
            false)) {
          return true;
        }
      }
      return false;
    }

    private void checkType(IXTypeDeclaration tdecl) {

      if (!isValidClassToCheck(tdecl)) {
        return;
      }

      // Methods are reset to untested before the pattern loop, so a match under any one pattern
      // marks the method as tested.
      initMethodValues(tdecl);

      for (String sPattern : _testCasePattern) {
        // no compilation unit
        if (getCompilationUnit() == null) {
          continue;
        }

        // A null result means this pattern gives no test unit, and the next pattern is tried.
        IXCompilationUnit test_unit = JUnitUtil.getMatchedUnit(
            getCompilationUnit(), getFile(), sPattern, getContext());

        if (test_unit != null) {
          try {
            Set<String> test_method_set = getTestMethodSet(test_unit);
            List<IXBodyDeclaration> body = tdecl.bodyDeclarations();
            for (IXBodyDeclaration bodyDeclaration : body) {
              if (bodyDeclaration.getNodeType() == IXASTNode.METHOD_DECLARATION) { // method declaration
                IXMethodDeclaration mdecl = (IXMethodDeclaration) bodyDeclaration;
                String name = mdecl.getName().getIdentifier();
                // The test name uses the method name with its first letter upper-cased, so "add"
                // is looked for as "testAdd".
                if (containTestMethod(test_method_set, changeFirstToUpperCharacter(name))) {
                  setKeyValue(tdecl, mdecl, true);
                }
              } else if (bodyDeclaration.getNodeType() == IXASTNode.TYPE_DECLARATION) { // type declaration
                IXTypeDeclaration inner_tdecl = (IXTypeDeclaration) bodyDeclaration;
                checkType(inner_tdecl);
              }
            }
          } catch (Exception e) {
            // The exception is logged and the remaining patterns still run. Marks already set stay
            // in place.
            error(e);
          }
        }
      }
    }

  }

  /**
   * Upper-cases the whole string and keeps only its first character, so "add" gives 'A' + "dd" =
   * "Add". The name must be non-empty, since charAt(0) throws on an empty string; Java identifiers
   * always have at least one character.
   */
  private static String changeFirstToUpperCharacter(String name) {
    if (name == null) {
      return null;
    }
    return name.toUpperCase(Locale.ROOT).charAt(0) + name.substring(1);
  }

  /**
   * Error Display
   */
  private final class UnitError implements IJavaErrorDisplay {

    /**
     * 
     * @param javanodes List of Java nodes corresponding to the same class in
     *        Java construct hierarchy.
     * @param node Node containing the rule algorithm.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<IJtestError> getErrors(List<IXASTNode> javanodes,
        Node<IXASTNode, IXCompilationUnit> node) throws Exception {

      // This is null when check did not store a list. Only method declarations are turned into
      // errors, and they use message 1.
      List<IXASTNode> errors = (List<IXASTNode>) node.getAttribute("ERROR");
      List<JtestError> jtest_errors = new ArrayList<JtestError>();
      if (errors != null) {
        for (IXASTNode error : errors) {
          if (error.getNodeType() == IXASTNode.METHOD_DECLARATION) { // method declaration
            IXMethodDeclaration mdecl = (IXMethodDeclaration) error;
            JtestError err = new JtestError(
                getPosition(mdecl.getName()),
                getErrorMessage(1, mdecl.getName().getIdentifier()));
            jtest_errors.add(err);
          }
        }
      }
      return toJtestErrorArray(jtest_errors);
    }
  }

}
