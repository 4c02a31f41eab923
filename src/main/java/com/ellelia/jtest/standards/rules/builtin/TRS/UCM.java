/*
 * Flags fields of Collection or Map type that hold values which are not thread-safe collections
 * and whose uses are not shown to be synchronized. For each type declaration the checker gathers
 * candidate fields and collects each one's initializer and assigned right-hand sides.
 * getUnsynchronized then looks for a value that is not a concurrent or legacy-synchronized type, a
 * whitelisted factory call or a known empty constant. A hit is still dropped when isSynchAccessed
 * shows the private field is never passed on and is mutated only during initialization or used
 * only in synchronized code.
 */
package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldAccess;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXName;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatement;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.JUnitUtil;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class UCM extends AbstractParameterizedRule {
  // type, enum and record declarations
  private static final int[] HEAD_NODES = {IXASTNode.TYPE_DECLARATION, IXASTNode.ENUM_DECLARATION, IXASTNode.ANNOTATION_TYPE_DECLARATION};

  /**
   * Store key read by build into _bIgnoreNonStatic.
   */
  public static final String IGNORE_NON_STATIC = "IGNORE_NON_STATIC";
  /**
   * Store key read by build into _bIgnoreImmutable, which enables the VALID_METHODS_DOUBTFUL
   * lookup in checkValidMethod.
   */
  public static final String IGNORE_IMMUTABLE = "IGNORE_IMMUTABLE";
  /**
   * A field qualifies when its type hierarchy reaches one of these qualified names.
   */
  static final Set<String> CHECKED_TYPES;
  /**
   * Types counted as thread-safe: a field declared with one is skipped by isCheckedCollection, and
   * a value of one clears the whole field in getUnsynchronized.
   */
  static final Set<String> LEGACY_SYNCHRONIZED;
  /**
   * Patterns keyed by declaring class, matched in full against the method definition string; a
   * match accepts the call as a thread-safe value.
   */
  static final Map<String, List<Pattern>> VALID_METHODS_ALWAYS;
  /**
   * Same shape as VALID_METHODS_ALWAYS, but consulted only when IGNORE_IMMUTABLE is set.
   */
  static final Map<String, List<Pattern>> VALID_METHODS_DOUBTFUL;
  /**
   * Qualified-name values accepted as they are, compared with the name text of the value
   * expression.
   */
  static final Set<String> VALID_OBJECTS;
  /**
   * Method names that onlyAddedInStaticInit counts as mutations of a field.
   */
  static final Set<String> ADD_METHODS;
  public static final String JAVA_UTIL = "java.util";
  /**
   * Key of VALID_METHODS_ALWAYS, looked up with a declaring class's qualified name.
   */
  static final String JAVA_UTIL_COLLECTIONS = "java.util.Collections".intern();
  /**
   * Prefix test, so any type in this package or a subpackage is treated as thread-safe.
   */
  private static final String JAVA_UTIL_CONCURRENT_PACKAGE = "java.util.concurrent.";

  private boolean _bIgnoreNonStatic; // when set, only static fields are checked
  private boolean _bIgnoreImmutable; // when set, values created by the immutable factories (of... and ofEntries...) are considered thread safe

  public UCM(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> head_node) {
    // The checker is an inner class and reads the option flags assigned just below each time check
    // runs.
    head_node.setNodeChecker(new UnsynchronizedChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
    _bIgnoreNonStatic = getBooleanStoreValue(IGNORE_NON_STATIC);
    _bIgnoreImmutable = getBooleanStoreValue(IGNORE_IMMUTABLE);
  }

  static {
    VALID_METHODS_ALWAYS = new HashMap<>();
    List<Pattern> collectionsUtilPatterns = new ArrayList<>(20);
    collectionsUtilPatterns.add(Pattern.compile("emptyList\\(\\)"));
    collectionsUtilPatterns.add(Pattern.compile("emptyMap\\(\\)"));
    collectionsUtilPatterns.add(Pattern.compile("emptySet\\(\\)"));
    collectionsUtilPatterns.add(Pattern.compile("synchronizedCollection\\([^()]*\\)"));
    collectionsUtilPatterns.add(Pattern.compile("synchronizedList\\([^()]*\\)"));
    // Unlike the other synchronized patterns, this one lets the parameter text contain
    // parentheses.
    collectionsUtilPatterns.add(Pattern.compile("synchronizedMap\\(.*\\)"));
    collectionsUtilPatterns.add(Pattern.compile("synchronizedSet\\([^()]*\\)"));
    collectionsUtilPatterns.add(Pattern.compile("synchronizedSortedMap\\([^()]*\\)"));
    collectionsUtilPatterns.add(Pattern.compile("synchronizedSortedSet\\([^()]*\\)"));
    VALID_METHODS_ALWAYS.put(JAVA_UTIL_COLLECTIONS, collectionsUtilPatterns);

    VALID_METHODS_DOUBTFUL = new HashMap<>();
    // matches requires a full match, so this accepts of with any parameter text that holds no
    // parentheses; the one Pattern instance is shared by the Set, List and Map lists.
    Pattern patternOf = Pattern.compile("of\\([^()]*\\)");
    List<Pattern> patternsOfForSet = new ArrayList<>(1);
    patternsOfForSet.add(patternOf);
    VALID_METHODS_DOUBTFUL.put(IJavaCommonTypeNames.JAVA_UTIL_SET, patternsOfForSet);
    List<Pattern> patternsOfForList = new ArrayList<>(1);
    patternsOfForList.add(patternOf);
    VALID_METHODS_DOUBTFUL.put(IJavaCommonTypeNames.JAVA_UTIL_LIST, patternsOfForList);
    List<Pattern> patternsOfForMap = new ArrayList<>(1);
    patternsOfForMap.add(patternOf);
    VALID_METHODS_DOUBTFUL.put(IJavaCommonTypeNames.JAVA_UTIL_MAP, patternsOfForMap);
    List<Pattern> patternsOfEntriesForMap = new ArrayList<>(1);
    patternsOfEntriesForMap.add(Pattern.compile("ofEntries\\([^()]*\\)"));
    // Map thus accepts both of and ofEntries; the intermediate list only feeds addAll.
    patternsOfForMap.addAll(patternsOfEntriesForMap);

    VALID_OBJECTS = new HashSet<>(); // public static final no doubt - valid initialization in any case
    VALID_OBJECTS.add("Collections.EMPTY_LIST");
    VALID_OBJECTS.add("Collections.EMPTY_MAP");
    VALID_OBJECTS.add("Collections.EMPTY_SET");

    LEGACY_SYNCHRONIZED = new HashSet<>();
    LEGACY_SYNCHRONIZED.add("java.util.Hashtable");
    LEGACY_SYNCHRONIZED.add("java.util.Vector");
    LEGACY_SYNCHRONIZED.add("java.util.concurrent.ConcurrentHashMap");
    LEGACY_SYNCHRONIZED.add("java.util.concurrent.ConcurrentSkipListMap");
    LEGACY_SYNCHRONIZED.add("java.util.concurrent.ConcurrentNavigableMap");
    LEGACY_SYNCHRONIZED.add("java.util.concurrent.ConcurrentMap");

    CHECKED_TYPES = new HashSet<>();
    CHECKED_TYPES.add(IJavaCommonTypeNames.JAVA_UTIL_COLLECTION);
    CHECKED_TYPES.add("java.util.Map");

    ADD_METHODS = new HashSet<>();
    ADD_METHODS.add("add");
    ADD_METHODS.add("addAll");
    ADD_METHODS.add("addElement");
    ADD_METHODS.add("ensureCapacity");
    ADD_METHODS.add("insertElementAt");
    ADD_METHODS.add("setSize");
    ADD_METHODS.add("push");
    ADD_METHODS.add("addFirst");
    ADD_METHODS.add("addLast");
    ADD_METHODS.add("offer");
    ADD_METHODS.add("put");
    ADD_METHODS.add("putAll");
    ADD_METHODS.add("putIfAbsent");
  }

  /**
   * Runs once per type declaration, collecting one error per offending field and storing the list
   * on the node under ERRORS.
   */
  private final class UnsynchronizedChecker implements IJavaNodeChecker {
    @Override
    public CheckType.CType check(final Node<IXASTNode, IXCompilationUnit> node, final IXASTNode javanode) {
      List<JtestError> errors = new ArrayList<>();
      IXAbstractTypeDeclaration ixTypeDeclaration = (IXAbstractTypeDeclaration) javanode;
      // Test case classes are never reported.
      if (JUnitUtil.isTestCaseClass(ixTypeDeclaration)) {
        return FALSE;
      }
      List<IXVariableDeclarationFragment> fields = getCollectionFields(ixTypeDeclaration.getFields(), _bIgnoreNonStatic);
      Iterator<IXVariableDeclarationFragment> iter = fields.iterator();
      while (iter.hasNext()) {
        IXVariableDeclarationFragment xvdf = iter.next();
        List<IXExpression> values = new ArrayList<>();
        IXExpression xe = xvdf.getInitializer();
        if (xe != null) {
          values.add(xe);
        }
        // Values are ordered initializer first, then assignments in the order findNodes returns
        // them; getUnsynchronized reports the first offending one.
        getAssignments(ixTypeDeclaration, xvdf, values);
        IXExpression unsynch = getUnsynchronized(values);
        // The error is placed at the name getUnsynchronized returned, which for an assigned value
        // is the assignment's left-hand side rather than the declaration.
        if (unsynch != null && !isSynchAccessed(ixTypeDeclaration, xvdf)) {
          String xvdfName = xvdf.getName().getIdentifier();
          errors.add(new JtestError(getPosition(unsynch), getErrorMessage(1, xvdfName)));
        }
      }

      if (errors.size() == 0) {
        return FALSE;
      }
      // Returning TRUE is reached only with at least one error attached.
      node.setAttribute("ERRORS", errors);
      return TRUE;
    }

    /**
     * Matches by identifier only, so an assignment to any name spelled like the field, such as a
     * local variable or another object's field through a qualified name, also contributes its
     * value.
     */
    private void getAssignments(IXAbstractTypeDeclaration xatd, IXVariableDeclarationFragment xvdf, List<IXExpression> values) {
      String xvdfName = xvdf.getName().getIdentifier();
      List<IXAssignment> assignments = xatd.findNodes(new int[] {IXASTNode.ASSIGNMENT});
      for (IXAssignment xa : assignments) {
        IXExpression lhs = xa.getLeftHandSide();
        IXSimpleName xsn = getSimpleName(lhs);
        if (xsn != null && xsn.getIdentifier().equals(xvdfName)) {
          values.add(getRHS(xa));
        }
      }
    }

    /**
     * With only_static set, non-static declarations are skipped before their type is resolved.
     */
    private List<IXVariableDeclarationFragment> getCollectionFields(IXFieldDeclaration[] xfdArray, boolean only_static) {
      List<IXVariableDeclarationFragment> fields = new ArrayList<>();
      for (int i = 0; i < xfdArray.length; i++) {
        IXFieldDeclaration xfd = xfdArray[i];
        if (only_static && !XModifierUtil.isStatic(xfd.getModifiers())) {
          continue;
        }
        IXTypeBinding ixtb = xfd.getType().resolveBinding();
        if (isCheckedCollection(ixtb)) {
          // All fragments of one declaration share its type, so List a, b; adds both a and b.
          fields.addAll(xfd.fragments());
        }
      }
      return fields;
    }

    /**
     * Keeps calls whose receiver is a name resolving to ixvb; the declaration binding is compared
     * because isSynchAccessed normalizes ixvb the same way.
     */
    private List<IXMethodInvocation> getMatchingCalls(List<IXASTNode> minvs, IXVariableBinding ixvb) {
      List<IXMethodInvocation> matching = new ArrayList<>();
      for (IXASTNode xastn : minvs) {
        // minvs holds every kind in METH_INV_TYPES; only method invocations are examined here.
        if (xastn.getNodeType() != IXASTNode.METHOD_INVOCATION) {
          continue;
        }
        IXMethodInvocation xmi = (IXMethodInvocation) xastn;
        IXExpression xe = xmi.getExpression();
        if (xe instanceof IXName) {
          IXName xn = (IXName) xe;
          IXBinding ixb = xn.resolveBinding();
          if (!isNullBinding(ixb) && ixb.getKind() == IXBinding.VARIABLE) {
            IXVariableBinding declaredBinding = (IXVariableBinding) ixb;
            declaredBinding = declaredBinding.getVariableDeclarationBinding();
            if (declaredBinding.equals(ixvb)) {
              matching.add(xmi);
            }
          }
        }
      }

      return matching;
    }

    /**
     * Follows chained assignments to the innermost value: for a = b = new ArrayList(), the result
     * is new ArrayList().
     */
    private IXExpression getRHS(IXAssignment xa) {
      IXExpression rhs = xa.getRightHandSide();
      if (rhs.getNodeType() == IXASTNode.ASSIGNMENT) {
        return getRHS((IXAssignment) rhs);
      } else {
        return rhs;
      }
    }

    /**
     * Reduces list, this.list or obj.list to the final simple name; any other left-hand side, such
     * as an array element, gives null and is not matched.
     */
    private IXSimpleName getSimpleName(IXExpression xe) {
      IXSimpleName xsn = null;
      int nodeType = xe.getNodeType();
      if (nodeType == IXASTNode.SIMPLE_NAME) {
        xsn = (IXSimpleName) xe;
      } else if (nodeType == IXASTNode.QUALIFIED_NAME) {
        xsn = ((IXQualifiedName) xe).getName();
      } else if (nodeType == IXASTNode.FIELD_ACCESS) {
        xsn = ((IXFieldAccess) xe).getName();
      }

      return xsn;
    }

    /**
     * Returns the name to report for the first value that is not known thread-safe, or null. Null
     * literals and values with unresolved types are skipped. One value of a concurrent or
     * legacy-synchronized type returns null at once, even if earlier values were skipped. For
     * values {null, Collections.synchronizedList(x), new ArrayList()} the first two are skipped
     * and the third yields its assigned name.
     */
    private IXExpression getUnsynchronized(List<IXExpression> values) {
      Iterator<IXExpression> iter = values.iterator();
      while (iter.hasNext()) {
        IXExpression xe = iter.next();
        if (xe.getNodeType() == IXASTNode.NULL_LITERAL) {
          continue;
        }
        IXTypeBinding ixtb = xe.resolveTypeBinding();
        if (isNullBinding(ixtb)) {
          continue;
        }
        String ixtbName = ixtb.getQualifiedName();
        if (ixtbName.startsWith(JAVA_UTIL_CONCURRENT_PACKAGE) || LEGACY_SYNCHRONIZED.contains(ixtbName)) {
          return null;
        }
        int nodeType = xe.getNodeType();
        if (nodeType == IXASTNode.METHOD_INVOCATION) {
          IXMethodInvocation xmi = (IXMethodInvocation) xe;
          IXMethodBinding ixmb = xmi.resolveMethodBinding();
          if (isSynchronizedCollection(ixmb)) {
            continue;
          }
        } else if (nodeType == IXASTNode.QUALIFIED_NAME) {
          IXQualifiedName xqn = (IXQualifiedName) xe;
          if (VALID_OBJECTS.contains(xqn.getFullyQualifiedName())) {
            continue;
          }
        }
        // A value with neither an enclosing assignment nor a fragment is passed over and the loop
        // moves on.
        IXAssignment xa = xe.getEnclosingNode(new int[] {IXASTNode.ASSIGNMENT});
        if (xa != null) {
          return xa.getLeftHandSide();
        }
        IXVariableDeclarationFragment xvdf = xe.getEnclosingNode(new int[] {IXASTNode.VARIABLE_DECLARATION_FRAGMENT});
        if (xvdf != null) {
          return xvdf.getName();
        }
      }
      return null;
    }

    /**
     * The first hierarchy entry that is either legacy-synchronized or a checked type decides, so
     * the order from getTypeHierarchy matters; an unresolved binding is never checked.
     */
    private boolean isCheckedCollection(IXTypeBinding ixtb) {
      if (!isNullBinding(ixtb)) {
        IXTypeBinding[] hier = RulesUtil.getTypeHierarchy(ixtb, true, true);
        for (int i = 0; i < hier.length; i++) {
          String ixtbName = hier[i].getQualifiedName();
          if (LEGACY_SYNCHRONIZED.contains(ixtbName)) {
            return false;
          }
          if (CHECKED_TYPES.contains(ixtbName)) {
            return true;
          }
        }
      }
      return false;
    }

    /**
     * For an instance field, calls inside constructors are ignored; calls inside a main method are
     * ignored for static and instance fields alike.
     */
    private boolean isIgnoredCall(IXMethodInvocation xmi, boolean isStatic) {
      IXMethodDeclaration xmd = xmi.getEnclosingMethod();
      if (xmd != null) {
        if (!isStatic && xmd.isConstructor()) {
          return true;
        }
        IXMethodBinding ixmb = xmd.resolveBinding();
        if (!isNullBinding(ixmb) && ixmb.isMain()) {
          return true;
        }
      }
      return false;
    }

    /**
     * Arguments that are not plain names, such as calls or casts, are skipped; getArguments may
     * give null for nodes without arguments.
     */
    private boolean isPassedToMethod(List<IXASTNode> minvs, IXVariableBinding ixvb) {
      for (IXASTNode xastn : minvs) {
        List<IXExpression> args = RulesUtil.getArguments(xastn);
        if (args == null) {
          continue;
        }
        Iterator<IXExpression> argsIter = args.iterator();
        while (argsIter.hasNext()) {
          IXExpression xe = argsIter.next();
          if (!(xe instanceof IXName)) {
            continue;
          }
          IXName xn = (IXName) xe;
          IXBinding ixb = xn.resolveBinding();
          if (!isNullBinding(ixb) && ixb.getKind() == IXBinding.VARIABLE) {
            IXVariableBinding declaredBinding = (IXVariableBinding) ixb;
            declaredBinding = declaredBinding.getVariableDeclarationBinding();
            if (declaredBinding.equals(ixvb)) {
              return true;
            }
          }
        }
      }
      return false;
    }

    /**
     * Returns true when the field's use is judged safe, which suppresses the error. Non-private or
     * unresolved fields always fail, since code outside this type may touch them.
     */
    private boolean isSynchAccessed(IXAbstractTypeDeclaration xatd, IXVariableDeclarationFragment xvdf) {
      IXVariableBinding ixvb = xvdf.resolveBinding();
      if (isNullBinding(ixvb) || !XModifierUtil.isPrivate(ixvb.getModifiers())) {
        return false;
      }
      ixvb = ixvb.getVariableDeclarationBinding();

      List<IXASTNode> minvs = xatd.findNodes(RulesUtil.METH_INV_TYPES);
      // Once the field is handed to another method, the mutations it undergoes there are unseen,
      // so it counts as unsafe.
      if (isPassedToMethod(minvs, ixvb)) {
        return false;
      }

      List<IXMethodInvocation> matching = getMatchingCalls(minvs, ixvb);
      boolean isStatic = XModifierUtil.isStatic(ixvb.getModifiers());
      // Passing this test returns true even if unsynchronized reads remain, because only mutations
      // are weighed here.
      if (onlyAddedInStaticInit(matching, isStatic)) {
        return true;
      }

      // Otherwise every call on the field, not only mutations, must lie in a static initializer, a
      // synchronized block or a synchronized method.
      Iterator<IXMethodInvocation> iter = matching.iterator();
      while (iter.hasNext()) {
        IXMethodInvocation xmi = iter.next();
        if (isUnsynchedAccess(xmi)) {
          return false;
        }
      }

      return true;
    }

    /**
     * Only the declaring class and method definition string are checked, not the arguments given.
     */
    private boolean isSynchronizedCollection(IXMethodBinding ixmb) {

      IXTypeBinding ixDeclaringClassTypeBinding = ixmb.getDeclaringClass();
      if (isNullBinding(ixDeclaringClassTypeBinding)) {
        return false;
      }
      String sFullyQNameClass = ixmb.getDeclaringClass().getQualifiedName();
      String sFullyQNameMethod = ixmb.getMethodDefinition(true);

      // check if method is whitelisted as a sync collection factory
      return checkValidMethod(sFullyQNameClass, sFullyQNameMethod);
    }

    /**
     * Checks the nearest enclosing initializer and method declaration, and any enclosing
     * synchronized statement; an instance initializer does not exempt the call.
     */
    private boolean isUnsynchedAccess(IXMethodInvocation xmi) {

      IXInitializer xi = xmi.getEnclosingNode(new int[] {IXASTNode.INITIALIZER});
      if (xi != null && xi.isStaticInitializer()) {
        return false;
      }

      IXSynchronizedStatement xss = xmi.getEnclosingNode(new int[] {IXASTNode.SYNCHRONIZED_STATEMENT});
      if (xss != null) {
        return false;
      }

      IXMethodDeclaration xmd = xmi.getEnclosingNode(new int[] {IXASTNode.METHOD_DECLARATION});
      if (xmd != null && XModifierUtil.isSynchronized(xmd.getModifiers())) {
        return false;
      }

      return true;
    }

    /**
     * Returns true when every add-type call is ignored or in a static initializer, and also when
     * there are none at all; calls with other names are not examined here.
     */
    private boolean onlyAddedInStaticInit(List<IXMethodInvocation> xmis, boolean isStatic) {
      Iterator<IXMethodInvocation> iter = xmis.iterator();
      while (iter.hasNext()) {
        IXMethodInvocation xmi = iter.next();
        String name = xmi.getName().getIdentifier();
        if (ADD_METHODS.contains(name)) {
          if (isIgnoredCall(xmi, isStatic)) {
            continue;
          }
          IXInitializer xi = xmi.getEnclosingNode(new int[] {IXASTNode.INITIALIZER});
          if (xi != null && xi.isStaticInitializer()) {
            continue;
          }
          return false;
        }
      }
      return true;
    }
  }

  /**
   * Example: with the always list matching synchronizedList(...) for java.util.Collections, that
   * call passes regardless of the options; an of call on java.util.List passes only with
   * IGNORE_IMMUTABLE set.
   */
  private boolean checkValidMethod(String sClassQName, String sMethodDefinition) {
    // check whitelist of valid methods to identify valid collection factories
    List<Pattern> pValidMethodDefinitionPattern = VALID_METHODS_ALWAYS.get(sClassQName);
    if (pValidMethodDefinitionPattern != null) {
      boolean bIsValid = pValidMethodDefinitionPattern.stream()
        .anyMatch(pattern -> pattern.matcher(sMethodDefinition).matches());
      if (bIsValid) {
        return true;
      }
    }
    // check the immutable factory methods only when immutable values are ignored
    if (!_bIgnoreImmutable) {
      return false;
    }
    // Classes with no entry here fall through to false.
    List<Pattern> pDoubtfulMethodDefinitionPattern = VALID_METHODS_DOUBTFUL.get(sClassQName);
    if (pDoubtfulMethodDefinitionPattern != null) {
      boolean bIsValidDoubtful = pDoubtfulMethodDefinitionPattern.stream()
        .anyMatch(pattern -> pattern.matcher(sMethodDefinition).matches());
      return bIsValidDoubtful;
    }
    return false;
  }

  /**
   * Each node of these kinds is passed to UnsynchronizedChecker.check.
   */
  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }
}
