package com.ellelia.jtest.standards.rules.builtin.EJB;

import com.ellelia.jtest.analyzer.ITestConfigurationFacade;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.standards.api.preferences.IFormattingPreferences;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.List;

import javax.annotation.Nonnull;

/** Detect access of the sockets (either java.net.Socket or java.net.ServerSocket) in EJB components.
 * This rule checks use of <code>java.net.Socket</code> or <code>java.net.ServerSocket</code>, directly or
 * indirectly, in your sources declared as EJB components.
 *
 * <p><b>Expected Behavior:</b> A violation is reported on method calls declared by <code>java.net.Socket</code>
 * or <code>java.net.ServerSocket</code> (or any of their sub classes), and on calls to methods that use them.</p>
 *
 */
public class AUS extends AbstractEJBRule {

  ////////////////////////
  // Static Fields

  private static final String EJB_AUS_CACHE = "EJB_AUS_CACHE";

  /**
   * Static, so every rule instance synchronizes on the same object when getting or creating the
   * cross-rule cache. Without it, two threads could each create and store a cache, and results
   * stored in one would be lost.
   */
  private static final Object LOCK = new Object();

  /* rule params */
  public static final String CHECK_SOCKET = "CHECK_SOCKET"; /* info - socket must be specified */
  public static final String CHECK_SERVERSOCKET = "CHECK_SERVERSOCKET"; /* info - serversocket must be specified */

  private static final String JAVA_NET_SOCKET = "java.net.Socket";
  private static final String JAVA_NET_SERVERSOCKET = "java.net.ServerSocket";

  /* default rule values */
  public static final boolean CHECK_SOCKET_DEFAULT = true;
  public static final boolean CHECK_SERVERSOCKET_DEFAULT = true;

  ////////////////////////
  // Fields

  //rule params
  private boolean _checkSocket = false;
  /**
   * Both flags stay false, matching nothing, until ruleSpecificBuild2 reads the stored parameters.
   */
  private boolean _checkServerSocket = false;

  ////////////////////////
  // Constructors

  /**
   * See also {@link com.ellelia.jtest.standards.api.rules.AbstractJtestRule#AbstractJtestRule(JtestRuleTemplate)}
   * @param ruleTemplate JtestRuleTemplate containing information about the definition of this rule
   */
  public AUS(@Nonnull JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

  ////////////////////////
  // overriden methods

  /**
   * Must have default implementation, override if needed.
   */
  public void initDefaults(ITestConfigurationFacade testConfiguration, IFormattingPreferences formatConfiguration) {
    super.initDefaults(testConfiguration, formatConfiguration);
    // These defaults must stay in step with CHECK_SOCKET_DEFAULT and CHECK_SERVERSOCKET_DEFAULT.
    testConfiguration.setDefault(getParameterKey(CHECK_SOCKET), true);
    testConfiguration.setDefault(getParameterKey(CHECK_SERVERSOCKET), true);
  }


  /**
   * Reads the rule parameters; called from {@link AbstractEJBRule#ruleSpecificBuild(Node)}.
   */
  @Override
  protected void ruleSpecificBuild2() {
    _checkSocket = getBooleanStoreValue(CHECK_SOCKET);
    _checkServerSocket = getBooleanStoreValue(CHECK_SERVERSOCKET);
  }

  @Override
  protected EJBVisitor getEJBVisitor() {
    return new SocketVisitor();
  }

  ////////////////////////
  // private methods

  private boolean isSocketMethod(IXMethodBinding ixmb) {
    IXTypeBinding ixtb = ixmb.getDeclaringClass();
    // The declaring class and its supertypes are compared, so a method declared in a subclass of
    // Socket or ServerSocket also counts.
    IXTypeBinding[] hierarchy = RulesUtil.getTypeHierarchy(ixtb, true, true);
    for (int i = 0; i < hierarchy.length; i++) {
      String qn = hierarchy[i].getQualifiedName2();
      // A disabled flag drops that type from the check. With both disabled, no method is ever a
      // socket method.
      if ((_checkSocket && JAVA_NET_SOCKET.equals(qn))
        || (_checkServerSocket && JAVA_NET_SERVERSOCKET.equals(qn))) {
        return true;
      }
    }
    return false;
  }

  private boolean isIndirectSocketMethod(IXMethodBinding ixmb) {
    EJB_AUS_Cache cache;
    // The lock covers only finding or creating the cache. Computing a result happens outside it.
    synchronized (LOCK) {
      cache = (EJB_AUS_Cache)getCrossRuleAttribute(EJB_AUS_CACHE);
      if (cache == null) {
        cache = new EJB_AUS_Cache();
        setCrossRuleAttribute(EJB_AUS_CACHE, cache);
      }
    }
    // The key includes the declaring type, so overloads and same-named methods in different
    // classes are cached separately. The binding goes in args[1] for computeResult.
    String ms = ixmb.getMethodSignatureWithDeclType(true);
    Object[] args = new Object[] {
      ms, ixmb
    };
    Boolean result = (Boolean)cache.getResultNoExceptions(args);
    return result.booleanValue();
  }

  ////////////////////////
  // private classes

  private final class SocketVisitor extends EJBVisitor {
    ////////////////////////
    // XASTVisitor methods
    @Override
    public boolean visit(IXMethodInvocation xmi) {
      addError(checkMethodInvocation(xmi));
      return true;
    }
    private JtestError checkMethodInvocation(IXMethodInvocation xmi) {
      IXMethodBinding ixmb = xmi.resolveMethodBinding();
      if (!isNullBinding(ixmb)) {
        // -1 means no violation. 1 selects the direct-use message and 2 the indirect-use message.
        int errorInt = -1;
        if (isSocketMethod(ixmb)) {
          errorInt = 1;
        } else if (_checkIndirect) {
          if (isIndirectSocketMethod(ixmb)) {
            errorInt = 2;
          }
        }
        if (errorInt != -1) {
          IXSimpleName xsn = xmi.getName();
          String name = xsn.getIdentifier();
          return new JtestError(getPosition(xsn), getErrorMessage(errorInt, name));
        }
      }
      return null;
    }
  }

  private final class EJB_AUS_Cache extends WebComponentCache {

    ////////////////////////
    // constructors

    private EJB_AUS_Cache() {
      super();
    }

    protected Object computeResult(Object[] args) throws Exception {
      IXMethodBinding ixmb = (IXMethodBinding)args[1];
      // The search starts at depth 1.
      return isSocketUsed(ixmb, 1) ? Boolean.TRUE : Boolean.FALSE;
    }

    ////////////////////////
    // private methods

    private boolean isSocketUsed(IXMethodBinding ixmb, int depth) {
      // A null declaration ends this branch as not using sockets.
      IXMethodDeclaration xmd = getMethodDeclaration(ixmb, depth);
      if (xmd == null) {
        return false;
      }
      List<IXMethodInvocation> xmis = xmd.findNodes(new int[] {IXASTNode.METHOD_INVOCATION});
      for (IXMethodInvocation xmi : xmis) {
        IXMethodBinding ixmb0 = xmi.resolveMethodBinding();
        if (!XASTNodeUtil.isNullBinding(ixmb0)) {
          if (isSocketMethod(ixmb0)) {
            return true;
          }
          // Depth grows by one per call level and is passed to getMethodDeclaration. Nested
          // methods bypass the cache and are recomputed on every search.
          if (isSocketUsed(ixmb0, depth+1)) {
            return true;
          }
        }
      }
      return false;
    }

  }

}
