/*
 * Reports construction of java.net.Socket or java.net.ServerSocket, each kind switched on by its
 * own boolean parameter. When indirect checking is on, it also reports calls to methods whose
 * bodies create such a socket, directly or through further calls. ruleSpecificBuild reads both
 * flags. SocketErrorDisplay then walks the whole type declaration with MyVisitor, which collects
 * one error per matching creation and per matching invocation. Whether a method uses a socket is
 * computed by WSLR_SS_Cache and kept in a cache shared across rules under the cross-rule attribute
 * WSLR_SS_CACHE.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.analyzer.ITestConfigurationFacade;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.XASTVisitor;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSimpleName;
import com.ellelia.jtest.parser.api.java.IXType;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.utils.XASTNodeUtil;
import com.ellelia.jtest.standards.api.preferences.IFormattingPreferences;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.builtin.SECURITY.AbstractWebComponentRule;
import com.ellelia.jtest.standards.rules.builtin.SECURITY.WebComponentChecker;
import com.ellelia.jtest.standards.rules.framework.java.IJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.IJtestError;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

//Reports creation of sockets and server sockets, directly or through invoked methods
public class SS extends AbstractWebComponentRule {

  @Override
  protected void ruleSpecificBuild(Node head_node) {
    // The flags must be read before any checking, because isSocket consults them on every type
    // test. Both default to true through initDefaults.
    _checkSocket = getBooleanStoreValue(CHECK_SOCKET);
    _checkServerSocket = getBooleanStoreValue(CHECK_SERVERSOCKET);
    head_node.setNodeChecker(new WebComponentChecker());
    head_node.setErrorDisplay(new SocketErrorDisplay());
  }

  private final class WSLR_SS_Cache extends WebComponentCache {
    @Override
    protected Object computeResult(Object[] args) {
      // args[0] holds the signature string built in isCachedSocketUsed, and only the binding in
      // args[1] is used to compute the result.
      IXMethodBinding ixmb = (IXMethodBinding)args[1];
      return isSocketUsed(ixmb, 1);
    }

    private boolean isSocketUsed(IXMethodBinding ixmb, int depth){
      IXMethodDeclaration xmd = getMethodDeclaration(ixmb, depth);
      // A null declaration counts as no socket use, which also ends the recursion along that path.
      if (xmd == null){
        return false;
      }
      // Direct creations are tested first, so a method that creates a socket itself returns
      // without recursing.
      List<IXClassInstanceCreation> xcics = xmd.findNodes(new int[]{IXASTNode.CLASS_INSTANCE_CREATION});
      Iterator<IXClassInstanceCreation> iter = xcics.iterator();
      while(iter.hasNext()){
        IXClassInstanceCreation xcic = iter.next();
        IXTypeBinding ixtb = xcic.resolveTypeBinding();
        if (!isNullBinding(ixtb)){
          if (isSocket(ixtb)){
            return true;
          }
        }
      }
      List<IXMethodInvocation> xmis = xmd.findNodes(new int[]{IXASTNode.METHOD_INVOCATION});
      Iterator<IXMethodInvocation> iter1 = xmis.iterator();
      while(iter1.hasNext()){
         IXMethodInvocation xmi = iter1.next();
         IXMethodBinding ixmb0 = xmi.resolveMethodBinding();
         if (!XASTNodeUtil.isNullBinding(ixmb0)){
           // The recursion calls isSocketUsed directly, not through the cache, and depth grows by
           // one per call level. For example, if a() calls b() and b() does new Socket(...), then
           // a is examined at depth 1 and b at depth 2, and true propagates up.
           boolean isSocketUsed = isSocketUsed(ixmb0, depth+1);
           if (isSocketUsed){
             return true;
           }
         }
      }
      return false;
    }    
  }

  private class MyVisitor extends XASTVisitor{
    private final List<IJtestError> _errors = new ArrayList<IJtestError>();

    public boolean visit(IXClassInstanceCreation xcic){
      JtestError error = checkClassInstanceCreation(xcic);
      if (error != null){
        _errors.add(error);
      }
      // Returning true keeps the visitor descending, so creations inside arguments and nested
      // bodies are visited too.
      return true;
    }

    public boolean visit(IXMethodInvocation xmi){
      // _checkIndirect comes from the base class, and with it off only direct creations are
      // reported.
      if (_checkIndirect){
        JtestError error = checkMethodInvocation(xmi);
        if (error != null){
          _errors.add(error);
        }
      }
      return true;
    }
    List<IJtestError> getErrors(){
      return _errors;
    }
    private JtestError checkClassInstanceCreation(IXClassInstanceCreation xcic){
      IXTypeBinding ixtb = xcic.resolveTypeBinding();
      if (!isNullBinding(ixtb)){
        if (isSocket(ixtb)){
          IXType xt = xcic.getType();
          // The error sits on the type name, and the message names the resolved type.
          return new JtestError(getPosition(xt), getErrorMessage(1, ixtb.getName2()));
        }
      }
      return null;
    }
    private JtestError checkMethodInvocation(IXMethodInvocation xmi){
      IXMethodBinding ixmb = xmi.resolveMethodBinding();
      if (!isNullBinding(ixmb)){
        if (isCachedSocketUsed(ixmb)){
          IXSimpleName xsn = xmi.getName();
          // Indirect use is reported with message 2 on the invoked method's name.
          return new JtestError(getPosition(xsn), getErrorMessage(2, xsn.getIdentifier()));
        }
      }
      return null;
    }
  }

  private final class SocketErrorDisplay implements IJavaErrorDisplay {

    public List<IJtestError> getErrors(List<IXASTNode> javanodes, Node<IXASTNode, IXCompilationUnit> node) throws Exception {
      // The first node is cast to a type declaration, and one visitor pass returns every error
      // found in it.
      IXTypeDeclaration xtd = (IXTypeDeclaration)javanodes.get(0);
      MyVisitor mv = new MyVisitor();
      xtd.accept(mv);
      return mv.getErrors();
    }
  }

  /**
   * The lock is static, so it is shared by all SS instances that may create the shared cache.
   */
  private static final Object LOCK = new Object();
  public static final String CHECK_SOCKET = "CHECK_SOCKET"; //$NON-NLS-1$
  public static final String CHECK_SERVERSOCKET = "CHECK_SERVERSOCKET"; //$NON-NLS-1$
  private static final String JAVA_NET_SOCKET = "java.net.Socket";
  private static final String JAVA_NET_SERVERSOCKET = "java.net.ServerSocket";
  private static final String WSLR_SS_CACHE = "WSLR_SS_CACHE";
  public static final boolean CHECK_SOCKET_DEFAULT = true;
  public static final boolean CHECK_SERVERSOCKET_DEFAULT = true;
  private boolean _checkSocket = false;
  private boolean _checkServerSocket = false;

  public SS(JtestRuleTemplate ruletemplate) {
    super(ruletemplate);
  }

  @Override
  public void initDefaults(ITestConfigurationFacade testConfiguration, IFormattingPreferences formatConfiguration) {
    super.initDefaults(testConfiguration, formatConfiguration);
    testConfiguration.setDefault(this.getParameterKey(CHECK_SERVERSOCKET), CHECK_SERVERSOCKET_DEFAULT);
    testConfiguration.setDefault(this.getParameterKey(CHECK_SOCKET), CHECK_SOCKET_DEFAULT);
  }

  //Checks if given method uses any socket.
  private boolean isCachedSocketUsed(IXMethodBinding ixmb) {
    WebComponentCache cache;
    // Without the lock, two rule instances could each store a new cache, and one would lose the
    // other's stored results.
    synchronized (LOCK) {
      cache = (WebComponentCache)getCrossRuleAttribute(WSLR_SS_CACHE);
      if (cache == null) {
        cache = new WSLR_SS_Cache();
        setCrossRuleAttribute(WSLR_SS_CACHE, cache);
      }
    }
    // The key includes the declaring type, so same-named methods in different classes get separate
    // entries.
    String ms = ixmb.getMethodSignatureWithDeclType(true);
    final Boolean b = (Boolean)cache.getResultNoExceptions(new Object[]{ms, ixmb});
    return b.booleanValue();
  }
  //Checks if given class is socket or its subclass.
  private boolean isSocket(IXTypeBinding ixtb){
    IXTypeBinding[] hierarchy  = RulesUtil.getTypeHierarchy(ixtb, true, true);
    for (int i = 0; i < hierarchy.length; i++){
      String qn = hierarchy[i].getQualifiedName2();
      // Each kind is matched only when its flag is on. With CHECK_SOCKET false, new Socket(...) is
      // ignored while new ServerSocket(...) still matches.
      if ( (_checkSocket && JAVA_NET_SOCKET.equals(qn)) ||
          (_checkServerSocket && JAVA_NET_SERVERSOCKET.equals(qn))){
        return true;
      }
    }
    return false;
  }

}
