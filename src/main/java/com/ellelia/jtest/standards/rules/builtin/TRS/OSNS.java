/*
 * Reports a method that overrides a synchronized method without being synchronized itself. Here
 * "synchronized" means either the modifier or a synchronized statement placed directly in the
 * method body. The checker resolves the overridden binding and asks a shared cache whether that
 * method is synchronized. It then exempts overrides that call the overridden method, when the
 * option is on, and overrides whose body AtomicVisitor judges atomic. The cache is a cross-rule
 * attribute created lazily under a static lock and keyed by the overridden method's signature with
 * its declaring type.
 */
package com.ellelia.jtest.standards.rules.builtin.TRS;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.IXNode;
import com.ellelia.jtest.parser.api.SimpleXASTVisitor;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXInfixExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXPostfixExpression;
import com.ellelia.jtest.parser.api.java.IXPrefixExpression;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXSynchronizedStatement;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.AbstractParameterizedRule;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.xtest.common.cache.AbstractResultsCache;

import java.util.Iterator;
import java.util.List;

/**
 * Ensures that all overrides of synchronized methods are defined as synchronized.
 *
 */
public class OSNS extends AbstractParameterizedRule {

  public OSNS(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  protected void build(Node head_node) {
    head_node.setNodeChecker(new SynchronizedOverrideChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());

    // The option is read on each build; until then the field keeps its initial false.
    _ignoreCallOverridden = getBooleanStoreValue(IGNORE_CALL_OVERRIDDEN);
  }

  protected int[] getHeadNodeTypes() {
    return HEAD_NODES;
  }

  /**
   * LOCK guards only the lookup and lazy creation of the cache, so concurrent callers end up
   * sharing the single instance that was stored. The lookup itself runs outside the lock.
   */
  boolean isCachedSynchronized(IXMethodBinding ixmb) {
    OSNSCache osnsCache;
    synchronized(LOCK) {
      osnsCache = (OSNSCache)getCrossRuleAttribute(OSNS_CACHE);
      if(osnsCache == null) {
        osnsCache = new OSNSCache();
        setCrossRuleAttribute(OSNS_CACHE, osnsCache);
      }
    }
    String ms = ixmb.getMethodSignatureWithDeclType(true);
    // Index 0, the signature, is the cache key, and index 1, the binding, is what computeResult
    // evaluates on a miss. The result is cast to Boolean and unboxed.
    Boolean result = (Boolean)osnsCache.getResultNoExceptions(new Object[] { ms, ixmb });
    return result.booleanValue();
  }

  private final class OSNSCache extends AbstractResultsCache {

    private static final int SIZE = 10000; // max 10000 records

    OSNSCache() {
      super(SIZE, -1);
    }

    protected Object computeResult(Object[] values) throws Exception {
      IXMethodBinding ixmb = (IXMethodBinding)values[1];
      // A binding with no source declaration, such as one from a compiled library, is cached as
      // FALSE, so overrides of it are never reported.
      IXMethodDeclaration xmd = ixmb.getMethodDeclaration();
      if(xmd != null) {
        if(isSynchronized(xmd, ixmb)) {
          return Boolean.TRUE;
        }
      }
      return Boolean.FALSE;
    }

    protected Object getKey(Object[] keys) {
      return keys[0];
    }

    /// avoiding overhead for looking up if method binding up to date
    protected Object upToDateCriteria(Object[] values) throws Exception {
      return null;
    }

    protected Object upToDateCriteriaForResult(Object result) throws Exception {
      return null;
    }
  }


  private final class SynchronizedOverrideChecker implements IJavaNodeChecker {
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXMethodDeclaration xmd = (IXMethodDeclaration)javanode;

      IXMethodBinding ixmb = xmd.resolveBinding();
      if(isNullBinding(ixmb)) {
        return ICheckerType.FALSE;
      }

      // A method that overrides nothing is never reported.
      IXMethodBinding ixmb0 = ixmb.getOverriddenMethodBinding(false, false);
      if(isNullBinding(ixmb0)) {
        return ICheckerType.FALSE;
      }
      
      // An override that is already synchronized, by modifier or by a top-level synchronized
      // statement, passes.
      if(isSynchronized(xmd, ixmb)) {
        return ICheckerType.FALSE;
      }

      if(isCachedSynchronized(ixmb0)) {
        // With the option on, an override whose body calls the overridden method, such as through
        // super.m(), is exempt.
        if (_ignoreCallOverridden && callsMethod(xmd, ixmb0)) {
          return ICheckerType.FALSE;
        }
        if(isAtomicMethod(xmd)) {
          return ICheckerType.FALSE;
        }

        IXSimpleName xsn = xmd.getName();
        String name = xsn.getIdentifier();
        JtestError error = new JtestError(getPosition(xsn), getErrorMessage(1, name));
        node.setAttribute("ERROR", error);
        return ICheckerType.TRUE;
      }

      return ICheckerType.FALSE;
    }

    /**
     * Returns true when any invocation in the declaration resolves to a binding equal to the given
     * one. Invocations without a binding are skipped.
     */
    private boolean callsMethod(IXMethodDeclaration xmd, IXMethodBinding ixmb) {
      List<IXASTNode> xmis = xmd.findNodes(RulesUtil.METH_INV_TYPES);
      Iterator<IXASTNode> iter = xmis.iterator();
      while(iter.hasNext()) {
        IXASTNode xastn = iter.next();
        IXMethodBinding ixmb0 = RulesUtil.getMethodBindingIfAny(xastn);
        if(isNullBinding(ixmb0)) {
          continue;
        }
        if(ixmb0.equals(ixmb)) {
          return true;
        }
      }
      return false;
    }

    private boolean isAtomicMethod(IXMethodDeclaration mdecl) {

      // A missing body is not atomic, so the violation is reported.
      if(mdecl.getBody() == null) {
        return false;
      }

      // An empty body does nothing that needs locking, so it counts as atomic.
      if(mdecl.getBody().isEmptyBlock()) {
        return true;
      }

      AtomicVisitor visitor = new AtomicVisitor();
      mdecl.getBody().accept(visitor);
      return visitor.isAtomic();
    }

  }

  private static final Object LOCK = new Object();
  private static final String OSNS_CACHE = "OSNS_CACHE";

  private static final int[] HEAD_NODES = new int[] { IXASTNode.METHOD_DECLARATION };

  public static final String IGNORE_CALL_OVERRIDDEN = "IGNORE_CALL_OVERRIDDEN";
  public static final boolean IGNORE_CALL_OVERRIDDEN_DEFAULT = true;

  private boolean _ignoreCallOverridden = false;


  /**
   * A synchronized statement counts only when its parent is the body block itself. For example,
   * one nested inside an if does not make the method synchronized, even though findNodes also
   * returns nested statements.
   */
  static boolean isSynchronized(IXMethodDeclaration xmd, IXMethodBinding ixmb) {
    if(XModifierUtil.isSynchronized(ixmb.getModifiers())) {
      return true;
    }
    IXBlock xb = xmd.getBody();
    if(xb != null) {
      List xsss = xmd.findNodes(new int[] { IXASTNode.SYNCHRONIZED_STATEMENT });
      Iterator iter = xsss.iterator();
      while(iter.hasNext()) {
        IXSynchronizedStatement xss = (IXSynchronizedStatement)iter.next();
        IXASTNode parent = xss.getParent();
        if(parent != null && parent.equals(xb)) {
          return true;
        }
      }
    }
    return false;
  }


  /**
   * Walks a method body. Statements are descended into, while type nodes are skipped. Each
   * expression is tested once with isAtomicExpression and not entered further. _isAtomic starts
   * true and can only be cleared, so a single non-atomic expression makes the whole body
   * non-atomic.
   */
  private static final class AtomicVisitor extends SimpleXASTVisitor {

    private boolean _isAtomic = true;

    public boolean checkNode(IXNode node) {
      if(node instanceof IXASTNode) {
        IXASTNode n = (IXASTNode)node;
        if(n instanceof IXType) {
          /// discarding node, for not looking for method invocation inside
          return false;
        }

        if(n instanceof IXExpression) {
          /// expression cannot contain statements; those can be method invocation only
          if(!isAtomicExpression((IXExpression)n)) {
            _isAtomic = false;
          }
          /// no reason to go into expressions
          return false;
        }
      }
      return true;
    }

    boolean isAtomic() {
      return _isAtomic;
    }

    /**
     * Accepts infix, prefix and postfix trees built from literals and variable names, where a
     * field must be final. Any other expression kind returns false, including invocations,
     * assignments and field accesses. For example, x > 0 with x a local is atomic, and count + 1
     * with count a non-final field is not. A null expression is treated as atomic.
     */
    private boolean isAtomicExpression(IXExpression iexp) {

      if(iexp != null) {
        // Parentheses are stripped first, so (a + b) is handled exactly like a + b.
        iexp = iexp.getRidOfParenthesizedExpression();
        if(iexp.getNodeType() == IXASTNode.INFIX_EXPRESSION) {
          IXInfixExpression infix = (IXInfixExpression)iexp;
          if(!isAtomicExpression(infix.getLeftOperand())) {
            return false;
          }
          if(!isAtomicExpression(infix.getRightOperand())) {
            return false;
          }
        }
        else if(iexp.getNodeType() == IXASTNode.PREFIX_EXPRESSION) {
          IXPrefixExpression prefix = (IXPrefixExpression)iexp;
          if(!isAtomicExpression(prefix.getOperand())) {
            return false;
          }
        }
        else if(iexp.getNodeType() == IXASTNode.POSTFIX_EXPRESSION) {
          IXPostfixExpression postfix = (IXPostfixExpression)iexp;
          if(!isAtomicExpression(postfix.getOperand())) {
            return false;
          }
        }
        else if(iexp.getNodeType() == IXASTNode.STRING_LITERAL ||
                iexp.getNodeType() == IXASTNode.NULL_LITERAL ||
                iexp.getNodeType() == IXASTNode.NUMBER_LITERAL ||
                iexp.getNodeType() == IXASTNode.CHARACTER_LITERAL ||
                iexp.getNodeType() == IXASTNode.BOOLEAN_LITERAL) {
          return true;
        }
        else if(iexp.getNodeType() == IXASTNode.SIMPLE_NAME) {
          /// checking if variable modifiable
          IXSimpleName sn = (IXSimpleName)iexp;
          // A simple name that is not a variable, such as a type or method name, makes the
          // expression non-atomic.
          if(!sn.isVariable()) {
            return false;
          }
          IXVariableBinding vb = (IXVariableBinding)sn.resolveBinding();
          // A local or parameter with a resolved binding skips the final check, so it counts as
          // atomic.
          if(isNullBinding(vb) || vb.isField()) {
            int modifier = vb.getModifiers();
            if(!XModifierUtil.isFinal(modifier)) {
              return false;
            }
          }
        }
        else {
          return false;
        }
      }
      return true;
    }


  }

}
