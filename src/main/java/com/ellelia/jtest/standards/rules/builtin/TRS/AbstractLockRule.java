/*
 * Finds, for a given simple name, every lock whose source range surrounds it, as a base for rules
 * about lock use. getEnclosingLocks walks each enclosing initializer, method declaration and
 * synchronized statement and asks getLocks for that node's locks. getLocks turns a synchronized
 * method into a class or instance lock, and a synchronized block on this, a class literal or a
 * variable into a matching lock; unless isJdk14OrPrev holds, it also adds explicit Lock regions
 * found in the body. Explicit regions pair lock-like and unlock-like calls on the same Lock
 * variable, and each LockData keeps a start and end offset that isEnclosing tests against the
 * name.
 */
package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatement;
import com.ellelia.jtest.parser.api.java.IXThisExpression;
import com.ellelia.jtest.parser.api.java.IXTypeLiteral;
import com.ellelia.jtest.parser.api.java.binding.IXBinding;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.standards.utils.StandardsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * This class represents possible locks with their scopes,
 * it relies on Lock's lock() and unlock() methods to match the 2 together
 */
abstract class AbstractLockRule extends JavaRule {

  /**
   * Compared with the qualified name of each supertype in isLockInterface.
   */
  private static final String JAVA_UTIL_CONCURRENT_LOCKS_LOCK = "java.util.concurrent.locks.Lock"; //$NON-NLS-1$
  /**
   * Matched as a substring of the lower-cased method name, so tryLock and lockInterruptibly also
   * count as lock calls.
   */
  private static final String LOCK = "lock"; //$NON-NLS-1$
  /**
   * Any method name containing this, in any case, counts as an unlock; isLockMethod tests it first
   * because "unlock" also contains "lock".
   */
  private static final String UNLOCK = "unlock"; //$NON-NLS-1$

  /*
   * Class that represents a type of lock
   */
  static class LockData
  {
    /**
     * Type binding for synchronized methods, this and class literals; variable binding for
     * synchronized variables and explicit Lock calls.
     */
    private IXBinding _lockBinding; // IXTypeBinding or IXVariableBinding
    /**
     * Offset after which the guarded range starts; isEnclosing needs a name to start strictly
     * after it.
     */
    private final int _sp;
    /**
     * Offset before which the guarded range ends; isEnclosing needs a name to end strictly before
     * it.
     */
    private final int _ep;
    private final Type _type;

    /**
     * The two flags tell whether the lock is the class object or the current instance; _BLOCK and
     * _EXPLICIT set neither.
     */
    enum Type {
      _METHOD_THIS(false, true),
      _METHOD_CLASS(true, false),
      _BLOCK_THIS(false, true),
      _BLOCK_CLASS(true, false),
      _BLOCK(false, false),
      _EXPLICIT(false, false);

      private boolean _isSynchOnClass;
      private boolean _isSynchOnThis;

      Type(final boolean isSynchOnClass,
           final boolean isSynchOnThis)
      {
        _isSynchOnClass = isSynchOnClass;
        _isSynchOnThis = isSynchOnThis;
      }

      boolean isSynchOnClass()
      {
        return _isSynchOnClass;
      }

      boolean isSynchOnThis()
      {
        return _isSynchOnThis;
      }
    }

    /**
     * Explicit lock with no matching unlock: the range runs from the end of the lock call to the
     * end of the block that holds it.
     */
    LockData(IXMethodInvocation lock,
             IXBlock xb,
             Type type)
    {
      IXExpression expr = lock.getExpression();

      if (expr != null) {
        _lockBinding = RulesUtil.getVariableBinding(expr);
      }

      _sp = lock.getEndPosition();
      _ep = xb.getEndPosition();
      _type = type;
    }

    /**
     * Matched pair: the range lies between the end of the lock call and the start of the unlock
     * call, so names in either call fall outside it.
     */
    LockData(IXMethodInvocation lock,
             IXMethodInvocation unlock,
             Type type)
    {
      IXExpression expr = lock.getExpression();

      if (expr != null) {
        _lockBinding = RulesUtil.getVariableBinding(expr);
      }

      _sp = lock.getEndPosition();
      _ep = unlock.getStartPosition();
      _type = type;
    }

    /**
     * The range is the whole block, so a name anywhere in the body is inside it.
     */
    LockData(IXTypeBinding typeBind, IXBlock xb, Type type)
    {
      _lockBinding = typeBind;
      _sp = xb.getStartPosition();
      _ep = xb.getEndPosition();
      _type = type;
    }

    LockData(IXVariableBinding varBind, IXBlock xb, Type type)
    {
      _lockBinding = varBind;
      _sp = xb.getStartPosition();
      _ep = xb.getEndPosition();
      _type = type;
    }

    IXBinding getLockBinding()
    {
      return _lockBinding;
    }

    Type getType()
    {
      return _type;
    }

    /**
     * Example: with _sp 100 and _ep 200, a name from 120 to 125 is enclosed, while a name starting
     * at 100 or ending at 200 is not.
     */
    boolean isEnclosing(IXSimpleName xsn)
    {
      if (xsn.getStartPosition() > _sp &&
          xsn.getEndPosition() < _ep) {
        return true;
      }

      return false;
    }
  }

  // ================================================================

  AbstractLockRule(final JtestRuleTemplate ruleTemplate)
  {
    super(ruleTemplate);
  }

  /*
   * Returns a list of locks that enclose the given simple name
   */
  List<LockData> getEnclosingLocks(IXSimpleName xsn)
  {
    // Each enclosing node adds its locks on its own, so nested synchronized blocks give one entry
    // each, and an explicit pair can be found again in each enclosing body that contains it.
    List<LockData> locks = new ArrayList<LockData>();
    // initializers, method declarations and synchronized statements
    List<IXASTNode> encls = xsn.getEnclosingNodes(new int[]
        { IXASTNode.INITIALIZER, IXASTNode.METHOD_DECLARATION, IXASTNode.SYNCHRONIZED_STATEMENT });

    for (IXASTNode xastn : encls) {
      locks.addAll(getLocks(xastn,
                            xsn));
    }

    return locks;
  }

  private List<LockData> getLocks(IXASTNode xastn, IXSimpleName xsn)
  {
    List<LockData> locks = new ArrayList<LockData>();
    // Stays null if a method declaration has no body, which skips the explicit lock search below.
    IXBlock xb = null;

    int nodeType = xastn.getNodeType();

    if (nodeType == IXASTNode.INITIALIZER) {
      // assume init blocks will not be synchronized :)
      IXInitializer xi = (IXInitializer)xastn;
      xb = xi.getBody();
    }
    else if (nodeType == IXASTNode.METHOD_DECLARATION) {
      IXMethodDeclaration xmd = (IXMethodDeclaration)xastn;
      xb = xmd.getBody();
      int modifiers = xmd.getModifiers();

      // Both static and instance synchronized methods record the declaring class as binding; only
      // the type tells the class lock from the instance lock.
      if (XModifierUtil.isSynchronized(modifiers)) {
        IXMethodBinding methBind = xmd.resolveBinding();

        if (!isNullBinding(methBind)) {
          IXTypeBinding typeBind = methBind.getDeclaringClass();
          LockData.Type type = (XModifierUtil.isStatic(modifiers) ?
                                LockData.Type._METHOD_CLASS :
                                LockData.Type._METHOD_THIS);
          locks.add(new LockData(typeBind,
                                 xb,
                                 type));
        }
      }
    }
    else if (nodeType == IXASTNode.SYNCHRONIZED_STATEMENT) {
      IXSynchronizedStatement xss = (IXSynchronizedStatement)xastn;
      IXExpression xe = xss.getExpression();
      xe = RulesUtil.findExpression(xe);
      xb = xss.getBody();
      // The node kind of the lock expression now picks the lock type; expressions of any other
      // kind, such as a method call result, add no lock.
      nodeType = xe.getNodeType();

      if (nodeType == IXASTNode.THIS_EXPRESSION) {
        IXThisExpression thisExpr = (IXThisExpression)xe;
        IXTypeBinding typeBind = thisExpr.resolveTypeBinding();

        if (!isNullBinding(typeBind)) {
          locks.add(new LockData(typeBind,
                                 xb,
                                 LockData.Type._BLOCK_THIS));
        }
      }
      else if (nodeType == IXASTNode.TYPE_LITERAL) {
        IXTypeLiteral typeLit = (IXTypeLiteral)xe;
        IXTypeBinding typeBind = typeLit.getType().resolveBinding();

        if (!isNullBinding(typeBind)) {
          locks.add(new LockData(typeBind,
                                 xb,
                                 LockData.Type._BLOCK_CLASS));
        }
      }
      else if ((nodeType == IXASTNode.SIMPLE_NAME) ||
               (nodeType == IXASTNode.QUALIFIED_NAME) ||
               (nodeType == IXASTNode.FIELD_ACCESS) ||
               (nodeType == IXASTNode.SUPER_FIELD_ACCESS)) {
        IXVariableBinding varBind = RulesUtil.getVariableBinding(xe);

        if (!isNullBinding(varBind)) {
          locks.add(new LockData(varBind,
                                 xb,
                                 LockData.Type._BLOCK));
        }
      }
    }

    // Explicit Lock objects are searched only for newer source levels and only in a body that
    // exists and is not empty.
    if (!isJdk14OrPrev(xastn) &&
        (xb != null) && !xb.isEmptyBlock()) {
      // look for java.util.concurrent.locks.Lock implementors and locks
      locks.addAll(getExplicitLocks(xb,
                                    xsn));
    }

    return locks;
  }

  /**
   * True if any initializer around the name is a static initializer.
   */
  static boolean isEnclosedStatic(IXSimpleName xsn)
  {
    List xis = xsn.getEnclosingNodes(new int[] { IXASTNode.INITIALIZER });

    for (Iterator iter0 = xis.iterator(); iter0.hasNext(); ) {
      IXInitializer xi = (IXInitializer)iter0.next();

      if (xi.isStaticInitializer()) {
        return true;
      }
    }

    return false;
  }

  /*
   * Returns true if the method declaring class has a supertype of java.util.concurrent.locks.Lock.
   */
  static boolean isLockInterface(IXMethodInvocation xmi)
  {
    IXMethodBinding ixmb = xmi.resolveMethodBinding();

    if (!isNullBinding(ixmb)) {
      IXTypeBinding ixtb = ixmb.getDeclaringClass();
      List<IXTypeBinding> hier = ixtb.getTypeHierarchyList(IXTypeBinding.ALL_TYPES,
                                                           true,
                                                           false);
      String ixtbName;

      for (Iterator<IXTypeBinding> iter = hier.iterator(); iter.hasNext(); ) {
        IXTypeBinding ixtb0 = iter.next();
        ixtbName = ixtb0.getQualifiedName();

        if (JAVA_UTIL_CONCURRENT_LOCKS_LOCK.equals(ixtbName)) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Case-insensitive substring test; for example unlockAll counts as an unlock call.
   */
  static boolean isUnlockMethod(IXMethodInvocation xmi)
  {
    String name = xmi.getName().getIdentifier().toLowerCase();

    if (name.indexOf(UNLOCK) != -1) {
      return true;
    }
    return false;
  }

  /*
   * Returns explicit lock mechanisms, raw, must be paired together
   */
  private static List<LockData> getExplicitLocks(IXBlock xb)
  {
    List<LockData> locks = new ArrayList<LockData>();
    Map<IXVariableBinding,IXMethodInvocation> lockMethods =
      new HashMap<IXVariableBinding,IXMethodInvocation>();
    List<IXMethodInvocation> xmis = xb.findNodes(new int[] { IXASTNode.METHOD_INVOCATION });

    for (IXMethodInvocation xmi : xmis) {
      IXExpression xe = xmi.getExpression();

      if ((xe != null) && isLockInterface(xmi)) {
        IXVariableBinding varBind = RulesUtil.getVariableBinding(xe);

        if (!isNullBinding(varBind)) {
          if (isLockMethod(xmi)) {
            lockMethods.put(varBind,
                            xmi);
          }
          else if (isUnlockMethod(xmi)) {
            // Removing the pending lock lets a later lock on the same variable start a new pair.
            IXMethodInvocation lock = lockMethods.remove(varBind);

            if (lock != null) {
              LockData ld = new LockData(lock,
                                         xmi,
                                         LockData.Type._EXPLICIT);
              locks.add(ld);
            }
          }
        }
      }
    }

    // blocks that didn't have a valid unlock, add them now
    Set<Map.Entry<IXVariableBinding,IXMethodInvocation>> entries = lockMethods.entrySet();

    // Unmatched lock calls are given ranges to the end of the block.
    for (Iterator<Map.Entry<IXVariableBinding,IXMethodInvocation>> iter = entries.iterator(); iter.hasNext(); ) {
      Map.Entry<IXVariableBinding,IXMethodInvocation> me = iter.next();
      IXMethodInvocation xmi = me.getValue();
      locks.add(new LockData(xmi,
                             xb,
                             LockData.Type._EXPLICIT)); // any non-enclosing ones will be removed later
    }

    return locks;
  }

  /*
   * Returns explicit lock mechanisms that match up with the given XSimpleName, must be paired together
   */
  private static List<LockData> getExplicitLocks(IXBlock xb, IXSimpleName xsn)
  {
    List<LockData> locks = getExplicitLocks(xb);

    // find explicit locks that contain the given XSimpleName
    for (Iterator<LockData> iter = locks.iterator(); iter.hasNext(); ) {
      LockData ld = iter.next();

      if (!ld.isEnclosing(xsn)) {
        iter.remove();
      }
    }

    return locks;
  }

  /**
   * The unlock test must come first, since every unlock name also contains "lock".
   */
  private static boolean isLockMethod(IXMethodInvocation xmi)
  {
    // let's not bother looking for unlock methods
    String name = xmi.getName().getIdentifier().toLowerCase();

    if (name.indexOf(UNLOCK) != -1) {
      return false;
    }

    if (name.indexOf(LOCK) != -1) {
      return true;
    }
    return false;
  }

  /**
   * Shared with other rules, which use it to skip checks on old source levels.
   */
  protected static boolean isJdk14OrPrev(IXASTNode node)
  {
    return StandardsUtil.isJavaSourceLevelLowerOrEqualThan(node, 4);
  }
}
