/*
 * Flags each static main method returning void whose body never calls
 * java.lang.System.setSecurityManager, either directly or through a method reference. SSMChecker
 * receives every method declaration and keeps those named main that return void and are static. It
 * then scans all invocations and expression method references nested in the body. The first match
 * ends the scan. Otherwise one error is placed on the main name and stored under ERRORS for the
 * default display.
 */
package com.ellelia.jtest.standards.rules.builtin.SECURITY.WSC;

import com.ellelia.jtest.parser.api.IXASTNode;
import com.ellelia.jtest.parser.api.java.IXBlock;
import com.ellelia.jtest.parser.api.java.IXCompilationUnit;
import com.ellelia.jtest.parser.api.java.IXExpressionMethodReference;
import com.ellelia.jtest.parser.api.java.IXMethodDeclaration;
import com.ellelia.jtest.parser.api.java.IXMethodInvocation;
import com.ellelia.jtest.parser.api.utils.XModifierUtil;
import com.ellelia.jtest.standards.api.rules.JtestRuleTemplate;
import com.ellelia.jtest.standards.rules.framework.java.CheckType;
import com.ellelia.jtest.standards.rules.framework.java.DefaultJavaErrorDisplay;
import com.ellelia.jtest.standards.rules.framework.java.ICheckerType;
import com.ellelia.jtest.standards.rules.framework.java.IJavaNodeChecker;
import com.ellelia.jtest.standards.rules.framework.java.JavaRule;
import com.ellelia.jtest.standards.rules.framework.java.JtestError;
import com.ellelia.jtest.standards.rules.framework.java.Node;

import java.util.ArrayList;
import java.util.List;

//Verify if Security Manager is enabled using java.lang.System.setSecurityManager()
public class SSM extends JavaRule {

  @Override
  protected void build(Node<IXASTNode, IXCompilationUnit> headNode) {
    headNode.setNodeChecker(new SSMChecker());
    headNode.setErrorDisplay(new DefaultJavaErrorDisplay());
  }

  @Override
  protected int[] getHeadNodeTypes() {
    // Only method declarations reach the checker, so the node-type test in check always passes.
    return new int[]{IXASTNode.METHOD_DECLARATION};
  }

  private static final String METHOD_MAIN = "main";
  private static final String SYSTEM_PACKAGE = "java.lang.System";
  private static final String SET_SECURITY_MANAGER_METHOD = "setSecurityManager";

  private final class SSMChecker implements IJavaNodeChecker {

    @Override
    public CheckType.CType check(Node<IXASTNode, IXCompilationUnit> node, IXASTNode javaNode) throws Exception {
      List<JtestError> errors = new ArrayList<JtestError>();
      if (javaNode.getNodeType() == IXASTNode.METHOD_DECLARATION) {
        IXMethodDeclaration xMethodDeclaration = (IXMethodDeclaration)javaNode;
        // check if it is a main() method returning void and declared static
        if (xMethodDeclaration.getName().getIdentifier().equals(METHOD_MAIN)
            && xMethodDeclaration.getReturnType2().resolveBinding().getName().equals("void")
            && XModifierUtil.isStatic(xMethodDeclaration.resolveBinding().getModifiers())) {
          IXBlock xMethodBlock = xMethodDeclaration.getBody();
          // Calls inside nested blocks or conditional branches also count, so a call that may
          // never run still satisfies the rule.
          List<IXASTNode> xMethodBody = xMethodBlock.findNodes(new int[]{IXASTNode.METHOD_INVOCATION, IXASTNode.EXPRESSION_METHOD_REFERENCE});
          boolean bIsSecurityManagerEnabled = false;
          // Nodes are handled in list order. An unresolved binding met before a match ends the
          // check with no error, while a match before it triggers break and the unresolved binding
          // is never reached.
          for (IXASTNode xNode : xMethodBody) {
            if (xNode.getNodeType() == IXASTNode.METHOD_INVOCATION) {
              IXMethodInvocation xBodyMethodInvocation = (IXMethodInvocation)xNode;
              // no warning when bindings are unresolved
              if (isNullBinding(xBodyMethodInvocation.resolveMethodBinding())) {
                // This returns at once, so a setSecurityManager call later in the list is never
                // examined.
                return ICheckerType.FALSE;
              }
              if (xBodyMethodInvocation.resolveMethodBinding().getDeclaringClass().getQualifiedName2().equals(SYSTEM_PACKAGE)
                  && xBodyMethodInvocation.getName().getIdentifier().equals(SET_SECURITY_MANAGER_METHOD)) {
                bIsSecurityManagerEnabled = true;
                break;
              }
            } else if (xNode.getNodeType() == IXASTNode.EXPRESSION_METHOD_REFERENCE) {
              IXExpressionMethodReference xBodyMethodReference = (IXExpressionMethodReference)xNode;
              // no warning when bindings are unresolved
              if (isNullBinding(xBodyMethodReference.resolveMethodBinding())) {
                return ICheckerType.FALSE;
              }
              // This covers System::setSecurityManager passed as a function value, which the
              // invocation branch cannot see.
              if (xBodyMethodReference.resolveMethodBinding().getDeclaringClass().getQualifiedName2().equals(SYSTEM_PACKAGE)
                  && xBodyMethodReference.resolveMethodBinding().getName().equals(SET_SECURITY_MANAGER_METHOD)) {
                bIsSecurityManagerEnabled = true;
                break;
              }
            }
          }
          if (!bIsSecurityManagerEnabled) {
            // throw error on main() name
            errors.add(new JtestError(getPosition(xMethodDeclaration.getName()), getErrorMessage(1)));
          }
        }
      }
      // errors holds at most one entry, the one for main's name.
      if (errors.size() > 0) {
        node.setAttribute("ERRORS", errors);
        return ICheckerType.TRUE;
      }
      return ICheckerType.FALSE;
    }
  }

  public SSM(JtestRuleTemplate ruleTemplate) {
    super(ruleTemplate);
  }

}
