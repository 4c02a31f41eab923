/*
 * Reports two patterns in Struts action classes, each switched on by a stored boolean read in
 * build. The first is openConnection calls on java.net.URL objects whose file part names a ".jsp"
 * resource (message 1). The second is sendRedirect calls on the response parameter of the
 * four-argument execute method whose argument names a ".jsp" resource (message 2). A URL target is
 * found either directly, as a call chained on new URL(...), or through variables that are assigned
 * only JSP URLs in the class. Both checks rely on isJspFile.
 */
package com.ellelia.jtest.standards.rules.builtin.STRUTS;

import com.ellelia.jtest.common.logging.StaticLogger;
import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXClassInstanceCreation;
import com.ellelia.jtest.parser.api.java.IXExpression;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.java.IXSingleVariableDeclaration;
import com.ellelia.jtest.parser.api.java.IXStringLiteral;
import com.ellelia.jtest.parser.api.java.IXTypeDeclaration;
import com.ellelia.jtest.parser.api.java.binding.IXMethodBinding;
import com.ellelia.jtest.parser.api.java.binding.IXTypeBinding;
import com.ellelia.jtest.parser.api.java.binding.IXVariableBinding;
import com.ellelia.jtest.parser.api.utils.ExprEvaluateUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;
import com.ellelia.jtest.standards.rules.framework.java.util.RulesUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reports action classes that open connections to JSP URLs
 * and that redirect the response to JSP pages.
 *
 */
public class ACJC extends AbstractActionClassRule {

  public ACJC (JtestRuleTemplate ruleTemplate) {
    super (ruleTemplate);
  }

  /**
   * Places the error on the invoked method's name, so the marker points at openConnection or
   * sendRedirect rather than at the whole call expression.
   */
  private void addError (IXMethodInvocation methInv, List<JtestError> errors, int errNum) {
    JtestError error = new JtestError (getPosition (methInv.getName()), getErrorMessage (errNum));
    errors.add (error);
  }

  /**
   * Reports openConnection() calls made on URLs that point to a ".jsp" file.
   */
  private void checkOpenConnection (IXTypeDeclaration actionDecl, List<JtestError> errors) {
    // Holds variables that received a JSP URL; the assignment pass below removes any that are also
    // given some other value.
    Set<IXVariableBinding> urlBinds = new HashSet<IXVariableBinding>();
    List<IXClassInstanceCreation> urls = getJspUrlInstances (actionDecl);
    for(Iterator<IXClassInstanceCreation> iter = urls.iterator();iter.hasNext();){
      IXClassInstanceCreation url = iter.next();
      IXVariableBinding varBind = RulesUtil.getAssigneeBinding (url);
      if (!isNullBinding (varBind)) {
        urlBinds.add (varBind);
      }
      else {
        // the URL is used directly, e.g. new URL(...).openConnection()
        IXMethodInvocation methInv = RulesUtil.getInvokedMethod (url);
        if (methInv != null) {
          IXMethodBinding methBind = methInv.resolveMethodBinding();
          if (!isNullBinding (methBind) && _OPEN_CONNECTION.equals (methBind.getName())) {
            addError (methInv, errors, 1);
          }
        }
      }
    }

    // Gathers the expressions assigned to each candidate variable in the class; a variable with no
    // entry in the map is never removed and stays in urlBinds.
    Map<IXVariableBinding,List<IXExpression>> assignmentMap = RulesUtil.getAssignmentMap (urlBinds, actionDecl, false);
    Set<Map.Entry<IXVariableBinding, List<IXExpression>>> entrySet = assignmentMap.entrySet();
    for(Map.Entry<IXVariableBinding, List<IXExpression>> entry: entrySet){
      List<IXExpression> assigned = entry.getValue();
      IXVariableBinding varBind = entry.getKey();
      for(Iterator<IXExpression> assignedIter = assigned.iterator();assignedIter.hasNext();){
        IXExpression expr = assignedIter.next();
        // Only a new URL(...) that itself passes isJspUrl keeps the variable. Any other assigned
        // expression, such as a method result or a non-JSP URL, removes it and ends the scan for
        // that variable.
        if (expr.getNodeType() == IXASTNode.CLASS_INSTANCE_CREATION
            && isJspUrl ((IXClassInstanceCreation) expr)) {
          continue;
        }
        // a variable that is ever assigned anything but a JSP URL is not reported
        urlBinds.remove (varBind);
        break;
      }
    }
    // open connections on variables that only ever hold JSP URLs
    List<IXMethodInvocation> urlMethInvs = getMatchingOpenConnections (actionDecl, urlBinds);
    for(Iterator<IXMethodInvocation> errIter = urlMethInvs.iterator();errIter.hasNext();){
      addError (errIter.next(), errors, 1);
    }
  }

  private void checkRedirect (IXTypeDeclaration actionDecl, List<JtestError> errors) {
    IXMethodDeclaration methDecl = getExecuteMethod (actionDecl);
    if (methDecl != null) {
      List<IXSingleVariableDeclaration> parameters = methDecl.parameters();
      // getExecuteMethod only returns methods with exactly four parameters whose fourth is an
      // HttpServletResponse, so index 3 exists and is the response.
      IXSingleVariableDeclaration response = parameters.get(3);
      IXVariableBinding varBind = response.resolveBinding();
      if (!isNullBinding (varBind)) {
        // Only calls made on this parameter variable are searched, and only within the execute
        // method body rather than the whole class.
        List methInvs = getMatchingSendRedirects (methDecl, varBind);
        for(Iterator iter = methInvs.iterator();iter.hasNext();){
          IXMethodInvocation methInv = (IXMethodInvocation) iter.next();
          addError (methInv, errors, 2);
        }
      }
    }
  }

  @Override
  protected void build (Node head_node) {
    // Runs the base build first so the action-class checker is attached to the head node; without
    // it no check would run.
    super.build (head_node);
    // The flags are read once per build; until then both fields hold false and checkActionClass
    // reports nothing.
    _checkOpenConnectionObj = getBooleanStoreValue(CHECK_OPEN_CONNECTION);
    _checkRedirectObj = getBooleanStoreValue(CHECK_REDIRECT);
  }

  @Override
  protected void checkActionClass (IXTypeDeclaration actionDecl, List<JtestError> errors) {
    if(_checkOpenConnectionObj){
      checkOpenConnection (actionDecl, errors);
    }
    if(_checkRedirectObj){
      checkRedirect (actionDecl, errors);
    }
  }

  /**
   * Returns the first method named execute with four parameters whose fourth parameter type has
   * the qualified name javax.servlet.http.HttpServletResponse, or null if there is none; later
   * matching overloads are ignored.
   */
  private static IXMethodDeclaration getExecuteMethod (IXTypeDeclaration actionDecl) {
    IXMethodDeclaration[] methDecls = actionDecl.getMethods();
    for(int i=0,methDeclsLength=methDecls.length;i<methDeclsLength;i++){
      IXMethodDeclaration methDecl = methDecls[i];
      IXMethodBinding methBind = methDecl.resolveBinding();
      if (_EXECUTE.equals (methBind.getName())
          && methBind.getParameterTypes().length == 4) {
        IXTypeBinding typeBind = methBind.getParameterTypes()[3];
        String sQN = typeBind.getQualifiedName2();
        if (_JAVAX_SERVLET_HTTP_SERVLETRESPONSE.equals (sQN)) {
          return methDecl;
        }
      }
    }
    return null;
  }

  /**
   * Filters the list returned by findNodes in place. It keeps only creations whose type resolves
   * to java.net.URL and whose file argument names a ".jsp" resource.
   */
  private static List<IXClassInstanceCreation> getJspUrlInstances (IXTypeDeclaration typeDecl) {
    List<IXClassInstanceCreation> classInstCreats = typeDecl.findNodes (new int[] {IXASTNode.CLASS_INSTANCE_CREATION});
    for (Iterator<IXClassInstanceCreation> iter = classInstCreats.iterator(); iter.hasNext();) {
      IXClassInstanceCreation classInstCreat = iter.next();
      IXTypeBinding typeBind = classInstCreat.resolveTypeBinding();
      if (!isNullBinding (typeBind) && isURL (typeBind)
          && isJspUrl (classInstCreat)) {
        continue;
      }
      iter.remove();
    }
    return classInstCreats;
  }

  /**
   * Matches by the invoked identifier openConnection only, without resolving the method. It keeps
   * a call when its receiver resolves to a variable in urlBinds, and drops calls with no explicit
   * receiver.
   */
  private static List<IXMethodInvocation> getMatchingOpenConnections (IXTypeDeclaration typeDecl, Set<IXVariableBinding> urlBinds) {
    List<IXMethodInvocation> methInvs = typeDecl.findNodes (new int[] {IXASTNode.METHOD_INVOCATION});
    for (Iterator<IXMethodInvocation> iter = methInvs.iterator(); iter.hasNext();) {
      IXMethodInvocation methInv = iter.next();
      if (_OPEN_CONNECTION.equals (methInv.getName().getIdentifier())) {
        IXExpression expr = methInv.getExpression();
        if (expr != null) {
          IXVariableBinding varBind = RulesUtil.getVariableBinding (expr);
          if (!isNullBinding (varBind)
              && urlBinds.contains (varBind)) {
            continue;
          }
        }
      }
      iter.remove();
    }
    return methInvs;
  }

  /**
   * Keeps an invocation only when its receiver resolves to varBind, its name is sendRedirect and
   * its single argument passes isJspFile; every other invocation is removed from the list returned
   * by findNodes.
   */
  private static List getMatchingSendRedirects (IXASTNode node,
      IXVariableBinding varBind)
  {
    List<IXMethodInvocation> methInvs = node.findNodes (new int[] {IXASTNode.METHOD_INVOCATION});
    for (Iterator<IXMethodInvocation> iter = methInvs.iterator(); iter.hasNext();) {
      IXMethodInvocation methInv = iter.next();
      IXExpression expr = methInv.getExpression();
      if (expr != null) {
        IXVariableBinding exprBind = RulesUtil.getVariableBinding (expr);
        if (!isNullBinding (exprBind) && exprBind.equals (varBind)) {
          String sName = methInv.getName().getIdentifier();
          List<IXExpression> arguments = methInv.arguments();
          if (_SEND_REDIRECT.equals (sName) && arguments.size() == 1) {
            IXExpression arg = arguments.get (0);
            if (isJspFile (arg)) {
              continue;
            }
          }
        }
      }
      iter.remove();
    }
    return methInvs;
  }

  /**
   * A literal is read directly, and any other expression goes through ExprEvaluateUtil; when that
   * yields no String the result is false. The test is a case-insensitive substring search, so
   * "/Login.JSP?x=1" matches, and so does "page.jspx".
   */
  private static boolean isJspFile (IXExpression arg) {
    String val = null;
    if (arg.getNodeType() == IXASTNode.STRING_LITERAL) {
      IXStringLiteral strLit = (IXStringLiteral) arg;
      val = strLit.getLiteralValue();
    }
    else {
      Object evalStr = ExprEvaluateUtil.evaluateString (arg);
      if(evalStr instanceof String )
        val = ((String) evalStr);
    }
    if (val != null && val.toLowerCase().indexOf (_DOT_JSP) != -1) {
      return true;
    }
    return false;
  }

  private static boolean isJspUrl (IXClassInstanceCreation classInstCreat) {
    List<IXExpression> arguments = classInstCreat.arguments();
    if( arguments == null ) {
      StaticLogger.warnTrace("Got null arguments from IXClassInstanceCreation:" + classInstCreat); //$NON-NLS-1$
      return false;
    }
    
    // pick the argument holding the file part of the URL
    int size = arguments.size();
    int argIndex = -1;
    // Maps the java.net.URL constructor shapes to the argument that holds the spec or file.
    // URL(spec) uses index 0 and URL(context, spec) uses 1. URL(protocol, host, port, file) and
    // URL(protocol, host, port, file, handler) both use 3.
    switch (size) {
        case 1:
            argIndex = 0;
            break;
        case 2:
            argIndex = 1;
            break;
        case 3: {
            // If the constructor does not resolve, argIndex stays -1 and the creation is treated
            // as not being a JSP URL.
            IXMethodBinding methBind = classInstCreat.resolveConstructorBinding();
            if (!isNullBinding (methBind)) {
                // with a URL context first the spec is the second argument, otherwise the third
                argIndex = isURL (methBind.getParameterTypes()[0]) ? 1 : 2;
            }
        }
            break;
        case 4:
        case 5:
            argIndex = 3;
            break;
    }
    if (argIndex != -1) {
        // file may evaluate to a string
        return isJspFile (arguments.get (argIndex));
    }
    return false;
  }

  private static boolean isURL (IXTypeBinding typeBind) {
    // An exact qualified-name comparison, so only java.net.URL itself matches.
    return _JAVA_NET_URL.equals (typeBind.getQualifiedName2());
  }

  private static final String _JAVA_NET_URL = "java.net.URL";
  private static final String _OPEN_CONNECTION = "openConnection";
  private static final String _DOT_JSP = ".jsp";

  /**
   * Store keys read in build to enable each check; the matching _DEFAULT constants are both true.
   */
  public static final String CHECK_OPEN_CONNECTION = "CHECK_OPEN_CONNECTION";
  public static final String CHECK_REDIRECT = "CHECK_REDIRECT";

  private static final String _JAVAX_SERVLET_HTTP_SERVLETRESPONSE = "javax.servlet.http.HttpServletResponse";
  private static final String _EXECUTE = "execute";
  private static final String _SEND_REDIRECT = "sendRedirect";

  public static final boolean CHECK_OPEN_CONNECTION_DEFAULT = true;
  public static final boolean CHECK_REDIRECT_DEFAULT = true;

  /**
   * Set by build from the store and read by checkActionClass; both are false until build has run.
   */
  private boolean _checkOpenConnectionObj = false;
  private boolean _checkRedirectObj = false;
}
