/*
 * Caches what OpenConnection.indirectCheckMethod finds for an invocation. computeResult unpacks
 * the rule, the invocation node and the depth and delegates to it. getKey builds the key from the
 * invoked method's signature only, so the rule and the depth in args are not part of the key. Both
 * up-to-date criteria return null.
 */
package com.ellelia.jtest.standards.rules.builtin.share;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSuperMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;
import com.ellelia.jtest.xtest.common.cache.AbstractResultsCache;

public class OpenConnectionCache extends AbstractResultsCache {

  private static final int SIZE = 1000;

  OpenConnectionCache() {
    super(SIZE, -1);
  }

  /**
   * @param args holds the OpenConnection rule, the invocation node and the depth
   */
  protected Object computeResult(Object[] args) throws Exception {
    OpenConnection openConn = (OpenConnection) args[0];

    IXASTNode methInv = (IXASTNode) args[1];
    Integer depth = (Integer) args[2];

    // Depth is auto-unboxed to int here, so a null depth would throw a NullPointerException.
    return openConn.indirectCheckMethod(methInv, depth);
  }

  protected Object getKey(Object[] args) {
    IXASTNode node = (IXASTNode) args[1];
    int nodeType = node.getNodeType();
    IXMethodBinding mbind = null;

    // Any node type other than a plain or super invocation leaves mbind null when the signature is
    // built.
    if (nodeType == IXASTNode.METHOD_INVOCATION) {
      IXMethodInvocation methInv = (IXMethodInvocation) node;
      mbind = methInv.resolveMethodBinding();
    } else if (nodeType == IXASTNode.SUPER_METHOD_INVOCATION) {
      IXSuperMethodInvocation smi = (IXSuperMethodInvocation) node;
      mbind = smi.resolveMethodBinding();
    }

    // returns the method with the parameters list
    return RulesUtil.getMethodSignature(mbind, true);
  }

  protected Object upToDateCriteria(Object[] args) throws Exception {
    return null;
  }

  protected Object upToDateCriteriaForResult(Object result) throws Exception {
    return null;
  }
}
