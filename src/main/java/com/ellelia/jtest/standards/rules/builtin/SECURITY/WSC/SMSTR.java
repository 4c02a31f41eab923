/*
 * Flags calls to getInputStream or getOutputStream on java.net.Socket or a subclass when no
 * SecurityManager check method was called earlier in the same method or initializer body. The
 * framework hands each method invocation to SecurityManagerChecker. The checker first keeps only
 * socket stream calls. It then gathers the invocations that start before the call in the enclosing
 * body and looks among them for a check* method declared in SecurityManager's hierarchy. If none
 * is found, one JtestError is stored under the node's ERROR attribute for the single-error
 * display.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXInitializer;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaSingleErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.LicensedJavaRule;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.Iterator;
import java.util.List;

//Verify SecurityManager has been installed prior to performing socket operations
public class SMSTR extends LicensedJavaRule {

  @Override
  protected void build(Node head_node) {
    // The checker and the single-error display are linked through the "ERROR" attribute that check
    // sets on the node.
    head_node.setNodeChecker(new SecurityManagerChecker());
    head_node.setErrorDisplay(new DefaultJavaSingleErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    // Only method invocations reach the checker, which is what lets check cast its node to
    // IXMethodInvocation.
    return HEAD_NODES;
  }

  private final class SecurityManagerChecker implements IJavaNodeChecker {
    public CheckType.CType check(Node node, IXASTNode javanode) {
      IXMethodInvocation xmi = (IXMethodInvocation)javanode;
      //Check if this is socket operation
      if (!isSocketMethod(xmi)){
        return ICheckerType.FALSE;
      }
      // A null list means a source position was missing or there was no enclosing body, and the
      // rule then reports nothing.
      List<IXMethodInvocation> xmis = getPreviousInvocations(xmi);
      if (xmis == null){
        return ICheckerType.FALSE;
      }
      Iterator<IXMethodInvocation> iter = xmis.iterator();
      // One earlier SecurityManager check anywhere in the body clears the call, even one in
      // another branch, because only source offsets are compared.
      while(iter.hasNext()){
        IXMethodInvocation xmi0 = iter.next();
        if (isSecurityManagerMethod(xmi0)){
          return ICheckerType.FALSE;
        }
      }
      // The message argument is the text of the socket invocation itself.
      JtestError error = new JtestError(getPosition(xmi), getErrorMessage(1, xmi.toString()));
      node.setAttribute("ERROR", error);
      return ICheckerType.TRUE;
    }

    //Returns list of method invocations which were invoked inside method enclosing given method invocation 
    //before given method invocation.
    private List<IXMethodInvocation> getPreviousInvocations(IXMethodInvocation xmi) {
      // A start position of -1 means the node has no source offset, and offsets are the only
      // ordering this rule uses.
      int sp = xmi.getStartPosition();
      if (sp == -1){
        return null;
      }
      IXBlock xb = null;
      IXMethodDeclaration xmd = xmi.getEnclosingMethod();
      if (xmd !=null){
        xb = xmd.getBody();
      }
      if (xb == null){
        // When the call is not in a method with a body, the enclosing initializer block is tried
        // instead.
        IXInitializer xi = xmi.getEnclosingNode(new int[]{IXASTNode.INITIALIZER});
        if (xi != null){
          xb = xi.getBody();
        }
      }
      if (xb == null){
        return null;
      }
      // The list includes invocations nested anywhere in the block, as well as the socket call
      // itself.
      List<IXMethodInvocation> xmis = xb.findNodes(new int[]{IXASTNode.METHOD_INVOCATION});
      Iterator<IXMethodInvocation> iter = xmis.iterator();
      while(iter.hasNext()){
        IXMethodInvocation xmi0 = iter.next();
        int sp0 = xmi0.getStartPosition();
        if (sp0 == -1){
          return null;
        }
        //Remove this and invocations after this
        if (sp0 >= sp){
          iter.remove();
        }
      }
      return xmis;
    }

    //Checks if given method is method of SecurityManager.
    private boolean isSecurityManagerMethod(IXMethodInvocation xmi){
      final String name = xmi.getName().getIdentifier();
      // Only names beginning with "check", such as checkConnect, are considered. An unresolved
      // binding means the call does not count, so it cannot suppress an error.
      if (name.startsWith(CHECK)){
        IXMethodBinding ixmb = xmi.resolveMethodBinding();
        if (isNullBinding(ixmb)){
          return false;
        }
        IXTypeBinding ixtb = ixmb.getDeclaringClass();
        List<IXTypeBinding> hier = ixtb.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
        if (ixtb.isHierarchyContain(hier, JAVA_LANG_SECURITYMANAGER)){
          return true;
        }
      }
      return false;
    }
    //Checks if given method is socket operation method (getOutputStream or getInputStream of java.net.Socket).
    private boolean isSocketMethod(IXMethodInvocation xmi){
      final String name = xmi.getName().getIdentifier();
      // The cheap name test comes before binding resolution. An unresolved binding makes the call
      // not count as a socket operation, so no error is reported.
      if (GET_INPUT_STREAM.equals(name) || GET_OUTPUT_STREAM.equals(name)){
        IXMethodBinding ixmb = xmi.resolveMethodBinding();
        if (isNullBinding(ixmb)){
          return false;
        }
        IXTypeBinding ixtb = ixmb.getDeclaringClass();
        List<IXTypeBinding> hier = ixtb.getTypeHierarchyList(IXTypeBinding.ALL_TYPES, true, true);
        if (ixtb.isHierarchyContain(hier, JAVA_NET_SOCKET)){
          return true;
        }
      }
      return false;
    }
  }

  private static final int[] HEAD_NODES = new int[]{IXASTNode.METHOD_INVOCATION};
  private static final String JAVA_NET_SOCKET = "java.net.Socket";
  private final static String GET_INPUT_STREAM = "getInputStream";
  private final static String GET_OUTPUT_STREAM = "getOutputStream";
  private final static String JAVA_LANG_SECURITYMANAGER = "java.lang.SecurityManager";
  private final static String CHECK = "check";

  public SMSTR(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

}
