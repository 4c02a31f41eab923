/*
 * Reports each reference to a field of a type, enum or annotation type that is not guarded by the
 * lock guarding most references to that field. The checker picks candidate fields and collects
 * their references, skipping declarations, constructors and synchronized-statement headers. It
 * then asks the base class for the locks enclosing each reference. Locks are grouped by binding
 * plus class/this flags, and the largest group wins. Each reference lacking that lock becomes a
 * JtestError carrying marker attributes, and the errors are stored on the head node under
 * "ERRORS".
 */
package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.context.api.IFile;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXAbstractTypeDeclaration;
import com.ellelia.jtest.parser.api.java.IXAssignment;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXFieldDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXQualifiedName;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatement;
import com.ellelia.jtest.parser.api.java.IXVariableDeclarationFragment;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.preferences.IFormattingPreferences;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.util.source.IJavaCommonTypeNames;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Only supplies the head node types and installs the checker and error display; the walk over head
 * nodes and lock discovery come from AbstractLockRule.
 */
public class USL extends AbstractLockRule {

  /**
   * Interned, so it shares identity with the "indent" literal used as a marker key below.
   */
  private static final String INDENT = "indent".intern();
  // type, enum and annotation type declarations
  private final static int[] HEAD_NODES = {IXASTNode.ANNOTATION_TYPE_DECLARATION, IXASTNode.ENUM_DECLARATION, IXASTNode.TYPE_DECLARATION};

  /**
   * Same text as the marker attribute keys that getLocksError writes as literals.
   */
  public static final String _LOCK_TYPE = "LOCK_TYPE";
  public static final String _MISSING_LOCK = "MISSING_LOCK";

  public USL(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  /**
   * Every head node gets a fresh SameLockChecker; the checker keeps no fields of its own, so no
   * state passes between type declarations.
   */
  @Override
  protected void build(Node head_node) {
    head_node.setNodeChecker(new SameLockChecker());
    head_node.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  /**
   * Inner non-static class so it can reach the inherited helpers (getEnclosingLocks, getPosition,
   * getErrorMessage, getFile and the like) of the enclosing rule.
   */
  private final class SameLockChecker implements IJavaNodeChecker {

    /**
     * Returns TRUE only when at least one error was built, after attaching the full error list to
     * the node.
     */
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXAbstractTypeDeclaration xatd = (IXAbstractTypeDeclaration) javanode;
      // Must run before getFieldRefs, which takes its key set and may shrink it.
      Map<IXVariableBinding, IXVariableDeclarationFragment> fieldMap = getFieldMap(xatd);
      if (fieldMap.size() == 0) {
        return FALSE;
      }
      List<JtestError> errors = new ArrayList<JtestError>();
      // Removing a binding from the key set inside getFieldRefs also removes it from fieldMap, so
      // such fields are skipped in the loop below.
      Map<IXVariableBinding, List<IXSimpleName>> fieldRefs = getFieldRefs(xatd, fieldMap);
      Set<Map.Entry<IXVariableBinding, IXVariableDeclarationFragment>> entries = fieldMap.entrySet();
      Iterator<Map.Entry<IXVariableBinding, IXVariableDeclarationFragment>> iter = entries.iterator();
      while (iter.hasNext()) {
        Map.Entry<IXVariableBinding, IXVariableDeclarationFragment> me = iter.next();
        IXVariableBinding ixvb = me.getKey();
        List<IXSimpleName> refsList = fieldRefs.get(ixvb);
        // A field with no checked references has no entry and yields no errors.
        if (refsList != null) {
          Map<IXSimpleName, List<AbstractLockRule.LockData>> locksMap = getLocksMap(refsList);
          getLocksError(locksMap, errors);
        }
      }
      if (errors.size() > 0) {
        node.setAttribute("ERRORS", errors);
        return TRUE;
      }
      return FALSE;
    }

    /**
     * Picks the lock used by the most references. Ties go to whichever entry the HashMap iterates
     * first, because a later group must be strictly larger to replace it. On an empty map
     * highCount stays -1 and high stays null.
     */
    private CountData getCountData(Map<IXSimpleName, List<AbstractLockRule.LockData>> locksMap) {
      int unlocked = getUnlockedCount(locksMap);
      Map<USL.SameLockChecker.LockInfo, List<AbstractLockRule.LockData>> countMap = getCountMap(locksMap);
      LockInfo high = null;
      int highCount = -1;
      Set<Map.Entry<LockInfo, List<AbstractLockRule.LockData>>> entries = countMap.entrySet();
      Iterator<Map.Entry<LockInfo, List<AbstractLockRule.LockData>>> iter = entries.iterator();
      while (iter.hasNext()) {
        Map.Entry<LockInfo, List<AbstractLockRule.LockData>> me = iter.next();
        LockInfo lockInfo = me.getKey();
        List<AbstractLockRule.LockData> lockDatas = me.getValue();
        int countValue = lockDatas.size();
        // With counts 2, 3 and 3 in iteration order, the high becomes the first group of 3; the
        // second group of 3 is skipped by the <= test.
        if ((highCount != -1) && (countValue <= highCount)) {
          continue;
        }
        high = lockInfo;
        highCount = countValue;
      }
      return new CountData(unlocked, highCount, high);
    }

    /**
     * Groups every LockData from all references by LockInfo, so two synchronized blocks on the
     * same lock object with the same class/this flags fall into one list even if they enclose
     * different references.
     */
    private Map<LockInfo, List<AbstractLockRule.LockData>> getCountMap(Map<IXSimpleName, List<AbstractLockRule.LockData>> locksMap) {
      Map<LockInfo, List<AbstractLockRule.LockData>> countMap = new HashMap<LockInfo, List<AbstractLockRule.LockData>>();
      Collection<List<AbstractLockRule.LockData>> values = locksMap.values();
      Iterator<List<AbstractLockRule.LockData>> iter = values.iterator();
      while (iter.hasNext()) {
        List<AbstractLockRule.LockData> locks = iter.next();
        Iterator<AbstractLockRule.LockData> lockIter = locks.iterator();
        while (lockIter.hasNext()) {
          AbstractLockRule.LockData lockData = lockIter.next();
          LockInfo lockInfo = new LockInfo(lockData);
          List<AbstractLockRule.LockData> existingLocks = countMap.get(lockInfo);
          if (existingLocks == null) {
            existingLocks = new ArrayList<AbstractLockRule.LockData>();
            countMap.put(lockInfo, existingLocks);
          }
          existingLocks.add(lockData);
        }
      }
      return countMap;
    }

    /**
     * Keeps fragments from every field declaration of this type that have a resolvable binding and
     * pass isCheckedField; one declaration such as "int a, b;" contributes two entries.
     */
    private Map<IXVariableBinding, IXVariableDeclarationFragment> getFieldMap(IXAbstractTypeDeclaration xatd) {
      Map<IXVariableBinding, IXVariableDeclarationFragment> fieldMap = new HashMap<IXVariableBinding, IXVariableDeclarationFragment>();
      IXFieldDeclaration[] xfds = xatd.getFields();
      for (int i = 0; i < xfds.length; i++) {
        IXFieldDeclaration xfd = xfds[i];
        List<IXVariableDeclarationFragment> fragments = xfd.fragments();
        Iterator<IXVariableDeclarationFragment> iter = fragments.iterator();
        while (iter.hasNext()) {
          IXVariableDeclarationFragment xvdf = iter.next();
          IXVariableBinding ixvb = xvdf.resolveBinding();
          if (!isNullBinding(ixvb)
            && isCheckedField(xvdf, ixvb)) {
            fieldMap.put(ixvb, xvdf);
          }
        }
      }
      return fieldMap;
    }

    /**
     * Scans every simple name in the type body, not only those in methods, and keeps those that
     * resolve to a field still present in fieldMap.
     */
    private Map<IXVariableBinding, List<IXSimpleName>> getFieldRefs(IXAbstractTypeDeclaration xatd, Map<IXVariableBinding, IXVariableDeclarationFragment> fieldMap) {
      // A live view of fieldMap's keys, not a copy.
      Set<IXVariableBinding> ixvbs = fieldMap.keySet();
      Map<IXVariableBinding, List<IXSimpleName>> fieldRefs = new HashMap<IXVariableBinding, List<IXSimpleName>>();
      // simple names
      List<IXSimpleName> xsns = xatd.findNodes(new int[] {IXASTNode.SIMPLE_NAME});
      Iterator<IXSimpleName> iter = xsns.iterator();
      while (iter.hasNext()) {
        IXSimpleName xsn = iter.next();
        IXVariableBinding varBind = RulesUtil.getVariableBinding(xsn);
        if (!isNullBinding(varBind)
          && ixvbs.contains(varBind)) {
          // Once the field is assigned a synchronized collection anywhere, it is dropped.
          // References collected before that point stay in fieldRefs, but check no longer visits
          // the field, and later references fail the contains test.
          if (isAssignedSynchronized(xsn)) {
            ixvbs.remove(varBind);
          }
          else {
            IXVariableDeclarationFragment xvdf = fieldMap.get(varBind);
            if (isCheckedRef(xsn, xvdf)) {
              List<IXSimpleName> refsList = fieldRefs.get(varBind);
              if (refsList == null) {
                refsList = new ArrayList<IXSimpleName>();
              }
              refsList.add(xsn);
              fieldRefs.put(varBind, refsList);
            }
          }
        }
      }
      return fieldRefs;
    }

    /**
     * Adds one error per reference that lacks the dominant lock. The message is kind 1 when the
     * reference holds only other locks and kind 2 when it holds none. Nothing is reported when
     * getHighest yields null or the chosen lock has no binding.
     */
    private void getLocksError(Map<IXSimpleName, List<AbstractLockRule.LockData>> locksMap, List<JtestError> errors) {
      CountData cd = getCountData(locksMap);
      LockInfo high = cd.getHighest();
      IXBinding highBind = (high != null) ? high._binding : null;
      if (!isNullBinding(highBind)
        && (high != null)) {
        String sHighError = high.toString();
        Set<Map.Entry<IXSimpleName, List<AbstractLockRule.LockData>>> entrySet = locksMap.entrySet();
        Iterator<Map.Entry<IXSimpleName, List<AbstractLockRule.LockData>>> iter = entrySet.iterator();
        while (iter.hasNext()) {
          Map.Entry<IXSimpleName, List<AbstractLockRule.LockData>> me = iter.next();
          IXSimpleName name = me.getKey();
          List<AbstractLockRule.LockData> lockDatas = me.getValue();
          String sName = name.getIdentifier();
          JtestError error = null;
          // Any reference with an empty lock list is reported, including ones getUnlockedCount
          // left out of its count.
          if (!lockDatas.isEmpty()) {
            StringBuilder sb = null;
            // Lists the reference's locks in order, but stops and discards the list as soon as the
            // dominant lock appears. For locks [a, high], no error is made; for [a, b], the
            // message lists "a, b".
            for (int i = 0; i < lockDatas.size(); i++) {
              AbstractLockRule.LockData lockData = lockDatas.get(i);
              LockInfo lockInfo = new LockInfo(lockData);
              if (lockInfo.equals(high)) {
                sb = null;
                break;
              }
              if (sb == null) {
                sb = new StringBuilder();
              }
              else {
                sb.append(", ");
              }
              sb.append(lockInfo.toString());
            }
            if (sb != null) {
              error = new JtestError(getPosition(name), getErrorMessage(1, sName, sHighError, sb.toString()));
            }
          }
          else {
            error = new JtestError(getPosition(name), getErrorMessage(2, sName, sHighError));
          }
          if (error != null) {
            // Uses the enum constant name of the dominant lock's type, so a fix can tell which
            // synchronized form to insert.
            error.addExtraMarkerAttribute("LOCK_TYPE", high._type.name());
            error.addExtraMarkerAttribute("MISSING_LOCK", sHighError);
            IFile prefsFile = getFile();
            IFormattingPreferences formatterSettings = getFormatterSettings();
            String tabPolicy = formatterSettings.getTabPolicy(prefsFile);
            // Any policy other than exactly "Tab" yields a run of spaces. For an indentation size
            // of 4, the attribute becomes four spaces.
            if (!"Tab".equals(tabPolicy)) {
              int numSpaces = formatterSettings.getIndentationSize(prefsFile);
              StringBuffer indent = new StringBuffer();
              for (int i = 0; i < numSpaces; i++) {
                indent.append(" ");
              }
              error.addExtraMarkerAttribute("indent", indent.toString());
            }
            else {
              // Stores a backslash followed by t, two characters, not a tab character.
              error.addExtraMarkerAttribute(INDENT, "\\t");
            }

            errors.add(error);
          }
        }
      }
    }

    /**
     * Each reference maps to the locks the base class finds around it; an empty list means the
     * reference sits under no lock.
     */
    private Map<IXSimpleName, List<AbstractLockRule.LockData>> getLocksMap(List<IXSimpleName> xsns) {
      Map<IXSimpleName, List<AbstractLockRule.LockData>> locksMap = new HashMap<IXSimpleName, List<AbstractLockRule.LockData>>();
      Iterator<IXSimpleName> iter = xsns.iterator();
      while (iter.hasNext()) {
        IXSimpleName xsn = iter.next();
        List<AbstractLockRule.LockData> locks = getEnclosingLocks(xsn);
        locksMap.put(xsn, locks);
      }
      return locksMap;
    }

    /**
     * Counts references with no enclosing lock, except those for which the inherited
     * isEnclosedStatic holds. This count only feeds the majority test in CountData.
     */
    private int getUnlockedCount(Map<IXSimpleName, List<AbstractLockRule.LockData>> locksMap) {
      int count = 0;
      Set<Map.Entry<IXSimpleName, List<AbstractLockRule.LockData>>> entrySet = locksMap.entrySet();
      for (Map.Entry<IXSimpleName, List<AbstractLockRule.LockData>> me : entrySet) {
        IXSimpleName xsn = me.getKey();
        List<AbstractLockRule.LockData> locks = me.getValue();
        if ((locks.size() == 0)
          && !isEnclosedStatic(xsn)) {
          count++;
        }
      }
      return count;
    }

    /**
     * True only when the name itself is the whole left-hand side of its nearest enclosing
     * assignment and the right-hand side passes isSynchronized. A name on the right-hand side, or
     * nested inside the left-hand side, does not count.
     */
    private boolean isAssignedSynchronized(IXSimpleName xsn) {
      // enclosing assignment
      IXAssignment xa = xsn.getEnclosingNode(new int[] {IXASTNode.ASSIGNMENT});
      if (xa == null) {
        return false;
      }
      if (xsn.equals(xa.getLeftHandSide())) {
        IXExpression xe = xa.getRightHandSide();
        if (isSynchronized(xe)) {
          return true;
        }
      }
      return false;
    }

    /**
     * Primitive and String fields are skipped only when final. Any other field type is skipped
     * only when its declared initializer passes isSynchronized; a final field of another type
     * without such an initializer is still checked.
     */
    private boolean isCheckedField(IXVariableDeclarationFragment xvdf, IXVariableBinding ixvb) {
      IXTypeBinding ixtb = ixvb.getType();
      String qn = ixtb.getQualifiedName2();
      if ((ixtb.isPrimitive())
        || (IJavaCommonTypeNames.JAVA_LANG_STRING.equals(qn))) {
        if (XModifierUtil.isFinal(ixvb.getModifiers())) {
          return false;
        }
      }
      else {
        IXExpression xe = xvdf.getInitializer();
        if ((xe != null)
          && (isSynchronized(xe))) {
          return false;
        }
      }
      return true;
    }

    /**
     * Skips the name in the field's own declaration, any use inside a constructor, and a name used
     * as the lock expression of its nearest enclosing synchronized statement.
     */
    private boolean isCheckedRef(IXSimpleName xsn, IXVariableDeclarationFragment xvdf) {
      if (xsn.equals(xvdf.getName())) {
        return false;
      }
      IXMethodDeclaration xmd = xsn.getEnclosingMethod();
      if ((xmd != null)
        && (xmd.isConstructor())) {
        return false;
      }
      // enclosing synchronized statement
      IXSynchronizedStatement xss = xsn.getEnclosingNode(new int[] {IXASTNode.SYNCHRONIZED_STATEMENT});
      if ((xss != null)
        && (xsn.equals(xss.getExpression()))) {
        return false;
      }
      return true;
    }

    /**
     * Recognises a synchronized or shared collection in three ways: by the expression's static
     * type (java.util.Hashtable or the type named by IJavaCommonTypeNames.JAVA_UTIL_VECTOR), by a
     * factory call, or by a constant read.
     */
    private boolean isSynchronized(IXExpression xe) {
      IXTypeBinding ixtb = xe.resolveTypeBinding();
      if (!isNullBinding(ixtb)) {
        String qn = ixtb.getQualifiedName2();
        if (("java.util.Hashtable".equals(qn))
          || (IJavaCommonTypeNames.JAVA_UTIL_VECTOR.equals(qn))) {
          return true;
        }
      }
      int nodeType = xe.getNodeType();
      // method invocation
      if (nodeType == IXASTNode.METHOD_INVOCATION) {
        IXMethodInvocation xmi = (IXMethodInvocation) xe;
        if (isSynchronizedCollection(xmi)) {
          return true;
        }
      }
      // qualified name
      else if (nodeType == IXASTNode.QUALIFIED_NAME) {
        IXQualifiedName xqn = (IXQualifiedName) xe;
        if (isSynchronizedCollection(xqn)) {
          return true;
        }
      }
      return false;
    }

    /**
     * Matches any method declared in java.util.Collections whose name starts with one of four
     * prefixes. For example, Collections.synchronizedMap(m) and Collections.emptyList() both
     * match.
     */
    private boolean isSynchronizedCollection(IXMethodInvocation xmi) {
      IXMethodBinding ixmb = xmi.resolveMethodBinding();
      if (!isNullBinding(ixmb)) {
        IXTypeBinding ixtb = ixmb.getDeclaringClass();
        String qn = ixtb.getQualifiedName2();
        if ("java.util.Collections".equals(qn)) {
          String name = ixmb.getName();
          if ((name.startsWith("empty"))
            || (name.startsWith("singleton"))
            || (name.startsWith("synchronized"))
            || (name.startsWith("unmodifiable"))) {
            return true;
          }
        }
      }
      return false;
    }

    /**
     * Matches a constant read whose qualifier resolves to java.util.Collections and whose name
     * starts with "EMPTY", such as Collections.EMPTY_LIST.
     */
    private boolean isSynchronizedCollection(IXQualifiedName xqn) {
      IXExpression xe = xqn.getQualifier();
      IXTypeBinding ixtb = xe.resolveTypeBinding();
      if (!isNullBinding(ixtb)) {
        String qn = ixtb.getQualifiedName2();
        if ("java.util.Collections".equals(qn)) {
          String name = xqn.getName().getIdentifier();
          if (name.startsWith("EMPTY")) {
            return true;
          }
        }
      }
      return false;
    }

    /**
     * Holds the outcome of getCountData: the number of unlocked references counted by
     * getUnlockedCount, the size of the largest lock group, and that group's lock.
     */
    private class CountData { CountData(int unlocked, int highCount, USL.SameLockChecker.LockInfo high) {
        _unlocked = unlocked;
        _highCount = highCount;
        _high = high;
      }

      /**
       * The dominant lock is used only if no reference is unlocked or it guards strictly more
       * references than are unlocked. With 3 locked and 1 unlocked, the lock is returned; with 2
       * locked and 2 unlocked, the result is null and no error is raised.
       */
      USL.SameLockChecker.LockInfo getHighest() {
        if ((_unlocked == 0)
          || (_highCount > _unlocked)) {
          return _high;
        }
        return null;
      }

      private final int _unlocked;
      private final int _highCount;
      private final USL.SameLockChecker.LockInfo _high;

    }

    /**
     * Identity of a lock for grouping: the lock's binding plus whether it synchronizes on a class
     * literal or a qualified this.
     */
    private class LockInfo { LockInfo(AbstractLockRule.LockData lockData) {
        _binding = lockData.getLockBinding();
        _type = lockData.getType();
      }

      /**
       * Requires the exact same runtime class. Two null bindings compare equal here.
       */
      public boolean equals(Object o) {
        if ((o == null)
          || (o.getClass() != getClass())) {
          return false;
        }
        LockInfo lockInfo = (LockInfo) o;
        if ((isSameBinding(_binding, lockInfo._binding))
          && (_type.isSynchOnClass() == lockInfo._type.isSynchOnClass())
          && (_type.isSynchOnThis() == lockInfo._type.isSynchOnThis())) {
          return true;
        }
        return false;
      }

      private boolean isSameBinding(IXBinding bind0, IXBinding bind1) {
        if (isNullBinding(bind0)) {
          return isNullBinding(bind1);
        }
        return bind0.equals(bind1);
      }

      /**
       * Combines the same three parts that equals compares, so equal LockInfos land in the same
       * HashMap bucket.
       */
      public int hashCode() {
        int result = 17;

        int c = _binding.hashCode();
        result = 37 * result + c;

        c = Boolean.valueOf(_type.isSynchOnClass()).hashCode();
        result = 37 * result + c;

        c = Boolean.valueOf(_type.isSynchOnThis()).hashCode();
        result = 37 * result + c;

        return result;
      }

      /**
       * Builds the text used in messages and the MISSING_LOCK attribute. For a binding named Foo,
       * the class form gives "Foo.class", the this form gives "Foo.this", and otherwise the result
       * is just "Foo".
       */
      public String toString() {
        String sLock = _binding.getName();
        if (_type.isSynchOnClass()) {
          return sLock + ".class";
        }
        if (_type.isSynchOnThis()) {
          return sLock + ".this";
        }
        return sLock;
      }

      final IXBinding _binding;
      final AbstractLockRule.LockData.Type _type;

    }

  }

}
